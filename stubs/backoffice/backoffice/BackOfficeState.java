/*
 * STAND-IN for the app's back office: its state and its answers. Everything is loaded at start
 * from the plain data files in stubs/backoffice/data (CSV, first row = column names, the table
 * format the app's MasterDataLookup/TemplateCache parse) and kept in memory; every answer is
 * computed from that state and the request. It is not part of the app. See BackOffice.
 */
package backoffice;

import com.calbevel.workassure.ir.framework.model.Node;
import com.calbevel.workassure.ir.framework.model.TreeNode;
import com.calbevel.workassure.ir.framework.util.CsvReader;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

public final class BackOfficeState {
    private static final String[] NEW_JOB_GROUPS = {"CURRENT_EQUIPMENT", "SERVICE", "COMMENT", "PROBLEM_CODE",
            "TASK_CODE", "FINDING_CODE", "FIX_CODE", "FAULT_CODE", "SIGNAL_MEASURE", "SURVEY", "CUSTOMER_SURVEY",
            "TASKLIST", "MATERIAL", "MATERIAL_CLASS", "PAYMENT", "PREVIOUS_VISIT", "IVR_CALL"};
    private static final String[] LOG_KEYS = {"MachineID", "PrimaryDestAddr", "PrimaryDestPort", "LoginID", "From", "FromLoginID", "WorkOrderID", "SMSID", "JobStatus",
            "SubStatus", "TableName", "LoginStatus", "PasswordStatus", "FromCount", "ToCount", "MsgSubject",
            "MessageUID", "MessageStatus", "PTOType", "PTOStartDate", "RequestedDate", "RequestedTime", "PTOStatus",
            "TruckID", "TruckStatus", "Odometer", "EquipmentID", "HitType", "HouseCheckStatus", "TechStatus",
            "IVRCallType", "TimeOfCall", "ReceiptType", "EstJobDuration", "EstSTDateTime", "MDVer", "SMSError",
            "TruckErrorMsg", "PunchOut"};

    private final File dir;
    private final BackOffice office;
    private final Map<String, Map<String, String>> users = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, Job> jobs = new LinkedHashMap<>();
    private final List<Map<String, String>> messages = new ArrayList<>();
    private final List<Map<String, String>> schedule;
    private final List<Map<String, String>> breaks;
    private final List<Map<String, String>> trucks;
    private final List<Map<String, String>> announcements;
    private final Map<String, List<Map<String, String>>> inventory = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, List<Map<String, String>>> ptoRequests = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, List<Object[]>> mailbox = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, String> machines = new HashMap<>();
    private final List<String[]> records = new ArrayList<>();
    private int machineCount;
    private int messageCount;

    BackOfficeState(File dataDir, BackOffice office) throws IOException {
        this.dir = dataDir;
        this.office = office;
        for (Map<String, String> user : readRows(new File(dir, "users.csv"))) {
            users.put(user.get("LoginID"), user);
        }
        for (Map<String, String> row : readRows(new File(dir, "jobs.csv"))) {
            Job job = new Job(row);
            jobs.put(job.uid(), job);
        }
        List<String> groupFiles = new ArrayList<>(Arrays.asList(NEW_JOB_GROUPS));
        groupFiles.add("TRANSFER_EQUIPMENT");
        for (String group : groupFiles) {
            File f = new File(dir, "job_" + group + ".csv");
            if (f.isFile()) {
                for (Map<String, String> row : readRows(f)) {
                    for (Job job : jobs.values()) {
                        if (job.fields.get("WorkOrderID").equals(row.get("WorkOrderID"))) {
                            // PREVIOUS_VISIT's packed lists: "~" and "^" in the file stand for ESC and US
                            row.replaceAll((k, v) -> v.replace('~', '\u001b').replace('^', '\u001f'));
                            job.group(group).add(without(row, "WorkOrderID"));
                        }
                    }
                }
            }
        }
        for (Map<String, String> row : readRows(new File(dir, "messages.csv"))) {
            row.put("MessageUID", "BO-MSG-" + (++messageCount));
            messages.add(row);
        }
        for (Map<String, String> row : readRows(new File(dir, "inventory.csv"))) {
            inventoryOf(row.get("LoginID")).add(without(row, "LoginID"));
        }
        for (Map<String, String> row : readRows(new File(dir, "pto.csv"))) {
            ptoOf(row.get("LoginID")).add(row);
        }
        schedule = readRows(new File(dir, "schedule.csv"));
        breaks = readRows(new File(dir, "breaks.csv"));
        trucks = readRows(new File(dir, "trucks.csv"));
        announcements = readRows(new File(dir, "announcements.csv"));
        office.log("loaded " + users.size() + " users, " + jobs.size() + " jobs, " + messages.size() + " messages");
    }

    /** Transactions received so far, in order: {name, LoginID, WorkOrderID}. For tests and runs. */
    public synchronized List<String[]> getRecords() {
        return new ArrayList<>(records);
    }

    /** The stored value of a user's field (e.g. "Password", "TechStatus"). */
    public synchronized String getUserValue(String loginId, String key) {
        Map<String, String> user = users.get(loginId);
        return user == null ? null : user.get(key);
    }

    /** The stored value of a job's field, by WorkOrderID. */
    public synchronized String getJobValue(String workOrderId, String key) {
        for (Job job : jobs.values()) {
            if (job.fields.get("WorkOrderID").equals(workOrderId)) {
                return job.fields.get(key);
            }
        }
        return null;
    }

    // ---- the dispatcher's desk: what the back office sends of its own accord ---------------

    /**
     * A dispatcher (or another desk) sends a message: fields as in FSR_MESG (LoginID = recipients,
     * FromLoginID, MsgSubject, MsgText; Notification=1 and ConfirmType for an outage question).
     * Delivered as the app's own messages are.
     */
    public synchronized void dispatchMessage(Map<String, String> fields) {
        Node tx = new Node("FSR_MESG");
        for (Map.Entry<String, String> e : fields.entrySet()) {
            set(tx, e.getKey(), e.getValue());
        }
        office.log("dispatch FSR_MESG" + describe(tx));
        message(tx, users.get(tx.getValue("FromLoginID")));
    }

