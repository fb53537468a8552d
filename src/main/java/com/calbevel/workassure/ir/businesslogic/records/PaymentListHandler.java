/*
 * Keeps the PaymentRecord set of a work order and answers payment requests. Listing hides records
 * whose Action is '-'. ActionAdd and ActionEdit validate the request before copying its inputs
 * onto a record, ActionDelete removes a record whose Action is not empty, and ActionUndo
 * recalculates. After any non-list action, unless the request is bulk or the work-order model is
 * unchanged, the order's SumOfPayment is refreshed from getTotalAmount, its signatures are
 * refreshed and the order is saved. mergeFrom uses the Action mark and PaymentSeqNum to fold this
 * set into another, and validateSum checks a required total against SumOfPayment.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.framework.model.TreeNode;
import com.calbevel.workassure.ir.framework.util.StringUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Handles the payments of a work order: listing, adding, editing, deleting and validation. */
final class PaymentListHandler extends BaseItemSet {
    /**
     * mergeFrom uses this to pair records across two sets by PaymentSeqNum.
     */
    private static final String seqNumFilter = "PaymentSeqNum = '%s'";
    /**
     * Formatted with removeSign so listings drop records marked '-'.
     */
    private static final String actionNotFilter = "Action != '%s'";
    /**
     * Identifies a payment by type, ID number and sequence number when the record object itself is
     * not in this set.
     */
    private static final String paymentKeyFilter = "PaymentType = '%s' AND PaymentIDNumber = '%s' AND PaymentSeqNum = '%s'";
    private static final String minRequirementError = "MsgErrPaymentMinReq";
    private static final String requiredError = "MsgErrPaymentReq";
    private static final String amountRequiredError = "MsgErrPaymentAmtReq";
    private static final String idRequiredError = "MsgErrPaymentIDReq";
    private static final String cardHolderRequiredError = "MsgErrPaymentCardHolderNameReq";
    private static final String cardExpirationRequiredError = "MsgErrPaymentCardExpReq";
    private static final String cardExpiredError = "MsgErrPaymentCardExpExpired";
    /**
     * PaymentCategory values that change validation: cash needs only an amount, and card also
     * needs a holder and an expiry.
     */
    private static final String categoryCash = "1";
    private static final String categoryCard = "4";

    @Override protected final BaseItem createItem(TreeNode node,boolean bool) {
        return new PaymentRecord(node, (byte) 0);
    }

    /**
     * Turns undo on for the model, unlike the message set.
     */
    public PaymentListHandler(TreeNode p , boolean modelReadOnly) {
        super(p,true,modelReadOnly);
        this.getModel().setUndo(true);
    }

    private static PaymentRecord createRecord(TreeNode parent) {
        return new PaymentRecord(parent, (byte) 0);
    }

    /**
     * Folds this set into l2, then refills this set from l2, with both sets inactive meanwhile. A
     * matched record in l2 is reset and overwritten, unless this record is marked '+' and the
     * match's Action is empty. An unmatched '+' record is created in l2. Unmatched records without
     * '+' are not carried over, so they are gone after the refill.
     */
    private void mergeFrom(PaymentListHandler l2) {
        l2.setActive(false);
        this.setActive(false);
        JobUtil.addOriginalCopy(this.getModel(),l2.getModel());

        for (PaymentRecord p1 : (List<PaymentRecord>) this.listItems()) {
            String action = p1.getValue(PaymentRecord.actionKey);
            PaymentRecord p2 = (PaymentRecord)JobUtil.findFirstJob(l2,String.format(seqNumFilter,p1.getValue(PaymentRecord.paymentSeqNumKey)));
            if (p2 != null) {
                // an added payment is left alone when its counterpart is unchanged
                if (!action.equals(PaymentRecord.addSign) || !p2.getValue(PaymentRecord.actionKey).equals("")) {
                    p2.reset();
                    p2.copyFrom(p1);
                }
            } else {
                if (action.equals(PaymentRecord.addSign)) {
                    PaymentRecord p3 = (PaymentRecord)l2.createNew();
                    p3.copyFrom(p1);
                }
            }
        }

        // Clearing and then adding from l2 leaves this set holding what l2 holds after the merge.
        this.clearItems();
        this.addAllFrom(l2);
        l2.setActive(true);
        this.setActive(true);
    }

