/*
 * Keeps a user's PTO requests as items of an item set. It answers read, request and withdraw
 * actions, loads requests from master data and applies incoming status updates. A new request is
 * checked for overlap against existing requests of the same type whose status is RE or AP. Type
 * "S" compares whole date ranges, and other types compare date-time ranges that start on the same
 * date. An accepted request becomes a new item with status RE, and a copy is sent through
 * BusinessLogic as PTO_SUBMIT; a withdrawal sets WD/PN and sends PTO_STATUS_CHANGE. Descriptions
 * come from master-data lookups keyed by formatted query strings.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.model.TreeNode;
import com.calbevel.workassure.ir.framework.util.DateUtils;
import com.calbevel.workassure.ir.framework.util.StringUtils;

import java.util.Date;
import java.util.List;

/**
 * Manages PTO request processing, validation and status updates.
 */
final class PtoRequestHandler extends BaseItemSet
{
    /**
     * Filter used by updatePtoStatus to find the stored request whose RequestedDate and
     * RequestedTime match an incoming update; String.format inserts both values as given between
     * single quotes.
     */
    private static final String DATE_TIME_QUERY =
        "RequestedDate = '%s' AND RequestedTime = '%s'";
    /**
     * Filter for the full status description; for a new request it becomes PTOStatus = 'RE' AND
     * PTOSubStatus = ''.
     */
    private static final String PTO_TYPE_STATUS_QUERY =
        "PTOStatus = '%s' AND PTOSubStatus = '%s'";
    private static final String CODE_QUERY = "Code = '%s'";

    /**
     * Passed together to JobUtil.sortList so the read result is ordered by RequestedDate first and
     * RequestedTime second.
     */
    private static final String DATE_SORT = "RequestedDate str_asc";
    private static final String TIME_SORT = "RequestedTime str_asc";
    /**
     * Language keys for the subject and body templates of the notification sent from
     * updatePtoStatus; each template is filled from the updated item's fields.
     */
    private static final String CONFIRM_SUBJECT_KEY =
        "MsgConfirmPTOResponseSubject";
    private static final String CONFIRM_TEXT_KEY =
        "MsgConfirmPTOResponseText";
    private static final String DEFAULT_TEMPLATE = "Default";
    /**
     * Failure-message keys passed to JobUtil.addFailureList when a new request overlaps an
     * existing one, for day-type and time-type requests respectively.
     */
    private static final String DUP_DAY_ERROR_KEY = "MsgErrDupPTODayReq";
    private static final String DUP_TIME_ERROR_KEY = "MsgErrDupPTOTimeReq";
    /**
     * Status codes are compared case-insensitively, and only existing requests in RE or AP take
     * part in overlap checks, so a withdrawn (WD) request never blocks a new one.
     */
    private static final String STATUS_RESPONDED = "RE";
    private static final String STATUS_APPROVED = "AP";
    private static final String STATUS_WITHDRAWN = "WD";
    private static final String SUBSTATUS_PENDING = "PN";
    /**
     * Type code that selects the whole-day date-range check; any other PTOType value uses the
     * date-and-time check.
     */
    private static final String TYPE_SINGLE = "S";

    @Override
    protected final BaseItem createItem(TreeNode node, boolean create)
    {
        // The create flag is ignored; every item is a PtoRequest wrapping the given node.
        return new PtoRequest(node);
    }

    public PtoRequestHandler(TreeNode node, boolean create)
    {
        super(node, true, create);
        getModel().setUndo(false);
    }

    private static PtoRequest newRequest(TreeNode node)
    {
        return new PtoRequest(node);
    }

