/*
 * Holds the downloaded master-data lookup tables in memory and answers queries against them for
 * the business logic. The data sits in a root TemplateCache with three buckets: tables keyed by
 * BUID (with "#" holding global tables), user phrase tables keyed by language, and customer phrase
 * tables keyed by language. storeTableEntry and importMasterTable load tables into those buckets,
 * and getTableRows, getFilteredRows and getIndexMap read them back. The fill methods put their
 * rows into a RequestInfo's status results, and the is/get methods resolve settings, options and
 * parameters through cached key-to-row maps, using built-in defaults when a key is absent. Many
 * lookups read the current work order, user session or machine language from the BusinessLogic
 * singleton, so a work order or session must be in place before they are called.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import android.util.Log;

import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.model.Node;
import com.calbevel.workassure.ir.framework.model.TreeNode;
import com.calbevel.workassure.ir.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Each instance owns one store and one index cache; every query on an instance reads the tables
 * loaded into it.
 */
final class MasterDataLookup {
   /**
    * Root cache created by initStore; its "BUID", "USER_PHRASE" and "CUSTOMER_PHRASE" children are
    * the buckets that every lookup walks down from.
    */
   private TemplateCache dataStore;
   /**
    * Index maps built by getIndexedRows, keyed by the upper-cased BUID followed by the table name
    * (for example "#MCASETTINGSETUP"), each mapping a key-column value to its row.
    */
   private Map tableCache = new HashMap();
   private static final String materialReturnReasonTable = "MaterialReturnReason";
   private static final String messageImportanceTable = "MessageImportance";
   private static final String ivrCallTypeTable = "IVRCallType";
   private static final String ivrCallStatusTable = "IVRCallStatus";
   private static final String relatedSurveyTable = "RelatedSurvey";
   private static final String surveyResponseTable = "SurveyResponse";
   private static final String returnReasonTable = "ReturnReason";
   private static final String userStatusTable = "UserStatus";
   private static final String taskActionTable = "TaskAction";
   private static final String confirmationTable = "MCAConfirmation";
   private static final String taskUpsellTable = "TaskUpsell";
   private static final String surveyQuestionTable = "SurveyQuestion";
   private static final String receiptTypeTable = "MCAReceiptType";
   private static final String signalLocationTable = "SignalLocation";
   private static final String signalMeasureTable = "SignalMeasure";
   private static final String messageClassTable = "MessageClass";
   private static final String processingCodeTable = "ProcessingCode";
   private static final String reasonTable = "Reason";
   private static final String shiftTable = "Shift";
   private static final String breakTypeTable = "BreakType";
   private static final String ptoTypeTable = "PTOType";
   private static final String taskTable = "Task";
   private static final String taskReasonTable = "TaskReason";
   private static final String equipmentHitTable = "EquipmentHit";
   private static final String settingSetupTable = "MCASettingSetup";
   private static final String surveyServiceTable = "SurveyService";
   private static final String ptoFullStatusTable = "PTOFullStatus";
   private static final String fullStatusTable = "FullStatus";
   private static final String tableNameKey = "TableName";
   private static final String irUserKey = "IRUser";
   private static final String irCustKey = "IRCust";
   private static final String smsBuidKey = "SMSBUID";
   private static final String scheduleTable = "ScheduleTable";
   private static final String breakTable = "BreakTable";
   private static final String userTable = "UserTable";
   private static final String truckTable = "TruckTable";
   private static final String announcementTable = "Announcement";
   private static final String userPtoTable = "UserPTO";
   private static final String truckStatusTable = "TruckStatus";
   private static final String campaignTable = "Campaign";
   private static final String equipmentLocationTable = "EquipmentLocation";
   private static final String equipmentTypeTable = "EquipmentType";
   private static final String paymentTypeTable = "PaymentType";
   private static final String packageTable = "Package";
   private static final String rateTable = "Rate";
   private static final String messageTemplateTable = "MCAMessageTemplate";
   private static final String equipmentOwnershipTable = "EquipmentOwnership";
   private static final String taskStatusTable = "TaskStatus";
   private static final String materialClassTable = "MaterialClass";
   private static final String materialTable = "Material";
   private static final String tablePathKey = "TablePath";
   private static final String separator = "_";
   private static final String statusDescColumn = "statusdesc";
   private static final String userStatusDescColumn = "userstatusdesc";
   private static final String truckStatusDescColumn = "truckstatusdesc";
   private static final String ptoStatusDescColumn = "PTOStatusDesc";
   private static final String descColumn = "Desc";
   private static final String descriptionColumn = "Desc";
   private static final String odometerFlagColumn = "odometerflag";
   private static final String equipmentCategoryColumn = "EquipmentCategory";
   private static final String loginIdColumn = "LoginID";
   private static final String prerequisiteColumn = "Prerequisite";
   private static final String processingCodeColumn = "ProcessingCode";
   private static final String jobTypeColumn = "JobType";
   private static final String jobClassColumn = "JobClass";
   private static final String taskPreReqColumn = "TaskPreReq";
   private static final String taskCodeColumn = "TaskCode";
   private static final String servicePreReqColumn = "ServicePreReq";
   private static final String serviceCodeColumn = "ServiceCode";
   private static final String taskRowTable = "Task";
   private static final String taskDescColumn = "TaskDesc";
   private static final String taskPromotionCodeColumn = "TaskPromotionCode";
   private static final String promotionDescColumn = "Desc";
   private static final String taskPromotionTable = "TaskPromotion";
   private static final String serviceFeeColumn = "ServiceFee";
   private static final String feeColumn = "Fee";
   private static final String upsellDescColumn = "UpsellDesc";
   private static final String pricingCategoryColumn = "PricingCategory";
   private static final String surveyProcessingCodeTable = "SurveyProcessingCode";
   private static final String receiptInvokeTable = "MCAReceiptInvoke";
   private static final String serviceReceiptInvokeTable = "MCAServiceReceiptInvoke";
   private static final String signalRequirementTable = "SignalRequirement";
   private static final String userPtoRequestTable = "UserPTORequest";
   private static final String surveyQuotaGroupTable = "SurveyQuotaGroup";
   private static final String surveyJobTable = "SurveyJob";
   private static final String promotionTable = "TaskPromotion";
   private static final String languageTable = "Language";
   private static final String codeColumn = "Code";
   private static final String valueColumn = "Value";
   private static final String enabledColumn = "enabled";
   private static final String languageCodeColumn = "LanguageCode";
   private static final String languageDescColumn = "LanguageDesc";
   private static final String cultureCodeColumn = "CultureCode";
   private static final String taskStatusColumn = "TaskStatus";
   private static final String outletNumColumn = "OutletNum";
   private static final String serviceCategoryColumn = "ServiceCategory";
   private static final String statusColumn = "Status";
   private static final String ptoTypeColumn = "PTOType";
   private static final String availablePtoColumn = "AvailablePTO";
   private static final String phoneCalledColumn = "PhoneCalled";
   private static final String settingValueColumn = "SettingValue";
   private static final String commentDescColumn = "commentdesc";
   private static final String displayCodeColumn = "DisplayCode";
   private static final String unitsColumn = "Units";
   private static final String scheduleDateColumn = "ScheduleDate";
   private static final String hasBreakColumn = "HasBreak";
   private static final String mcaOptionTable = "MCAOption";
   private static final String mcaParameterTable = "MCAParameter";
   private static final String commentTypeTable = "CommentType";
   private static final String screenSetupTable = "IRScreenSetup";
   private static final String workOrderScreenSetupTable = "IRWorkOrderScreenSetup";
   private static final String workOrderScreenTable = "IRWorkOrderScreen";
   private static final String irFieldTable = "IRField";
   private static final String dataTypeTable = "MCADataType";
   private static final String ruleInvokeTable = "MCARuleInvoke";
   private static final String screenTable = "IRScreen";
   private static final String fieldEditTable = "MCAFieldEdit";
   private static final String messageBeepKey = "MSGBEEP";
   private static final String messageBeepCountKey = "MSGBEEPCOUNT";
   private static final String commStatusBeepKey = "COMMSTATUS_BEEP";
   private static final String commStatusOutBeepCountKey = "COMMSTATUS_OUT_BEEP_COUNT";
   private static final String commStatusInBeepCountKey = "COMMSTATUS_IN_BEEP_COUNT";
   private static final String notifyTimeChangeKey = "NotifyTimeChange";
   private static final String timeChangeRecipientsKey = "TimeChangeRecipients";
   private static final String useOutletNumAsKeyFlag = "UseOutletNumAsKey";
   private static final String routeMenuKey = "ENABLE_ROUTE_MENU";
   private static final String houseCheckConfirmKey = "HOUSECHECK_CONFIRM";
   private static final String validMsgTextKey = "VALID_MSG_TEXT";
   private static final String jeopardyThresholdKey = "JeopardyThreshold";
   private static final String equipmentHitAccountConfirmKey = "EQUIPMENT_HITACCOUNT_CONFIRM";
   private static final String equipmentHitConfirmKey = "EQUIPMENT_HIT_CONFIRM";
   private static final String equipmentUpdateConfirmKey = "EQUIPMENT_UPDATE_CONFIRM";
   private static final String deleteConfirmKey = "DELETE_CONFIRM";
   private static final String restoreConfirmKey = "RESTORE_CONFIRM";
   private static final String taskUpdateConfirmKey = "TASK_UPDATE_CONFIRM";
   private static final String disableSignalMeasureInRuleKey = "DisableSignalMeasureInRule";
   private static final String lineBreakInReceiptKey = "ENABLE_LINEBREAKINRECEIPT";
   private static final String returnReasonCommentKey = "ENABLE_RETURN_REASON_COMMENT";
   private static final String flushMasterDataKey = "ENABLE_FLUSH_MASTER_DATA";
   private static final String useOutletKey = "UseOutlet";
   private static final String outletZeroKey = "OutletZero";
   private static final String houseCheckOutlet0Key = "HouseCheckOutlet0";
   private static final String campaignReqdKey = "CampaignReqd";
   private static final String allowAccountBoxHitKey = "AllowAccountBoxHit";
   private static final String allowBoxHitKey = "AllowBoxHit";
   private static final String boxHitUnconfirmEquipKey = "BoxHitUnconfirmEquip";
   private static final String allowDupProcCodeKey = "AllowDupProcCode";
   private static final String equipLocReqdKey = "EquipLocReqd";
   private static final String allowCommentEmptyKey = "AllowCommentEmpty";
   private static final String needFixCodeKey = "NeedFixCode";
   private static final String enableNxStatusKey = "EnableNXStatus";
   private static final String remoteSignalMeasureKey = "RemoteSignalMeasure";
   private static final String allowEquipmentMoveKey = "AllowEquipmentMove";
   private static final String allowServiceMoveKey = "AllowServiceMove";
   private static final String enableSignalMetricKey = "EnableSignalMetric";
   private static final String enableSignalCommentKey = "EnableSignalComment";
   private static final String displayCallHistoryKey = "DisplayCallHistory";
   private static final String showHcStatusKey = "ShowHCStatus";
   private static final String hideUnassignedJobKey = "HideUnassignedJob";
   private static final String maxOutletListKey = "MaxOutletList";
   private static final String failedToMeasureCountKey = "FailedToMeasureCount";
   private static final String maxEquipmentCountKey = "MaxEquipmentCount";
   private static final String smsTypeKey = "SMSType";
   private static final String pipeSeparatorRegex = "\\|";
   private static final String tildeSeparator = "~";
   /**
    * Filter templates are filled with String.format and passed to JobUtil.filterList; a '|'
    * written before a placeholder is part of the filter text that filterList receives.
    */
   private static final String jobStatusQuery = "JobStatus = '%s' AND JobType = '|%s'";
   private static final String commentEditQuery = "commentedit = 'FE' AND SignalMeasureRelated != '%s'";
   private static final String signalMeasureRelatedQuery = " SignalMeasureRelated = '%s'";
   private static final String truckStatusQuery = "truckstatus %s 'ON'";
   private static final String dispatchExcludeQuery = "LoginID != '#DISPATCH'";
   private static final String interruptQuery = "Interrupt = '%s'";
   private static final String pricingCategoryPipeQuery = "PricingCategory = '|%s'";
   private static final String equipTypeQuery = "EquipType = '%s'";
   private static final String taskStatusCodeQuery = "TaskStatus = '%s' AND TaskCode = '|%s'";
   private static final String pricingCategoryQuery = "PricingCategory = '%s'";
   private static final String serviceCategoryQuery = "ServiceCategory = '%s'";
   private static final String codeQuery = "Code = '%s'";
   private static final String scheduleDateQuery = "ScheduleDate = '%s'";
   private static final String ptoRelatedQuery = "PTORelated = '%s'";
   private static final String processingTypeQuery = "ProcessingType = '%s' AND JobType = '|%s' AND JobClass = '|%s'";
   private static final String languageCodeQuery = "LanguageCode = '%s'";
   /**
    * Sort specifications take the form "column direction" and are passed to JobUtil.sortList
    * inside a one-element array.
    */
   private static final String dateDescSort = "Date str_desc";
   private static final String scheduleDateSort = "ScheduleDate str_asc";
   private static final String breakTimeSort = "BreakTime str_asc";
   private static final String buidKey = "BUID";
   private static final String userPhraseKey = "USER_PHRASE";
   private static final String customerPhraseKey = "CUSTOMER_PHRASE";
   private static final String defaultLanguageCode = "EN";