    /** A dispatcher assigns a new job made like an existing one with some fields changed; its user gets it as NEW_JOB. */
    public synchronized void dispatchJob(String likeWorkOrderId, Map<String, String> changes) {
        Job like = null;
        for (Job job : jobs.values()) {
            if (job.fields.get("WorkOrderID").equals(likeWorkOrderId)) {
                like = job;
            }
        }
        Job job = new Job(new LinkedHashMap<>(like.fields));
        job.fields.putAll(changes);
        job.groups.putAll(like.groups);
        jobs.put(job.uid(), job);
        Map<String, String> user = users.get(job.fields.get("LoginID"));
        office.log("dispatch NEW_JOB WorkOrderID=" + job.fields.get("WorkOrderID") + " to " + user.get("LoginID"));
        if (!office.deliver(user.get("LoginID"), job.toNode(user), "NEW_JOB")) {
            keepForLater(user.get("LoginID"), job.toNode(user), "NEW_JOB");
        }
    }

    // ---- connection ------------------------------------------------------------------------

    synchronized void onConnect(BackOffice.Link link) {
        link.send(configNode(link, ""), "CONFIG_UPDATE");
    }

    /** The timers the client needs; address and port are those this client reached us on. */
    private Node configNode(BackOffice.Link link, String machineId) {
        Node config = new Node("CONFIG_UPDATE");
        set(config, "MachineID", machineId);
        int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        set(config, "TZ", Integer.toString(offset));
        set(config, "DST", TimeZone.getDefault().inDaylightTime(new Date()) ? "1" : "0");
        set(config, "PrimaryDestAddr", link.localAddress());
        set(config, "PrimaryDestPort", Integer.toString(office.getPort()));
        set(config, "PrimaryRetryInterval", "10");
        set(config, "PrimaryNAKTimeOut", "30");
        set(config, "PrimaryKeepAliveInterval", "1");
        return config;
    }

    /** Header field MIRT|<id>: a device without an id gets one; a known device finds its user again. */
    synchronized void onMachineId(BackOffice.Link link, String machineId) {
        if (machineId.isEmpty()) {
            if (link.machineId.isEmpty()) {
                link.machineId = "BO-DEVICE-" + (++machineCount);
                link.send(configNode(link, link.machineId), "CONFIG_UPDATE");
            }
            return;
        }
        link.machineId = machineId;
        String login = machines.get(machineId);
        if (link.loginId == null && login != null && "1".equals(users.get(login).get("LoggedOn"))) {
            link.loginId = login;
            flushMailbox(link, login);
        }
    }

    synchronized void keepForLater(String loginId, TreeNode node, String name) {
        if (!"CONFIG_UPDATE".equals(name)) {
            mailboxOf(loginId).add(new Object[] {node, name});
        }
    }

    // ---- transactions ----------------------------------------------------------------------

    synchronized void handle(BackOffice.Link link, TreeNode tx, byte[] signature) {
        String name = tx.getKey();
        String login = tx.getValue("LoginID");
        if (login.isEmpty() && link.loginId != null) {
            login = link.loginId;
        }
        office.log("recv " + name + describe(tx) + (signature != null ? " signature=" + signature.length + "B" : ""));
        records.add(new String[] {name, login, tx.getValue("WorkOrderID")});
        Map<String, String> user = users.get(login);
        if (user != null && link.loginId == null && !"LOGON_REQUEST".equals(name) && !"FSR_LOGOFF".equals(name)) {
            // A device that is still logged on from before (no new LOGON_REQUEST) is this user's.
            user.put("LoggedOn", "1");
            link.loginId = login;
            if (!link.machineId.isEmpty()) {
                machines.put(link.machineId, link.loginId);
            }
            flushMailbox(link, link.loginId);
        }

        switch (name) {
            case "IN_CONTACT":
                break;
            case "LOGON_REQUEST":
                logon(link, tx, user);
                break;
            case "PASSWORD_UPDATE_REQUEST":
                passwordUpdate(link, tx, user);
                break;
            case "FSR_LOGOFF":
                if (user != null) {
                    user.put("LoggedOn", "0");
                    if (!tx.getValue("Odometer").isEmpty()) {
                        user.put("Odometer", tx.getValue("Odometer"));
                    }
                    if ("1".equals(tx.getValue("PunchOut"))) {
                        user.put("TimeCardLogon", "0");
                    }
                }
                link.loginId = null;
                break;
            case "SYNC_REQUEST": {
                Node reply = new Node("SYNC_RESPONSE");
                set(reply, "LoginID", login);
                link.send(reply, "SYNC_RESPONSE");
                break;
            }
            case "SUBSCRIBE_WORKORDER":
                subscribe(link, tx, user);
                break;
            case "FSR_MESG":
                message(tx, users.get(tx.getValue("FromLoginID")));
                break;
            case "MSG_STATUS_CHANGE":
                for (Map<String, String> m : messages) {
                    if (m.get("MessageUID").equals(tx.getValue("MessageUID"))) {
                        m.put("MessageStatus", tx.getValue("MessageStatus"));
                        m.put("StatusDateTime", tx.getValue("StatusDateTime"));
                    }
                }
                break;
            case "STATUS_CHANGE":
            case "EQUIPMENT_CHANGE":
            case "WORK_COMPLETE":
            case "EVENT_TIMES":
            case "JOB_DURATION":
                jobUpdate(link, name, tx, login);
                break;
            case "TRUCK_STATUS":
                truckStatus(link, tx, user);
                break;
            case "PTO_SUBMIT":
            case "PTO_STATUS_CHANGE":
                pto(link, name, tx, user);
                break;
            case "HIT_REQUEST":
            case "COMPLEX_HIT_REQUEST":
                hit(link, tx, login);
                break;
            case "REQUEST_HOUSE_CHECK":
                houseCheck(link, tx, login);
                break;
            case "REQUEST_TRANSFER_LIST":
            case "REQUEST_EQUIPMENT_TRANSFER":
                transfer(link, name, tx, login);
                break;
            case "SUBSCRIBE_INVENTORY":
            case "INVENTORY_RECONCILE":
            case "INVENTORY_UPDATE":
                inventory(link, name, tx, user);
                break;
            case "ENABLE_USER_ACTIVITY":
                if (user != null) {
                    user.put("TechStatus", tx.getValue("TechStatus"));
                }
                break;
            case "LOG_MANUAL_CALL": {
                Job job = findJob(tx);
                if (job != null) {
                    Map<String, String> call = new LinkedHashMap<>();
                    for (String k : new String[] {"TimeOfCall", "IVRCallType", "IVRCallStatus", "IVRContactName", "PhoneCalled", "IVRComments"}) {
                        call.put(k, tx.getValue(k));
                    }
                    job.group("IVR_CALL").add(call);
                }
                break;
            }
            case "CUST_ACK": {
                Job job = findJob(tx);
                if (job != null) {
                    job.fields.put("CustAckReceipt", tx.getValue("ReceiptType"));
                    job.fields.put("CustAckSignatureBytes", signature == null ? "0" : Integer.toString(signature.length));
                }
                break;
            }
            default:
                // REQUEST_DIRECTIONS, REQUEST_MANUAL_CALL and anything else: recorded, no reply
                // (the app's code shows none expected).
                break;
        }
    }

