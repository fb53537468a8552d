/*
 * Holds one user's session state and the user's lists, each as a wrapper over a child node of the
 * user's tree node, and handles both screen requests and incoming server transactions for that
 * user. Request handlers write to the LogonSession or Truck record and save it. They then build an
 * EquipmentNode named after an outgoing message and pass it to BusinessLogic.sendText, and some
 * mark the request Pending so the screen waits for a broadcast. Transaction handlers copy server
 * fields into the session or into a job found by WorkOrder2.buildUid(WorkOrderID, SMSID), save,
 * and broadcast so screens refresh. The logon path runs handleLogon, then handleLogonResponse or
 * handlePasswordUpdateResponse, and completeLogon runs on success.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.api.ResultState;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.model.TreeNode;
import com.calbevel.workassure.ir.framework.util.DateUtils;
import com.calbevel.workassure.ir.framework.util.StringUtils;
import com.calbevel.workassure.ir.location.GpsSpeedTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One logged-on user: the logon session record and the lists that belong to the user (jobs,
 * messages, notifications, PTO requests, truck, inventory). Each list lives on a child node of
 * this user's node, so it is saved and reloaded with the user.
 */
final class UserContext extends BaseItem {
    /**
     * Action broadcast when a server answer arrives; its Response extra names which one
     * (Authentication, PasswordUpdate or TruckUpdate).
     */
    private static final String RESPONSE_ACTION = "com.calbevel.workassure.ir.Response";
    /**
     * Action broadcast after any job changes; broadcastWorkOrder sets its IsCurrentWorkOrder extra
     * to 1 or 0.
     */
    private static final String WORK_ORDER_ACTION = "com.calbevel.workassure.ir.WorkOrder";
    private static final String RESPONSE = "Response";
    private static final String LOGIN_ID = "LoginID";
    private static final String USER_UID = "UserUID";
    /**
     * Flags in the session, truck and job records are strings compared with equals against "1", so
     * any other value counts as off.
     */
    private static final String ONE = "1";

    private LogonSession logonSession;
    private JobList jobs;
    private MessageListHandler userMessages;
    private MessageListHandler sentMessages;
    private MessageListHandler notifications;
    private PtoRequestHandler ptoRequests;
    private Truck truck;
    private EquipmentLedger inventory;
    private EquipmentLedger reconciliation;
    /**
     * A plain anonymous BaseItem over the PersistentSessionInfo child; only
     * handlePersistentSessionInfo reads or writes it.
     */
    private BaseItem persistentSession;

    /**
     * Display quota per job type, used by JobList when jobs are shown progressively.
     */
    Map counters = new HashMap();

    /**
     * Each child node is fetched or created, so a user node reloaded from storage gets its lists
     * back and a new node gets empty children. The create flag goes to the list wrappers, while
     * LogonSession and Truck are built with byte 0.
     */
    public UserContext(TreeNode node, boolean create) {
        super(node);
        logonSession = new LogonSession(node.getOrCreateChild("LogonSession"), (byte) 0);
        jobs = new JobList(node.getOrCreateChild("WorkOrders"), create);
        userMessages = new MessageListHandler(node.getOrCreateChild("ReceivedMessages"), create);
        sentMessages = new MessageListHandler(node.getOrCreateChild("SentMessages"), create);
        notifications = new MessageListHandler(node.getOrCreateChild("Notifications"), create);
        ptoRequests = new PtoRequestHandler(node.getOrCreateChild("PTORequests"), create);
        truck = new Truck(node.getOrCreateChild("Truck"), (byte) 0);
        inventory = new EquipmentLedger(node.getOrCreateChild("Inventory"), create);
        reconciliation = new EquipmentLedger(node.getOrCreateChild("Reconciliation"), create);
        persistentSession = new BaseItem(node.getOrCreateChild("PersistentSessionInfo")) {};
    }

    public final LogonSession getLogonSession() {
        return logonSession;
    }

    /**
     * The login id is the key of this user's node, and it is the value stored as LoginID in the
     * session, the notifications and the machine info.
     */
    public final String getLoginId() {
        return getKey();
    }

    public final JobList getJobs() {
        return jobs;
    }

    public final MessageListHandler getUserMessages() {
        return userMessages;
    }

    public final MessageListHandler getSentMessages() {
        return sentMessages;
    }

