// Stand-in for com.rt.CharacterDecoder (a copy of sun.misc.CharacterDecoder that no registry serves):
// decodes text into the bytes it encodes.
package com.rt;

import java.io.IOException;

public abstract class CharacterDecoder {
    public abstract byte[] decodeBuffer(String text) throws IOException;
}
