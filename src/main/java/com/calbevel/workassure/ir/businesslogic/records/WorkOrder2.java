/*
 * A job record: it wraps a tree node, with typed list wrappers over the child groups named after
 * the groups the server sends. Its handlers serve the job's screens. handleJobStatus uses
 * ActionRules with JobStatus and SubStatus to list the next allowed statuses or apply a chosen
 * one, then updates the user's LogonSession and sends STATUS_CHANGE, plus WORK_COMPLETE on
 * completion. The duration handlers save one field, then send a message carrying both the session
 * and the job. The summary and outlet handlers only read lists and return sorted rows.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.api.ResultState;
import com.calbevel.workassure.ir.framework.model.TreeNode;
import com.calbevel.workassure.ir.framework.util.DateUtils;
import com.calbevel.workassure.ir.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The live job. Each of its lists is backed by a child node of the job's node, named as the group
 * the server sends it in.
 */
final class WorkOrder2 extends BaseItem {
    /**
     * Group name of the job's equipment child node.
     */
    private static final String EQUIPMENT = "CURRENT_EQUIPMENT";
    private static final String ONE = "1";

    private EquipmentList equipment;
    private ServiceRecordList services;
    private CommentList comments;
    private PaymentListHandler payments;
    private ProcCodeList problemCodes;
    private ProcCodeList taskCodes;
    private ProcCodeList findingCodes;
    private ProcCodeList fixCodes;
    private ProcCodeList faultCodes;
    private SurveyTree survey;
    private SurveyTree customerSurvey;
    private MeasurementList signalMeasures;
    private MaterialList materials;
    private MaterialClassHandler expectedMaterial;
    private TaskActionHandler tasks;
    private WorkOrderList previousVisits;
    private ReceiptPrinter signatures;
    private IvrCallList callHistory;
    private EquipmentTransferHandler equipmentTransfer;

    /**
     * The flag goes to every list. Each child is fetched or created, so a transaction without a
     * group still gets an empty list.
     */
    public WorkOrder2(TreeNode node, boolean flag) {
        super(node);
        equipment = new EquipmentList(node.getOrCreateChild(EQUIPMENT), flag);
        services = new ServiceRecordList(node.getOrCreateChild("SERVICE"), flag);
        comments = new CommentList(node.getOrCreateChild("COMMENT"), flag);
        payments = new PaymentListHandler(node.getOrCreateChild("PAYMENT"), flag);
        problemCodes = new ProcCodeList(node.getOrCreateChild("PROBLEM_CODE"), flag);
        taskCodes = new ProcCodeList(node.getOrCreateChild("TASK_CODE"), flag);
        findingCodes = new ProcCodeList(node.getOrCreateChild("FINDING_CODE"), flag);
        fixCodes = new ProcCodeList(node.getOrCreateChild("FIX_CODE"), flag);
        faultCodes = new ProcCodeList(node.getOrCreateChild("FAULT_CODE"), flag);
        survey = new SurveyTree(node.getOrCreateChild("SURVEY"), flag);
        customerSurvey = new SurveyTree(node.getOrCreateChild("CUSTOMER_SURVEY"), flag);
        signalMeasures = new MeasurementList(node.getOrCreateChild("SIGNAL_MEASURE"), flag);
        materials = new MaterialList(node.getOrCreateChild("MATERIAL"), flag);
        expectedMaterial = new MaterialClassHandler(node.getOrCreateChild("MATERIAL_CLASS"), flag);
        tasks = new TaskActionHandler(node.getOrCreateChild("TASKLIST"), flag);
        previousVisits = new WorkOrderList(node.getOrCreateChild("PREVIOUS_VISIT"), flag);
        signatures = new ReceiptPrinter(node.getOrCreateChild("SIGNATURE"), flag);
        callHistory = new IvrCallList(node.getOrCreateChild("IVR_CALL"), flag);
        equipmentTransfer = new EquipmentTransferHandler(node.getOrCreateChild("TRANSFER_EQUIPMENT"), flag);
    }

    /**
     * The key of a job in the user's job list.
     */
    static String buildUid(String workOrderId, String smsId) {
        // WorkOrderID W1 and SMSID 7 give W1, the separator, then 7. An empty SMSID still leaves
        // the separator at the end.
        return workOrderId + MessageConstants.hashSeparator + smsId;
    }

    /**
     * The routing rule of the job's present status.
     */
    final RoutingRule getOrderState() {
        // Resolved with true, as in handleJobStatus.
        return ActionRules.resolveRule(getValue("JobStatus"), getValue("SubStatus"), true);
    }

    public final EquipmentList getEquipment() {
        return equipment;
    }

    public final ServiceRecordList getServices() {
        return services;
    }

    public final CommentList getComments() {
        return comments;
    }

    public final PaymentListHandler getPayments() {
        return payments;
    }

    public final ProcCodeList getProblemCodes() {
        return problemCodes;
    }

    public final ProcCodeList getTaskCodes() {
        return taskCodes;
    }

    public final ProcCodeList getFindingCodes() {
        return findingCodes;
    }