   /**
    * Builds the store around an existing tree node, with the fromNode flag of the TemplateCache
    * constructor set to true.
    */
   public MasterDataLookup(TreeNode rootNode) {
      this.initStore(rootNode, true);
   }

   /**
    * Wraps the source string in a new Node and builds the store with the fromNode flag set to
    * false.
    */
   public MasterDataLookup(String source) {
      this.initStore(new Node(source), false);
   }

   /**
    * Resets rows through the root cache; the index maps held in tableCache are left as they are
    * and get rebuilt by getIndexedRows only under its own conditions.
    */
   public final void clear() {
      this.dataStore.resetRows();
   }

   public final List getReturnReasons(String buid) {
      // Reads from the given BUID bucket; an unknown BUID or missing table gives an empty
      // immutable list.
      return this.getTableRows(buid, "ReturnReason");
   }

   public final List getReasonsForJob(String buid, String jobStatus, String jobType) {
      // A job status of "RSB" is looked up as "CP". For example, status "RSB" and type "X1"
      // produce the filter "JobStatus = 'CP' AND JobType = '|X1'"; any other status is used
      // unchanged.
      List reasons = this.getFilteredRows(buid, "Reason", String.format("JobStatus = '%s' AND JobType = '|%s'", jobStatus.equals("RSB")?"CP":jobStatus, jobType));
      return reasons;
   }

   public final String getCultureCode(String languageCode) {
      // Looks in the global Language table and returns "" when no row matches the code.
      String cultureCode = this.getFirstRowValue("#", "Language", String.format("LanguageCode = '%s'", languageCode), "CultureCode");
      return cultureCode;
   }

   public final List getScreenSetups() {
      // The "#" BUID bucket holds the tables that are shared by all BUIDs.
      return this.getTableRows("#", "IRScreenSetup");
   }

   public final List getWorkOrderScreenSetups() {
      return this.getTableRows("#", "IRWorkOrderScreenSetup");
   }

   public final List getSignalLocations() {
      return this.getTableRows("#", "SignalLocation");
   }

   public final List getGlobalRows(String tableName) {
      return this.getTableRows("#", tableName);
   }

   public final List getSurveyJobs(String buid) {
      return this.getTableRows(buid, "SurveyJob");
   }

   public final List getRelatedSurveys(String buid) {
      return this.getTableRows(buid, "RelatedSurvey");
   }

   public final List getSurveyQuotaGroups(String buid) {
      return this.getTableRows(buid, "SurveyQuotaGroup");
   }

   public final List getAllRows(String tableName) {
      return this.getTableRows("#", tableName);
   }

   public final List getUserStatuses() {
      return this.getTableRows("#", "UserStatus");
   }

   public final List getServiceReceiptInvokes(String buid) {
      return this.getTableRows(buid, "MCAServiceReceiptInvoke");
   }

   public final List getUserPtoRequests() {
      return this.getTableRows("#", "UserPTORequest");
   }

   public final List getProcessingCodes(String buid, String filter) {
      // The caller's filter text goes to JobUtil.filterList as it is.
      return this.getFilteredRows(buid, "ProcessingCode", filter);
   }

   public final List getEquipmentTypes(String buid, String filter) {
      return this.getFilteredRows(buid, "EquipmentType", filter);
   }

   public final List getSignalRequirements(String buid, String filter) {
      return this.getFilteredRows(buid, "SignalRequirement", filter);
   }

   public final List getReceiptInvokes(String buid, String filter) {
      return this.getFilteredRows(buid, "MCAReceiptInvoke", filter);
   }

   public final List getSurveyProcessingCodes(String buid, String filter) {
      return this.getFilteredRows(buid, "SurveyProcessingCode", filter);
   }

   public final List getSurveyServices(String buid, String filter) {
      return this.getFilteredRows(buid, "SurveyService", filter);
   }

   public final List getMcaSettingSetups(String filter) {
      // Settings live only in the global bucket, so this method takes no BUID.
      return this.getFilteredRows("#", "MCASettingSetup", filter);
   }

   public final List getRuleInvokes(String buid, String filter) {
      return this.getFilteredRows(buid, "MCARuleInvoke", filter);
   }

   public final Map getScreenMap() {
      // The map is the shared cached index from getIndexedRows, keyed by each row's Code; a change
      // to it changes what later callers see.
      return this.getIndexMap("#", "IRScreen", "Code");
   }

   public final Map getWorkOrderScreenMap() {
      return this.getIndexMap("#", "IRWorkOrderScreen", "Code");
   }

   public final Map getFieldMap() {
      return this.getIndexMap("#", "IRField", "Code");
   }

   public final Map getDataTypeMap() {
      return this.getIndexMap("#", "MCADataType", "Code");
   }

   public final Map getFieldEditMap(String buid) {
      // Unlike the screen and field maps, field edits are indexed per BUID, under the cache key
      // BUID + "MCAFieldEdit".
      return this.getIndexMap(buid, "MCAFieldEdit", "Code");
   }

