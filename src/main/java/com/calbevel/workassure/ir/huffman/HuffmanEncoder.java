package com.calbevel.workassure.ir.huffman;

import com.calbevel.workassure.ir.comm.codec.Codec;

import java.io.ByteArrayOutputStream;

/**
 * Writes the code of each input byte, most significant bit first. The unused low bits of the
 * last byte are filled with the leading bits of the 8-bit pattern. No proper prefix of the
 * pattern is a code of the matching tree, so the decoder drops the fill.
 */
public final class HuffmanEncoder implements Codec {
    private final String[] symbolToCode;
    private final String pattern;

    public HuffmanEncoder(String[] symbolToCode, String pattern8) {
        this.symbolToCode = symbolToCode;
        this.pattern = pattern8;
    }

    @Override
    public final byte[] encode(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + 16);
        int bits = 0;
        int count = 0;
        for (byte b : data) {
            String code = symbolToCode[b & 0xFF];
            for (int i = 0; i < code.length(); i++) {
                bits = (bits << 1) | (code.charAt(i) == '1' ? 1 : 0);
                if (++count == 8) {
                    out.write(bits);
                    bits = 0;
                    count = 0;
                }
            }
        }
        for (int i = 0; count > 0 && count < 8; i++, count++) {
            bits = (bits << 1) | (pattern.charAt(i) == '1' ? 1 : 0);
        }
        if (count == 8) {
            out.write(bits);
        }
        return out.toByteArray();
    }
}
