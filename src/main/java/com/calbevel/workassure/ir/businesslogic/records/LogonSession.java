/*
 * Key/value record for a logon session, built on BaseItem over a TreeNode. The KEY_ constants give
 * the exact entry names. Each private getter reads through the inherited getValue and each setter
 * writes through super.setValue under one of those names, so the class holds no instance fields of
 * its own. Every value, whether flag, count, date or identifier, passes in and out as a string.
 * Only the constructor that takes a byte can be called from outside the class.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.framework.model.TreeNode;

/**
 * Key/value record holding the data of a logon session.
 */
final class LogonSession extends BaseItem {
    /**
     * The stored key is "IsSignalRequestPending", with an Is prefix that the constant name lacks.
     */
    public static final String KEY_SIGNAL_REQUEST_PENDING = "IsSignalRequestPending";
	public static final String KEY_WORK_ORDER_SUBSCRIPTION = "WorkOrderSubscription";
	public static final String KEY_IS_MASTER_DATA_RECEIVED = "IsMasterDataReceived";
	public static final String KEY_PASSWORD_STATUS = "PasswordStatus";
	public static final String KEY_IS_IVR_REQUEST_PENDING = "IsIVRRequestPending";
	public static final String KEY_TRUCK_LOGON = "TruckLogon";
	public static final String KEY_TRUCK_STATUS_DESC = "TruckStatusDesc";
	public static final String KEY_TECH_STATUS = "TechStatus";
	public static final String KEY_TECH_STATUS_DESC = "TechStatusDesc";
	public static final String KEY_SESSION_DATE = "SessionDate";
	/**
	 * The constant is KEY_REDIAL but the stored key is "RedialKey", which the getRedialKey pair
	 * uses.
	 */
	public static final String KEY_REDIAL = "RedialKey";
	/**
	 * Permission flag keys; each is read and written as a string by the matching getAllow/setAllow
	 * pair below.
	 */
	public static final String KEY_ALLOW_TRUCK_STATUS = "AllowTruckStatus";
	public static final String KEY_ALLOW_INVENTORY = "AllowInventory";
	/**
	 * This line also declares KEY_ALLOW_CANCEL after KEY_ALLOW_DATE_RANGE.
	 */
	public static final String KEY_ALLOW_DATE_RANGE = "AllowDateRange";	public static final String KEY_ALLOW_CANCEL = "AllowCancel";
	public static final String KEY_ALLOW_NOT_DONE = "AllowNotDone";
	public static final String KEY_ALLOW_COMPLETE = "AllowComplete";
	public static final String KEY_ALLOW_GPS_UPDATE = "AllowGPSUpdate";
    	public static final String KEY_ALLOW_PROGRESSIVE_DISPLAY = "AllowProgressiveDisplay";
	public static final String KEY_ALLOW_TIME_CARD = "AllowTimeCard";
    public static final String KEY_ALLOW_IVR_CALL = "AllowIVRCall";
    public static final String KEY_ALLOW_MANUAL_IVR_CALL = "AllowManualIVRCall";
    public static final String KEY_ALLOW_JOB_DURATION = "AllowJobDuration";
    public static final String KEY_ALLOW_APPLY_PTO = "AllowApplyPTO";
    /**
     * Stored as "DisAllowDispatchMessage", with a capital A inside the word.
     */
    public static final String KEY_DISALLOW_DISPATCH_MESSAGE = "DisAllowDispatchMessage";
    public static final String KEY_ALLOW_EST_START_TIME_CHANGE = "AllowEstStartTimeChange";
    public static final String KEY_LOGIN_ID = "LoginID";
    public static final String KEY_ALLOW_ODOMETER_ENTRY = "AllowOdometerEntry";
	
