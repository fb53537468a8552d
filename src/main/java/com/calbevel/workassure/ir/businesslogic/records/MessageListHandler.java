/*
 * Keeps a set of MessageRecord items and answers message requests by action. An empty action lists
 * records, ActionRead sets a record's MessageStatus to '1', ActionDelete deletes a record and
 * drops it from the set, ActionEdit copies request inputs onto a record, and ActionSend builds and
 * publishes a new record. Three public entry points dispatch these actions; they differ in which
 * records they list and how a send is done, and they share helpers such as removeMessage,
 * notifyStatusChange and publishMessage. Reading or deleting a record whose status was not '1'
 * raises a user-message notification, and a record with a UID and a non-empty MessageAcknowledge
 * also emits a MSG_STATUS_CHANGE node. Published records are added to the context's sent-message
 * set and saved.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.framework.model.Node;
import com.calbevel.workassure.ir.framework.model.TreeNode;
import com.calbevel.workassure.ir.framework.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

/** Handles listing, reading, deleting and sending of user messages. */
final class MessageListHandler extends BaseItemSet {
    /**
     * Filter template; formatted with "0" it keeps records whose DisplayMsg is not "0", which is
     * the shown-records listing.
     */
    private static final String displayFilter = "DisplayMsg != '%s'";
    /**
     * Formatted with "0" and "1" it keeps shown records whose MessageStatus is not "1", the value
     * ActionRead sets; both unread counts use it.
     */
    private static final String displayAndStatusFilter = "DisplayMsg != '%s' AND MessageStatus != '%s'";
    /**
     * Looks up one record by its MessageUID.
     */
    private static final String messageUidFilter = "MessageUID = '%s'";
    /**
     * Sort spec passed to JobUtil.sortList; every listing here orders by MsgDateTime with it.
     */
    private static final String dateTimeSort = "MsgDateTime str_desc";
    /**
     * Failure key recorded when the sender lacks a privilege needed for the given recipients.
     */
    private static final String noSendPrivilegeError = "MsgErrNoSendMsgPrivilege";

    /**
     * Wraps each child node as a MessageRecord; the boolean argument is not consulted.
     */
    @Override protected final BaseItem createItem(TreeNode node, boolean bool) {
        return new MessageRecord(node, (byte) 0);
    }

    /**
     * Passes true to the base constructor and turns undo off on the model, unlike the payment set.
     */
    public MessageListHandler(TreeNode p, boolean modelReadOnly) {
        super(p,true,modelReadOnly);
        this.getModel().setUndo(false);
    }

    private static MessageRecord createRecord(TreeNode parent) {
        return new MessageRecord(parent, (byte) 0);
    }

    /**
     * Unknown actions do nothing. ActionRead and ActionDelete share handleReadOrDelete, which
     * decides by the action which one to perform.
     */
    public final void handleListAction(RequestInfo request, UserContext context) {
        String action = request.getAction();
        if ("".equals(action)) {
            // filter applied
            if (!JobUtil.applyJobByName(request, this)) {
                // applyJobByName returning false means no named job took the request, so the
                // default shown-only listing is built and the request is completed here.
                List<MessageRecord> list = JobUtil.sortList(JobUtil.filterList(this.getItems(), String.format(displayFilter, "0")), new String[]{dateTimeSort});
                request.getStatus().setResultsAndComplete(list, this.isReadOnly());
            }
        } else if (action.equals("ActionRead")) {
            handleReadOrDelete(request,context);
        } else if (action.equals("ActionEdit")) {
            updateMessage(request);
        } else if (action.equals("ActionDelete")) {
            handleReadOrDelete(request,context);
        } else if (action.equals("ActionSend")) {
            this.sendNewMessage(request,context);
        }
    }