   // Table names look like "<language>_IRUser" or "<language>_IRCust".
   public final void importMasterTable(TreeNode entry) {
      String tableName = entry.getValue("TableName");
      String tablePath = entry.getValue("TablePath");
      // For example, "EN_IRUser" gives ["EN", "IRUser"]. A name without "_" gives one part and is
      // skipped, and parts beyond the second are ignored.
      String[] nameParts = tableName.split("_");
      if (nameParts.length >= 2) {
         // The suffix is compared without regard to case; a suffix other than IRUser or IRCust is
         // skipped without any message.
         if (nameParts[1].equalsIgnoreCase("IRUser")) {
            String language = nameParts[0];
            // The language template is created under USER_PHRASE on the first table for that
            // language and reused after that.
            TemplateCache languageTable = this.getUserTable(language);
            if (languageTable == null) {
               languageTable = this.getUserStore().addTemplate(language);
            }

            // The phrase table is nested one level down as language -> "IRUser", which is the path
            // findUserPhraseTable reads back.
            languageTable = languageTable.addTemplate("IRUser");
            // Phrases load from the downloaded table path into the nested template.
            languageTable.loadPhrases(tablePath);
            Log.e("IR-MasterTable Download", "UserPhrase=" + nameParts[0]);
         } else if (nameParts[1].equalsIgnoreCase("IRCust")) {
            String language = nameParts[0];
            // Customer phrases mirror the user branch, but under CUSTOMER_PHRASE with the nested
            // name "IRCust", as findCustomerPhraseTable expects.
            TemplateCache languageTable = this.getCustomerTable(language);
            if (languageTable == null) {
               languageTable = this.getCustomerStore().addTemplate(language);
            }

            languageTable = languageTable.addTemplate("IRCust");
            languageTable.loadPhrases(tablePath);
            Log.e("IR-MasterTable Download", "CustPhrase=" + nameParts[0]);
         }
      }

   }

   public final void storeTableEntry(TreeNode entry, UserContext userContext) {
      // The entry's SMSBUID picks the bucket; global tables arrive with whatever BUID value the
      // download carries, and readers use "#".
      String buid = entry.getValue("SMSBUID");
      String tableName = entry.getValue("TableName");
      String tablePath = entry.getValue("TablePath");
      // Per-user tables are stored under a name suffixed with the login or user BUID.
      if (tableName.equalsIgnoreCase("ScheduleTable") || tableName.equalsIgnoreCase("BreakTable")) {
         // For example, "ScheduleTable" for login "T100" is stored as "ScheduleTableT100";
         // fillScheduleTable and getBreaksForDate build the same name from the session login ID.
         tableName = tableName + userContext.getLoginId();
      } else if (tableName.equalsIgnoreCase("UserTable") || tableName.equalsIgnoreCase("TruckTable") || tableName.equalsIgnoreCase("Announcement")) {
         // The user, truck and announcement tables are suffixed with the session's UserBUID, the
         // same value that fillDistributionUsers, fillAnnouncements and fillActiveUsers append
         // when reading them.
         tableName = tableName + userContext.getLogonSession().getValue("UserBUID");
      }

      // The BUID template is created on the first table seen for that BUID.
      TemplateCache buidTable = this.getBuidTable(buid);
      if (buidTable == null) {
         buidTable = this.getBuidStore().addTemplate(buid);
      }

      TemplateCache table = buidTable.addTemplate(tableName);
      // Rows load from the downloaded path into the template for this table name.
      table.loadRows(tablePath);
      Log.e("IR-MasterTable Download", "buid=" + buid + ", tableName=" + tableName);
   }

   public final void fillMcaOptions(RequestInfo request) {
      // getSmsBuid reads the current work order, so these fill methods need one to be set.
      List rows = this.getTableRows(getSmsBuid(), "MCAOption");
      request.getStatus().setResults(rows);
   }

   public final void fillMcaParameters(RequestInfo request) {
      List rows = this.getTableRows(getSmsBuid(), "MCAParameter");
      request.getStatus().setResults(rows);
   }

   public final void fillNonRelatedComments(RequestInfo request) {
      // Selects the FE-editable comment types whose SignalMeasureRelated is not '1';
      // fillRelatedComments selects the rows where it is '1'.
      List rows = this.getFilteredRows(getSmsBuid(), "CommentType", String.format("commentedit = 'FE' AND SignalMeasureRelated != '%s'", "1"));
      request.getStatus().setResults(rows);
   }

   public final void fillRelatedComments(RequestInfo request) {
      List rows = this.getFilteredRows(getSmsBuid(), "CommentType", String.format(" SignalMeasureRelated = '%s'", "1"));
      request.getStatus().setResults(rows);
   }

   public final void fillTruckStatuses(RequestInfo request) {
      // The logon session comes from the BusinessLogic singleton rather than from the request.
      LogonSession logonSession = BusinessLogic.getInstance().getUserSession().getLogonSession();
      boolean truckLogon = logonSession.getValue("TruckLogon").equals("1");
      // With TruckLogon "1" the filter is "truckstatus  !=  'ON'", and with any other value it is
      // "truckstatus  =  'ON'"; the extra spaces come from the padded operator strings.
      List rows = this.getFilteredRows("#", "TruckStatus", String.format("truckstatus %s 'ON'", truckLogon?" != ":" = "));
      request.getStatus().setResults(rows);
   }

   public final void fillDistributionUsers(RequestInfo request) {
      LogonSession logonSession = BusinessLogic.getInstance().getUserSession().getLogonSession();
      // User tables are read from the global bucket under the name "UserTable" + UserBUID,
      // matching how storeTableEntry names them.
      List users = this.getTableRows("#", "UserTable" + logonSession.getValue("UserBUID"));
      if (logonSession.getValue("DisAllowDispatchMessage").equals("1")) {
         // With DisAllowDispatchMessage "1", the row whose login is "#DISPATCH" is filtered out.
         users = JobUtil.filterList(users, "LoginID != '#DISPATCH'");
      }

      if (!logonSession.getValue("AllowDistributionList").equals("1")) {
         // Unless AllowDistributionList is "1", logins that start with "*" are removed from the
         // list in place.
         removeStarredLogins(users);
      }

      request.getStatus().setResults(users);
   }

   public final void fillAnnouncements(RequestInfo request, boolean interruptOnly) {
      // Announcements are stored per UserBUID in the global bucket.
      List announcements = this.getTableRows("#", "Announcement" + BusinessLogic.getInstance().getUserSession().getLogonSession().getValue("UserBUID"));
      if (interruptOnly) {
         // With interruptOnly set, only rows with Interrupt '1' are kept.
         announcements = JobUtil.filterList(announcements, String.format("Interrupt = '%s'", "1"));
      }

      // Newest first, using a descending string sort on Date.
      announcements = JobUtil.sortList(announcements, new String[]{"Date str_desc"});
      request.getStatus().setResults(announcements);
   }

   public final void fillCampaigns(RequestInfo request) {
      String buid = getSmsBuid();
      List rows = this.getTableRows(buid, "Campaign");
      // CampaignReqd defaults to true, so the blank choice is added only when the option is
      // present and not "1".
      if (!this.isCampaignRequired(buid)) {
         // getTableRows can return the immutable Collections.emptyList, so the rows are copied
         // into an ArrayList before the blank EquipmentNode is appended.
         rows = new ArrayList(rows);
         rows.add(new EquipmentNode());
      }

      request.getStatus().setResults(rows);
   }

   public final void fillEquipmentLocations(RequestInfo request) {
      String buid = getSmsBuid();
      List rows = this.getTableRows(buid, "EquipmentLocation");
      // Same pattern as campaigns: when EquipLocReqd is off, the copied list gets an empty row
      // that the user can pick.
      if (!this.isEquipLocRequired(buid)) {
         rows = new ArrayList(rows);
         rows.add(new EquipmentNode());
      }

      request.getStatus().setResults(rows);
   }

   public final void fillEquipmentTypes(RequestInfo request) {
      List rows = this.getTableRows(getSmsBuid(), "EquipmentType");
      request.getStatus().setResults(rows);
   }

   public final void fillPaymentTypes(RequestInfo request) {
      List rows = this.getTableRows(getSmsBuid(), "PaymentType");
      request.getStatus().setResults(rows);
   }

   public final void fillPackages(RequestInfo request) {
      List rows = this.getTableRows(getSmsBuid(), "Package");
      request.getStatus().setResults(rows);
   }

   public final void fillRates(RequestInfo request) {
      WorkOrder2 workOrder = BusinessLogic.getInstance().getCurrentWorkOrder();
      // Rates are limited to the current work order's PricingCategory, matched with the
      // '|'-prefixed form of the value.
      List rows = this.getFilteredRows(getSmsBuid(), "Rate", String.format("PricingCategory = '|%s'", workOrder.getValue("PricingCategory")));
      request.getStatus().setResults(rows);
   }

   public final void fillMessageTemplates(RequestInfo request) {
      List rows = this.getTableRows("#", "MCAMessageTemplate");
      request.getStatus().setResults(rows);
   }