    public final MessageListHandler getNotifications() {
        return notifications;
    }

    public final PtoRequestHandler getPtoRequests() {
        return ptoRequests;
    }

    public final EquipmentLedger getInventory() {
        return inventory;
    }

    public final EquipmentLedger getReconciliation() {
        return reconciliation;
    }

    public final Truck getTruck() {
        return truck;
    }

    /**
     * The display quota of a job type, or null when the type has none: JobList then shows only the
     * jobs the server marks AlwaysDisplayJob.
     */
    public final Counter getCounter(String jobType) {
        // A lookup in the raw map: an unknown job type gives null, and a stored value that is not
        // a Counter would throw ClassCastException here.
        return (Counter) counters.get(jobType);
    }

    /**
     * True when jobs are shown progressively (a quota per job type) rather than all at once.
     */
    public final boolean isProgressiveDisplay() {
        // Only the exact string 1 turns progressive display on.
        return logonSession.getValue("AllowProgressiveDisplay").equals(ONE);
    }

    public final boolean isTruckLogonRequired() {
        // True only when truck status is allowed and the user is not yet on a truck:
        // AllowTruckStatus 1 with TruckLogon 0 gives true, and TruckLogon 1 gives false.
        return logonSession.getValue("AllowTruckStatus").equals(ONE)
                && !logonSession.getValue("TruckLogon").equals(ONE);
    }

    /**
     * Equipment, inventory and house check actions need the user logged on to a truck when the
     * truck status is in use.
     */
    public final boolean canProcess(RequestInfo request) {
        // On false the request already carries the failure, with ScreenTruckStatus as its
        // reference screen, so the caller only has to stop.
        if (isTruckLogonRequired()) {
            JobUtil.addFailureListWithRef("ScreenTruckStatus", request, "MsgErrTruckLogonReq");
            return false;
        }
        return true;
    }

    /**
     * Creates a record in the notifications list, fills and saves it, then has BusinessLogic
     * announce it with its ring tone. A null workOrder gives a general notification with no
     * WorkOrderUID or DisplayMsg.
     */
    public final void addWorkOrderNotification(String category, String subject, String text, String dateTime, WorkOrder2 workOrder) {
        MessageRecord msg = (MessageRecord) notifications.createNew();
        msg.setValue(LOGIN_ID, getLoginId());
        msg.setValue("MessageClass", category);
        msg.setValue("MsgSubject", subject);
        msg.setValue("MsgText", text);
        // Only an empty date-time falls back to now, so a server time passed in is stored as
        // given.
        msg.setValue("MsgDateTime", StringUtils.isEmpty(dateTime) ? DateUtils.formatNow() : dateTime);
        // Each new message starts with status 0, as handleFsrMessage also does for incoming ones.
        msg.setValue("MessageStatus", "0");
        if (workOrder != null) {
            msg.setValue("WorkOrderUID", workOrder.getKey());
            msg.setValue("DisplayMsg", workOrder.getValue("DisplayJob"));
        }
        // loadDefaults runs after the explicit fields and before save. RingTone is never set by
        // this method, and it is read only after this call.
        msg.loadDefaults();
        msg.save();

        // The empty third argument takes the place of the outage flag that handleFsrMessage passes
        // for server messages.
        BusinessLogic.getInstance().notifyWorkOrderMessageDetail(msg.getValue("RingTone"), this, "", msg.getKey());
    }

    public final void addNotification(String category, String subject, String text, String dateTime) {
        // Same as addWorkOrderNotification without a job, so the message gets no WorkOrderUID.
        addWorkOrderNotification(category, subject, text, dateTime, null);
    }

    // Request handlers (BusinessLogic.processRequest)

    /**
     * Starts a new session: LoginStatus P until LOGON_RESPONSE arrives, master data again needed.
     */
    public final void handleLogon(RequestInfo request) {
        // The reset session is saved before the request is sent, so the pending state is already
        // stored when the answer comes; SessionDate gets today's date.
        logonSession.setValue(LOGIN_ID, getLoginId());
        logonSession.setValue("LoginStatus", "P");
        logonSession.setValue("IsANewLogon", ONE);
        logonSession.setValue("IsMasterDataReceived", "0");
        logonSession.setValue("SessionDate", DateUtils.formatDate());
        logonSession.save();

        // Unlike the later messages, LOGON_REQUEST gets no setSession, only LoginID and Password.
        // The password is sent and never written to the session.
        EquipmentNode logon = new EquipmentNode("LOGON_REQUEST");
        logon.setValue(LOGIN_ID, getLoginId());
        logon.setValue("Password", request.getDataValue("Password"));
        BusinessLogic.getInstance().sendText(logon);
        // Answered by LOGON_RESPONSE: the login screen waits for the Response broadcast.
        request.getStatus().setStatus(ResultState.Pending);
    }

