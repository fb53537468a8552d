/*
 * Shared vocabulary and contract for the data layer. The string constants (implicitly public
 * static final) name records and tables, user actions, requests, status codes, flags, and
 * broadcast intent actions and extras that the service and receivers exchange. The abstract
 * methods load job data and screen definitions, report and refresh online state, select the
 * current work order and save records. InRService.getDataSource returns
 * BusinessLogic.getInstance() as this type, and the notification code passes names such as
 * commStatusKey, sessionInfo, machineInfo, userMessageKey and notificationKey to PhraseHelper
 * queries to read single records or record lists.
 */
package com.calbevel.workassure.ir.businesslogic.api;

import java.util.List;

public interface DataSource {
	/**
	 * Record names for data about earlier visits and job and user status, used as keys when
	 * querying the data source.
	 */
	String previousVisit = "PreviousVisit";
	String previousVisitComment = "PreviousVisitComment";
	String previousVisitCode = "PreviousVisitCode";
	String previousVisitSignalMeasure = "PreviousVisitSignalMeasure";
	String previousVisitSurvey = "PreviousVisitSurvey";
	String previousVisitTask = "PreviousVisitTask";
	String jobStatus = "JobStatus";
	String userStatus = "UserStatus";
	String jobCurrentStatus = "JobCurrentStatus";

	/**
	 * Record and list names for inventory, equipment, IVR, outlets, signature and the active job.
	 */
	String inventory = "Inventory";
	String inventoryEquipment = "InventoryEquipment";
	String inventoryReconciliation = "InventoryReconciliation";
	String inventoryReconcileInfo = "InventoryReconcileInfo";
	String equipServiceSummary = "EquipServiceSummary";
	String jobCompletionReasonTable = "JobCompletionReasonTable";
	String truckList = "TruckList";
	String ivrInfo = "IVRInfo";
	String ivrCallHistory = "IVRCallHistory";
	String equipmentTransfer = "EquipmentTransfer";
	String outlet = "Outlet";
	String taskOutlet = "TaskOutlet";
	String materialOutlet = "MaterialOutlet";
	String equipmentOutlet = "EquipmentOutlet";
	String equipmentServiceMove = "EquipmentServiceMove";
	String signature = "Signature";
	String systemClockAutoSync = "SystemClockAutoSync";
	String activeJob = "ActiveJob";

	/**
	 * Names of lookup tables; the value of each constant is the lookup name, so renaming a value
	 * changes which table is read.
	 */
	String rateTable = "RateTable";
	String messageTemplateTable = "MessageTemplateTable";
	String userScheduleTable = "UserScheduleTable";
	String userBreakTable = "UserBreakTable";
	String equipmentHitTable = "EquipmentHitTable";
	String equipmentOwnerTable = "EquipmentOwnerTable";
	String taskReasonTable = "TaskReasonTable";
	String taskStatusTable = "TaskStatusTable";
	String taskUpsellTable = "TaskUpsellTable";
	String materialCategoryTable = "MaterialCategoryTable";
	String materialClassTable = "MaterialClassTable";
	String materialTable = "MaterialTable";
	String materialReturnReasonTable = "MaterialReturnReasonTable";
	String ptoReasonTable = "PTOReasonTable";
	String ptoTypeTable = "PTOTypeTable";
	String messageImportanceTable = "MessageImportanceTable";
	String ivrCallTypeTable = "IVRCallTypeTable";
	String ivrCallStatusTable = "IVRCallStatusTable";
	String phoneCalledTable = "PhoneCalledTable";
	String relatedSurveyTable = "RelatedSurveyTable" ;
	String surveyResponseTable = "SurveyResponseTable";
	String techAssistUserList = "TechAssistUserList";
	String irFieldTable = "IRFieldTable";
	String outletMoveTypeList = "OutletMoveTypeList";
	String outletMoveActionList = "OutletMoveActionList";
	