    /**
     * Dispatches on the action name: empty or ActionRead returns the sorted list, ActionRequestPTO
     * validates and creates a request, and ActionWithdrawPTO marks one withdrawn; any other action
     * only reaches the final save.
     */
    public final void handleAction(RequestInfo requestInfo, UserContext user)
    {
        String action = requestInfo.getAction();

        if ("".equals(action) || action.equals("ActionRead"))
        {
            // unqualified or 'read' action returns entire list
            List list = JobUtil.sortList(getItems(), new String[] { DATE_SORT, TIME_SORT });
            requestInfo.getStatus().setResultsAndComplete(list, isReadOnly());
        }
        else if (action.equals("ActionRequestPTO"))
        {
            // handle request for new PTO
            String ptoType = requestInfo.getDataValue("PTOType");
            boolean errFound = false;

            if (ptoType.equalsIgnoreCase(TYPE_SINGLE))
            {
                Date startDate = DateUtils.parseDate(requestInfo.getDataValue("PTOStartDate"));
                Date endDate = DateUtils.parseDate(requestInfo.getDataValue("PTOEndDate"));

                // If either date fails to parse, the request is rejected through errFound, and no
                // failure message is added.
                if ((startDate != null) && (endDate != null))
                {
                    for (PtoRequest request : (List<PtoRequest>) this.listItems())
                    {
                        String status = request.getValue("PTOStatus");

                        if (request.getValue("PTOType").equalsIgnoreCase(ptoType)
                            && (status.equalsIgnoreCase(STATUS_RESPONDED) || status.equalsIgnoreCase(STATUS_APPROVED)))
                        {
                            Date reqStartDate = DateUtils.parseDate(request.getValue("PTOStartDate"));
                            Date reqEndDate = DateUtils.parseDate(request.getValue("PTOEndDate"));

                            // A new range conflicts when it shares at least one day with an
                            // existing range, bounds included. A new request that starts on the
                            // day an existing one ends counts as a duplicate.
                            if ((startDate.compareTo(reqEndDate) <= 0) && (endDate.compareTo(reqStartDate) >= 0))
                            {
                                errFound = true;
                                // The loop stops at the first conflicting request, so at most one
                                // failure message is recorded.
                                JobUtil.addFailureList(requestInfo, DUP_DAY_ERROR_KEY,
                                    requestInfo.getDataValue("PTOStartDate"),
                                    requestInfo.getDataValue("PTOEndDate"));
                                break;
                            }
                        }
                    }
                }
                else
                    errFound = true;
            }
            else
            {
                // Start and end are parsed as date-plus-space-plus-time strings, while d1 holds
                // the start date alone and selects which existing requests are compared.
                String reqStartDT = requestInfo.getDataValue("PTOStartDate") + " "
                    + requestInfo.getDataValue("PTOStartTime");
                Date d1 = DateUtils.parseDate(requestInfo.getDataValue("PTOStartDate"));
                Date startDT = DateUtils.parseDateTime(reqStartDT);
                String reqEndDT = requestInfo.getDataValue("PTOEndDate") + " "
                    + requestInfo.getDataValue("PTOEndTime");
                Date endDT = DateUtils.parseDateTime(reqEndDT);

                // Any unparsable value rejects the request without adding a failure message.
                if ((d1 != null) && (startDT != null) && (endDT != null))
                {
                    for (PtoRequest request : (List<PtoRequest>) this.listItems())
                    {
                        String status = request.getValue("PTOStatus");

                        // Only existing requests that begin on the same date as the new one are
                        // compared, and each existing request's start date is parsed again on
                        // every pass.
                        if ((d1.compareTo(DateUtils.parseDate(request.getValue("PTOStartDate"))) == 0)
                            && request.getValue("PTOType").equalsIgnoreCase(ptoType)
                            && (status.equalsIgnoreCase(STATUS_RESPONDED) || status.equalsIgnoreCase(STATUS_APPROVED)))
                        {
                            String startTmpDT = request.getValue("PTOStartDate") + " "
                                + request.getValue("PTOStartTime");
                            Date reqStartDT2 = DateUtils.parseDateTime(startTmpDT);
                            String endTmpDT = request.getValue("PTOEndDate") + " "
                                + request.getValue("PTOEndTime");
                            Date reqEndDT2 = DateUtils.parseDateTime(endTmpDT);

                            // Inclusive overlap test: a new 09:00–10:00 request against an
                            // existing 10:00–11:00 one gives 09:00 <= 11:00 and 10:00 >= 10:00, so
                            // touching ends count as a conflict.
                            if ((startDT.compareTo(reqEndDT2) <= 0) && (endDT.compareTo(reqStartDT2) >= 0))
                            {
                                errFound = true;
                                // The failure message quotes the new request's own date-time
                                // strings, not those of the conflicting request.
                                JobUtil.addFailureList(requestInfo, DUP_TIME_ERROR_KEY, reqStartDT, reqEndDT);
                                break;
                            }
                        }
                    }
                }
                else
                    errFound = true;
            }

            if (!errFound)
            {
                PtoRequest newItem = (PtoRequest)createNew();
                // Inputs are copied first, so the status, description and request-stamp values set
                // below overwrite any inputs with the same names.
                JobUtil.copyParams(requestInfo.getInputs(), newItem);
                newItem.setValue("PTOTypeDesc",
                    lookupPtoTypeDesc(newItem.getValue("PTOType")));
                newItem.setValue("PTOStatus", STATUS_RESPONDED);
                // The current date and time stamped here become the key that updatePtoStatus later
                // matches through DATE_TIME_QUERY.
                newItem.setValue("RequestedDate", DateUtils.formatDate());
                newItem.setValue("RequestedTime", DateUtils.formatTime());
                newItem.setValue("PTOStatusDesc",
                        lookupStatusDesc(STATUS_RESPONDED, ""));
                JobUtil.copyFields(requestInfo, "PTOReason", newItem);

                // The PTO_SUBMIT node copies the new item for sending; only this copy has its
                // start and end times cut to hours and minutes, while the stored item keeps the
                // submitted values.
                EquipmentNode dqItem = new EquipmentNode("PTO_SUBMIT");
                dqItem.setSession(user.getLogonSession());
                dqItem.copyFrom(newItem);
                dqItem.setValue("PTOStartTime",
                    stripSeconds(newItem.getValue("PTOStartTime")));
                dqItem.setValue("PTOEndTime",
                    stripSeconds(newItem.getValue("PTOEndTime")));
                BusinessLogic.getInstance().sendText(dqItem);
            }
        }
        else if (action.equals("ActionWithdrawPTO"))
        {
            // handle PTO withdrawal request
            if (!JobUtil.applyJobByName(requestInfo, this))
            {
                PtoRequest item = (PtoRequest)requestInfo.getOriginalData();

                // With no original data, nothing is changed and no PTO_STATUS_CHANGE message is
                // sent.
                if (item != null)
                {
                    item.setValue("PTOStatus", STATUS_WITHDRAWN);
                    item.setValue("PTOSubStatus", SUBSTATUS_PENDING);
                    item.setValue("PTOStatusDesc",
                            lookupStatusDesc(STATUS_WITHDRAWN, SUBSTATUS_PENDING));
                    item.setValue("PTOComment",
                        requestInfo.getDataValue("PTOComment"));

                    // The message is built after every field is set, so it carries WD, PN and the
                    // new comment.
                    EquipmentNode dqItem = new EquipmentNode("PTO_STATUS_CHANGE");
                    dqItem.setSession(user.getLogonSession());
                    dqItem.copyFrom(item);
                    BusinessLogic.getInstance().sendText(dqItem);
                }
            }
        }

        // Runs after every branch, including reads and rejected requests.
        save();
    }