    /**
     * With WarnAutoPunchOut=1 only asks whether logging off would punch the user out of a time card.
     */
    public final void handleLogoff(RequestInfo request) {
        // The warning path sends nothing and changes no state. It adds a failure only when the
        // session allows time cards and the truck shows a time-card logon; otherwise the request
        // keeps its status.
        if (request.getDataValue("WarnAutoPunchOut").equals(ONE)) {
            if (logonSession.getValue("AllowTimeCard").equals(ONE) && truck.getValue("TimeCardLogon").equals(ONE)) {
                JobUtil.addFailureListRaw(request, "MsgWarnAutoPunchOut");
            }
            return;
        }

        // FSR_LOGOFF carries the session with the odometer and the punch-out choice from the
        // screen, stamped with the current time.
        EquipmentNode logoff = new EquipmentNode("FSR_LOGOFF");
        logoff.setSession(logonSession);
        logoff.setValue("Odometer", request.getDataValue("Odometer"));
        logoff.setValue("PunchOut", request.getDataValue("PunchOut"));
        logoff.setValue("StatusDateTime", DateUtils.formatNow());
        BusinessLogic.getInstance().sendText(logoff);

        // GPS tracking started by completeLogon stops before the session is cleared.
        GpsSpeedTracker.getInstance().stop();

        // An empty LoginStatus marks the user as logged off; the other session fields stay in the
        // stored record.
        logonSession.setValue("LoginStatus", "");
        logonSession.save();
    }

    /**
     * Asks the server for the jobs from FromCount to ToCount as the screen gives them, then for
     * inventory when the session allows it.
     */
    public final void handleSubscribeWorkOrder(RequestInfo request) {
        EquipmentNode subscribe = new EquipmentNode("SUBSCRIBE_WORKORDER");
        subscribe.setSession(logonSession);
        subscribe.setValue("FromCount", request.getDataValue("FromCount"));
        subscribe.setValue("ToCount", request.getDataValue("ToCount"));
        BusinessLogic.getInstance().sendText(subscribe);

        // The inventory subscription passes the SMSDateTime last stored on the inventory ledger.
        if (logonSession.getValue("AllowInventory").equals(ONE)) {
            EquipmentNode inventorySubscribe = new EquipmentNode("SUBSCRIBE_INVENTORY");
            inventorySubscribe.setSession(logonSession);
            inventorySubscribe.setValue("SMSDateTime", inventory.getValue("SMSDateTime"));
            BusinessLogic.getInstance().sendText(inventorySubscribe);
        }

        // WorkOrderSubscription 1 is stored only after the messages are sent.
        logonSession.setValue("WorkOrderSubscription", ONE);
        logonSession.save();
    }

    public final void handlePasswordUpdate(RequestInfo request) {
        // PasswordStatus stays P until handlePasswordUpdateResponse stores the server's status.
        logonSession.setValue("PasswordStatus", "P");
        logonSession.save();

        EquipmentNode update = new EquipmentNode("PASSWORD_UPDATE_REQUEST");
        update.setSession(logonSession);
        update.setValue("OldPassword", request.getDataValue("OldPassword"));
        update.setValue("NewPassword", request.getDataValue("NewPassword"));
        BusinessLogic.getInstance().sendText(update);
        request.getStatus().setStatus(ResultState.Pending);
    }

    /**
     * Any action other than the two edit actions returns the session fields to the screen.
     */
    public final void handleSessionInfo(RequestInfo request) {
        // ActionMobileAutoSync: the clock warning was answered, IsSysClockSyncNotify keeps it off this session
        if (request.getAction().equals("ActionEdit") || request.getAction().equals("ActionMobileAutoSync")) {
            // copyParams writes the request inputs into session fields.
            JobUtil.copyParams(request.getInputs(), logonSession);
            logonSession.save();
        }
        else {
            JobUtil.sendModel(request, logonSession);
        }
    }