	/**
	 * Names for logon, truck, settings, phrase, user, announcement and equipment lookup data.
	 */
	String logonRequest = "LogonRequest";
	String truckStatus = "TruckStatus";
	String inventoryEquipmentIdList = "InventoryEquipmentIDList";
	String settingTable = "SettingTable";
	String userPhraseTable = "UserPhraseTable";
	String customerPhraseTable = "CustomerPhraseTable";
	String customerLanguageTable = "CustomerLanguageTable";
	String commentTypeTable = "CommentTypeTable";
	String signalCommentTypeTable = "SignalCommentTypeTable";
	String truckStatusTable = "TruckStatusTable";
	String userTable = "UserTable";
	String announcementTable = "AnnouncementTable";
	String announcementInterruptTable = "AnnouncementInterruptTable";
	String campaignTable = "CampaignTable";
	String equipmentLocationTable = "EquipmentLocationTable";
	String returnReasonTable = "ReturnReasonTable";
	String equipmentTypeTable = "EquipmentTypeTable";
	
	
	/**
	 * Code, option, parameter, rule and package table names, plus the inactive-job record.
	 */
	String paymentTypeTable = "PaymentTypeTable";
	String problemCodeTable = "ProblemCodeTable";
	String taskCodeTable = "TaskCodeTable";
	String findingCodeTable = "FindingCodeTable";
	String fixCodeTable = "FixCodeTable";
	String faultCodeTable = "FaultCodeTable";
	String optionTable = "OptionTable";
	String parameterTable = "ParameterTable";
	String ruleTable = "RuleTable";
	String packageTable = "PackageTable";
	String inactiveJob = "InactiveJob";
	
	/**
	 * Identifiers for screen actions; the value strings are what get matched, so they must stay
	 * unique within the action set.
	 */
	String actionSelectAll = "ActionSelectAll";
	String actionSend = "ActionSend";
	String actionPrint = "ActionPrint";
	String actionUndo = "ActionUndo";
	String actionRead = "ActionRead";
	String actionUpdate = "ActionUpdate";
	String actionHouseCheck = "ActionHouseCheck";
	String actionSort = "ActionSort";

	String actionCompose = "ActionCompose";
	String actionForward = "ActionForward";
	String actionReply = "ActionReply";
	String actionDefaultActivity = "ActionDefaultActivity";
	String actionSave = "ActionSave";
	String actionReset = "ActionReset";
	String actionBoxHit = "ActionBoxHit";
	String actionAccountHit = "ActionAccountHit";
	String actionComplexBoxHit =  "ActionComplexBoxHit";
	String actionPrimaryFixCode = "ActionPrimaryFixCode";
	String actionEstStartTime = "ActionEstStartTime";
	String actionJobDuration = "ActionJobDuration";
	String actionEquipServiceMove = "ActionEquipServiceMove";
	String actionRequestPto = "ActionRequestPTO";
	String actionWithdrawPto = "ActionWithdrawPTO";
	String actionLogManualCall = "ActionLogManualCall";
	String actionIvrCustInfo =	"ActionIVRCustInfo";
	String actionRequestEquipment = "ActionRequestEquipment";

	/**
	 * Request names sent to the back end; passwordUpdateRequest has the same value as
	 * passwordUpdateName below.
	 */
	String logoffRequest = "LogoffRequest";
	String synchronizeRequest = "SynchronizeRequest";
	String subscribeWorkOrder = "SubscribeWorkOrder";
	String passwordUpdateRequest = "PasswordUpdate";
	String directionRequest = "DirectionRequest";
	String jobDurationUpdate = "JobDurationUpdate";
	String travelDurationUpdate = "TravelDurationUpdate";
	String ivrRequest = "IVRRequest";
	String userPtoRequest = "UserPTORequest";
	String flushMasterData = "FlushMasterData";

	/**
	 * Login and response codes share the same three values; InRService.isLoggedIn compares the
	 * LoginStatus field against the literal "S", which equals loginSuccessCode.
	 */
	String loginSuccessCode = "S";
	String loginFailureCode = "F";
	String loginPendingCode = "P";
	
	String responseSuccessCode = "S";
	String responseFailureCode = "F";
	String responsePendingCode = "P";
	
	/**
	 * yesFlag and yesValue are both "1", and noFlag and noValue are both "0"; MessageReceiver
	 * compares the "outage" extra against yesFlag.
	 */
	String noFlag = "0";
	String yesFlag = "1";
	String twoFlag = "2";
	
