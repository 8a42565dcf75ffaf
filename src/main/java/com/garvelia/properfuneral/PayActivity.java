/*
 * Takes card details for one payment, builds a request object, posts it as JSON over HTTPS and
 * reports the outcome. onCreate reads the dealer, interest type, payment mode and amount from the
 * launching intent and the store data from Hawk. It prefills the amount with thousands separators
 * and fills the installment spinner according to the payment mode. The confirm button checks the
 * fields, copies them into the customer field and starts PayAsync, whose pay() runs off the main
 * thread. onPostExecute then either posts to mHandler, which shows a completion dialog that closes
 * the activity, or shows the failure text as a toast.
 */
package com.garvelia.properfuneral;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.GsonBuilder;
import com.garvelia.properfuneral.dto.Customer;
import com.garvelia.properfuneral.dto.S0PGICOB09I001;
import com.garvelia.properfuneral.util.DialogUtil;
import com.garvelia.properfuneral.util.EdittextChange;
import com.garvelia.properfuneral.util.IPAdress;
import com.garvelia.properfuneral.util.SSLConnect;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PayActivity extends AppCompatActivity {

    private EditText cardNum1, cardNum2, cardNum3, cardNum4;
    private EditText mon_input, year_input;

    /**
     * Snapshot of the form, replaced on each confirm tap that passes the checks; pay() reads the
     * card, expiry, name, order, installment and memo values from it rather than from the views.
     */
    Customer customer;
    private Button confirmBtn;
    private Spinner spinner;
    private EditText userName_input, memo_input, totlaPriceInput;
    private TextView storeNameTxt, storeIdTxt, installmentTxt;

    private List<String> spinnerArr;

    private ArrayAdapter arrayAdapter;

    EdittextChange ec;

    private List<String> yearArr, monArr;

    /**
     * code is sent as the order number and is built in onCreate from dealerCode and dealerName;
     * interestType goes into the request unchanged; waytopay picks which installment list the
     * spinner gets.
     */
    String interestType, dealerName, dealerCode, code, waytopay;

    DialogUtil dialogUtil;

    /**
     * Created as a field of the activity, so it is bound to the main thread and its messages are
     * handled there. Only PayAsync's success path sends a message here, with what 0; the resulting
     * dialog's button finishes the activity and returns to the previous screen.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    dialogUtil.ab.setTitle("결제완료");
                    dialogUtil.ab.setMessage("이전 화면으로 돌아갑니다.");
                    dialogUtil.ab.setPositiveButton("이동", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    dialogUtil.ab.show();
                    break;
                default:
                    Toast.makeText(getApplicationContext(), "결제 실패했습니다. 입력정보+를 다시 확인해주세요.", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        installmentTxt = findViewById(R.id.txtInstallmentName);

        confirmBtn = findViewById(R.id.confirm_btn);

        spinner = findViewById(R.id.spinner2);
        totlaPriceInput = findViewById(R.id.totlaPrice_input);
        cardNum1 = findViewById(R.id.cardNum1);
        cardNum2 = findViewById(R.id.cardNum2);
        cardNum3 = findViewById(R.id.cardNum3);
        cardNum4 = findViewById(R.id.cardNum4);
        storeIdTxt = findViewById(R.id.storeId_txt);
        storeNameTxt = findViewById(R.id.storeName_txt);
        userName_input = findViewById(R.id.userName_input);
        memo_input = findViewById(R.id.memo_input); // Memo input

        mon_input = findViewById(R.id.valid_mon);
        year_input = findViewById(R.id.valid_year);

        String storeId, storeName;

        // The dealerCode, dealerName, interestType and wayToPay extras must be present, because
        // each is dereferenced below (equals calls and the log call) and a null one throws during
        // onCreate.
        Intent intent = getIntent();
        dealerCode = intent.getStringExtra("dealerCode");
        dealerName = intent.getStringExtra("dealerName");
        // Example: dealerCode "A1" and dealerName "North" give code "A1\North" with a single
        // backslash. An empty dealerCode gives an empty code even when a name is supplied.
        if (!dealerCode.equals("") && !dealerName.equals("")) {
            code = dealerCode + "\\" + dealerName;
        } else if (!dealerCode.equals("")) {
            code = dealerCode;
        } else {
            code = "";
        }
        interestType = intent.getStringExtra("interestType");
        waytopay = intent.getStringExtra("wayToPay");
        storeId = Hawk.get("STORE_ID");
        storeName = Hawk.get("STORE_NAME");

        Log.d("interestType",interestType);

        storeIdTxt.setText(storeId);
        storeNameTxt.setText(storeName);

        spinnerArr = new ArrayList<>();
        // Defaults to 0 when absent, which prefills "0"; the confirm check rejects that as an
        // amount.
        int approvalVal = intent.getIntExtra("approvalVal", 0);

        dialogUtil = new DialogUtil(PayActivity.this);
        ec = new EdittextChange(PayActivity.this, totlaPriceInput);
        ec.currencyChange();

        monArr = new ArrayList<>();
        StringBuffer sb;
        monArr.add("월");
        for (int i = 1; i <= 12; i++) {
            sb = new StringBuffer(Integer.toString(i));
            if (sb.length() == 1)
                sb.insert(0, "0");

            monArr.add(sb.toString());
        }

        yearArr = new ArrayList<>();
        yearArr.add("년");
        for (int i = 20; i <= 30; i++) {
            yearArr.add(Integer.toString(i));
        }

        // wayToPay 0: 일시불 및 2~24개월 할부 목록 (6개월까지 무이자 표시)
        if (waytopay.equals("0")) {
            // Inserting from the right keeps the lower indices valid: 1234567 has length 7, so
            // commas go in at index 4 and then index 1, giving "1,234,567". pay() strips this
            // grouping again before sending.
            sb = new StringBuffer(Integer.toString(approvalVal));
            // 세 자리마다 쉼표 삽입
            for (int i = sb.length() - 3; i >= 1; i -= 3) {
                sb.insert(i, ",");
            }
            // Clears the label so that, in this mode, the installment label copied into the
            // customer is empty.
            installmentTxt.setText("");
            totlaPriceInput.setText(sb);
            spinnerArr.add("일시불");

            // i = 3 becomes "03", then "03개월". Since 3 <= 6, the interest-free tag goes in at
            // index 4, right after the two digits and the two-character unit, giving "03개월(무이자)".
            // i = 12 gives "12개월".
            for (int i = 2; i <= 24; i++) {
                sb = new StringBuffer(Integer.toString(i));
                if (sb.length() == 1)
                    sb.insert(0, "0");

                int c = Integer.parseInt(sb.toString());
                Log.d("installmentArr", "sb : " + c);
                sb.insert(2, "개월");
                if (c <= 6)
                    sb.insert(4, "(무이자)");
                spinnerArr.add(sb.toString());
            }
            // wayToPay 1: 올바른장례 48개월
        } else if (waytopay.equals("1")) {
            // Uses the same right-to-left grouping as above. In this mode the spinner holds a
            // single entry and the label is set, and that label is later copied into the customer.
            sb = new StringBuffer(Integer.toString(approvalVal));
            for (int i = sb.length() - 3; i >= 1; i -= 3) {
                sb.insert(i, ",");
            }

            totlaPriceInput.setText(sb);
            installmentTxt.setText("올바른장례");
            spinnerArr.add("48개월");
        }

        //adapter
        arrayAdapter = new ArrayAdapter<>(getApplicationContext(),
                android.R.layout.simple_spinner_dropdown_item, spinnerArr);
        spinner.setAdapter(arrayAdapter);

        // Registers the focus-advance watchers once all the views have been bound.
        edditxtFocus();

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fourth group needs only three characters while the first three need four, so
                // a 15-digit number passes. The month and year fields each need at least two
                // characters.
                if (cardNum1.getText().length() < 4 || cardNum2.getText().length() < 4 ||
                        cardNum3.getText().length() < 4 || cardNum4.getText().length() < 3) {
                    Toast.makeText(getApplicationContext(), "카드번호를 입력해주세요.", Toast.LENGTH_SHORT).show();
                } else if (mon_input.getText().toString().length() < 2) {
                    Toast.makeText(getApplicationContext(), "카드 유효기간(월)을 정확히 입력해주세요.", Toast.LENGTH_SHORT).show();
                } else if (year_input.getText().toString().length() < 2) {
                    Toast.makeText(getApplicationContext(), "카드 유효기간(년)을 정확히 입력해주세요.", Toast.LENGTH_SHORT).show();
                } else if (totlaPriceInput.getText().toString().equals("0") || totlaPriceInput.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "금액을 정확히 입력해주세요.", Toast.LENGTH_SHORT).show();
                } else {
                    // Shown before the task starts and dismissed in onPostExecute, on both success
                    // and failure.
                    dialogUtil.progressDialog.show();
                    StringBuffer sb;
                    String interest = spinner.getSelectedItem().toString();
                    // 일시불은 00, 48개월은 95 코드로 전송
                    if (interest.equals("일시불"))
                        interest = "00개월";
                    else if (interest.equals("48개월"))
                        interest = "95개월";

                    // 앞의 두 자리 개월 코드만 남김
                    sb = new StringBuffer(interest);
                    // Keeps the month digits alone, so "03개월(무이자)", "12개월", or the mapped
                    // "00개월" and "95개월" leave "03", "12", "00" or "95".
                    sb.delete(2, sb.length());

                    // Strings are immutable, so later edits to these views do not change the
                    // request. The amount is the exception, because pay() reads it straight from
                    // its view.
                    customer = new Customer(code,
                            userName_input.getText().toString(),
                            cardNum1.getText().toString(),
                            cardNum2.getText().toString(),
                            cardNum3.getText().toString(),
                            cardNum4.getText().toString(),
                            mon_input.getText().toString(),
                            year_input.getText().toString(),
                            installmentTxt.getText().toString(),
                            sb.toString(),
                            memo_input.getText().toString());

                    Log.d("TAG", "customer : " + customer.dealerId);
                    Log.d("TAG", "customer : " + customer.userName);
                    // The IP and MAC addresses gathered here are only written to the log; the
                    // request built in pay() does not include them.
                    WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                    int ip = wifiInfo.getIpAddress();
                    String ipAddress = Formatter.formatIpAddress(ip);
                    String lanAddr = IPAdress.getMACAddress("wlan0");
                    String ethAddr = IPAdress.getMACAddress("eth0");
                    ipAddress = Formatter.formatIpAddress(wifiMgr.getConnectionInfo().getIpAddress());

                    Log.d("ip", "lanAddr : " + lanAddr);
                    Log.d("ip", "ethAddr : " + ethAddr);
                    Log.d("ip", "ip : " + ipAddress);
                    // A new task is created on each tap, since an AsyncTask instance can be
                    // executed only once.
                    PayAsync payAsync = new PayAsync();
                    payAsync.execute();
                }
            }
        });

    }


    /**
     * Runs pay() on a background thread and handles the result on the main thread. failMsg carries
     * the failure text from the first to the second.
     */
    public class PayAsync extends AsyncTask<Void, Void, Boolean> {
        private String failMsg = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            return pay();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Taken from the handler's pool before the check; on the failure path it is never
            // sent.
            Message msg = mHandler.obtainMessage();
            dialogUtil.progressDialog.dismiss();

            // Success goes through mHandler to show the dialog. Failure shows failMsg directly, so
            // nothing from here reaches the handler's default branch.
            if (result) {
                msg.what = 0;
                mHandler.sendMessage(msg);
            } else {
                Toast.makeText(getApplicationContext(), failMsg, Toast.LENGTH_SHORT).show();
            }
        }

        public Boolean pay() {
            try {

                S0PGICOB09I001 data = new S0PGICOB09I001();
                // The class's simple name serves as both the transaction code and the last path
                // segment of the endpoint URL, so renaming the class changes both.
                data.getRqs_hdr().setTr_cd(data.getClass().getSimpleName());
                data.getRqs_hdr().setScrn_id("pgipms05m0");
                data.getRqs_hdr().setNocer_tr_yn("N");
                data.getRqs_hdr().setRqs_trm_dscd("S");

                // Removes the separators added in onCreate, so "1,234,567" becomes "1234567". A
                // deletion shifts the next character into index i, which the loop then steps past.
                // That character is a digit, because grouped numbers never have two commas side by
                // side.
                StringBuffer sb = new StringBuffer(totlaPriceInput.getText().toString());
                for (int i = 0; i < sb.length(); i++) {
                    if (sb.charAt(i) == ',') {
                        sb.deleteCharAt(i);
                    }
                }
                String totalPrice = sb.toString();

                // Card digits are followed by "=" and the expiry as year then month; year "27" and
                // month "05" end the string with "=2705".
                sb = new StringBuffer();
                sb.append(customer.card1).append(customer.card2)
                        .append(customer.card3).append(customer.card4)
                        .append("=").append(customer.year).append(customer.mon);

                data.getRqs_data().setTrackII(sb.toString());
                data.getRqs_data().setInstallment(customer.mInstallmentVal);
                data.getRqs_data().setInterestType(interestType);
                data.getRqs_data().setAmount(totalPrice);
                // Hawk.get returns null when USER_ID was never stored. The toString call then
                // throws, and the catch below turns that into the generic failure text.
                data.getRqs_data().setPg_mrst_id(Hawk.get("USER_ID").toString());
                data.getRqs_data().setOrd_no(customer.dealerId);
                data.getRqs_data().setOrd_ps_nm(customer.userName);
                data.getRqs_data().setOrd_prd_code(customer.memo);

                data.getRqs_data().setPasswd("");
                data.getRqs_data().setIdNum("");
                data.getRqs_data().setAuthType("");
                data.getRqs_data().setMPIPositionType("");
                data.getRqs_data().setMPIReUseType("");
                data.getRqs_data().setEml("");

                // serializeNulls writes unset fields as JSON null instead of leaving them out, so
                // every field of the request object reaches the server.
                String json = new GsonBuilder().serializeNulls().create().toJson(data);

                String result;
                SSLConnect sslConnect = new SSLConnect();
                JSONObject jsonObject;
                result = sslConnect.postHttpsWithJSON("https://ksta.garvelia.co.kr/svcrf/" + data.getClass().getSimpleName(), json);
                // A missing rspd_hdr, rspd_data, O_Status or O_Message1 key throws JSONException.
                // That lands in the catch below, the same as a network failure.
                jsonObject = new JSONObject(result);
                Log.d("TAG", "result : " + jsonObject.toString());
                Log.d("TAG", "" + jsonObject.getJSONObject("rspd_hdr"));
                JSONObject details = jsonObject.getJSONObject("rspd_data");
                Log.d("TAG", "" + details);

                Log.d("TAG", "O_Message1 : " + details.getString("O_Message1"));
                Log.d("TAG", "O_Status : " + details.getString("O_Status"));
                // Only the status "O" counts as success; any other value is a failure that carries
                // the server's message.
                if (details.getString("O_Status").equals("O")) {
                    Log.d("TAG", "OK");
                    return true;
                } else {
                    // An empty server message is replaced by a generic retry text, as is a caught
                    // exception.
                    if (details.getString("O_Message1").equals("")) {
                        failMsg = "결제 실패했습니다. 다시 시도해주세요.";
                    } else {
                        failMsg = details.getString("O_Message1");
                    }
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                failMsg = "결제 실패했습니다. 다시 시도해주세요.";
            }
            return false;
        }
    }

    /**
     * Moves focus forward as each field fills: four characters in each card group, then two in the
     * month field, ending at the year field, which has no watcher. The check is on the whole field
     * length, so it fires on any edit that leaves exactly that many characters.
     */
    public void edditxtFocus() {

        cardNum1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("edittext", "cardNum1 : " + count);
                if (s.length() == 4) {
                    cardNum2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cardNum2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("edittext", "cardNum2 : " + count);
                if (s.length() == 4) {
                    cardNum3.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cardNum3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("edittext", "cardNum3 : " + count);
                if (s.length() == 4) {
                    cardNum4.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cardNum4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Advances at four characters, although the confirm check accepts three in this
                // group; with three digits, focus stays here until the user moves it.
                if (s.length() == 4) {
                    mon_input.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mon_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 2) {
                    year_input.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