    /**
     * Settings that outlive a session (date range, headers, default menus) are kept on the user.
     */
    public final void handlePersistentSessionInfo(RequestInfo request) {
        // Any action other than ActionEdit returns the stored settings.
        if (request.getAction().equals("ActionEdit")) {
            JobUtil.copyParams(request.getInputs(), persistentSession);
            persistentSession.save();
        }
        else {
            JobUtil.sendModel(request, persistentSession);
        }
    }

    public final void handleUserStatus(RequestInfo request) {
        List rows = new ArrayList();
        // One result row per master data user status, giving its code, description and Reference.
        for (Iterator iter = BusinessLogic.getInstance().getMasterData().getUserStatuses().iterator(); iter.hasNext();) {
            Lookup status = (Lookup) iter.next();
            JobUtil.addStatusRowRef(rows, status.getValue("userstatus"), status.getValue("userstatusdesc"), status.getValue("Reference"));
        }
        request.getStatus().setResults(rows);
    }

    public final void handleUserStatusEdit(RequestInfo request) {
        // An empty status is ignored: nothing is stored or sent.
        String code = request.getOriginalDataField("Status");
        if (code.equals("")) {
            return;
        }

        logonSession.setValue("TechStatus", code);
        logonSession.setValue("TechStatusDesc", request.getOriginalDataField("StatusDesc"));
        // The same timestamp is stored and then sent in ENABLE_USER_ACTIVITY, so the server and
        // the local session agree.
        logonSession.setValue("StatusDateTime", DateUtils.formatNow());
        logonSession.save();

        EquipmentNode activity = new EquipmentNode("ENABLE_USER_ACTIVITY");
        activity.setSession(logonSession);
        activity.setValue("TechStatus", code);
        activity.setValue("Reference", request.getDataValue("Reference"));
        activity.setValue("StatusDateTime", logonSession.getValue("StatusDateTime"));
        BusinessLogic.getInstance().sendText(activity);
    }

    public final void handleTruckStatus(RequestInfo request) {
        String action = request.getAction();

        if (action.equals("ActionUpdate")) {
            String truckId = request.getDataValue("TruckID");
            String truckStatus = request.getDataValue("TruckStatus");
            String odometer = request.getDataValue("Odometer");

            // A status that needs the odometer (odometerflag 1) is refused while the shown reading is empty
            MasterDataLookup masterData = BusinessLogic.getInstance().getMasterData();
            // The master data filter is built with String.format: status ON gives "truckstatus =
            // 'ON'". The update is refused only when all three hold: the status has odometerflag
            // 1, the odometer field is visible, and the odometer is empty.
            if (masterData.getOdometerFlag(String.format("truckstatus = '%s'", truckStatus)).equals(ONE)
                    && request.getDataValue("isOdometerVisible").equals(ONE) && odometer.equals("")) {
                JobUtil.addFailureList(request, "MsgErrOdometerReq");
                return;
            }

            // Truck and session are saved before TRUCK_STATUS is sent. handleTruckUpdateResponse
            // later overwrites them with the server's answer.
            truck.setValue("TruckID", truckId);
            truck.setValue("Odometer", odometer);
            truck.save();

            logonSession.setValue("TruckStatus", truckStatus);
            logonSession.setValue("TruckStatusDesc", masterData.getTruckStatusDesc(String.format("truckstatus = '%s'", truckStatus)));
            logonSession.setValue("TruckStatusDateTime", DateUtils.formatNow());
            logonSession.save();

            EquipmentNode status = new EquipmentNode("TRUCK_STATUS");
            status.setSession(logonSession);
            status.setValue("TruckID", truckId);
            status.setValue("TruckStatus", truckStatus);
            status.setValue("Odometer", odometer);
            status.setValue("Override", request.getDataValue("Override"));
            status.setValue("StatusDateTime", logonSession.getValue("TruckStatusDateTime"));
            BusinessLogic.getInstance().sendText(status);
        }
        else {
            // Any action other than ActionUpdate returns the truck record.
            JobUtil.sendModel(request, truck);
        }
    }

    public final void handleTruckList(RequestInfo request) {
        // Every master data row of type Truck goes back unfiltered.
        request.getStatus().setResults(BusinessLogic.getInstance().getMasterData().getAllRows("Truck"));
    }