	public static final String KEY_ALLOW_EMAIL_RECEIPTS = "AllowEmailReceipts";
	public static final String KEY_ALLOW_COMMUTE = "AllowCommute";
	public static final String KEY_ALLOW_DISTRIBUTION_LIST = "AllowDistributionList";
	public static final String KEY_ALLOW_BUSINESS_UNIT = "AllowBusinessUnit";
	public static final String KEY_ALLOW_LOGGED_ON_USER = "AllowLoggedOnUser";	
	public static final String KEY_COMMUTE_START = "CommuteStart";
	/**
	 * This line also declares KEY_WORK_ORDER_UID after KEY_COMMUTE_START_DAY.
	 */
	public static final String KEY_COMMUTE_START_DAY = "CommuteStartDay";	public static final String KEY_WORK_ORDER_UID = "WorkOrderUID"; 
	public static final String KEY_PASSWORD_ERROR_TEXT = "PasswordErrorText"; 
	public static final String KEY_ACTIVE_JOB_UID = "ActiveJobUID"; 
	public static final String KEY_AVAILABLE_PTO = "AvailablePTO";
	public static final String KEY_IS_SYS_CLOCK_SYNC_NOTIFY = "IsSysClockSyncNotify"; 
	public static final String KEY_USER_UID = "UserUID";
	public static final String KEY_STATUS_DATE_TIME = "StatusDateTime";
	public static final String KEY_LOGIN_STATUS = "LoginStatus";
	public static final String KEY_IS_A_NEW_LOGON = "IsANewLogon";
	public static final String KEY_PM_PARTITION_ID = "PMPartitionID";
	public static final String KEY_LANGUAGE_USED = "LanguageUsed";
	public static final String KEY_IS_REDIRECT = "IsRedirect";
	public static final String KEY_PRIVILEGE_LIST = "PrivilegeList";
	/**
	 * These two entries use the short keys "TZ" and "DST", read by getTz and getDst.
	 */
	public static final String KEY_TZ = "TZ";
	public static final String KEY_DST = "DST";
	public static final String KEY_USER_BUID = "UserBUID";
	/**
	 * GPS settings are kept as strings; nothing here checks units or parses numbers, so callers
	 * convert them.
	 */
	public static final String KEY_GPS_POLL_INTERVAL = "GPSPollInterval";
	public static final String KEY_GPS_WOBBLE = "GPSWobble";
	public static final String KEY_NUM_OF_GPS_SAMPLES = "NumOfGPSSamples";
	public static final String KEY_GPS_SAMPLING_INTERVAL = "GPSSamplingInterval";
	public static final String KEY_LOGON_REQUEST_ID = "LogonRequestID";
	public static final String KEY_SESSION_DURATION = "SessionDuration";
	public static final String KEY_DAYS_TO_EXPIRE_PASSWORD = "DaysToExpirePassword";
	public static final String KEY_TARGET_VERSION = "TargetVersion";
	public static final String KEY_GRACE_PERIOD = "GracePeriod";
	public static final String KEY_ERROR_CODE = "ErrorCode";
	
	
	/**
	 * Truck error and status entries, separate from the TruckLogon and TruckStatusDesc keys
	 * declared above.
	 */
	public static final String KEY_TRUCK_ERROR_CODE = "TruckErrorCode"; 
	public static final String KEY_TRUCK_ERROR_MSG = "TruckErrorMsg"; 
	public static final String KEY_TRUCK_STATUS = "TruckStatus"; 
	public static final String KEY_TRUCK_STATUS_DATE_TIME = "TruckStatusDateTime";

	
	/**
	 * Private constructor; outside code uses the one below, which likewise just hands the tree
	 * node to BaseItem.
	 */
	private LogonSession(TreeNode treeNode) {
        super(treeNode);        
    }

    public LogonSession(TreeNode treeNode, byte unused) {
        super(treeNode);
    }
	
	/**
	 * Reads the "LoginID" entry; setLoginId writes the same key.
	 */
	private String getLoginId() {
        return getValue(KEY_LOGIN_ID);
    }

    private void setLoginId(String loginId) {
        super.setValue(KEY_LOGIN_ID, loginId);
    }
    
    /**
     * Reads the "UserUID" entry, with the upper-case UID kept in the stored key.
     */
    private String getUserUid() {
        return getValue(KEY_USER_UID);
    }

    private void setUserUid(String userUid) {
        super.setValue(KEY_USER_UID, userUid);
    }
    
    /**
     * The stored key keeps its upper-case form, "PMPartitionID", though the method name is camel
     * case.
     */
    private String getPmPartitionId() {
        return getValue(KEY_PM_PARTITION_ID);
    }

    private void setPmPartitionId(String pmPartitionId) {
        super.setValue(KEY_PM_PARTITION_ID, pmPartitionId);
    }
    