   public final void fillEquipmentHits(RequestInfo request) {
      EquipmentRecord2 equipment = (EquipmentRecord2)request.getOriginalData();
      // With no equipment record in the request, no results are set.
      if(equipment != null) {
         String equipmentType = equipment.getValue("EquipmentType");
         List rows = this.getFilteredRows(getSmsBuid(), "EquipmentHit", String.format("EquipType = '%s'", equipmentType));
         // The blank row is added only when at least one hit matches the equipment type, so an
         // empty result stays empty.
         if(rows.size() > 0) {
            rows.add(new EquipmentNode());
         }

         request.getStatus().setResults(rows);
      }

   }

   public final void fillFirstUserPhraseRow(RequestInfo request) {
      // User phrases follow the machine language and fall back to EN; the result list holds at
      // most one row.
      List rows = this.getUserLanguageRows();
      ArrayList firstRow = new ArrayList();
      if(rows.size() > 0) {
         firstRow.add(rows.get(0));
      }

      request.getStatus().setResults(firstRow);
   }

   public final void fillFirstLanguage(RequestInfo request) {
      // Customer phrases follow the LanguageCode in the request and fall back to EN when that
      // language has no table.
      List rows = this.getLanguageRows(request.getDataValue("LanguageCode"));
      ArrayList firstRow = new ArrayList();
      if(rows.size() > 0) {
         firstRow.add(rows.get(0));
      }

      request.getStatus().setResults(firstRow);
   }

   public final void fillLanguages(RequestInfo request) {
      ArrayList languages = new ArrayList();
      // Each language template under CUSTOMER_PHRASE becomes one row, so only languages with
      // imported customer phrases are listed.
      Iterator templates = this.getCustomerStore().listTemplates().iterator();

      while(templates.hasNext()) {
         TemplateCache template = (TemplateCache)templates.next();
         String languageCode = template.getModel().getKey();
         EquipmentNode language = new EquipmentNode();
         language.setValue("LanguageCode", languageCode);
         // getLanguageDesc returns the code itself when the global Language table has no
         // description.
         String languageDesc = this.getLanguageDesc(languageCode);
         language.setValue("LanguageDesc", languageDesc);
         languages.add(language);
      }

      request.getStatus().setResults(languages);
   }

   public final void fillIrFields(RequestInfo request) {
      List rows = this.getTableRows("#", "IRField");
      request.getStatus().setResults(rows);
   }

   /**
    * Builds one row per distinct outlet number, beginning with outlet "0" and an empty category.
    * Equipment is scanned before services, so the first record seen for an outlet sets its
    * ServiceCategory. A record on outlet "0" never replaces the seeded row.
    */
   public static void fillOutletList(RequestInfo request) {
      WorkOrder2 workOrder = BusinessLogic.getInstance().getCurrentWorkOrder();
      EquipmentNodeList outlets = new EquipmentNodeList(false);
      addOutletRow(outlets, "0", "");
      Iterator records = workOrder.getEquipment().getItems().iterator();

      String outletNum;
      while(records.hasNext()) {
         EquipmentRecord2 equipment = (EquipmentRecord2)records.next();
         // Only displayed equipment whose Action is "*" adds an outlet.
         if(equipment.getValue("DisplayFlag").equals("1") && equipment.getValue("Action").equals("*")) {
            outletNum = equipment.getValue("OutletNum");
            // An outlet that is already listed keeps the category it was added with.
            if(outlets.getItem(outletNum) == null) {
               addOutletRow(outlets, outletNum, equipment.getValue("ServiceCategory"));
            }
         }
      }

      records = workOrder.getServices().getItems().iterator();

      // Services add their outlets with no display or action check.
      while(records.hasNext()) {
         ServiceRecord service = (ServiceRecord)records.next();
         outletNum = service.getValue("OutletNum");
         if(outlets.getItem(outletNum) == null) {
            addOutletRow(outlets, outletNum, service.getValue("ServiceCategory"));
         }
      }

      request.getStatus().setResults(outlets.getItems());
   }

   public final void fillTaskReasons(RequestInfo request) {
      // Reasons depend on both the chosen TaskStatus in the request data and the TaskCode of the
      // task being edited; with no task, no results are set.
      TaskRecord task = (TaskRecord)request.getOriginalData();
      if(task != null) {
         String taskStatus = request.getDataValue("TaskStatus");
         String taskCode = task.getValue("TaskCode");
         // For example, status "C" and task "T9" give "TaskStatus = 'C' AND TaskCode = '|T9'".
         List rows = this.getFilteredRows(getSmsBuid(), "TaskReason", String.format("TaskStatus = '%s' AND TaskCode = '|%s'", taskStatus, taskCode));
         request.getStatus().setResults(rows);
      }

   }

   public final void fillTaskUpsells(RequestInfo request) {
      // The service category comes from the request data field for OutletNum, and it limits which
      // Task rows can be offered.
      String serviceCategory = request.getDataField("OutletNum", "ServiceCategory");
      WorkOrder2 workOrder = BusinessLogic.getInstance().getCurrentWorkOrder();
      EquipmentNodeList upsells = new EquipmentNodeList(true);
      // Upsells are limited to the work order's pricing category, and tasks to the chosen service
      // category, both from the work order's SMSBUID bucket.
      List upsellRows = this.getFilteredRows(workOrder.getValue("SMSBUID"), "TaskUpsell", String.format("PricingCategory = '%s'", workOrder.getValue("PricingCategory")));
      List taskRows = this.getFilteredRows(workOrder.getValue("SMSBUID"), "Task", String.format("ServiceCategory = '%s'", serviceCategory));
      Iterator iterator = upsellRows.iterator();

      while(iterator.hasNext()) {
         Lookup upsell = (Lookup)iterator.next();
         // Each upsell names its task by Code, and only the first matching Task row supplies the
         // description.
         String taskFilter = String.format("Code = '%s'", upsell.getValue("Task"));
         List matchingTasks = JobUtil.filterList(taskRows, taskFilter);
         if(!matchingTasks.isEmpty()) {
            Lookup task = (Lookup)matchingTasks.get(0);
            String taskPreReq = upsell.getValue("TaskPreReq");
            // TaskActionHandler.matchesAllCodes checks the upsell's TaskPreReq against the work
            // order's task codes and then its ServicePreReq against the service codes; an upsell
            // is offered only when both checks pass.
            if(TaskActionHandler.matchesAllCodes(workOrder.getTasks().getItems(), "TaskCode", taskPreReq)) {
               String servicePreReq = upsell.getValue("ServicePreReq");
               if(TaskActionHandler.matchesAllCodes(workOrder.getServices().getItems(), "ServiceCode", servicePreReq)) {
                  // The new row copies the task code and promotion from the upsell, the
                  // description from the Task row, and the fee into ServiceFee.
                  EquipmentNode row = (EquipmentNode)upsells.createNew();
                  row.setValue("TaskCode", upsell.getValue("Task"));
                  row.setValue("TaskDesc", task.getValue("Desc"));
                  row.setValue("TaskPromotionCode", upsell.getValue("TaskPromotion"));
                  row.setValue("ServiceCategory", serviceCategory);
                  row.setValue("ServiceFee", upsell.getValue("Fee"));
                  row.setValue("UpsellDesc", upsell.getValue("UpsellDesc"));
                  row.setValue("PricingCategory", upsell.getValue("PricingCategory"));
               }
            }
         }
      }

      request.getStatus().setResults(upsells.getItems());
   }

   public final void fillScheduleTable(RequestInfo request) {
      String tableName = "ScheduleTable" + BusinessLogic.getInstance().getUserSession().getLoginId();
      // The schedule table is read from the global bucket under "ScheduleTable" + login ID; when
      // it is missing, no results are set.
      TemplateCache schedule = findNestedTable(this.getBuidTable("#"), tableName);
      if(schedule != null) {
         Iterator rows = schedule.getModel().getChildren().iterator();

         while(rows.hasNext()) {
            TreeNode row = (TreeNode)rows.next();
            // Each schedule row is flagged with HasBreak "1" or "0" by running getBreaksForDate
            // for its date, so the cost is one filter and one sort of the break table per schedule
            // row.
            if(!this.getBreaksForDate(row.getValue("ScheduleDate")).isEmpty()) {
               row.setValue("HasBreak", "1", false);
            } else {
               row.setValue("HasBreak", "0", false);
            }
         }

         // The results are the table's rows sorted by ScheduleDate ascending as strings, so dates
         // sort correctly only if their text form does.
         List sorted = JobUtil.sortList(schedule.getRows(), new String[]{"ScheduleDate str_asc"});
         request.getStatus().setResults(sorted);
      }

   }

   private void fillBreaksForSchedule(RequestInfo request) {
      // Lists the breaks for the schedule row selected in the request, in the order
      // getBreaksForDate returns them.
      Lookup schedule = (Lookup)request.getOriginalData();
      if(schedule != null) {
         String scheduleDate = schedule.getValue("ScheduleDate");
         List breaks = this.getBreaksForDate(scheduleDate);
         request.getStatus().setResults(breaks);
      }

   }

