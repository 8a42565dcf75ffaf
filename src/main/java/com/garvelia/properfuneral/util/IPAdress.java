/*
 * Reads a network interface's hardware address and formats each byte as two uppercase hex digits,
 * joined by colons.
 */
package com.garvelia.properfuneral.util;

import java.net.NetworkInterface;
import java.net.SocketException;

public class IPAdress {

    /** The named interface's hardware address, such as 02:42:AC:11:00:02, or "" when there is none. */
    public static String getMACAddress(String interfaceName) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
            // An unknown interface name (getByName returns null) and an interface without a
            // hardware address both end in the empty-string branch.
            byte[] mac = networkInterface == null ? null : networkInterface.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                if (sb.length() > 0) {
                    sb.append(":");
                }
                // For a byte argument, %X prints the unsigned value, so -1 comes out as FF and not
                // as a sign-extended int.
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (SocketException e) {
            return "";
        }
    }
}