	/**
	 * Kind labels as plain strings.
	 */
	String missedKind = "missed";
	String warningKind = "warning";
	
	String yesValue = "1";
	String noValue = "0";
	
	/**
	 * Edit actions and the UserMessage record key; InRService.findLatestMessageText queries
	 * userMessageKey to pick the message UID placed in notification intents.
	 */
	String actionAdd = "ActionAdd";
	String actionEdit = "ActionEdit";
	String actionDelete = "ActionDelete";
	String userMessageKey = "UserMessage";
	String actionTransferEquipment = "ActionTransferEquipment";
	
	/**
	 * Survey-related action identifiers.
	 */
	String actionRelatedSurvey = "ActionRelatedSurvey" ;
	String actionSurveyDecline = "ActionSurveyDecline" ;	
	
	/**
	 * Fully qualified broadcast action names; InRService registers MessageReceiver for the user
	 * message, work order message, comm status and master data actions, and SyncResponseReceiver
	 * for responseAction.
	 */
	String commStatusAction = "com.calbevel.workassure.ir.CommStatus";
	String responseAction = "com.calbevel.workassure.ir.Response";
	String masterDataAction = "com.calbevel.workassure.ir.MasterData";
	String userMessageAction = "com.calbevel.workassure.ir.UserMessage";
	String workOrderMessageAction = "com.calbevel.workassure.ir.WorkOrderMessage";
	String workOrderAction = "com.calbevel.workassure.ir.WorkOrder";
	String launchActivityAction = "com.calbevel.workassure.ir.LaunchActivity";
	/**
	 * Keys for response, synchronization and authentication data.
	 */
	String responseKey = "Response";
	String synchronizedKey = "Synchronized";
	String authenticationKey = "Authentication";
	String passwordUpdateName = "PasswordUpdate";

	/**
	 * Record and extra names for updates, errors and summaries; commStatusKey is the record that
	 * updateUserMessageNotification reads queue sizes and connection state from.
	 */
	String truckUpdate = "TruckUpdate";
	String printError = "PrintError";
	String ptoResponse = "PTOResponse";
	String inventoryResponse = "InventoryResponse";
	String masterDataError = "MasterDataError";
	String isCurrentWorkOrder = "IsCurrentWorkOrder";
	String activityId = "ActivityID";
	String userSentMessage = "UserSentMessage";
	String notificationKey = "Notification";
	String jobStatusSummary = "JobStatusSummary";
	String paymentSummary = "PaymentSummary";
	String commStatusKey = "CommStatus";
	
	/**
	 * Record names for session, machine and job data; sessionInfo supplies LoginStatus and
	 * IsMasterDataReceived, and machineInfo supplies UserCulture.
	 */
	String sessionInfo = "SessionInfo";
    String persistentSessionInfo = "PersistentSessionInfo";
    String machineInfo = "MachineInfo";
    String jobInfo = "JobInfo";
    String equipment = "Equipment";
    String service = "Service";
    String comment = "Comment";
    String payment = "Payment";
    String problemCode = "ProblemCode";
    String taskCode = "TaskCode";
    String findingCode = "FindingCode";
    String fixCode = "FixCode";
    String faultCode = "FaultCode";
    String survey = "Survey" ;
    String customerSurvey = "CustomerSurvey";
    String signalMeasure = "SignalMeasure";
    String material = "Material";
    String task = "Task";

	/**
	 * Interface methods are implicitly public and abstract; this one takes a RequestInfo and
	 * returns an OperationResult describing the load.
	 */
	abstract OperationResult loadJob(RequestInfo requestInfo);

	abstract OperationResult loadJobSummary(RequestInfo requestInfo);

	/**
	 * Together with isOnline, exposes the connection side of the data layer.
	 */
	abstract void refresh();

	abstract boolean isOnline();

	/**
	 * Returns the ScreenDefinition for the given table name.
	 */
	abstract ScreenDefinition loadRecord(final String table);

	/**
	 * Selects the work order that later job operations refer to, identified by its UID string.
	 */
	abstract void setCurrentWorkOrder(final String workOrderUid);

	/**
	 * Takes a raw List, so the element type of the saved values is not fixed by this signature.
	 */
	abstract void saveRecords(final List values);
}