    /**
     * Both the empty action and ActionRead list every record without the DisplayMsg filter, and
     * ActionRead does not change any status here. ActionSend re-sends the request's original
     * record rather than building one from the request data.
     */
    public final void handlePostAction(RequestInfo request, UserContext context) {
        String action = request.getAction();
        if ("".equals(action) || action.equals("ActionRead")) {
            if (!JobUtil.applyJobByName(request, this)) {
                List<MessageRecord> list = JobUtil.sortList(this.getItems(), new String[]{dateTimeSort});
                request.getStatus().setResultsAndComplete(list, this.isReadOnly());
            }
        } else if (action.equals("ActionSend")) {
            MessageRecord msg = (MessageRecord) request.getOriginalData();
            if (msg != null) {
                // The original is sent as FSR_MESG first; the published copy then gets a fresh
                // MsgDateTime, and publishMessage blanks its key.
                BusinessLogic.getInstance().sendTextAs(msg,"FSR_MESG");
                MessageRecord newMsg = new MessageRecord(new Node("FSR_MESG"));
                newMsg.copyFrom(msg);
                newMsg.setValue("MsgDateTime",DateUtils.formatNow());
                publishMessage(newMsg,context);
            }
        } else if (action.equals("ActionDelete")) {
            MessageRecord msg = (MessageRecord) request.getOriginalData();
            if (msg!=null) removeMessage(msg);
        }
    }

    /**
     * Lists exactly as handleListAction does, but performs the read and delete steps inline rather
     * than through handleReadOrDelete.
     */
    public final void handleStatusAction(RequestInfo request, UserContext context) {
        String action = request.getAction();
        if ("".equals(action)) {
            // filter applied
            if (!JobUtil.applyJobByName(request, this)) {
                List<MessageRecord> list = JobUtil.sortList(JobUtil.filterList(this.getItems(), String.format(displayFilter, "0")), new String[]{dateTimeSort});
                request.getStatus().setResultsAndComplete(list, this.isReadOnly());
            }
        } else if (action.equals("ActionRead")) {
            MessageRecord msg = (MessageRecord) request.getOriginalData();
            if (msg != null) {
                String prevState = msg.getValue("MessageStatus");
                // Only a record not yet at '1' is saved and triggers the user-message
                // notification, so reading the same record twice has no further effect.
                if (!prevState.equals("1")) {
                    msg.setValue("MessageStatus", "1");
                    msg.save();
                    BusinessLogic.getInstance().notifyUserMessage(context, "");
                }
                // Runs for every read; notifyStatusChange itself skips records whose previous
                // status was '1'.
                notifyStatusChange(context, msg, prevState, request.getAction());
            }
        } else if (action.equals("ActionDelete")) {
            MessageRecord msg = (MessageRecord) request.getOriginalData();
            if (msg != null) {
                // prevState is captured before removal so the status-change node can still reflect
                // the earlier state.
                String prevState = msg.getValue("MessageStatus");
                this.removeMessage(msg);
                // The status is read again here, after removeMessage, from the same record object.
                if (!msg.getValue("MessageStatus").equals("1")) {
                    BusinessLogic.getInstance().notifyUserMessage(context, "");
                }
                this.notifyStatusChange(context, msg, prevState, request.getAction());
            }
        } else if (action.equals("ActionEdit")) {
            updateMessage(request);
        } else if (action.equals("ActionSend")) {
            this.sendNewMessage(request,context);
        }
    }

    /**
     * Removes every record whose MessageUID is empty. Matches are gathered first and removed in a
     * second loop, so nothing is removed while listItems is being walked.
     */
    public final void purgeUnsaved() {
        List<MessageRecord> removeList = new ArrayList<MessageRecord>();
        for (MessageRecord msg : (List<MessageRecord>) this.listItems()) {
            if (msg.getValue("MessageUID").equals("")) removeList.add(msg);
        }
        for (MessageRecord msg : removeList) this.removeMessage(msg);
    }