    private void logon(BackOffice.Link link, TreeNode tx, Map<String, String> user) {
        Node reply = new Node("LOGON_RESPONSE");
        set(reply, "LoginID", tx.getValue("LoginID"));
        if (user == null || !user.get("Password").equals(tx.getValue("Password"))) {
            set(reply, "LoginStatus", "F");
            set(reply, "ErrorCode", "InvalidLogin");
            set(reply, "PasswordErrorText", "Invalid login ID or password.");
            link.send(reply, "LOGON_RESPONSE");
            return;
        }
        for (Map.Entry<String, String> e : user.entrySet()) {
            if (!e.getKey().equals("Password")) {
                set(reply, e.getKey(), e.getValue());
            }
        }
        set(reply, "LoginID", tx.getValue("LoginID"));
        set(reply, "WorkOrderSubscription", "0");
        set(reply, "TZ", Integer.toString(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000));
        set(reply, "SessionDate", today(0));
        boolean expired = "1".equals(user.get("PasswordExpired"));
        boolean upgradeMissed = !user.get("TargetVersion").isEmpty() && "0".equals(user.get("GracePeriod"));
        if (upgradeMissed) {
            set(reply, "LoginStatus", "X");
            set(reply, "ErrorCode", "UpgradeRequired");
        } else if (expired) {
            set(reply, "LoginStatus", "F");
            set(reply, "PasswordStatus", "F");
            set(reply, "ErrorCode", "PasswordExpired");
            set(reply, "PasswordErrorText", "Your password has expired. Please change it.");
        } else {
            set(reply, "LoginStatus", "S");
            set(reply, "PasswordStatus", "S");
        }
        link.send(reply, "LOGON_RESPONSE");
        if (expired || upgradeMissed) {
            user.put("PendingPasswordChange", expired ? "1" : "0");
            return;
        }
        startSession(link, user, tx.getValue("LoginID"));
    }

    private void startSession(BackOffice.Link link, Map<String, String> user, String typedLogin) {
        String login = user.get("LoginID");
        link.loginId = typedLogin;
        user.put("LoggedOn", "1");
        if (!link.machineId.isEmpty()) {
            machines.put(link.machineId, typedLogin);
        }
        sendMasterData(link, user);
        for (Map<String, String> m : messages) {
            if (m.get("LoginID").equalsIgnoreCase(login) && !"1".equals(m.get("Delivered"))) {
                m.put("Delivered", "1");
                link.send(messageNode(m), "FSR_MESG");
            }
        }
        flushMailbox(link, login);
    }

    private void passwordUpdate(BackOffice.Link link, TreeNode tx, Map<String, String> user) {
        Node reply = new Node("PASSWORD_UPDATE_RESPONSE");
        set(reply, "LoginID", tx.getValue("LoginID"));
        String newPassword = tx.getValue("NewPassword");
        if (user == null || !user.get("Password").equals(tx.getValue("OldPassword"))) {
            set(reply, "PasswordStatus", "F");
            set(reply, "ErrorCode", "InvalidPassword");
            set(reply, "PasswordErrorText", "The old password is not correct.");
        } else if (newPassword.length() < 4 || newPassword.equals(user.get("Password"))) {
            set(reply, "PasswordStatus", "F");
            set(reply, "ErrorCode", "PasswordRule");
            set(reply, "PasswordErrorText", "The new password must have at least 4 characters and differ from the old one.");
        } else {
            user.put("Password", newPassword);
            user.put("PasswordExpired", "0");
            user.put("DaysToExpirePassword", "0");
            set(reply, "PasswordStatus", "S");
            set(reply, "DaysToExpirePassword", "0");
        }
        link.send(reply, "PASSWORD_UPDATE_RESPONSE");
        if (user != null && "S".equals(reply.getValue("PasswordStatus")) && "1".equals(user.get("PendingPasswordChange"))) {
            user.put("PendingPasswordChange", "0");
            startSession(link, user, tx.getValue("LoginID"));
        }
    }