    /**
     * ScreenIVRCustInfo (from the call log entry) shows the customer: the current job's fields.
     */
    public final void handleIvrInfo(RequestInfo request) {
        // Returns whatever job BusinessLogic has as current, whichever user it belongs to.
        JobUtil.sendModel(request, BusinessLogic.getInstance().getCurrentWorkOrder());
    }

    public final void syncSystemClock() {
        // Clears IsSysClockSyncNotify in the stored session.
        logonSession.setValue("IsSysClockSyncNotify", "0");
        logonSession.save();
    }

    // Incoming transactions (BusinessLogic.processIncomingTransaction)

    /**
     * Session fields arrive as LogonSession keys. A successful logon makes this the machine's user
     * and starts GPS tracking when the session allows it.
     */
    public final void handleLogonResponse(TreeNode transaction) {
        // All transaction fields are copied into the session before LoginStatus is read, so the
        // server's status decides the outcome.
        logonSession.copyFrom(transaction);
        logonSession.save();

        // S means success. F (forced password change) waits for handlePasswordUpdateResponse. The
        // Authentication broadcast goes out in every case.
        if (logonSession.getValue("LoginStatus").equals("S")) {
            completeLogon();
        }

        BusinessLogic.broadcastWithExtra(RESPONSE_ACTION, RESPONSE, "Authentication");
    }

    /**
     * A password change forced at logon (LoginStatus F) that succeeds completes that logon.
     */
    public final void handlePasswordUpdateResponse(TreeNode transaction) {
        logonSession.setValue("PasswordStatus", transaction.getValue("PasswordStatus"));
        logonSession.setValue("PasswordErrorText", transaction.getValue("PasswordErrorText"));
        logonSession.setValue("DaysToExpirePassword", transaction.getValue("DaysToExpirePassword"));
        // LoginStatus F with PasswordStatus S becomes S and completes the logon. A normal password
        // change while already S does not run completeLogon again.
        boolean logonCompleted = logonSession.getValue("LoginStatus").equals("F") && transaction.getValue("PasswordStatus").equals("S");
        if (logonCompleted) {
            logonSession.setValue("LoginStatus", "S");
        }
        logonSession.save();

        if (logonCompleted) {
            completeLogon();
        }

        BusinessLogic.broadcastWithExtra(RESPONSE_ACTION, RESPONSE, "PasswordUpdate");
    }

    private void completeLogon() {
        // Stores this user's login id in the machine info so the device knows its logged-on user.
        DeviceSettings machineInfo = BusinessLogic.getInstance().getMachineInfo();
        machineInfo.setValue(LOGIN_ID, getLoginId());
        machineInfo.save();

        if (logonSession.getValue("AllowGPSUpdate").equals(ONE)) {
            // GPSPollInterval is in seconds and becomes milliseconds (30 gives 30000). A value
            // that cannot be parsed becomes zero through the OrZero helpers.
            GpsSpeedTracker.getInstance().startTracking(true,
                    (float) StringUtils.toDoubleOrZero(logonSession.getValue("GPSWobble")),
                    StringUtils.toLongOrZero(logonSession.getValue("GPSPollInterval")) * 1000L,
                    StringUtils.toIntOrZero(logonSession.getValue("NumOfGPSSamples")));
        }
    }

    /**
     * A new job replaces any job with the same WorkOrderID and SMSID.
     */
    public final void handleNewJob(TreeNode transaction) {
        // The key joins WorkOrderID and SMSID with hashSeparator, the same key findJob and the
        // other handlers use.
        String uid = WorkOrder2.buildUid(transaction.getValue("WorkOrderID"), transaction.getValue("SMSID"));
        // The old job is removed first, so addItem does not meet the same key twice.
        if (jobs.getItem(uid) != null) {
            jobs.removeItem(uid);
        }

        // The transaction node gets the uid as its id and is wrapped as the job itself, so the
        // job's lists come from the transaction's groups.
        transaction.setId(uid);
        WorkOrder2 job = new WorkOrder2(transaction, false);
        job.setValue("WorkOrderUID", uid);
        jobs.addItem(job);
        // The receipts the customer signs follow the job's type and services (master data)
        job.getSignatures().prepareReceipts(job);
        job.save();

        // The job object was replaced; the current job must point at the new one
        WorkOrder2 current = BusinessLogic.getInstance().getCurrentWorkOrder();
        // Only when this user is the session user and the replaced job was the current one.
        if (current != null && current.getKey().equals(uid) && BusinessLogic.getInstance().getUserSession() == this) {
            BusinessLogic.getInstance().setCurrentWorkOrder(uid);
        }

        broadcastWorkOrder(job);
    }