    /**
     * Status date-time is stored as text; no format is checked here.
     */
    private String getStatusDateTime() {
        return getValue(KEY_STATUS_DATE_TIME);
    }

    private void setStatusDateTime(String statusDateTime) {
        super.setValue(KEY_STATUS_DATE_TIME, statusDateTime);
    }
    
    /**
     * Reads and writes "LoginStatus" as a plain string.
     */
    private String getLoginStatus() {
        return getValue(KEY_LOGIN_STATUS);
    }

    private void setLoginStatus(String loginStatus) {
        super.setValue(KEY_LOGIN_STATUS, loginStatus);
    }
    
    /**
     * Stored under "IsANewLogon"; the value is a string, not a boolean.
     */
    private String getIsANewLogon() {
        return getValue(KEY_IS_A_NEW_LOGON);
    }

    private void setIsANewLogon(String isANewLogon) {
        super.setValue(KEY_IS_A_NEW_LOGON, isANewLogon);
    }
    
    /**
     * Reads and writes the "LanguageUsed" entry.
     */
    private String getLanguageUsed() {
        return getValue(KEY_LANGUAGE_USED);
    }

    private void setLanguageUsed(String languageUsed) {
        super.setValue(KEY_LANGUAGE_USED, languageUsed);
    }
    
    /**
     * "IsRedirect" flag, passed through as text.
     */
    private String getIsRedirect() {
        return getValue(KEY_IS_REDIRECT);
    }

    private void setIsRedirect(String isRedirect) {
        super.setValue(KEY_IS_REDIRECT, isRedirect);
    }
    
    /**
     * The privilege list is held as one string; any splitting is left to callers.
     */
    private String getPrivilegeList() {
        return getValue(KEY_PRIVILEGE_LIST);
    }

    private void setPrivilegeList(String privilegeList) {
        super.setValue(KEY_PRIVILEGE_LIST, privilegeList);
    }
    
    /**
     * Accessor pair for the "TZ" entry.
     */
    private String getTz() {
        return getValue(KEY_TZ);
    }

    private void setTz(String tz) {
        super.setValue(KEY_TZ, tz);
    }
    
    /**
     * Accessor pair for the "DST" entry.
     */
    private String getDst() {
        return getValue(KEY_DST);
    }

    private void setDst(String dst) {
        super.setValue(KEY_DST, dst);
    }

    /**
     * Stored key is "UserBUID", upper-case unlike the method name.
     */
    private String getUserBuid() {
        return getValue(KEY_USER_BUID);
    }

    private void setUserBuid(String userBuid) {
        super.setValue(KEY_USER_BUID, userBuid);
    }

    /**
     * Stored key "GPSPollInterval"; value passed through unparsed.
     */
    private String getGpsPollInterval() {
        return getValue(KEY_GPS_POLL_INTERVAL);
    }

    private void setGpsPollInterval(String gpsPollInterval) {
        super.setValue(KEY_GPS_POLL_INTERVAL, gpsPollInterval);
    }

    /**
     * Stored key "GPSWobble".
     */
    private String getGpsWobble() {
        return getValue(KEY_GPS_WOBBLE);
    }

    private void setGpsWobble(String gpsWobble) {
        super.setValue(KEY_GPS_WOBBLE, gpsWobble);
    }

    /**
     * Sample count stored as text under "NumOfGPSSamples".
     */
    private String getNumOfGpsSamples() {
        return getValue(KEY_NUM_OF_GPS_SAMPLES);
    }

    private void setNumOfGpsSamples(String numOfGpsSamples) {
        super.setValue(KEY_NUM_OF_GPS_SAMPLES, numOfGpsSamples);
    }

    /**
     * Stored key "GPSSamplingInterval"; callers convert the string.
     */
    private String getGpsSamplingInterval() {
        return getValue(KEY_GPS_SAMPLING_INTERVAL);
    }

    private void setGpsSamplingInterval(String gpsSamplingInterval) {
        super.setValue(KEY_GPS_SAMPLING_INTERVAL, gpsSamplingInterval);
     }

    /**
     * Stored key "LogonRequestID", upper-case ID.
     */
    private String getLogonRequestId() {
        return getValue(KEY_LOGON_REQUEST_ID);
    }