    /**
     * Returns the first match that findFirstJob yields for the MessageUID filter.
     */
    private MessageRecord findByMessageUid(String uuid) {
        return (MessageRecord) JobUtil.findFirstJob(this,String.format(messageUidFilter,uuid));
    }


    /**
     * Same steps as the ActionSend branch of handlePostAction: send the original as FSR_MESG, then
     * publish a copy stamped with the current time.
     */
    private static void duplicateMessage(RequestInfo request, UserContext context) {
        MessageRecord msg = (MessageRecord) request.getOriginalData();
        if (msg != null) {
            BusinessLogic.getInstance().sendTextAs(msg,"FSR_MESG");
            MessageRecord newMsg = new MessageRecord(new Node("FSR_MESG"));
            newMsg.copyFrom(msg);
            newMsg.setValue("MsgDateTime",DateUtils.formatNow());
            publishMessage(newMsg,context);
        }
    }

    /**
     * Same steps as the ActionDelete branch of handleStatusAction.
     */
    private void deleteAndNotify(RequestInfo request, UserContext context) {
        MessageRecord msg = (MessageRecord) request.getOriginalData();
        if (msg != null) {
            String prevState = msg.getValue("MessageStatus");
            this.removeMessage(msg);
            if (!msg.getValue("MessageStatus").equals("1")) {
                BusinessLogic.getInstance().notifyUserMessage(context, "");
            }
            this.notifyStatusChange(context, msg, prevState, request.getAction());
        }
    }

    /**
     * Removes the request's original record without any notification.
     */
    private void deleteFromRequest(RequestInfo request) {
        MessageRecord msg = (MessageRecord) request.getOriginalData();
        if (msg != null) {
            this.removeMessage(msg);
        }
    }

    /**
     * Default listing of every record ordered by MsgDateTime, as in handlePostAction.
     */
    private void listAll(RequestInfo request) {
        if (!JobUtil.applyJobByName(request, this)) {
            List<MessageRecord> list = JobUtil.sortList(this.getItems(), new String[]{dateTimeSort});
            request.getStatus().setResultsAndComplete(list, this.isReadOnly());
        }
    }

    /**
     * Lists only records whose DisplayMsg is not '0', ordered by MsgDateTime.
     */
    private void listVisible(RequestInfo request) {
        if (!JobUtil.applyJobByName(request, this)) {
            List<MessageRecord> list = JobUtil.sortList(JobUtil.filterList(this.getItems(), String.format(displayFilter, "0")), new String[]{dateTimeSort});
            request.getStatus().setResultsAndComplete(list, this.isReadOnly());
        }
    }

    /**
     * Builds the same list as listVisible.
     */
    private void listVisibleSorted(RequestInfo request) {
        if (!JobUtil.applyJobByName(request, this)) {
            List<MessageRecord> list = JobUtil.sortList(JobUtil.filterList(this.getItems(), String.format(displayFilter, "0")), new String[]{dateTimeSort});
            request.getStatus().setResultsAndComplete(list, this.isReadOnly());
        }
    }

    /**
     * Counts shown records not at status '1'; for example, three shown records with statuses '1',
     * '0' and '2' give 2.
     */
    private int countVisibleUnread() {
        List<MessageRecord> list = JobUtil.filterList(this.getItems(), String.format(displayAndStatusFilter, "0", "1"));
        return list.size();
    }



    /**
     * Delegates to computeImportanceLevel, so the result is always '1', '2' or '3'.
     */
    public final String getHighestImportance() {
        return this.computeImportanceLevel();
    }

    private String getImportanceLevel() {
        return this.computeImportanceLevel();
    }

    // "1" wins at once; otherwise "2" if any unread visible message has it, else "3"
    private String computeImportanceLevel() {
        String result = "3";
        String status;
        // Records at status '1' or with DisplayMsg '0' are skipped. For example, qualifying
        // importances '3' then '2' leave '2', while an empty or unknown value leaves the default
        // '3'.
        for (MessageRecord msg : (List<MessageRecord>) this.listItems()) {
            if (!msg.getValue("MessageStatus").equals("1") && !msg.getValue("DisplayMsg").equals("0")) {
                status = msg.getValue("Importance");
                if (status.equals("1")) return status;
                if (status.equals("2")) result = status;
            }
        }
        return result;
    }