    /**
     * A mini job carries only the job's own fields: they update the job, which is made when absent.
     */
    public final void handleMiniJob(TreeNode transaction) {
        String uid = WorkOrder2.buildUid(transaction.getValue("WorkOrderID"), transaction.getValue("SMSID"));
        // Unlike handleNewJob, an existing job object is kept and only its fields are overwritten
        // by copyFrom.
        WorkOrder2 job = (WorkOrder2) jobs.getItem(uid);
        if (job == null) {
            job = (WorkOrder2) jobs.createItem(uid);
            job.setValue("WorkOrderUID", uid);
        }
        job.copyFrom(transaction);
        job.save();

        broadcastWorkOrder(job);
    }

    /**
     * The server's answer to a status or equipment change: its fields and equipment replace the
     * job's.
     */
    public final void handleUpdateResponse(TreeNode transaction) {
        String uid = WorkOrder2.buildUid(transaction.getValue("WorkOrderID"), transaction.getValue("SMSID"));
        WorkOrder2 job = (WorkOrder2) jobs.getItem(uid);
        // A response for a job that is not in the list is ignored.
        if (job == null) {
            return;
        }

        // Wrapping the transaction gives typed access to its equipment and task groups for the
        // merges.
        WorkOrder2 update = new WorkOrder2(transaction, false);
        // Lists are merged before copyFrom overwrites the job's own fields.
        job.getEquipment().mergeFrom(update.getEquipment(), job);
        job.getTasks().mergeFrom(update.getTasks());
        job.copyFrom(transaction);
        job.save();

        String error = transaction.getValue("SMSError");
        // A non-empty SMSError becomes a notification on the job, with a subject from a language
        // template filled from the job's fields.
        if (!error.equals("")) {
            MasterDataLookup master = BusinessLogic.getInstance().getMasterData();
            addWorkOrderNotification("MCA-Update", StringUtils.fillTemplateFromRecord(master.getLanguageValueOrKey("NotificationMsgSubject"), job),
                    error, transaction.getValue("StatusDateTime"), job);
        }

        broadcastWorkOrder(job);
    }

    /**
     * Messages about a job go to the notifications, all others to the inbox.
     */
    public final void handleFsrMessage(TreeNode transaction) {
        // The transaction node is wrapped as the message record itself.
        MessageRecord msg = new MessageRecord(transaction, (byte) 0);
        msg.loadDefaults();
        msg.setValue("MessageStatus", "0");
        if (msg.getValue("MsgDateTime").equals("")) {
            msg.setValue("MsgDateTime", DateUtils.formatNow());
        }

        // Notification 1 passes the outage flag 1, and any other value passes 0.
        String outage = msg.getValue("Notification").equals(ONE) ? ONE : "0";
        // Routing depends only on WorkOrderUID: empty goes to the inbox, anything else to the
        // notifications.
        if (msg.getValue("WorkOrderUID").equals("")) {
            userMessages.addNewItem(msg);
            msg.save();
            BusinessLogic.getInstance().notifyUserMessageDetail(this, msg.getValue("RingTone"), outage, msg.getKey());
        }
        else {
            notifications.addNewItem(msg);
            msg.save();
            BusinessLogic.getInstance().notifyWorkOrderMessageDetail(msg.getValue("RingTone"), this, outage, msg.getKey());
        }
    }