    /**
     * Does nothing unless the session's AllowApplyPTO value is exactly "1"; otherwise each
     * master-data PTO request becomes a new item with its descriptions filled in, the set is
     * saved, and the session's AvailablePTO is refreshed from master data.
     */
    public final void loadAvailablePto(UserContext user)
    {
        LogonSession session = user.getLogonSession();

        // if user allowed to apply for PTO...
        if (session.getValue("AllowApplyPTO").equals("1"))
        {
            MasterDataLookup master = BusinessLogic.getInstance().getMasterData();

            for (Lookup item : (List<Lookup>) master.getUserPtoRequests())
            {
                TreeNode node = (TreeNode)item;
                PtoRequest child = (PtoRequest)createNew();
                child.copyFrom(node);
                child.setValue("PTOStatusDesc",
                    lookupStatusDesc(child.getValue("PTOStatus"),
                        child.getValue("PTOSubStatus")));
                child.setValue("PTOTypeDesc",
                    lookupPtoTypeDesc(child.getValue("PTOType")));
                // Reason descriptions are looked up with both the type code and the reason code.
                child.setValue("PTOReasonDesc",
                    master.getDescByCode(child.getValue("PTOType"),
                        child.getValue("PTOReason")));
            }

            save();
            session.setValue("AvailablePTO", master.getAvailablePto());
        }
    }

