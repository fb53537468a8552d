/*
 * Holds string and char constants for message type identifiers, screen names, separators and a
 * date pattern, with no methods or state. Values are exact, case-sensitive strings, so matching
 * against them needs the spelling as written, not the constant name.
 */
package com.calbevel.workassure.ir.businesslogic.records;

/** Message type names, screen names and formatting constants */
final class MessageConstants {
    /**
     * Several names here share a stem with request names further down, differing only in the last
     * word: PASSWORD_UPDATE, LOGON, HIT and SYNC each appear with both _RESPONSE and _REQUEST.
     */
    public static final String inventoryReconcile = "INVENTORY_RECONCILE";
    public static final String workComplete = "WORK_COMPLETE";
    public static final String eventTimes = "EVENT_TIMES";
    public static final String statusChange = "STATUS_CHANGE";
    public static final String jobDuration = "JOB_DURATION";
    public static final String newJob = "NEW_JOB";
    public static final String miniJob = "MINI_JOB";
    public static final String updateResponse = "UPDATE_RESPONSE";
    /**
     * fsrMessage and fsrMesgRequest further down hold the same string, so the two names cannot be
     * told apart by value.
     */
    public static final String fsrMessage = "FSR_MESG";
    public static final String hitResponse = "HIT_RESPONSE";
    public static final String masterDataUpdate = "MASTER_DATA_UPDATE";
    public static final String endOfMasterData = "END_OF_MASTER_DATA";
    public static final String languageUpdate = "LANGUAGE_UPDATE";
    public static final String masterVersion = "MASTER_VERSION";
    public static final String passwordUpdateResponse = "PASSWORD_UPDATE_RESPONSE";
    public static final String logonResponse = "LOGON_RESPONSE";
    public static final String truckUpdateResponse = "TRUCK_UPDATE_RESPONSE";
    public static final String ptoResponse = "PTO_RESPONSE";
    public static final String inventoryResponse = "INVENTORY_RESPONSE";
    public static final String houseCheckResponse = "HOUSE_CHECK_RESPONSE";
    public static final String transferListResponse = "TRANSFER_LIST_RESPONSE";
    public static final String equipmentTransferResponse = "EQUIPMENT_TRANSFER_RESPONSE";
    public static final String imDone = "IM_DONE";
    public static final String dateTimeUpdate = "DATE_TIME_UPDATE";
    public static final String configUpdate = "CONFIG_UPDATE";
    public static final String dataDictionary = "DATA_DICTIONARY";

    /**
     * A single hash character, kept as a String so it can be concatenated or passed to split; in a
     * regular expression it is an ordinary character.
     */
    public static final String hashSeparator = "#";
    // Screens
    public static final String screenOverviewPayment = "ScreenOverviewPayment";
    public static final String screenSchedule = "ScreenSchedule";
    public static final String screenCableCard = "ScreenCableCard";
    public static final String screenJobNotification = "ScreenJobNotification";
    public static final String screenViewMessage = "ScreenViewMessage";
    public static final String screenComposeMessage = "ScreenComposeMessage";
    public static final String screenSentMessage = "ScreenSentMessage";
    public static final String screenCommentAdd = "ScreenCommentAdd";
    public static final String screenCommentEdit = "ScreenCommentEdit";
    public static final String screenEquipmentAdd = "ScreenEquipmentAdd";
    public static final String screenEquipmentEdit = "ScreenEquipmentEdit";
    public static final String screenPaymentAdd = "ScreenPaymentAdd";
    public static final String screenPaymentEdit = "ScreenPaymentEdit";
    public static final String screenServiceAdd = "ScreenServiceAdd";
    public static final String screenServiceEdit = "ScreenServiceEdit";
    public static final String screenTaskAdd = "ScreenTaskAdd";
    public static final String screenTaskEdit = "ScreenTaskEdit";
    public static final String screenSubscriber = "ScreenSubscriber";
    public static final String screenMaterialAdd = "ScreenMaterialAdd";
    public static final String screenMaterialEdit = "ScreenMaterialEdit";
    public static final String screenFaultCodeAdd = "ScreenFaultCodeAdd";
    public static final String screenFindingCodeAdd = "ScreenFindingCodeAdd";
    public static final String screenFixCodeAdd = "ScreenFixCodeAdd";
    public static final String screenProblemCodeAdd = "ScreenProblemCodeAdd";
    public static final String screenTaskCodeAdd = "ScreenTaskCodeAdd";
    public static final String screenJobDetail = "ScreenJobDetail";
    /**
     * Despite its place among the screens, this value uses the upper-case message form, and it
     * shares its stem with syncRequest below.
     */
    public static final String syncResponse = "SYNC_RESPONSE";