    /**
     * Same count as countVisibleUnread.
     */
    private int countUnreadMessages() {
        List<MessageRecord> list = JobUtil.filterList(this.getItems(), String.format(displayAndStatusFilter, "0", "1"));
        return list.size();
    }

    /**
     * Copies the request inputs onto the original record in place; no save follows here.
     */
    private static void updateMessage(RequestInfo request) {
        MessageRecord currentMsg = (MessageRecord) request.getOriginalData();
        if (currentMsg != null) {
            JobUtil.copyParamsMode(request.getInputs(), currentMsg, false);
        }
    }

    /**
     * A read saves status '1' only if the previous status was not '1', and a delete always removes
     * the record. broadcast ensures the user-message notification fires at most once, and only
     * when the previous status was not '1'. A read of a record already at '1' matches neither
     * branch and changes nothing.
     */
    private void handleReadOrDelete(RequestInfo request, UserContext context) {
        MessageRecord msg = (MessageRecord) request.getOriginalData();
        if (msg != null) {
            String action = request.getAction();
            String prevState = msg.getValue("MessageStatus");
            boolean broadcast = false;
            if (!prevState.equals("1") && action.equals("ActionRead")) {
                msg.setValue("MessageStatus", "1");
                msg.save();
                broadcast = true;
            } else if (action.equals("ActionDelete")) {
                this.removeMessage(msg);
                if (!prevState.equals("1")) broadcast = true;
            }
            if (broadcast) BusinessLogic.getInstance().notifyUserMessage(context, "");
            this.notifyStatusChange(context, msg, prevState, action);
        }
    }

    /**
     * Sends only when the record has a MessageUID, its previous status was not '1', and
     * MessageAcknowledge is non-empty. The node carries the session LoginID and UserUID, the
     * record UID and the current time; MessageStatus is 'X' for ActionRead and 'D' for any other
     * action.
     */
    private static void notifyStatusChange(UserContext context, MessageRecord msg, String prevState, String action) {
        if (!"".equals(msg.getValue("MessageUID")) && !prevState.equals("1") && !"".equals(msg.getValue("MessageAcknowledge"))) {
            LogonSession session = context.getLogonSession();
            EquipmentNode statusChange = new EquipmentNode("MSG_STATUS_CHANGE");
            statusChange.setValue("LoginID", session.getValue("LoginID"));
            statusChange.setValue("UserUID", session.getValue("UserUID"));
            statusChange.setValue("MessageUID", msg.getValue("MessageUID"));
            statusChange.setValue("StatusDateTime", DateUtils.formatNow());
            if (action.equals("ActionRead")) statusChange.setValue("MessageStatus", "X");
            else statusChange.setValue("MessageStatus", "D");
            BusinessLogic.getInstance().sendText(statusChange);
        }
    }

    /**
     * Same steps as the ActionRead branch of handleStatusAction.
     */
    private static void markRead(RequestInfo request, UserContext context) {
        MessageRecord msg = (MessageRecord) request.getOriginalData();
        if (msg != null) {
            String prevState = msg.getValue("MessageStatus");
            if (!prevState.equals("1")) {
                msg.setValue("MessageStatus", "1");
                msg.save();
                BusinessLogic.getInstance().notifyUserMessage(context, "");
            }
            notifyStatusChange(context, msg, prevState, request.getAction());
        }
    }

    /**
     * Deletes the record, then removes it from this set by its key.
     */
    private void removeMessage(MessageRecord msg) {
        msg.delete();
        this.removeItem(msg.getKey());
    }

