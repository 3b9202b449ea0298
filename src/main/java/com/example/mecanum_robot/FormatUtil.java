package com.example.mecanum_robot;

import java.nio.charset.StandardCharsets;

/**
 * Turns the bytes that go to and come from the module into text, for the logs and for
 * MainActivity.receivedText.
 */
public class FormatUtil {
    /**
     * Two lower-case hex digits a byte: "a#" gives "6123".
     */
    public static String bytesToHexString(byte[] bytes) {
        // Each byte gives exactly two digits, so the text is always twice the array's length; an
        // empty array gives "".
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // A Byte argument prints unsigned: (byte) -1 gives "ff", not "ffffffff".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * The bytes as the text that the module sent: "ok#" gives "ok#".
     */
    public static String bytetoString(byte[] bytes) {
        // Bytes that are not valid UTF-8 become replacement characters instead of throwing.
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