    /**
     * Applies an incoming status change to the stored request with the same RequestedDate and
     * RequestedTime; if none matches, nothing is saved, the session is untouched and no
     * notification goes out.
     */
    public final void updatePtoStatus(TreeNode node, UserContext user)
    {
        PtoRequest update = new PtoRequest(node);
        PtoRequest item = (PtoRequest)JobUtil.findFirstJob(this,
            String.format(DATE_TIME_QUERY, update.getValue("RequestedDate"),
                update.getValue("RequestedTime")));

        if (item != null)
        {
            // The status description is recomputed after status and substatus are copied, because
            // it is derived from both.
            item.setValue("PTOStatus", update.getValue("PTOStatus"));
            item.setValue("PTOSubStatus", update.getValue("PTOSubStatus"));
            item.setValue("PTOComment", update.getValue("PTOComment"));
            item.setValue("PTOStatusDesc",
                lookupStatusDesc(item.getValue("PTOStatus"),
                    item.getValue("PTOSubStatus")));
            save();

            LogonSession session = user.getLogonSession();
            // The available PTO balance comes from the update node rather than master data, and
            // the session is saved straight away.
            session.setValue("AvailablePTO", update.getValue("AvailablePTO"));
            session.save();

            // send message to user indicating status of request
            MasterDataLookup master = BusinessLogic.getInstance().getMasterData();
            // Subject and text templates are looked up by key and filled from the updated item, so
            // the notification shows the new status and comment.
            String subject = StringUtils.fillTemplateFromRecord(
                master.getLanguageValueOrKey(CONFIRM_SUBJECT_KEY), item);
            String text = StringUtils.fillTemplateFromRecord(
                master.getLanguageValueOrKey(CONFIRM_TEXT_KEY), item);
            user.addNotification(DEFAULT_TEMPLATE, subject, text, "");
        }
    }

    /**
     * Same sorted read as the ActionRead branch of handleAction.
     */
    private void readList(RequestInfo requestInfo)
    {
        List list = JobUtil.sortList(getItems(), new String[] { DATE_SORT, TIME_SORT });
        requestInfo.getStatus().setResultsAndComplete(list, isReadOnly());
    }

    /**
     * Creates and sends a new request the same way as the ActionRequestPTO branch of handleAction,
     * but validates through hasDuplicateRequest and does not save.
     */
    private void requestPto(RequestInfo requestInfo, UserContext user)
    {
        if (!hasDuplicateRequest(requestInfo))
        {
            PtoRequest newItem = (PtoRequest)createNew();
            JobUtil.copyParams(requestInfo.getInputs(), newItem);
            newItem.setValue("PTOTypeDesc",
                lookupPtoTypeDesc(newItem.getValue("PTOType")));
            newItem.setValue("PTOStatus", STATUS_RESPONDED);
            newItem.setValue("RequestedDate", DateUtils.formatDate());
            newItem.setValue("RequestedTime", DateUtils.formatTime());
            newItem.setValue("PTOStatusDesc",
                    lookupStatusDesc(STATUS_RESPONDED, ""));
            JobUtil.copyFields(requestInfo, "PTOReason", newItem);

            EquipmentNode dqItem = new EquipmentNode("PTO_SUBMIT");
            dqItem.setSession(user.getLogonSession());
            dqItem.copyFrom(newItem);
            dqItem.setValue("PTOStartTime",
                stripSeconds(newItem.getValue("PTOStartTime")));
            dqItem.setValue("PTOEndTime",
                stripSeconds(newItem.getValue("PTOEndTime")));
            BusinessLogic.getInstance().sendText(dqItem);
        }
    }

    // strips seconds from an "hh:mm:ss" time value
    private static String stripSeconds(String input)
    {
        String t = input;

        if (!t.equals(""))
        {
            // For example " 08:30:15 " is trimmed, split into three tokens and returned as
            // "08:30"; "0830" gives one token and is returned as given, untrimmed.
            String[] tokens = t.trim().split(":");
            if (tokens.length >= 2)
                t = tokens[0] + ":" + tokens[1];
        }
        return t;
    }

    private static String lookupPtoTypeDesc(String code)
    {
        MasterDataLookup master = BusinessLogic.getInstance().getMasterData();
        // The type code is inserted into Code = '%s', so "S" gives Code = 'S'.
        return master.getPtoTypeDesc(String.format(CODE_QUERY, code));
    }

    private static String lookupStatusDesc(String status, String substatus)
    {
        MasterDataLookup master = BusinessLogic.getInstance().getMasterData();
        return master.getPtoFullStatusDesc(
            String.format(PTO_TYPE_STATUS_QUERY, status, substatus));
    }

    // returns true if the requested dates are invalid or overlap an existing request
    private boolean hasDuplicateRequest(RequestInfo requestInfo)
    {
        String ptoType = requestInfo.getDataValue("PTOType");

        if (ptoType.equalsIgnoreCase(TYPE_SINGLE))
            return hasDuplicateDayRequest(requestInfo, ptoType);
        return hasDuplicateTimeRequest(requestInfo, ptoType);
    }

