package com.calbevel.workassure.ir.businesslogic.records;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.calbevel.workassure.ir.IpConfigKeys;
import com.calbevel.workassure.ir.ProtocolRegistry;
import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.ActionDefinition;
import com.calbevel.workassure.ir.businesslogic.api.DataItem;
import com.calbevel.workassure.ir.businesslogic.api.DataSource;
import com.calbevel.workassure.ir.businesslogic.api.MenuManager;
import com.calbevel.workassure.ir.businesslogic.api.OperationResult;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.api.ResultState;
import com.calbevel.workassure.ir.businesslogic.api.ScreenDefinition;
import com.calbevel.workassure.ir.comm.CommunicationManager;
import com.calbevel.workassure.ir.comm.ConnectionEvent;
import com.calbevel.workassure.ir.comm.codec.PayloadType;
import com.calbevel.workassure.ir.framework.logging.Logger;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.model.Node;
import com.calbevel.workassure.ir.framework.model.TreeNode;
import com.calbevel.workassure.ir.framework.message2.Message;
import com.calbevel.workassure.ir.framework.message2.MessageQueue;
import com.calbevel.workassure.ir.framework.message2.PersistentMessageQueue;
import com.calbevel.workassure.ir.framework.message2.QueueEvent;
import com.calbevel.workassure.ir.framework.message.MessageFormatter;
import com.calbevel.workassure.ir.framework.util.DateUtils;
import com.calbevel.workassure.ir.framework.util.StringUtils;
import com.calbevel.workassure.ir.framework.util.Toaster;
import com.calbevel.workassure.ir.persistence2.NodePersistence;
import com.calbevel.workassure.ir.printer.PrinterException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Processes messages, retrieves and stores data, and implements all other business logic.
 */
public class BusinessLogic implements DataSource {

    // Fields
    private static final String      MENU_ROUTE                         = "MenuRoute";
    private static final String      MENU_CURRENT_JOB                   = "MenuCurrentJob";
    private static final String      MENU_CALL_HISTORY                  = "MenuCallHistory";
    private static final String      LOGIN_ID                           = "LoginID";
    private static final String      SCHEMAS                            = "Schemas";
    private static final String      DEFINITIONS                        = "Definitions";
    private static final String      FROM                               = "From";
    private static final String      STARTUP                            = "Startup";
    /**
     * Record fields hold text, so a flag counts as set only when its value is exactly "1"; ZERO is
     * used the same way in filter expressions such as "DisplayMsg != '0'".
     */
    private static final String      ONE                                = "1";
    private static final String      ZERO                               = "0";
    /**
     * Joined with the machine id to form the sixth header field of every outgoing message, so a
     * machine id of "ABC" is sent as "MIRT|ABC".
     */
    private static final String      MIRT_PREFIX                        = "MIRT|";
    private static final String      INBEEP                             = "inbeep";
    private static final String      OUTBEEP                            = "outbeep";
    /**
     * Intent extra keys for notifications: BEEP carries a beep count from master data and RINGTONE
     * carries either INBEEP, OUTBEEP or a ringtone name passed in by the caller.
     */
    private static final String      BEEP                               = "beep";
    private static final String      RINGTONE                           = "ringtone";
    private static final String      OUTAGE                             = "outage";
    /**
     * Extra keys of the user-message and work-order-message broadcasts; unread_count is always
     * sent as a decimal string built with Integer.toString.
     */
    private static final String      MESSAGE_UID                        = "messageuid";
    private static final String      UNREAD_COUNT                       = "unread_count";
    private static final String      PRIORITY                           = "priority";
    private static final String      IVR_COMMENTS                       = "IVRComments";
    private static final String      MSG_SUBJECT                        = "MsgSubject";
    private static final String      RECIPIENT_LIST                     = "RecipientList";
    private static final String      MSG_TEXT                           = "MsgText";
    private static final String      INSTALL_CNT                        = "InstallCnt";
    private static final String      TASK_COMMENT                       = "TaskComment";
    private static final String      HIT_DATA_1                         = "HitData1";
    private static final String      TRANS_DATE_TIME                    = "TransDateTime";
    private static final String      MENU_PTO_SCHEDULE                  = "MenuPTOSchedule";
    private static final String      MENU_INVENTORY                     = "MenuInventory";
    private static final String      MENU_TRUCK_STATUS                  = "MenuTruckStatus";
    private static final String      HIT_DATA_2                         = "HitData2";
    private static final String      HIT_DATA_3                         = "HitData3";
    private static final String      EQUIPMENT_ID                       = "EquipmentID";
    private static final String      PAYMENT_AMOUNT                     = "PaymentAmount";
    private static final String      OUTLET_LIST                        = "OutletList";
    private static final String      EQUIP_OUTLET_LIST                  = "EquipOutletList";
    private static final String      EQUIP_TYPE_LIST                    = "EquipTypeList";
    private static final String      EQUIP_ID_LIST                      = "EquipIDList";
    private static final String      COMMENT_TYPE_LIST                  = "CommentTypeList";
    private static final String      MATERIAL_RETURN_REASON_LIST        = "MaterialReturnReasonList";

    // Start: Error Message Strings
    private static final String      MSG_ERR_TRUCK_LOGON_REQ            = "MsgErrTruckLogonReq";
    /**
     * Phrase keys handed to JobUtil failure lists for DirectionRequest; the UI shows the matching
     * language text rather than these keys.
     */
    private static final String      MSG_ERR_NO_CURRENT_WORK_ORDER      = "MsgErrNoCurrentWorkOrder";
    // End: Error Message Strings

    private static final byte        RECORD_SEPARATOR_BYTE              = 28;
    /**
     * Keys of the stored nodes that retrieveNode reads back at startup; renaming MACHINE_INFO,
     * MASTER_DATA, USERS or PENDING_TRANSACTION leaves data saved under the old key unread on the
     * next start.
     */
    private static final String      MACHINE_INFO                       = "MachineInfo";
    private static final String      MASTER_DATA                        = "MasterData";
    private static final String      USERS                              = "Users";
    /**
     * Key of the in-memory connection-status node; it is built fresh in refresh and never read
     * from storage, so its values restart empty on each launch.
     */
    private static final String      COMM_STATUS                        = "CommStatus";
    private static final String      PENDING_TRANSACTION                = "PendingTransaction";
    /**
     * Key under which a received data dictionary is saved; loadTransactionDefinitions prefers this
     * stored copy over the bundled resource.
     */
    private static final String      TRANS_DICT                         = "Trans_dict";
    /**
     * Machine-info field that remembers the Android id seen last; checkMachineIdChange compares
     * against it to detect that the stored data came from another device.
     */
    private static final String      DEVICE_ID                          = "DeviceID";

    /**
     * Created by getInstance on first use; static helpers such as showPrintError and
     * handleDirectionRequest reach the shared state through it.
     */
    private static BusinessLogic     instance;
    private static final String      TAG                                = BusinessLogic.class.getSimpleName();
    private static final String      RECORD_SEPARATOR                   = String.valueOf('\u001c');

    /**
     * Created in refresh; scheduled after logon and after master data completes, and cancelled
     * through stopJeopardyTimer.
     */
    private JeopardyTimer            menuRefresher;
    /**
     * While this timer is scheduled, processQueuedMessages returns at once; resumeQueueProcessing
     * cancels it and drains the in queue again.
     */
    PollInQueueTimer                 queueThrottle;

    /**
     * Holds IsConnected, InQSize and OutQSize for the CommStatus screen; SynchronizeRequest reads
     * IsConnected to decide whether to restart the connection.
     */
    private ConnectionState          commStatus;
    /**
     * Replaced wholesale by flushMasterData, so code that keeps its own reference, like
     * processRequest's local master, still sees the previous object until the next call.
     */
    MasterDataLookup                 masterData;

    // Dynamic Data Stores
    private UserLoader               userRegistry;
    /**
     * Persisted device settings: destination address and port, retry and keep-alive values, time
     * zone, daylight-saving flag, LoginID and DeviceID, all read by the header builder and
     * connection setup.
     */
    private DeviceSettings           machineInfo2;
    /**
     * Root of the deferred-transaction tree; each child is keyed by a sequence number from
     * nextPendingKey and holds one incoming transaction as its first child.
     */
    private TreeNode                 pendingTransactions;
    /**
     * The user whose LoginID is stored in machine info at startup, or the one set by the latest
     * LogonRequest; null until either happens, and many screen rules dereference it.
     */
    UserContext                      userSession;
    /**
     * Null when no job is selected or after flushMasterData; loadRecord and
     * updateContextMenuActions apply work-order rules only when it is set.
     */
    private WorkOrder2               currentWorkOrder;

    // Data Support
    private ExceptionTask            printErrorTask;
    /**
     * new Handler() binds to the Looper of the thread that runs refresh, so refresh has to be
     * called from a thread that has one.
     */
    Handler                          handler;

    // Messaging
    private MessageQueue             outQueue, inQueue;
    /**
     * Built in initializeConnection over the two queues; updateConnectionProperties pushes the
     * destination to it and SynchronizeRequest restarts it.
     */
    private CommunicationManager     connection;

    // Control Variables
    private boolean                  initialized = false;


    /**
     * Creates the instance without loading anything; data getters return null until refresh has
     * run on it.
     */
    public static BusinessLogic getInstance() {
        if (instance == null) {
            instance = new BusinessLogic();
        }

        return instance;
    }

    // Interface Methods
    @Override
    public final void refresh() {
        // Steps run in dependency order: queues before the connection that reads them, machine
        // info before the id check, users and machine info before the session, the session before
        // its work order, and the throttle timer before queue draining.
        try {
            Log.w(TAG, "initializing");
            // Set before any step runs, so isOnline reports true from the start of refresh whether
            // or not the later steps succeed.
            initialized = true;

            long now = System.currentTimeMillis();

            // Creates the Handler on this thread before anything else that may post to it.
            createHandler();
            // Opens the persistent in and out queues; initializeConnection hands both to the
            // communication manager, so this has to come first.
            initializeQueueManager();
            initializeConnection();
            // commStatus must exist before queued messages are processed, since every processed
            // message writes InQSize into it.
            createCommStatus();
            loadMasterData();
            loadUsers();
            loadMachineInfo();
            // Runs after loadMachineInfo because it reads and writes DeviceID there; on a device
            // change it flushes the master data and users loaded just above.
            checkMachineIdChange();
            // Loads the message dictionary that sendMessage and the queue readers need to
            // serialize and deserialize transactions.
            loadTransactionDefinitions();
            loadPendingTransactions();
            // Needs both userRegistry and machineInfo2, because the session is the user whose key
            // equals the LoginID saved in machine info.
            loadUserSession();
            // Restores the job saved as WorkOrderUID in the session; it stays null when there is
            // no session or the job is gone.
            loadCurrentWorkOrder();
            createJeopardyTimer();
            // Replays transactions held from an earlier run before new queue traffic is read, but
            // only for a session whose master data has already arrived.
            processPendingTransactions(userSession);
            // processQueuedMessages calls isScheduled on this timer, so it must be created before
            // the first drain.
            createQueueThrottle();
            processQueuedMessages();
            // Enqueues IN_CONTACT with From=Startup; it needs the out queue and machine info for
            // its header.
            sendInContact();
            // Reads the destination from the external config file only when none is stored yet.
            loadIpAddressFromExternalStorage();

            // Elapsed start-up time in milliseconds, written to the log under IR-LoadCache.
            now = System.currentTimeMillis() - now;
            Log.e("IR-LoadCache", "" + now);

            // Last, so the connection sees any address and port just read from external storage.
            updateConnectionProperties();
        }
        catch (Exception ex) {
            // An exception ends refresh at the failing step; fields set by later steps stay as
            // they were, which on a first run means null.
            Logger.getRoot().errorWithCause("BL:Initialize() failed", ex);
        }
    }

    public final boolean isReturnReasonCommentEnabled() {
        // Master-data flag for the return reason comment; reads masterData, so it needs refresh to
        // have run.
        return masterData.isReturnReasonComment();
    }

    public final Map getFieldEditMap(String buid) {
        return masterData.getFieldEditMap(buid);
    }

    public final String getSmsBuid() {
        // Reads SMSBUID from the current work order, so a job must have been selected first.
        return currentWorkOrder.getValue("SMSBUID");
    }

    @Override
    public final boolean isOnline() {
        // Reports the refresh flag, not the link state; connection state is kept in commStatus
        // under IsConnected.
        return initialized;
    }

    public final ConnectionState getCommStatus() {
        return commStatus;
    }

    public final MasterDataLookup getMasterData() {
        return masterData;
    }

    public final UserLoader getUsers() {
        return userRegistry;
    }

    public final UserContext getUserSession() {
        return userSession;
    }

    public final void setUserSession(UserContext userSession) {
        this.userSession = userSession;
    }

    public final WorkOrder2 getCurrentWorkOrder() {
        return currentWorkOrder;
    }

    public final DeviceSettings getMachineInfo() {
        return machineInfo2;
    }

    public final void startJeopardyTimer() {
        // Schedules the timer created by refresh; onUserLogon and completeMasterDataLoad schedule
        // it the same way.
        menuRefresher.schedule();
    }

    public final void stopJeopardyTimer() {
        menuRefresher.cancel();
    }

    public final boolean isFlushMasterDataEnabled() {
        return masterData.isFlushMasterData();
    }

    // Transmission Methods
    public final void sendBinary(BaseObject message) {
        // The transaction type is the object's own key; sendBinaryAs and sendTextAs let the caller
        // name a different type.
        sendMessage(message, message.getKey(), true);
    }

    private void sendBinaryAs(BaseObject message, String transactionType) {
        sendMessage(message, transactionType, true);
    }

    public final void sendText(BaseObject message) {
        // Same as sendBinary but the queued message is marked PayloadType.TEXT instead of BINARY.
        sendMessage(message, message.getKey(), false);
    }

    public final void sendTextAs(BaseObject message, String actionName) {
        sendMessage(message, actionName, false);
    }

    // Broadcast Methods
    private static void broadcastAction(String action) {
        // Broadcasts the action with an empty extras map.
        broadcastIntent(action, new HashMap());
    }

    public static void broadcastWithExtra(String action, String extraKey, String extraValue) {
        // Wraps the single key and value in a map so broadcastIntent can copy it into the intent.
        Map extras = new HashMap();
        extras.put(extraKey, extraValue);
        broadcastIntent(action, extras);
    }

    public final void broadcastBeep(String action, boolean withBeep, boolean useInBeep) {
        Map extras = new HashMap();

        // Beep extras are added only when the caller asks for a beep and master data enables
        // comm-status beeps; otherwise the intent carries no extras.
        if (withBeep && masterData.isCommStatusBeep()) {
            if (useInBeep) {
                // Incoming traffic uses the in-beep count with the "inbeep" ringtone; the else
                // branch uses the out-beep count with "outbeep".
                extras.put(BEEP, masterData.getCommStatusInBeepCount());
                extras.put(RINGTONE, INBEEP);
            }
            else {
                extras.put(BEEP, masterData.getCommStatusOutBeepCount());
                extras.put(RINGTONE, OUTBEEP);
            }
        }

        broadcastIntent(action, extras);
    }

    public final void notifyUserMessage(UserContext user, String defaultRingtone) {
        // Sends no outage text and no new message id, so only the counts and priority change for
        // the receiver.
        notifyUserMessageDetail(user, defaultRingtone, "", "");
    }

    public final void notifyUserMessageDetail(UserContext user, String defaultRingtone, String newOutage, String newUserMessageId) {
        Map extras = new HashMap();

        // The ringtone passed by the caller is sent only together with a beep count; without the
        // message-beep flag neither extra is present.
        if (masterData.isMessageBeep()) {
            extras.put(BEEP, masterData.getMessageBeepCount());
            extras.put(RINGTONE, defaultRingtone);
        }

        extras.put(OUTAGE, newOutage);
        extras.put(MESSAGE_UID, newUserMessageId);
        // Counts messages whose DisplayMsg is not '0' and whose MessageStatus is not '1'; for
        // three messages with (1,0), (1,0) and (0,0) the extra is "2".
        extras.put(UNREAD_COUNT, Integer.toString(JobUtil.filterList(user.getUserMessages().getItems(), String.format("DisplayMsg != '%s' AND MessageStatus != '%s'",ZERO,ONE)).size()));
        // Priority is the highest importance among the user's messages, as reported by the message
        // list.
        extras.put(PRIORITY, user.getUserMessages().getHighestImportance());

        broadcastIntent("com.calbevel.workassure.ir.UserMessage", extras);
    }

    public final void notifyWorkOrderMessage(String defaultRingtone, UserContext user) {
        notifyWorkOrderMessageDetail(defaultRingtone, user, "", "");
    }

    /**
     * Same shape as notifyUserMessageDetail, but counts the user's notifications and takes
     * priority from the job list's jeopardy level.
     */
    public final void notifyWorkOrderMessageDetail(String defaultRingtone, UserContext user, String newOutage, String newWorkOrderMessageId) {
        Map extras = new HashMap();

        if (masterData.isMessageBeep()) {
            extras.put(BEEP, masterData.getMessageBeepCount());
            extras.put(RINGTONE, defaultRingtone);
        }
        extras.put(OUTAGE, newOutage);
        extras.put(MESSAGE_UID, newWorkOrderMessageId);
        // Same filter as the user-message count, applied to notifications: shown and not yet in
        // status '1'.
        extras.put(UNREAD_COUNT, Integer.toString(JobUtil.filterList(user.getNotifications().getItems(), String.format("DisplayMsg != '%s' AND MessageStatus != '%s'", ZERO, ONE)).size()));
        extras.put(PRIORITY, user.getJobs().getJeopardyLevel());

        broadcastIntent("com.calbevel.workassure.ir.WorkOrderMessage", extras);
    }

    public final void onUserLogon(UserContext user) {
        // Menus are relabelled and made visible first, then screen action labels, then the timer
        // starts and both notification broadcasts go out with no ringtone.
        updateMenuStates();
        updateScreenStates();
        menuRefresher.schedule();
        notifyUserMessage(user, "");
        notifyWorkOrderMessage("", user);
    }