   public final List getBreaksForDate(String scheduleDate) {
      String loginId = BusinessLogic.getInstance().getUserSession().getLoginId();
      // The break table is per login, stored as "BreakTable" + login ID in the global bucket.
      String tableName = "BreakTable" + loginId;
      String filter = String.format("ScheduleDate = '%s'", new Object[]{scheduleDate});
      List breaks = this.getFilteredRows("#", tableName, filter);
      // Breaks are ordered by BreakTime as strings, ascending.
      breaks = JobUtil.sortList(breaks, new String[]{"BreakTime str_asc"});
      return breaks;
   }

   public final void fillEquipmentOwnership(RequestInfo request) {
      List rows = this.getTableRows(getSmsBuid(), "EquipmentOwnership");
      request.getStatus().setResults(rows);
   }

   public final void fillTaskStatuses(RequestInfo request) {
      List rows = this.getTableRows("#", "TaskStatus");
      request.getStatus().setResults(rows);
   }

   public final void fillMaterialClasses(RequestInfo request) {
      List rows = this.getTableRows("#", "MaterialClass");
      request.getStatus().setResults(rows);
   }

   public final void fillMaterials(RequestInfo request) {
      List rows = this.getTableRows(getSmsBuid(), "Material");
      request.getStatus().setResults(rows);
   }

   public final void fillMaterialReturnReasons(RequestInfo request) {
      List rows = this.getTableRows(getSmsBuid(), "MaterialReturnReason");
      request.getStatus().setResults(rows);
   }

   public final void fillMessageImportance(RequestInfo request) {
      List rows = this.getTableRows("#", "MessageImportance");
      request.getStatus().setResults(rows);
   }

   public final void fillIvrCallTypes(RequestInfo request) {
      List rows = this.getTableRows("#", "IVRCallType");
      request.getStatus().setResults(rows);
   }

   public final void fillIvrCallStatuses(RequestInfo request) {
      List rows = this.getTableRows("#", "IVRCallStatus");
      request.getStatus().setResults(rows);
   }

   /**
    * Adds up to two rows, one for each non-empty customer phone on the current work order; with no
    * work order the result is empty.
    */
   public static void fillCustomerPhones(RequestInfo request) {
      ArrayList phones = new ArrayList();
      WorkOrder2 workOrder = BusinessLogic.getInstance().getCurrentWorkOrder();
      if(workOrder != null) {
         String phone = workOrder.getValue("CustomerPhone1");
         addPhoneRow(phones, phone);
         phone = workOrder.getValue("CustomerPhone2");
         addPhoneRow(phones, phone);
      }

      request.getStatus().setResults(phones);
   }

   public final void fillPtoTypes(RequestInfo request) {
      List rows = this.getTableRows("#", "PTOType");
      request.getStatus().setResults(rows);
   }

   public final void fillAvailablePtoTypes(RequestInfo request) {
      String ptoType = request.getDataValue("PTOType");
      // For example, type "S" lists the Shift table, and any other type lists BreakType rows with
      // PTORelated '1'.
      List rows = this.getPtoTypeRows(ptoType);
      request.getStatus().setResults(rows);
   }

   public final void fillRelatedSurveys(RequestInfo request) {
      List rows = this.getTableRows(getSmsBuid(), "RelatedSurvey");
      request.getStatus().setResults(rows);
   }

   public final void fillSurveyResponses(RequestInfo request) {
      String expectedValues = request.getDataValue("SurveyExpectedValues");
      List responses = this.getTableRows(getSmsBuid(), "SurveyResponse");
      // Responses are matched by Code against the request's SurveyExpectedValues string as a
      // single value.
      String filter = String.format("Code = '%s'", new Object[]{expectedValues});
      List rows = JobUtil.filterList(responses, filter);
      // A blank row is inserted at the front of the list so that it is the first choice.
      rows.add(0, new EquipmentNode());
      request.getStatus().setResults(rows);
   }

   public final void fillReturnReasons(RequestInfo request) {
      List rows = this.getTableRows(getSmsBuid(), "ReturnReason");
      request.getStatus().setResults(rows);
   }

   public final void fillStatusReasons(RequestInfo request) {
      // The status comes from the original data's Status field, and the job type from the current
      // work order.
      String status = request.getOriginalDataField("Status");
      List rows = this.getReasonsForJob(getSmsBuid(), status, BusinessLogic.getInstance().getCurrentWorkOrder().getValue("JobType"));
      request.getStatus().setResults(rows);
   }

   /**
    * Returns at most one ProcessingCode row per distinct code. The rows are filtered by processing
    * type and the work order's JobType and JobClass, and then by each row's Prerequisite. The
    * results come from HashMap values, so their order is not the table order.
    */
   public final void fillProcessingCodes(RequestInfo request, String processingType) {
      HashMap codesByName = new HashMap();
      WorkOrder2 workOrder = BusinessLogic.getInstance().getCurrentWorkOrder();
      String jobType = workOrder.getValue("JobType");
      String jobClass = workOrder.getValue("JobClass");
      List codes = this.getFilteredRows(workOrder.getValue("SMSBUID"), "ProcessingCode", String.format("ProcessingType = '%s' AND JobType = '|%s' AND JobClass = '|%s'", processingType, jobType, jobClass));
      Iterator iterator = codes.iterator();

      while(iterator.hasNext()) {
         Lookup code = (Lookup)iterator.next();
         // Rows whose prerequisite is not met are dropped before duplicates are compared, so they
         // can never displace a kept row.
         if(isPrerequisiteMet(workOrder, code.getValue("Prerequisite"))) {
            String processingCode = code.getValue("ProcessingCode");
            Lookup existing = (Lookup)codesByName.get(processingCode);
            boolean replace;
            if(existing != null) {
               // An earlier row for the same code is replaced when JobUtil prefers this row's job type,
               // or, with equal job types, this row's job class.
               String candidateJobType = code.getValue("JobType");
               String candidateJobClass = code.getValue("JobClass");
               String existingJobType = existing.getValue("JobType");
               String existingJobClass = existing.getValue("JobClass");
               if(JobUtil.matchesValue(jobType, existingJobType, candidateJobType)) {
                  replace = true;
               } else if(existingJobType.equalsIgnoreCase(candidateJobType) && JobUtil.matchesValue(jobClass, existingJobClass, candidateJobClass)) {
                  replace = true;
               } else {
                  replace = false;
               }
            } else {
               replace = true;
            }

            if(replace) {
               // When replace is false, the row kept earlier stays; when true, the latest
               // qualifying row wins.
               codesByName.put(processingCode, code);
            }
         }
      }

      ArrayList rows = new ArrayList(codesByName.values());
      request.getStatus().setResults(rows);
   }

   public final void fillActiveUsers(RequestInfo request, UserContext userContext) {
      LogonSession logonSession = userContext.getLogonSession();
      String userBuid = logonSession.getValue("UserBUID");
      String tableName = "UserTable" + userBuid;
      List users = this.getTableRows("#", tableName);
      String ownLoginId = userContext.getLoginId();
      List activeUsers = new ArrayList();
      Iterator iterator = users.iterator();

      while(iterator.hasNext()) {
         Lookup user = (Lookup)iterator.next();
         String loginId = user.getValue("LoginID");
         // For example, with own login "T100", logins "*A", "!B", "#DISPATCH", "@C" and "t100" are
         // all skipped, while "T200" is kept; the own-ID check ignores case.
         if(!loginId.startsWith("*") && !loginId.startsWith("!") && !loginId.startsWith("#") && !loginId.startsWith("@") && !loginId.equalsIgnoreCase(ownLoginId)) {
            activeUsers.add(user);
         }
      }

      request.getStatus().setResults(activeUsers);
   }

   public final void fillSettingValues(RequestInfo request) {
      Map settings = this.getSettingMap();
      // The whole settings map, keyed by SettingName, is wrapped in one resolver that reads
      // SettingValue, and it is returned as a one-element result list.
      MappedValueResolver resolver = new MappedValueResolver(settings, "SettingValue");
      ArrayList rows = new ArrayList();
      rows.add(resolver);
      request.getStatus().setResults(rows);
   }

   public final boolean isDeleteConfirm() {
      // isSettingOn defaults to "1", so a confirm setting that is missing counts as on.
      return this.isSettingOn("DELETE_CONFIRM");
   }

   public final boolean isRestoreConfirm() {
      return this.isSettingOn("RESTORE_CONFIRM");
   }

   public final boolean isEquipmentUpdateConfirm() {
      return this.isSettingOn("EQUIPMENT_UPDATE_CONFIRM");
   }

   public final boolean isTaskUpdateConfirm() {
      return this.isSettingOn("TASK_UPDATE_CONFIRM");
   }

   public final boolean isEquipmentHitConfirm() {
      return this.isSettingOn("EQUIPMENT_HIT_CONFIRM");
   }

   public final boolean isEquipmentHitAccountConfirm() {
      return this.isSettingOn("EQUIPMENT_HITACCOUNT_CONFIRM");
   }

   public final boolean isHouseCheckConfirm() {
      return this.isSettingOn("HOUSECHECK_CONFIRM");
   }

   public final String getValidMessageText() {
      // Returns "" when the setting is absent.
      return this.getSettingValue("VALID_MSG_TEXT", "");
   }

   public final boolean isUseOutletNumAsKey() {
      // Only the exact value "1" turns the flag on; a missing setting gives "0".
      String value = this.getSettingValue("UseOutletNumAsKey", "0");
      return value.equals("1");
   }

