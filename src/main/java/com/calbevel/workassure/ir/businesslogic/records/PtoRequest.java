/*
 * Wraps a tree node as a time-off request record whose fields are read and written by property
 * name through the inherited getValue and setValue. The string constants are the property names
 * used as keys, and each private getter and setter pair passes its constant through unchanged.
 * Values are held and returned as text, with no parsing or checking in this class. Both
 * constructors hand the node straight to the base class; the byte argument only gives a second
 * signature and is not read.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.framework.model.TreeNode;

final class PtoRequest extends BaseItem
{
    /**
     * Each constant is a property key, not a value; renaming one changes which node property the
     * matching accessors reach.
     */
    public static final String requestedDate = "RequestedDate";
    public static final String requestedTime = "RequestedTime";
    public static final String ptoStatus = "PTOStatus";
    public static final String ptoSubStatus = "PTOSubStatus";
    public static final String ptoComment = "PTOComment";
    public static final String availablePto = "AvailablePTO";
    public static final String ptoType = "PTOType";
    public static final String ptoStartDate = "PTOStartDate";
    public static final String ptoEndDate = "PTOEndDate";
    public static final String ptoStartTime = "PTOStartTime";
    public static final String ptoEndTime = "PTOEndTime";
    public static final String ptoReason = "PTOReason";
    public static final String ptoStatusDesc = "PTOStatusDesc";
    public static final String ptoTypeDesc = "PTOTypeDesc";
    public static final String ptoReasonDesc = "PTOReasonDesc";
    
    public PtoRequest(TreeNode node) 
    {
        super(node);
    }
    
    public PtoRequest(TreeNode node, byte ignored) 
    {
        super(node);
    }
    
    private java.lang.String getRequestedDate() { return getValue(requestedDate); }
    /**
     * The parameter shadows the static constant of the same name, so this.requestedDate resolves
     * to the static key string rather than the argument; the same holds for every setter below.
     */
    private void setRequestedDate(java.lang.String requestedDate) { setValue(this.requestedDate, requestedDate); }
    
    private java.lang.String getRequestedTime() { return getValue(requestedTime); }
    private void setRequestedTime(java.lang.String requestedTime) { setValue(this.requestedTime, requestedTime); }
    
    private java.lang.String getPtoStatus() { return getValue(ptoStatus); }
    private void setPtoStatus(java.lang.String ptoStatus) { setValue(this.ptoStatus, ptoStatus); }
    
    private java.lang.String getPtoSubStatus() { return getValue(ptoSubStatus); }
    private void setPtoSubStatus(java.lang.String ptoSubStatus) { setValue(this.ptoSubStatus, ptoSubStatus); }
    
    private java.lang.String getPtoComment() { return getValue(ptoComment); }
    private void setPtoComment(java.lang.String ptoComment) { setValue(this.ptoComment, ptoComment); }
    
    private java.lang.String getPtoType() { return getValue(ptoType); }
    private void setPtoType(java.lang.String ptoType) { setValue(this.ptoType, ptoType); }
    
    private java.lang.String getPtoStartDate() { return getValue(ptoStartDate); }
    private void setPtoStartDate(java.lang.String ptoStartDate) { setValue(this.ptoStartDate, ptoStartDate); }
    
    private java.lang.String getPtoEndDate() { return getValue(ptoEndDate); }
    private void setPtoEndDate(java.lang.String ptoEndDate) { setValue(this.ptoEndDate, ptoEndDate); }
    
    private java.lang.String getPtoStartTime() { return getValue(ptoStartTime); }
    private void setPtoStartTime(java.lang.String ptoStartTime) { setValue(this.ptoStartTime, ptoStartTime); }
    
    private java.lang.String getPtoEndTime() { return getValue(ptoEndTime); }
    private void setPtoEndTime(java.lang.String ptoEndTime) { setValue(this.ptoEndTime, ptoEndTime); }
    
    private java.lang.String getPtoReason() { return getValue(ptoReason); }
    private void setPtoReason(java.lang.String ptoReason) { setValue(this.ptoReason, ptoReason); }
    
    /**
     * The Desc fields are separate properties beside their codes; setting a code here does not
     * update its description.
     */
    private java.lang.String getPtoStatusDesc() { return getValue(ptoStatusDesc); }
    private void setPtoStatusDesc(java.lang.String ptoStatusDesc) { setValue(this.ptoStatusDesc, ptoStatusDesc); }
    
    private java.lang.String getPtoTypeDesc() { return getValue(ptoTypeDesc); }
    private void setPtoTypeDesc(java.lang.String ptoTypeDesc) { setValue(this.ptoTypeDesc, ptoTypeDesc); }
    
    private java.lang.String getPtoReasonDesc() { return getValue(ptoReasonDesc); }
    private void setPtoReasonDesc(java.lang.String ptoReasonDesc) { setValue(this.ptoReasonDesc, ptoReasonDesc); }
}