    public final void handleTruckUpdateResponse(TreeNode transaction) {
        // The server's truck answer replaces the session's truck fields, including TruckLogon,
        // which isTruckLogonRequired reads.
        logonSession.setValue("TruckErrorCode", transaction.getValue("TruckErrorCode"));
        logonSession.setValue("TruckErrorMsg", transaction.getValue("TruckErrorMsg"));
        logonSession.setValue("TruckLogon", transaction.getValue("TruckLogon"));
        logonSession.setValue("TruckStatus", transaction.getValue("TruckStatus"));
        logonSession.setValue("TruckStatusDesc", transaction.getValue("TruckStatusDesc"));
        logonSession.save();

        truck.setValue("TruckID", transaction.getValue("TruckID"));
        truck.setValue("TruckDesc", transaction.getValue("TruckDesc"));
        truck.setValue("AssignedTruckID", transaction.getValue("AssignedTruckID"));
        // TimeCardLogon goes through the setter; handleLogoff reads it for the punch-out warning.
        truck.setTimeCardLogon(transaction.getValue("TimeCardLogon"));
        truck.save();

        BusinessLogic.broadcastWithExtra(RESPONSE_ACTION, RESPONSE, "TruckUpdate");
    }

    /**
     * The house check results replace the job's signal measures.
     */
    public final void handleHouseCheckResponse(TreeNode transaction) {
        // The pending flag is cleared even when the job is not found.
        logonSession.setValue("IsSignalRequestPending", "0");
        logonSession.save();

        String uid = WorkOrder2.buildUid(transaction.getValue("WorkOrderID"), transaction.getValue("SMSID"));
        WorkOrder2 job = (WorkOrder2) jobs.getItem(uid);
        if (job == null) {
            return;
        }

        WorkOrder2 response = new WorkOrder2(transaction, false);
        job.getSignalMeasures().mergeResults(response, job);
        job.setValue("HouseCheckStatus", transaction.getValue("HouseCheckStatus"));
        job.save();

        MasterDataLookup master = BusinessLogic.getInstance().getMasterData();
        // Unlike handleUpdateResponse, a notification is always added, with SMSError as its text
        // even when that is empty.
        addWorkOrderNotification("MCA-Update", StringUtils.fillTemplateFromRecord(master.getLanguageValueOrKey("MsgConfirmHouseCheckResp"), job),
                transaction.getValue("SMSError"), transaction.getValue("StatusDateTime"), job);
        broadcastWorkOrder(job);
    }

    public final void handleTransferListResponse(TreeNode transaction) {
        // Responses for jobs not in the list are ignored.
        WorkOrder2 job = findJob(transaction);
        if (job != null) {
            job.setValue("TransferListAvailable", ONE);
            job.getEquipmentTransfer().sendTransferListResponse(new WorkOrder2(transaction, false), job, this);
            broadcastWorkOrder(job);
        }
    }

    public final void handleEquipmentTransferResponse(TreeNode transaction) {
        WorkOrder2 job = findJob(transaction);
        if (job != null) {
            job.getEquipmentTransfer().sendTransferConfirmation(new WorkOrder2(transaction, false), job, this);
            // The equipment moved to the account is the job's equipment from now on
            for (Object row : JobUtil.filterList(job.getEquipmentTransfer().getItems(), "TransferStatus = 'Y'")) {
                // Each transfer row with status Y becomes a new equipment item, its fields copied
                // and Action set to "*".
                BaseItem equipment = job.getEquipment().createNew();
                equipment.copyFrom((BaseItem) row);
                equipment.setValue("Action", "*");
            }
            // The display is refreshed once, after all rows are added.
            job.getEquipment().refreshDisplay(job);
            job.save();
            broadcastWorkOrder(job);
        }
    }

    /**
     * Called once the user's master data is complete: the PTO requests in it replace the user's.
     */
    public final void onMasterDataReceived() {
        // Clearing first means only the PTO from the new master data remains.
        ptoRequests.clearItems();
        ptoRequests.loadAvailablePto(this);
        logonSession.save();
    }

    private WorkOrder2 findJob(TreeNode transaction) {
        // Returns null when no job has that WorkOrderID and SMSID.
        return (WorkOrder2) jobs.getItem(WorkOrder2.buildUid(transaction.getValue("WorkOrderID"), transaction.getValue("SMSID")));
    }

    private void broadcastWorkOrder(WorkOrder2 job) {
        WorkOrder2 current = BusinessLogic.getInstance().getCurrentWorkOrder();
        // IsCurrentWorkOrder is 1 only when BusinessLogic's current job has the same key as this
        // job; with no current job it is 0.
        BusinessLogic.broadcastWithExtra(WORK_ORDER_ACTION, "IsCurrentWorkOrder", current != null && current.getKey().equals(job.getKey()) ? ONE : "0");
    }

}
