/*
 * Stand-in for the card-approval server that PayActivity posts to (https://ksta.garvelia.co.kr/svcrf/S0PGICOB09I001),
 * which can't be reached from here. JDK only: `java stubs/PayGateway.java` serves HTTPS on 127.0.0.1:443 with the
 * self-signed certificate for ksta.garvelia.co.kr in stubs/gateway.p12. It checks the request's rqs_data and answers
 * rspd_data.O_Status "O" (approved) or "X" with an O_Message1 that names what failed. It moves no money.
 */
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PayGateway {

    public static void main(String[] args) throws Exception {
        char[] password = "gateway".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/gateway.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/svcrf/S0PGICOB09I001", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int data = body.indexOf("\"rqs_data\"");
            String request = data < 0 ? "" : body.substring(data);
            String failure = check(value(request, "TrackII"), value(request, "Installment"),
                    value(request, "Amount"), value(request, "pg_mrst_id"));
            String status = failure == null ? "O" : "X";
            String message = failure == null ? "승인되었습니다." : failure;
            System.out.println("PayGateway: " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
                    + " -> " + status + " " + message);
            byte[] answer = ("{\"rspd_hdr\": {\"tr_cd\": \"S0PGICOB09I001\"}, \"rspd_data\": {\"O_Status\": \""
                    + status + "\", \"O_Message1\": \"" + message + "\"}}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        System.out.println("PayGateway: listening on https://127.0.0.1:443");
    }

    /** The string value of key in json, its escapes decoded, or "" when it is absent or null. */
    static String value(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        if (!m.find()) {
            return "";
        }
        // Gson escapes '=' in strings, so escapes are decoded before the value is checked.
        return Pattern.compile("\\\\(?:u([0-9a-fA-F]{4})|(.))").matcher(m.group(1)).replaceAll(e -> Matcher.quoteReplacement(
                e.group(1) == null ? e.group(2) : String.valueOf((char) Integer.parseInt(e.group(1), 16))));
    }

    /** What is wrong with the request, or null when it can be approved. */
    static String check(String trackII, String installment, String amount, String merchant) {
        Matcher track = Pattern.compile("(\\d{15,16})=(\\d{2})(\\d{2})").matcher(trackII);
        if (!track.matches() || !luhn(track.group(1))) {
            return "카드번호가 올바르지 않습니다.";
        }
        int month = Integer.parseInt(track.group(3));
        if (month < 1 || month > 12) {
            return "카드 유효기간이 올바르지 않습니다.";
        }
        if (!installment.matches("00|0[2-9]|1\\d|2[0-4]|95")) {
            return "할부개월이 올바르지 않습니다.";
        }
        if (!amount.matches("\\d+") || amount.matches("0+")) {
            return "금액이 올바르지 않습니다.";
        }
        if (merchant.isEmpty()) {
            return "가맹점 ID가 없습니다.";
        }
        return null;
    }

    static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
