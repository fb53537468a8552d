/*
 * Loads a line-based text of transaction definitions and a protocol version, then uses them to
 * turn a TreeNode into a delimited ISO-8859-1 byte message and to turn such bytes back into a Node
 * tree. Both serialize and deserialize look up definitions in the shared transactions map, so load
 * must run first, and each load clears the map before refilling it. serialize writes the main
 * transaction's fields, then one group per child record of each appended transaction. deserialize
 * splits on the same separators and rebuilds the tree with numbered child records. The single enum
 * constant makes one definition set shared by all callers.
 */
package com.calbevel.workassure.ir.framework.message;

import com.calbevel.workassure.ir.ProtocolRegistry;
import com.calbevel.workassure.ir.framework.StringPool;
import com.calbevel.workassure.ir.framework.model.ContextKind;
import com.calbevel.workassure.ir.framework.model.ExceptionDetail;
import com.calbevel.workassure.ir.framework.model.Node;
import com.calbevel.workassure.ir.framework.model.TreeNode;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum MessageFormatter {
    INSTANCE;

    private static final String COMMENT_PREFIX = "#";
    private static final String KEY_VALUE_SEPARATOR = "=";
    private static final String PIPE_SEPARATOR = "|";
    private static final String LIST_SEPARATOR = ",";
    private static final String TRANSACTION_KEY = "TRANSACTION";
    private static final String FIELDS_KEY = "TFIELDS";
    private static final String APPEND_TRANSACTION_KEY = "APPEND_TRANSACTION";
    private static final String PROTOCOL_VERSION_KEY = "PROTOCOL_VERSION_ID";
    private static final String FILE_NAME_KEY = "FILE_NAME";

    /**
     * ASCII file, group and record separator control characters. In the wire format they delimit
     * fields, appended records and the trailing signature.
     */
    private static final String FILE_SEPARATOR = String.valueOf((char) 28);
    private static final String GROUP_SEPARATOR = String.valueOf((char) 29);
    private static final String RECORD_SEPARATOR = String.valueOf((char) 30);

    private String protocolVersion;
    /**
     * Maps a transaction name to its TransactionDefinition; rebuilt on each load.
     */
    private Map transactions = new HashMap();

    public final String getProtocolVersion() {
        return protocolVersion;
    }

    /**
     * Skips blank lines and lines starting with #, and ignores lines without =. TFIELDS,
     * APPEND_TRANSACTION and FILE_NAME apply to the most recent TRANSACTION line and are dropped
     * if none came before. A null reader leaves the map empty. Example: "TRANSACTION=PAY" then
     * "TFIELDS= A , B" gives PAY the fields {"A","B"}.
     */
    public final void load(Reader reader) throws IOException {
        transactions.clear();
        if (reader != null) {
            BufferedReader b = new BufferedReader(reader);
            String current;
            TransactionDefinition currentTrans = null;

            while ((current = b.readLine()) != null) {
                current = current.trim();
                if (current.length() != 0 && !current.startsWith(COMMENT_PREFIX)) {
                    // Splits at the first =, so a value may itself contain =.
                    int pos = current.indexOf(KEY_VALUE_SEPARATOR);
                    if (pos >= 0) {
                        String key = current.substring(0, pos).trim();
                        String value = current.substring(pos + 1).trim();
                        if (TRANSACTION_KEY.equals(key)) {
                            // A repeated TRANSACTION name replaces the earlier entry and starts a
                            // fresh definition.
                            currentTrans = new TransactionDefinition(value);
                            transactions.put(value, currentTrans);
                        }
                        else if (FIELDS_KEY.equals(key)) {
                            if (currentTrans != null) {
                                currentTrans.setFields(splitTrimmed(value, LIST_SEPARATOR, true));
                            }
                        }
                        else if (APPEND_TRANSACTION_KEY.equals(key)) {
                            if (currentTrans != null) {
                                currentTrans.setAppendTransactions(splitTrimmed(value, LIST_SEPARATOR, true));
                            }
                        }
                        else if (PROTOCOL_VERSION_KEY.equals(key)) {
                            this.protocolVersion = value;
                        }
                        else if (FILE_NAME_KEY.equals(key)) {
                            if (currentTrans != null) {
                                currentTrans.setSignature(value);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Output is the name, then a file separator before each field value, then, for every appended
     * transaction, a group separator and that record's fields. Example: PAY with fields A,B
     * appending LINE (field Q, two children) gives PAY␜a␜b␝LINE␜q1␝LINE␜q2. The name is trimmed
     * for lookup but written as passed. Any failure after the check is wrapped with context.
     */
    public final byte[] serialize(TreeNode node, String transactionName) throws SerializationException {

        // Checked outside the try, so this message is thrown without the wrapped context detail.
        if (transactionName == null || !transactions.containsKey(transactionName.trim())) {
            throw new SerializationException(" Null or Invalid transaction ");
        }

        ByteArrayOutputStream bstr = new ByteArrayOutputStream();
        StringBuilder buffer = new StringBuilder();

        try {
            TransactionDefinition definition = (TransactionDefinition) transactions.get(transactionName.trim());

            appendFields(node, definition.getFields(), buffer, transactionName);

            // An appended name with no definition in the map, or no matching child node, is
            // skipped silently.
            for (String tName : definition.getAppendTransactions()) {
                TreeNode subNode = node.getChild(tName);
                TransactionDefinition appendDefinition = (TransactionDefinition) transactions.get(tName);
                if (appendDefinition != null && subNode != null) {
                    for (TreeNode child : (List<TreeNode>) subNode.getChildren()) {
                        buffer.append(GROUP_SEPARATOR);
                        appendFields(child, appendDefinition.getFields(), buffer, tName);
                    }
                }
            }

            // ISO-8859-1 maps each char below 256 to exactly one byte.
            bstr.write(buffer.toString().getBytes("ISO-8859-1"));

            if (!definition.getSignature().equals("")) {
                // Written with getBytes() in the platform default charset, unlike the body.
                bstr.write((RECORD_SEPARATOR + node.getValue("Signature")).getBytes());
            }

        } catch (Exception e) {
            ExceptionDetail detail = new ExceptionDetail("Exception while Serializing: " + e.getMessage(), e);
            detail.putContext(ContextKind.CLASS_METHOD, "MessageFormatter/Serialize()");
            detail.putContext(ContextKind.INSTANCE_VARS, "TransactionList=" + transactions);
            detail.putContext(ContextKind.PARAMETERS, "Node=" + node + "," + "Transaction Name=" + transactionName);

            throw new SerializationException(detail.toString(), e);
        }
        return bstr.toByteArray();
    }

    /**
     * StringBuilder writes a null field value as the text "null".
     */
    private static void appendFields(TreeNode node, String[] fields, StringBuilder buffer, String transactionName) {
        buffer.append(transactionName);

        for (String field : fields) {
            buffer.append(FILE_SEPARATOR);
            buffer.append(node.getValue(field));
        }
    }

    /**
     * An unknown leading transaction name yields a root node with no values or children. An empty
     * buffer makes splitTrimmed return null, and the resulting exception is wrapped like any
     * other.
     */
    public final TreeNode deserialize(byte[] buff) throws SerializationException {

        Node root;
        StringPool context = ProtocolRegistry.getInstance().getEventDispatcher();

        try {
            String[] groups = splitTrimmed(new String(buff, "ISO-8859-1"), GROUP_SEPARATOR, false);
            // The concatenated separator is a regular expression, so the pipe acts as alternation.
            // The first group therefore splits on either the file or the record separator, and a
            // trailing signature becomes one more field.
            String[] fields = splitTrimmed(groups[0], FILE_SEPARATOR + PIPE_SEPARATOR + RECORD_SEPARATOR, false);

            context.internAll(fields);
            root = new Node(fields[0]);

            TransactionDefinition definition = (TransactionDefinition) transactions.get(fields[0]);
            if (definition != null) {
                applyValues(root, definition, fields);

                // Reset only when a group name first appears. Example: groups LINE, LINE, TAX give
                // LINE/1, LINE/2 and TAX/1.
                int recordCount = 0;
                for (int i = 1; i < groups.length; i++) {
                    fields = splitTrimmed(groups[i], FILE_SEPARATOR, false);
                    context.internAll(fields);
                    definition = (TransactionDefinition) transactions.get(fields[0]);

                    Node parentNode = (Node) root.getChild(fields[0]);
                    // A group whose name has no definition still gets an empty parent node under
                    // root.
                    if (parentNode == null) {
                        parentNode = new Node(fields[0], (byte) 0);
                        root.addChild(parentNode);
                        recordCount = 0;
                    }

                    if (definition != null) {
                        Node transNode = new Node(context.intern(Integer.toString(++recordCount)));
                        applyValues(transNode, definition, fields);
                        parentNode.addChild(transNode);
                    }
                }

                // Only direct children of root are marked, not the numbered records beneath them.
                for (TreeNode node : (List<TreeNode>) root.getChildren()) {
                    if (node instanceof Node) {
                        ((Node) node).setUndo(true);
                    }
                }
            }
        } catch (Exception e) {
            ExceptionDetail detail = new ExceptionDetail("Exception while DeSerializing: " + e.getMessage(), e);
            detail.putContext(ContextKind.CLASS_METHOD, "MessageFormatter/DeSerialize()");
            detail.putContext(ContextKind.INSTANCE_VARS, "TransactionList=" + transactions);
            detail.putContext(ContextKind.PARAMETERS, "Buffer=" + Arrays.toString(buff));

            throw new SerializationException(detail.toString(), e);
        }

        return root;
    }

    /**
     * fields[0] holds the transaction name, so definition field i takes fields[i+1]. The loop
     * stops at the shorter of the two arrays. Example: fields {A,B,C} with values {PAY,x,y} set
     * A=x and B=y, and leave C untouched.
     */
    private static void applyValues(TreeNode node, TransactionDefinition definition, String[] fields) {
        for (int i = 0; i < definition.getFields().length && i < fields.length - 1; i++) {
            node.setValue(definition.getFields()[i], fields[i + 1], false);
        }
    }

    /**
     * Returns null for null or empty text. String.split treats the separator as a regex and drops
     * trailing empty strings, so "a,b,," gives {"a","b"}.
     */
    private static String[] splitTrimmed(String text, String separator, boolean trim) {
        String[] list = null;
        if (text != null && text.length() != 0) {
            list = text.split(separator);
            if (trim) {
                for (int i = 0; i < list.length; i++) {
                    list[i] = list[i].trim();
                }
            }
        }
        return list;
    }

    /**
     * Appends the record separator and the node's Signature value only when the definition names a
     * signature file.
     */
    private static void writeSignature(ByteArrayOutputStream bStr, TransactionDefinition definition, TreeNode node) throws IOException {
        if (!definition.getSignature().equals("")) {
            bStr.write((RECORD_SEPARATOR + node.getValue("Signature")).getBytes());
        }
    }
}