    private void setLogonRequestId(String logonRequestId) {
        super.setValue(KEY_LOGON_REQUEST_ID, logonRequestId);
    }

    /**
     * Session duration kept as a string under "SessionDuration".
     */
    private String getSessionDuration() {
        return getValue(KEY_SESSION_DURATION);
    }

    private void setSessionDuration(String sessionDuration) {
        super.setValue(KEY_SESSION_DURATION, sessionDuration);
    }

    /**
     * Day count stored as text under "DaysToExpirePassword".
     */
    private String getDaysToExpirePassword() {
        return getValue(KEY_DAYS_TO_EXPIRE_PASSWORD);
    }

    private void setDaysToExpirePassword(String daysToExpirePassword) {
        super.setValue(KEY_DAYS_TO_EXPIRE_PASSWORD, daysToExpirePassword);
    }

    /**
     * Reads and writes "TargetVersion" as text.
     */
    private String getTargetVersion() {
        return getValue(KEY_TARGET_VERSION);
    }

    private void setTargetVersion(String targetVersion) {
        super.setValue(KEY_TARGET_VERSION, targetVersion);
    }

    /**
     * Grace period kept as a string under "GracePeriod".
     */
    private String getGracePeriod() {
        return getValue(KEY_GRACE_PERIOD);
    }

    private void setGracePeriod(String gracePeriod) {
        super.setValue(KEY_GRACE_PERIOD, gracePeriod);
    }
    
    /**
     * Session-level "ErrorCode", distinct from the "TruckErrorCode" entry.
     */
    private String getErrorCode() {
        return getValue(KEY_ERROR_CODE);
    }

    private void setErrorCode(String errorCode) {
        super.setValue(KEY_ERROR_CODE, errorCode);
    }

    /**
     * Reads and writes "TruckStatus"; the description lives under a separate key.
     */
    private String getTruckStatus() {
        return getValue(KEY_TRUCK_STATUS);
    }

    private void setTruckStatus(String truckStatus) {
        super.setValue(KEY_TRUCK_STATUS, truckStatus);
    }

    /**
     * Truck status date-time held as text.
     */
    private String getTruckStatusDateTime() {
        return getValue(KEY_TRUCK_STATUS_DATE_TIME);
    }

    private void setTruckStatusDateTime(String truckStatusDateTime) {
        super.setValue(KEY_TRUCK_STATUS_DATE_TIME, truckStatusDateTime);
    }
    
    /**
     * Works on the "IsSignalRequestPending" key, not "SignalRequestPending".
     */
    private String getIsSignalRequestPending() {
        return getValue(KEY_SIGNAL_REQUEST_PENDING);
    }

    private void setIsSignalRequestPending(String isSignalRequestPending) {
        super.setValue(KEY_SIGNAL_REQUEST_PENDING, isSignalRequestPending);
    }
    
    /**
     * Reads and writes the "WorkOrderSubscription" entry.
     */
    private String getWorkOrderSubscription() {
        return getValue(KEY_WORK_ORDER_SUBSCRIPTION);
    }

    private void setWorkOrderSubscription(String workOrderSubscription) {
        super.setValue(KEY_WORK_ORDER_SUBSCRIPTION, workOrderSubscription);
    }
    
    /**
     * "IsMasterDataReceived" flag, stored as text.
     */
    private String getIsMasterDataReceived() {
        return getValue(KEY_IS_MASTER_DATA_RECEIVED);
    }

    private void setIsMasterDataReceived(String isMasterDataReceived) {
        super.setValue(KEY_IS_MASTER_DATA_RECEIVED, isMasterDataReceived);
    }
    
    /**
     * Reads and writes "PasswordStatus"; the error text uses its own key.
     */
    private String getPasswordStatus() {
        return getValue(KEY_PASSWORD_STATUS);
    }

    private void setPasswordStatus(String passwordStatus) {
        super.setValue(KEY_PASSWORD_STATUS, passwordStatus);
    }
    
    /**
     * Stored key is "IsIVRRequestPending", upper-case IVR.
     */
    private String getIsIvrRequestPending() {
        return getValue(KEY_IS_IVR_REQUEST_PENDING);
    }