    public final void updateContextMenuActions(ScreenDefinition target, Lookup selectedRecord) {
        // Adjusts context actions for the record selected on a list screen; each work-order branch
        // starts from applyEditState and then narrows actions per record, and other screens are
        // handled only by name.
        String screenName = target.getKey();
        boolean isOtherUsersMaterial;

        try {
            // Work-order screens are left alone when no job is current, since every rule below
            // reads the job's EditMode.
            if(target.isWorkOrderScreen()) {
                if(currentWorkOrder != null) {
                    String editMode = currentWorkOrder.getValue("EditMode");

                    if(screenName.equalsIgnoreCase("ScreenComment")) {
                        // Comments stay editable in any edit mode except "RO"; applyEditState
                        // still requires "FE" as well.
                        boolean isActiveWorkOrder = !editMode.equals("RO");

                        // applyEditState returns false and makes every item read-only unless the
                        // screen is writable, EditMode is "FE" and the job is active.
                        if(applyEditState(target, editMode, isActiveWorkOrder)) {
                            Comment comment = (Comment)selectedRecord;

                            if(comment != null) {
                                // A confirmed comment, a comment marked "RO", or one tied to a
                                // signal measure can be neither edited nor deleted.
                                if(comment.getValue("CommentConfirmed").equals(ONE) ||
                                    comment.getValue("CommentEdit").equals("RO") ||
                                    comment.getValue("SignalMeasureRelated").equals(ONE)) {
                                    applyContextAction(target, "ActionEdit", false, false);
                                    applyContextAction(target, "ActionDelete", false, masterData.isDeleteConfirm());
                                }
                                else if(comment.getValue("CommentEdit").equals("MO")) {
                                    applyContextAction(target, "ActionDelete", false, masterData.isDeleteConfirm());
                                }

                                // Verify that screen exists
                                applyContextActionIfAvailable(target, "ActionEdit", "ScreenCommentEdit");
                            }
                        }
                    }
                    else if(screenName.equalsIgnoreCase("ScreenEquipment")) {
                        // Both box-hit actions share one confirmation setting, and they are
                        // offered only when the job's account allows box hits.
                        boolean confirmEquipmentHit = masterData.isEquipmentHitConfirm();
                        boolean isAccountBoxAllowed = masterData.isBoxHitAllowed(currentWorkOrder.getValue("SMSBUID"));
                        boolean isActionBoxHitActive = false;
                        boolean isComplexBoxHitActive = false;

                        EquipmentRecord2 selectedEquipment = (EquipmentRecord2) selectedRecord;
                        // Only a hittable item (IsEquipHittable "1") gets ActionBoxHit; sub-type
                        // "1" turns on ActionComplexBoxHit as well, so both are active together.
                        if(selectedEquipment != null && isAccountBoxAllowed && selectedEquipment.getValue("IsEquipHittable").equals(ONE)) {
                            isActionBoxHitActive = true;
                            if(selectedEquipment.getValue("EquipSubType").equals(ONE)) {
                                isComplexBoxHitActive = true;
                                isActionBoxHitActive = true;
                            }
                        }

                        // Complex first, then plain; each may be switched off again below when its
                        // target screen exists but is hidden.
                        applyContextAction(target, "ActionComplexBoxHit", isComplexBoxHitActive, confirmEquipmentHit);
                        applyContextAction(target, "ActionBoxHit", isActionBoxHitActive, confirmEquipmentHit);

                        // Verify that screen exists
                        applyContextActionIfAvailable(target, "ActionBoxHit", "ScreenBoxHit");
                        applyContextActionIfAvailable(target, "ActionComplexBoxHit", "ScreenCableCard");

                        // Edit rules for equipment run after the box-hit actions, because
                        // applyEditState only touches Edit and Delete.
                        if(applyEditState(target, editMode, true)) {
                            // loadRecord applies the edit screen's own save rules before the
                            // adjustments below.
                            ScreenDefinition editScreen = loadRecord("ScreenEquipmentEdit");
                            if (editScreen != null) {
                                // A hidden edit screen means the Edit action on the list must be
                                // disabled.
                                if (!editScreen.isVisible()) {
                                    applyContextAction(target, "ActionEdit", false, false);
                                } else {
                                    EquipmentRecord2 equipment = (EquipmentRecord2) selectedRecord;
                                    // Equipment that needs no id gets its id, type and outlet
                                    // lists hidden and a remote-confirm checkbox shown instead.
                                    if (!equipment.getValue("EquipIDRequired").equals(ONE)) {
                                        DataItem isRemoteConfirmed;

                                        editScreen.hideItem(EQUIP_OUTLET_LIST);
                                        editScreen.hideItem(EQUIP_TYPE_LIST);
                                        editScreen.hideItem(EQUIP_ID_LIST);
                                        isRemoteConfirmed = editScreen.getDataItem("IsRemoteConfirmed");
                                        // The checkbox is added only once; later calls find the
                                        // existing item and just reset its visibility and required
                                        // flag.
                                        if (isRemoteConfirmed == null) {
                                            isRemoteConfirmed = new DataItem("IsRemoteConfirmed", masterData.getLanguageValueOrKey("IsRemoteConfirmed"), "CheckBox", false, 0, "", "", "IsRemoteConfirmed", "", null, "", "", "", "", "", false);
                                            editScreen.getDataItems().add(isRemoteConfirmed);
                                        }
                                        isRemoteConfirmed.setVisible(true);
                                        isRemoteConfirmed.setRequired(false);
                                        // Marks the edit screen disabled after adjusting it;
                                        // loadRecord sets it enabled again on the next load.
                                        editScreen.setEnabled(false);
                                    }
                                }
                            }
                        }
                    }
                    else if (screenName.equalsIgnoreCase("ScreenFaultCode") ||
                            screenName.equalsIgnoreCase("ScreenFindingCode") ||
                            screenName.equalsIgnoreCase("ScreenProblemCode") ||
                            screenName.equalsIgnoreCase("ScreenTaskCode")) {
                        // Code lists only need the common Edit and Delete rule from
                        // applyEditState.
                        applyEditState(target, editMode, true);
                    }
                    else if(screenName.equalsIgnoreCase("ScreenFixCode")) {
                        boolean isPrimaryFixCodeActive = false;
                        if(applyEditState(target, editMode, true)) {
                            // The primary fix code action depends on the job's business unit
                            // needing a fix code, and only when editing is allowed.
                            isPrimaryFixCodeActive = masterData.isFixCodeNeeded(currentWorkOrder.getValue("SMSBUID"));
                        }

                        applyContextAction(target, "ActionPrimaryFixCode", isPrimaryFixCodeActive, false);
                    }
                    else if(screenName.equalsIgnoreCase("ScreenService")) {
                        if(applyEditState(target, editMode, true)) {
                            ScreenDefinition editScreen = loadRecord("ScreenServiceEdit");
                            if(editScreen != null) {
                                if(!editScreen.isVisible()) {
                                    applyContextAction(target, "ActionEdit", false, false);
                                }
                                else {
                                    ServiceRecord selectedService = (ServiceRecord)selectedRecord;
                                    // A service with zero current and zero ordered counts is fully
                                    // editable; otherwise only the outlet list and install count
                                    // stay writable and the install count becomes required.
                                    if(selectedService.getValue("CurrentCnt").equals(ZERO) &&
                                        selectedService.getValue("OrderedCnt").equals(ZERO)) {
                                        editScreen.setAllItemsReadOnly(false);
                                    }
                                    else {
                                        editScreen.setAllItemsReadOnly(true);
                                        editScreen.setItemReadOnly(OUTLET_LIST, false);
                                        editScreen.setItemReadOnly(INSTALL_CNT, false);
                                        editScreen.setItemRequired(INSTALL_CNT, true);
                                    }

                                    // Disabled after adjustment, the same as the equipment edit
                                    // screen above.
                                    editScreen.setEnabled(false);
                                }
                            }
                        }
                    }
                    else if(screenName.equalsIgnoreCase("ScreenMaterial")) {
                        if(applyEditState(target, editMode, true)) {
                            MaterialRecord material = (MaterialRecord)selectedRecord;
                            // Material entered by a different user (UserUID mismatch with the
                            // logon session) cannot be edited or deleted here.
                            isOtherUsersMaterial = material != null && !getInstance().userSession.getLogonSession().getValue("UserUID").equals(material.getValue("UserUID"));

                            // With no selected material, a confirmed material, or another user's
                            // entry, both Edit and Delete are turned off.
                            if(material == null || material.isConfirmed() || isOtherUsersMaterial) {
                                applyContextAction(target, "ActionEdit", false, false);
                                applyContextAction(target, "ActionDelete", false, masterData.isDeleteConfirm());
                            }

                            // Verify that screen exists
                            applyContextActionIfAvailable(target, "ActionEdit", "ScreenMaterialEdit");
                        }
                    }
                    else if(screenName.equalsIgnoreCase("ScreenPayment")) {
                        if(applyEditState(target, editMode, true)) {
                            PaymentRecord payment = (PaymentRecord)selectedRecord;
                            // A payment whose Action field is empty cannot be edited or deleted.
                            if(payment == null || payment.getValue("Action").equals("")) {
                                applyContextAction(target, "ActionEdit", false, false);
                                applyContextAction(target, "ActionDelete", false, masterData.isDeleteConfirm());
                            }

                            // Verify that screen exists
                            applyContextActionIfAvailable(target, "ActionEdit", "ScreenPaymentEdit");
                        }
                    }
                    else if(screenName.equalsIgnoreCase("ScreenTask")) {
                        if (applyEditState(target, editMode, true)) {
                            TaskRecord selectedTask = (TaskRecord) selectedRecord;

                            // Task Action "*" blocks both Edit and Delete; any other value except
                            // "#" blocks only Delete; "#" keeps both from applyEditState.
                            if (selectedTask.getValue("Action").equals("*")) {
                                applyContextAction(target, "ActionEdit", false, false);
                                applyContextAction(target, "ActionDelete", false, masterData.isDeleteConfirm());
                            }
                            else if (!selectedTask.getValue("Action").equals("#")) {
                                applyContextAction(target, "ActionDelete", false, masterData.isDeleteConfirm());
                            }

                            // Verify that screen exists
                            applyContextActionIfAvailable(target, "ActionEdit", "ScreenTaskEdit");
                        }
                    }
                }
            }
            else if(screenName.equalsIgnoreCase("ScreenReceivedMessage")) {
                // Received-message rows always allow Delete and Read, without confirmation.
                applyContextAction(target, "ActionDelete", true, false);
                applyContextAction(target, "ActionRead", true, false);
            }
            else if(screenName.equalsIgnoreCase("ScreenPTOSchedule")) {
                PtoRequest currentItem = (PtoRequest) selectedRecord;

                boolean isWithdrawActive = false;
                // parseDate may return null, in which case only the "RE" status can enable
                // withdrawal.
                Date startDate = DateUtils.parseDate(currentItem.getValue("PTOStartDate"));
                // A request in status "RE" can always be withdrawn; one in "AP" only while its
                // start date is still after the current date.
                if (currentItem.getValue("PTOStatus").equalsIgnoreCase("RE")) {
                    isWithdrawActive = true;
                }
                else if (startDate != null) {
                    if (startDate.after(DateUtils.currentDate())
                            && currentItem.getValue("PTOStatus").equalsIgnoreCase("AP")) {
                        isWithdrawActive = true;
                    }
                }

                applyContextAction(target, "ActionWithdrawPTO", isWithdrawActive, false);
            }
        }
        catch (Exception ex) {
            // Any failure in these rules is logged with the screen name and leaves the actions as
            // far as they had got.
            Logger.getRoot().errorWithCause("BL:UpdateContextMenuActions() failed for screen: " + screenName, ex);
        }
    }

    public final void sendOutQueueStatus() {
        // Uses the queue size at call time; sendMessage calls this after adding, so the count
        // includes the message just queued.
        commStatus.setValue("OutQSize", Integer.toString(getInstance().outQueue.size()));
        // Broadcasts the comm status without a beep.
        broadcastBeep("com.calbevel.workassure.ir.CommStatus", false, false);
    }

    @Override
    public final OperationResult loadJob(RequestInfo request) {
        // Handlers write their results and outcome into the request's status object, which is
        // returned as is.
        processRequest(request);
        return request.getStatus();
    }

