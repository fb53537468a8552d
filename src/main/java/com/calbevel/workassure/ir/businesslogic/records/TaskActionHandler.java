/*
 * Manages the set of task records attached to a work order and applies client requests to it.
 * handleAction reads the action name from the request and then does one of several things: returns
 * the sorted task list, starts an equipment update, recalculates, adds a task, edits one, or
 * deletes one after prerequisite checks. Afterwards it saves the work order when the request is
 * not bulk and the model reports use. Records are found by filling the query templates and passing
 * the filter strings to JobUtil, and each record's Action field carries a marker: added records
 * get the hash marker and edited ones the ampersand marker. mergeFrom folds this set's pending
 * changes into another set and then takes over that set's items. The private helpers repeat the
 * read, add, edit and delete branches as separate methods.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.model.TreeNode;
import java.util.List;

final class TaskActionHandler extends BaseItemSet
{
    /**
     * Filter templates for String.format; each %s is replaced by the raw value inside single
     * quotes, e.g. TaskID 42 gives TaskID = '42'.
     */
    private static final String taskIdQuery = "TaskID = '%s'";
    private static final String originalStateQuery = "OriginalState = '%s'";
    /**
     * The three Code templates are the same text; each serves a different master data lookup:
     * status description, promotion description and action display code.
     */
    private static final String codeLookup = "Code = '%s'";
    private static final String codeLookupAlt = "Code = '%s'";
    private static final String codeLookupAltTwo = "Code = '%s'";
    /**
     * Filled in order with the task code, the work order's PricingCategory and the task's
     * promotion code to find the upsell row consulted before a delete.
     */
    private static final String taskPricingQuery = "Task = '%s' AND PricingCategory = '%s' AND TaskPromotion = '%s'";
    /**
     * Four-part key used when the request's record is not the same object as one in this set:
     * TaskID, TaskCode, OutletNum and OriginalState must all match.
     */
    private static final String taskKeyQuery = "TaskID = '%s' AND TaskCode = '%s' AND OutletNum = '%s' AND OriginalState = '%s'";
    /**
     * Both sort specifications are passed together, Action first and OutletNum second, when a read
     * returns the list.
     */
    private static final String actionSortOrder = "Action str_asc";
    private static final String outletSortOrder = "OutletNum num_asc";
    /**
     * Message keys reported through JobUtil.addFailureFromRecord when a delete is refused.
     */
    private static final String taskPreReqMsg = "MsgErrTaskPreReq";
    private static final String servicePreReqMsg = "MsgErrServicePreReq";
    /**
     * Column names read from the upsell row; each column holds a pipe-separated list of codes.
     */
    private static final String taskPreReqKey = "TaskPreReq";
    private static final String servicePreReqKey = "ServicePreReq";
    private static final String serviceCodeKey = "ServiceCode";
    
    /**
     * Every child node becomes a TaskRecord regardless of the added flag, so the casts to
     * TaskRecord in this class hold for items it creates.
     */
    @Override
    protected final BaseItem createItem(TreeNode node, boolean added) {
        return new TaskRecord(node, (byte) 0);
    }
    
    /**
     * Undo is switched on for the model as soon as the base set exists, before any request touches
     * the records.
     */
    public TaskActionHandler(com.calbevel.workassure.ir.framework.model.TreeNode node, boolean added) 
    {
        super(node, true, added);
        getModel().setUndo(true);
    }
    
    /**
     * Builds a TaskRecord the same way createItem does, with the ignored byte argument.
     */
    private static TaskRecord createTask(TreeNode node)
    {
        return new TaskRecord(node, (byte) 0);
    }
    
    /**
     * Pushes this set's pending task changes into obj, then replaces this set's items with obj's.
     * A task that matches nothing and lacks the hash marker is not carried over. Neither is a
     * matched task unless it has the ampersand marker here and its counterpart has the dollar
     * marker. Both sets stay deactivated for the whole merge.
     */
    public final void mergeFrom(TaskActionHandler obj)
    {
        obj.setActive(false);
        setActive(false);
        
        // Called before the loop, while obj still holds only its own records.
        JobUtil.addOriginalCopy(getModel(), obj.getModel());
        
        for(TaskRecord taskRec : (List<TaskRecord>) listItems())
        {
            TaskRecord matchedItem = null;
            
            // Matching prefers TaskID; a task with an empty TaskID is matched on OriginalState
            // instead, e.g. TaskID '' and OriginalState 'K7' give the query OriginalState = 'K7'.
            String taskId = taskRec.getValue(TaskRecord.taskId);
            String query = !taskId.equals("") ? String.format(taskIdQuery, taskId) :
                String.format(originalStateQuery, taskRec.getValue(TaskRecord.originalState));
            
            matchedItem = (TaskRecord)JobUtil.findFirstJob(obj, query);
            
            if(matchedItem != null)
            {
                // Only a locally edited task (ampersand marker) overwrites a counterpart marked
                // with the dollar marker, and reset is called on the counterpart before copyFrom.
                if(taskRec.getValue(TaskRecord.action).equals(TaskRecord.ampersandMarker) && 
                    matchedItem.getValue(TaskRecord.action).equals(TaskRecord.dollarMarker))
                {
                    matchedItem.reset();
                    matchedItem.copyFrom(taskRec);
                }
            }
            else
            {
                // An unmatched task is copied into a new record of obj only if it was added here
                // (hash marker).
                if(taskRec.getValue(TaskRecord.action).equals(TaskRecord.hashMarker))
                {
                    ((TaskRecord)obj.createNew()).copyFrom(taskRec);
                }
            }
        }
        
        // Clearing must come after the loop, which reads listItems, and before addAllFrom, so this
        // set ends up holding exactly obj's items.
        clearItems();
        
        addAllFrom(obj);
        
        // Both sets are reactivated only after the item lists are settled.
        obj.setActive(true);
        setActive(true);
    }
    
    /**
     * Dispatches on the request's action name; an unrecognised name changes no records but still
     * reaches the save check at the end.
     */
    public final void handleAction(RequestInfo info, WorkOrder2 workOrder, UserContext userContext)
    {
        String action = info.getAction();
        
        // An empty action is treated as a read; the list is sorted and returned only when
        // applyJobByName reports false.
        if ("".equals(action) || action.equals("ActionRead"))
        {
            if (!JobUtil.applyJobByName(info, this))
            {
                List taskList = JobUtil.sortList(this.getItems(),
                        new String[] { actionSortOrder, outletSortOrder });

                info.getStatus().setResultsAndComplete(taskList, isReadOnly());
            }
        }
        else if (action.equals("ActionUpdate"))
        {
            EquipmentList.startUpdate(info, workOrder, userContext);
        }
        else if (action.equals("ActionUndo"))
        {
            recalculate();
        }
        else if (action.equals("ActionAdd"))
        {
            // Adds happen only when the work order's EditMode is FE; in any other mode nothing is
            // created and no failure is reported.
            if (workOrder.getValue("EditMode").equals("FE"))
            {
                TaskRecord item = (TaskRecord) createNew();

                // Request inputs are copied first, then TaskCode; the fixed values set below
                // overwrite any matching input.
                JobUtil.copyParamsMode(info.getInputs(), item, false);
                JobUtil.copyFields(info, TaskRecord.taskCode, item);

                MasterDataLookup masterData = BusinessLogic.getInstance()
                        .getMasterData();

                String taskStatusDesc = masterData
                        .getTaskStatusDesc(String.format(codeLookup, "OP"));

                item.setValue(TaskRecord.taskStatus, "OP");
                item.setValue(TaskRecord.taskStatusDesc, taskStatusDesc);
                item.setValue(TaskRecord.action, TaskRecord.hashMarker);
                // A new task's OriginalState is its own key, which mergeFrom falls back on when
                // TaskID is empty.
                item.setValue(TaskRecord.originalState, item.getKey());

                String taskAction = item.getValue(TaskRecord.action);

                // Uses the just-set hash marker, so the display code is the one master data holds
                // for a new task.
                java.lang.String displayCode = lookupDisplayCode(taskAction);
                item.setValue(TaskRecord.displayCode, displayCode);

                java.lang.String taskPromotion = item
                        .getValue(TaskRecord.taskPromotionCode);
                // The promotion description is looked up with the work order's SMSBUID and the
                // promotion code copied from the inputs.
                java.lang.String taskPromotionDesc = masterData
                        .getTaskPromotionDesc(workOrder.getValue("SMSBUID"),
                        String.format(codeLookupAlt, taskPromotion));

                item.setValue(TaskRecord.taskPromotionDesc,
                        taskPromotionDesc);
            }
        }
        else if (action.equals("ActionEdit"))
        {
            // The request's original record is resolved to a record in this set: the same object
            // if it is held here, otherwise, in FE mode only, the first record matching all four
            // key fields.
            TaskRecord specifiedItem = (TaskRecord) info.getOriginalData();
            TaskRecord targetRecord = null;

            if (specifiedItem == null)
            {
                targetRecord = null;
            }
            else if (containsItem(specifiedItem))
            {
                targetRecord = specifiedItem;
            }
            else
            {
                if (!workOrder.getValue("EditMode").equals("FE"))
                {
                    targetRecord = null;
                }
                else
                {
                    String query = String
                            .format(
                            taskKeyQuery,
                            new Object[] {
                                    specifiedItem
                                            .getValue(TaskRecord.taskId),
                                    specifiedItem
                                            .getValue(TaskRecord.taskCode),
                                    specifiedItem
                                            .getValue(TaskRecord.outletNum),
                                    specifiedItem
                                            .getValue(TaskRecord.originalState) });

                    TaskRecord listRecord = (TaskRecord) JobUtil
                            .findFirstJob(this, query);

                    if (listRecord == null)
                    {
                        targetRecord = null;
                    }
                    else
                    {
                        targetRecord = listRecord;
                    }
                }
            }

            if (targetRecord != null)
            {
                JobUtil.copyParamsMode(info.getInputs(), targetRecord, false);
                // TaskStatus and TaskReason are copied explicitly after the general input copy.
                JobUtil.copyFields(info, TaskRecord.taskStatus,
                        targetRecord);
                JobUtil.copyFields(info, TaskRecord.taskReason,
                        targetRecord);

                String taskAction = targetRecord
                        .getValue(TaskRecord.action);
                // A task still marked as added keeps the hash marker so it stays a new task; any
                // other task becomes an edit (ampersand marker) with the matching display code.
                if (!taskAction.equals(TaskRecord.hashMarker))
                {
                    targetRecord.setValue(TaskRecord.action,
                            TaskRecord.ampersandMarker);

                    java.lang.String displayCode = lookupDisplayCode(TaskRecord.ampersandMarker);
                    targetRecord.setValue(TaskRecord.displayCode,
                            displayCode);
                }
            }
        }
        else if (action.equals("ActionDelete"))
        {
            // A delete goes ahead only if an upsell row exists for this task code, pricing
            // category and promotion; with no row the record stays and no failure is added.
            TaskRecord specifiedItem = (TaskRecord) info.getOriginalData();

            if (specifiedItem != null)
            {
                Lookup taskUpSellRec = BusinessLogic
                        .getInstance()
                        .getMasterData()
                        .getTaskUpsellRow(
                                workOrder.getValue("SMSBUID"),
                                String.format(
                                        taskPricingQuery,
                                        specifiedItem.getValue(TaskRecord.taskCode),
                                        workOrder.getValue("PricingCategory"),
                                        specifiedItem
                                                .getValue(TaskRecord.taskPromotionCode)));

                if (taskUpSellRec != null)
                {
                    java.lang.String taskPrereq = taskUpSellRec
                            .getValue(taskPreReqKey);
                    // The delete is refused when every prerequisite task code listed in the row is
                    // present among this set's tasks, e.g. TaskPreReq 'A|B' with tasks A and B
                    // both present.
                    if (!taskPrereq.equals("")
                            && matchesAllCodes(getItems(),
                                    TaskRecord.taskCode, taskPrereq))
                    {
                        JobUtil.addFailureFromRecord(info, taskPreReqMsg,
                                specifiedItem);
                    }
                    else
                    {
                        java.lang.String srvPreReq = taskUpSellRec
                                .getValue(servicePreReqKey);
                        // Same check against the work order's services on ServiceCode; the record
                        // is removed by key only when neither check refuses.
                        if (!srvPreReq.equals("")
                                && matchesAllCodes(
                                        workOrder.getServices().getItems(),
                                        serviceCodeKey, srvPreReq))
                        {
                            JobUtil.addFailureFromRecord(info, servicePreReqMsg,
                                    specifiedItem);
                        }
                        else
                        {
                            removeItem(specifiedItem.getKey());
                        }
                    }
                }
            }
        }
        
        // Bulk requests skip this step. Otherwise the work order is saved, but only if its params
        // were modified.
        if (!info.isBulkRequest() && workOrder.getModel().consumeUsed())
         {
        	    // consumeUsed is evaluated only for non-bulk requests, since && stops at the first
        	    // false operand.
        	    workOrder.save();
        }
    }
    
    /**
     * Returns true when every pipe-separated code in codesString matches at least one item whose
     * propertyName equals it, and also when codesString is empty. E.g. codes 'A|B' over items with
     * codes A and C: A matches, B filters to an empty list, so false is returned.
     */
    public static boolean matchesAllCodes(List itemList, String propertyName, String codesString)
    {
        boolean matchesAll = false;
        
        if (!codesString.equals(""))
        {
            // The pipe is escaped because split takes a regular expression; trailing empty pieces
            // are dropped, so 'A|' yields only A.
            String[] codes = codesString.split("\\|");
            int codesLen = codes.length;
            
            for (int i = 0; i < codesLen; i++)
            {
                String code = codes[i];
                
                if (JobUtil.filterList(itemList, String.format("%s = '%s'", propertyName, code)).isEmpty())
                {
                    // matchesAll is still false here, so the first missing code ends the check
                    // with false.
                    return matchesAll;
                }
            }
        }
        
        return true;
    }
    
    /**
     * Same steps as the read branch of handleAction.
     */
    private void reloadTaskList(RequestInfo info)
    {
        if (!JobUtil.applyJobByName(info, this))
        {
            List taskList = JobUtil.sortList(getItems(), new String[] { actionSortOrder, outletSortOrder });
            info.getStatus().setResultsAndComplete(taskList, isReadOnly());
        }
    }
    
    /**
     * Same steps as the add branch of handleAction, including the FE-only guard.
     */
    private void addTask(RequestInfo info, WorkOrder2 workOrder)
    {
        if (workOrder.getValue("EditMode").equals("FE"))
        {
            TaskRecord item = (TaskRecord)createNew();
            JobUtil.copyParamsMode(info.getInputs(), item, false);
            JobUtil.copyFields(info, TaskRecord.taskCode, item);
            
            MasterDataLookup masterData = BusinessLogic.getInstance().getMasterData();
            String taskStatusDesc = masterData.getTaskStatusDesc(String.format(codeLookup, "OP"));
            
            item.setValue(TaskRecord.taskStatus, "OP");
            item.setValue(TaskRecord.taskStatusDesc, taskStatusDesc);
            item.setValue(TaskRecord.action, TaskRecord.hashMarker);
            item.setValue(TaskRecord.originalState, item.getKey());
            
            java.lang.String taskAction = item.getValue(TaskRecord.action);
            
            java.lang.String displayCode = lookupDisplayCode(taskAction);
            item.setValue(TaskRecord.displayCode, displayCode);
            
            java.lang.String taskPromotion = item.getValue(TaskRecord.taskPromotionCode);
            java.lang.String taskPromotionDesc = masterData.getTaskPromotionDesc(
                workOrder.getValue("SMSBUID"),
                String.format(codeLookupAlt, taskPromotion));
            
            item.setValue(TaskRecord.taskPromotionDesc, taskPromotionDesc);
        }
    }
    
    /**
     * Same record resolution and update as the edit branch of handleAction.
     */
    private void editTask(RequestInfo info, WorkOrder2 workOrder)
    {
        TaskRecord specifiedItem = (TaskRecord)info.getOriginalData();
        TaskRecord targetItem;
        
        if (specifiedItem == null)
        {
            targetItem = null;
        }
        else if (containsItem(specifiedItem))
        {
            targetItem = specifiedItem;
        }
        else if (!workOrder.getValue("EditMode").equals("FE"))
        {
            targetItem = null;
        }
        else
        {
            java.lang.String query = String.format(taskKeyQuery, 
                specifiedItem.getValue(TaskRecord.taskId),
                specifiedItem.getValue(TaskRecord.taskCode),
                specifiedItem.getValue(TaskRecord.outletNum),
                specifiedItem.getValue(TaskRecord.originalState));
            
            targetItem = (TaskRecord)JobUtil.findFirstJob(this, query);
        }
        
        if (targetItem != null)
        {
            JobUtil.copyParamsMode(info.getInputs(), targetItem, false);
            JobUtil.copyFields(info, TaskRecord.taskStatus, targetItem);
            JobUtil.copyFields(info, TaskRecord.taskReason, targetItem);
            
            if (!targetItem.getValue(TaskRecord.action).equals(TaskRecord.hashMarker))
            {
                targetItem.setValue(TaskRecord.action, TaskRecord.ampersandMarker);
                java.lang.String displayCode = lookupDisplayCode(TaskRecord.ampersandMarker);
                targetItem.setValue(TaskRecord.displayCode, displayCode);
            }
        }
    }
    
    /**
     * Returns the display code that master data holds for the given action code.
     */
    private static java.lang.String lookupDisplayCode(java.lang.String taskAction)
    {
        MasterDataLookup masterData = BusinessLogic.getInstance().getMasterData();
        
        // The action code is placed in the Code filter, e.g. the hash marker gives Code = '#'.
        java.lang.String displayCodeValue = masterData.getTaskActionDisplayCode(String.format(codeLookupAltTwo, taskAction));
        
        return displayCodeValue;
    }
    
    /**
     * Same upsell lookup and prerequisite checks as the delete branch of handleAction.
     */
    private void deleteTask(RequestInfo info, WorkOrder2 workOrder)
    {
        TaskRecord specifiedItem = (TaskRecord)info.getOriginalData();
        
        if (specifiedItem != null)
        {
            Lookup upSellRec = BusinessLogic.getInstance().getMasterData().getTaskUpsellRow(
                workOrder.getValue("SMSBUID"), 
                String.format(taskPricingQuery, 
                    specifiedItem.getValue(TaskRecord.taskCode), 
                    workOrder.getValue("PricingCategory"),
                    specifiedItem.getValue(TaskRecord.taskPromotionCode)));
            
            if (upSellRec != null)
            {
                java.lang.String taskPreReq = upSellRec.getValue(taskPreReqKey);
                if (!taskPreReq.equals("") && matchesAllCodes(getItems(), TaskRecord.taskCode, taskPreReq))
                {
                    JobUtil.addFailureFromRecord(info, taskPreReqMsg, specifiedItem);
                }
                else
                {
                    java.lang.String srvPreReq = upSellRec.getValue(servicePreReqKey);
                    if (!srvPreReq.equals("") && matchesAllCodes(workOrder.getServices().getItems(), serviceCodeKey, srvPreReq))
                    {
                        JobUtil.addFailureFromRecord(info, servicePreReqMsg, specifiedItem);
                    }
                    else
                    {
                        removeItem(specifiedItem.getKey());
                    }
                }
            }
        }
    }
    
    /**
     * Resolves the request's original record the same way the edit paths do. Returns null when
     * there is no original data, when the record is not held here and the mode is not FE, or when
     * no record matches the four-part key.
     */
    private TaskRecord findExistingTask(RequestInfo info, WorkOrder2 workOrder)
    {
        TaskRecord specifiedItem = (TaskRecord)info.getOriginalData();
        TaskRecord targetItem;
        
        if (specifiedItem == null)
        {
            targetItem = null;
        }
        else if (containsItem(specifiedItem))
        {
            targetItem = specifiedItem;
        }
        else if (!workOrder.getValue("EditMode").equals("FE"))
        {
            targetItem = null;
        }
        else
        {
            java.lang.String query = String.format(taskKeyQuery, 
                specifiedItem.getValue(TaskRecord.taskId),
                specifiedItem.getValue(TaskRecord.taskCode),
                specifiedItem.getValue(TaskRecord.outletNum),
                specifiedItem.getValue(TaskRecord.originalState));
            
            targetItem = (TaskRecord)JobUtil.findFirstJob(this, query);
        }
        
        return targetItem;
    }
}
