/*
 * Holds the work orders and serves requests for the order list and for one selected order's child
 * lists, each sorted for display. Each fill method takes the selected order from the request's
 * original data and goes through the order's getter, so packed rows are loaded first. It then
 * completes the request with the rows and that list's read-only flag.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.framework.model.TreeNode;
import java.util.Iterator;
import java.util.List;

final class WorkOrderList extends BaseItemSet {
   private static final String SCHEDULE_DATE_SORT = "ScheduleDate str_desc";
   private static final String TYPE_SORT = "Type str_asc";
   private static final String LOCATION_NAME_SORT = "LocationName str_asc";
   private static final String OUTLET_NUM_SORT = "OutletNum num_asc";
   private static final String TASK_STATUS_SORT = "TaskStatus str_asc";
   private static final String FSR_BUID_FIELD = "FsrBUID";

   @Override
   protected final BaseItem createItem(TreeNode node, boolean flag) {
      // Each loaded node becomes a WorkOrder, which builds its five child lists at once.
      return new WorkOrder(node, flag);
   }

   public WorkOrderList(TreeNode node, boolean flag) {
      super(node, true, flag);
      // Undo tracking is off for this list; ProcCodeList turns it on for its own.
      this.getModel().setUndo(false);
   }

   private static WorkOrder loadChildren(TreeNode node, boolean flag) {
      return new WorkOrder(node, flag);
   }

   private void mergeFrom(WorkOrderList other) {
      // Replaces every row with the rows of other.
      this.clearItems();
      this.addAllFrom(other);
   }

   private void fillList(RequestInfo request) {
      if (!JobUtil.applyJobByName(request, this)) {
         // A named job handled by applyJobByName replaces the default result; otherwise orders are
         // sorted by ScheduleDate as strings, in descending order.
         List rows = JobUtil.sortList(this.getItems(), new String[]{"ScheduleDate str_desc"});
         request.getStatus().setResultsAndComplete(rows, this.isReadOnly());
      }
   }

   private static void fillComments(RequestInfo request) {
      WorkOrder workOrder = (WorkOrder)request.getOriginalData();
      // With no selected order, no results are set on the request.
      if (workOrder != null) {
         CommentList comments = workOrder.getCommentList();
         request.getStatus().setResultsAndComplete(comments.getItems(), comments.isReadOnly());
      }

   }

   private static void fillProcessingCodes(RequestInfo request) {
      WorkOrder workOrder = (WorkOrder)request.getOriginalData();
      if (workOrder != null) {
         ProcCodeList codes = workOrder.getProcessingCodeList();
         // Codes are sorted by Type as text; rows marked "-" are not filtered out here.
         List rows = JobUtil.sortList(codes.getItems(), new String[]{"Type str_asc"});
         request.getStatus().setResultsAndComplete(rows, codes.isReadOnly());
      }

   }

   private static void fillSignalMeasures(RequestInfo request) {
      WorkOrder workOrder = (WorkOrder)request.getOriginalData();
      if (workOrder != null) {
         MeasurementList measures = workOrder.getSignalMeasureList();
         // Measures are sorted by LocationName as text.
         List rows = JobUtil.sortList(measures.getItems(), new String[]{"LocationName str_asc"});
         request.getStatus().setResultsAndComplete(rows, measures.isReadOnly());
      }

   }

   private static void fillSurveys(RequestInfo request) {
      WorkOrder workOrder = (WorkOrder)request.getOriginalData();
      if (workOrder != null) {
         SurveyTree surveys = workOrder.getSurveyList();
         request.getStatus().setResultsAndComplete(surveys.getItems(), surveys.isReadOnly());
      }

   }

   private static void fillTasks(RequestInfo request) {
      WorkOrder workOrder = (WorkOrder)request.getOriginalData();
      if (workOrder != null) {
         TaskActionHandler tasks = workOrder.getTaskList();
         // Tasks are sorted by OutletNum numerically, then by TaskStatus as text.
         List rows = JobUtil.sortList(tasks.getItems(), new String[]{"OutletNum num_asc", "TaskStatus str_asc"});
         request.getStatus().setResultsAndComplete(rows, tasks.isReadOnly());
      }

   }

   private void applyFsrBuid() {
      Iterator iterator = this.listItems().iterator();

      while(iterator.hasNext()) {
         WorkOrder workOrder = (WorkOrder)iterator.next();
         // Copies each order's FsrBUID value into its FSRBUID field through the public setter.
         workOrder.setFsrBuid(workOrder.getValue("FsrBUID"));
      }

   }
}
