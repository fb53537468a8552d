/*
 * Holds one transaction's parsed definition. Its ordered field names map tree values to message
 * positions, the appended transaction names become repeated record groups, and a non-empty
 * signature adds a signature record.
 */
package com.calbevel.workassure.ir.framework.message;

public final class TransactionDefinition {
    private String transactionName;
    /**
     * Empty defaults let a definition with only a TRANSACTION line serialize just its name with no
     * groups and no signature.
     */
    private String[] fields = new String[0];
    private String[] appendTransactions = new String[0];
    private String signature = "";

    public TransactionDefinition(String name) {
        transactionName = name;
    }

    private String getTransactionName() {
        return transactionName;
    }

    public final String[] getFields() {
        return fields;
    }

    public final void setFields(String[] fields) {
        // Stores the given array reference as is.
        this.fields = fields;
    }

    public final String[] getAppendTransactions() {
        return appendTransactions;
    }

    public final void setAppendTransactions(String[] appendTransactions) {
        this.appendTransactions = appendTransactions;
    }

    public final String getSignature() {
        return signature;
    }

    public final void setSignature(String signature) {
        this.signature = signature;
    }
}