    /**
     * Recipients that start with '*' need AllowDistributionList, those that start with '@' need
     * AllowBusinessUnit, and a recipient equal to '*' also needs AllowLoggedOnUser. The first
     * missing privilege records noSendPrivilegeError, and nothing is sent or stored.
     */
    private static void sendNewMessage(RequestInfo request, UserContext context) {
        LogonSession session = context.getLogonSession();
        String loginID = request.getDataValue("LoginID");
        // Only one trailing comma is stripped. After the replace, 'a,b,' becomes 'a;b' and splits
        // into two entries; 'a,,' becomes 'a;', and split drops the trailing empty entry.
        if (loginID.endsWith(",")) loginID = loginID.substring(0, loginID.length() - 1);
        loginID = loginID.replace(',', ';');
        String[] loginIDArray = loginID.split(";");

        if (!session.getValue("AllowDistributionList").equals("1")
                && matchesAnyPrefix(loginIDArray, "*")) {
            JobUtil.addFailureList(request, noSendPrivilegeError);
        } else if (!session.getValue("AllowBusinessUnit").equals("1")
                && matchesAnyPrefix(loginIDArray, "@")) {
            JobUtil.addFailureList(request, noSendPrivilegeError);
        } else if (!session.getValue("AllowLoggedOnUser").equals("1")
                && matchesAnyRecipient(loginIDArray, "*", true)) {
            JobUtil.addFailureList(request, noSendPrivilegeError);
        } else {
            // The stored LoginID is the normalised semicolon list, not the raw input.
            MessageRecord newMsg = new MessageRecord(new Node("FSR_MESG"));
            newMsg.setValue("LoginID", loginID);
            newMsg.setValue("FromLoginID", session.getValue("LoginID"));
            newMsg.setValue("UserUID", session.getValue("UserUID"));
            newMsg.setValue("MsgDateTime", DateUtils.formatNow());
            newMsg.setValue("MsgSubject", request.getDataValue("MsgSubject"));
            newMsg.setValue("MsgText", request.getDataValue("MsgText"));
            JobUtil.copyFields(request, "Importance", newMsg);
            String newValue = newMsg.getValue("Importance");
            // Importance '1' maps to Manual-Hi and '2' to Manual-Med; anything else, including
            // empty, maps to Manual-Lo.
            newMsg.setValue("MessageClass",newValue.equals("1") ? "Manual-Hi" : (newValue.equals("2") ? "Manual-Med":"Manual-Lo"));
            // 'A' is set only when the request field is exactly '1'; otherwise MessageAcknowledge
            // is left unset, and notifyStatusChange then never reports this message.
            if ( request.getDataValue("MessageAcknowledge").equals("1") ) {
                newMsg.setValue("MessageAcknowledge","A");
            }
            // The message is sent first and then stored as a sent copy by publishMessage.
            BusinessLogic.getInstance().sendText(newMsg);
            publishMessage(newMsg, context);
        }
    }

    /**
     * Blanks the key and copies LoginID into ToLoginID before adding the record to the context's
     * sent-message set and saving it.
     */
    public static void publishMessage(MessageRecord msg,UserContext context) {
        msg.setKey("");
        msg.setValue("ToLoginID",msg.getValue("LoginID"));
        context.getSentMessages().addItem(msg);
        msg.save();
    }

    /**
     * True when any recipient starts with the given prefix.
     */
    private static boolean matchesAnyPrefix(String[] loginIDArray, String loginID) {
        return matchesAnyRecipient(loginIDArray,loginID,false);
    }

    /**
     * Returns true at the first recipient that equals loginID when equalityTest is set, or that
     * starts with it otherwise; an empty array gives false.
     */
    private static boolean matchesAnyRecipient(String[] loginIDArray, String loginID, boolean equalityTest) {
        for (String x : loginIDArray) {
            if (equalityTest) {
                if (x.equals(loginID)) return true;
            } else {
                if (x.startsWith(loginID)) return true;
            }
        }
        return false;
    }
}
