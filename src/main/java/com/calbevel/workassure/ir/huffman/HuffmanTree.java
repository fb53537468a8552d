package com.calbevel.workassure.ir.huffman;

import java.util.Comparator;
import java.util.PriorityQueue;

/**
 * Huffman tree built from a table of 256 symbol weights. The two lightest nodes are merged
 * until one is left; the first one taken becomes the 0 branch. Ties are broken by creation
 * order (leaves by byte value, then merged nodes in the order they were made), so the same
 * table always gives the same tree and codes.
 */
public final class HuffmanTree {
    public static final class Node {
        final Node left;
        final Node right;
        final int symbol;
        final long weight;
        final int order;

        Node(int symbol, long weight) {
            this(null, null, symbol, weight, symbol);
        }

        Node(Node left, Node right, int order) {
            this(left, right, -1, left.weight + right.weight, order);
        }

        private Node(Node left, Node right, int symbol, long weight, int order) {
            this.left = left;
            this.right = right;
            this.symbol = symbol;
            this.weight = weight;
            this.order = order;
        }

        public final boolean isLeaf() {
            return left == null;
        }

        public final Node getLeft() {
            return left;
        }

        public final Node getRight() {
            return right;
        }

        /**
         * The byte value (0-255) of a leaf; -1 for an inner node.
         */
        public final int getSymbol() {
            return symbol;
        }
    }

    private static final Comparator<Node> LIGHTEST_FIRST = new Comparator<Node>() {
        @Override
        public int compare(Node a, Node b) {
            if (a.weight != b.weight) {
                return a.weight < b.weight ? -1 : 1;
            }
            return a.order - b.order;
        }
    };

    private final Node root;
    /**
     * Code of each byte value as a string of '0' and '1', most significant bit first.
     */
    private final String[] symbolToCode = new String[256];

    public HuffmanTree(int[] weights) {
        PriorityQueue<Node> queue = new PriorityQueue<Node>(256, LIGHTEST_FIRST);
        for (int symbol = 0; symbol < 256; symbol++) {
            queue.add(new Node(symbol, weights[symbol]));
        }
        int order = 256;
        while (queue.size() > 1) {
            Node zero = queue.poll();
            Node one = queue.poll();
            queue.add(new Node(zero, one, order++));
        }
        root = queue.poll();
        assignCodes(root, "");
    }

    private void assignCodes(Node node, String code) {
        if (node.isLeaf()) {
            symbolToCode[node.symbol] = code;
        } else {
            assignCodes(node.left, code + '0');
            assignCodes(node.right, code + '1');
        }
    }

    public final String[] getSymbolToCode() {
        return symbolToCode;
    }

    public final Node getRoot() {
        return root;
    }
}