    /**
     * Returns true when either date fails to parse, and also returns true, after adding a failure
     * message, when an active request of the same type conflicts.
     */
    private boolean hasDuplicateDayRequest(RequestInfo requestInfo, String ptoType)
    {
        Date startDate = DateUtils.parseDate(requestInfo.getDataValue("PTOStartDate"));
        Date endDate = DateUtils.parseDate(requestInfo.getDataValue("PTOEndDate"));

        if ((startDate != null) && (endDate != null))
        {
            for (PtoRequest request : (List<PtoRequest>) this.listItems())
            {
                String status = request.getValue("PTOStatus");

                if (request.getValue("PTOType").equalsIgnoreCase(ptoType)
                    && (status.equalsIgnoreCase(STATUS_RESPONDED) || status.equalsIgnoreCase(STATUS_APPROVED)))
                {
                    Date reqStartDate = DateUtils.parseDate(request.getValue("PTOStartDate"));
                    Date reqEndDate = DateUtils.parseDate(request.getValue("PTOEndDate"));

                    // A conflict is flagged when the new start or the new end falls inside an
                    // existing range, bounds included; a new 7–12 range against an existing 5–10
                    // range conflicts because 7 lies within 5–10.
                    if (((startDate.compareTo(reqStartDate) >= 0) && (startDate.compareTo(reqEndDate) <= 0))
                        || ((endDate.compareTo(reqStartDate) >= 0) && (endDate.compareTo(reqEndDate) <= 0)))
                    {
                        JobUtil.addFailureList(requestInfo, DUP_DAY_ERROR_KEY,
                            requestInfo.getDataValue("PTOStartDate"),
                            requestInfo.getDataValue("PTOEndDate"));
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Same rules as the day check, applied to date-time values and only against active requests of
     * the same type that start on the new request's start date; unparsable input returns true.
     */
    private boolean hasDuplicateTimeRequest(RequestInfo requestInfo, String ptoType)
    {
        String reqStartDT = requestInfo.getDataValue("PTOStartDate") + " "
            + requestInfo.getDataValue("PTOStartTime");
        Date d1 = DateUtils.parseDate(requestInfo.getDataValue("PTOStartDate"));
        Date startDT = DateUtils.parseDateTime(reqStartDT);
        String reqEndDT = requestInfo.getDataValue("PTOEndDate") + " "
            + requestInfo.getDataValue("PTOEndTime");
        Date endDT = DateUtils.parseDateTime(reqEndDT);

        if ((d1 != null) && (startDT != null) && (endDT != null))
        {
            for (PtoRequest request : (List<PtoRequest>) this.listItems())
            {
                String status = request.getValue("PTOStatus");

                if ((d1.compareTo(DateUtils.parseDate(request.getValue("PTOStartDate"))) == 0)
                    && request.getValue("PTOType").equalsIgnoreCase(ptoType)
                    && (status.equalsIgnoreCase(STATUS_RESPONDED) || status.equalsIgnoreCase(STATUS_APPROVED)))
                {
                    Date reqStartDT2 = DateUtils.parseDateTime(request.getValue("PTOStartDate") + " "
                        + request.getValue("PTOStartTime"));
                    Date reqEndDT2 = DateUtils.parseDateTime(request.getValue("PTOEndDate") + " "
                        + request.getValue("PTOEndTime"));

                    // Example: a new 10:30–12:00 request against an existing 10:00–11:00 one
                    // conflicts because 10:30 lies within the existing interval.
                    if (((startDT.compareTo(reqStartDT2) >= 0) && (startDT.compareTo(reqEndDT2) <= 0))
                        || ((endDT.compareTo(reqStartDT2) >= 0) && (endDT.compareTo(reqEndDT2) <= 0)))
                    {
                        JobUtil.addFailureList(requestInfo, DUP_TIME_ERROR_KEY, reqStartDT, reqEndDT);
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Same withdrawal steps as the ActionWithdrawPTO branch of handleAction, without the closing
     * save.
     */
    private void withdrawPto(RequestInfo requestInfo, UserContext user)
    {
        if (!JobUtil.applyJobByName(requestInfo, this))
        {
            PtoRequest item = (PtoRequest)requestInfo.getOriginalData();

            if (item != null)
            {
                item.setValue("PTOStatus", STATUS_WITHDRAWN);
                item.setValue("PTOSubStatus", SUBSTATUS_PENDING);
                item.setValue("PTOStatusDesc",
                        lookupStatusDesc(STATUS_WITHDRAWN, SUBSTATUS_PENDING));
                item.setValue("PTOComment",
                    requestInfo.getDataValue("PTOComment"));

                EquipmentNode dqItem = new EquipmentNode("PTO_STATUS_CHANGE");
                dqItem.setSession(user.getLogonSession());
                dqItem.copyFrom(item);
                BusinessLogic.getInstance().sendText(dqItem);
            }
        }
    }

}