    private void sendMasterData(BackOffice.Link link, Map<String, String> user) {
        String login = user.get("LoginID");
        File phrases = new File(dir, "phrases");
        for (File f : sorted(phrases)) {
            Node lang = new Node("LANGUAGE_UPDATE");
            set(lang, "LoginID", login);
            set(lang, "TableName", f.getName().replace(".csv", ""));
            set(lang, "TablePath", read(f));
            link.send(lang, "LANGUAGE_UPDATE");
        }
        List<String> buids = new ArrayList<>();
        buids.add("#");
        buids.addAll(Arrays.asList(user.get("SMSBUID").split("\\|")));
        for (String buid : buids) {
            for (File f : sorted(new File(dir, "master/" + (buid.equals("#") ? "global" : buid)))) {
                sendTable(link, login, buid, f.getName().replace(".csv", ""), read(f));
            }
        }
        // The user's own tables: stored by the app under "#" (schedule, breaks with the login
        // appended; users, trucks, announcements with the UserBUID appended).
        String buid = user.get("UserBUID");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> r : schedule) {
            if (r.get("LoginID").equalsIgnoreCase(login)) {
                rows.add(dated(r, "ScheduleDate"));
            }
        }
        sendTable(link, login, "#", "ScheduleTable", toCsv(rows, "ScheduleDate"));
        rows.clear();
        for (Map<String, String> r : breaks) {
            if (r.get("LoginID").equalsIgnoreCase(login)) {
                rows.add(dated(r, "ScheduleDate"));
            }
        }
        sendTable(link, login, "#", "BreakTable", toCsv(rows, "ScheduleDate"));
        rows.clear();
        for (Map<String, String> u : users.values()) {
            if (u.get("UserBUID").equals(buid)) {
                Map<String, String> r = new LinkedHashMap<>();
                r.put("LoginID", u.get("LoginID"));
                r.put("FirstName", u.get("FirstName"));
                r.put("LastName", u.get("LastName"));
                r.put("UserName", u.get("FirstName") + " " + u.get("LastName"));
                r.put("TechStatus", u.get("TechStatus"));
                rows.add(r);
            }
        }
        rows.addAll(readRows(new File(dir, "recipients.csv")));
        sendTable(link, login, "#", "UserTable", toCsv(rows, "LoginID"));
        rows.clear();
        for (Map<String, String> r : trucks) {
            if (r.get("UserBUID").equals(buid)) {
                rows.add(r);
            }
        }
        sendTable(link, login, "#", "TruckTable", toCsv(rows, "TruckID"));
        // UserContext.handleTruckList reads the global table "Truck".
        sendTable(link, login, "#", "Truck", toCsv(rows, "TruckID"));
        rows.clear();
        for (Map<String, String> r : announcements) {
            if (r.get("UserBUID").equals(buid)) {
                rows.add(dated(r, "Date"));
            }
        }
        sendTable(link, login, "#", "Announcement", toCsv(rows, "Date"));
        rows.clear();
        Map<String, String> balance = new LinkedHashMap<>();
        balance.put("LoginID", login);
        balance.put("AvailablePTO", user.get("AvailablePTO"));
        rows.add(balance);
        sendTable(link, login, "#", "UserPTO", toCsv(rows, "AvailablePTO"));
        sendTable(link, login, "#", "UserPTORequest", toCsv(ptoOf(login), "RequestedDate"));