    /**
     * An empty action and ActionRead only list; every other action falls through to the work-order
     * update at the end.
     */
    public final void handlePaymentAction(RequestInfo request, WorkOrder2 wo) {
        String action = request.getAction();
        if ("".equals(action)  || action.equals("ActionRead")) {
            if (!JobUtil.applyJobByName(request, this)) {
                // exclude deleted payments
                List<PaymentRecord> list = JobUtil.filterList(this.getItems(),String.format(actionNotFilter,PaymentRecord.removeSign) );
                request.getStatus().setResultsAndComplete(list, this.isReadOnly());
            }
        } else {
            // ActionUndo only calls recalculate; the update below still runs if the model is
            // dirty.
            if ( action.equals("ActionUndo") ) {
                this.recalculate();
            } else if ( action.equals("ActionAdd") ) {
                // When EditMode is not 'FE', validation is skipped by short-circuit and no error
                // is recorded; when validation fails, validatePayment has already added the error.
                if ( wo.getValue("EditMode").equals("FE") && PaymentListHandler.validatePayment(request) ) {
                    PaymentRecord p = (PaymentRecord) this.createNew();
                    JobUtil.copyParamsMode(request.getInputs(),p,false);
                    JobUtil.copyFields(request,"PaymentType",p);
                    // A new record is marked '+' and given its own key as sequence number, which
                    // mergeFrom later matches on.
                    p.setValue(PaymentRecord.actionKey, PaymentRecord.addSign);
                    p.setValue(PaymentRecord.paymentSeqNumKey, p.getKey());
                    // Normalises the amount to two decimals; for example, '5' becomes '5.00'.
                    p.formatAmount();
                }
            } else if (action.equals("ActionEdit")) {
                PaymentRecord p1 = this.findPayment(request,wo);
                if (p1 != null && PaymentListHandler.validatePayment(request)) {
                    JobUtil.copyParamsMode(request.getInputs(),p1,false);
                    JobUtil.copyFields(request,"PaymentType",p1);
                    p1.formatAmount();
                }
            } else if ( action.equals("ActionDelete") ) {
                PaymentRecord payment = (PaymentRecord) request.getOriginalData();
                // A record whose Action is empty is left in place; only marked records are
                // removed.
                if ( payment != null && !payment.getValue(PaymentRecord.actionKey).equals("") ) {
                    this.removeItem(payment.getKey());
                }
            }
            // SumOfPayment is set before the signatures refresh and the save, so both see the new
            // total.
            if ( !request.isBulkRequest() && wo.getModel().isDirty() ) {
                wo.setValue("SumOfPayment",this.getTotalAmount());
                wo.getSignatures().refresh();
                wo.save();
            }
        }
    }



    /**
     * Runs only when field is non-empty and its work-order value is not 0. A positive SumOfPayment
     * below the required sum records minRequirementError, and a SumOfPayment of 0 or less records
     * requiredError, both under field2. For example, a required 100 and a paid 60 report '100.0'
     * and '60.0'.
     */
    private static void validateSum(RequestInfo request, String field, WorkOrder2 wo, String field2) {
        if (!field.equals("")) {
            double sum = StringUtils.toDoubleOrZero(wo.getValueIgnoreCase(field,true));
            if (sum != 0) {
                double sumPayment = StringUtils.toDoubleOrZero(wo.getValue("SumOfPayment"));
                if (sumPayment > 0) {
                    if (sumPayment < sum) {
                        JobUtil.addFailureListWithRef(field2, request, minRequirementError, Double.toString(sum),  Double.toString(sumPayment));
                    }
                } else {
                    JobUtil.addFailureListWithRef(field2, request, requiredError, Double.toString(sum));
                }
            }
        }
    }

    /**
     * Uses Locale.US so the separator is always a dot; amounts '10' and '2.5' give '12.50'.
     */
    final public String getTotalAmount() {
        List<PaymentRecord> list = (List<PaymentRecord>) this.listItems();
        double sumAmount = 0;
        for (PaymentRecord p : list) {
            sumAmount += StringUtils.toDoubleOrZero(p.getValue(PaymentRecord.paymentAmountKey));
        }
        return String.format(Locale.US, "%.2f", Double.valueOf(sumAmount));
    }



    /**
     * Same listing as the first branch of handlePaymentAction.
     */
    private void refreshList(RequestInfo request) {
        if (!JobUtil.applyJobByName(request, this)) {
            List<PaymentRecord> list = JobUtil.filterList(this.getItems(),String.format(actionNotFilter,PaymentRecord.removeSign) );
            request.getStatus().setResultsAndComplete(list, this.isReadOnly());
        }
    }

