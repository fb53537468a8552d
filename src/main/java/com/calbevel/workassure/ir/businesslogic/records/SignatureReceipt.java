/*
 * Key/value record for a signature receipt, built on BaseItem over a TreeNode. Each constant names
 * the entry key for one receipt field. Each private getter reads through getValue and each setter
 * writes through super.setValue under that key, so the class keeps no instance fields and all
 * state goes through BaseItem as strings.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.framework.model.TreeNode;

/**
 * Signature Receipt
 */
final class SignatureReceipt extends BaseItem {
    /**
     * The quoted strings are the exact keys passed to BaseItem; changing a literal makes the
     * accessors address a different entry.
     */
    public static final String KEY_SIGNATURE_DATE_TIME = "SignatureDateTime";
    public static final String KEY_RECEIPT_TYPE = "ReceiptType";
    public static final String KEY_PHRASE_CODE = "PhraseCode";
    public static final String KEY_LANGUAGE_CODE = "LanguageCode";
    public static final String KEY_SIGNATURE = "Signature";
    public static final String KEY_ORDINAL = "Ordinal";
    public static final String KEY_RECEIPT_TEMPLATE_NAME = "ReceiptTemplateName";
    public static final String KEY_RECEIPT_INFO = "ReceiptInfo";
    public static final String KEY_TERMS_AND_CONDITION_INFO = "TermsAndConditionInfo";

    /**
     * Both constructors hand the tree node to BaseItem; only the one taking a byte is visible
     * outside the class.
     */
    private SignatureReceipt(TreeNode treeNode) {
        super(treeNode);
    }

    public SignatureReceipt(TreeNode treeNode, byte unused) {
        super(treeNode);
    }
	
    /**
     * The date-time is kept as text; nothing here parses or checks its format.
     */
    private String getSignatureDateTime() {
        return getValue(KEY_SIGNATURE_DATE_TIME);
    }

    private void setSignatureDateTime(String signatureDateTime) {
        super.setValue(KEY_SIGNATURE_DATE_TIME, signatureDateTime);
    }

    private String getReceiptType() {
        return getValue(KEY_RECEIPT_TYPE);
    }

    private void setReceiptType(String receiptType) {
        super.setValue(KEY_RECEIPT_TYPE, receiptType);
    }

    private String getPhraseCode() {
        return getValue(KEY_PHRASE_CODE);
    }

    private void setPhraseCode(String phraseCode) {
        super.setValue(KEY_PHRASE_CODE, phraseCode);
    }

    private String getLanguageCode() {
        return getValue(KEY_LANGUAGE_CODE);
    }

    private void setLanguageCode(String languageCode) {
        super.setValue(KEY_LANGUAGE_CODE, languageCode);
    }

    /**
     * The signature is stored and returned as a string with no conversion here.
     */
    private String getSignature() {
        return getValue(KEY_SIGNATURE);
    }

    private void setSignature(String signature) {
        super.setValue(KEY_SIGNATURE, signature);
    }

    /**
     * The ordinal is a string too; callers must convert it to compare numerically.
     */
    private String getOrdinal() {
        return getValue(KEY_ORDINAL);
    }

    private void setOrdinal(String ordinal) {
        super.setValue(KEY_ORDINAL, ordinal);
    }

    private String getReceiptTemplateName() {
        return getValue(KEY_RECEIPT_TEMPLATE_NAME);
    }

    private void setReceiptTemplateName(String receiptTemplateName) {
        super.setValue(KEY_RECEIPT_TEMPLATE_NAME, receiptTemplateName);
    }

    private String getReceiptInfo() {
        return getValue(KEY_RECEIPT_INFO);
    }

    private void setReceiptInfo(String receiptInfo) {
        super.setValue(KEY_RECEIPT_INFO, receiptInfo);
    }

    private String getTermsAndConditionInfo() {
        return getValue(KEY_TERMS_AND_CONDITION_INFO);
    }

    private void setTermsAndConditionInfo(String termsAndConditionInfo) {
        super.setValue(KEY_TERMS_AND_CONDITION_INFO, termsAndConditionInfo);
    }
}