    @Override
    public final OperationResult loadJobSummary(RequestInfo request) {
        processRequest(request);
        return request.getStatus();
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void saveRecords(List request) {
        // Survey rows are saved as one list, while other rows go one by one with a bulk flag.
        boolean isFirst = true;
        int requestsSent = 0;

        for(RequestInfo info : (List<RequestInfo>)request) {
            // A survey request as the first entry saves the whole list at once
            if(isFirst && isSurveyRequest(info)) {
                String transactionType = info.getRequestId();
                if (currentWorkOrder != null) {
                    if (transactionType.equalsIgnoreCase("Survey")) {
                        currentWorkOrder.getSurvey().saveEditList(request, currentWorkOrder);
                    }
                    else if (transactionType.equalsIgnoreCase("CustomerSurvey")) {
                        currentWorkOrder.getCustomerSurvey().applyEdits(request, currentWorkOrder);
                    }
                }
                // Returns after the survey save, so no other entries in the list are processed one
                // by one.
                return;
            }
            ++requestsSent;
            // Every request but the last is marked bulk: for three requests the flags are true,
            // true, false.
            info.setBulkRequest(request.size() != requestsSent);
            loadJobSummary(info);
            isFirst = false;
        }
    }

    @Override
    public final ScreenDefinition loadRecord(String screenName) {
        boolean isActiveWorkOrder;
        String editMode;

        // Logs every screen request under IR-ScreenDefnReq.
        Log.e("IR-ScreenDefnReq", screenName);
        // Screen lookup depends on the current user and work order, so the same name can resolve
        // differently after logon or a job change.
        ScreenDefinition target = ScreenBuilder.getInstance().findScreen(screenName, userSession, currentWorkOrder);
        if (target != null) {
            // Re-enabled on each load; this class calls setEnabled(false) on some edit screens
            // after adjusting them.
            target.setEnabled(true);
        }

        if(target != null) {
            // Comparisons below use the key of the screen actually found, which can differ from
            // the requested name.
            screenName = target.getKey();

            // Plain list screens only need sorting.
            if(screenName.equalsIgnoreCase("ScreenActiveJob") ||
                screenName.equalsIgnoreCase("ScreenAnnouncement") ||
                screenName.equalsIgnoreCase("ScreenBreak") ||
                screenName.equalsIgnoreCase("ScreenInactiveJob") ||
                screenName.equalsIgnoreCase("ScreenOverviewJobStatus") ||
                screenName.equalsIgnoreCase("ScreenOverviewPayment") ||
                screenName.equalsIgnoreCase("ScreenSchedule")) {
                applyAction(target, "ActionSort", true, false);
            }
            else if(screenName.equalsIgnoreCase("ScreenCableCard")) {
                applyAction(target, "ActionSave", true, false);
                applyAction(target, "ActionReset", true, false);
                // All three hit data fields become required on the cable card screen.
                target.setItemRequired(HIT_DATA_1, true);
                target.setItemRequired(HIT_DATA_2, true);
                target.setItemRequired(HIT_DATA_3, true);
            }
            else if(screenName.equalsIgnoreCase("ScreenJobNotification")) {
                applyAction(target, "ActionSort", true, false);
                applyAction(target, "ActionDelete", true, false);
                applyAction(target, "ActionSelectAll", true, false);
            }
            else if(screenName.equalsIgnoreCase("ScreenPTOSchedule")) {
                applyAction(target, "ActionSort", true, false);
                applyAction(target, "ActionRequestPTO", true, false);
            }
            else if(screenName.equalsIgnoreCase("ScreenReceivedMessage")) {
                applyAction(target, "ActionSort", true, false);
                applyAction(target, "ActionCompose", true, false);
                applyAction(target, "ActionDelete", true, false);
                applyAction(target, "ActionSelectAll", true, false);
            }
            else if(screenName.equalsIgnoreCase("ScreenViewMessage")) {
                applyAction(target, "ActionDelete", true, false);
                applyAction(target, "ActionForward", true, false);
                applyAction(target, "ActionReply", true, false);
                applyAction(target, "ActionCompose", true, false);
            }
            else if(screenName.equalsIgnoreCase("ScreenComposeMessage")) {
                applyAction(target, "ActionSend", true, false);
                // Compose starts from empty values, then setComposeFields fills the template text
                // and required flags.
                target.clearValues();
                setComposeFields(target);
            }
            else if(screenName.equalsIgnoreCase("ScreenSentMessage")) {
                applyAction(target, "ActionSort", true, false);
                applyAction(target, "ActionSend", true, false);
            }
            else if(currentWorkOrder != null) {
                editMode = currentWorkOrder.getValue("EditMode");
                if (screenName.equalsIgnoreCase("ScreenComment")) {
                    // Comments can be added while EditMode is anything but "RO"; applyAddState
                    // still insists on "FE" and a writable screen.
                    isActiveWorkOrder = !editMode.equals("RO");

                    if(applyAddState(target, editMode, isActiveWorkOrder)) {
                        // Verify that screen exists
                        applyActionIfAvailable(target, "ActionAdd", "ScreenCommentAdd");
                    }
                }
                else if(screenName.equalsIgnoreCase("ScreenCommentAdd")) {
                    // Add and edit comment screens get Save and Reset under the same rule.
                    applySaveState(target, editMode, !editMode.equals("RO"));
                }
                else if(screenName.equalsIgnoreCase("ScreenCommentEdit")) {
                    if(applySaveState(target, editMode, !editMode.equals("RO"))) {
                        // The comment type cannot be changed once the comment exists, so its list
                        // is hidden on the edit screen.
                        target.hideItem(COMMENT_TYPE_LIST);
                    }
                }
                else if(screenName.equalsIgnoreCase("ScreenEquipment")) {
                    // Account hit is set before applyAddState and depends only on the business
                    // unit and master-data confirmation setting, not on edit mode.
                    applyAction(target, "ActionAccountHit", isAccountBoxAllowed(currentWorkOrder), masterData.isEquipmentHitAccountConfirm());
                    if(applyAddState(target, editMode, true)) {
                        // applyAddState always switches Update and EquipServiceMove off, so they
                        // have to be set again after it.
                        applyAction(target, "ActionUpdate", true, masterData.isEquipmentUpdateConfirm());
                        applyAction(target, "ActionEquipServiceMove", canMoveEquipment(currentWorkOrder), false);

                        // Verify that screen exists
                        applyActionIfAvailable(target, "ActionAdd", "ScreenEquipmentAdd");
                    }
                }
                else if(screenName.equalsIgnoreCase("ScreenEquipmentAdd") || screenName.equalsIgnoreCase("ScreenEquipmentEdit")) {
                    applySaveState(target, editMode, true);
                    // Neither the equipment id list nor the equipment id is required on equipment
                    // add or edit screens.
                    target.setItemRequired(EQUIP_ID_LIST, false);
                    target.setItemRequired(EQUIPMENT_ID, false);
                }
                else if(screenName.equalsIgnoreCase("ScreenPaymentAdd") || screenName.equalsIgnoreCase("ScreenPaymentEdit")) {
                    applySaveState(target, editMode, true);
                    // A payment cannot be saved without an amount.
                    target.setItemRequired(PAYMENT_AMOUNT, true);
                }
                else if(screenName.equalsIgnoreCase("ScreenServiceAdd") ||
                        screenName.equalsIgnoreCase("ScreenServiceEdit") ||
                        screenName.equalsIgnoreCase("ScreenTaskAdd") ||
                        screenName.equalsIgnoreCase("ScreenSubscriber")) {
                    applySaveState(target, editMode, true);
                }
                else if(screenName.equalsIgnoreCase("ScreenTaskEdit")) {
                    applySaveState(target, editMode, true);
                    // Editing a task requires a comment.
                    target.setItemRequired(TASK_COMMENT, true);
                }
                else if(screenName.equalsIgnoreCase("ScreenMaterialAdd")) {
                    applySaveState(target, editMode, true);
                    // New material does not need a return reason; on the edit screen the reason is
                    // read-only instead.
                    target.setItemRequired(MATERIAL_RETURN_REASON_LIST, false);
                }
                else if(screenName.equalsIgnoreCase("ScreenMaterialEdit")) {
                    applySaveState(target, editMode, true);
                    target.setItemReadOnly(MATERIAL_RETURN_REASON_LIST, true);
                }
                else if(screenName.equalsIgnoreCase("ScreenFaultCodeAdd") ||
                        screenName.equalsIgnoreCase("ScreenFindingCodeAdd") ||
                        screenName.equalsIgnoreCase("ScreenFixCodeAdd") ||
                        screenName.equalsIgnoreCase("ScreenProblemCodeAdd") ||
                        screenName.equalsIgnoreCase("ScreenTaskCodeAdd")) {
                    if(applySaveState(target, editMode, true)) {
                        // The outlet list is writable only when master data says the job's
                        // business unit uses outlets.
                        target.setItemReadOnly(OUTLET_LIST, !masterData.isUseOutlet(currentWorkOrder.getValue("SMSBUID")));
                    }
                }
                else if(screenName.equalsIgnoreCase("ScreenJobDetail")) {
                    if(applySaveState(target, editMode, true)) {
                        boolean isActiveUser;
                        boolean isActiveJobUid;
                        boolean isWorkOrderUid;
                        boolean isActionEstStartTimeActive;

                        // Estimated start time: the tech must be in status "EN", allowed to change
                        // it, and either have no active job or have this job as the active one.
                        isActiveUser = userSession.getLogonSession().getValue("TechStatus").equals("EN");
                        isActiveJobUid = !userSession.getLogonSession().getValue("ActiveJobUID").equals("");
                        isWorkOrderUid = userSession.getLogonSession().getValue("ActiveJobUID").equals(userSession.getLogonSession().getValue("WorkOrderUID"));
                        isActionEstStartTimeActive = isActiveUser
                                && userSession.getLogonSession().getValue("AllowEstStartTimeChange").equals(ONE)
                                && (!isActiveJobUid || isWorkOrderUid);
                        applyAction(target, "ActionEstStartTime", isActionEstStartTimeActive, false);

                        // Job duration uses the same test with tech status "IP" and
                        // AllowJobDuration; for TechStatus "IP", AllowJobDuration "1" and an empty
                        // ActiveJobUID the action is enabled.
                        isActiveUser = userSession.getLogonSession().getValue("TechStatus").equals("IP");
                        isActiveJobUid = !userSession.getLogonSession().getValue("ActiveJobUID").equals("");
                        isWorkOrderUid = userSession.getLogonSession().getValue("ActiveJobUID").equals(userSession.getLogonSession().getValue("WorkOrderUID"));
                        boolean isActionJobDurationActive = isActiveUser
                                && userSession.getLogonSession().getValue("AllowJobDuration").equals(ONE)
                                && (!isActiveJobUid || isWorkOrderUid);
                        // Both actions were switched off by applySaveState, so only the flags
                        // computed here can turn them back on.
                        applyAction(target, "ActionJobDuration", isActionJobDurationActive, false);
                    }
                }
                else if(screenName.equalsIgnoreCase("ScreenEquipmentTransfer")) {
                    boolean isRequestEquipmentActive = false;
                    boolean isTransferEquipmentActive = false;

                    // Transfer actions need an available list that is not yet completed; with
                    // items loaded, transfer is offered, otherwise a request for the list.
                    if(currentWorkOrder.getValue("TransferListAvailable").equals(ONE) &&
                        !currentWorkOrder.getValue("TransferCompleted").equals(ONE)) {
                        if(currentWorkOrder.getEquipmentTransfer().size() > 0) {
                            isTransferEquipmentActive = true;
                        }
                        else {
                            isRequestEquipmentActive = true;
                        }
                    }

                    applyAction(target, "ActionRequestEquipment", isRequestEquipmentActive, false);
                    applyAction(target, "ActionTransferEquipment", isTransferEquipmentActive, false);
                }
                else if(screenName.equalsIgnoreCase("ScreenFaultCode")) {
                    if(applyAddState(target, editMode, true)) {
                        // Verify that screen exists
                        applyActionIfAvailable(target, "ActionAdd", "ScreenFaultCodeAdd");
                    }
                }
                else if(screenName.equalsIgnoreCase("ScreenFindingCode")) {
                    if(applyAddState(target, editMode, true)) {
                        // Verify that screen exists
                        applyActionIfAvailable(target, "ActionAdd", "ScreenFindingCodeAdd");
                    }
                }
                else if(screenName.equalsIgnoreCase("ScreenFixCode")) {
                    if(applyAddState(target, editMode, true)) {
                        // Verify that screen exists
                        applyActionIfAvailable(target, "ActionAdd", "ScreenFixCodeAdd");
                    }
                }
                else if(screenName.equalsIgnoreCase("ScreenProblemCode")) {
                    if(applyAddState(target, editMode, true)) {
                        // Verify that screen exists
                        applyActionIfAvailable(target, "ActionAdd", "ScreenProblemCodeAdd");
                    }
                }
                else if(screenName.equalsIgnoreCase("ScreenTaskCode")) {
                    if(applyAddState(target, editMode, true)) {
                        // Verify that screen exists
                        applyActionIfAvailable(target, "ActionAdd", "ScreenTaskCodeAdd");
                    }
                }
                else if(screenName.equalsIgnoreCase("ScreenMaterial")) {
                    if(applyAddState(target, editMode, true)) {
                        // Verify that screen exists
                        applyActionIfAvailable(target, "ActionAdd", "ScreenMaterialAdd");
                    }
                }
                else if(screenName.equalsIgnoreCase("ScreenPayment")) {
                    if(applyAddState(target, editMode, true)) {
                        // Verify that screen exists
                        applyActionIfAvailable(target, "ActionAdd", "ScreenPaymentAdd");
                    }
                }
                else if(screenName.equalsIgnoreCase("ScreenService")) {
                    if(applyAddState(target, editMode, true)) {
                        // Service move depends on the business unit allowing service moves, and is
                        // set after applyAddState has cleared it.
                        applyAction(target, "ActionEquipServiceMove", canMoveService(currentWorkOrder), false);

                        // Verify that screen exists
                        applyActionIfAvailable(target, "ActionAdd", "ScreenServiceAdd");
                    }
                }
                else if(screenName.equalsIgnoreCase("ScreenEquipmentService") ||
                        screenName.equalsIgnoreCase("ScreenPreviousVisit") ||
                        screenName.equalsIgnoreCase("ScreenPreviousVisitCode") ||
                        screenName.equalsIgnoreCase("ScreenPreviousVisitComment") ||
                        screenName.equalsIgnoreCase("ScreenPreviousVisitSignal") ||
                        screenName.equalsIgnoreCase("ScreenPreviousVisitSurvey") ||
                        screenName.equalsIgnoreCase("ScreenPreviousVisitTask")) {
                    applyAction(target, "ActionSort", true, false);
                    applyAction(target, "ActionDefaultActivity", true, false);
                }
                else if(screenName.equalsIgnoreCase("ScreenSignalMeasure")) {
                    boolean isSignalMeasureActive = false;
                    // Save and Reset follow the edit state, while House Check below depends only
                    // on remote measurement being allowed.
                    if(applyAddState(target, editMode, true)) {
                        isSignalMeasureActive = true;
                    }

                    applyAction(target, "ActionSave", isSignalMeasureActive, false);
                    applyAction(target, "ActionReset", isSignalMeasureActive, false);

                    boolean isHouseCheckActive = false;
                    isHouseCheckActive = masterData.isRemoteSignalMeasure(currentWorkOrder.getValue("SMSBUID"));
                    // House check asks for confirmation when master data requires it.
                    applyAction(target, "ActionHouseCheck", isHouseCheckActive, masterData.isHouseCheckConfirm());
                }
                else if(screenName.equalsIgnoreCase("ScreenSignature")) {
                    // A read-only job offers Read instead of Edit on the signature screen; the
                    // other modes offer Edit.
                    boolean isActionReadActive = editMode.equals("RO");
                    applyAction(target, "ActionDefaultActivity", true, false);
                    applyAction(target, "ActionPrint", true, false);
                    applyAction(target, "ActionRead", isActionReadActive, false);
                    applyAction(target, "ActionEdit", !isActionReadActive, false);
                }
                else if(screenName.equalsIgnoreCase("ScreenSurvey")) {
                    boolean isEditModeFe = false;
                    if(applyAddState(target, editMode, true)) {
                        isEditModeFe = true;
                    }

                    // Survey Save and Reset follow whether applyAddState allowed editing.
                    applyAction(target, "ActionSave", isEditModeFe, false);
                    applyAction(target, "ActionReset", isEditModeFe, false);
                }
                else if(screenName.equalsIgnoreCase("ScreenTask")) {
                    if(applyAddState(target, editMode, true)) {
                        // Task update is re-enabled after applyAddState and may ask for
                        // confirmation.
                        applyAction(target, "ActionUpdate", true, masterData.isTaskUpdateConfirm());

                        // Verify that screen exists
                        applyActionIfAvailable(target, "ActionAdd", "ScreenTaskAdd");
                    }
                }
                else if(screenName.equalsIgnoreCase("ScreenCallHistory")) {
                    applyAction(target, "ActionSort", true, false);
                    applyAction(target, "ActionDefaultActivity", true, false);

                    boolean isActionLogManualCallActive = false;
                    // Manual call logging is allowed only when the logon session grants
                    // AllowManualIVRCall.
                    isActionLogManualCallActive = userSession.getLogonSession().getValue("AllowManualIVRCall").equals(ONE);
                    applyAction(target, "ActionLogManualCall", isActionLogManualCallActive, false);

                    // Verify that screen exists
                    applyActionIfAvailable(target, "ActionLogManualCall", "ScreenCallLogEntry");
                }
                else if(screenName.equalsIgnoreCase("ScreenCallLogEntry")) {
                    applyAction(target, "ActionSave", true, false);
                    applyAction(target, "ActionReset", true, false);
                    applyAction(target, "ActionIVRCustInfo", true, false);
                    // A call log entry cannot be saved without IVR comments.
                    target.setItemRequired("IVRComments", true);

                    // Verify that screen exists
                    applyActionIfAvailable(target, "ActionIVRCustInfo", "ScreenIVRCustInfo");
                }
            }
        }

        // Null when no screen matched the name for this user and work order.
        return target;
    }

    @Override
    public final void setCurrentWorkOrder(String workOrderUid) {
        // Looks the job up in the current user's list; an unknown uid leaves currentWorkOrder null
        // while the uid is still saved.
        currentWorkOrder = (WorkOrder2)this.userSession.getJobs().getItem(workOrderUid);

        LogonSession logonSession = this.userSession.getLogonSession();
        // Persisted in the logon session so loadCurrentWorkOrder can restore the same job on the
        // next start.
        logonSession.setValue("WorkOrderUID", workOrderUid);
        logonSession.save();

        // Shows or hides the current-job menus for the new selection.
        updateCurrentJobMenus();

        Log.e("IR-CurrentWorkOrder", workOrderUid);
    }

    private void loadIpAddressFromExternalStorage() {
        String ipAddress = "";
        String port = "";

        // Runs only when both address and port are empty, so a destination set through MachineInfo
        // or CONFIG_UPDATE is never overwritten from the file.
        if (machineInfo2.getPrimaryDestAddr().equals("") && machineInfo2.getPrimaryDestPort().equals("")) {
            try {
                File sdCard = Environment.getExternalStorageDirectory();
                if (sdCard != null) {
                    // The file path is the external storage root plus IpConfigKeys.IP_INI_PATH.
                    File ipconfigFile = new File(sdCard.getAbsolutePath() + IpConfigKeys.IP_INI_PATH);
                    if (ipconfigFile.exists()) {
                        BufferedReader reader = new BufferedReader(new FileReader(ipconfigFile));

                        for (String line; (line = reader.readLine()) != null;) {
                            // Lines are trimmed first, so indented comments and blank lines with
                            // spaces are skipped as well.
                            line = line.trim();

                            if (line.length() == 0 || line.startsWith("#")) {
                                continue;
                            }

                            // Key and value are split at the first "=", so "Port = 5000" yields
                            // key "Port" and value "5000"; a line without "=" is ignored.
                            int index = line.indexOf("=");
                            if (index >= 0) {
                                String key = line.substring(0, index).trim();
                                String value = line.substring(index + 1).trim();
                                // Keys match case-insensitively and a later line for the same key
                                // replaces an earlier one.
                                if ("IPAddress".equalsIgnoreCase(key)) {
                                    ipAddress = value;
                                }
                                else if ("Port".equalsIgnoreCase(key)) {
                                    port = value;
                                }
                            }
                        }
                        reader.close();

                        // Both values have to be present; a file with only an address or only a
                        // port changes nothing.
                        if (!StringUtils.isEmpty(ipAddress) &&
                                !StringUtils.isEmpty(port)) {
                            machineInfo2.setPrimaryDestAddr(ipAddress);
                            machineInfo2.setPrimaryDestPort(port);
                            machineInfo2.save();
                        }

                        Log.e("IR-LoadIPAddressFromExternalStorage", "IPAddress <" + ipAddress + "> Port <" + port + ">");
                    }
                    else {
                        Log.e("IR-LoadIPAddressFromExternalStorage", IpConfigKeys.IP_INI_PATH + " file does not exist");
                    }
                }
                else {
                    Log.e("IR-LoadIPAddressFromExternalStorage", "External Storage not found");
                }
            }
            catch (Exception ex) {
                // Any I/O or parsing failure is logged and leaves the stored destination empty.
                Log.e("IR-LoadIPAddressFromExternalStorage", "External storage not found: " + ex.getMessage());
            }
        }
    }

    // Business Logic Core
    private void processRequest(RequestInfo request) {
        // Fields are copied to locals once, so branches below work on the session, work order and
        // master data as they were when the request arrived.
        String requestName = request.getRequestId();
        UserContext userSession = this.userSession;
        WorkOrder2 currentWorkOrder = this.currentWorkOrder;
        MasterDataLookup master = this.masterData;

        Log.e("IR-ProcessUIRequest", "Request: " + requestName + ", Action: " + request.getAction());

        try {
            // Logon is handled before the session check because it is what creates the session.
            if (requestName.equalsIgnoreCase("LogonRequest")) {
                String loginId = request.getDataValue(LOGIN_ID);
                // An empty LoginID fails the request at once without touching the registry.
                if ("".equals(loginId)) {
                    request.getStatus().setStatus(ResultState.Fail);
                    return;
                }

                UserLoader userRegistry = getInstance().userRegistry;
                // A known user is reused and an unknown one is created in the registry, so logging
                // on twice with the same id keeps one user entry.
                UserContext session = (UserContext) userRegistry.getItem(loginId);
                if (session == null) {
                    session = (UserContext) userRegistry.createItem(loginId);
                }
                // The field is switched to the new user before handleLogon runs, so anything it
                // calls on this object sees that user.
                getInstance().userSession = session;
                session.handleLogon(request);
                // Recomputes the keep-alive for the new user, which is forced to -1 until that
                // user's master data arrives.
                updateConnectionProperties();
            }
            else if (requestName.equalsIgnoreCase("FlushMasterData")) {
                // Drops master data, users, the current job, device settings and pending
                // transactions in one step.
                flushMasterData();
            }
            else if (requestName.equalsIgnoreCase("MachineInfo")) {
                String requestAction = request.getAction();

                // An empty action or ActionRead returns the settings; ActionEdit copies the
                // inputs, saves and reconfigures the connection; any other action does nothing.
                if (!"".equals(requestAction) && !requestAction.equals("ActionRead")) {
                    if (requestAction.equals("ActionEdit")) {
                        JobUtil.copyParams(request.getInputs(), this.machineInfo2);
                        this.machineInfo2.save();
                        updateConnectionProperties();
                    }
                }
                else
                    JobUtil.sendModel(request, this.machineInfo2);
            }
            else if (requestName.equalsIgnoreCase("CommStatus")) {
                // Returns the in-memory comm status node for display.
                JobUtil.sendModel(request, commStatus);
            }
            else if (requestName.equalsIgnoreCase("SettingTable")) {
                master.fillSettingValues(request);
            }
            else if (requestName.equalsIgnoreCase("UserPhraseTable")) {
                master.fillFirstUserPhraseRow(request);
            }
            else if (requestName.equalsIgnoreCase("IRFieldTable")) {
                master.fillIrFields(request);
            }
            else if (requestName.equalsIgnoreCase("SynchronizeRequest")) {
                // The connection is restarted only when it is down and a destination is
                // configured.
                if (!commStatus.getValue("IsConnected").equals(ONE) &&
                        !machineInfo2.getPrimaryDestAddr().equals("") &&
                        !machineInfo2.getPrimaryDestPort().equals("")) {
                    connection.restartConnection();
                }

                // A SYNC_REQUEST goes out only when someone is logged on, carrying that user's
                // LoginID and UserUID.
                if (userSession != null) {
                    EquipmentNode response = new EquipmentNode("SYNC_REQUEST");
                    response.setValue(LOGIN_ID, userSession.getLogonSession().getValue(LOGIN_ID));
                    response.setValue("UserUID", userSession.getLogonSession().getValue("UserUID"));

                    sendText(response);
                }
            }
            else {
                // Everything below needs a logged-on user; without one the request is left
                // untouched.
                if (userSession != null) {
                    if (requestName.equalsIgnoreCase("ActiveJob"))
                        userSession.getJobs().sendSortedJobs(request, true);
                    else if (requestName.equalsIgnoreCase("InactiveJob"))
                        userSession.getJobs().sendSortedJobs(request, false);
                    else if (requestName.equalsIgnoreCase("LogoffRequest"))
                        userSession.handleLogoff(request);
                    else if (requestName.equalsIgnoreCase("SubscribeWorkOrder"))
                        userSession.handleSubscribeWorkOrder(request);
                    else if (requestName.equalsIgnoreCase("PasswordUpdate"))
                        userSession.handlePasswordUpdate(request);
                    else if (requestName.equalsIgnoreCase("UserMessage"))
                        userSession.getUserMessages().handleListAction(request, userSession);
                    else if (requestName.equalsIgnoreCase("UserSentMessage"))
                        userSession.getSentMessages().handlePostAction(request, userSession);
                    else if (requestName.equalsIgnoreCase("Notification"))
                        userSession.getNotifications().handleStatusAction(request, userSession);
                    else if (requestName.equalsIgnoreCase("IVRRequest")) {
                        // IVR request: needs the job passed as the request's original data.
                        LogonSession logonSession = userSession.getLogonSession();
                        WorkOrder2 workOrder = (WorkOrder2) request.getOriginalData();
                        if (workOrder != null) {
                            // The job's call type is set to "OD" only while the message is
                            // serialized and queued, then restored, so the stored job keeps its
                            // own type.
                            String callType = workOrder.getValue("IVRCallType");
                            workOrder.setValue("IVRCallType", "OD");
                            getInstance().sendMessage(workOrder, "REQUEST_MANUAL_CALL", false);
                            // Marks a manual call as outstanding in the logon session and saves
                            // it.
                            logonSession.setValue("IsIVRRequestPending", ONE);
                            workOrder.setValue("IVRCallType", callType);
                            logonSession.save();
                        }
                    }
                    else if (requestName.equalsIgnoreCase("UserPTORequest"))
                        userSession.getPtoRequests().handleAction(request, userSession);
                    else if (requestName.equalsIgnoreCase("SessionInfo"))
                        userSession.handleSessionInfo(request);
                    else if (requestName.equalsIgnoreCase("PersistentSessionInfo"))
                        userSession.handlePersistentSessionInfo(request);
                    else if (requestName.equalsIgnoreCase("JobStatusSummary"))
                        userSession.getJobs().buildJobStatusSummary(request);
                    else if (requestName.equalsIgnoreCase("PaymentSummary"))
                        userSession.getJobs().buildPaymentSummary(request);
                    else if (requestName.equalsIgnoreCase("UserStatus")) {
                        // An empty action reads the user status and ActionEdit changes it; any
                        // other action is ignored.
                        if (request.getAction().equals(""))
                            userSession.handleUserStatus(request);
                        else if (request.getAction().equals("ActionEdit"))
                            userSession.handleUserStatusEdit(request);
                    }
                    else if (requestName.equalsIgnoreCase("Inventory")) {
                        // The whole inventory object is returned as the single result.
                        List recs = new ArrayList();
                        recs.add(userSession.getInventory());
                        request.getStatus().setResults(recs);
                    }
                    else if (requestName.equalsIgnoreCase("InventoryEquipment")) {
                        EquipmentRecordList recordList = userSession.getInventory().getEquipment();
                        // When applyJobByName does not handle the request, only equipment whose
                        // IsActive is not '0' is returned, with the list's read-only state.
                        if (!JobUtil.applyJobByName(request, recordList)) {
                            List filteredRecords = JobUtil.filterList(recordList.getItems(), "IsActive != '0'");
                            request.getStatus().setResultsAndComplete(filteredRecords, recordList.isReadOnly());
                        }
                    }
                    else if (requestName.equalsIgnoreCase("InventoryReconciliation"))
                        userSession.getReconciliation().handleRequest(request, userSession.getInventory(), userSession);
                    else if (requestName.equalsIgnoreCase("InventoryReconcileInfo")) {
                        List recs = new ArrayList();
                        recs.add(userSession.getReconciliation());
                        request.getStatus().setResults(recs);
                    }
                    else if (requestName.equalsIgnoreCase("InventoryEquipmentIDList")) {
                        // Equipment ID choices are active items in status "A", sorted by
                        // EquipmentID.
                        List filteredRecords = JobUtil.filterList(userSession.getInventory().getEquipment().getItems(), String.format("IsActive != '%s' AND EquipmentStatus = '%s'", ZERO, "A"));
                        List recs = JobUtil.sortList(filteredRecords, new String[]{"EquipmentID str_asc"});
                        request.getStatus().setResults(recs);
                    }
                    else if (requestName.equalsIgnoreCase("TruckStatusTable"))
                        master.fillTruckStatuses(request);
                    else if (requestName.equalsIgnoreCase("TruckStatus"))
                        userSession.handleTruckStatus(request);
                    else if (requestName.equalsIgnoreCase("TruckList"))
                        userSession.handleTruckList(request);
                    else if (requestName.equalsIgnoreCase("IVRInfo"))
                        userSession.handleIvrInfo(request);
                    else if (requestName.equalsIgnoreCase("CustomerPhraseTable"))
                        master.fillFirstLanguage(request);
                    else if (requestName.equalsIgnoreCase("CustomerLanguageTable"))
                        master.fillLanguages(request);
                    else if (requestName.equalsIgnoreCase("UserTable"))
                        master.fillDistributionUsers(request);
                    else if (requestName.equalsIgnoreCase("AnnouncementTable"))
                        master.fillAnnouncements(request, false);
                    else if (requestName.equalsIgnoreCase("AnnouncementInterruptTable"))
                        master.fillAnnouncements(request, true);
                    else if (requestName.equalsIgnoreCase("MessageTemplateTable"))
                        master.fillMessageTemplates(request);
                    else if (requestName.equalsIgnoreCase("UserScheduleTable"))
                        master.fillScheduleTable(request);
                    else if (requestName.equalsIgnoreCase("UserBreakTable")) {
                        // Breaks are looked up for the ScheduleDate of the schedule row passed as
                        // original data; with none, no result is set.
                        Lookup schedule = request.getOriginalData();
                        if (schedule != null) {
                            List recs = master.getBreaksForDate(schedule.getValue("ScheduleDate"));
                            request.getStatus().setResults(recs);
                        }
                    }
                    else if (requestName.equalsIgnoreCase("PTOReasonTable"))
                        master.fillAvailablePtoTypes(request);
                    else if (requestName.equalsIgnoreCase("PTOTypeTable"))
                        master.fillPtoTypes(request);
                    else if (requestName.equalsIgnoreCase("MessageImportanceTable"))
                        master.fillMessageImportance(request);
                    else if (requestName.equalsIgnoreCase("IVRCallTypeTable"))
                        master.fillIvrCallTypes(request);
                    else if (requestName.equalsIgnoreCase("IVRCallStatusTable"))
                        master.fillIvrCallStatuses(request);
                    else if (requestName.equalsIgnoreCase("TechAssistUserList"))
                        master.fillActiveUsers(request, userSession);
                    else if (requestName.equalsIgnoreCase("SystemClockAutoSync"))
                        userSession.syncSystemClock();
                    else if (requestName.equalsIgnoreCase("DirectionRequest")) {
                        // Failure entries are added for a required truck logon or a missing job,
                        // but they do not stop the direction request below.
                        if (userSession.isTruckLogonRequired()) {
                            JobUtil.addFailureListWithRef("ScreenTruckStatus", request, MSG_ERR_TRUCK_LOGON_REQ);
                        }
                        else if (currentWorkOrder == null) {
                            JobUtil.addFailureList(request, MSG_ERR_NO_CURRENT_WORK_ORDER);
                        }

                        // A direction request is sent only when the request's
                        // AllowDirectionRequest value is empty; it carries the job's fields plus
                        // the partition and truck id.
                        if (request.getDataValue("AllowDirectionRequest").equals("")) {
                            Truck truck = getInstance().userSession.getTruck();
                            LogonSession logonSession = getInstance().userSession.getLogonSession();
                            EquipmentNode response = new EquipmentNode("");

                            response.copyFrom(currentWorkOrder);
                            response.setValue("PMPartitionID", logonSession.getValue("PMPartitionID"));
                            response.setValue("TruckID", truck.getValue("TruckID"));

                            getInstance().sendMessage(response, "REQUEST_DIRECTIONS", false);
                        }
                    }
                    else if (currentWorkOrder != null) {
                        // Job-level requests below act on the current work order and are skipped
                        // when none is selected.
                        if (requestName.equalsIgnoreCase("JobDurationUpdate"))
                            currentWorkOrder.handleJobDurationUpdate(request);
                        else if (requestName.equalsIgnoreCase("TravelDurationUpdate"))
                        {
                            currentWorkOrder.handleTravelDurationUpdate(request);
                        }
                        else if (requestName.equalsIgnoreCase("EquipmentServiceMove")) {
                            // All four move values must be present and the source and destination
                            // outlets must differ; otherwise nothing is moved and the status is
                            // not changed.
                            String srcOutlet = request.getDataValue("SrcOutlet");
                            String dstOutlet = request.getDataValue("DstOutlet");
                            String moveType = request.getDataValue("TypeInfo");
                            String moveAction = request.getDataValue("ActionInfo");

                            if (!srcOutlet.equals("") &&
                                    !dstOutlet.equals("") &&
                                    !moveType.equals("") &&
                                    !moveAction.equals("") &&
                                    !srcOutlet.equals(dstOutlet)) {
                                if (moveType.equals("Service"))
                                    currentWorkOrder.getServices().handleAction(request, currentWorkOrder);
                                else if (moveType.equals("Equip")) {
                                    currentWorkOrder.getEquipment().handleAction(request, currentWorkOrder, userSession);
                                }
                                else if (moveType.equals("EquipService")) {
                                    // A combined move first moves equipment and moves services
                                    // only if that step reported Successful.
                                    currentWorkOrder.getEquipment().handleAction(request, currentWorkOrder, userSession);
                                    if (request.getStatus().getStatus() == ResultState.Successful) {
                                        currentWorkOrder.getServices().handleAction(request, currentWorkOrder);
                                    }
                                }
                            }
                        }
                        else if (requestName.equalsIgnoreCase("JobInfo"))
                            currentWorkOrder.handleJobInfo(request);
                        else if (requestName.equalsIgnoreCase("Equipment"))
                            currentWorkOrder.getEquipment().handleAction(request, currentWorkOrder, userSession);
                        else if (requestName.equalsIgnoreCase("Service"))
                            currentWorkOrder.getServices().handleAction(request, currentWorkOrder);
                        else if (requestName.equalsIgnoreCase("Comment"))
                            currentWorkOrder.getComments().handleAction(request, currentWorkOrder);
                        else if (requestName.equalsIgnoreCase("Payment"))
                            currentWorkOrder.getPayments().handlePaymentAction(request, currentWorkOrder);
                        else if (requestName.equalsIgnoreCase("ProblemCode"))
                            currentWorkOrder.getProblemCodes().handleAction(request, currentWorkOrder);
                        else if (requestName.equalsIgnoreCase("TaskCode"))
                            currentWorkOrder.getTaskCodes().handleAction(request, currentWorkOrder);
                        else if (requestName.equalsIgnoreCase("FindingCode"))
                            currentWorkOrder.getFindingCodes().handleAction(request, currentWorkOrder);
                        else if (requestName.equalsIgnoreCase("FixCode"))
                            currentWorkOrder.getFixCodes().handleAction(request, currentWorkOrder);
                        else if (requestName.equalsIgnoreCase("FaultCode"))
                            currentWorkOrder.getFaultCodes().handleAction(request, currentWorkOrder);
                        else if (requestName.equalsIgnoreCase("Survey"))
                            currentWorkOrder.getSurvey().handleAction(request, currentWorkOrder);
                        else if (requestName.equalsIgnoreCase("CustomerSurvey"))
                            currentWorkOrder.getCustomerSurvey().handleDeclineAction(request, currentWorkOrder);
                        else if (requestName.equalsIgnoreCase("SignalMeasure"))
                            currentWorkOrder.getSignalMeasures().handleAction(request, currentWorkOrder, userSession);
                        else if (requestName.equalsIgnoreCase("Material"))
                            currentWorkOrder.getMaterials().handleAction(request, currentWorkOrder);
                        else if (requestName.equalsIgnoreCase("Task"))
                            currentWorkOrder.getTasks().handleAction(request, currentWorkOrder, userSession);
                        else if (requestName.equalsIgnoreCase("PreviousVisit")) {
                            // Unless applyJobByName handles the request, previous visits are
                            // returned sorted by ScheduleDate with the "str_desc" key.
                            WorkOrderList previousVisits = currentWorkOrder.getPreviousVisits();
                            if (!JobUtil.applyJobByName(request, previousVisits)) {
                                List recs = JobUtil.sortList(previousVisits.getItems(), new String[]{"ScheduleDate str_desc"});
                                request.getStatus().setResultsAndComplete(recs, previousVisits.isReadOnly());
                            }
                        }
                        else if (requestName.equalsIgnoreCase("PreviousVisitComment")) {
                            currentWorkOrder.getPreviousVisits();
                            // Previous-visit details come from the visit passed as original data;
                            // with no visit, no result is set.
                            WorkOrder workOrder = (WorkOrder) request.getOriginalData();
                            if (workOrder != null) {
                                CommentList previousComments = workOrder.getCommentList();
                                request.getStatus().setResultsAndComplete(previousComments.getItems(), previousComments.isReadOnly());
                            }
                        }
                        else if (requestName.equalsIgnoreCase("PreviousVisitCode")) {
                            currentWorkOrder.getPreviousVisits();
                            WorkOrder workOrder = (WorkOrder) request.getOriginalData();
                            if (workOrder != null) {
                                ProcCodeList previousCodes = workOrder.getProcessingCodeList();
                                List recs = JobUtil.sortList(previousCodes.getItems(), new String[]{"Type str_asc"});
                                request.getStatus().setResultsAndComplete(recs, previousCodes.isReadOnly());
                            }
                        }
                        else if (requestName.equalsIgnoreCase("PreviousVisitSignalMeasure")) {
                            currentWorkOrder.getPreviousVisits();
                            WorkOrder workOrder = (WorkOrder) request.getOriginalData();
                            if (workOrder != null) {
                                MeasurementList measurementList = workOrder.getSignalMeasureList();
                                List recs = JobUtil.sortList(measurementList.getItems(), new String[]{"LocationName str_asc"});

                                request.getStatus().setResultsAndComplete(recs, measurementList.isReadOnly());
                            }
                        }
                        else if (requestName.equalsIgnoreCase("PreviousVisitSurvey")) {
                            currentWorkOrder.getPreviousVisits();
                            WorkOrder workOrder = (WorkOrder) request.getOriginalData();
                            if (workOrder != null) {
                                SurveyTree surveyTree = workOrder.getSurveyList();
                                request.getStatus().setResultsAndComplete(surveyTree.getItems(), surveyTree.isReadOnly());
                            }
                        }
                        else if (requestName.equalsIgnoreCase("PreviousVisitTask")) {
                            currentWorkOrder.getPreviousVisits();
                            WorkOrder workOrder = (WorkOrder) request.getOriginalData();
                            if (workOrder != null) {
                                TaskActionHandler previousTasks = workOrder.getTaskList();
                                // Previous tasks are sorted by outlet number, then by task status.
                                List recs = JobUtil.sortList(previousTasks.getItems(), new String[]{"OutletNum num_asc", "TaskStatus str_asc"});
                                request.getStatus().setResultsAndComplete(recs, previousTasks.isReadOnly());
                            }
                        }
                        else if (requestName.equalsIgnoreCase("Signature")) {
                            // One ExceptionTask is created on first use and reused for every later
                            // signature request.
                            if (printErrorTask == null)
                                printErrorTask = new ExceptionTask(this);
                            ExceptionTask handler = printErrorTask;
                            currentWorkOrder.getSignatures().handleAction(request, currentWorkOrder, handler);
                        }
                        else if (requestName.equalsIgnoreCase("Outlet"))
                            currentWorkOrder.handleOutlets(request, (List) null);
                        else if (requestName.equalsIgnoreCase("EquipmentOutlet"))
                            currentWorkOrder.handleOutlets(request, currentWorkOrder.getEquipment().getItems());
                        else if (requestName.equalsIgnoreCase("JobStatus"))
                            currentWorkOrder.handleJobStatus(request, userSession);
                        else if (requestName.equalsIgnoreCase("JobCurrentStatus")) {
                            // Returns one node whose StatusDesc is the job state description, a
                            // space, and the job id.
                            EquipmentNode node = new EquipmentNode();
                            node.setValue("StatusDesc", currentWorkOrder.getValue("WorkOrderStateDesc") + " " + currentWorkOrder.getValue("JobID"));
                            List recs = new ArrayList();
                            recs.add(node);

                            request.getStatus().setResults(recs);
                        }
                        else if (requestName.equalsIgnoreCase("EquipServiceSummary"))
                            currentWorkOrder.handleEquipServiceSummary(request);
                        else if (requestName.equalsIgnoreCase("IVRCallHistory"))
                            currentWorkOrder.getCallHistory().handleAction(request, currentWorkOrder);
                        else if (requestName.equalsIgnoreCase("EquipmentTransfer"))
                            currentWorkOrder.getEquipmentTransfer().handleTransferAction(request, currentWorkOrder);
                        else if (requestName.equalsIgnoreCase("CommentTypeTable"))
                            master.fillNonRelatedComments(request);
                        else if (requestName.equalsIgnoreCase("SignalCommentTypeTable"))
                            master.fillRelatedComments(request);
                        else if (requestName.equalsIgnoreCase("CampaignTable"))
                            master.fillCampaigns(request);
                        else if (requestName.equalsIgnoreCase("EquipmentLocationTable"))
                            master.fillEquipmentLocations(request);
                        else if (requestName.equalsIgnoreCase("EquipmentTypeTable"))
                            master.fillEquipmentTypes(request);
                        else if (requestName.equalsIgnoreCase("PaymentTypeTable"))
                            master.fillPaymentTypes(request);
                        else if (requestName.equalsIgnoreCase("ProblemCodeTable"))
                            master.fillProcessingCodes(request, "P");
                        else if (requestName.equalsIgnoreCase("TaskCodeTable"))
                            master.fillProcessingCodes(request, "T");
                        else if (requestName.equalsIgnoreCase("FindingCodeTable"))
                            master.fillProcessingCodes(request, "F");
                        else if (requestName.equalsIgnoreCase("FixCodeTable"))
                            master.fillProcessingCodes(request, "S");
                        else if (requestName.equalsIgnoreCase("FaultCodeTable"))
                            master.fillProcessingCodes(request, "X");
                        else if (requestName.equalsIgnoreCase("OptionTable"))
                            master.fillMcaOptions(request);
                        else if (requestName.equalsIgnoreCase("OutletMoveTypeList")) {
                            // When both kinds of move are allowed the list holds Service, Equip
                            // and EquipService; with only services allowed it holds Service alone.
                            ArrayList recs = new ArrayList();
                            boolean isServiceAllowed = canMoveService(currentWorkOrder);
                            if (isServiceAllowed) {
                                addMoveRow(recs, "Service", master.getLanguageValueOrKey("MoveTypeService"));
                            }

                            boolean isEquipAllowed = canMoveEquipment(currentWorkOrder);
                            if (isEquipAllowed) {
                                addMoveRow(recs, "Equip", master.getLanguageValueOrKey("MoveTypeEquip"));
                            }

                            if (isEquipAllowed && isServiceAllowed) {
                                addMoveRow(recs, "EquipService", master.getLanguageValueOrKey("MoveTypeEquipService"));
                            }
                            request.getStatus().setResults(recs);
                        }
                        else if (requestName.equalsIgnoreCase("OutletMoveActionList")) {
                            // Move and Swap are always offered; Copy only when services may be
                            // moved.
                            ArrayList recs = new ArrayList();
                            addMoveRow(recs, "Move", master.getLanguageValueOrKey("MoveActionMove"));
                            addMoveRow(recs, "Swap", master.getLanguageValueOrKey("MoveActionSwap"));
                            if (canMoveService(currentWorkOrder)) {
                                addMoveRow(recs, "Copy", master.getLanguageValueOrKey("MoveActionCopy"));
                            }
                            request.getStatus().setResults(recs);
                        }
                        else if (requestName.equalsIgnoreCase("ParameterTable"))
                            master.fillMcaParameters(request);
                        else if (requestName.equalsIgnoreCase("PackageTable"))
                            master.fillPackages(request);
                        else if (requestName.equalsIgnoreCase("RateTable"))
                            master.fillRates(request);
                        else if (requestName.equalsIgnoreCase("EquipmentHitTable"))
                            master.fillEquipmentHits(request);
                        else if (requestName.equalsIgnoreCase("EquipmentOwnerTable"))
                            master.fillEquipmentOwnership(request);
                        else if (requestName.equalsIgnoreCase("TaskReasonTable"))
                            master.fillTaskReasons(request);
                        else if (requestName.equalsIgnoreCase("TaskStatusTable"))
                            master.fillTaskStatuses(request);
                        else if (requestName.equalsIgnoreCase("TaskUpsellTable"))
                            master.fillTaskUpsells(request);
                        else if (requestName.equalsIgnoreCase("MaterialClassTable"))
                            master.fillMaterialClasses(request);
                        else if (requestName.equalsIgnoreCase("MaterialTable"))
                            master.fillMaterials(request);
                        else if (requestName.equalsIgnoreCase("MaterialReturnReasonTable"))
                            master.fillMaterialReturnReasons(request);
                        else if (requestName.equalsIgnoreCase("PhoneCalledTable"))
                            MasterDataLookup.fillCustomerPhones(request);
                        else if (requestName.equalsIgnoreCase("RelatedSurveyTable"))
                            master.fillRelatedSurveys(request);
                        else if (requestName.equalsIgnoreCase("SurveyResponseTable"))
                            master.fillSurveyResponses(request);
                        else if (requestName.equalsIgnoreCase("TaskOutlet"))
                            MasterDataLookup.fillOutletList(request);
                        else if (requestName.equalsIgnoreCase("MaterialOutlet"))
                            MasterDataLookup.fillOutletList(request);
                        else if (requestName.equalsIgnoreCase("JobCompletionReasonTable"))
                            master.fillStatusReasons(request);
                        else if (requestName.equalsIgnoreCase("ReturnReasonTable"))
                            master.fillReturnReasons(request);
                    }
                }
            }
        }
        catch (Exception ex) {
            // A failure is logged with the request name; whatever the handler had written to the
            // status before throwing stays there.
            Logger.getRoot().errorWithCause("BL:ProcessRequestData() failed for request: " + requestName, ex);
        }
    }

    /**
     * Routes survey rows to the regular survey or the customer survey of the current job; with no
     * job nothing is saved.
     */
    private void appendSurveyRows(List rows, String surveyType) {
        if (currentWorkOrder != null) {
            if (surveyType.equalsIgnoreCase("Survey")) {
                currentWorkOrder.getSurvey().saveEditList(rows, currentWorkOrder);
            }
            else if (surveyType.equalsIgnoreCase("CustomerSurvey")) {
                currentWorkOrder.getCustomerSurvey().applyEdits(rows, currentWorkOrder);
            }
        }
    }

    /**
     * Adds failure entries for a required truck logon or a missing job, then sends
     * REQUEST_DIRECTIONS with the job's fields, partition id and truck id when
     * AllowDirectionRequest is empty.
     */
    private static void handleDirectionRequest(RequestInfo request, UserContext user, WorkOrder2 workOrder) {
        if (user.isTruckLogonRequired()) {
            JobUtil.addFailureListWithRef("ScreenTruckStatus", request, MSG_ERR_TRUCK_LOGON_REQ);
        }
        else if (workOrder == null) {
            JobUtil.addFailureList(request, MSG_ERR_NO_CURRENT_WORK_ORDER);
        }

        if (request.getDataValue("AllowDirectionRequest").equals("")) {
            Truck truck = getInstance().userSession.getTruck();
            LogonSession logonSession = getInstance().userSession.getLogonSession();
            EquipmentNode response = new EquipmentNode("");

            response.copyFrom(workOrder);
            response.setValue("PMPartitionID", logonSession.getValue("PMPartitionID"));
            response.setValue("TruckID", truck.getValue("TruckID"));

            getInstance().sendMessage(response, "REQUEST_DIRECTIONS", false);
        }
    }

    private void processIncomingTransaction(TreeNode transaction) {
        UserContext incomingTransUser;
        // The transaction key is its type; unrecognised types for a known user end in the final
        // error log.
        String transactionType = transaction.getKey();

        Log.e("IR-IncomingTransaction", transactionType);
        // The user is looked up from the transaction's LoginID up front; when none matches, user
        // transactions fall past every branch and are dropped with no log entry.
        incomingTransUser = (UserContext) userRegistry.getItem(transaction.getValue(LOGIN_ID));

        // These two types are accepted and need no action.
        if(transactionType.equalsIgnoreCase("IM_DONE") ||
                transactionType.equalsIgnoreCase("DATE_TIME_UPDATE")) {
            // Nothing to do for these transactions
        }
        else if(transactionType.equalsIgnoreCase("CONFIG_UPDATE")) {
            // Configuration updates need no logged-on user; they overwrite the destination and
            // timing values and reapply them to the connection.
            DeviceSettings machineInfo = this.machineInfo2;
            String machineID = transaction.getValue("MachineID");
            // An empty MachineID keeps the stored one; the other fields are copied even when
            // empty.
            if(!"".equals(machineID)) {
                machineInfo.setValue("MachineID", machineID);
            }
            machineInfo.setTimeZone(transaction.getValue("TZ"));
            machineInfo.setDaylightSaving(transaction.getValue("DST"));
            machineInfo.setPrimaryDestAddr(transaction.getValue("PrimaryDestAddr"));
            machineInfo.setPrimaryDestPort(transaction.getValue("PrimaryDestPort"));
            machineInfo.setValue("PrimaryRetryInterval", transaction.getValue("PrimaryRetryInterval"));
            machineInfo.setValue("PrimaryNAKTimeOut", transaction.getValue("PrimaryNAKTimeOut"));
            machineInfo.setValue("PrimaryKeepAliveInterval", transaction.getValue("PrimaryKeepAliveInterval"));
            machineInfo.save();
            updateConnectionProperties();
        }
        else if(transactionType.equalsIgnoreCase("DATA_DICTIONARY")) {
            // Dictionary updates replace the message format used for all later serialization.
            processDataDictionaryUpdate(transaction);
        }
        else if(transactionType.equalsIgnoreCase("SYNC_RESPONSE")) {
            sendSynchronizedResponse();
        }
        else if(incomingTransUser != null) {
            if(transactionType.equalsIgnoreCase("MASTER_DATA_UPDATE")) {
                // Master-data rows, their end marker, language tables, version and the two
                // responses needed to log on are handled even before master data is complete.
                this.masterData.storeTableEntry(transaction, incomingTransUser);
            }
            else if(transactionType.equalsIgnoreCase("END_OF_MASTER_DATA")) {
                completeMasterDataLoad(incomingTransUser);
            }
            else if(transactionType.equalsIgnoreCase("LANGUAGE_UPDATE")) {
                this.masterData.importMasterTable(transaction);
            }
            else if(transactionType.equalsIgnoreCase("MASTER_VERSION")) {
                this.machineInfo2.recordMdVersion(transaction);
            }
            else if(transactionType.equalsIgnoreCase("PASSWORD_UPDATE_RESPONSE")) {
                incomingTransUser.handlePasswordUpdateResponse(transaction);
            }
            else if(transactionType.equalsIgnoreCase("LOGON_RESPONSE")) {
                incomingTransUser.handleLogonResponse(transaction);
            }
            else if(!incomingTransUser.getLogonSession().getValue("IsMasterDataReceived").equals(ONE)) {
                addPendingTransaction(transaction);
            }
            else if(transactionType.equalsIgnoreCase("NEW_JOB")) {
                incomingTransUser.handleNewJob(transaction);
            }
            else if(transactionType.equalsIgnoreCase("MINI_JOB")) {
                incomingTransUser.handleMiniJob(transaction);
            }
            else if(transactionType.equalsIgnoreCase("UPDATE_RESPONSE")) {
                incomingTransUser.handleUpdateResponse(transaction);
            }
            else if(transactionType.equalsIgnoreCase("FSR_MESG")) {
                incomingTransUser.handleFsrMessage(transaction);
            }
            else if(transactionType.equalsIgnoreCase("HIT_RESPONSE")) {
                String workOrderId = transaction.getValue("WorkOrderID");
                String smsId = transaction.getValue("SMSID");
                String errorMessage = transaction.getValue("SMSError");
                // The job is found by the uid built from the work order id and SMS id; when it is
                // missing, the notification is still added with an empty job id.
                WorkOrder2 targetWorkOrder = (WorkOrder2) incomingTransUser.getJobs().getItem(WorkOrder2.buildUid(workOrderId, smsId));

                String jobId = "";
                if(targetWorkOrder != null) {
                    jobId = targetWorkOrder.getValue("JobID");
                }

                MasterDataLookup master = getInstance().masterData;
                String subjectTemplate = master.getLanguageValueOrKey("NotificationMsgSubject");
                String textTemplate = master.getLanguageValueOrKey("NotificationMsgText");

                // The subject shows the job id and a success or failure phrase picked by whether
                // SMSError is empty; the text lists the work order id, SMS id and the error.
                String notificationSubject = StringUtils.fillTemplate(subjectTemplate, jobId, StringUtils.isEmpty(errorMessage) ? master.getLanguageValueOrKey("NotificationHitSuccess") : master.getLanguageValueOrKey("NotificationHitFail"));
                String notificationText = StringUtils.fillTemplate(textTemplate, workOrderId, smsId, errorMessage);

                incomingTransUser.addWorkOrderNotification("MCA-Update", notificationSubject, notificationText, "", targetWorkOrder);
            }
            else if(transactionType.equalsIgnoreCase("TRUCK_UPDATE_RESPONSE")) {
                incomingTransUser.handleTruckUpdateResponse(transaction);
            }
            else if(transactionType.equalsIgnoreCase("PTO_RESPONSE")) {
                // After updating the request statuses, the UI is told a PTO response arrived.
                incomingTransUser.getPtoRequests().updatePtoStatus(transaction, incomingTransUser);
                getInstance();
                broadcastWithExtra("com.calbevel.workassure.ir.Response", "Response", "PTOResponse");
            }
            else if(transactionType.equalsIgnoreCase("INVENTORY_RESPONSE")) {
                // Inventory responses are applied only for users allowed inventory; others are
                // dropped.
                if(incomingTransUser.getLogonSession().getValue("AllowInventory").equals(ONE)) {
                    // The response is wrapped and merged into the stored inventory, then a
                    // confirmation notification uses the inventory's SMSDateTime.
                    incomingTransUser.getInventory().mergeFrom(new EquipmentLedger(transaction, false));
                    incomingTransUser.addNotification("MCA-Update", getInstance().masterData.getLanguageValueOrKey("MsgConfirmInventoryResponse"), "", incomingTransUser.getInventory().getValue("SMSDateTime"));
                    getInstance();
                    broadcastWithExtra("com.calbevel.workassure.ir.Response", "Response", "InventoryResponse");
                }
            }
            else if(transactionType.equalsIgnoreCase("HOUSE_CHECK_RESPONSE")) {
                incomingTransUser.handleHouseCheckResponse(transaction);
            }
            else if(transactionType.equalsIgnoreCase("TRANSFER_LIST_RESPONSE")) {
                incomingTransUser.handleTransferListResponse(transaction);
            }
            else if(transactionType.equalsIgnoreCase("EQUIPMENT_TRANSFER_RESPONSE")) {
                incomingTransUser.handleEquipmentTransferResponse(transaction);
            }
            else {
                // Reached only for a known user with completed master data and a type no branch
                // recognises.
                Logger.getRoot().error("BL:ProcessIncomingMessage() " + "Unknwon transaction received: " + transactionType);
            }
        }
    }

    private void completeMasterDataLoad(UserContext user) {
        MasterDataLookup master = getInstance().masterData;
        // The version recorded from MASTER_VERSION becomes the current one and is saved first.
        this.machineInfo2.applyNewMdVersion();
        this.machineInfo2.save();

        LogonSession logonSession = user.getLogonSession();
        // The flag has to be saved before the replay; processIncomingTransaction checks it and
        // would otherwise hold the replayed transactions again.
        logonSession.setValue("IsMasterDataReceived", ONE);
        logonSession.save();
        // Replays the held transactions for this user and then clears the whole pending tree.
        processPendingTransactions(user);

        user.onMasterDataReceived();

        // Menus, labels, the timer and the MasterData broadcast follow only when screen
        // definitions build; otherwise the broadcast carries a MasterDataError text instead.
        if (ScreenBuilder.getInstance().buildScreenDefinition()) {
            updateMenuStates();
            updateScreenStates();
            menuRefresher.schedule();
            broadcastAction("com.calbevel.workassure.ir.MasterData");
            notifyUserMessage(user, "");
        }
        else {
            broadcastWithExtra("com.calbevel.workassure.ir.MasterData", "MasterDataError", master.getLanguageValue("MsgErrMDInitFailed", "Failed to initialize master data."));
        }

        // Now that the flag is set, the keep-alive is no longer forced to -1.
        updateConnectionProperties();
    }

    private static void sendSynchronizedResponse() {
        // Tells the UI that a synchronization round has completed.
        broadcastWithExtra("com.calbevel.workassure.ir.Response", "Response", "Synchronized");
    }

    private static void processDataDictionaryUpdate(TreeNode response) {
        ProtocolRegistry.getInstance();
        MessageFormatter dictionary = ProtocolRegistry.getMessageLog();
        String definitions = response.getValue(SCHEMAS);
        // The new definitions are read from the transaction's Schemas value.
        StringReader reader = new StringReader(definitions);

        try {
            // Loaded before saving, so a dictionary that fails to load is never stored and the
            // next start keeps using the previous stored or bundled one.
            dictionary.load(reader);
            EquipmentNode persistNode = new EquipmentNode(TRANS_DICT);
            persistNode.setValue(DEFINITIONS, definitions);
            // Stored under TRANS_DICT so loadTransactionDefinitions picks it up on the next start.
            persistNode.save();
        }
        catch (Exception exc) {
            Logger.getRoot().errorWithCause("BL:ProcessDataDictionaryUpdate() " + "Failed to load data dictionary", exc);
        }
        finally {
            closeReader(reader);
        }
    }

    private static void noOp() {
    }

    private static void noOp2() {
    }

    /**
     * Frames one transaction and adds it to the out queue; failures are logged and the message is
     * not queued.
     */
    private void sendMessage(BaseObject message, String transactionType, boolean isBinary) {
        MessageFormatter formatter;
        ByteArrayOutputStream memoryStream = new ByteArrayOutputStream();

        try {
            // Every outgoing model is stamped with the current TransDateTime before serializing,
            // which also changes the caller's object.
            message.getModel().setValue(TRANS_DATE_TIME, DateUtils.formatNow(), false);

            ProtocolRegistry.getInstance();
            formatter = ProtocolRegistry.getMessageLog();

            // Header fields are separated by the record separator character
            StringBuilder header = new StringBuilder();
            // The header has nine fields, each ending in RECORD_SEPARATOR: protocol version, out
            // queue size, "1", "0", timestamp, "MIRT|" plus machine id, time zone, daylight-saving
            // flag and offset in minutes.
            header.append(formatter.getProtocolVersion()).append(RECORD_SEPARATOR);
            // The queue size is taken before this message is added, so with two waiting messages
            // the field is "2".
            header.append(outQueue.size()).append(RECORD_SEPARATOR);
            header.append("1").append(RECORD_SEPARATOR);
            header.append("0").append(RECORD_SEPARATOR);
            header.append(DateUtils.formatNow()).append(RECORD_SEPARATOR);
            header.append(MIRT_PREFIX + machineInfo2.getMachineId()).append(RECORD_SEPARATOR);
            header.append(machineInfo2.getTimeZone()).append(RECORD_SEPARATOR);
            header.append(machineInfo2.getDaylightSaving()).append(RECORD_SEPARATOR);
            // getOffset gives milliseconds including daylight saving; dividing by 60000 gives
            // minutes, so -14400000 becomes -240.
            header.append(TimeZone.getDefault().getOffset(DateUtils.currentDate().getTime()) / (60 * 1000)).append(RECORD_SEPARATOR);
            // The header is encoded with the platform default charset and the serialized body
            // follows it directly.
            memoryStream.write(header.toString().getBytes());
            memoryStream.write(formatter.serialize(message.getModel(), transactionType));

            // The payload type is chosen by the caller: binary for sendBinary, text for the text
            // variants.
            Message rawMessage = new Message(memoryStream.toByteArray(), isBinary ? PayloadType.BINARY : PayloadType.TEXT);
            outQueue.add(rawMessage);

            // Broadcasts the new out queue size after the message is queued.
            sendOutQueueStatus();
            Log.e("IR-OutgoingTransaction", transactionType);
        }
        catch (Exception exc) {
            Logger.getRoot().errorWithCause(String.format("BL:SendMessage() " + "Failed to write message <%s> to Out Queue", transactionType), exc);
        }
        finally {
            closeStream(memoryStream);
        }
    }

    private static void broadcastIntent(String action, Map params) {
        ProtocolRegistry.getInstance();
        // The context comes from the status tracker in the protocol registry, so that must be set
        // up before any broadcast.
        Context context = ProtocolRegistry.getStatusTracker().getContext();

        Intent output = new Intent();
        output.setAction(action);

        StringBuilder paramDetail = new StringBuilder();
        for(Object var :  params.entrySet()) {
            Map.Entry param = (Map.Entry)var;
            // Both key and value are cast to String, so every extra put into the map has to be a
            // String.
            output.putExtra((String) param.getKey(), (String) param.getValue());
            paramDetail.append((String) param.getKey());
            paramDetail.append(":");
            paramDetail.append((String) param.getValue());
            paramDetail.append(",");
        }

        // Sent to every receiver registered for the action, and then logged with the extras as
        // "key:value," pairs.
        context.sendBroadcast(output);
        Log.e("IR-Notification to UI", action + " " + paramDetail.toString());
    }

    private void updateMenuStates() {
        MenuManager menuList = MenuManager.getInstance();

        // Every menu is relabelled with its language value, found by the menu's name.
        for (com.calbevel.workassure.ir.field.TreeNode menuOption : (Collection<com.calbevel.workassure.ir.field.TreeNode>) menuList.getMenus()) {
            String resource = masterData.getLanguageValueOrKey(menuOption.getName());
            menuOption.setDescription(resource);
        }

        menuList = MenuManager.getInstance();
        LogonSession logonSession = userSession.getLogonSession();
        com.calbevel.workassure.ir.field.TreeNode ptoMenu = menuList.getMenu("MenuPTOSchedule");
        // The PTO menu follows AllowApplyPTO in the logon session; this needs a current session.
        if (logonSession.getValue("AllowApplyPTO").equals(ONE)) {
            ptoMenu.setVisible(true);
        }
        else {
            ptoMenu.setVisible(false);
        }

        menuList = MenuManager.getInstance();
        logonSession = userSession.getLogonSession();
        com.calbevel.workassure.ir.field.TreeNode inventoryMenu = menuList.getMenu("MenuInventory");
        // The inventory menu follows AllowInventory in the same way.
        if (logonSession.getValue("AllowInventory").equals(ONE)) {
            inventoryMenu.setVisible(true);
        }
        else {
            inventoryMenu.setVisible(false);
        }

        // Current-job menus depend on the selected work order rather than session flags.
        updateCurrentJobMenus();

        menuList = MenuManager.getInstance();
        logonSession = userSession.getLogonSession();
        com.calbevel.workassure.ir.field.TreeNode truckMenu = menuList.getMenu("MenuTruckStatus");
        // The truck status menu follows AllowTruckStatus.
        if (logonSession.getValue("AllowTruckStatus").equals("1")) {
            truckMenu.setVisible(true);
        }
        else {
            truckMenu.setVisible(false);
        }

        menuList = MenuManager.getInstance();
        com.calbevel.workassure.ir.field.TreeNode routeMenu = menuList.getMenu("MenuRoute");
        // The route menu depends on master data, not on the session.
        if (masterData.isRouteMenuEnabled()) {
            routeMenu.setVisible(true);
        }
        else {
            routeMenu.setVisible(false);
        }

        // Logs each menu's name and final visibility.
        for (com.calbevel.workassure.ir.field.TreeNode node : (Collection<com.calbevel.workassure.ir.field.TreeNode>) MenuManager.getInstance().getMenus()) {
            Log.e("IR-NavigationMenu", node.getName() + " " + node.isVisible());
        }
    }

    private void updateScreenStates() {
        // Relabels the application and context actions of each screen from
        // ScreenBuilder.copyScreens with their language values.
        for (ScreenDefinition screen : (List<ScreenDefinition>) ScreenBuilder.getInstance().copyScreens()) {
            applyLabels(screen.getApplicationActions());
            applyLabels(screen.getContextActions());
        }
    }

    private void refreshScreenStates() {
        // Does the same relabelling as updateScreenStates.
        for (ScreenDefinition screen : (List<ScreenDefinition>) ScreenBuilder.getInstance().copyScreens()) {
            applyLabels(screen.getApplicationActions());
            applyLabels(screen.getContextActions());
        }
    }

    private boolean applyEditState(ScreenDefinition screen, String editMode, boolean isActiveWorkOrder) {
        boolean isActionEditActive = true;

        // Editing needs a writable screen, EditMode "FE" and an active job; any other combination
        // makes all items read-only.
        if (screen.isReadOnly() || !editMode.equals("FE") || !isActiveWorkOrder) {
            screen.setAllItemsReadOnly(true);
            isActionEditActive = false;
        }

        applyContextAction(screen, "ActionEdit", isActionEditActive, false);
        // Delete follows Edit and may ask for confirmation, depending on master data.
        applyContextAction(screen, "ActionDelete", isActionEditActive, masterData.isDeleteConfirm());

        return isActionEditActive;
    }

    private boolean applyAddState(ScreenDefinition screen, String editMode, boolean isActiveWorkOrder) {
        boolean isActionEditActive = true;

        // Sort and default activity are always on for list screens, whatever the edit state.
        applyAction(screen, "ActionSort", true, false);
        applyAction(screen, "ActionDefaultActivity", true, false);

        if (screen.isReadOnly() || !editMode.equals("FE") || !isActiveWorkOrder) {
            screen.setAllItemsReadOnly(true);
            isActionEditActive = false;
        }

        applyAction(screen, "ActionAdd", isActionEditActive, false);
        // Undo follows Add and asks for confirmation when master data sets restore confirmation.
        applyAction(screen, "ActionUndo", isActionEditActive, masterData.isRestoreConfirm());
        // Update and EquipServiceMove are always switched off here; callers that offer them
        // re-enable them afterwards.
        applyAction(screen, "ActionUpdate", false, false);
        applyAction(screen, "ActionEquipServiceMove", false, false);

        return isActionEditActive;
    }

    private boolean applySaveState(ScreenDefinition screen, String editMode, boolean isActiveWorkOrder) {
        boolean isActionEditActive = true;

        // Same test as applyEditState: "FE", a writable screen and an active job.
        if (screen.isReadOnly() || !editMode.equals("FE") || !isActiveWorkOrder) {
            screen.setAllItemsReadOnly(true);
            isActionEditActive = false;
        }

        applyAction(screen, "ActionSave", isActionEditActive, false);
        applyAction(screen, "ActionReset", isActionEditActive, false);
        // EstStartTime and JobDuration are always switched off; only ScreenJobDetail turns them
        // back on after this call.
        applyAction(screen, "ActionEstStartTime", false, false);
        applyAction(screen, "ActionJobDuration", false, false);

        return isActionEditActive;
    }

    private boolean applyAddState(ScreenDefinition screen, String editMode) {
        // Two-argument forms treat the job as active and leave the decision to the screen and
        // EditMode.
        return applyAddState(screen, editMode, true);
    }

    private boolean applyEditState(ScreenDefinition screen, String editMode) {
        return applyEditState(screen, editMode, true);
    }

    private boolean applySaveState(ScreenDefinition screen, String editMode) {
        return applySaveState(screen, editMode, true);
    }

    private void setComposeFields(ScreenDefinition screen) {
        // Subject and text start from master data's valid message text.
        String messageText = masterData.getValidMessageText();

        screen.updateItem("MsgSubject", 255, messageText);
        screen.setItemRequired("MsgSubject", true);
        screen.setItemRequired("RecipientList", true);
        // Compose needs a subject, a recipient list and a LoginID before it can be sent.
        screen.setItemRequired(LOGIN_ID, true);
        screen.updateItem("MsgText", 4000, messageText);
        screen.updateItem(LOGIN_ID, 30, "");
    }

    private void applyOutletList(ScreenDefinition screen, WorkOrder2 workOrder) {
        // The outlet list is read-only unless the job's business unit uses outlets.
        screen.setItemReadOnly(OUTLET_LIST, !masterData.isUseOutlet(workOrder.getValue("SMSBUID")));
    }

    private void applyEquipmentEditFlags(ScreenDefinition screen, Lookup selectedRecord) {
        DataItem isRemoteConfirmed;

        // Loads the equipment edit screen through loadRecord, which applies its own save rules
        // first.
        ScreenDefinition editScreen = loadRecord("ScreenEquipmentEdit");
        if (editScreen != null) {
            if (!editScreen.isVisible()) {
                applyContextAction(screen, "ActionEdit", false, false);
            }
            else {
                EquipmentRecord2 equipment = (EquipmentRecord2) selectedRecord;

                // Equipment that needs no id gets its lists hidden and the remote-confirm checkbox
                // shown, which is added only if missing.
                if (!equipment.getValue("EquipIDRequired").equals(ONE)) {
                    editScreen.hideItem(EQUIP_OUTLET_LIST);
                    editScreen.hideItem(EQUIP_TYPE_LIST);
                    editScreen.hideItem(EQUIP_ID_LIST);
                    isRemoteConfirmed = editScreen.getDataItem("IsRemoteConfirmed");
                    if (isRemoteConfirmed == null) {
                        isRemoteConfirmed = new DataItem("IsRemoteConfirmed", masterData.getLanguageValueOrKey("IsRemoteConfirmed"), "CheckBox", false, 0, "", "", "IsRemoteConfirmed", "", null, "", "", "", "", "", false);
                        editScreen.getDataItems().add(isRemoteConfirmed);
                    }
                    isRemoteConfirmed.setVisible(true);
                    isRemoteConfirmed.setRequired(false);
                    editScreen.setEnabled(false);
                }
            }
        }
    }

    /**
     * Checks if current screen is elligable for any action & applies the relevant actions
     */
    private void applyScreenActions(ScreenDefinition screen) {
        // Do nothing if screen is null
        if(screen != null) {
            // Applies the same screen-name rules as loadRecord to an already loaded screen;
            // work-order rules need a current job.
            String screenName = screen.getKey();

            if(screenName.equalsIgnoreCase("ScreenActiveJob") ||
                    screenName.equalsIgnoreCase("ScreenAnnouncement") ||
                    screenName.equalsIgnoreCase("ScreenBreak") ||
                    screenName.equalsIgnoreCase("ScreenInactiveJob") ||
                    screenName.equalsIgnoreCase("ScreenOverviewJobStatus") ||
                    screenName.equalsIgnoreCase("ScreenOverviewPayment") ||
                    screenName.equalsIgnoreCase("ScreenSchedule")) {
                applyAction(screen, "ActionSort", true, false);
            }
            else if(screenName.equalsIgnoreCase("ScreenCableCard")) {
                applyAction(screen, "ActionSave", true, false);
                applyAction(screen, "ActionReset", true, false);
                screen.setItemRequired(HIT_DATA_1, true);
                screen.setItemRequired(HIT_DATA_2, true);
                screen.setItemRequired(HIT_DATA_3, true);
            }
            else if(screenName.equalsIgnoreCase("ScreenJobNotification")) {
                applyAction(screen, "ActionSort", true, false);
                applyAction(screen, "ActionDelete", true, false);
                applyAction(screen, "ActionSelectAll", true, false);
            }
            else if(screenName.equalsIgnoreCase("ScreenPTOSchedule")) {
                applyAction(screen, "ActionSort", true, false);
                applyAction(screen, "ActionRequestPTO", true, false);
            }
            else if(screenName.equalsIgnoreCase("ScreenReceivedMessage")) {
                applyAction(screen, "ActionSort", true, false);
                applyAction(screen, "ActionCompose", true, false);
                applyAction(screen, "ActionDelete", true, false);
                applyAction(screen, "ActionSelectAll", true, false);
            }
            else if(screenName.equalsIgnoreCase("ScreenViewMessage")) {
                applyAction(screen, "ActionDelete", true, false);
                applyAction(screen, "ActionForward", true, false);
                applyAction(screen, "ActionReply", true, false);
                applyAction(screen, "ActionCompose", true, false);
            }
            else if(screenName.equalsIgnoreCase("ScreenComposeMessage")) {
                applyAction(screen, "ActionSend", true, false);
                screen.clearValues();
                setComposeFields(screen);
            }
            else if(screenName.equalsIgnoreCase("ScreenSentMessage")) {
                applyAction(screen, "ActionSort", true, false);
                applyAction(screen, "ActionSend", true, false);
            }
            else if(currentWorkOrder != null) {
                String editMode = currentWorkOrder.getValue("EditMode");

                if(screenName.equalsIgnoreCase("ScreenComment")) {
                    boolean isActiveWorkOrder = !editMode.equals("RO");

                    if(applyAddState(screen, editMode, isActiveWorkOrder)) {
                        // Verify that screen exists
                        applyActionIfAvailable(screen, "ActionAdd", "ScreenCommentAdd");
                    }
                }
                else if(screenName.equalsIgnoreCase("ScreenCommentAdd")) {
                    applySaveState(screen, editMode, !editMode.equals("RO"));
                }
                else if(screenName.equalsIgnoreCase("ScreenCommentEdit")) {
                    if(applySaveState(screen, editMode, !editMode.equals("RO"))) {
                        screen.hideItem(COMMENT_TYPE_LIST);
                    }
                }
                else if(screenName.equalsIgnoreCase("ScreenEquipment")) {
                    // Account hit is allowed by the job's business unit, with confirmation taken
                    // from master data.
                    applyAction(screen, "ActionAccountHit", masterData.isAccountBoxHitAllowed(currentWorkOrder.getValue("SMSBUID")), masterData.isEquipmentHitAccountConfirm());
                    if(applyAddState(screen, editMode, true)) {
                        applyAction(screen, "ActionUpdate", true, masterData.isEquipmentUpdateConfirm());
                        applyAction(screen, "ActionEquipServiceMove", canMoveEquipment(currentWorkOrder), false);

                        // Verify that screen exists
                        applyActionIfAvailable(screen, "ActionAdd", "ScreenEquipmentAdd");
                    }
                }
                else if(screenName.equalsIgnoreCase("ScreenEquipmentAdd") || screenName.equalsIgnoreCase("ScreenEquipmentEdit")) {
                    applySaveState(screen, editMode, true);
                    screen.setItemRequired(EQUIP_ID_LIST, false);
                    screen.setItemRequired(EQUIPMENT_ID, false);
                }
                else if(screenName.equalsIgnoreCase("ScreenPaymentAdd") || screenName.equalsIgnoreCase("ScreenPaymentEdit")) {
                    applySaveState(screen, editMode, true);
                    screen.setItemRequired(PAYMENT_AMOUNT, true);
                }
                else if(screenName.equalsIgnoreCase("ScreenServiceAdd") ||
                        screenName.equalsIgnoreCase("ScreenServiceEdit") ||
                        screenName.equalsIgnoreCase("ScreenTaskAdd") ||
                        screenName.equalsIgnoreCase("ScreenSubscriber")) {
                    applySaveState(screen, editMode, true);
                }
                else if(screenName.equalsIgnoreCase("ScreenTaskEdit")) {
                    applySaveState(screen, editMode, true);
                    screen.setItemRequired("TaskComment", true);
                }
                else if(screenName.equalsIgnoreCase("ScreenMaterialAdd")) {
                    applySaveState(screen, editMode, true);
                    screen.setItemRequired(MATERIAL_RETURN_REASON_LIST, false);
                }
                else if(screenName.equalsIgnoreCase("ScreenMaterialEdit")) {
                    applySaveState(screen, editMode, true);
                    screen.setItemReadOnly(MATERIAL_RETURN_REASON_LIST, true);
                }
                else if(screenName.equalsIgnoreCase("ScreenFaultCodeAdd") ||
                        screenName.equalsIgnoreCase("ScreenFindingCodeAdd") ||
                        screenName.equalsIgnoreCase("ScreenFixCodeAdd") ||
                        screenName.equalsIgnoreCase("ScreenProblemCodeAdd") ||
                        screenName.equalsIgnoreCase("ScreenTaskCodeAdd")) {
                    if(applySaveState(screen, editMode, true)) {
                        screen.setItemReadOnly(OUTLET_LIST, !masterData.isUseOutlet(currentWorkOrder.getValue("SMSBUID")));
                    }
                }
                else if(screenName.equalsIgnoreCase("ScreenJobDetail")) {
                    if(applySaveState(screen, editMode, true)) {
                        // Both flags are computed by the helpers from the logon session after
                        // applySaveState has cleared them.
                        applyAction(screen, "ActionEstStartTime", isEstStartTimeAllowed(), false);
                        applyAction(screen, "ActionJobDuration", isJobDurationAllowed(), false);
                    }
                }
                else if(screenName.equalsIgnoreCase("ScreenEquipmentTransfer")) {
                    boolean isTransferListAvailable = false;
                    boolean isRequestEquipmentActive = false;
                    boolean isTransferEquipmentActive = false;

                    // Transfer is offered when the list is loaded, request when it is empty, and
                    // neither once the transfer is completed or no list is available.
                    isTransferListAvailable = currentWorkOrder.getValue("TransferListAvailable").equals(ONE);
                    if(isTransferListAvailable && !currentWorkOrder.getValue("TransferCompleted").equals(ONE)) {
                        if(currentWorkOrder.getEquipmentTransfer().size() > 0) {
                            isTransferEquipmentActive = true;
                        }
                        else {
                            isRequestEquipmentActive = true;
                        }
                    }

                    applyAction(screen, "ActionRequestEquipment", isRequestEquipmentActive, false);
                    applyAction(screen, "ActionTransferEquipment", isTransferEquipmentActive, false);
                }
                else if(screenName.equalsIgnoreCase("ScreenFaultCode")) {
                    if(applyAddState(screen, editMode, true)) {
                        // Verify that screen exists
                        applyActionIfAvailable(screen, "ActionAdd", "ScreenFaultCodeAdd");
                    }
                }
                else if(screenName.equalsIgnoreCase("ScreenFindingCode")) {
                    if(applyAddState(screen, editMode, true)) {
                        // Verify that screen exists
                        applyActionIfAvailable(screen, "ActionAdd", "ScreenFindingCodeAdd");
                    }
                }
                else if(screenName.equalsIgnoreCase("ScreenFixCode")) {
                    if(applyAddState(screen, editMode, true)) {
                        // Verify that screen exists
                        applyActionIfAvailable(screen, "ActionAdd", "ScreenFixCodeAdd");
                    }
                }
                else if(screenName.equalsIgnoreCase("ScreenProblemCode")) {
                    if(applyAddState(screen, editMode, true)) {
                        // Verify that screen exists
                        applyActionIfAvailable(screen, "ActionAdd", "ScreenProblemCodeAdd");
                    }
                }
                else if(screenName.equalsIgnoreCase("ScreenTaskCode")) {
                    if(applyAddState(screen, editMode, true)) {
                        // Verify that screen exists
                        applyActionIfAvailable(screen, "ActionAdd", "ScreenTaskCodeAdd");
                    }
                }
                else if(screenName.equalsIgnoreCase("ScreenMaterial")) {
                    if(applyAddState(screen, editMode, true)) {
                        // Verify that screen exists
                        applyActionIfAvailable(screen, "ActionAdd", "ScreenMaterialAdd");
                    }
                }
                else if(screenName.equalsIgnoreCase("ScreenPayment")) {
                    if(applyAddState(screen, editMode, true)) {
                        // Verify that screen exists
                        applyActionIfAvailable(screen, "ActionAdd", "ScreenPaymentAdd");
                    }
                }
                else if(screenName.equalsIgnoreCase("ScreenService")) {
                    if(applyAddState(screen, editMode, true)) {
                        applyAction(screen, "ActionEquipServiceMove", canMoveService(currentWorkOrder), false);

                        // Verify that screen exists
                        applyActionIfAvailable(screen, "ActionAdd", "ScreenServiceAdd");
                    }
                }
                else if(screenName.equalsIgnoreCase("ScreenEquipmentService") ||
                        screenName.equalsIgnoreCase("ScreenPreviousVisit") ||
                        screenName.equalsIgnoreCase("ScreenPreviousVisitCode") ||
                        screenName.equalsIgnoreCase("ScreenPreviousVisitComment") ||
                        screenName.equalsIgnoreCase("ScreenPreviousVisitSignal") ||
                        screenName.equalsIgnoreCase("ScreenPreviousVisitSurvey") ||
                        screenName.equalsIgnoreCase("ScreenPreviousVisitTask")) {
                    applyAction(screen, "ActionSort", true, false);
                    applyAction(screen, "ActionDefaultActivity", true, false);
                }
                else if(screenName.equalsIgnoreCase("ScreenSignalMeasure")) {
                    boolean isEnabled = false;

                    if(applyAddState(screen, editMode, true)) {
                        isEnabled = true;
                    }

                    applyAction(screen, "ActionSave", isEnabled, false);
                    applyAction(screen, "ActionReset", isEnabled, false);

                    // House check is independent of edit mode and needs only remote measurement
                    // for the business unit.
                    isEnabled = masterData.isRemoteSignalMeasure(currentWorkOrder.getValue("SMSBUID"));
                    applyAction(screen, "ActionHouseCheck", isEnabled, masterData.isHouseCheckConfirm());
                }
                else if(screenName.equalsIgnoreCase("ScreenSignature")) {
                    boolean isReadOnly = editMode.equals("RO");

                    applyAction(screen, "ActionDefaultActivity", true, false);
                    applyAction(screen, "ActionPrint", true, false);
                    applyAction(screen, "ActionRead", isReadOnly, false);
                    applyAction(screen, "ActionEdit", !isReadOnly, false);
                }
                else if(screenName.equalsIgnoreCase("ScreenSurvey")) {
                    boolean isEditModeFe = false;

                    if(applyAddState(screen, editMode, true)) {
                        isEditModeFe = true;
                    }

                    applyAction(screen, "ActionSave", isEditModeFe, false);
                    applyAction(screen, "ActionReset", isEditModeFe, false);
                }
                else if(screenName.equalsIgnoreCase("ScreenTask")) {
                    if(applyAddState(screen, editMode, true)) {
                        applyAction(screen, "ActionUpdate", true, masterData.isTaskUpdateConfirm());

                        // Verify that screen exists
                        applyActionIfAvailable(screen, "ActionAdd", "ScreenTaskAdd");
                    }
                }
                else if(screenName.equalsIgnoreCase("ScreenCallHistory")) {
                    boolean isActionLogManualCallActive = false;

                    applyAction(screen, "ActionSort", true, false);
                    applyAction(screen, "ActionDefaultActivity", true, false);

                    isActionLogManualCallActive = userSession.getLogonSession().getValue("AllowManualIVRCall").equals(ONE);
                    applyAction(screen, "ActionLogManualCall", isActionLogManualCallActive, false);

                    // Verify that screen exists
                    applyActionIfAvailable(screen, "ActionLogManualCall", "ScreenCallLogEntry");
                }
                else if(screenName.equalsIgnoreCase("ScreenCallLogEntry")) {
                    applyAction(screen, "ActionSave", true, false);
                    applyAction(screen, "ActionReset", true, false);
                    applyAction(screen, "ActionIVRCustInfo", true, false);
                    screen.setItemRequired("IVRComments", true);

                    // Verify that screen exists
                    applyActionIfAvailable(screen, "ActionIVRCustInfo", "ScreenIVRCustInfo");
                }
            }
        }
    }
    /**
     * Task edit saves under the common rule and requires a comment.
     */
    private void applyTaskEditActions(ScreenDefinition screen, String editMode) {
        applySaveState(screen, editMode, true);
        screen.setItemRequired("TaskComment", true);
    }

    /**
     * Applies the common Edit rule, then adjusts the service edit screen from loadRecord; a
     * service with zero counts is fully editable, otherwise only outlet and install count.
     */
    private void applyServiceActions(ScreenDefinition screen, String editMode, Lookup selectedRecord) {
        if(applyEditState(screen, editMode, true)) {
            screen = loadRecord("ScreenServiceEdit");
            if(screen != null) {
                if(!screen.isVisible()) {
                    applyContextAction(screen, "ActionEdit", false, false);
                }
                else {
                    ServiceRecord selectedService = (ServiceRecord)selectedRecord;
                    if(selectedService.getValue("CurrentCnt").equals(ZERO) &&
                            selectedService.getValue("OrderedCnt").equals(ZERO)) {
                        screen.setAllItemsReadOnly(false);
                    }
                    else {
                        screen.setAllItemsReadOnly(true);
                        screen.setItemReadOnly(OUTLET_LIST, false);
                        screen.setItemReadOnly(INSTALL_CNT, false);
                        screen.setItemRequired(INSTALL_CNT, true);
                    }

                    screen.setEnabled(false);
                }
            }
        }
    }
    /**
     * Material return reason cannot be changed on the edit screen.
     */
    private void applyMaterialEditFields(ScreenDefinition screen, String editMode) {
        applySaveState(screen, editMode, true);
        screen.setItemReadOnly(MATERIAL_RETURN_REASON_LIST, true);
    }

    /**
     * Return reason is optional when adding material.
     */
    private void applyMaterialAddFields(ScreenDefinition screen, String editMode) {
        applySaveState(screen, editMode, true);
        screen.setItemRequired(MATERIAL_RETURN_REASON_LIST, false);
    }

    /**
     * Call log entry always allows Save, Reset and customer info, and makes IVR comments required.
     */
    private void applyCallLogEntryActions(ScreenDefinition screen) {
        applyAction(screen, "ActionSave", true, false);
        applyAction(screen, "ActionReset", true, false);
        applyAction(screen, "ActionIVRCustInfo", true, false);
        screen.setItemRequired("IVRComments", true);

        // Verify that screen exists
        applyActionIfAvailable(screen, "ActionIVRCustInfo", "ScreenIVRCustInfo");
    }

    /**
     * Manual call logging follows AllowManualIVRCall in the logon session; sort and default
     * activity are always on.
     */
    private void applyCallHistoryActions(ScreenDefinition screen) {
        boolean isActionLogManualCallActive = false;

        applyAction(screen, "ActionSort", true, false);
        applyAction(screen, "ActionDefaultActivity", true, false);

        isActionLogManualCallActive = userSession.getLogonSession().getValue("AllowManualIVRCall").equals(ONE);
        applyAction(screen, "ActionLogManualCall", isActionLogManualCallActive, false);

        // Verify that screen exists
        applyActionIfAvailable(screen, "ActionLogManualCall", "ScreenCallLogEntry");
    }
    /**
     * Task Update comes back on after applyAddState and may ask for confirmation.
     */
    private void applyTaskAddActions(ScreenDefinition screen, String editMode) {
        if(applyAddState(screen, editMode, true)) {
            applyAction(screen, "ActionUpdate", true, masterData.isTaskUpdateConfirm());

            // Verify that screen exists
            applyActionIfAvailable(screen, "ActionAdd", "ScreenTaskAdd");
        }
    }

    /**
     * Save and Reset follow the same outcome as Add from applyAddState.
     */
    private void applySaveOnlyActions(ScreenDefinition screen, String editMode) {
        boolean isActiveWorkOrder = false;
        isActiveWorkOrder = applyAddState(screen, editMode, true);
        applyAction(screen, "ActionSave", isActiveWorkOrder, false);
        applyAction(screen, "ActionReset", isActiveWorkOrder, false);
    }

    /**
     * A job in "RO" offers Read, any other mode offers Edit; default activity and print are always
     * on.
     */
    private void applySignatureActions(ScreenDefinition screen, String editMode) {
        applyAction(screen, "ActionDefaultActivity", true, false);
        applyAction(screen, "ActionPrint", true, false);
        boolean isActionReadActive = editMode.equals("RO");
        applyAction(screen, "ActionRead", isActionReadActive, false);
        applyAction(screen, "ActionEdit", !isActionReadActive, false);
    }

    /**
     * Save and Reset follow the edit state; House Check depends only on the business unit allowing
     * remote measurement.
     */
    private void applySignalMeasureActions(ScreenDefinition screen, WorkOrder2 currentWorkOrder, String editMode) {
        boolean isActivieWorkOrder = false;
        boolean isHouseCheckActive = false;

        if(applyAddState(screen, editMode, true)) {
            isActivieWorkOrder = true;
        }

        applyAction(screen, "ActionSave", isActivieWorkOrder, false);
        applyAction(screen, "ActionReset", isActivieWorkOrder, false);

        isHouseCheckActive = masterData.isRemoteSignalMeasure(currentWorkOrder.getValue("SMSBUID"));
        applyAction(screen, "ActionHouseCheck", isHouseCheckActive, masterData.isHouseCheckConfirm());
    }

    /**
     * Service move is allowed per business unit and only set when adding is allowed.
     */
    private void applyServiceAddActions(ScreenDefinition screen, WorkOrder2 currentWorkOrder, String editMode) {
        if(applyAddState(screen, editMode, true)) {
            applyAction(screen, "ActionEquipServiceMove", canMoveService(currentWorkOrder), false);

            // Verify that screen exists
            applyActionIfAvailable(screen, "ActionAdd", "ScreenServiceAdd");
        }
    }

    /**
     * EstStartTime needs tech status "EN" and IP needs JobDuration; both also need the permission
     * flag and no other job active.
     */
    private void applyJobDetailActions(ScreenDefinition screen, String editMode) {
        boolean isActiveUser;
        boolean isActiveJobUid;
        boolean isWorkOrderUid;
        boolean isActionEstStartTimeActive;

        if(applySaveState(screen, editMode, true)) {
            isActiveUser = userSession.getLogonSession().getValue("TechStatus").equals("EN");
            isActiveJobUid = !userSession.getLogonSession().getValue("ActiveJobUID").equals("");
            isWorkOrderUid = userSession.getLogonSession().getValue("ActiveJobUID").equals(userSession.getLogonSession().getValue("WorkOrderUID"));
            isActionEstStartTimeActive = isActiveUser
                    && userSession.getLogonSession().getValue("AllowEstStartTimeChange").equals(ONE)
                    && (!isActiveJobUid || isWorkOrderUid);
            applyAction(screen, "ActionEstStartTime", isActionEstStartTimeActive, false);

            isActiveUser = userSession.getLogonSession().getValue("TechStatus").equals("IP");
            isActiveJobUid = !userSession.getLogonSession().getValue("ActiveJobUID").equals("");
            isWorkOrderUid = userSession.getLogonSession().getValue("ActiveJobUID").equals(userSession.getLogonSession().getValue("WorkOrderUID"));
            boolean isActionJobDurationActive = isActiveUser
                    && userSession.getLogonSession().getValue("AllowJobDuration").equals(ONE)
                    && (!isActiveJobUid || isWorkOrderUid);
            applyAction(screen, "ActionJobDuration", isActionJobDurationActive, false);
        }
    }

    /**
     * The outlet list becomes writable only when saving is allowed and the business unit uses
     * outlets.
     */
    private void applyOutletActions(ScreenDefinition screen, WorkOrder2 currentWorkOrder, String editMode) {
        if(applySaveState(screen, editMode, true)) {
            screen.setItemReadOnly(OUTLET_LIST, !masterData.isUseOutlet(currentWorkOrder.getValue("SMSBUID")));
        }
    }

    /**
     * Account hit is set before the add rules; Update and move are re-enabled only when adding is
     * allowed.
     */
    private void applyEquipmentActions(ScreenDefinition screen, WorkOrder2 currentWorkOrder, String editMode) {
        applyAction(screen, "ActionAccountHit", masterData.isAccountBoxHitAllowed(currentWorkOrder.getValue("SMSBUID")), masterData.isEquipmentHitAccountConfirm());
        if(applyAddState(screen, editMode, true)) {
            applyAction(screen, "ActionUpdate", true, masterData.isEquipmentUpdateConfirm());
            applyAction(screen, "ActionEquipServiceMove", canMoveEquipment(currentWorkOrder), false);

            // Verify that screen exists
            applyActionIfAvailable(screen, "ActionAdd", "ScreenEquipmentAdd");
        }
    }

    /**
     * Comment type is hidden when the comment can be saved, since its type cannot change.
     */
    private void applyCommentEditActions(ScreenDefinition screen, String editMode) {
        if(applySaveState(screen, editMode, !editMode.equals("RO"))) {
            screen.hideItem(COMMENT_TYPE_LIST);
        }
    }

    private void applyCommentSaveActions(ScreenDefinition screen, String editMode) {
        applySaveState(screen, editMode, !editMode.equals("RO"));
    }

    /**
     * Adding comments is blocked in "RO" as well as by the usual "FE" test.
     */
    private void applyCommentAddActions(ScreenDefinition screen, String editMode) {
        if(applyAddState(screen, editMode, !editMode.equals("RO"))) {
            // Verify that screen exists
            applyActionIfAvailable(screen, "ActionAdd", "ScreenCommentAdd");
        }
    }
    private void applySendActions(ScreenDefinition screen) {
        applyAction(screen, "ActionSort", true, false);
        applyAction(screen, "ActionSend", true, false);
    }

    /**
     * Empties the screen, then refills the compose template and required fields.
     */
    private void applyComposeActions(ScreenDefinition screen) {
        applyAction(screen, "ActionSend", true, false);

        screen.clearValues();
        setComposeFields(screen);
    }
    private void applyViewMessageActions(ScreenDefinition screen) {
        applyAction(screen, "ActionDelete", true, false);
        applyAction(screen, "ActionForward", true, false);
        applyAction(screen, "ActionReply", true, false);
        applyAction(screen, "ActionCompose", true, false);
    }
    private void applyReceivedActions(ScreenDefinition screen) {
        applyAction(screen, "ActionSort", true, false);
        applyAction(screen, "ActionCompose", true, false);
        applyAction(screen, "ActionDelete", true, false);
        applyAction(screen, "ActionSelectAll", true, false);
    }

    private void applyPtoActions(ScreenDefinition screen) {
        applyAction(screen, "ActionSort", true, false);
        applyAction(screen, "ActionRequestPTO", true, false);
    }

    private void applyJobNotificationActions(ScreenDefinition screen) {
        applyAction(screen, "ActionSort", true, false);
        applyAction(screen, "ActionDelete", true, false);
        applyAction(screen, "ActionSelectAll", true, false);
    }

    private void applyCableCardActions(ScreenDefinition screen) {
        applyAction(screen, "ActionSave", true, false);
        applyAction(screen, "ActionReset", true, false);
        screen.setItemRequired(HIT_DATA_1, true);
        screen.setItemRequired(HIT_DATA_2, true);
        screen.setItemRequired(HIT_DATA_3, true);
    }

    /**
     * Transfer needs an available, uncompleted list; with items it offers transfer, else a request
     * for the list.
     */
    private void applyTransferActions(ScreenDefinition screen, WorkOrder2 currentWorkOrder) {
        boolean isRequestEquipmentActive = false;
        boolean isTransferEquipmentActive = false;

        if(currentWorkOrder.getValue("TransferListAvailable").equals(ONE) &&
            !currentWorkOrder.getValue("TransferCompleted").equals(ONE)) {
            if(currentWorkOrder.getEquipmentTransfer().size() > 0) {
                isTransferEquipmentActive = true;
            }
            else {
                isRequestEquipmentActive = true;
            }
        }

        applyAction(screen, "ActionRequestEquipment", isRequestEquipmentActive, false);
        applyAction(screen, "ActionTransferEquipment", isTransferEquipmentActive, false);
    }
    /**
     * Sets an application action; the confirmation text is fetched only when confirmation is
     * requested, otherwise it is an empty string.
     */
    private void applyAction(ScreenDefinition screen, String actionName, boolean isActive, boolean confirmRequest) {
        screen.setApplicationAction(actionName, isActive, confirmRequest, confirmRequest ? getConfirmMessage(actionName) : "");
    }

    /**
     * Same as applyAction but for the actions shown on a selected row.
     */
    private void applyContextAction(ScreenDefinition screen, String actionName, boolean isActive, boolean confirmRequest) {
        screen.setContextAction(actionName, isActive, confirmRequest, confirmRequest ? getConfirmMessage(actionName) : "");
    }
    private String getConfirmMessage(String actionName) {
        // The confirmation phrase is named "Confirm" followed by the action name
        String msgName = "Confirm" + actionName;

        // For "ActionDelete" the phrase looked up is "ConfirmActionDelete".
        return masterData.getLanguageValueOrKey(msgName);
    }

    private boolean canMoveEquipment(WorkOrder2 currentWorkOrder) {
        // Equipment moves are allowed per business unit, taken from the job's SMSBUID.
        return masterData.isEquipmentMoveAllowed(currentWorkOrder.getValue("SMSBUID"));
    }

    private boolean canMoveService(WorkOrder2 currentWorkOrder) {
        // Service moves are allowed per business unit in the same way.
        return masterData.isServiceMoveAllowed(currentWorkOrder.getValue("SMSBUID"));
    }

    /**
     * Offers Service and Equip rows when each is allowed, and EquipService only when both are.
     */
    private void sendMoveTypes(RequestInfo request, WorkOrder2 currentWorkOrder, MasterDataLookup master) {
        ArrayList recs = new ArrayList();
        boolean isServiceAllowed = canMoveService(currentWorkOrder);
        if(isServiceAllowed) {
            addMoveRow(recs, "Service", master.getLanguageValueOrKey("MoveTypeService"));
        }

        boolean isEquipAllowed = canMoveEquipment(currentWorkOrder);
        if(isEquipAllowed) {
            addMoveRow(recs, "Equip", master.getLanguageValueOrKey("MoveTypeEquip"));
        }

        if(isEquipAllowed && isServiceAllowed) {
            addMoveRow(recs, "EquipService", master.getLanguageValueOrKey("MoveTypeEquipService"));
        }

        request.getStatus().setResults(recs);
    }

    /**
     * Move and Swap are always listed; Copy needs service moves to be allowed.
     */
    private void sendMoveActions(RequestInfo request, WorkOrder2 currentWorkOrder, MasterDataLookup master) {
        ArrayList recs = new ArrayList();
        addMoveRow(recs, "Move", master.getLanguageValueOrKey("MoveActionMove"));
        addMoveRow(recs, "Swap", master.getLanguageValueOrKey("MoveActionSwap"));
        if(canMoveService(currentWorkOrder)) {
            addMoveRow(recs, "Copy", master.getLanguageValueOrKey("MoveActionCopy"));
        }

        request.getStatus().setResults(recs);
    }
    /**
     * The row is added to the list before its Code and Desc are set, which still works because the
     * list holds the same node.
     */
    private static void addMoveRow(List rows, String code, String desc) {
        EquipmentNode row = new EquipmentNode();
        rows.add(row);
        row.setValue("Code", code);
        row.setValue("Desc", desc);
    }

    private boolean isAccountBoxAllowed(WorkOrder2 currentWorkOrder) {
        // Account box hits are allowed per business unit.
        return masterData.isAccountBoxHitAllowed(currentWorkOrder.getValue("SMSBUID"));
    }

    /**
     * True only for tech status "EN" with AllowEstStartTimeChange "1" and either no active job or
     * this job active; ActiveJobUID "J1" with WorkOrderUID "J2" gives false.
     */
    private boolean isEstStartTimeAllowed() {
        boolean isActiveUser;
        boolean isActiveJobUid;
        boolean isWorkOrderUid;
        boolean isActionEstStartTimeActive;

        isActiveUser = userSession.getLogonSession().getValue("TechStatus").equals("EN");
        isActiveJobUid = !userSession.getLogonSession().getValue("ActiveJobUID").equals("");
        isWorkOrderUid = userSession.getLogonSession().getValue("ActiveJobUID").equals(userSession.getLogonSession().getValue("WorkOrderUID"));
        isActionEstStartTimeActive = isActiveUser
                && userSession.getLogonSession().getValue("AllowEstStartTimeChange").equals(ONE)
                && (!isActiveJobUid || isWorkOrderUid);

        return isActionEstStartTimeActive;
    }

    /**
     * Same shape as isEstStartTimeAllowed, using tech status "IP" and AllowJobDuration.
     */
    private boolean isJobDurationAllowed() {
        boolean isActiveUser;
        boolean isActiveJobUid;
        boolean isWorkOrderUid;
        boolean isActionEstStartTimeActive;


        isActiveUser = userSession.getLogonSession().getValue("TechStatus").equals("IP");
        isActiveJobUid = !userSession.getLogonSession().getValue("ActiveJobUID").equals("");
        isWorkOrderUid = userSession.getLogonSession().getValue("ActiveJobUID").equals(userSession.getLogonSession().getValue("WorkOrderUID"));
        isActionEstStartTimeActive = isActiveUser
                && userSession.getLogonSession().getValue("AllowJobDuration").equals(ONE)
                && (!isActiveJobUid || isWorkOrderUid);

        return isActionEstStartTimeActive;
    }

    private boolean isRemoteMeasureAllowed(WorkOrder2 currentWorkOrder) {
        // Remote signal measurement is allowed per business unit.
        return masterData.isRemoteSignalMeasure(currentWorkOrder.getValue("SMSBUID"));
    }

    private void applyLabels(List items) {
        String itemName;

        for(Object var : items) {
            ActionDefinition item = (ActionDefinition)var;
            // Each action's label is its language value, found by the action's key.
            itemName = masterData.getLanguageValueOrKey(item.getKey());
            item.setLabel(itemName);
        }
    }

    /**
     * Relabels every menu from its name, the same as the first loop of updateMenuStates.
     */
    private void applyMenuLabels() {
        String menuName;

        for (com.calbevel.workassure.ir.field.TreeNode menuItem : (Collection<com.calbevel.workassure.ir.field.TreeNode>) MenuManager.getInstance().getMenus()) {
            menuName = masterData.getLanguageValueOrKey(menuItem.getName());
            menuItem.setDescription(menuName);
        }
    }
    /**
     * Withdrawal is offered for status "RE", or for "AP" when the start date is still in the
     * future; an unparsable date allows only the "RE" case.
     */
    private void applyPtoWithdraw(ScreenDefinition screen, Lookup selectedRecord) {
        boolean isWithdrawActive = false;
        PtoRequest currentItem = (PtoRequest)selectedRecord;

        Date startDate = DateUtils.parseDate(currentItem.getValue("PTOStartDate"));
        if(currentItem.getValue("PTOStatus").equalsIgnoreCase("RE")) {
            isWithdrawActive = true;
        }
        else if(startDate != null) {
            if (startDate.after(DateUtils.currentDate())
                    && currentItem.getValue("PTOStatus").equalsIgnoreCase("AP")) {
                isWithdrawActive = true;
            }
        }

        applyContextAction(screen, "ActionWithdrawPTO", isWithdrawActive, false);
    }
    /**
     * PTO menu visible only when the logon session sets AllowApplyPTO to "1".
     */
    private void updatePtoMenu() {
        MenuManager menuList = MenuManager.getInstance();
        LogonSession logonSession = userSession.getLogonSession();
        com.calbevel.workassure.ir.field.TreeNode ptoMenu = menuList.getMenu("MenuPTOSchedule");
        if(logonSession.getValue("AllowApplyPTO").equals(ONE)) {
            ptoMenu.setVisible(true);
        }
        else {
            ptoMenu.setVisible(false);
        }
    }

    /**
     * Inventory menu visible only when AllowInventory is "1".
     */
    private void updateInventoryMenu() {
        MenuManager menuList = MenuManager.getInstance();
        LogonSession logonSession = userSession.getLogonSession();
        com.calbevel.workassure.ir.field.TreeNode inventoryMenu = menuList.getMenu("MenuInventory");
        if(logonSession.getValue("AllowInventory").equals(ONE)) {
            inventoryMenu.setVisible(true);
        }
        else {
            inventoryMenu.setVisible(false);
        }
    }

    /**
     * Truck status menu visible only when AllowTruckStatus is "1".
     */
    private void updateTruckMenu() {
        MenuManager menuList = MenuManager.getInstance();
        LogonSession logonSession = userSession.getLogonSession();
        com.calbevel.workassure.ir.field.TreeNode truckMenu = menuList.getMenu("MenuTruckStatus");
        if(logonSession.getValue("AllowTruckStatus").equals(ONE)) {
            truckMenu.setVisible(true);
        }
        else {
            truckMenu.setVisible(false);
        }
    }
    /**
     * Route menu visibility follows master data.
     */
    private void updateRouteMenu() {
        com.calbevel.workassure.ir.field.TreeNode routeMenu = MenuManager.getInstance().getMenu("MenuRoute");
        if(masterData.isRouteMenuEnabled()) {
            routeMenu.setVisible(true);
        }
        else {
            routeMenu.setVisible(false);
        }
    }
    private static void logNavigationMenu() {
        // Logs each menu's name and visibility under IR-NavigationMenu.
        for(com.calbevel.workassure.ir.field.TreeNode menuItem : (Collection<com.calbevel.workassure.ir.field.TreeNode>) MenuManager.getInstance().getMenus()) {
            Log.e("IR-NavigationMenu", menuItem.getName() + " " + menuItem.isVisible());
        }
    }
    private void updateCurrentJobMenus() {
        MenuManager menuList = MenuManager.getInstance();
        // With no job selected the whole current-job menu is hidden and nothing else here changes.
        if(this.currentWorkOrder == null) {
            menuList.getMenu("MenuCurrentJob").setVisible(false);
        }
        else {
            // The customer survey menu is shown only when the job has survey entries.
            boolean isSurveyActive = !this.currentWorkOrder.getCustomerSurvey().isEmpty();

            menuList.getMenu("MenuCurrentJob").setVisible(true);
            // Each job screen that has a matching menu entry takes the screen's visibility.
            Collection activities = ScreenBuilder.getInstance().getScreensByKey(this.currentWorkOrder);
            for (Object activity : activities) {
                ScreenDefinition screen = (ScreenDefinition) activity;
                com.calbevel.workassure.ir.field.TreeNode ui = menuList.getMenuByScreenId(screen.getKey());

                // Not every screen in activities is a menu
                if (ui != null) {
                    if (screen.getKey().equals("ScreenCustomerSurvey"))
                        ui.setVisible(isSurveyActive);
                    else
                        ui.setVisible(screen.isVisible());

                    // Visible read-only screens get all their items set read-only; hidden or
                    // writable screens are skipped.
                    if (!screen.isVisible() || !screen.isReadOnly())
                        continue;

                    screen.setAllItemsReadOnly(true);
                }
            }

            // Call history menu visibility depends on the job's business unit.
            boolean isEnabled = masterData.isDisplayCallHistory(currentWorkOrder.getValue("SMSBUID"));
            menuList.getMenu("MenuCallHistory").setVisible(isEnabled);
        }
    }

    private void synchronizeIfConnected() {
        // Restarts the connection whenever a destination is configured, without checking the
        // current link state.
        if (!machineInfo2.getPrimaryDestAddr().equals("") &&
                !machineInfo2.getPrimaryDestPort().equals("")) {
            connection.restartConnection();
        }
    }

    private void sendSyncRequest() {
        // Restarts the link only when it is down and configured, then sends SYNC_REQUEST if a user
        // is logged on.
        if (!commStatus.getValue("IsConnected").equals(ONE) &&
                !machineInfo2.getPrimaryDestAddr().equals("") &&
                !machineInfo2.getPrimaryDestPort().equals("")) {
            connection.restartConnection();
        }

        if (userSession != null) {
            EquipmentNode response = new EquipmentNode("SYNC_REQUEST");
            response.setValue(LOGIN_ID, userSession.getLogonSession().getValue(LOGIN_ID));
            response.setValue("UserUID", userSession.getLogonSession().getValue("UserUID"));

            sendText(response);
        }
    }

    private static TreeNode retrieveNode(String nodeId) {
        TreeNode node;
        ProtocolRegistry.getInstance();
        // Stored nodes are read through the task-queue persistence from the protocol registry.
        NodePersistence nodeStore = ProtocolRegistry.getTaskQueue();

        try {
            node = nodeStore.retrieve(nodeId);
        }
        catch (Exception exc) {
            Logger.getRoot().errorWithCause(String.format("BL:RetrieveInfo() " + "failed to load nodeId <%s>", nodeId), exc);
            // A read failure returns null, so callers fall back to fresh empty objects as on a
            // first run.
            node = null;
        }

        return node;
    }

    private void loadMachineInfo() {
        // Falls back to new empty device settings when nothing is stored.
        TreeNode info = retrieveNode(MACHINE_INFO);
        if(info == null) {
            machineInfo2 = new DeviceSettings(MACHINE_INFO);
        }
        else {
            machineInfo2 = new DeviceSettings(info);
        }
    }

    private void loadPendingTransactions() {
        // Starts with an empty pending tree when none was stored.
        TreeNode pendingTransaction = retrieveNode(PENDING_TRANSACTION);
        if(pendingTransaction == null) {
            pendingTransactions = new Node(PENDING_TRANSACTION);
        }
        else {
            pendingTransactions = pendingTransaction;
        }
    }
    private void loadUsers() {
        // Falls back to a new empty user registry.
        TreeNode userData = retrieveNode(USERS);
        if(userData == null) {
            createUsers();
        }
        else {
            userRegistry = new UserLoader(userData);
        }
    }

    private void loadMasterData() {
        // Falls back to new empty master data, which stays empty until master data transactions
        // arrive.
        TreeNode machineData = retrieveNode(MASTER_DATA);
        if(machineData == null) {
            createMasterData();
        }
        else {
            masterData = new MasterDataLookup(machineData);
        }
    }

    // Queue Methods
    private void initializeQueueManager() {
        try {
            // Each queue is created and then gets its listener, so the in queue is ready before
            // the out queue.
            inQueue = new PersistentMessageQueue("in_queue");
            attachInQueueListener();
            outQueue = new PersistentMessageQueue("out_queue");
            attachOutQueueListener();
        }
        catch (Exception exc) {
            // A failure is logged and leaves the queues that were not created unset.
            Logger.getRoot().errorWithCause("BL:InitializeQManager() " + "failed to initialize In/Out Queue Manager", exc);
        }
    }

    private void attachInQueueListener() {
        // Each message added to the in queue runs a RefreshTask for this object.
        inQueue.addListener(QueueEvent.ON_ADD, new RefreshTask(this));
    }

    private void attachOutQueueListener() {
        // Each message removed from the out queue runs a PollTask for this object.
        outQueue.addListener(QueueEvent.ON_REMOVE, new PollTask(this));
    }

    private void initializeConnection() {
        // The manager reads from the out queue and writes to the in queue, so both must exist
        // first.
        connection = new CommunicationManager(inQueue, outQueue);
        // Connect, disconnect and failed-connect events each run their own task object bound to
        // this instance.
        attachConnectListener();
        attachDisconnectListener();
        attachConnectFailedListener();
    }

    private void attachConnectListener() {
        connection.registerHandler(ConnectionEvent.ON_CONNECT, new ConnectedTask(this));
    }

    private void attachDisconnectListener() {
        connection.registerHandler(ConnectionEvent.ON_DISCONNECT, new DisconnectedTask(this));
    }

    private void attachConnectFailedListener() {
        connection.registerHandler(ConnectionEvent.ON_CONNECT_FAILED, new ConnectFailedTask(this));
    }

    private void createHandler() {
        handler = new Handler();
    }

    private void createCommStatus() {
        // A new in-memory status node with no stored values.
        commStatus = new ConnectionState(COMM_STATUS);
    }

    private void createUsers() {
        userRegistry = new UserLoader(USERS);
    }

    private void createUsersFrom(TreeNode nodeData) {
        userRegistry = new UserLoader(nodeData);
    }

    private void createMachineInfo() {
        machineInfo2 = new DeviceSettings(MACHINE_INFO);
    }

    private void createMachineInfoFrom(TreeNode nodeData) {
        machineInfo2 = new DeviceSettings(nodeData);
    }

    private void createPendingTransactions() {
        pendingTransactions = new Node(PENDING_TRANSACTION);
    }

    private void setPendingTransactions(TreeNode pendingTransactions) {
        this.pendingTransactions = pendingTransactions;
    }

    private void updateConnectionProperties() {
        Properties networkDestination;

        // Nothing changes until both address and port are set; the connection keeps its previous
        // settings.
        if (!machineInfo2.getPrimaryDestAddr().equals("") && !machineInfo2.getPrimaryDestPort().equals("")) {
            networkDestination = new Properties();
            networkDestination.put("PrimaryDestAddr", machineInfo2.getPrimaryDestAddr());
            networkDestination.put("PrimaryDestPort", machineInfo2.getPrimaryDestPort());
            networkDestination.put("PrimaryNAKTimeOut", machineInfo2.getValue("PrimaryNAKTimeOut"));
            networkDestination.put("PrimaryRetryInterval", machineInfo2.getValue("PrimaryRetryInterval"));
            networkDestination.put("PrimaryKeepAliveInterval", machineInfo2.getValue("PrimaryKeepAliveInterval"));

            if (userSession != null) {
                // While the logged-on user has no master data, keep-alive is sent as "-1" instead
                // of the stored interval.
                if (!userSession.getLogonSession().getValue("IsMasterDataReceived").equals(ONE)) {
                    networkDestination.put("PrimaryKeepAliveInterval", "-1");
                }
            }

            // Pushes the destination, retry interval, NAK timeout and keep-alive to the
            // communication manager.
            connection.updateConfig(networkDestination);
        }
    }

    private void createMasterData() {
        masterData = new MasterDataLookup(MASTER_DATA);
    }

    private void createMasterDataFrom(TreeNode nodeData) {
        masterData = new MasterDataLookup(nodeData);
    }

    private void flushMasterData() {
        // Clears the old object before replacing it with a new empty one.
        masterData.clear();
        createMasterData();
        // Users are cleared and recreated, so stored sessions and their jobs are gone.
        userRegistry.clearItems();
        createUsers();
        currentWorkOrder = null;
        // Device settings are cleared, which also drops the destination, so
        // updateConnectionProperties makes no change until a new one is set.
        machineInfo2.clearSettings();
        // Pending transactions are cleared and removed from storage.
        removePendingTransactions();
    }

    private static void loadTransactionDefinitions() {
        TreeNode dictionary;
        Reader formatterReader = null;
        NodePersistence nodeStore;

        ProtocolRegistry.getInstance();
        nodeStore = ProtocolRegistry.getTaskQueue();

        try {
            // A dictionary saved from an earlier DATA_DICTIONARY update takes precedence over the
            // bundled raw resource trans_dict.
            dictionary = nodeStore.retrieve(TRANS_DICT);
            if(dictionary == null) {
                ProtocolRegistry.getInstance();
                InputStream schemaStream = ProtocolRegistry.getStatusTracker().getContext().getResources().openRawResource(R.raw.trans_dict);
                formatterReader = new InputStreamReader(schemaStream);
            }
            else {
                String dictionaryText = dictionary.getValue(DEFINITIONS);
                formatterReader = new StringReader(dictionaryText);
            }

            ProtocolRegistry.getInstance();
            // Loads the chosen definitions into the shared formatter used to serialize and
            // deserialize.
            ProtocolRegistry.getMessageLog().load(formatterReader);
        }
        catch (Exception ex) {
            Logger.getRoot().errorWithCause("BL:LoadTransactionDefinition() " + "Failed to load data dictionary", ex);
        }
        finally {
            // The reader is closed whatever happened; closeReader logs any failure instead of
            // throwing.
            closeReader(formatterReader);
        }
    }

    private void createJeopardyTimer() {
        menuRefresher = new JeopardyTimer();
    }

    private void createQueueThrottle() {
        queueThrottle = new PollInQueueTimer();
    }

    /**
     * Processes only the message at the head of the in queue and then removes it.
     */
    private void processIncomingRawMessage() {
        Message rawMessage;
        byte[] payload;
        int payloadIndex;

        byte[] wrapper;
        TreeNode response;
        int incomingQueueSize = 0;
        int separatorIndex = -1;

        try {
            // The message is peeked, not taken, so it stays queued until the finally block removes
            // it.
            rawMessage = inQueue.peek();
            if(rawMessage == null) {
                return;
            }

            wrapper = rawMessage.getBody();
            if(wrapper == null) {
                return;
            }

            // Locate index of first separator
            for(payloadIndex = 0; payloadIndex < wrapper.length; payloadIndex++) {
                if(wrapper[payloadIndex] == RECORD_SEPARATOR_BYTE) {
                    separatorIndex = payloadIndex;
                    break;
                }
            }

            // The text before the separator is the incoming queue size, the rest is the payload
            if(separatorIndex >= 0) {
                incomingQueueSize = StringUtils.toIntOrZero(new String(wrapper, 0, separatorIndex));
                payload = new byte[wrapper.length - (separatorIndex + 1)];
                System.arraycopy(wrapper, (separatorIndex + 1), payload, 0, payload.length);
            }
            else {
                // With no separator, the whole body is the payload and the size stays 0.
                payload = wrapper;      // Whole message is payload
            }

            ProtocolRegistry.getInstance();
            response = ProtocolRegistry.getMessageLog().deserialize(payload);
            // InQSize reports the count carried in the message prefix, not this queue's local
            // size.
            commStatus.setValue("InQSize", Integer.toString(incomingQueueSize));
            processIncomingTransaction(response);
            broadcastBeep("com.calbevel.workassure.ir.CommStatus", false, false);
        }
        catch (Exception exc) {
            Logger.getRoot().errorWithCause("BL:ProcessIncommingRawMessage() " + "failed to process incoming raw msg", exc);
        }
        finally {
            // The message is removed even when processing threw, so a bad message cannot block the
            // queue.
            removeMessageFromInQueue();
        }
    }

    /**
     * Processes queued incoming messages until the queue is empty, about two seconds have passed
     * or more than 20 messages were handled; in the latter cases the throttle timer is started.
     */
    final void processQueuedMessages() {
        Message rawMessage;
        byte[] payload;
        int incomingQueueSize, payloadIndex;

        byte[] wrapper;
        TreeNode response;
        int loopCount = 0, separatorIndex;
        long queuetimer = System.currentTimeMillis();
        long loopTime;

        // Does nothing while the throttle timer is scheduled; resumeQueueProcessing cancels it
        // first.
        if (!queueThrottle.isScheduled()) {
            while (inQueue.size() > 0) {
                loopTime = System.currentTimeMillis() - queuetimer;
                // A negative elapsed time, as after the clock is set back, is made positive and
                // can trigger the limit like any other.
                if (loopTime < 0L) {
                    loopTime *= -1L;
                }

                // Checked before each message: with loopCount running from 0, messages 0 to 20 are
                // handled and the 22nd pass schedules the throttle, so at most 21 go in one burst.
                if (loopTime > 2000 || loopCount > 20) {
                    queueThrottle.schedule();
                    return;
                }

                try {
                    rawMessage = inQueue.peek();
                    if (rawMessage != null) {
                        wrapper = rawMessage.getBody();
                        if (wrapper != null) {
                            separatorIndex = -1;
                            for (payloadIndex = 0; payloadIndex < wrapper.length; payloadIndex++) {
                                if (wrapper[payloadIndex] == RECORD_SEPARATOR_BYTE) {
                                    separatorIndex = payloadIndex;
                                    break;
                                }
                            }

                            if (separatorIndex >= 0) {
                                incomingQueueSize = StringUtils.toIntOrZero(new String(wrapper, 0, separatorIndex));
                                payload = new byte[wrapper.length - (separatorIndex + 1)];
                                System.arraycopy(wrapper, (separatorIndex + 1), payload, 0, payload.length);
                            }
                            else {
                                // Reset for each message, since the variable carries over from the
                                // previous pass.
                                incomingQueueSize = 0;
                                payload = wrapper;
                            }

                            ProtocolRegistry.getInstance();
                            response = ProtocolRegistry.getMessageLog().deserialize(payload);
                            commStatus.setValue("InQSize", Integer.toString(incomingQueueSize));
                            processIncomingTransaction(response);
                            broadcastBeep("com.calbevel.workassure.ir.CommStatus", false, false);
                        }
                    }
                }
                catch (Exception exc) {
                    Logger.getRoot().errorWithCause("BL:ProcessIncommingRawMessage() " + "failed to process incoming raw msg", exc);
                }
                finally {
                    // Removed whether or not processing failed, so the loop always advances and
                    // cannot spin on one message.
                    removeMessageFromInQueue();
                }

                loopCount += 1;
            }
        }
    }

    void resumeQueueProcessing() {
        // Cancelled first because processQueuedMessages does nothing while the timer is scheduled.
        queueThrottle.cancel();
        processQueuedMessages();
    }

    /**
     * Returns the index of the first separator byte, or -1 when there is none; for {65, 28, 66} it
     * returns 1.
     */
    private static int indexOfRecordSeparator(byte[] data) {
        int index = -1;

        for (int cursor = 0; cursor < data.length; cursor++) {
            if (data[cursor] == RECORD_SEPARATOR_BYTE) {
                index = cursor;
                break;
            }
        }
        return index;
    }

    private void addPendingTransaction(TreeNode transaction) {
        String timestamp;

        // Add the new transaction to pending transactions tree
        TreeNode questionableTree = pendingTransactions;
        // The new entry's key is one more than the largest numeric key present.
        timestamp = nextPendingKey(questionableTree);
        TreeNode pendingLogItem = new Node(timestamp);
        questionableTree.addChild(pendingLogItem);
        // The transaction becomes the first child of its entry, which is the child
        // processPendingTransactions reads back.
        pendingLogItem.addChild(transaction);

        // Save incoming transaction
        try {
            Log.e("IR-Saving Pending Trans", transaction.getPath());
            ProtocolRegistry.getInstance();
            NodePersistence nodeStore = ProtocolRegistry.getTaskQueue();
            // Saves the transaction node itself; a save failure is only logged and the entry stays
            // in memory.
            nodeStore.save(transaction);
        }
        catch (Exception ex) {
            Logger.getRoot().errorWithCause(String.format("BL::AddIncomingTransactionToPendingTransactionQueue() " + "Failed to Save msg <%s>", transaction.getPath()), ex);
        }
    }

    private void processPendingTransactions(UserContext currentUser) {
        List messages;
        TreeNode activeTransaction;

        if(currentUser != null) {
            // Replays only when the user's master data is complete; otherwise everything stays
            // held.
            if(currentUser.getLogonSession().getValue("IsMasterDataReceived").equals(ONE)) {
                for(Object nested : pendingTransactions.getChildren()) {
                    TreeNode responses = (TreeNode)nested;
                    messages = responses.getChildren();
                    // Only the first child of each entry is processed; empty entries are skipped.
                    if (messages.size() > 0) {
                        activeTransaction = (TreeNode) messages.get(0);
                        if (activeTransaction != null) {
                            // Each replay is caught on its own, so one failing transaction does
                            // not stop the rest.
                            try {
                                processIncomingTransaction(activeTransaction);
                            }
                            catch (Exception ex) {
                                Logger.getRoot().errorWithCause("BL::ProcessPendingTransaction() " + "failed to process incoming raw msg", ex);
                            }
                        }
                    }
                }

                // All entries are cleared after the loop, including any that failed during replay.
                removePendingTransactions();
            }
        }
    }

    private void removePendingTransactions() {
        TreeNode deadRequest;

        // The null check matters because checkMachineIdChange can flush before
        // loadPendingTransactions has set this field.
        if (pendingTransactions != null) {
            deadRequest = pendingTransactions;
            // Children are cleared in memory before the node is removed from storage.
            deadRequest.clearChildren();
            try {
                Log.e("IR-Removing Pending Trans", deadRequest.getPath());
                ProtocolRegistry.getInstance();
                NodePersistence nodeStore = ProtocolRegistry.getTaskQueue();
                nodeStore.remove(deadRequest);
            }
            catch (Exception ex) {
                Logger.getRoot().errorWithCause(String.format("BL::RemovePendingTransactions() " + "Failed to remove msg <%s>", deadRequest.getPath()), ex);
            }
        }
    }

    /**
     * Keys are parsed with StringUtils.toIntOrZero; for keys "1" and "3" the next key is "4", and
     * for an empty tree it is "1".
     */
    private static String nextPendingKey(TreeNode pendingRoot) {
        int maxKey;
        Map children;

        children = pendingRoot.getChildMap();
        maxKey = 0;
        for (Object child : children.entrySet()) {
            Map.Entry entry = (Map.Entry) child;
            int key = StringUtils.toIntOrZero((String) entry.getKey());
            if (key > maxKey)
                maxKey = key;
        }

        return Integer.toString(maxKey + 1);
    }
    private TreeNode getPendingTransactions() {
        return pendingTransactions;
    }

    private Handler getHandler() {
        return handler;
    }

    private MessageQueue getOutQueue() {
        return outQueue;
    }

    private MessageQueue getInQueue() {
        return inQueue;
    }

    private CommunicationManager getConnection() {
        return connection;
    }

    /**
     * Builds the same nine header fields that sendMessage writes, using the current out queue
     * size.
     */
    private byte[] buildOutgoingHeader() {
        ProtocolRegistry.getInstance();
        MessageFormatter formatter = ProtocolRegistry.getMessageLog();
        StringBuilder header = new StringBuilder();
        header.append(formatter.getProtocolVersion()).append(RECORD_SEPARATOR);
        header.append(outQueue.size()).append(RECORD_SEPARATOR);
        header.append("1").append(RECORD_SEPARATOR);
        header.append("0").append(RECORD_SEPARATOR);
        header.append(DateUtils.formatNow()).append(RECORD_SEPARATOR);
        header.append(MIRT_PREFIX + machineInfo2.getMachineId()).append(RECORD_SEPARATOR);
        header.append(machineInfo2.getTimeZone()).append(RECORD_SEPARATOR);
        header.append(machineInfo2.getDaylightSaving()).append(RECORD_SEPARATOR);
        header.append(getTimeZoneOffsetMinutes()).append(RECORD_SEPARATOR);

        return header.toString().getBytes();
    }

    /**
     * With an offset of 19800000 ms the result is "330"; negative offsets give negative minutes.
     */
    private static String getTimeZoneOffsetMinutes() {
        TimeZone timeZone;
        Date now;
        Integer offsetInMilliseconds;
        String minutesOffset;

        timeZone = TimeZone.getDefault();
        now = DateUtils.currentDate();
        offsetInMilliseconds = timeZone.getOffset(now.getTime());
        minutesOffset = Integer.toString(offsetInMilliseconds / (60 * 1000));

        return minutesOffset;
    }

    // Initialization API
    private void loadUserSession() {
        // Null when no user matches the LoginID stored in machine info.
        userSession = (UserContext)this.userRegistry.getItem(this.machineInfo2.getValue(LOGIN_ID));
    }

    private void loadCurrentWorkOrder() {
        String workOrderId;
        WorkOrder2 cachedWorkOrder;

        // Without a session, or when the saved job is no longer in the list, currentWorkOrder
        // keeps its previous value.
        if(userSession != null) {
            workOrderId = this.userSession.getLogonSession().getValue("WorkOrderUID");
            cachedWorkOrder = (WorkOrder2) this.userSession.getJobs().getItem(workOrderId);
            if (cachedWorkOrder != null) {
                this.currentWorkOrder = cachedWorkOrder;
            }
        }
    }

    private void sendInContact() {
        // The start-up contact message marks its origin with From=Startup.
        EquipmentNode messageData = new EquipmentNode("IN_CONTACT");
        messageData.setValue(FROM, STARTUP);
        sendText(messageData);
    }

    // Screen Support
    private void updateMachineInfo(RequestInfo request) {
        String requestAction = request.getAction();

        // Same action rule as the MachineInfo request, but copies inputs with copyParamsMode and a
        // false flag.
        if (!"".equals(requestAction) && !requestAction.equals("ActionRead")) {
            if (requestAction.equals("ActionEdit")) {
                JobUtil.copyParamsMode(request.getInputs(), this.machineInfo2, false);
                this.machineInfo2.save();
                updateConnectionProperties();
            }
        }
        else
            JobUtil.sendModel(request, this.machineInfo2);
    }

    private void readMachineInfo(RequestInfo request) {
        JobUtil.sendModel(request, this.machineInfo2);
    }

    /**
     * Copies the inputs, saves the settings and reapplies the destination to the connection.
     */
    private void editMachineInfo(RequestInfo request) {
        JobUtil.copyParamsMode(request.getInputs(), this.machineInfo2, false);
        this.machineInfo2.save();
        updateConnectionProperties();
    }

    private void readCommStatus(RequestInfo request) {
        JobUtil.sendModel(request, commStatus);
    }

    // Generic Business Logic Methods
    public final void clearSignalMeasureFailCounts() {
        SignalMeasurement measure;

        if(currentWorkOrder != null) {
            for(Object var : currentWorkOrder.getSignalMeasures().getItems()) {
                measure = (SignalMeasurement)var;
                if(!measure.getValue("OriginalMeasure").equals(ONE) &&
                    measure.getValue("NoManualEntry").equals(ONE)) {
                    measure.setValue("Disconnected_Measurement_Fail_Count", "");
                }
            }

            currentWorkOrder.save();
        }
    }

    /**
     * Jeopardy is applied only for a user with LoginStatus "S" whose master data has arrived.
     */
    void refreshSessionStatus() {
        UserContext user = this.userSession;
        LogonSession session;

        if(user != null) {
            session = user.getLogonSession();
            if(session.getValue("LoginStatus").equals("S") &&
                    session.getValue("IsMasterDataReceived").equals(ONE)) {
                user.getJobs().applyJeopardy(user);
            }
        }
    }

    /**
     * Box hits need an allowed account and a hittable item; sub-type "1" enables the complex hit
     * as well, and hidden target screens disable each action again.
     */
    private void applyEquipmentBoxHitActions(ScreenDefinition screen, WorkOrder2 currentWorkOrder, Lookup selectedRecord) {
        boolean isActionBoxHitactive = false;
        boolean isComplexBoxHitActive = false;
        boolean confirmEquipmentHit = masterData.isEquipmentHitConfirm();
        boolean isAccountBoxAllowed = masterData.isBoxHitAllowed(currentWorkOrder.getValue("SMSBUID"));

        EquipmentRecord2 currentItem = (EquipmentRecord2) selectedRecord;
        if(selectedRecord != null && isAccountBoxAllowed && currentItem.getValue("IsEquipHittable").equals(ONE)) {
            isActionBoxHitactive = true;
            if(currentItem.getValue("EquipSubType").equals(ONE)) {
                isComplexBoxHitActive = true;
                isActionBoxHitactive = true;
            }
        }

        applyContextAction(screen, "ActionComplexBoxHit", isComplexBoxHitActive, confirmEquipmentHit);
        applyContextAction(screen, "ActionBoxHit", isActionBoxHitactive, confirmEquipmentHit);
        applyContextActionIfAvailable(screen, "ActionBoxHit", "ScreenBoxHit");
        applyContextActionIfAvailable(screen, "ActionComplexBoxHit", "ScreenCableCard");
    }

    /**
     * Returns master data's fix-code-needed flag for the job's business unit.
     */
    private boolean isSignalMeasureAllowed(WorkOrder2 currentWorkOrder) {
        return masterData.isFixCodeNeeded(currentWorkOrder.getValue("SMSBUID"));
    }

    // Resource Management
    private static void closeReader(Reader reader) {
        try {
            reader.close();
        }
        catch (Exception exc) {
            Logger.getRoot().errorWithCause("BL:CloseStringReader() failed to close", exc);
        }
    }

    /**
     * Same logging for a byte stream.
     */
    private static void closeStream(ByteArrayOutputStream stream) {
        try {
            stream.close();
        }
        catch (Exception ex) {
            Logger.getRoot().errorWithCause("BL:CloseByteArrayOutputStream() failed to close", ex);
        }
    }
    /**
     * Confirmed, "RO" or signal-related comments lose both Edit and Delete; "MO" comments lose
     * only Delete.
     */
    private void applyCommentActions(ScreenDefinition screen, String editMode, Lookup selectedRecord) {
        if(applyEditState(screen, editMode, !editMode.equals("RO"))) {
            Comment currentItem = (Comment)selectedRecord;
            if(currentItem != null) {
                if(currentItem.getValue("CommentConfirmed").equals(ONE) ||
                        currentItem.getValue("CommentEdit").equals("RO") ||
                        currentItem.getValue("SignalMeasureRelated").equals(ONE)) {
                    applyContextAction(screen, "ActionEdit", false, false);
                    applyContextAction(screen, "ActionDelete", false, masterData.isDeleteConfirm());
                }
                else if(currentItem.getValue("CommentEdit").equals("MO")) {
                    applyContextAction(screen, "ActionDelete", false, masterData.isDeleteConfirm());
                }

                // Verify that screen exists
                applyContextActionIfAvailable(screen, "ActionEdit", "ScreenCommentEdit");
            }
        }
    }

    /**
     * Combines the box-hit rules with the equipment edit screen setup used in
     * updateContextMenuActions.
     */
    private void applyEquipmentEditActions(ScreenDefinition screen, String editMode, Lookup selectedRecord, WorkOrder2 currentWorkOrder) {
        boolean isActionBoxHitActive = false;
        boolean isComplexBoxHitActive = false;

        boolean confirmEquipmentHit = masterData.isEquipmentHitConfirm();
        boolean isAccountBoxAllowed = masterData.isBoxHitAllowed(currentWorkOrder.getValue("SMSBUID"));

        EquipmentRecord2 currentItem = (EquipmentRecord2) selectedRecord;
        if(selectedRecord != null && isAccountBoxAllowed && currentItem.getValue("IsEquipHittable").equals(ONE)) {
            isActionBoxHitActive = true;
            if(currentItem.getValue("EquipSubType").equals(ONE)) {
                isComplexBoxHitActive = true;
                isActionBoxHitActive = true;
            }
        }

        applyContextAction(screen, "ActionComplexBoxHit", isComplexBoxHitActive, confirmEquipmentHit);
        applyContextAction(screen, "ActionBoxHit", isActionBoxHitActive, confirmEquipmentHit);
        applyContextActionIfAvailable(screen, "ActionBoxHit", "ScreenBoxHit");
        applyContextActionIfAvailable(screen, "ActionComplexBoxHit", "ScreenCableCard");

        if(applyEditState(screen, editMode, true)) {
            ScreenDefinition editScreen = loadRecord("ScreenEquipmentEdit");
            DataItem isRemoteConfirmed;
            if(editScreen != null) {
                if(!editScreen.isVisible()) {
                    applyContextAction(screen, "ActionEdit", false, false);
                }
                else {
                    EquipmentRecord2 currentEquipment = (EquipmentRecord2) selectedRecord;
                    if(!currentEquipment.getValue("EquipIDRequired").equals(ONE)) {
                        editScreen.hideItem(EQUIP_OUTLET_LIST);
                        editScreen.hideItem(EQUIP_TYPE_LIST);
                        editScreen.hideItem(EQUIP_ID_LIST);

                        isRemoteConfirmed = editScreen.getDataItem("IsRemoteConfirmed");
                        if(isRemoteConfirmed == null) {
                            isRemoteConfirmed = new DataItem("IsRemoteConfirmed", masterData.getLanguageValueOrKey("IsRemoteConfirmed"), "CheckBox", false, 0, "", "", "IsRemoteConfirmed", "", null, "", "", "", "", "", false);
                            editScreen.getDataItems().add(isRemoteConfirmed);
                        }
                        isRemoteConfirmed.setVisible(true);
                        isRemoteConfirmed.setRequired(false);
                        editScreen.setEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * Primary fix code is offered only when editing is allowed and the business unit needs a fix
     * code.
     */
    private void applyFixCodeAction(ScreenDefinition screen, String editMode, WorkOrder2 currentWorkOrder) {
        boolean isPrimaryFixCodeActive = false;

        if(applyEditState(screen, editMode, true)) {
            isPrimaryFixCodeActive = masterData.isFixCodeNeeded(currentWorkOrder.getValue("SMSBUID"));
        }

        applyContextAction(screen, "ActionPrimaryFixCode", isPrimaryFixCodeActive, false);
    }
    /**
     * Material from another user, or already confirmed, can be neither edited nor deleted.
     */
    private void applyMaterialActions(ScreenDefinition screen, String editMode, Lookup selectedRecord) {
        boolean isOtherUsersMaterial;

        if(applyEditState(screen, editMode, true)) {
            MaterialRecord currentItem = (MaterialRecord)selectedRecord;
            isOtherUsersMaterial = !getInstance().userSession.getLogonSession().getValue("UserUID").equals(currentItem.getValue("UserUID"));

            if(currentItem == null || currentItem.isConfirmed() || isOtherUsersMaterial) {
                applyContextAction(screen, "ActionEdit", false, false);
                applyContextAction(screen, "ActionDelete", false, masterData.isDeleteConfirm());
            }

            // Verify that screen exists
            applyContextActionIfAvailable(screen, "ActionEdit", "ScreenMaterialEdit");
        }
    }

    /**
     * A payment whose Action is empty, or no selected payment, can be neither edited nor deleted.
     */
    private void applyPaymentActions(ScreenDefinition screen, String editMode, Lookup selectedRecord) {
        if(applyEditState(screen, editMode, true)) {
            PaymentRecord currentItem = (PaymentRecord)selectedRecord;
            if(currentItem == null || currentItem.getValue("Action").equals("")) {
                applyContextAction(screen, "ActionEdit", false, false);
                applyContextAction(screen, "ActionDelete", false, masterData.isDeleteConfirm());
            }

            // Verify that screen exists
            applyContextActionIfAvailable(screen, "ActionEdit", "ScreenPaymentEdit");
        }
    }
    /**
     * Task Action "*" blocks both Edit and Delete; values other than "#" block only Delete.
     */
    private void applyTaskActions(ScreenDefinition screen, Lookup selectedRecord, String editMode) {
        if(applyEditState(screen, editMode, true)) {
            TaskRecord currentItem = (TaskRecord)selectedRecord;

            if(currentItem.getValue("Action").equals("*")) {
                applyContextAction(screen, "ActionEdit", false, false);
                applyContextAction(screen, "ActionDelete", false, masterData.isDeleteConfirm());
            }
            else if(!currentItem.getValue("Action").equals("#")) {
                applyContextAction(screen, "ActionDelete", false, masterData.isDeleteConfirm());
            }

            // Verify that screen exists
            applyContextActionIfAvailable(screen, "ActionEdit", "ScreenTaskEdit");
        }
    }

    /**
     * Disables the action only when the target screen exists and is hidden; a screen that is not
     * found leaves the action as it was.
     */
    private void applyActionIfAvailable(ScreenDefinition source, String actionName, String screenName) {
        ScreenDefinition target = ScreenBuilder.getInstance().findScreen(screenName, userSession, currentWorkOrder);
        if((target != null)&& !target.isVisible()) {
            applyAction(source, actionName, false, false);
        }
    }

    /**
     * Same existence test, applied to a context action.
     */
    private void applyContextActionIfAvailable(ScreenDefinition source, String actionName, String screenName) {
        ScreenDefinition target = ScreenBuilder.getInstance().findScreen(screenName, userSession, currentWorkOrder);
        if((target != null)&& !target.isVisible()) {
            applyContextAction(source, actionName, false, false);
        }
    }

    private void removeMessageFromInQueue() {
        try {
            // Takes the head message, the one just peeked; failures are only logged.
            inQueue.take();
        }
        catch (Exception ex) {
            Logger.getRoot().errorWithCause("BL:RemoveMsgFromInQ() " + "failed to remove", ex);
        }
    }

    static void showPrintError(Exception exc) {
        String text, info;
        String[] missingValues;
        Map outputParams;

        // Every failure is logged, but only a PrinterException produces a broadcast to the UI.
        Logger.getRoot().errorWithCause(String.format("SignatureSet:PrintSignature() failed to print "), exc);
        if(exc instanceof PrinterException) {
            PrinterException printException = (PrinterException) exc;
            Logger.getRoot().error(String.format("SignatureSet:PrintSignature() failed to print due to <%s> ", printException.getErrorMessage()));

            // The message template is the language value for the printer's error code, filled with
            // the error list; errors "A" and "B" fill the template's first two slots.
            text = getInstance().masterData.getLanguageValueOrKey(printException.getErrorCode());
            missingValues = (String[]) printException.getErrors().toArray(new String[printException.getErrors().size()]);
            info = StringUtils.fillTemplate(text, missingValues);

            outputParams = new HashMap();
            outputParams.put("Response", "PrintError");
            outputParams.put("PrintError", info);
            // Sent as a Response broadcast with Response=PrintError and the filled text.
            broadcastIntent("com.calbevel.workassure.ir.Response", outputParams);
        }
    }

    private ExceptionTask getPrintErrorTask() {
        // Created on first use and reused afterwards.
        if(printErrorTask == null) {
            printErrorTask = new ExceptionTask(this);
        }

        return printErrorTask;
    }


    private void checkMachineIdChange() {
        // Skipped on an emulator and when no Android id is available.
        if (!Toaster.isEmulator()) {
            String androidId = Toaster.getAndroidId();
            if (StringUtils.isEmpty(androidId) == false) {
                // The first run records the id without flushing anything.
                if (machineInfo2.getValue(DEVICE_ID).equals("")) {
                    machineInfo2.setValue(DEVICE_ID, androidId);
                    machineInfo2.save();
                }
                else if (!machineInfo2.getValue(DEVICE_ID).equalsIgnoreCase(androidId)) {
                    flushMasterData();
                    machineInfo2.setValue(DEVICE_ID, androidId);
                    machineInfo2.save();
                }
            }
        }
    }

    /**
     * True only for the request names "Survey" and "CustomerSurvey", in any case.
     */
    private static boolean isSurveyRequest(RequestInfo request) {
        String requestName = request.getRequestId();

        return (requestName.equalsIgnoreCase("Survey") ||
                requestName.equalsIgnoreCase("CustomerSurvey"));
    }

}