    /**
     * Same steps as the ActionAdd branch of handlePaymentAction.
     */
    private void handleAdd(RequestInfo request, WorkOrder2 wo) {
        if ( wo.getValue("EditMode").equals("FE") ) {
            if ( PaymentListHandler.validatePayment(request) ) {
                PaymentRecord p = (PaymentRecord) this.createNew();
                JobUtil.copyParamsMode(request.getInputs(),p,false);
                JobUtil.copyFields(request,"PaymentType",p);
                p.setValue(PaymentRecord.actionKey, PaymentRecord.addSign);
                p.setValue(PaymentRecord.paymentSeqNumKey, p.getKey());
                p.formatAmount();
            }
        }
    }

    /**
     * Same steps as the ActionEdit branch of handlePaymentAction.
     */
    private void handleEdit(RequestInfo request, WorkOrder2 wo) {
        PaymentRecord p1 = this.findPayment(request,wo);
        if ( p1 != null && PaymentListHandler.validatePayment(request) ) {
            JobUtil.copyParamsMode(request.getInputs(),p1,false);
            JobUtil.copyFields(request,"PaymentType",p1);
            p1.formatAmount();
        }
    }

    /**
     * Same steps as the ActionDelete branch of handlePaymentAction.
     */
    private void handleDelete(RequestInfo request) {
        PaymentRecord p1 = (PaymentRecord) request.getOriginalData();
        if ( p1 != null && !p1.getValue(PaymentRecord.actionKey).equals("") ) {
            this.removeItem(p1.getKey());
        }
    }

    /**
     * Returns the request's record when this set contains it. Otherwise, only in EditMode 'FE', it
     * returns the first record here with the same type, ID number and sequence number, or null if
     * none matches.
     */
    private PaymentRecord findPayment(RequestInfo request, WorkOrder2 wo) {
        PaymentRecord p1 = (PaymentRecord)request.getOriginalData();
        if ( p1 == null ) {
            return null;
        } else if ( !this.containsItem(p1) ) {
            // a payment from elsewhere is looked up here by its key fields, in FE edit mode only
            if ( !wo.getValue("EditMode").equals("FE") ) {
                return null;
            }
            p1 = (PaymentRecord)JobUtil.findFirstJob(this,String.format(paymentKeyFilter,p1.getValue(PaymentRecord.paymentTypeKey),p1.getValue(PaymentRecord.paymentIdNumberKey),p1.getValue(PaymentRecord.paymentSeqNumKey)));
            if (p1 == null) return null;
        }
        return p1;
    }

    /**
     * Checks run in order and stop at the first failure, adding one error. The amount is always
     * required; cash needs nothing more; any other type needs an ID number; only card also needs a
     * holder and an expiry. Returns true only when no error was added.
     */
    private static boolean validatePayment(RequestInfo request) {
        boolean result = false;
        String type = request.getDataField("PaymentType", "paymentcategory");
        if (request.getDataValue("PaymentAmount").equals("")) {
            JobUtil.addFailureList(request, amountRequiredError);
        } else if ( type.equals(categoryCash) ) {
            result = true;
        } else if (request.getDataValue("PaymentIDNumber").equals("")) {
            JobUtil.addFailureList(request, idRequiredError);
        } else if (!type.equals(categoryCard) ) {
            result = true;
        } else if (request.getDataValue("PaymentCardHolder").equals("")) {
            JobUtil.addFailureList(request, cardHolderRequiredError);
        } else {
            // expiration is given as year-month
            String expiration = request.getDataValue("PaymentCardExpiration");
            // xp[0] is read as the year and xp[1] as the month; a value with no '-' yields one
            // part and is reported as missing.
            String[] xp = expiration.split("-");
            if (expiration.equals("") || xp.length < 2) {
                JobUtil.addFailureList(request, cardExpirationRequiredError);
            } else {
                // Calendar.MONTH counts from zero, so 1 is added to match a 1-12 month. A card
                // stays valid through its whole expiry month: only an earlier year, or the same
                // year with an earlier month, fails.
                int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
                int toMonth = StringUtils.toIntOrZero(xp[1]);
                int year = Calendar.getInstance().get(Calendar.YEAR);
                int toYear = StringUtils.toIntOrZero(xp[0]);
                if ((toYear < year) || ((year == toYear) && (toMonth < month))) {
                    JobUtil.addFailureList(request, cardExpiredError);
                } else {
                    result = true;
                }
            }
        }
        return result;
    }
}
