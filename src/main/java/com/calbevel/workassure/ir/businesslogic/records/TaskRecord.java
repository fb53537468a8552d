/*
 * Wraps a tree node as one task record whose fields are read and written by property name through
 * the inherited getValue and setValue. The string constants name those properties;
 * TaskActionHandler builds filter strings from TaskID, TaskCode, OutletNum and OriginalState and
 * sorts on Action and OutletNum. The one-character marker constants are values stored in the
 * Action field. The handler tags tasks it adds with the hash marker and tasks it edits with the
 * ampersand marker, and mergeFrom requires the dollar marker on a counterpart before overwriting
 * it. All accessors are private and deal in plain strings.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.framework.model.TreeNode;

final class TaskRecord extends BaseItem
{
    public static final String taskId = "TaskID";
    public static final String taskCode = "TaskCode";
    public static final String taskStatus = "TaskStatus";
    public static final String taskReason = "TaskReason";
    public static final String statusDateTime = "StatusDateTime";
    public static final String outletNum = "OutletNum";
    public static final String taskDesc = "TaskDesc";
    public static final String taskStatusDesc = "TaskStatusDesc";
    public static final String taskReasonDesc = "TaskReasonDesc";
    public static final String taskComment = "TaskComment";
    public static final String action = "Action";
    public static final String actionDesc = "ActionDesc";
    public static final String smsError = "SMSError";
    /**
     * Set to the record's own key when a task is added; used as the fallback match when TaskID is
     * empty and as part of the four-part edit key.
     */
    public static final String originalState = "OriginalState";
    public static final String serviceCategory = "ServiceCategory";
    public static final String serviceFee = "ServiceFee";
    public static final String taskPromotionCode = "TaskPromotionCode";
    public static final String taskPromotionDesc = "TaskPromotionDesc";
    public static final String taskInfo1 = "TaskInfo1";
    public static final String taskInfo2 = "TaskInfo2";
    public static final String taskInfo3 = "TaskInfo3";
    public static final String taskInfo4 = "TaskInfo4";
    public static final String taskInfo5 = "TaskInfo5";
    /**
     * Filled from a master data lookup on the current Action marker whenever the handler sets or
     * changes that marker.
     */
    public static final String displayCode = "DisplayCode";
    /**
     * Marker values are compared with equals, so they must match the stored Action text exactly.
     */
    public static final String dollarMarker = "$";
    public static final String hashMarker = "#";
    public static final String ampersandMarker = "&";
    public static final String asteriskMarker = "*";
    
    /**
     * Private, so only code in this class can use it; outside code, including the handler, uses
     * the byte form.
     */
    private TaskRecord(TreeNode node) 
    {
        super(node);
    }
    
    /**
     * The byte argument is not read; it only separates this public signature from the private one.
     */
    public TaskRecord(TreeNode node, byte ignored) 
    {
        super(node);
    }
    
    private java.lang.String getTaskId() { return getValue(taskId); }
    /**
     * Parameter names hide the static keys, so setters name the key through the class, as here, or
     * through this, which for a static field resolves to the same constant.
     */
    private void setTaskId(java.lang.String taskId) { setValue(TaskRecord.taskId, taskId); }
    
    private java.lang.String getTaskCode() { return getValue(taskCode); }
    private void setTaskCode(java.lang.String taskCode) { setValue(TaskRecord.taskCode, taskCode); }
    
    private java.lang.String getTaskStatus() { return getValue(taskStatus); }
    private void setTaskStatus(java.lang.String taskStatus) { setValue(TaskRecord.taskStatus, taskStatus); }
    
    private java.lang.String getTaskReason() { return getValue(taskReason); }
    private void setTaskReason(java.lang.String taskReason) { setValue(TaskRecord.taskReason, taskReason); }
    
    private java.lang.String getStatusDateTime() { return getValue(statusDateTime); }
    private void setStatusDateTime(java.lang.String statusDateTime) { setValue(TaskRecord.statusDateTime, statusDateTime); }
    
    private java.lang.String getOutletNum() { return getValue(outletNum); }
    private void setOutletNum(java.lang.String outletNum) { setValue(TaskRecord.outletNum, outletNum); }
    
    private java.lang.String getTaskDesc() { return getValue(taskDesc); }
    private void setTaskDesc(java.lang.String taskDesc) { setValue(TaskRecord.taskDesc, taskDesc); }
    
    private java.lang.String getTaskStatusDesc() { return getValue(taskStatusDesc); }
    private void setTaskStatusDesc(java.lang.String taskStatusDesc) { setValue(TaskRecord.taskStatusDesc, taskStatusDesc); }
    
    private java.lang.String getTaskReasonDesc() { return getValue(taskReasonDesc); }
    private void setTaskReasonDesc(java.lang.String taskReasonDesc) { setValue(TaskRecord.taskReasonDesc, taskReasonDesc); }
    
    private java.lang.String getTaskComment() { return getValue(taskComment); }
    private void setTaskComment(java.lang.String taskComment) { setValue(TaskRecord.taskComment, taskComment); }
    
    private java.lang.String getAction() { return getValue(action); }
    private void setAction(java.lang.String action) { setValue(TaskRecord.action, action); }
    
    private java.lang.String getActionDesc() { return getValue(actionDesc); }
    private void setActionDesc(java.lang.String actionDesc) { setValue(TaskRecord.actionDesc, actionDesc); }
    
    private java.lang.String getSmsError() { return getValue(smsError); }
    private void setSmsError(java.lang.String smsError) { setValue(TaskRecord.smsError, smsError); }
    
    private java.lang.String getOriginalState() { return getValue(originalState); }
    private void setOriginalState(java.lang.String originalState) { setValue(TaskRecord.originalState, originalState); }
    
    private java.lang.String getServiceCategory() { return getValue(serviceCategory); }
    private void setServiceCategory(java.lang.String serviceCategory) { setValue(TaskRecord.serviceCategory, serviceCategory); }
    
    private java.lang.String getServiceFee() { return getValue(serviceFee); }
    private void setServiceFee(java.lang.String serviceFee) { setValue(TaskRecord.serviceFee, serviceFee); }
    
    private java.lang.String getTaskPromotionCode() { return getValue(taskPromotionCode); }
    private void setTaskPromotionCode(java.lang.String taskPromotionCode) { setValue(TaskRecord.taskPromotionCode, taskPromotionCode); }
    
    private java.lang.String getTaskPromotionDesc() { return getValue(taskPromotionDesc); }
    private void setTaskPromotionDesc(java.lang.String taskPromotionDesc) { setValue(TaskRecord.taskPromotionDesc, taskPromotionDesc); }
    
    private java.lang.String getTaskInfo1() { return getValue(taskInfo1); }
    private void setTaskInfo1(java.lang.String taskInfo1) { setValue(TaskRecord.taskInfo1, taskInfo1); }
    
    private java.lang.String getTaskInfo2() { return getValue(taskInfo2); }
    /**
     * this.taskInfo2 refers to the static key, not the parameter, so it writes the same property
     * as TaskRecord.taskInfo2 would.
     */
    private void setTaskInfo2(java.lang.String taskInfo2) { setValue(this.taskInfo2, taskInfo2); }
    
    private java.lang.String getTaskInfo3() { return getValue(taskInfo3); }
    private void setTaskInfo3(java.lang.String taskInfo3) { setValue(this.taskInfo3, taskInfo3); }
    
    private java.lang.String getTaskInfo4() { return getValue(taskInfo4); }
    private void setTaskInfo4(java.lang.String taskInfo4) { setValue(this.taskInfo4, taskInfo4); }
    
    private java.lang.String getTaskInfo5() { return getValue(taskInfo5); }
    private void setTaskInfo5(java.lang.String taskInfo5) { setValue(this.taskInfo5, taskInfo5); }
    
    private java.lang.String getDisplayCode() { return getValue(displayCode); }
    private void setDisplayCode(java.lang.String displayCode) { setValue(this.displayCode, displayCode); }
}
