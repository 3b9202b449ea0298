/*
 * Holds two pairs of server and characteristic UUID strings as public static constants, so other
 * classes can share the same values.
 */
package com.example.mecanum_robot;

public class UUID {
    public static final String serverUuid = "6E400001-B5A3-F393-E0A9-E50E24DCCA9E";
    public static final String charaUuid = "6E400003-B5A3-F393-E0A9-E50E24DCCA9E";
    public static final String serverUuid2 = "0000ffe0-0000-1000-8000-00805f9b34fb";
    public static final String charaUuid2 = "0000ffe1-0000-1000-8000-00805f9b34fb";
}
