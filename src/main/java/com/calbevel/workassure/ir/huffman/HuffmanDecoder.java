package com.calbevel.workassure.ir.huffman;

import com.calbevel.workassure.ir.comm.codec.Transform;

import java.io.ByteArrayOutputStream;

/**
 * Walks the tree bit by bit, most significant bit first, and emits a byte at each leaf. An
 * incomplete path at the end (the encoder's fill bits) is dropped.
 */
public final class HuffmanDecoder implements Transform {
    private final HuffmanTree.Node root;

    public HuffmanDecoder(HuffmanTree.Node root) {
        this.root = root;
    }

    @Override
    public final byte[] apply(byte[] b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(b.length * 2);
        HuffmanTree.Node node = root;
        for (byte value : b) {
            for (int bit = 7; bit >= 0; bit--) {
                node = ((value >> bit) & 1) == 0 ? node.left : node.right;
                if (node.isLeaf()) {
                    out.write(node.symbol);
                    node = root;
                }
            }
        }
        return out.toByteArray();
    }
}
