/*
 * Wraps a payment node and reads and writes its fields through the key constants at the end, which
 * PaymentListHandler also uses for its filters and the Action mark. The Action field carries
 * addSign '+' on records created by ActionAdd and removeSign '-' on records that listings exclude.
 * formatAmount rewrites the amount as a two-decimal string with a dot separator.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.framework.model.TreeNode;
import com.calbevel.workassure.ir.framework.util.StringUtils;

import java.util.Locale;

final class PaymentRecord extends BaseItem {

    private PaymentRecord(TreeNode p) {
        super(p);
    }

    /**
     * The byte argument only tells this public constructor apart from the private one; both just
     * pass the node up.
     */
    public PaymentRecord(TreeNode p, byte marker) {
        super(p);
    }

    /**
     * Each private getter and setter below reads or writes one field of the node through its
     * matching key constant.
     */
    private String getPaymentType() {
        return this.getValue(paymentTypeKey);
    }

    private void setPaymentType(String value) {
        this.setValue(paymentTypeKey,value);
    }

    private String getPaymentAmount() {
        return this.getValue(paymentAmountKey);
    }

    private void setPaymentAmount(String value) {
        this.setValue(paymentAmountKey,value);
    }

    private String getPaymentIdNumber() {
        return this.getValue(paymentIdNumberKey);
    }

    private void setPaymentIdNumber(String value) {
        this.setValue(paymentIdNumberKey,value);
    }

    private String getPaymentCardHolder() {
        return this.getValue(paymentCardHolderKey);
    }

    private void setPaymentCardHolder(String value) {
        this.setValue(paymentCardHolderKey,value);
    }

    private String getPaymentCardExpiration() {
        return this.getValue(paymentCardExpirationKey);
    }

    private void setPaymentCardExpiration(String value) {
        this.setValue(paymentCardExpirationKey,value);
    }

    private String getPaymentCurrency() {
        return this.getValue(paymentCurrencyKey);
    }

    private void setPaymentCurrency(String value) {
        this.setValue(paymentCurrencyKey,value);
    }

    private String getPaymentCategory() {
        return this.getValue(paymentCategoryKey);
    }

    private void setPaymentCategory(String value) {
        this.setValue(paymentCategoryKey,value);
    }

    private String getPaymentSeqNum() {
        return this.getValue(paymentSeqNumKey);
    }

    private void setPaymentSeqNum(String value) {
        this.setValue(paymentSeqNumKey,value);
    }

    private String getPaymentAuthorization() {
        return this.getValue(paymentAuthorizationKey);
    }

    private void setPaymentAuthorization(String value) {
        this.setValue(paymentAuthorizationKey,value);
    }

    /**
     * PaymentListHandler refuses to delete a record whose Action is empty.
     */
    private String getAction() {
        return this.getValue(actionKey);
    }

    private void setAction(String action) {
        this.setValue(actionKey,action);
    }

    private String getPaymentDesc() {
        return this.getValue(paymentDescKey);
    }

    private void setPaymentDesc(String value) {
        this.setValue(paymentDescKey,value);
    }

    private String getPaymentConfirmed() {
        return this.getValue(paymentConfirmedKey);
    }

    private void setPaymentConfirmed(String value) {
        this.setValue(paymentConfirmedKey,value);
    }

    /**
     * Parses the stored amount and writes it back with two decimals in Locale.US; for example,
     * '12.5' becomes '12.50' and '3' becomes '3.00'.
     */
    public final void formatAmount() {
        double amount = StringUtils.toDoubleOrZero(this.getValue(paymentAmountKey));
        this.setValue(paymentAmountKey,String.format(Locale.US, "%.2f",Double.valueOf(amount)));
    }

    public static final String paymentTypeKey = "PaymentType";
    public static final String paymentAmountKey = "PaymentAmount";
    public static final String paymentIdNumberKey = "PaymentIDNumber";
    public static final String paymentCardHolderKey = "PaymentCardHolder";
    public static final String paymentCardExpirationKey = "PaymentCardExpiration";
    public static final String paymentCurrencyKey = "PaymentCurrency";
    public static final String paymentCategoryKey = "PaymentCategory";
    /**
     * Set to the record's own key on add; mergeFrom pairs records by this field.
     */
    public static final String paymentSeqNumKey = "PaymentSeqNum";
    public static final String paymentAuthorizationKey = "PaymentAuthorization";
    /**
     * Field that carries addSign or removeSign.
     */
    public static final String actionKey = "Action";
    public static final String paymentDescKey = "PaymentDesc";
    public static final String paymentConfirmedKey = "PaymentConfirmed";
    /**
     * Marks records created by ActionAdd; mergeFrom copies unmatched records carrying it into the
     * other set.
     */
    public static final String addSign = "+";
    /**
     * Marks records that the payment listings filter out.
     */
    public static final String removeSign = "-";
}
