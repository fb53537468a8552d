/*
 * Wraps a work order row and five child lists: comments, processing codes, signal measures,
 * surveys and tasks. Each list is built once over its own child node of the row's TreeNode. Each
 * list's rows may also arrive packed into a single string field of the row. A list getter unpacks
 * that field into the list only while the list is empty, then returns the same list object. The
 * field-name arrays give the column order for each packed row.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.ProtocolRegistry;
import com.calbevel.workassure.ir.framework.StringPool;
import com.calbevel.workassure.ir.framework.model.TreeNode;

final class WorkOrder extends BaseItem {
   public static final String FSR_LOGIN_ID = "FsrLoginID";
   public static final String SCHEDULE_DATE = "ScheduleDate";
   public static final String WORK_ORDER_ID = "WorkOrderID";
   public static final String JOB_TYPE = "JobType";
   public static final String JOB_CLASS = "JobClass";
   public static final String JOB_STATUS = "JobStatus";
   public static final String SUB_STATUS = "SubStatus";
   public static final String REASON_CODE = "ReasonCode";
   public static final String JOB_TYPE_DESC = "JobTypeDesc";
   public static final String JOB_CLASS_DESC = "JobClassDesc";
   public static final String STATUS_DESC = "StatusDesc";
   public static final String REASON_CODE_DESC = "ReasonCodeDesc";
   public static final String FSR_BUID = "FSRBUID";
   public static final String PROCESSING_CODES = "ProcessingCodes";
   public static final String SIGNAL_MEASURES = "SignalMeasures";
   public static final String COMMENTS = "Comments";
   public static final String SURVEYS = "Surveys";
   public static final String TASKS = "Tasks";
   /**
    * ITEM_SEPARATOR splits a packed field into rows, and FIELD_SEPARATOR splits each row into
    * columns. Example: "C1", FIELD_SEPARATOR, "hi", ITEM_SEPARATOR, "C2", FIELD_SEPARATOR gives
    * two comment rows, the second with an empty CommentText.
    */
   private static final String FIELD_SEPARATOR = String.valueOf('\u001f');
   private static final String ITEM_SEPARATOR = String.valueOf('\u001b');
   private static final String COMMENTS_LIST_NAME = "Comments";
   private static final String PROCESSING_CODES_LIST_NAME = "ProcessingCodes";
   private static final String SIGNAL_MEASURES_LIST_NAME = "SignalMeasures";
   private static final String SURVEYS_LIST_NAME = "Surveys";
   private static final String TASKS_LIST_NAME = "Tasks";
   /**
    * Column order of each packed row: position i of a row goes to field name i of its array.
    */
   private static final String[] COMMENT_FIELDS = new String[]{"CommentType", "CommentText"};
   private static final String[] PROCESSING_CODE_FIELDS = new String[]{"Type", "Code", "CodeDesc"};
   private static final String[] SIGNAL_MEASURE_FIELDS = new String[]{
           "MeasureCode", "LocationCode", "LocationName", "MeasuredValue", "MeasureDesc"
   };
   private static final String[] SURVEY_FIELDS = new String[]{"SurveyText", "SurveyValue"};
   private static final String[] TASK_FIELDS = new String[]{
           "TaskCode", "TaskStatus", "TaskReason", "TaskComment", "TaskDesc", "TaskStatusDesc",
           "TaskReasonDesc", "TaskID", "OutletNum"
   };
   /**
    * Child node names under which each list keeps its own rows in the tree.
    */
   private static final String COMMENT_TYPE = "COMMENT";
   private static final String PROCESSING_CODE_TYPE = "PROCESSING_CODE";
   private static final String SIGNAL_MEASURE_TYPE = "SIGNAL_MEASURE";
   private static final String SURVEY_TYPE = "SURVEY";
   private static final String TASK_LIST_TYPE = "TASKLIST";
   /**
    * Each list is created once in the constructor and later filled lazily by its getter.
    */
   private CommentList comments;
   private ProcCodeList processingCodes;
   private MeasurementList signalMeasures;
   private SurveyTree surveys;
   private TaskActionHandler tasks;

   /**
    * flag is passed on to every child list, and getOrCreateChild supplies each list's node.
    */
   public WorkOrder(TreeNode node, boolean flag) {
      super(node);
      this.comments = new CommentList(node.getOrCreateChild("COMMENT"), flag);
      this.processingCodes = new ProcCodeList(node.getOrCreateChild("PROCESSING_CODE"), flag);
      this.signalMeasures = new MeasurementList(node.getOrCreateChild("SIGNAL_MEASURE"), flag);
      this.surveys = new SurveyTree(node.getOrCreateChild("SURVEY"), flag);
      this.tasks = new TaskActionHandler(node.getOrCreateChild("TASKLIST"), flag);
   }

   private String getFsrLoginId() {
      return this.getValue("FsrLoginID");
   }

   private void setFsrLoginId(String value) {
      this.setValue("FsrLoginID", value);
   }

   private String getScheduleDate() {
      return this.getValue("ScheduleDate");
   }

   private void setScheduleDate(String value) {
      this.setValue("ScheduleDate", value);
   }

   private String getWorkOrderId() {
      return this.getValue("WorkOrderID");
   }

   private void setWorkOrderId(String value) {
      this.setValue("WorkOrderID", value);
   }

   private String getJobType() {
      return this.getValue("JobType");
   }

   private void setJobType(String value) {
      this.setValue("JobType", value);
   }

   private String getJobClass() {
      return this.getValue("JobClass");
   }

   private void setJobClass(String value) {
      this.setValue("JobClass", value);
   }

   private String getJobStatus() {
      return this.getValue("JobStatus");
   }

   private void setJobStatus(String value) {
      this.setValue("JobStatus", value);
   }

   private String getSubStatus() {
      return this.getValue("SubStatus");
   }

   private void setSubStatus(String value) {
      this.setValue("SubStatus", value);
   }

   private String getReasonCode() {
      return this.getValue("ReasonCode");
   }

   private void setReasonCode(String value) {
      this.setValue("ReasonCode", value);
   }

   private String getJobTypeDesc() {
      return this.getValue("JobTypeDesc");
   }

   private void setJobTypeDesc(String value) {
      this.setValue("JobTypeDesc", value);
   }

   private String getJobClassDesc() {
      return this.getValue("JobClassDesc");
   }

   private void setJobClassDesc(String value) {
      this.setValue("JobClassDesc", value);
   }

   private String getStatusDesc() {
      return this.getValue("StatusDesc");
   }

   private void setStatusDesc(String value) {
      this.setValue("StatusDesc", value);
   }

   private String getReasonCodeDesc() {
      return this.getValue("ReasonCodeDesc");
   }

   private void setReasonCodeDesc(String value) {
      this.setValue("ReasonCodeDesc", value);
   }

   private String getFsrBuid() {
      return this.getValue("FSRBUID");
   }

   /**
    * Public so that WorkOrderList can copy each order's FsrBUID value into this FSRBUID field.
    */
   public final void setFsrBuid(String value) {
      this.setValue("FSRBUID", value);
   }

   private String getProcessingCodes() {
      return this.getValue("ProcessingCodes");
   }

   private void setProcessingCodes(String value) {
      this.setValue("ProcessingCodes", value);
   }

   private String getSignalMeasures() {
      return this.getValue("SignalMeasures");
   }

   private void setSignalMeasures(String value) {
      this.setValue("SignalMeasures", value);
   }

   private String getComments() {
      return this.getValue("Comments");
   }

   private void setComments(String value) {
      this.setValue("Comments", value);
   }

   private String getSurveys() {
      return this.getValue("Surveys");
   }

   private void setSurveys(String value) {
      this.setValue("Surveys", value);
   }

   private String getTasks() {
      return this.getValue("Tasks");
   }

   private void setTasks(String value) {
      this.setValue("Tasks", value);
   }

   /**
    * Callers should use these getters rather than the fields, because only the getters unpack the
    * packed rows.
    */
   public final CommentList getCommentList() {
      this.loadRows(COMMENT_FIELDS, "Comments", this.comments);
      return this.comments;
   }

   public final ProcCodeList getProcessingCodeList() {
      this.loadRows(PROCESSING_CODE_FIELDS, "ProcessingCodes", this.processingCodes);
      return this.processingCodes;
   }

   public final MeasurementList getSignalMeasureList() {
      this.loadRows(SIGNAL_MEASURE_FIELDS, "SignalMeasures", this.signalMeasures);
      return this.signalMeasures;
   }

   public final SurveyTree getSurveyList() {
      this.loadRows(SURVEY_FIELDS, "Surveys", this.surveys);
      return this.surveys;
   }

   public final TaskActionHandler getTaskList() {
      this.loadRows(TASK_FIELDS, "Tasks", this.tasks);
      return this.tasks;
   }

   // Unpacks the separator-delimited field into rows of the given list when it is still empty.
   private void loadRows(String[] fieldNames, String fieldName, BaseItemSet target) {
      String value = this.getValue(fieldName);
      // Only an empty target is filled, so a second call adds no duplicate rows. A list that
      // already has rows ignores the packed field even if that field has since changed.
      if (!"".equals(value) && target.size() == 0) {
         // Row keys and field values are interned through the pool returned by getEventDispatcher.
         StringPool pool = ProtocolRegistry.getInstance().getEventDispatcher();
         String[] rows = value.split(ITEM_SEPARATOR);
         int rowNumber = 0;

         for (String row : rows) {
            // Rows are keyed "1", "2", "3" and so on by position; the counter is incremented
            // before use.
            ++rowNumber;
            BaseItem item = target.createItem(pool.intern(Integer.toString(rowNumber)));
            // keep trailing empty fields so that every field name gets a value
            String[] fields = row.split(FIELD_SEPARATOR, -1);
            pool.internAll(fields);

            // The loop runs over fieldNames. A row with fewer fields than names throws
            // ArrayIndexOutOfBoundsException, and extra fields are dropped. Example: a task row
            // with 8 fields for 9 names fails on OutletNum.
            for (int fieldIndex = 0; fieldIndex < fieldNames.length; ++fieldIndex) {
               item.setValue(fieldNames[fieldIndex], fields[fieldIndex]);
            }
         }
      }

   }
}