        Node version = new Node("MASTER_VERSION");
        set(version, "LoginID", login);
        set(version, "SMSBUID", "#");
        File v = new File(dir, "master/version.txt");
        set(version, "MDVer", v.isFile() ? read(v).trim() : "1");
        link.send(version, "MASTER_VERSION");
        Node end = new Node("END_OF_MASTER_DATA");
        set(end, "LoginID", login);
        link.send(end, "END_OF_MASTER_DATA");
    }

    private void sendTable(BackOffice.Link link, String login, String buid, String table, String csv) {
        Node md = new Node("MASTER_DATA_UPDATE");
        set(md, "LoginID", login);
        set(md, "SMSBUID", buid);
        set(md, "TableName", table);
        set(md, "TablePath", csv);
        link.send(md, "MASTER_DATA_UPDATE");
    }

    private void subscribe(BackOffice.Link link, TreeNode tx, Map<String, String> user) {
        if (user == null) {
            return;
        }
        int back = toInt(tx.getValue("FromCount"));
        int forward = toInt(tx.getValue("ToCount"));
        for (Job job : jobs.values()) {
            int day = toInt(job.fields.get("DayOffset"));
            if (job.fields.get("LoginID").equalsIgnoreCase(user.get("LoginID")) && day >= -back && day <= forward) {
                link.send(job.toNode(user), "NEW_JOB");
            }
        }
    }

    private void message(TreeNode tx, Map<String, String> sender) {
        List<String> recipients = new ArrayList<>();
        for (String r : tx.getValue("LoginID").split(";")) {
            r = r.trim();
            if (r.isEmpty()) {
                continue;
            }
            if (r.equals("*")) {
                for (Map<String, String> u : users.values()) {
                    if ("1".equals(u.get("LoggedOn"))) {
                        recipients.add(u.get("LoginID"));
                    }
                }
            } else if (r.startsWith("@")) {
                for (Map<String, String> u : users.values()) {
                    if (u.get("UserBUID").equalsIgnoreCase(r.substring(1))) {
                        recipients.add(u.get("LoginID"));
                    }
                }
            } else if (users.containsKey(r)) {
                recipients.add(users.get(r).get("LoginID"));
            } else {
                office.log("  message recipient " + r + " is not a known user: kept for the dispatcher only");
            }
        }
        for (String to : recipients) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("LoginID", to);
            m.put("FromLoginID", tx.getValue("FromLoginID"));
            m.put("ToLoginID", tx.getValue("LoginID"));
            m.put("MsgDateTime", tx.getValue("MsgDateTime").isEmpty() ? now() : tx.getValue("MsgDateTime"));
            m.put("MsgSubject", tx.getValue("MsgSubject"));
            m.put("MsgText", tx.getValue("MsgText"));
            m.put("Importance", tx.getValue("Importance"));
            m.put("MessageClass", tx.getValue("MessageClass"));
            m.put("MessageAcknowledge", tx.getValue("MessageAcknowledge"));
            m.put("Notification", tx.getValue("Notification"));
            m.put("ConfirmType", tx.getValue("ConfirmType"));
            m.put("FirstName", sender == null ? "" : sender.get("FirstName"));
            m.put("LastName", sender == null ? "" : sender.get("LastName"));
            m.put("MessageUID", "BO-MSG-" + (++messageCount));
            messages.add(m);
            if (office.isConnected(to)) {
                m.put("Delivered", "1");
                office.deliver(to, messageNode(m), "FSR_MESG");
            } else {
                office.log("  message for " + to + " kept until " + to + " logs on");
            }
        }
    }

    private Node messageNode(Map<String, String> m) {
        Node node = new Node("FSR_MESG");
        for (Map.Entry<String, String> e : m.entrySet()) {
            set(node, e.getKey(), e.getValue());
        }
        if (m.containsKey("DayOffset") && !m.containsKey("MsgDateTime")) {
            set(node, "MsgDateTime", today(toInt(m.get("DayOffset"))) + " " + (m.containsKey("MsgTime") ? m.get("MsgTime") : "08:00:00"));
        }
        Map<String, String> from = users.get(m.get("FromLoginID"));
        if (from != null && node.getValue("FirstName").isEmpty()) {
            set(node, "FirstName", from.get("FirstName"));
            set(node, "LastName", from.get("LastName"));
        }
        Map<String, String> to = users.get(m.get("LoginID"));
        if (to != null) {
            set(node, "UserUID", to.get("UserUID"));
        }
        return node;
    }

    private void jobUpdate(BackOffice.Link link, String name, TreeNode tx, String login) {
        Job job = findJob(tx);
        if (job == null) {
            office.log("  no such job " + tx.getValue("WorkOrderID") + "/" + tx.getValue("SMSID"));
            return;
        }
        for (String key : new String[] {"JobStatus", "SubStatus", "ReasonCode", "StatusDateTime", "ActSTDateTime",
                "ActENDateTime", "ActCPDateTime", "EstJobDuration", "EstSTDateTime", "TravelDuration"}) {
            if (!tx.getValue(key).isEmpty()) {
                job.fields.put(key, tx.getValue(key));
            }
        }
        if (name.equals("WORK_COMPLETE")) {
            job.fields.put("IsActive", "0");
        }
        Node reply = null;
        List<String> errors = new ArrayList<>();
        for (String group : new String[] {"COMMENT", "PROBLEM_CODE", "TASK_CODE", "FINDING_CODE", "FIX_CODE",
                "FAULT_CODE", "SIGNAL_MEASURE", "SURVEY", "CUSTOMER_SURVEY", "TASKLIST", "CURRENT_EQUIPMENT", "SERVICE",
                "MATERIAL", "PAYMENT"}) {
            TreeNode records = tx.getChild(group);
            if (records == null) {
                continue;
            }
            List<Map<String, String>> rows = new ArrayList<>();
            for (Object o : records.getChildren()) {
                rows.add(values((TreeNode) o));
            }
            if (group.equals("CURRENT_EQUIPMENT")) {
                checkEquipment(login, job, rows, errors);
            }
            job.groups.put(group, rows);
        }
        // The client holds equipment/task edits as pending until UPDATE_RESPONSE answers them.
        if (name.equals("EQUIPMENT_CHANGE") || (name.equals("STATUS_CHANGE") && (tx.getChild("CURRENT_EQUIPMENT") != null
                && !tx.getChild("CURRENT_EQUIPMENT").getChildren().isEmpty() || tx.getChild("TASKLIST") != null
                && !tx.getChild("TASKLIST").getChildren().isEmpty()))) {
            reply = new Node("UPDATE_RESPONSE");
            set(reply, "LoginID", login);
            set(reply, "WorkOrderID", job.fields.get("WorkOrderID"));
            set(reply, "SMSID", job.fields.get("SMSID"));
            set(reply, "SMSError", String.join("; ", errors));
            set(reply, "StatusDateTime", now());
            set(reply, "JobStatus", job.fields.get("JobStatus"));
            set(reply, "SubStatus", job.fields.get("SubStatus"));
            for (String group : new String[] {"CURRENT_EQUIPMENT", "TASKLIST", "MATERIAL"}) {
                Node parent = new Node(group, (byte) 0);
                reply.addChild(parent);
                addRecords(parent, job.group(group));
            }
            link.send(reply, "UPDATE_RESPONSE");
        }
    }

    /** Equipment added to the job ("+") must be in the tech's inventory; it leaves the inventory. */
    private void checkEquipment(String login, Job job, List<Map<String, String>> rows, List<String> errors) {
        List<Map<String, String>> stock = inventoryOf(login);
        for (Map<String, String> row : rows) {
            String id = row.get("EquipmentID");
            if ("+".equals(row.get("Action")) && id != null && !id.isEmpty()) {
                Map<String, String> item = findBy(stock, "EquipmentID", id);
                if (item == null && findBy(job.group("CURRENT_EQUIPMENT"), "EquipmentID", id) == null) {
                    row.put("SMSError", "Equipment " + id + " is not in your inventory");
                    errors.add(row.get("SMSError"));
                } else {
                    row.put("SMSError", "");
                    stock.remove(item);
                }
            } else if ("-".equals(row.get("Action")) && id != null && !id.isEmpty()) {
                row.put("SMSError", "");
            }
        }
    }

    private void truckStatus(BackOffice.Link link, TreeNode tx, Map<String, String> user) {
        Node reply = new Node("TRUCK_UPDATE_RESPONSE");
        set(reply, "LoginID", tx.getValue("LoginID"));
        String truckId = tx.getValue("TruckID");
        Map<String, String> truck = findBy(trucks, "TruckID", truckId);
        String status = tx.getValue("TruckStatus");
        int odometer = toInt(tx.getValue("Odometer"));
        set(reply, "TruckID", truckId);
        set(reply, "TruckStatus", status);
        if (truck == null) {
            set(reply, "TruckErrorCode", "1");
            set(reply, "TruckErrorMsg", "Truck " + truckId + " is not known.");
            set(reply, "TruckLogon", "0");
        } else if (!tx.getValue("Odometer").isEmpty() && odometer < toInt(truck.get("Odometer")) && !"1".equals(tx.getValue("Override"))) {
            set(reply, "TruckErrorCode", "2");
            set(reply, "TruckErrorMsg", "Odometer " + odometer + " is below the last reading " + truck.get("Odometer") + ".");
            set(reply, "TruckLogon", user != null && truckId.equals(user.get("AssignedTruckID")) ? "1" : "0");
            set(reply, "TruckDesc", truck.get("TruckDesc"));
        } else {
            truck.put("TruckStatus", status);
            if (!tx.getValue("Odometer").isEmpty()) {
                truck.put("Odometer", Integer.toString(odometer));
            }
            boolean on = status.equalsIgnoreCase("ON");
            if (user != null) {
                user.put("AssignedTruckID", on ? truckId : "");
                user.put("TruckLogon", on ? "1" : "0");
                // A user who keeps a time card (AllowTimeCard) is punched in by the truck logon.
                user.put("TimeCardLogon", on && "1".equals(user.get("AllowTimeCard")) ? "1" : "0");
                set(reply, "TimeCardLogon", user.get("TimeCardLogon"));
            }
            set(reply, "TruckDesc", truck.get("TruckDesc"));
            set(reply, "TruckLogon", on ? "1" : "0");
            set(reply, "AssignedTruckID", on ? truckId : "");
            set(reply, "TruckErrorCode", "");
            set(reply, "TruckErrorMsg", "Truck " + truckId + " status " + status + " accepted.");
        }
        set(reply, "TruckStatusDesc", status);
        set(reply, "Odometer", truck == null ? "" : truck.get("Odometer"));
        link.send(reply, "TRUCK_UPDATE_RESPONSE");
    }

    private void pto(BackOffice.Link link, String name, TreeNode tx, Map<String, String> user) {
        if (user == null) {
            return;
        }
        List<Map<String, String>> list = ptoOf(user.get("LoginID"));
        Map<String, String> request = null;
        for (Map<String, String> r : list) {
            if (r.get("RequestedDate").equals(tx.getValue("RequestedDate")) && r.get("RequestedTime").equals(tx.getValue("RequestedTime"))) {
                request = r;
            }
        }
        double available = toDouble(user.get("AvailablePTO"));
        Node reply = new Node("PTO_RESPONSE");
        set(reply, "LoginID", user.get("LoginID"));
        set(reply, "RequestedDate", tx.getValue("RequestedDate"));
        set(reply, "RequestedTime", tx.getValue("RequestedTime"));
        if (name.equals("PTO_SUBMIT")) {
            request = new LinkedHashMap<>();
            for (String k : new String[] {"PTOType", "PTOStartDate", "PTOStartTime", "PTOEndDate", "PTOEndTime",
                    "RequestedDate", "RequestedTime", "PTOReason", "PTOComment"}) {
                request.put(k, tx.getValue(k));
            }
            double hours = ptoHours(tx);
            request.put("PTOHours", Double.toString(hours));
            if (hours <= 0) {
                request.put("PTOStatus", "DN");
                request.put("PTOComment", "The end must be after the start.");
            } else if (hours > available) {
                request.put("PTOStatus", "DN");
                request.put("PTOComment", "Only " + fmt(available) + " hours available, " + fmt(hours) + " requested.");
            } else {
                available -= hours;
                request.put("PTOStatus", "AP");
                request.put("PTOComment", "Approved: " + fmt(hours) + " hours.");
            }
            request.put("PTOSubStatus", "");
            list.add(request);
        } else if (request == null) {
            set(reply, "PTOStatus", "DN");
            set(reply, "PTOComment", "No request for " + tx.getValue("RequestedDate") + " " + tx.getValue("RequestedTime") + ".");
        } else {
            if ("AP".equals(request.get("PTOStatus"))) {
                available += toDouble(request.get("PTOHours"));
            }
            request.put("PTOStatus", "WD");
            request.put("PTOSubStatus", "");
            request.put("PTOComment", tx.getValue("PTOComment").isEmpty() ? "Withdrawn." : tx.getValue("PTOComment"));
        }
        user.put("AvailablePTO", fmt(available));
        if (request != null) {
            set(reply, "PTOStatus", request.get("PTOStatus"));
            set(reply, "PTOSubStatus", request.get("PTOSubStatus"));
            set(reply, "PTOComment", request.get("PTOComment"));
        }
        set(reply, "AvailablePTO", fmt(available));
        link.send(reply, "PTO_RESPONSE");
    }

    private void hit(BackOffice.Link link, TreeNode tx, String login) {
        Job job = findJob(tx);
        Node reply = new Node("HIT_RESPONSE");
        set(reply, "LoginID", login);
        set(reply, "WorkOrderID", tx.getValue("WorkOrderID"));
        set(reply, "SMSID", tx.getValue("SMSID"));
        String id = tx.getValue("EquipmentID");
        if (job == null) {
            set(reply, "SMSError", "Work order " + tx.getValue("WorkOrderID") + " is not known.");
        } else if (!id.isEmpty() && findBy(job.group("CURRENT_EQUIPMENT"), "EquipmentID", id) == null) {
            set(reply, "SMSError", "Equipment " + id + " is not on this account.");
        } else {
            set(reply, "SMSError", "");
        }
        link.send(reply, "HIT_RESPONSE");
    }

    /** Measures each of the job's signal points from the job's data (RemoteValue column). */
    private void houseCheck(BackOffice.Link link, TreeNode tx, String login) {
        Job job = findJob(tx);
        Node reply = new Node("HOUSE_CHECK_RESPONSE");
        set(reply, "LoginID", login);
        set(reply, "WorkOrderID", tx.getValue("WorkOrderID"));
        set(reply, "SMSID", tx.getValue("SMSID"));
        set(reply, "StatusDateTime", now());
        Node parent = new Node("SIGNAL_MEASURE", (byte) 0);
        reply.addChild(parent);
        if (job == null) {
            set(reply, "SMSError", "Work order " + tx.getValue("WorkOrderID") + " is not known.");
        } else {
            int worst = 0;
            List<Map<String, String>> measured = new ArrayList<>();
            for (Map<String, String> point : job.group("SIGNAL_MEASURE")) {
                Map<String, String> m = new LinkedHashMap<>(point);
                String value = point.getOrDefault("RemoteValue", "");
                m.remove("RemoteValue");
                if (value.isEmpty()) {
                    continue;
                }
                double v = toDouble(value);
                int level = v < toDouble(point.get("MinValue")) || v > toDouble(point.get("MaxValue")) ? 2
                        : v < toDouble(point.get("MinWarnValue")) || v > toDouble(point.get("MaxWarnValue")) ? 1 : 0;
                worst = Math.max(worst, level);
                m.put("MeasuredValue", value);
                m.put("MeasureStatus", level == 2 ? "F" : level == 1 ? "W" : "P");
                m.put("IsRemotelyMeasured", "1");
                measured.add(m);
            }
            addRecords(parent, measured);
            // ReceiptPrinter's values: "0" pass, "2" warning, "1" fail.
            set(reply, "HouseCheckStatus", measured.isEmpty() ? "" : worst == 2 ? "1" : worst == 1 ? "2" : "0");
            set(reply, "SMSError", measured.isEmpty() ? "No remote measurement is available for this account." : "");
            job.fields.put("HouseCheckStatus", reply.getValue("HouseCheckStatus"));
        }
        link.send(reply, "HOUSE_CHECK_RESPONSE");
    }

    private void transfer(BackOffice.Link link, String name, TreeNode tx, String login) {
        Job job = findJob(tx);
        String replyName = name.equals("REQUEST_TRANSFER_LIST") ? "TRANSFER_LIST_RESPONSE" : "EQUIPMENT_TRANSFER_RESPONSE";
        Node reply = new Node(replyName);
        set(reply, "LoginID", login);
        set(reply, "WorkOrderID", tx.getValue("WorkOrderID"));
        set(reply, "SMSID", tx.getValue("SMSID"));
        set(reply, "StatusDateTime", now());
        Node parent = new Node("TRANSFER_EQUIPMENT", (byte) 0);
        reply.addChild(parent);
        if (job == null) {
            set(reply, "SMSError", "Work order " + tx.getValue("WorkOrderID") + " is not known.");
        } else if (name.equals("REQUEST_TRANSFER_LIST")) {
            // The account's equipment that can move to this job: the job's transfer list.
            List<Map<String, String>> list = job.group("TRANSFER_EQUIPMENT");
            set(reply, "TransferFlags", list.isEmpty() ? "0" : "1");
            set(reply, "SMSError", list.isEmpty() ? "No equipment to transfer." : "");
            addRecords(parent, list);
        } else {
            List<Map<String, String>> done = new ArrayList<>();
            TreeNode requested = tx.getChild("TRANSFER_EQUIPMENT");
            List<String> errors = new ArrayList<>();
            if (requested != null) {
                for (Object o : requested.getChildren()) {
                    Map<String, String> row = values((TreeNode) o);
                    Map<String, String> known = findBy(job.group("TRANSFER_EQUIPMENT"), "EquipmentID", row.get("EquipmentID"));
                    if (known == null) {
                        row.put("TransferStatus", "N");
                        row.put("SMSError", "Equipment " + row.get("EquipmentID") + " cannot be transferred.");
                        errors.add(row.get("SMSError"));
                    } else {
                        known.put("TransferStatus", "Y");
                        row.put("TransferStatus", "Y");
                        row.put("SMSError", "");
                        Map<String, String> equipment = new LinkedHashMap<>();
                        equipment.put("EquipmentID", row.get("EquipmentID"));
                        equipment.put("EquipmentType", row.get("EquipmentType"));
                        equipment.put("OutletNum", row.get("OutletNum"));
                        equipment.put("Action", "*");
                        equipment.put("DisplayFlag", "1");
                        job.group("CURRENT_EQUIPMENT").add(equipment);
                    }
                    done.add(row);
                }
            }
            set(reply, "SMSError", String.join("; ", errors));
            addRecords(parent, done);
        }
        link.send(reply, replyName);
    }

    private void inventory(BackOffice.Link link, String name, TreeNode tx, Map<String, String> user) {
        if (user == null) {
            return;
        }
        String login = user.get("LoginID");
        List<Map<String, String>> stock = inventoryOf(login);
        TreeNode records = tx.getChild("INVENTORY_EQUIPMENT");
        if (records != null && name.equals("INVENTORY_UPDATE")) {
            for (Object o : records.getChildren()) {
                Map<String, String> row = values((TreeNode) o);
                Map<String, String> known = findBy(stock, "EquipmentID", row.get("EquipmentID"));
                if ("-".equals(row.get("Action")) && known != null) {
                    stock.remove(known);
                } else if ("+".equals(row.get("Action")) && known == null) {
                    row.put("Action", "");
                    row.put("EquipmentStatus", "R");
                    stock.add(row);
                }
            }
        }
        if (name.equals("INVENTORY_RECONCILE")) {
            user.put("ReconcileDate", tx.getValue("ReconcileDate"));
        }
        Node reply = new Node("INVENTORY_RESPONSE");
        set(reply, "LoginID", login);
        set(reply, "UserUID", user.get("UserUID"));
        set(reply, "SMSDateTime", now());
        set(reply, "UpdateDateTime", now());
        set(reply, "IMSPartitionID", user.get("IMSPartitionID"));
        set(reply, "ReconcileDate", user.getOrDefault("ReconcileDate", ""));
        Node parent = new Node("INVENTORY_EQUIPMENT", (byte) 0);
        reply.addChild(parent);
        addRecords(parent, stock);
        link.send(reply, "INVENTORY_RESPONSE");
    }

    // ---- helpers ---------------------------------------------------------------------------

    private void flushMailbox(BackOffice.Link link, String login) {
        List<Object[]> kept = mailbox.remove(login);
        if (kept != null) {
            for (Object[] k : kept) {
                link.send((TreeNode) k[0], (String) k[1]);
            }
        }
        for (Map<String, String> m : messages) {
            if (m.get("LoginID").equalsIgnoreCase(login) && !"1".equals(m.get("Delivered")) && m.containsKey("ToLoginID")) {
                m.put("Delivered", "1");
                link.send(messageNode(m), "FSR_MESG");
            }
        }
    }

    private Job findJob(TreeNode tx) {
        return jobs.get(tx.getValue("WorkOrderID") + "|" + tx.getValue("SMSID"));
    }

    private List<Object[]> mailboxOf(String login) {
        return mailbox.computeIfAbsent(login, k -> new ArrayList<>());
    }

    private List<Map<String, String>> inventoryOf(String login) {
        return inventory.computeIfAbsent(login, k -> new ArrayList<>());
    }

    private List<Map<String, String>> ptoOf(String login) {
        return ptoRequests.computeIfAbsent(login, k -> new ArrayList<>());
    }

    private static double ptoHours(TreeNode tx) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String endDate = tx.getValue("PTOEndDate").isEmpty() ? tx.getValue("PTOStartDate") : tx.getValue("PTOEndDate");
            String startTime = tx.getValue("PTOStartTime").isEmpty() ? "08:00" : tx.getValue("PTOStartTime");
            String endTime = tx.getValue("PTOEndTime").isEmpty() ? "17:00" : tx.getValue("PTOEndTime");
            Date start = f.parse(tx.getValue("PTOStartDate") + " " + startTime.substring(0, Math.min(5, startTime.length())));
            Date end = f.parse(endDate + " " + endTime.substring(0, Math.min(5, endTime.length())));
            long days = (end.getTime() - start.getTime()) / 86400000L;
            double sameDayHours = ((end.getTime() - start.getTime()) % 86400000L) / 3600000.0;
            // Whole days count 8 hours each; the part of a day as clock hours.
            return days * 8 + Math.min(8, sameDayHours);
        } catch (Exception e) {
            return 0;
        }
    }

    static String describe(TreeNode node) {
        StringBuilder b = new StringBuilder();
        for (String key : LOG_KEYS) {
            String v = node.getValue(key);
            if (!v.isEmpty()) {
                b.append(' ').append(key).append('=').append(v.length() > 40 ? v.substring(0, 40) + "..." : v);
            }
        }
        for (Object o : node.getChildren()) {
            TreeNode child = (TreeNode) o;
            if (child.childCount() > 0) {
                b.append(' ').append(child.getKey()).append('[').append(child.childCount()).append(']');
            }
        }
        return b.toString();
    }

    private static void set(TreeNode node, String key, String value) {
        node.setValue(key, value == null ? "" : value, false);
    }

    private static void addRecords(TreeNode parent, List<Map<String, String>> rows) {
        int n = 0;
        for (Map<String, String> row : rows) {
            Node record = new Node(Integer.toString(++n));
            for (Map.Entry<String, String> e : row.entrySet()) {
                set(record, e.getKey(), e.getValue());
            }
            parent.addChild(record);
        }
    }

    private static Map<String, String> values(TreeNode node) {
        Map<String, String> row = new LinkedHashMap<>();
        for (Object key : ((Node) node).getChildMap().keySet()) {
            TreeNode child = node.getChild((String) key);
            if (child.childCount() == 0) {
                row.put((String) key, node.getValue((String) key));
            }
        }
        return row;
    }

    private static Map<String, String> findBy(List<Map<String, String>> rows, String key, String value) {
        for (Map<String, String> r : rows) {
            if (value != null && value.equals(r.get(key))) {
                return r;
            }
        }
        return null;
    }

    private static Map<String, String> without(Map<String, String> row, String key) {
        Map<String, String> copy = new LinkedHashMap<>(row);
        copy.remove(key);
        return copy;
    }

    /** A data row with DayOffset (0 = today) becomes a row with the real date in dateColumn. */
    private static Map<String, String> dated(Map<String, String> row, String dateColumn) {
        Map<String, String> copy = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : row.entrySet()) {
            if (e.getKey().equals("DayOffset")) {
                copy.put(dateColumn, today(toInt(e.getValue())));
            } else if (!e.getKey().equals("LoginID") && !e.getKey().equals("UserBUID")) {
                copy.put(e.getKey(), e.getValue());
            }
        }
        return copy;
    }

    static String today(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double toDouble(String s) {
        try {
            return Double.parseDouble(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String fmt(double d) {
        return d == Math.floor(d) ? Long.toString((long) d) : Double.toString(d);
    }

    private static List<File> sorted(File folder) {
        List<File> files = new ArrayList<>();
        File[] list = folder.listFiles();
        if (list != null) {
            for (File f : list) {
                if (f.getName().endsWith(".csv")) {
                    files.add(f);
                }
            }
        }
        files.sort((a, b) -> a.getName().compareTo(b.getName()));
        return files;
    }

    /** A data file's text without its leading "#!" note lines (which say what the file is). */
    private static String read(File f) {
        try {
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
            while (text.startsWith("#!")) {
                int eol = text.indexOf('\n');
                text = eol < 0 ? "" : text.substring(eol + 1);
            }
            return text;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + f, e);
        }
    }

    /** Reads a data file with the app's own CsvReader: first row = column names. */
    static List<Map<String, String>> readRows(File f) {
        List<Map<String, String>> rows = new ArrayList<>();
        if (!f.isFile()) {
            return rows;
        }
        CsvReader reader = new CsvReader(new StringReader(read(f)));
        try {
            String[] names = reader.readNext();
            String[] line;
            while (names != null && (line = reader.readNext()) != null) {
                if (line.length == 1 && line[0].isEmpty()) {
                    continue;
                }
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < names.length; i++) {
                    row.put(names[i], i < line.length ? line[i] : "");
                }
                rows.add(row);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + f, e);
        } finally {
            reader.close();
        }
        return rows;
    }

    /** Writes rows as CSV text for a TablePath value; an empty table still carries its header. */
    private static String toCsv(List<Map<String, String>> rows, String defaultHeader) {
        List<String> header = new ArrayList<>();
        for (Map<String, String> r : rows) {
            for (String k : r.keySet()) {
                if (!header.contains(k)) {
                    header.add(k);
                }
            }
        }
        if (header.isEmpty()) {
            header.add(defaultHeader);
        }
        StringBuilder b = new StringBuilder();
        b.append(csvLine(header)).append('\n');
        for (Map<String, String> r : rows) {
            List<String> values = new ArrayList<>();
            for (String k : header) {
                values.add(r.getOrDefault(k, ""));
            }
            b.append(csvLine(values)).append('\n');
        }
        return b.toString();
    }

    private static String csvLine(List<String> values) {
        StringBuilder b = new StringBuilder();
        for (Iterator<String> it = values.iterator(); it.hasNext(); ) {
            String v = it.next();
            if (v.contains(",") || v.contains("\"") || v.contains("\n")) {
                v = "\"" + v.replace("\"", "\"\"") + "\"";
            }
            b.append(v);
            if (it.hasNext()) {
                b.append(',');
            }
        }
        return b.toString();
    }

    /** One job: its NEW_JOB fields (from jobs.csv) and its groups (from job_<GROUP>.csv). */
    private static final class Job {
        final Map<String, String> fields;
        final Map<String, List<Map<String, String>>> groups = new LinkedHashMap<>();

        Job(Map<String, String> fields) {
            this.fields = fields;
        }

        String uid() {
            return fields.get("WorkOrderID") + "|" + fields.get("SMSID");
        }

        List<Map<String, String>> group(String name) {
            return groups.computeIfAbsent(name, k -> new ArrayList<>());
        }

        Node toNode(Map<String, String> user) {
            Node node = new Node("NEW_JOB");
            for (Map.Entry<String, String> e : fields.entrySet()) {
                set(node, e.getKey(), e.getValue());
            }
            String date = today(toInt(fields.get("DayOffset")));
            set(node, "LoginID", user.get("LoginID"));
            set(node, "UserUID", user.get("UserUID"));
            set(node, "ScheduleDate", date);
            if (!fields.getOrDefault("StartTime", "").isEmpty()) {
                set(node, "EstSTDateTime", date + " " + fields.get("StartTime") + ":00");
            }
            for (String group : NEW_JOB_GROUPS) {
                Node parent = new Node(group, (byte) 0);
                node.addChild(parent);
                List<Map<String, String>> rows = new ArrayList<>();
                for (Map<String, String> r : group(group)) {
                    Map<String, String> copy = new LinkedHashMap<>(r);
                    copy.remove("RemoteValue");
                    rows.add(copy);
                }
                addRecords(parent, rows);
            }
            return node;
        }
    }
}