    public static final String emptyString = "";
    public static final String space = " ";
    /**
     * Escaped for regular expressions, so String.split with it breaks on literal pipes; an
     * unescaped pipe would be an empty alternation and split between every character.
     */
    public static final String pipeSeparatorRegex = "\\|";
    /**
     * A char, not a String, so it suits indexOf and character comparisons but needs conversion for
     * APIs taking a String.
     */
    public static final char colonChar = ':';
    public static final String override = "Override";
    /**
     * These screen names without Add or Edit share their stem with the paired constants above,
     * such as ScreenComment and ScreenCommentAdd.
     */
    public static final String screenComment = "ScreenComment";
    public static final String screenEquipment = "ScreenEquipment";
    public static final String screenFaultCode = "ScreenFaultCode";
    public static final String screenFindingCode = "ScreenFindingCode";
    public static final String screenProblemCode = "ScreenProblemCode";
    public static final String screenTaskCode = "ScreenTaskCode";
    public static final String screenFixCode = "ScreenFixCode";
    public static final String screenService = "ScreenService";
    public static final String screenMaterial = "ScreenMaterial";
    public static final String screenPayment = "ScreenPayment";
    public static final String screenSignalMeasure = "ScreenSignalMeasure";
    public static final String screenSurvey = "ScreenSurvey";
    public static final String screenTask = "ScreenTask";
    public static final String screenReceivedMessage = "ScreenReceivedMessage";
    /**
     * The value spells PTO in capitals although the constant name does not, so the string is
     * ScreenPTOSchedule exactly.
     */
    public static final String screenPtoSchedule = "ScreenPTOSchedule";
    public static final String screenActiveJob = "ScreenActiveJob";
    public static final String screenAnnouncement = "ScreenAnnouncement";
    public static final String screenBreak = "ScreenBreak";
    public static final String screenInactiveJob = "ScreenInactiveJob";
    public static final String screenOverviewJobStatus = "ScreenOverviewJobStatus";
    /**
     * Read as a SimpleDateFormat or DateTimeFormatter pattern: four-digit year, then two-digit
     * month and day joined by hyphens; capital MM is the month, whereas mm would mean minutes.
     */
    public static final String dateFormat = "yyyy-MM-dd";
    public static final String screenEquipmentTransfer = "ScreenEquipmentTransfer";
    public static final String screenEquipmentService = "ScreenEquipmentService";
    public static final String screenPreviousVisit = "ScreenPreviousVisit";
    public static final String screenPreviousVisitCode = "ScreenPreviousVisitCode";
    public static final String screenPreviousVisitComment = "ScreenPreviousVisitComment";
    public static final String screenPreviousVisitSignal = "ScreenPreviousVisitSignal";
    public static final String screenPreviousVisitSurvey = "ScreenPreviousVisitSurvey";
    public static final String screenPreviousVisitTask = "ScreenPreviousVisitTask";

    public static final String screenSignature = "ScreenSignature";
    public static final String screenCallHistory = "ScreenCallHistory";
    public static final String screenCallLogEntry = "ScreenCallLogEntry";
    public static final String screenTruckStatus = "ScreenTruckStatus";
    public static final String screenEquipmentReturnReason = "ScreenEquipmentReturnReason";
    public static final String screenSignalComment = "ScreenSignalComment";
    public static final String screenCustomerEmail = "ScreenCustomerEmail";
    public static final String screenReason = "ScreenReason";
    public static final String screenCustomerSurvey = "ScreenCustomerSurvey";
    public static final String screenUserStatus = "ScreenUserStatus";
    /**
     * As with the PTO screen, the value capitalises IVR, giving ScreenIVRCustInfo.
     */
    public static final String screenIvrCustInfo = "ScreenIVRCustInfo";
    public static final String screenBoxHit = "ScreenBoxHit";

    public static final String requestDirections = "REQUEST_DIRECTIONS";
    public static final String requestEquipmentTransfer = "REQUEST_EQUIPMENT_TRANSFER";
    public static final String hitRequest = "HIT_REQUEST";
    public static final String complexHitRequest = "COMPLEX_HIT_REQUEST";
    public static final String equipmentChange = "EQUIPMENT_CHANGE";
    /**
     * Shares its stem with HOUSE_CHECK_RESPONSE above, with REQUEST_ as a prefix rather than a
     * swapped suffix.
     */
    public static final String requestHouseCheck = "REQUEST_HOUSE_CHECK";
    public static final String subscribeWorkorder = "SUBSCRIBE_WORKORDER";
    public static final String passwordUpdateRequest = "PASSWORD_UPDATE_REQUEST";
    public static final String fsrLogoff = "FSR_LOGOFF";
    public static final String requestManualCall = "REQUEST_MANUAL_CALL";
    public static final String msgStatusChange = "MSG_STATUS_CHANGE";
    public static final String fsrMesgRequest = "FSR_MESG";
    public static final String logonRequest = "LOGON_REQUEST";
    public static final String enableUserActivity = "ENABLE_USER_ACTIVITY";
    public static final String subscribeInventory = "SUBSCRIBE_INVENTORY";
    public static final String truckStatus = "TRUCK_STATUS";
    public static final String inContact = "IN_CONTACT";
    public static final String syncRequest = "SYNC_REQUEST";
    public static final String custAck = "CUST_ACK";
    public static final String inventoryUpdate = "INVENTORY_UPDATE";
    public static final String logManualCall = "LOG_MANUAL_CALL";
    public static final String ptoSubmit = "PTO_SUBMIT";
    public static final String ptoStatusChange = "PTO_STATUS_CHANGE";
    /**
     * Likewise shares its stem with TRANSFER_LIST_RESPONSE, as requestEquipmentTransfer does with
     * EQUIPMENT_TRANSFER_RESPONSE.
     */
    public static final String requestTransferList = "REQUEST_TRANSFER_LIST";
}
