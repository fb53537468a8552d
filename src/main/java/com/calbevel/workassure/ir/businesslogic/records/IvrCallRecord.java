package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.framework.model.TreeNode;

/**
 * Individual record for an IVR Call in an IVR Call List.
 */
final class IvrCallRecord
    extends BaseItem
{

    /**
     * Constructor.
     */
    public IvrCallRecord(final TreeNode model, final byte dummy)
    {
        super(model);
    }

    /**
     * Constant for field Time of Call.
     */
    public static final String TIME_OF_CALL = "TimeOfCall";

    /**
     * Getter for field Time of Call.
     * 
     * @return Value stored there.
     */
    private String getTimeOfCall()
    {
        // IvrCallList sorts by this key with "str_asc", so its values order as text.
        return getValue(TIME_OF_CALL);
    }

    /**
     * Setter for field Time of Call.
     * 
     * @param value
     *                Value to be stored.
     */
    private void setTimeOfCall(final String value)
    {
        setValue(TIME_OF_CALL, value);
    }

    /**
     * Constant: Field for IVR Call Type of this record.
     */
    public static final String IVR_CALL_TYPE = "IVRCallType";

    /**
     * Getter for field IVR Call Type.
     * 
     * @return Value stored here.
     */
    private String getIvrCallType()
    {
        // IvrCallList.refreshIvrFields copies the old TypeOfCall value into this key.
        return getValue(IVR_CALL_TYPE);
    }

    /**
     * Setter for field IVR Call Type.
     * 
     * @param value
     *                Value to be stored.
     */
    private void setIvrCallType(final String value)
    {
        setValue(IVR_CALL_TYPE, value);
    }

    /**
     * Constant: Field for IVR Comments of this record.
     */
    public static final String IVR_COMMENTS = "IVRComments";

    /**
     * Getter for field IVR Comments.
     * 
     * @return Value stored here.
     */
    private String getIvrComments()
    {
        // IvrCallList.refreshIvrFields copies the old Comments value into this key.
        return getValue(IVR_COMMENTS);
    }

    /**
     * Setter for field IVR Comments.
     * 
     * @param value
     *                Value to be stored.
     */
    private void setIvrComments(final String value)
    {
        setValue(IVR_COMMENTS, value);
    }

    /**
     * Constant: Field for IVR Call Status of this record.
     */
    public static final String IVR_CALL_STATUS = "IVRCallStatus";

    /**
     * Getter for field IVR Call Status.
     * 
     * @return Value stored there.
     */
    private String getIvrCallStatus()
    {
        // IvrCallList.refreshIvrFields copies the old CallStatus value into this key.
        return getValue(IVR_CALL_STATUS);
    }

    /**
     * Setter for field IVR Call Status.
     * 
     * @param value
     *                Value to be stored.
     */
    private void setIvrCallStatus(final String value)
    {
        setValue(IVR_CALL_STATUS, value);
    }

    /**
     * Constant: Field for IVR Contact Name of this record.
     */
    public static final String IVR_CONTACT_NAME = "IVRContactName";

    /**
     * Getter for field IVR Contact Name.
     * 
     * @return Value stored there.
     */
    private String getIvrContactName()
    {
        // IvrCallList.refreshIvrFields copies the old ContactName value into this key.
        return getValue(IVR_CONTACT_NAME);
    }

    /**
     * Setter for field IVR Contact Name.
     * 
     * @param value
     *                Value to be stored.
     */
    private void setIvrContactName(final String value)
    {
        setValue(IVR_CONTACT_NAME, value);
    }

    /**
     * Constant: Field for Phone Called of this record.
     */
    public static final String PHONE_CALLED = "PhoneCalled";

    /**
     * Getter for field Phone Called.
     * 
     * @return Value stored there.
     */
    private String getPhoneCalled()
    {
        // IvrCallList.refreshIvrFields copies the old PhoneNumber value into this key.
        return getValue(PHONE_CALLED);
    }

    /**
     * Setter for field Phone Called.
     * 
     * @param value
     *                Value to be stored.
     */
    private void setPhoneCalled(final String value)
    {
        setValue(PHONE_CALLED, value);
    }

}