   public final boolean isRouteMenuEnabled() {
      String value = this.getSettingValue("ENABLE_ROUTE_MENU", "0");
      return value.equals("1");
   }

   public final boolean isMessageBeep() {
      // Message beeps are on unless the setting exists with a value other than "1".
      String value = this.getSettingValue("MSGBEEP", "1");
      return value.equals("1");
   }

   public final String getMessageBeepCount() {
      // The count is returned as text, with a default of "2".
      String value = this.getSettingValue("MSGBEEPCOUNT", "2");
      return value;
   }

   public final boolean isNotifyTimeChange() {
      String value = this.getSettingValue("NotifyTimeChange", "0");
      return value.equals("1");
   }

   public final String getTimeChangeRecipients() {
      String recipients = this.getSettingValue("TimeChangeRecipients", "");
      // A value of "0" is treated the same as no recipients.
      if(recipients.equals("0")) {
         recipients = "";
      }

      return recipients;
   }

   public final boolean isCommStatusBeep() {
      String value = this.getSettingValue("COMMSTATUS_BEEP", "1");
      return value.equals("1");
   }

   public final String getCommStatusOutBeepCount() {
      String value = this.getSettingValue("COMMSTATUS_OUT_BEEP_COUNT", "1");
      return value;
   }

   public final String getCommStatusInBeepCount() {
      // The default for inbound beeps is "3", while outbound defaults to "1".
      String value = this.getSettingValue("COMMSTATUS_IN_BEEP_COUNT", "3");
      return value;
   }

   public final int getJeopardyThreshold() {
      // The default is 30; the text is converted by StringUtils.toIntOrZero.
      String value = this.getSettingValue("JeopardyThreshold", "30");
      int threshold = StringUtils.toIntOrZero(value);
      return threshold;
   }

   public final boolean isSignalMeasureInRuleEnabled() {
      String value = this.getSettingValue("DisableSignalMeasureInRule", "0");
      boolean enabled;
      // The setting disables the feature, so the result is inverted: "1" gives false, and any
      // other value or a missing setting gives true.
      if(value.equals("1")) {
         enabled = false;
      } else {
         enabled = true;
      }

      return enabled;
   }

   public final boolean isLineBreakInReceipt() {
      boolean enabled = this.getSettingValue("ENABLE_LINEBREAKINRECEIPT", "0").equals("1");
      return enabled;
   }

   public final boolean isReturnReasonComment() {
      boolean enabled = this.getSettingValue("ENABLE_RETURN_REASON_COMMENT", "0").equals("1");
      return enabled;
   }

   public final boolean isFlushMasterData() {
      boolean enabled = this.getSettingValue("ENABLE_FLUSH_MASTER_DATA", "0").equals("1");
      return enabled;
   }

   public final boolean isDisplayCallHistory(String buid) {
      // isOptionEnabled reads the MCAOption row for this BUID; the third argument is used only
      // when the option row is absent.
      boolean enabled = this.isOptionEnabled(buid, "DisplayCallHistory", false);
      return enabled;
   }

   public final boolean isCommentEmptyAllowed(String buid) {
      // Defaults to true, so empty comments are allowed unless the option row says otherwise.
      boolean enabled = this.isOptionEnabled(buid, "AllowCommentEmpty", true);
      return enabled;
   }

   public final boolean isUseOutlet(String buid) {
      boolean enabled = this.isOptionEnabled(buid, "UseOutlet", false);
      return enabled;
   }

   public final boolean isShowHcStatus(String buid) {
      boolean enabled = this.isOptionEnabled(buid, "ShowHCStatus", false);
      return enabled;
   }

   public final boolean isSignalMetricEnabled(String buid) {
      boolean enabled = this.isOptionEnabled(buid, "EnableSignalMetric", false);
      return enabled;
   }

   public final boolean isSignalCommentEnabled(String buid) {
      boolean enabled = this.isOptionEnabled(buid, "EnableSignalComment", false);
      return enabled;
   }

   public final boolean isBoxHitAllowed(String buid) {
      boolean enabled = this.isOptionEnabled(buid, "AllowBoxHit", true);
      return enabled;
   }

   public final boolean isFixCodeNeeded(String buid) {
      boolean enabled = this.isOptionEnabled(buid, "NeedFixCode", true);
      return enabled;
   }

   public final boolean isAccountBoxHitAllowed(String buid) {
      boolean enabled = this.isOptionEnabled(buid, "AllowAccountBoxHit", false);
      return enabled;
   }

   public final boolean isEquipmentMoveAllowed(String buid) {
      boolean enabled = this.isOptionEnabled(buid, "AllowEquipmentMove", true);
      return enabled;
   }

   public final boolean isServiceMoveAllowed(String buid) {
      boolean enabled = this.isOptionEnabled(buid, "AllowServiceMove", true);
      return enabled;
   }

   public final boolean isRemoteSignalMeasure(String buid) {
      boolean enabled = this.isOptionEnabled(buid, "RemoteSignalMeasure", false);
      return enabled;
   }

   public final boolean isBoxHitUnconfirmEquip(String buid) {
      boolean enabled = this.isOptionEnabled(buid, "BoxHitUnconfirmEquip", false);
      return enabled;
   }

   private boolean isCampaignRequired(String buid) {
      // Defaults to true, so fillCampaigns adds its blank row only when the option exists and is
      // not "1".
      boolean enabled = this.isOptionEnabled(buid, "CampaignReqd", true);
      return enabled;
   }

   private boolean isEquipLocRequired(String buid) {
      boolean enabled = this.isOptionEnabled(buid, "EquipLocReqd", true);
      return enabled;
   }

   public final boolean isDupProcCodeAllowed(String buid) {
      boolean enabled = this.isOptionEnabled(buid, "AllowDupProcCode", true);
      return enabled;
   }

   public final boolean isNxStatusEnabled(String buid) {
      boolean enabled = this.isOptionEnabled(buid, "EnableNXStatus", false);
      return enabled;
   }

   public final boolean isOutletZero(String buid) {
      boolean enabled = this.isOptionEnabled(buid, "OutletZero", false);
      return enabled;
   }

   public final boolean isHouseCheckOutlet0(String buid) {
      boolean enabled = this.isOptionEnabled(buid, "HouseCheckOutlet0", false);
      return enabled;
   }

   public final boolean isUnassignedJobHidden(String buid) {
      boolean enabled = this.isOptionEnabled(buid, "HideUnassignedJob", false);
      return enabled;
   }

   public final int getMaxOutletList(String buid) {
      // Parameters are text in MCAParameter; the default 30 is turned into "30" so that it goes
      // through the same parse as a stored value.
      String defaultValue = String.valueOf(30);
      String value = this.getParameterValue(buid, "MaxOutletList", defaultValue);
      int count = StringUtils.toIntOrZero(value);
      return count;
   }

   public final int getFailedToMeasureCount(String buid) {
      String defaultValue = "0";
      String value = this.getParameterValue(buid, "FailedToMeasureCount", defaultValue);
      int count = StringUtils.toIntOrZero(value);
      return count;
   }

   public final int getMaxEquipmentCount(String buid) {
      // The default is one piece of equipment.
      String defaultValue = String.valueOf(1);
      String value = this.getParameterValue(buid, "MaxEquipmentCount", defaultValue);
      int count = StringUtils.toIntOrZero(value);
      return count;
   }

   public final String getSmsType(String buid) {
      // Returns the stored SMSType text, or "CSG" when the parameter is absent.
      return this.getParameterValue(buid, "SMSType", "CSG");
   }

   public final Lookup getEquipmentTypeRow(String buid, String filter) {
      // Returns the first row that matches the filter in table order, or null when none does.
      Lookup row = this.getFirstRow(buid, "EquipmentType", filter);
      return row;
   }

   public final Lookup getMessageClassRow(String filter) {
      Lookup row = this.getFirstRow("#", "MessageClass", filter);
      return row;
   }

   public final Lookup getMessageImportanceRow(String filter) {
      Lookup row = this.getFirstRow("#", "MessageImportance", filter);
      return row;
   }

   public final Lookup getSignalMeasureRow(String buid, String filter) {
      Lookup row = this.getFirstRow(buid, "SignalMeasure", filter);
      return row;
   }

   public final Lookup getSignalLocationRow(String filter) {
      Lookup row = this.getFirstRow("#", "SignalLocation", filter);
      return row;
   }

   public final Lookup getReceiptTypeRow(String filter) {
      Lookup row = this.getFirstRow("#", "MCAReceiptType", filter);
      return row;
   }

   public final Lookup getSurveyQuestionRow(String buid, String filter) {
      Lookup row = this.getFirstRow(buid, "SurveyQuestion", filter);
      return row;
   }

   public final Lookup getTaskUpsellRow(String buid, String filter) {
      Lookup row = this.getFirstRow(buid, "TaskUpsell", filter);
      return row;
   }

   public final String getFullStatusDesc(String buid, String filter) {
      // getFirstRowValue gives "" when no row matches, so callers cannot tell a missing row from
      // an empty column.
      String desc = this.getFirstRowValue(buid, "FullStatus", filter, "statusdesc");
      return desc;
   }

   public final String getCommentTypeDesc(String buid, String filter) {
      String desc = this.getFirstRowValue(buid, "CommentType", filter, "commentdesc");
      return desc;
   }

