/*
 * Builds the standard Base64 tables once at class load: encodeTable maps each 6-bit value to its
 * character, and decodeTable maps an ASCII code back to that value.
 */
package com.selredex.apptrace.sdk.VisualizeConfig.util;

public class Base64Coder {
    private static char[] encodeTable = new char[64];
    private static byte[] decodeTable;

    static {
        // Fill in the conversion tables.
        // ‘A‘-‘Z‘ --> 0 - 25 ASCII码
        int i;
        for (i = 65; i <= 90; i++) encodeTable[i - 65] = (char) i; // A(65)-Z(90)
        for (i = 97; i <= 122; i++) encodeTable[i - 97 + 26] = (char) i; // a(97) - z(122)
        for (i = 48; i <= 57; i++) encodeTable[i - 48 + 52] = (char) i; // 0(48) - 9(57)
        encodeTable[62] = '+';
        encodeTable[63] = '/';
        decodeTable = new byte[128];// 默认数组对象初值是0,表示没有映射的值都对应字符A
        // Marks all 128 codes as 0xFF, unmapped, before the alphabet entries overwrite theirs.
        for (int k = 0; k < decodeTable.length; k++) decodeTable[k] = (byte) 0xFF;
        for (int k = 0; k < 64; k++) decodeTable[(int) encodeTable[k]] = (byte) k;
    }
}