    public final ProcCodeList getFixCodes() {
        return fixCodes;
    }

    public final ProcCodeList getFaultCodes() {
        return faultCodes;
    }

    /**
     * P problem, T task, F finding, S fix (solution), X fault; null for any other type.
     */
    public final ProcCodeList getCodesByType(String type) {
        // The match is case-sensitive, so lowercase letters return null; a null type throws
        // NullPointerException.
        if (type.equals("P"))
            return problemCodes;
        else if (type.equals("T"))
            return taskCodes;
        else if (type.equals("F"))
            return findingCodes;
        else if (type.equals("S"))
            return fixCodes;
        else if (type.equals("X"))
            return faultCodes;
        return null;
    }

    public final SurveyTree getSurvey() {
        return survey;
    }

    public final SurveyTree getCustomerSurvey() {
        return customerSurvey;
    }

    public final MeasurementList getSignalMeasures() {
        return signalMeasures;
    }

    public final MaterialList getMaterials() {
        return materials;
    }

    public final MaterialClassHandler getExpectedMaterial() {
        return expectedMaterial;
    }

    public final TaskActionHandler getTasks() {
        return tasks;
    }

    public final WorkOrderList getPreviousVisits() {
        return previousVisits;
    }

    public final ReceiptPrinter getSignatures() {
        return signatures;
    }

    public final IvrCallList getCallHistory() {
        return callHistory;
    }

    public final EquipmentTransferHandler getEquipmentTransfer() {
        return equipmentTransfer;
    }

    // Request handlers (BusinessLogic.processRequest)

    public final void handleJobInfo(RequestInfo request) {
        // Any action other than ActionEdit returns the job's fields.
        if (request.getAction().equals("ActionEdit")) {
            JobUtil.copyParams(request.getInputs(), this);
            save();
        }
        else {
            JobUtil.sendModel(request, this);
        }
    }

    /**
     * Reading lists the statuses the job can move to; ActionEdit moves it to the chosen one and
     * tells the server (STATUS_CHANGE, and WORK_COMPLETE once the job is complete).
     */
    public final void handleJobStatus(RequestInfo request, UserContext user) {
        LogonSession session = user.getLogonSession();
        String current = getValue("JobStatus");
        // The rule code from the current status and substatus drives both listing and applying.
        String rule = ActionRules.resolveRule(current, getValue("SubStatus"), true).getCode();

        if (!request.getAction().equals("ActionEdit")) {
            List codes = new ArrayList();
            // Fixed next steps come first: asCode offers enCode, and enCode or trCode offer
            // ipCode. For enCode the pending list comes from trCode's rule instead of the job's
            // own rule.
            if (current.equals(ActionRules.asCode))
                codes.add(ActionRules.enCode);
            else if (current.equals(ActionRules.enCode) || current.equals(ActionRules.trCode))
                codes.add(ActionRules.ipCode);
            codes.addAll(ActionRules.collectPending(current.equals(ActionRules.enCode) ? ActionRules.trCode : rule,
                    session.getValue("AllowNotDone").equals(ONE),
                    session.getValue("AllowCancel").equals(ONE),
                    session.getValue("AllowComplete").equals(ONE)));

            MasterDataLookup master = BusinessLogic.getInstance().getMasterData();
            List rows = new ArrayList();
            for (Iterator iter = codes.iterator(); iter.hasNext();) {
                String code = (String) iter.next();
                // Each row is keyed by its code and described by the language key JobStatus_ plus
                // the code.
                EquipmentNode row = new EquipmentNode(code);
                row.setValue("Status", code);
                row.setValue("StatusDesc", master.getLanguageValueOrKey("JobStatus_" + code));
                rows.add(row);
            }
            request.getStatus().setResults(rows);
            return;
        }

        String code = request.getOriginalDataField("Status");
        // A null rule means the move is not allowed from the current rule, and the request is
        // ignored without a failure.
        RoutingRule next = ActionRules.buildRule(rule, code, true);
        if (next == null) {
            return;
        }

        // Not done asks for a reason: the rules dialog shows the ScreenReason list and resends with Override=1
        if (code.equals(ActionRules.ndCode) && !request.getDataValue("Override").equals(ONE)) {
            JobUtil.addFailureListRawWithRef("ScreenReason", request, "MsgWarnReasonReq");
            return;
        }

        // RSB counts as completion: it passes the same checks and is stored as cpCode.
        boolean complete = code.equals(ActionRules.cpCode) || code.equals("RSB");
        if (complete) {
            // validate may add failures, and the e-mail check below can add one more; the status
            // is checked only after both.
            signatures.validate(request);
            // A receipt to be e-mailed needs the customer's address, or the customer's decline
            if (!getValue("EmailReceiptType").equals("") && getValue("CustEmail").equals("") && !getValue("EmailRequested").equals("0")) {
                JobUtil.addFailureListWithRef(MessageConstants.screenCustomerEmail, request, "MsgErrCustEmailReq");
            }
            // Any failure leaves the job unchanged.
            if (request.getStatus().getStatus() != ResultState.Successful) {
                return;
            }
        }

        String now = DateUtils.formatNow();
        // For RSB the stored status is cpCode, while WorkOrderStateDesc below uses the key
        // JobStatus_RSB.
        setValue("JobStatus", complete ? ActionRules.cpCode : code);
        setValue("SubStatus", next.getDefaultValue());
        setValue("StatusDateTime", now);
        setValue("ReasonCode", request.getDataValue("ReasonCode"));
        // When the rule names a date-time field, that field gets the same timestamp as
        // StatusDateTime.
        if (!next.getDateTimeKey().equals("")) {
            setValue(next.getDateTimeKey(), now);
        }
        setValue("WorkOrderStateDesc", BusinessLogic.getInstance().getMasterData().getLanguageValueOrKey("JobStatus_" + code));
        save();

        // The job in progress is the user's active job until it is completed, not done or cancelled
        session.setValue("ActiveJobUID", next.isActive() ? getKey() : "");
        // ...and the technician's own status follows it (EN en route, IP on site: BL offers ETA/estimate changes by it)
        if (next.isActive()) {
            session.setValue("TechStatus", code);
            session.setValue("TechStatusDesc", getValue("WorkOrderStateDesc"));
        }
        session.save();

        // The job goes with its lists, so local edits (comments, codes, tasks...) reach the server
        BusinessLogic.getInstance().sendTextAs(this, "STATUS_CHANGE");

        if (complete) {
            // WORK_COMPLETE follows STATUS_CHANGE, and only for cpCode or RSB.
            BusinessLogic.getInstance().sendTextAs(this, "WORK_COMPLETE");
        }

        // Always sends IsCurrentWorkOrder 1, without checking BusinessLogic's current job.
        BusinessLogic.broadcastWithExtra("com.calbevel.workassure.ir.WorkOrder", "IsCurrentWorkOrder", ONE);
    }