    private void setIsIvrRequestPending(String isIvrRequestPending) {
        super.setValue(KEY_IS_IVR_REQUEST_PENDING, isIvrRequestPending);
    }
    
    /**
     * Reads and writes "TruckLogon".
     */
    private String getTruckLogon() {
        return getValue(KEY_TRUCK_LOGON);
    }

    private void setTruckLogon(String truckLogon) {
        super.setValue(KEY_TRUCK_LOGON, truckLogon);
    }
    
    /**
     * Description text for the truck status, key "TruckStatusDesc".
     */
    private String getTruckStatusDesc() {
        return getValue(KEY_TRUCK_STATUS_DESC);
    }

    private void setTruckStatusDesc(String truckStatusDesc) {
        super.setValue(KEY_TRUCK_STATUS_DESC, truckStatusDesc);
    }
    
    /**
     * Reads and writes "TechStatus"; its description is separate.
     */
    private String getTechStatus() {
        return getValue(KEY_TECH_STATUS);
    }

    private void setTechStatus(String techStatus) {
        super.setValue(KEY_TECH_STATUS, techStatus);
    }
    
    /**
     * Description text for the tech status, key "TechStatusDesc".
     */
    private String getTechStatusDesc() {
        return getValue(KEY_TECH_STATUS_DESC);
    }

    private void setTechStatusDesc(String techStatusDesc) {
        super.setValue(KEY_TECH_STATUS_DESC, techStatusDesc);
    }
    
    /**
     * Permission flag "AllowTruckStatus".
     */
    private String getAllowTruckStatus() {
        return getValue(KEY_ALLOW_TRUCK_STATUS);
    }

    private void setAllowTruckStatus(String allowTruckStatus) {
        super.setValue(KEY_ALLOW_TRUCK_STATUS, allowTruckStatus);
    }
    
    /**
     * Session date kept as a string under "SessionDate".
     */
    private String getSessionDate() {
        return getValue(KEY_SESSION_DATE);
    }

    private void setSessionDate(String sessionDate) {
        super.setValue(KEY_SESSION_DATE, sessionDate);
    }
    
    /**
     * Pair for the "RedialKey" entry named by KEY_REDIAL.
     */
    private String getRedialKey() {
        return getValue(KEY_REDIAL);
    }

    private void setRedialKey(String redialKey) {
        super.setValue(KEY_REDIAL, redialKey);
    }
    
    /**
     * Permission flag "AllowInventory".
     */
    private String getAllowInventory() {
        return getValue(KEY_ALLOW_INVENTORY);
    }

    private void setAllowInventory(String allowInventory) {
        super.setValue(KEY_ALLOW_INVENTORY, allowInventory);
    }
    
    /**
     * Permission flag "AllowDateRange".
     */
    private String getAllowDateRange() {
        return getValue(KEY_ALLOW_DATE_RANGE);
    }

    private void setAllowDateRange(String allowDateRange) {
        super.setValue(KEY_ALLOW_DATE_RANGE, allowDateRange);
    }
    
    /**
     * Permission flag "AllowCancel", whose constant shares a line with KEY_ALLOW_DATE_RANGE.
     */
    private String getAllowCancel() {
        return getValue(KEY_ALLOW_CANCEL);
    }

    private void setAllowCancel(String allowCancel) {
        super.setValue(KEY_ALLOW_CANCEL, allowCancel);
    }
    
    /**
     * Permission flag "AllowNotDone".
     */
    private String getAllowNotDone() {
        return getValue(KEY_ALLOW_NOT_DONE);
    }

    private void setAllowNotDone(String allowNotDone) {
        super.setValue(KEY_ALLOW_NOT_DONE, allowNotDone);
    }
    
    /**
     * Permission flag "AllowComplete".
     */
    private String getAllowComplete() {
        return getValue(KEY_ALLOW_COMPLETE);
    }

    private void setAllowComplete(String allowComplete) {
        super.setValue(KEY_ALLOW_COMPLETE, allowComplete);
    }
    
    /**
     * Stored key "AllowGPSUpdate", upper-case GPS.
     */
    private String getAllowGpsUpdate() {
        return getValue(KEY_ALLOW_GPS_UPDATE);
    }

    private void setAllowGpsUpdate(String allowGpsUpdate) {
        super.setValue(KEY_ALLOW_GPS_UPDATE, allowGpsUpdate);
    }
    
