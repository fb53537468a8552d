package com.calbevel.workassure.ir.huffman;

/**
 * Symbol weights (relative frequencies) for the two Huffman trees, indexed by byte value
 * (b & 0xFF). Every byte value has a weight of at least 1, so every byte has a code.
 * Both ends of the link must build their trees from these same tables.
 * <p>
 * A change of weights must keep every proper prefix (1 to 7 bits) of the fill pattern from being
 * a code of its tree: "1110000" for decodeTable, "0101011" for encodeTable (see HuffmanEncoder).
 */
public final class CodeTable {
    /**
     * Primary table: TEXT payloads in both directions (digits, upper-case transaction and field
     * values, the FS/GS/RS separators and plain text).
     */
    public static final int[] decodeTable = {
         1,  1,  1,  1,  1,  1,  1,  1,  1,  2,  6,  1,  1,  6,  1,  1,  // 0x00-0x0F
         1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1, 80,  8,  4,  1,  // 0x10-0x1F
        40,  4,  4,  4,  4,  4,  4,  4,  4,  4,  4,  4, 12, 12, 12, 12,  // 0x20-0x2F
        50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 12, 12,  4, 12,  4,  4,  // 0x30-0x3F
         4, 40, 30, 30, 30, 40, 30, 30, 30, 40, 30, 30, 30, 30, 40, 40,  // 0x40-0x4F
        30, 30, 40, 40, 40, 30, 30, 30, 30, 30, 30,  4,  4,  4,  4, 12,  // 0x50-0x5F
         4, 20, 10, 10, 10, 20, 10, 10, 10, 20, 10, 10, 10, 10, 20, 20,  // 0x60-0x6F
        10, 10, 20, 20, 20, 10, 10, 10, 10, 10, 10,  4, 12,  4,  4,  1,  // 0x70-0x7F
         1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  // 0x80-0x8F
         1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  // 0x90-0x9F
         1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  // 0xA0-0xAF
         1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  // 0xB0-0xBF
         1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  // 0xC0-0xCF
         1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  // 0xD0-0xDF
         1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  // 0xE0-0xEF
         1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1,  1   // 0xF0-0xFF
    };

    /**
     * Secondary table: BINARY payloads (a text header, then raw image bytes, where 0x00 and
     * 0xFF are the most frequent values).
     */
    public static final int[] encodeTable = {
        40,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  // 0x00-0x0F
         3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3, 12,  4,  4,  3,  // 0x10-0x1F
         6,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  // 0x20-0x2F
        12, 12, 12, 12, 12, 12, 12, 12, 12, 12,  3,  3,  3,  3,  3,  3,  // 0x30-0x3F
         3,  6,  6,  6,  6,  6,  6,  6,  6,  6,  6,  6,  6,  6,  6,  6,  // 0x40-0x4F
         6,  6,  6,  6,  6,  6,  6,  6,  6,  6,  6,  3,  3,  3,  3,  3,  // 0x50-0x5F
         3,  4,  4,  4,  4,  4,  4,  4,  4,  4,  4,  4,  4,  4,  4,  4,  // 0x60-0x6F
         4,  4,  4,  4,  4,  4,  4,  4,  4,  4,  4,  3,  3,  3,  3,  3,  // 0x70-0x7F
         3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  // 0x80-0x8F
         3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  // 0x90-0x9F
         3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  // 0xA0-0xAF
         3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  // 0xB0-0xBF
         3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  // 0xC0-0xCF
         3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  // 0xD0-0xDF
         3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  // 0xE0-0xEF
         3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3,  3, 40   // 0xF0-0xFF
    };

    private CodeTable() {
    }
}