    public final void handleJobDurationUpdate(RequestInfo request) {
        // The estimate is stored on the job; Duration is only sent.
        setValue("EstJobDuration", request.getDataValue("EstJobDuration"));
        save();

        EquipmentNode duration = new EquipmentNode("JOB_DURATION");
        // The message carries the session user's LogonSession and this job.
        duration.setSession(BusinessLogic.getInstance().getUserSession().getLogonSession());
        duration.setWorkOrder(this);
        duration.setValue("EstJobDuration", request.getDataValue("EstJobDuration"));
        duration.setValue("Duration", request.getDataValue("Duration"));
        duration.setValue("StatusDateTime", DateUtils.formatNow());
        BusinessLogic.getInstance().sendText(duration);
    }

    /**
     * A new estimated start (arrival) time is sent as the job's event times.
     */
    public final void handleTravelDurationUpdate(RequestInfo request) {
        // Only EstSTDateTime is stored; Duration and TravelDuration are only sent.
        setValue("EstSTDateTime", request.getDataValue("EstSTDateTime"));
        save();

        EquipmentNode times = new EquipmentNode("EVENT_TIMES");
        times.setSession(BusinessLogic.getInstance().getUserSession().getLogonSession());
        times.setWorkOrder(this);
        times.setValue("EstSTDateTime", request.getDataValue("EstSTDateTime"));
        times.setValue("Duration", request.getDataValue("Duration"));
        times.setValue("TravelDuration", request.getDataValue("TravelDuration"));
        times.setValue("StatusDateTime", DateUtils.formatNow());
        BusinessLogic.getInstance().sendText(times);
    }

    /**
     * Equipment and services of the job together, by outlet.
     */
    public final void handleEquipServiceSummary(RequestInfo request) {
        // The filter keeps every equipment item whose IsActive is not 0. Services are added
        // unfiltered, then all rows are sorted by OutletNum numerically ascending.
        List rows = new ArrayList(JobUtil.filterList(equipment.getItems(), "IsActive != '0'"));
        rows.addAll(services.getItems());
        request.getStatus().setResults(JobUtil.sortList(rows, new String[]{"OutletNum num_asc"}));
    }

    /**
     * One row per outlet number found in the given rows (the job's services when null).
     */
    public final void handleOutlets(RequestInfo request, List source) {
        // seen holds the outlet numbers already listed, so each outlet appears once; items with an
        // empty outlet are skipped.
        List rows = new ArrayList();
        List seen = new ArrayList();
        // A null source means the job's services.
        for (Iterator iter = (source == null ? services.getItems() : source).iterator(); iter.hasNext();) {
            BaseItem item = (BaseItem) iter.next();
            String outlet = item.getValue("OutletNum");
            if (!StringUtils.isEmpty(outlet) && !seen.contains(outlet)) {
                seen.add(outlet);
                EquipmentNode row = new EquipmentNode(outlet);
                row.setValue("OutletNum", outlet);
                // the first item seen on an outlet gives its ServiceCategory, as in fillOutletList
                row.setValue("ServiceCategory", item.getValue("ServiceCategory"));
                rows.add(row);
            }
        }
        request.getStatus().setResults(JobUtil.sortList(rows, new String[]{"OutletNum num_asc"}));
    }
}