   public final String getConfirmationDisplayCode(String filter) {
      String displayCode = this.getFirstRowValue("#", "MCAConfirmation", filter, "DisplayCode");
      return displayCode;
   }

   public final String getMaterialClassUnits(String filter) {
      String units = this.getFirstRowValue("#", "MaterialClass", filter, "Units");
      return units;
   }

   public final String getTaskStatusDesc(String filter) {
      String desc = this.getFirstRowValue("#", "TaskStatus", filter, "Desc");
      return desc;
   }

   public final String getTaskPromotionDesc(String buid, String filter) {
      String desc = this.getFirstRowValue(buid, "TaskPromotion", filter, "Desc");
      return desc;
   }

   public final String getTaskActionDisplayCode(String filter) {
      String displayCode = this.getFirstRowValue("#", "TaskAction", filter, "DisplayCode");
      return displayCode;
   }

   public final String getUserStatusDesc(String filter) {
      String desc = this.getFirstRowValue("#", "UserStatus", filter, "userstatusdesc");
      return desc;
   }

   public final String getTruckStatusDesc(String filter) {
      // Truck statuses come from the global table, and odometer flags are read from the same
      // table.
      String desc = this.getFirstRowValue("#", "TruckStatus", filter, "truckstatusdesc");
      return desc;
   }

   public final String getPtoFullStatusDesc(String filter) {
      String desc = this.getFirstRowValue("#", "PTOFullStatus", filter, "PTOStatusDesc");
      return desc;
   }

   public final String getPtoTypeDesc(String filter) {
      String desc = this.getFirstRowValue("#", "PTOType", filter, "Desc");
      return desc;
   }

   public final String getDescByCode(String ptoType, String code) {
      // Looks in the Shift or PTO-related BreakType rows chosen by ptoType and returns the code
      // itself when no row has that Code.
      List rows = this.getPtoTypeRows(ptoType);
      rows = JobUtil.filterList(rows, String.format("Code = '%s'", new Object[]{code}));
      String desc;
      if(rows.size() > 0) {
         desc = ((Lookup)rows.get(0)).getValue("Desc");
      } else {
         desc = code;
      }

      return desc;
   }

   public final String getAvailablePto() {
      // Only the first row of the global UserPTO table is read; "" is returned when the table is
      // empty or missing.
      List rows = this.getTableRows("#", "UserPTO");
      String availablePto;
      if(rows.size() > 0) {
         availablePto = ((Lookup)rows.get(0)).getValue("AvailablePTO");
      } else {
         availablePto = "";
      }

      return availablePto;
   }

   public final String getOdometerFlag(String filter) {
      String flag = this.getFirstRowValue("#", "TruckStatus", filter, "odometerflag");
      return flag;
   }

   public final String getEquipmentCategory(String buid, String filter) {
      String category = this.getFirstRowValue(buid, "EquipmentType", filter, "EquipmentCategory");
      return category;
   }

   public final String getLanguageValueOrKey(String key) {
      // Uses the key itself as the fallback, so a missing phrase shows its key.
      String value = this.getLanguageValue(key, key);
      return value;
   }

   public final String getLanguageValue(String key, String defaultValue) {
      // Reads the first user phrase row for the machine language, with EN as the fallback
      // language.
      Lookup row = this.getUserLanguageRow();
      String value;
      if(row != null) {
         value = row.getValue(key);
      } else {
         value = "";
      }

      // An empty phrase is treated as missing and replaced by the default.
      return !value.equals("") ? value:defaultValue;
   }

   private String getRowValue(String languageCode, String key) {
      // Returns the key itself when no customer phrase row exists for the language.
      Lookup row = this.getLanguageRow(languageCode);
      String value;
      if(row != null) {
         value = row.getValue(key);
      } else {
         value = key;
      }

      return value;
   }

   public final Lookup getLanguageRow(String languageCode) {
      // Returns the first customer phrase row, or null when neither the language nor EN has
      // phrases.
      List rows = this.getLanguageRows(languageCode);
      Lookup row;
      if(rows.size() > 0) {
         row = (Lookup)rows.get(0);
      } else {
         row = null;
      }

      return row;
   }

   private List getPtoTypeRows(String ptoType) {
      List rows;
      // The comparison ignores case, so "s" also selects the Shift table.
      if(ptoType.equalsIgnoreCase("S")) {
         rows = this.getTableRows("#", "Shift");
      } else {
         rows = this.getFilteredRows("#", "BreakType", String.format("PTORelated = '%s'", new Object[]{"1"}));
      }

      return rows;
   }

   private TemplateCache findUserPhraseTable(String languageCode) {
      TemplateCache languageTable = this.getUserTable(languageCode);
      // findNestedTable allows a null language table, so an unknown language gives null here
      // instead of an exception.
      TemplateCache phrases = findNestedTable(languageTable, "IRUser");
      return phrases;
   }

   private TemplateCache findCustomerPhraseTable(String languageCode) {
      TemplateCache languageTable = this.getCustomerTable(languageCode);
      TemplateCache phrases = findNestedTable(languageTable, "IRCust");
      return phrases;
   }

   private static void removeStarredLogins(List users) {
      // Starred users are gathered first and removed in a second pass, which avoids changing the
      // list while the first iterator walks it.
      ArrayList starred = new ArrayList();
      Iterator iterator = users.iterator();

      while(iterator.hasNext()) {
         Lookup user = (Lookup)iterator.next();
         String loginId = user.getValue("LoginID");
         if(loginId.startsWith("*")) {
            starred.add(user);
         }
      }

      Iterator starredIterator = starred.iterator();

      while(starredIterator.hasNext()) {
         Lookup user = (Lookup)starredIterator.next();
         // Removes from whatever list the caller passed, using its remove method.
         users.remove(user);
      }

   }

   private boolean hasBreaks(String scheduleDate) {
      return !this.getBreaksForDate(scheduleDate).isEmpty();
   }

   private static void addCustomerPhones(List phones) {
      WorkOrder2 workOrder = BusinessLogic.getInstance().getCurrentWorkOrder();
      if(workOrder != null) {
         String firstPhone = workOrder.getValue("CustomerPhone1");
         addPhoneRow(phones, firstPhone);
         String secondPhone = workOrder.getValue("CustomerPhone2");
         addPhoneRow(phones, secondPhone);
      }

   }

   private static void addPhoneRow(List phones, String phone) {
      // Empty phone values are skipped, so the phone list holds only numbers that are present.
      if(!phone.equals("")) {
         EquipmentNode row = new EquipmentNode();
         row.setValue("PhoneCalled", phone);
         phones.add(row);
      }

   }

   private boolean isOptionEnabled(String buid, String optionCode, boolean defaultValue) {
      // The index is keyed by option Code and is cached per BUID under BUID + "MCAOption".
      Map options = this.getIndexMap(buid, "MCAOption", "Code");
      Lookup option = (Lookup)options.get(optionCode);
      boolean enabled;
      if(option != null) {
         // Only the exact value "1" counts as enabled; "Y", "true" or "" all give false.
         enabled = option.getValue("enabled").equals("1");
      } else {
         enabled = defaultValue;
      }

      return enabled;
   }

   private String getParameterValue(String buid, String parameterCode, String defaultValue) {
      // Parameters are indexed by Code per BUID, and Value is read from the matching row.
      Map parameters = this.getIndexMap(buid, "MCAParameter", "Code");
      Lookup parameter = (Lookup)parameters.get(parameterCode);
      String value;
      if(parameter != null) {
         value = parameter.getValue("Value");
      } else {
         value = defaultValue;
      }

      return value;
   }

   private String getSettingValue(String settingName, String defaultValue) {
      // Settings are global, indexed by SettingName rather than by Code.
      Map settings = this.getSettingMap();
      Lookup setting = (Lookup)settings.get(settingName);
      String value;
      if(setting != null) {
         value = setting.getValue("SettingValue");
      } else {
         value = defaultValue;
      }

      return value;
   }

   private boolean isSettingOn(String settingName) {
      // Absent settings read as "1", so every setting checked this way is on by default.
      String value = this.getSettingValue(settingName, "1");
      return value.equals("1");
   }

   private Map getSettingMap() {
      return this.getIndexMap("#", "MCASettingSetup", "SettingName");
   }

   private static String getSmsBuid() {
      // Reads the current work order from the singleton.
      return BusinessLogic.getInstance().getCurrentWorkOrder().getValue("SMSBUID");
   }

   private static String getJobType() {
      return BusinessLogic.getInstance().getCurrentWorkOrder().getValue("JobType");
   }

   private TemplateCache findTableForKey(String buid, String tableName) {
      TemplateCache buidTable = this.getBuidTable(buid);
      TemplateCache table = findNestedTable(buidTable, tableName);
      return table;
   }

   private static List listRows(TemplateCache parent, String tableName) {
      // Returns the immutable empty list when the table is missing, so callers must copy it before
      // adding rows.
      TemplateCache table = findNestedTable(parent, tableName);
      List rows;
      if(table != null) {
         rows = table.getRows();
      } else {
         rows = Collections.emptyList();
      }

      return rows;
   }