    /**
     * Permission flag "AllowProgressiveDisplay".
     */
    private String getAllowProgressiveDisplay() {
        return getValue(KEY_ALLOW_PROGRESSIVE_DISPLAY);
    }

    private void setAllowProgressiveDisplay(String AllowProgressiveDisplay) {
        super.setValue(KEY_ALLOW_PROGRESSIVE_DISPLAY, AllowProgressiveDisplay);
    }

    /**
     * Permission flag "AllowTimeCard".
     */
    private String getAllowTimeCard() {
        return getValue(KEY_ALLOW_TIME_CARD);
    }

    private void setAllowTimeCard(String AllowTimeCard) {
        super.setValue(KEY_ALLOW_TIME_CARD, AllowTimeCard);
    }

    /**
     * Stored key "AllowIVRCall", upper-case IVR.
     */
    private String getAllowIvrCall() {
        return getValue(KEY_ALLOW_IVR_CALL);
    }

    private void setAllowIvrCall(String AllowIvrCall) {
        super.setValue(KEY_ALLOW_IVR_CALL, AllowIvrCall);
    }
    
    /**
     * Stored key "AllowManualIVRCall".
     */
    private String getAllowManualIvrCall() {
        return getValue(KEY_ALLOW_MANUAL_IVR_CALL);
    }

    private void setAllowManualIvrCall(String AllowManualIvrCall) {
        super.setValue(KEY_ALLOW_MANUAL_IVR_CALL, AllowManualIvrCall);
    }

    /**
     * Permission flag "AllowJobDuration".
     */
    private String getAllowJobDuration() {
        return getValue(KEY_ALLOW_JOB_DURATION);
    }

    private void setAllowJobDuration(String AllowJobDuration) {
        super.setValue(KEY_ALLOW_JOB_DURATION, AllowJobDuration);
    }

    /**
     * Stored key "AllowApplyPTO", upper-case PTO.
     */
    private String getAllowApplyPto() {
        return getValue(KEY_ALLOW_APPLY_PTO);
    }

    private void setAllowApplyPto(String AllowApplyPto) {
        super.setValue(KEY_ALLOW_APPLY_PTO, AllowApplyPto);
    }
    
    /**
     * Works on "DisAllowDispatchMessage", spelled with the inner capital A.
     */
    private String getDisAllowDispatchMessage() {
        return getValue(KEY_DISALLOW_DISPATCH_MESSAGE);
    }

    private void setDisAllowDispatchMessage(String DisAllowDispatchMessage) {
        super.setValue(KEY_DISALLOW_DISPATCH_MESSAGE, DisAllowDispatchMessage);
    }

    /**
     * Permission flag "AllowEstStartTimeChange".
     */
    private String getAllowEstStartTimeChange() {
        return getValue(KEY_ALLOW_EST_START_TIME_CHANGE);
    }

    private void setAllowEstStartTimeChange(String AllowEstStartTimeChange) {
        super.setValue(KEY_ALLOW_EST_START_TIME_CHANGE, AllowEstStartTimeChange);
    }

    /**
     * Permission flag "AllowOdometerEntry".
     */
    private String getAllowOdometerEntry() {
        return getValue(KEY_ALLOW_ODOMETER_ENTRY);
    }

    private void setAllowOdometerEntry(String AllowOdometerEntry) {
        super.setValue(KEY_ALLOW_ODOMETER_ENTRY, AllowOdometerEntry);
    }
    
    /**
     * Permission flag "AllowEmailReceipts".
     */
    private String getAllowEmailReceipts() {
        return getValue(KEY_ALLOW_EMAIL_RECEIPTS);
    }

    private void setAllowEmailReceipts(String AllowEmailReceipts) {
        super.setValue(KEY_ALLOW_EMAIL_RECEIPTS, AllowEmailReceipts);
    }
    
    /**
     * Permission flag "AllowCommute".
     */
    private String getAllowCommute() {
        return getValue(KEY_ALLOW_COMMUTE);
    }

    private void setAllowCommute(String AllowCommute) {
        super.setValue(KEY_ALLOW_COMMUTE, AllowCommute);
    }

