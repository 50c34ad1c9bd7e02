// Stand-in for com.rt.BASE64Decoder (a copy of sun.misc.BASE64Decoder that no registry serves), over
// java.util.Base64's MIME decoder (line breaks and other non-alphabet characters are skipped).
package com.rt;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder extends CharacterDecoder {
    @Override
    public byte[] decodeBuffer(String text) throws IOException {
        try {
            return Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