   private static TemplateCache findNestedTable(TemplateCache parent, String tableName) {
      TemplateCache table;
      if(parent != null) {
         // A null parent gives null instead of failing, which lets lookups chain through buckets
         // that may be missing.
         table = parent.getTemplate(tableName);
      } else {
         table = null;
      }

      return table;
   }

   private void initStore(TreeNode rootNode, boolean fromNode) {
      // Once the root is built, each of the three buckets is added only when absent, so a store
      // rebuilt from a saved tree keeps its loaded tables. The bucket getters call getTemplate
      // without null checks and depend on this step.
      TemplateCache store = new TemplateCache(rootNode, fromNode);
      this.dataStore = store;
      if(this.getBuidStore() == null) {
         this.dataStore.addTemplate("BUID");
      }

      if(this.getUserStore() == null) {
         this.dataStore.addTemplate("USER_PHRASE");
      }

      if(this.getCustomerStore() == null) {
         this.dataStore.addTemplate("CUSTOMER_PHRASE");
      }

   }

   private TemplateCache getOrCreateBuidTable(String buid) {
      TemplateCache existing = this.getBuidTable(buid);
      TemplateCache table;
      if(existing == null) {
         table = this.getBuidStore().addTemplate(buid);
      } else {
         table = existing;
      }

      return table;
   }

   private TemplateCache getOrCreateUserTable(String languageCode) {
      TemplateCache existing = this.getUserTable(languageCode);
      TemplateCache table;
      if(existing == null) {
         table = this.getUserStore().addTemplate(languageCode);
      } else {
         table = existing;
      }

      return table;
   }

   private TemplateCache getOrCreateCustomerTable(String languageCode) {
      TemplateCache existing = this.getCustomerTable(languageCode);
      TemplateCache table;
      if(existing == null) {
         table = this.getCustomerStore().addTemplate(languageCode);
      } else {
         table = existing;
      }

      return table;
   }

   private TemplateCache getBuidTable(String buid) {
      TemplateCache store = this.getBuidStore();
      // Needs the BUID bucket created in initStore; it returns null for a BUID with no tables
      // loaded.
      return store.getTemplate(buid);
   }

   private TemplateCache getBuidStore() {
      return this.dataStore.getTemplate("BUID");
   }

   private void clearBuidStore() {
      this.dataStore.addTemplate("BUID");
   }

   private TemplateCache getUserTable(String languageCode) {
      TemplateCache store = this.getUserStore();
      return store.getTemplate(languageCode);
   }

   private TemplateCache getUserStore() {
      return this.dataStore.getTemplate("USER_PHRASE");
   }

   private void clearUserStore() {
      this.dataStore.addTemplate("USER_PHRASE");
   }

   private TemplateCache getCustomerTable(String languageCode) {
      TemplateCache store = this.getCustomerStore();
      return store.getTemplate(languageCode);
   }

   private TemplateCache getCustomerStore() {
      return this.dataStore.getTemplate("CUSTOMER_PHRASE");
   }

   private void clearCustomerStore() {
      this.dataStore.addTemplate("CUSTOMER_PHRASE");
   }

   // The cached index is rebuilt when it is empty or the underlying table has changed.
   private Map getIndexedRows(TemplateCache table, String keyColumn, String cacheKey) {
      // The cache key is upper-cased, so keys that differ only in case share one index.
      Map index = (Map)this.tableCache.get(cacheKey.toUpperCase());
      if(index == null) {
         index = new HashMap();
         this.tableCache.put(cacheKey.toUpperCase(), index);
      }

      // consumeUsed is evaluated only when the index already has entries, because the || check
      // stops at an empty index. A null table leaves the index as it was, which is empty unless it
      // was filled before.
      if(table != null && (index.isEmpty() || table.getModel().consumeUsed())) {
         index.clear();
         Iterator iterator = table.getRows().iterator();

         while(iterator.hasNext()) {
            Lookup row = (Lookup)iterator.next();
            // When rows share a key value, the later row replaces the earlier one in the map.
            String key = row.getValue(keyColumn);
            index.put(key, row);
         }
      }

      return index;
   }

   private Map createCache(String cacheKey) {
      HashMap index = new HashMap();
      this.tableCache.put(cacheKey.toUpperCase(), index);
      return index;
   }

   private Map getCache(String cacheKey) {
      Map index = (Map)this.tableCache.get(cacheKey.toUpperCase());
      return index;
   }

   private Lookup getUserLanguageRow() {
      // Returns the first user phrase row, or null when no phrase table exists for the language or
      // for EN.
      List rows = this.getUserLanguageRows();
      Lookup row;
      if(rows.size() > 0) {
         row = (Lookup)rows.get(0);
      } else {
         row = null;
      }

      return row;
   }

   // Prerequisites are '|'-separated "type~code" alternatives; any one present on the work order suffices.
   private static boolean isPrerequisiteMet(WorkOrder2 workOrder, String prerequisite) {
      if(!"".equals(prerequisite)) {
         // For example, "A~1|B~2" splits into "A~1" and "B~2". The first alternative for which the
         // work order's codes of type "A" return non-null from updateMaxSeq("1") makes the result
         // true.
         String[] alternatives = prerequisite.split("\\|");
         for(String alternative : alternatives) {
            String[] parts = alternative.split("~");
            // An alternative without "~" has only one part and is skipped.
            if(parts.length >= 2 && workOrder.getCodesByType(parts[0]).updateMaxSeq(parts[1]) != null) {
               return true;
            }
         }

         return false;
      }

      // An empty prerequisite always counts as met.
      return true;
   }

   private static void addOutletRow(EquipmentNodeList outlets, String outletNum, String serviceCategory) {
      // Creates the list item for the outlet number and fills both of its columns.
      EquipmentNode row = (EquipmentNode)outlets.createItem(outletNum);
      row.setValue("OutletNum", outletNum);
      row.setValue("ServiceCategory", serviceCategory);
   }

   private List getTableRows(String buid, String tableName) {
      TemplateCache table;
      // A missing BUID bucket and a missing table both end in the immutable empty list.
      if(this.getBuidTable(buid) == null) {
         table = null;
      } else {
         table = this.getBuidTable(buid).getTemplate(tableName);
      }

      List rows;
      if(table != null) {
         rows = table.getRows();
      } else {
         rows = Collections.emptyList();
      }

      return rows;
   }

   private List getFilteredRows(String buid, String tableName, String filter) {
      List rows = this.getTableRows(buid, tableName);
      // Filtering happens on every call with no caching; only getIndexMap results are cached.
      rows = JobUtil.filterList(rows, filter);
      return rows;
   }

   private Map getIndexMap(String buid, String tableName, String keyColumn) {
      TemplateCache table;
      if(this.getBuidTable(buid) == null) {
         table = null;
      } else {
         table = this.getBuidTable(buid).getTemplate(tableName);
      }

      StringBuilder builder = new StringBuilder();
      // For example, "#" and "IRScreen" give "#IRScreen", which getIndexedRows stores under
      // "#IRSCREEN".
      String cacheKey = builder.append(buid).append(tableName).toString();
      Map index = this.getIndexedRows(table, keyColumn, cacheKey);
      return index;
   }

   private Lookup getFirstRow(String buid, String tableName, String filter) {
      // Scans with the filter and keeps the first match in table order.
      List rows = this.getFilteredRows(buid, tableName, filter);
      Lookup row;
      if(rows.size() > 0) {
         row = (Lookup)rows.get(0);
      } else {
         row = null;
      }

      return row;
   }

   private String getFirstRowValue(String buid, String tableName, String filter, String column) {
      Lookup row = this.getFirstRow(buid, tableName, filter);
      String value;
      if(row != null) {
         value = row.getValue(column);
      } else {
         value = "";
      }

      return value;
   }

   // Falls back to the English phrases when the user's language has none.
   private List getUserLanguageRows() {
      // The machine's user language chooses the phrase table.
      String language = BusinessLogic.getInstance().getMachineInfo().getUserLanguage();
      TemplateCache phrases = this.findUserPhraseTable(language);
      if(phrases == null && !language.equalsIgnoreCase("EN")) {
         phrases = this.findUserPhraseTable("EN");
      }

      List rows;
      if(phrases == null) {
         // Unlike getTableRows, a missing phrase table gives a new mutable list.
         rows = new ArrayList();
      } else {
         rows = phrases.getRows();
      }

      return rows;
   }

   private List getLanguageRows(String languageCode) {
      TemplateCache phrases = this.findCustomerPhraseTable(languageCode);
      // Customer phrases use the requested code and not the machine language, with EN as the
      // fallback.
      if(phrases == null && !languageCode.equalsIgnoreCase("EN")) {
         phrases = this.findCustomerPhraseTable("EN");
      }

      List rows;
      if(phrases == null) {
         rows = new ArrayList();
      } else {
         rows = phrases.getRows();
      }

      return rows;
   }

   private String getLanguageDesc(String languageCode) {
      String filter = String.format("LanguageCode = '%s'", new Object[]{languageCode});
      // Descriptions come from the global Language table, and a missing or empty description falls
      // back to the code.
      String desc = this.getFirstRowValue("#", "Language", filter, "LanguageDesc");
      if(desc.equals("")) {
         desc = languageCode;
      }

      return desc;
   }
}