    /**
     * Permission flag "AllowDistributionList".
     */
    private String getAllowDistributionList() {
        return getValue(KEY_ALLOW_DISTRIBUTION_LIST);
    }

    private void setAllowDistributionList(String AllowDistributionList) {
        super.setValue(KEY_ALLOW_DISTRIBUTION_LIST, AllowDistributionList);
    }
    
    /**
     * Permission flag "AllowBusinessUnit".
     */
    private String getAllowBusinessUnit() {
        return getValue(KEY_ALLOW_BUSINESS_UNIT);
    }

    private void setAllowBusinessUnit(String AllowBusinessUnit) {
        super.setValue(KEY_ALLOW_BUSINESS_UNIT, AllowBusinessUnit);
    }

    /**
     * Permission flag "AllowLoggedOnUser".
     */
    private String getAllowLoggedOnUser() {
        return getValue(KEY_ALLOW_LOGGED_ON_USER);
    }

    private void setAllowLoggedOnUser(String AllowLoggedOnUser) {
        super.setValue(KEY_ALLOW_LOGGED_ON_USER, AllowLoggedOnUser);
    }

    /**
     * Commute start value, stored as text under "CommuteStart".
     */
    private String getCommuteStart() {
        return getValue(KEY_COMMUTE_START);
    }

    private void setCommuteStart(String CommuteStart) {
        super.setValue(KEY_COMMUTE_START, CommuteStart);
    }

    /**
     * Stored under "CommuteStartDay", separate from "CommuteStart".
     */
    private String getCommuteStartDay() {
        return getValue(KEY_COMMUTE_START_DAY);
    }

    private void setCommuteStartDay(String CommuteStartDay) {
        super.setValue(KEY_COMMUTE_START_DAY, CommuteStartDay);
    }

    /**
     * Stored key "WorkOrderUID", upper-case UID.
     */
    private String getWorkOrderUid() {
        return getValue(KEY_WORK_ORDER_UID);
    }

    private void setWorkOrderUid(String WorkOrderUid) {
        super.setValue(KEY_WORK_ORDER_UID, WorkOrderUid);
    }

    /**
     * Password error message text, key "PasswordErrorText".
     */
    private String getPasswordErrorText() {
        return getValue(KEY_PASSWORD_ERROR_TEXT);
    }

    private void setPasswordErrorText(String PasswordErrorText) {
        super.setValue(KEY_PASSWORD_ERROR_TEXT, PasswordErrorText);
    }
  
    /**
     * Stored key "ActiveJobUID".
     */
    private String getActiveJobUid() {
        return getValue(KEY_ACTIVE_JOB_UID);
    }

    private void setActiveJobUid(String ActiveJobUid) {
        super.setValue(KEY_ACTIVE_JOB_UID, ActiveJobUid);
    }
    
    /**
     * Truck error code, separate from the session "ErrorCode" entry.
     */
    private String getTruckErrorCode() {
        return getValue(KEY_TRUCK_ERROR_CODE);
    }

    private void setTruckErrorCode(String TruckErrorCode) {
        super.setValue(KEY_TRUCK_ERROR_CODE, TruckErrorCode);
    }
    
    /**
     * Truck error message text, key "TruckErrorMsg".
     */
    private String getTruckErrorMsg() {
        return getValue(KEY_TRUCK_ERROR_MSG);
    }

    private void setTruckErrorMsg(String TruckErrorMsg) {
        super.setValue(KEY_TRUCK_ERROR_MSG, TruckErrorMsg);
    }
    
    /**
     * Stored key "AvailablePTO", kept as a string.
     */
    private String getAvailablePto() {
        return getValue(KEY_AVAILABLE_PTO);
    }
    
    private void setAvailablePto(String AvailablePto) {
        super.setValue(KEY_AVAILABLE_PTO, AvailablePto);
    }
    
    /**
     * Stored key "IsSysClockSyncNotify", a string flag.
     */
    private String getIsSysClockSyncNotify() {
        return getValue(KEY_IS_SYS_CLOCK_SYNC_NOTIFY);
    }
    
    private void setIsSysClockSyncNotify(String IsSysClockSyncNotify) {
        super.setValue(KEY_IS_SYS_CLOCK_SYNC_NOTIFY, IsSysClockSyncNotify);
    }
}
