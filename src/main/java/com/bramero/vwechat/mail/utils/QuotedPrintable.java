package com.bramero.vwechat.mail.utils;

import android.util.Log;

import java.io.UnsupportedEncodingException;

/**
 * Provides a basic implementation of the RFC 2045 Quoted-printable decoding.
 */
public class QuotedPrintable {
	private static int count = 0;
    /**
     * Decodes Quoted-printable data in-place, returning a count of the number
     * of bytes which have been decoded.<br>
     * The contents of <code>data[]</code> after the first <code>count</code>
     * bytes are undefined.
     * <p>
     * Note that a Quoted-printable decoding spans line breaks into one long
     * string. The <i>soft line break</i> is a signal that the following
     * <code><CR><LF></code> are not real line breaks and only inserted
     * due to the line width limit.
     * </p>
     * 
     * @param data
     *            The array which will be used to store the decoded output.
     * @return The size of the decoded data in <code>data</code>.
     */
    public static int decode(byte[] data) {
        int c = 0;
        byte b0, b1;
        int len = data.length;

        // The write index c never passes the read index i, so output overwrites only bytes already
        // read.
        for (int i = 0; i < len; i++) {
            byte b = data[i];
            // An '=' in the last two bytes has no room for two following bytes and is copied as it
            // is.
            if (b != '=' || len - i <= 2) { // End of the file or not encoded
                // Bytes are signed, so values 0x80 and above are negative and are dropped here
                // with the other control bytes.
                if ((b < 32 || b > 127) && b!='\t' && b != '\r' && b != '\n') {
                	continue; // Invalid, Ignore
                }
                data[c++] = b;
                continue;
            }

            b0 = data[i + 1];
            b1 = data[i + 2];
            if (b0 == '\r' && b1 == '\n') { // Soft line break: CRLF
                i += 2;
                continue;
            }

            if (isHexDigit(b0) && isHexDigit(b1)) { // Decodable
                // Example: "=3D" gives 16*3 + 13 = 61, which is '='.
                data[c++] = (byte) (16 * hexValue(b0) + hexValue(b1));
                i += 2;
            } else {// Invalid
                Log.e("DEBUG","decode: Invalid sequence = " +b0+b1); // Unknown 'escape' sequence
                // The two bytes after the '=' are handled as ordinary input on the next
                // iterations.
                data[c++] = b; // keep the '=' itself
            }
        }
        return c;
    }

    private static boolean isHexDigit(byte b) {
        // Only uppercase hex counts, so "=3d" is taken as invalid and its '=' is kept.
        return (b >= '0' && b <= '9') || (b >= 'A' && b <= 'F');
    }

    private static byte hexValue(byte ch) {
        return (byte) Character.digit((char)ch, 16);
    }
    
    /**
     * Similar to decode, but returns a string for convenience.
     * @param data the data to decode.
     * @param charset the charset that's to be used in the result string.
     * @return a string containing data
     */
    public static String decodeToString(byte[] data, String charset) {
        String ret = null;
        int dataSize = decode(data);
        try {
        	// Only the first dataSize bytes are read. An unsupported charset falls back to the
        	// platform default.
        	ret = new String(data, 0, dataSize, charset);
        } catch (UnsupportedEncodingException e) {
            ret = new String(data, 0, dataSize);
        }
        return ret;
    }
}
