/*
 * Holds the signal measurement records of a job and keeps them in step with master data,
 * house-check responses and user edits. buildMeasurements crosses each signal location's
 * requirement rows with the job type and class, merging the rows into one template per measure
 * code (addSignalMeasures). addMeasurementsForSignal then clones each template once, or once per
 * eligible equipment outlet at location "O". replaceFrom carries the values of the existing
 * records onto that fresh list. handleAction dispatches read, house-check, undo and edit requests,
 * mergeResults folds house-check results and error outlets back in, and validateMeasurements
 * checks required and in-range values before a close or cancel. The bulk-changing methods call
 * setActive(false) first, then commitAll() and setActive(true), so every record's status is
 * recomputed from its MeasuredValue before the list is reactivated.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.model.Node;
import com.calbevel.workassure.ir.framework.model.TreeNode;
import com.calbevel.workassure.ir.framework.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List of signal measurements associated with a job, built from the signal
 * location and signal measure lookups.
 */
final class MeasurementList extends BaseItemSet
{
    /**
     * Returns a new signal measurement record for the given node.
     *
     * @return SignalMeasurement  the new record.
     * @param node TreeNode
     */
    @Override
    protected final BaseItem createItem(final TreeNode node, final boolean flag) {
        // The flag is ignored. Items built by this override are SignalMeasurement instances, which
        // is what the many casts in this class expect.
        return new SignalMeasurement( node );
    }

    /**
     * Constructor.
     *
     * @param node TreeNode
     * @param x boolean
     */
    public MeasurementList(final TreeNode node, final boolean x)
    {
        super(node, true, x);
        // Undo tracking is switched on for the model only after the base constructor has built it.
        getModel().setUndo(true);
    }

    /* Creates a new signal measurement for the given node. */
    private static SignalMeasurement createMeasurement(TreeNode care) {
        return new SignalMeasurement(care);
    }

    private static final String jobClassKey = "JobClass";

    private static final String outletNumSortOrder = "OutletNum num_asc";
    private static final String locationNameSortOrder = "LocationName str_asc";

    public static final String minWarnValueKey = "MinWarnValue";
    public static final String maxWarnValueKey = "MaxWarnValue";

    /**
     * Format template for JobUtil lookups. It matches by measure code, display location name and
     * original flag. For outlet records the outlet is part of LocationName (for example "Panel
     * 3"), so the outlet number is not a separate term here.
     */
    private static final String measureLocationNameFilter = "MeasureCode = '%s' AND LocationName = '%s' AND OriginalMeasure = '%s' ";
    /**
     * Keys a record by measure code, location code and outlet, and skips original measures ('1').
     * mergeResults uses it to match response records.
     */
    private static final String measureLocationCodeFilter = "MeasureCode = '%s' AND LocationCode = '%s' AND OutletNum = '%s' AND OriginalMeasure != '1' ";
    /**
     * Used with "$HC" to test whether an outlet has a non-original house-check record.
     */
    private static final String measureOutletFilter = "MeasureCode = '%s' AND OutletNum = '%s' AND OriginalMeasure != '1' ";
    /**
     * The '|' placed before the category means the stored ServiceCategory must equal "|" plus the
     * given value. For example, outlet "2" with "RES" becomes "OutletNum = '2' AND OriginalMeasure
     * != '1' AND ServiceCategory = '|RES'".
     */
    private static final String outletServiceCategoryFilter = "OutletNum = '%s' AND OriginalMeasure != '1' AND ServiceCategory = '|%s'";
    private static final String signalLocationFilter = "SignalLocation = '%s'";
    private static final String signalLocationOnlyFilter = "SignalLocation = '%s'";
    private static final String signalMeasureFilter = "SignalMeasure = '%s'";
    /**
     * addMeasurementsForSignal always passes "1" as the second argument, so only remotely
     * measurable equipment types are returned.
     */
    private static final String equipTypeFilter = "EquipType = '%s' AND RemotelyMeasurable = '%s'";
    private static final String msgErrSignalReq = "MsgErrSignalReq";
    private static final String msgErrSignalReqOneTime = "MsgErrSignalReqOneTime";
    private static final String msgErrSignalInvalidRange = "MsgErrSignalInvalidRange";
    private static final String msgErrSignalInvalidRangeOneTime = "MsgErrSignalInvalidRangeOneTime";
    private static final String msgWarnHouseCheckMultipleReq = "MsgWarnHouseCheckMultipleReq";
    private static final String signalMeasureDescKey = "SignalMeasureDesc";

    private static final String maxOutletsKey = "MaxOutlets";
    private static final String noManualEntryKey = "NoManualEntry";
    private static final String minValueKey = "MinValue";
    private static final String maxValueKey = "MaxValue";
    private static final String serviceCategoryKey = "ServiceCategory";

    private static final String requiredToCloseKey = "RequiredToClose";
    private static final String requiredToCancelKey = "RequiredToCancel";
    private static final String mustInRangeKey = "MustInRange";

    private static final String signalMeasureKey = "SignalMeasure";
    private static final String jobTypeKey = "JobType";

    /**
     * Merges signal measures from another list into this list.
     *
     */
    public final void mergeFrom(MeasurementList src)
    {
        // Deactivates the list before changing it, and reactivates it only after commitAll has
        // refreshed every record's status.
        setActive(false);

        for (SignalMeasurement recSrc : (List<SignalMeasurement>) src.listItems())
        {
            // Source and destination are paired by measure code, location name and original flag.
            // A source record with no partner is appended as a full copy.
            SignalMeasurement recDest = (SignalMeasurement) JobUtil.findFirstJob(this, "MeasureCode = '" + recSrc.getValue("MeasureCode") + "' AND LocationName = '" + recSrc.getValue("LocationName") + "' AND OriginalMeasure = '" + recSrc.getValue("OriginalMeasure") + "' ");

            if (recDest != null)
            {
                String newVal = recSrc.getValue("MeasuredValue");

                // An empty source value means "not measured", so it never wipes an existing
                // reading in the destination.
                if (!newVal.equals(""))
                    recDest.setValue("MeasuredValue", newVal);
            }
            else
            {
                SignalMeasurement newRec = (SignalMeasurement) createNew();
                newRec.copyFrom(recSrc);
            }
        }

        commitAll();
        setActive(true);
    }

    /**
     * Updates the records in this list from the signal measures of the source work order and from the
     * measurement errors it received.
     *
     * @param src WorkOrder2
     * @param dst WorkOrder2
     */
    public final void mergeResults(WorkOrder2 src, WorkOrder2 dst)
    {
        // Records arriving in the source work order are matched against this list's non-original
        // records by measure code, location code and outlet.
        MeasurementList srcSigMeas = src.getSignalMeasures();
        setActive(false);

        Map<String, String> measuresPerformed = new HashMap<String, String>();

        for (SignalMeasurement recSrc : (List<SignalMeasurement>) srcSigMeas.listItems()) {
            SignalMeasurement recDest = (SignalMeasurement) JobUtil.findFirstJob(this, String.format(measureLocationCodeFilter, recSrc.getValue("MeasureCode"), recSrc.getValue("LocationCode"), recSrc.getValue("OutletNum")));
            if (recDest != null) {
                String newVal = recSrc.getValue("MeasuredValue");
                // A non-empty result resets both fail counters before it is stored, so a
                // successful reading clears earlier failures.
                if (!newVal.equals(""))
                {
                    recDest.setValue("Disconnected_Measurement_Fail_Count", "");
                    recDest.setValue("Measurement_Failed_Count", "");
                    recDest.setValue("MeasuredValue", newVal);
                } else if (recDest.getValue(noManualEntryKey).equals("1"))
                    recDest.setValue("MeasuredValue", newVal);
            } else if (JobUtil.findFirstJob(this, String.format(measureOutletFilter, "$HC", recSrc.getValue("OutletNum"))) != null) {
                // The outlet has a house check: add the measure for it.
                recDest = (SignalMeasurement) createNew();
                // A response for an unlisted measure is added only when the outlet already has a
                // house-check record. The copy is then filled with descriptions and flags from
                // master data.
                recDest.copyFrom(recSrc);
                populateRecord(recDest, dst);
            }

            // Remembers outlets that got at least one value, provided a destination record was
            // found or created. The house-check pass below uses this map.
            if (recSrc.getValue("MeasuredValue").equals("") == false && recDest != null) {
                measuresPerformed.put(recDest.getValue("OutletNum"), "1");
            }
        }

        // Outlets whose MEASUREMENT_ERROR responses count as errors (see isErrorResponse) are
        // treated as failed.
        Map<String, String> messageErrors = collectErrorOutlets(src.getModel().getChild("MEASUREMENT_ERROR"));
        List<SignalMeasurement> recList = (List<SignalMeasurement>) listItems();
        for (SignalMeasurement rec : recList) {
            // Only non-original records at location "O" (either case) are updated by this second
            // pass.
            if ((rec.getValue("OriginalMeasure").equals("1") == false) && rec.getValue("LocationCode").equalsIgnoreCase("O")) {
                if (rec.getValue(noManualEntryKey).equals("1")) {
                    boolean isError = messageErrors.containsKey(rec.getValue("OutletNum"));
                    // A non-editable record fails when its outlet reported an error or it still
                    // has no value. Its failure count goes up and any value is cleared.
                    if (isError || rec.getValue("MeasuredValue").equals("")) {
                        rec.incrementMeasurementFailedCount();
                        rec.setValue("MeasuredValue", "");
                    }
                    // An error marks the record as not remotely measured. Any other outcome marks
                    // it as remotely measured, even when the value is empty.
                    if (isError) {
                        rec.setValue("IsRemotelyMeasured", "0");
                    } else {
                        rec.setValue("IsRemotelyMeasured", "1");
                    }
                }
                // The $HC record may already have been counted as failed just above. That happens
                // because its value is empty until this step. A measured outlet then overrides
                // that by resetting both counters and setting the value to "1".
                if (rec.getValue("MeasureCode").equals("$HC")) {
                    if (measuresPerformed.containsKey(rec.getValue("OutletNum"))) {
                        rec.setValue("Disconnected_Measurement_Fail_Count", "");
                        rec.setValue("Measurement_Failed_Count", "");
                        rec.setValue("MeasuredValue", "1");
                    } else if (messageErrors.containsKey(rec.getValue("OutletNum"))) {
                        rec.incrementMeasurementFailedCount();
                        rec.setValue("MeasuredValue", "");
                    }
                }
            }
        }

        commitAll();
        setActive(true);
    }

    /* A response is an error when it has a colon within its first 16 characters. */
    private static boolean isErrorResponse(final String errWarn) {
        // A response counts as an error when its first colon is at index 0 to 15. For example,
        // "E102: timeout" (colon at 4) is an error, while a text whose first colon is at index 20
        // is not.
        final int index = errWarn.indexOf(':');
        return index >= 0 && index <= 15;
    }

    /**
     * Handles the list actions (read, house check, undo and edit).
     *
     * @param request    RequestInfo
     * @param workOrder  The job being edited.
     * @param userContext UserContext
     */
    public final void handleAction(RequestInfo request, WorkOrder2 workOrder, UserContext userContext)
    {
        // An empty action code is treated the same as "ActionRead".
        final String actionCode = request.getAction();

        if (actionCode.equals("") || actionCode.equals("ActionRead"))
        {
            // applyJobByName gets the first chance to answer. Only if it returns false is the
            // whole list returned, sorted by outlet number ascending and then by location name.
            if (!JobUtil.applyJobByName(request, this))
            {
                List<SignalMeasurement> list = JobUtil.sortList(getItems(), new String[]{outletNumSortOrder, locationNameSortOrder});
                request.getStatus().setResultsAndComplete(list, isReadOnly());
            }
        }
        else if (actionCode.equals("ActionHouseCheck")) {
            if (userContext.canProcess(request)) {
                LogonSession req = BusinessLogic.getInstance().getUserSession().getLogonSession();

                // A second house check while one is pending is refused with a warning unless the
                // request carries Override "1".
                if (req.getValue("IsSignalRequestPending").equals("1") && !request.getDataValue("Override").equals("1")) {
                    JobUtil.addFailureListRaw(request, msgWarnHouseCheckMultipleReq);
                } else {
                    workOrder.setValue("IncludeErrorsInResponse", "1");
                    BusinessLogic.getInstance().sendTextAs(workOrder, "REQUEST_HOUSE_CHECK");

                    // The pending flag is read before it is set below. So only a repeated request
                    // made while disconnected raises the disconnected fail count of non-original,
                    // non-editable records.
                    if (req.getValue("IsSignalRequestPending").equals("1") && !BusinessLogic.getInstance().getCommStatus().getValue("IsConnected").equals("1")) {
                        List<SignalMeasurement> rec = (List<SignalMeasurement>) listItems();

                        for (SignalMeasurement rec1 : rec) {
                            if (rec1.getValue("OriginalMeasure").equals("1") == false && rec1.getValue("NoManualEntry").equals("1")) {
                                rec1.setValue("Disconnected_Measurement_Fail_Count", Integer.toString(StringUtils.toIntOrZero(rec1.getValue("Disconnected_Measurement_Fail_Count")) + 1));
                            }
                        }
                    }
                    // The session is marked pending and saved after every house check sent, which
                    // makes the guard above apply to the next request.
                    req.setValue("IsSignalRequestPending", "1");
                    req.save();
                }
            }
        } else if (actionCode.equals("ActionUndo")) {
            // Undo has effect only when there are unsaved changes. After recalculate, the list is
            // rebuilt from master data and the kept values are carried over.
            if (isDirty()) {
                recalculate();
                refreshFromSignals(workOrder);
            }
        } else if (actionCode.equals("ActionEdit")) {
            SignalMeasurement rec = (SignalMeasurement) request.getOriginalData();

            if (rec == null) {
                rec = null;
            } else if (!containsItem(rec)) {
                if (!workOrder.getValue("EditMode").equals("FE")) {
                    rec = null;
                } else {
                    rec = (SignalMeasurement) JobUtil.findFirstJob(this, String.format(measureLocationNameFilter, rec.getValue("MeasureCode"), rec.getValue("LocationName"), rec.getValue("OriginalMeasure")));
                }
            }
            if (rec != null) {
                String value = request.getDataValue("MeasuredValue");

                // When MustInRange is "1", an out-of-range value is rejected and the record is
                // left unchanged. Otherwise the inputs are copied in and the status is recomputed.
                if (rec.getValue(mustInRangeKey).equals("1") && rec.isValueInRange(value) == false) {
                    JobUtil.addFailureFromRecord(request, msgErrSignalInvalidRange, rec);
                } else {
                    JobUtil.copyParamsMode(request.getInputs(), rec, false);
                    rec.updateMeasureStatus();
                }
            }
        }

        // The work order is saved only if no failure was added. A refused house check or a range
        // error therefore leaves the job unsaved.
        if (!request.getStatus().hasFailures())
            workOrder.save();
    }

    /**
     * Validates the measurements required to close or cancel the job, adding the errors to the given
     * screen of the request.
     *
     * @param request     RequestInfo
     * @param work        WorkOrder
     * @param closeMode   "CP" when closing, "XO" when cancelling
     * @param screenName  screen receiving the errors
     */
    public final void validateMeasurements(RequestInfo request, WorkOrder2 work, String closeMode, String screenName)
    {
        final MasterDataLookup period = BusinessLogic.getInstance().getMasterData();
        // When enabled, each missing or out-of-range record gets its own message. When disabled,
        // one message per kind is added for the whole list.
        boolean dependentOnOutlet = period.isSignalMeasureInRuleEnabled();
        // The configured failed-to-measure limit for the business unit. Zero means no limit.
        int n = period.getFailedToMeasureCount(work.getValue("SMSBUID"));
        boolean sendRequired = false;
        boolean requiredSent = false;
        boolean invalid = false;
        List<SignalMeasurement> rec = (List<SignalMeasurement>) listItems();

        for (SignalMeasurement rec1 : rec) {
            // Uses the connected fail counter while the link is up and the disconnected counter
            // otherwise.
            int failCount = BusinessLogic.getInstance().getCommStatus().getValue("IsConnected").equals("1") ? StringUtils.toIntOrZero(rec1.getValue("Measurement_Failed_Count")) : StringUtils.toIntOrZero(rec1.getValue("Disconnected_Measurement_Fail_Count"));
            // Skips outlet records that cannot be typed in and were measured remotely without a
            // value. These are not reported as missing.
            if (!((rec1.getValue("MeasuredValue").equals("") && rec1.getValue("IsRemotelyMeasured").equals("1")) && rec1.getValue("LocationCode").equalsIgnoreCase("O") && rec1.getValue(noManualEntryKey).equals("1"))) {
                // A record is checked only when it is required for this close mode, is not
                // original, and is below the fail limit. For example, with n = 3 a record that
                // failed 3 times is no longer demanded.
                if ((n == 0 || n > failCount) && (((rec1.getValue(requiredToCloseKey).equals("1") && closeMode.equals("CP")) || (rec1.getValue(requiredToCancelKey).equals("1") && closeMode.equals("XO"))) && !rec1.getValue("OriginalMeasure").equals("1"))) {
                    String strOutletNum = rec1.getValue("OutletNum");
                    if (rec1.getValue("MeasuredValue").equals("")) {
                        if (!dependentOnOutlet) {
                            if (requiredSent == false) {
                                JobUtil.addFailureListWithRef(screenName, request, msgErrSignalReqOneTime);
                                requiredSent = true;
                                sendRequired = true;
                            }
                        } else {
                            // In per-record mode, a record tied to an outlet is reported only if a
                            // displayed, active equipment record uses that outlet. Records with no
                            // outlet number are always reported.
                            if (!strOutletNum.equals("")) {
                                boolean found = false;
                                List<EquipmentRecord2> equips = (List<EquipmentRecord2>) work.getEquipment().listItems();

                                for (EquipmentRecord2 equip : equips) {
                                    if (strOutletNum.equals("") == false && strOutletNum.equals(equip.getValue("OutletNum")) && equip.isDisplayActive()) {
                                        found = true;
                                        break;
                                    }
                                }

                                if (found == false) {
                                    continue;
                                }
                            }
                            JobUtil.addFailureFromRecordWithRef(screenName, request, msgErrSignalReq, rec1);
                            sendRequired = true;
                        }
                    } else if (rec1.getValue(mustInRangeKey).equals("1") && rec1.isMeasuredValueInRange() == false) {
                        if (dependentOnOutlet) {
                            JobUtil.addFailureFromRecordWithRef(screenName, request, msgErrSignalInvalidRange, rec1);
                            sendRequired = true;
                        } else {
                            if (invalid == false) {
                                JobUtil.addFailureListWithRef(screenName, request, msgErrSignalInvalidRangeOneTime);
                                sendRequired = true;
                                invalid = true;
                            }
                        }
                    }
                }
            }
        }

        // Range checks run only when nothing above was reported and signal metrics are enabled for
        // the business unit.
        if (sendRequired == false && period.isSignalMetricEnabled(work.getValue("SMSBUID"))) {
            if (!period.isSignalCommentEnabled(work.getValue("SMSBUID"))) {
                validateRanges(request, true);
            } else {
                // With signal comments enabled, a comment marked SignalMeasureRelated leads to
                // per-record range errors. Without such a comment, a single "comment required"
                // message is raised instead.
                boolean posFound = JobUtil.filterList(work.getComments().getItems(), "SignalMeasureRelated = '1'").size() > 0;

                if (posFound) {
                    validateRanges(request, true);
                } else {
                    validateRanges(request, false);
                }

            }
        }
    }

    /**
     * Updates the records in the list from the signal definitions, so that signals added or modified since
     * the records were created are reflected in the list.
     *
     * @param order  WorkOrder instance containing the link to this list.
     */
    public final void refreshFromSignals(final WorkOrder2 order) { replaceFrom(buildMeasurements(order)); }

    /**
     * Populates a record after the measurement code has been entered.
     *
     * @param letter   SignalMeasurement
     * @param workOrder  WorkOrder
     */
    private static void populateRecord(SignalMeasurement letter, WorkOrder2 workOrder)
    {
        // Fills a record that arrived from a house-check response: location text, measure fields
        // and required flags.
        final MasterDataLookup entry = BusinessLogic.getInstance().getMasterData();
        final String location = letter.getValue("LocationCode");
        final String measureCode = letter.getValue("MeasureCode");
        final String jobType = workOrder.getValue(jobTypeKey);
        final String jobClass = workOrder.getValue(jobClassKey);

        // LocationName becomes the location description plus the outlet, for example "Panel 3".
        // This matches the names cloneForOutlet builds, so later lookups by location name succeed.
        final Lookup lookEntry = entry.getSignalLocationRow(String.format(signalLocationOnlyFilter, location));

        // Load descriptive text into the record.

        if (lookEntry != null)
            letter.setValue("LocationName", lookEntry.getValue("SignalLocationDesc") + " " + letter.getValue("OutletNum"));

        // copySignalFields does nothing when no measure row is found, so an unknown code keeps the
        // response's own values.
        final Lookup signal = entry.getSignalMeasureRow(workOrder.getValue("SMSBUID"), String.format(signalMeasureFilter, measureCode));

        copySignalFields(letter, signal, workOrder);

        // Load Required and MustInRange into the record.

        final List<Lookup> locations = entry.getSignalRequirements(workOrder.getValue("SMSBUID"), String.format(signalLocationOnlyFilter, location));

        for (final Lookup locationEntry : locations) {
            final String rowJobType = locationEntry.getValue(jobTypeKey);
            final String rowJobClass = locationEntry.getValue(jobClassKey);

            // An empty JobType or JobClass in a requirement row works as a wildcard. A non-empty
            // value must equal the job's value exactly.
            if (!(rowJobType.equals("") || rowJobType.equals(jobType)))
                continue;

            if (!(rowJobClass.equals("") || rowJobClass.equals(jobClass)))
                continue;

            final String signalMeasure = locationEntry.getValue(signalMeasureKey).trim();
            // The first matching row whose pipe-separated measure list contains the code supplies
            // all three flags, and later rows are ignored. buildMeasurements instead merges the
            // flags across rows.
            if (containsToken(signalMeasure, measureCode)) {
                copyRequiredFlags(letter, locationEntry);
                break;
            }
        }
    }

    /**
     * Removes the measurements of an outlet that belong to the given service category.
     *
     * @param outletNum        outlet number
     * @param serviceCategory  service category
     */
    public final void applyOutletCategory(String outletNum, String serviceCategory)
    {
        // Removes the non-original records of one outlet whose category equals "|" plus the given
        // category. For the exact filter shape, see outletServiceCategoryFilter.
        List<Lookup> recs = JobUtil.filterList(getItems(), String.format(outletServiceCategoryFilter, outletNum, serviceCategory));
        for (Lookup record : recs) {
            removeItem(record.getKey());
        }
    }

    /* Collects the outlet numbers of the responses that are errors. */
    private static Map<String, String> collectErrorOutlets(final TreeNode responses)
    {
        // Uses the map as a set of outlet numbers with value "1". A null or empty response node
        // gives an empty map, and repeated outlets collapse into one entry.
        final Map<String, String> outletList = new HashMap<String, String>();
        if (responses != null && responses.childCount() != 0)
        {
            for (final TreeNode responseError : (List<TreeNode>) responses.getChildren())
            {
                final int colonIndex = responseError.getValue("ResponseError").indexOf(':');
                // Applies the same colon-within-16-characters rule as isErrorResponse.
                final boolean isError = colonIndex >= 0 && colonIndex <= 15;
                if (isError) {
                outletList.put(responseError.getValue("OutletNum"), "1");
                }
            }
        }
        return outletList;
    }

    /**
     * Checks every non-original record, whatever its MustInRange flag. It returns false if any
     * value is out of range.
     */
    private boolean validateRanges(final RequestInfo r, boolean rangeOneTimeMsg)
    {
        boolean isValid = true;
        boolean rangeSent = false;

        for (SignalMeasurement rec : (List<SignalMeasurement>) listItems())
        {
            if (!rec.getValue("OriginalMeasure").equals("1"))
            {
                if (!rec.isMeasuredValueInRange())
                {
                    // When the flag is true, a range failure is added per record. When it is
                    // false, one "comment required" failure is added on the signal comment screen
                    // and no per-record range failures are added.
                    if (rangeOneTimeMsg)
                        JobUtil.addFailureFromRecord(r, msgErrSignalInvalidRange, rec);
                    else if (!rangeSent) {
                        JobUtil.addFailureListWithRef("ScreenSignalComment", r, "MsgErrSignalCommentReq");
                        rangeSent = true;
                    }
                    isValid = false;
                }
            }
        }
        return isValid;
    }

    /**
     * Performs the same steps as the read branch of handleAction.
     */
    private void sendRecords(RequestInfo request)
    {
        if (!JobUtil.applyJobByName(request, this))
        {
            List<SignalMeasurement> list = JobUtil.sortList(getItems(), new String[]{outletNumSortOrder, locationNameSortOrder});
            request.getStatus().setResultsAndComplete(list, isReadOnly());
        }
    }

    /**
     * Performs the same steps as the edit branch of handleAction, with the flag keys written
     * inline.
     */
    private void CPMSignalMeasureMaintainDBPROC(final RequestInfo request, final WorkOrder2 workOrder)
    {
        SignalMeasurement rec = (SignalMeasurement) request.getOriginalData();

        if (rec == null)
            rec = null;
        else if (!containsItem(rec)) {
            // If the record isn't in the list and the edit mode is FE, look for a record with the
            // same measure code, location name and original flag.

            if (!workOrder.getValue("EditMode").equals("FE"))
                rec = null;
            else {
                rec = (SignalMeasurement) JobUtil.findFirstJob(this, String.format(measureLocationNameFilter, rec.getValue("MeasureCode"), rec.getValue("LocationName"), rec.getValue("OriginalMeasure")));
            }
        }
        if (rec != null) {
            String value = request.getDataValue("MeasuredValue");

            if (rec.getValue("MustInRange").equals("1") && rec.isValueInRange(value) == false) {
                JobUtil.addFailureFromRecord(request, "MsgErrSignalInvalidRange", rec);
            } else {
                JobUtil.copyParamsMode(request.getInputs(), rec, false);
                rec.updateMeasureStatus();
            }
        }
    }

    /**
     * Performs the same steps as the house-check branch of handleAction, including the
     * disconnected fail-count increment on a repeated request.
     */
    private void requestHouseCheck(final RequestInfo r, final WorkOrder2 workOrder, UserContext context)
    {
        if (context.canProcess(r))
        {
            LogonSession cacheMgr = BusinessLogic.getInstance().getUserSession().getLogonSession();

            if (cacheMgr.getValue("IsSignalRequestPending").equals("1") && !r.getDataValue("Override").equals("1"))
                JobUtil.addFailureListRaw(r, msgWarnHouseCheckMultipleReq);
            else {
                workOrder.setValue("IncludeErrorsInResponse", "1");
                BusinessLogic.getInstance().sendTextAs(workOrder, "REQUEST_HOUSE_CHECK");

                if (cacheMgr.getValue("IsSignalRequestPending").equals("1") && !BusinessLogic.getInstance().getCommStatus().getValue("IsConnected").equals("1"))
                {
                    for (SignalMeasurement rec : (List<SignalMeasurement>) listItems())
                    {
                        if (!rec.getValue("OriginalMeasure").equals("1") && rec.getValue(noManualEntryKey).equals("1"))
                            rec.setValue("Disconnected_Measurement_Fail_Count", Integer.toString(StringUtils.toIntOrZero(rec.getValue("Disconnected_Measurement_Fail_Count")) + 1));
                    }
                }
                cacheMgr.setValue("IsSignalRequestPending", "1");
                cacheMgr.save();

            }
        }
    }

    private static boolean containsToken(String mValue, String name){
        // Splits on a literal pipe and compares each token whole, ignoring case. For example,
        // "VOLT|AMP" contains "amp", but "VOLTAGE" does not contain "VOLT".
        String[] message = mValue.split("\\|");
        for(String s : message){
            if(s.equalsIgnoreCase(name)){
                return true;
            }
        }
        return false;
    }

    private static MeasurementList buildMeasurements(final WorkOrder2 workOrder)
    {
        final MasterDataLookup lookup = BusinessLogic.getInstance().getMasterData();
        // The new list sits on a fresh empty node, so it holds only what master data yields, until
        // replaceFrom merges in the current values.
        final MeasurementList newMeasureList = new MeasurementList(new Node(""), false);

        for (Lookup lookEntry : (List<Lookup>) lookup.getSignalLocations())
        {
            List<Lookup> children = BusinessLogic.getInstance().getMasterData().getSignalRequirements(workOrder.getValue("SMSBUID"), String.format(signalLocationOnlyFilter, lookEntry.getValue("SignalLocation")));

            if (!children.isEmpty())
            {
                // Records built for this location, keyed by measure code.

                final Map<String, SignalMeasurement> hm = new HashMap<String, SignalMeasurement>();
                final String jobType = workOrder.getValue(jobTypeKey);
                final String jobClass = workOrder.getValue(jobClassKey);

                // Add the measures of every entry that matches the job type and class.

                for (Lookup match : children)
                {
                    final String signalJobType = match.getValue(jobTypeKey);
                    final String signalJobClass = match.getValue(jobClassKey);

                    if (!(signalJobType.equals("") || signalJobType.equals(jobType)))
                        continue;

                    if (!(signalJobClass.equals("") || signalJobClass.equals(jobClass)))
                        continue;

                    addSignalMeasures(hm, workOrder, match, lookEntry);
                }

                // Add the collected records to the list.
                addMeasurementsForSignal(newMeasureList, hm, lookEntry, workOrder);
            }
        }
        return newMeasureList;
    }

    /**
     * Builds the records of a single signal location and appends them to the given list, using the
     * same steps as the per-location body of buildMeasurements.
     */
    private static void addFromSignal(MeasurementList list, WorkOrder2 workOrder, Lookup lookupEntry)
    {
        final List<Lookup> children = BusinessLogic.getInstance().getMasterData().getSignalRequirements(workOrder.getValue("SMSBUID"), String.format(signalLocationOnlyFilter, lookupEntry.getValue("SignalLocation")));

        if (!children.isEmpty())
        {
            // Records built for this location, keyed by measure code.

            final HashMap<String, SignalMeasurement> hm = new HashMap<String, SignalMeasurement>();
            final String jobType = workOrder.getValue(jobTypeKey);
            final String jobClass = workOrder.getValue(jobClassKey);

            // Add the measures of every entry that matches the job type and class.

            for (Lookup signal : children)
            {
                final String signalJobType = signal.getValue(jobTypeKey);
                final String signalJobClass = signal.getValue(jobClassKey);

                if (!(signalJobType.equals("") || signalJobType.equals(jobType)))
                    continue;

                if (!(signalJobClass.equals("") || signalJobClass.equals(jobClass)))
                    continue;

                addSignalMeasures(hm, workOrder, signal, lookupEntry);
            }

            // Add the collected records to the list.

            addMeasurementsForSignal(list, hm, lookupEntry, workOrder);

        }
    }


    private static void addSignalMeasures(final Map<String, SignalMeasurement> hm, WorkOrder2 workOrder, Lookup signal, Lookup lookupEntry)
    {
        // An empty SignalMeasure list adds nothing.
        final String signalMeasure = signal.getValue(signalMeasureKey).trim();
        if (signalMeasure.equals(""))
            return;

        final MasterDataLookup lookup = BusinessLogic.getInstance().getMasterData();
        final String[] measureList = signalMeasure.split("\\|");

        for (final String measure : measureList)
        {
            final SignalMeasurement matchItem = hm.get(measure);

            // A measure seen for the first time becomes a detached template record, but only if
            // master data has a measure row for it. Codes without a row are skipped.
            if (matchItem == null)
            {
                final Lookup lE = lookup.getSignalMeasureRow(workOrder.getValue("SMSBUID"), String.format(signalMeasureFilter, measure));

                if (lE != null)
                {
                    final SignalMeasurement newMts = new SignalMeasurement(new Node(""));
                    hm.put(measure, newMts);

                    newMts.setValue("MeasureCode", measure);
                    newMts.setValue("LocationCode", lookupEntry.getValue("SignalLocation"));
                    newMts.setValue("LocationName", lookupEntry.getValue("SignalLocationDesc"));

                    copySignalFields(newMts, lE, workOrder);

                    copyRequiredFlags(newMts, signal);
                }
            }
            else
            {
                // The measure is already present: a flag set by any entry stays set.
                if (signal.getValue(requiredToCloseKey).equals("1"))
                    matchItem.setValue(requiredToCloseKey, "1");

                if (signal.getValue(requiredToCancelKey).equals("1"))
                    matchItem.setValue(requiredToCancelKey, "1");

                if (signal.getValue(mustInRangeKey).equals("1"))
                    matchItem.setValue(mustInRangeKey, "1");
            }
        }
    }

    private static void addMeasurementsForSignal(final MeasurementList measureList, final Map<String, SignalMeasurement> hm, final Lookup lookupEntry, WorkOrder2 workOrder){
        
        // A location with no collected measures adds no records.
        if (hm.isEmpty())
            return;

        final String signalLocation = lookupEntry.getValue("SignalLocation");

        // If the signal is for outlet readings, for every outlet create an entry.  Otherwise just create
        // a single instance for the entry being processed.

        if (signalLocation.equals("O")) {
            final MasterDataLookup ll = BusinessLogic.getInstance().getMasterData();

            final boolean maxEnabled = ll.isOutletZero(workOrder.getValue("SMSBUID"));

            List<EquipmentRecord2> equipmentRecords = (List<EquipmentRecord2>) workOrder.getEquipment().listItems();
            for (EquipmentRecord2 equip : equipmentRecords){
                // Outlet 0 only counts when the business unit allows it.
                if ((maxEnabled && StringUtils.toIntOrZero(equip.getValue("OutletNum")) == 0) || StringUtils.toIntOrZero(equip.getValue("OutletNum")) > 0){
                    // The equipment must have a non-empty Action other than "-", and an
                    // OriginalState other than "=".
                    if (!equip.getValue("OriginalState").equals("=") && !equip.getValue("Action").equals("-") && !equip.getValue("Action").equals("")){

                        // Only equipment types that can be measured remotely.

                        List<Lookup> list1 = ll.getEquipmentTypes(workOrder.getValue("SMSBUID"), String.format(equipTypeFilter, equip.getValue("EquipmentType"), "1"));

                        if (list1.size() > 0){
                            for (SignalMeasurement recDepen : hm.values()) {
                                final int values = StringUtils.toIntOrZero(recDepen.getValue(maxOutletsKey));
                                Boolean fValid = false;

                                // The service category of the first equipment type row is compared
                                // with the measure's category. An empty category on either side
                                // matches anything. Otherwise the two must share at least one
                                // pipe-separated token.
                                if (list1.get(0).getValue(serviceCategoryKey).equals("") || recDepen.getValue(serviceCategoryKey).equals("")) {
                                    fValid = true;
                                } else {
                                    String[] val = list1.get(0).getValue(serviceCategoryKey).split("\\|");
                                    String[] val1 = recDepen.getValue(serviceCategoryKey).split("\\|");

                                    for (String strVal : val) {
                                        for (String strTemp : val1) {
                                            if (strVal.equals(strTemp)) {
                                                fValid = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                                // MaxOutlets is a budget decremented on the template itself. With
                                // MaxOutlets 2 and three eligible outlets, only the first two
                                // equipment records get a record, and a value of 0 yields none.
                                if (fValid && values > 0){
                                    recDepen.setValue(maxOutletsKey, Integer.toString(values - 1));
                                    cloneForOutlet(measureList, recDepen, equip);
                                }
                            }
                        }
                    }
                }
            }
        }else {
            // Locations other than "O" get exactly one record per collected measure, with no
            // outlet.
            for (SignalMeasurement recDepen : hm.values()){
                cloneRecord(measureList, recDepen);
            }
        }
    }

    /**
     * Applies the same category test as the inline loop in addMeasurementsForSignal: an empty side
     * matches, otherwise the two must share a pipe-separated token.
     */
    private static boolean matchesServiceCategory(Lookup signal, SignalMeasurement recDepen){
        boolean matches = true;
        String serviceCategory = signal.getValue(serviceCategoryKey);

        if (serviceCategory.equals("") == false && recDepen.getValue(serviceCategoryKey).equals("") == false)
        {
            matches = false;

            String[] serviceCategoryList = serviceCategory.split("\\|");
            String[] categoryList = recDepen.getValue(serviceCategoryKey).split("\\|");

            for (String category : serviceCategoryList){
                for (String value : categoryList){
                    if (category.equals(value)){
                        matches = true;
                        break;
                    }
                }
            }
        }
        return matches;
    }

    private static SignalMeasurement cloneRecord(MeasurementList measureList, SignalMeasurement recDepen){
        // The record is created through the target list, so the copy belongs to that list rather
        // than to the detached template.
        final SignalMeasurement newRec = (SignalMeasurement) measureList.createNew();
        newRec.copyFrom(recDepen);

        return newRec;
    }

    private static void cloneForOutlet(MeasurementList measureList, final SignalMeasurement recDepen, EquipmentRecord2 equip)
    {
        final SignalMeasurement newRec = cloneRecord(measureList, recDepen);
        newRec.setValue("OutletNum", equip.getValue("OutletNum"));
        // The outlet number is appended to the location name, for example "Panel" and outlet "3"
        // give "Panel 3". measureLocationNameFilter depends on this form.
        newRec.setValue("LocationName", newRec.getValue("LocationName") + " " + equip.getValue("OutletNum"));
    }



    private void replaceFrom(final MeasurementList list)
    {
        setActive(false);

        // Carry the values of the existing records over to the new list.

        Map<String, String> measuresPerformed = new HashMap<String, String>();

        for (SignalMeasurement recSrc : (List<SignalMeasurement>) listItems())
        {
            // Current records are paired with new ones by measure code, location name and original
            // flag.
            SignalMeasurement recDest = (SignalMeasurement) JobUtil.findFirstJob(list, "MeasureCode = '" + recSrc.getValue("MeasureCode") + "' AND LocationName = '" + recSrc.getValue("LocationName") + "' AND OriginalMeasure = '" + recSrc.getValue("OriginalMeasure") + "' ");

            if (recDest != null)
            {
                // Only the failed count, the value and the original flag are carried over. The
                // disconnected fail count comes from the template.
                recDest.setValue("Measurement_Failed_Count", recSrc.getValue("Measurement_Failed_Count"));
                recDest.setValue("MeasuredValue", recSrc.getValue("MeasuredValue"));
                recDest.setValue("OriginalMeasure", recSrc.getValue("OriginalMeasure"));
            }
            else if (recSrc.getValue("OriginalMeasure").equals("1"))
            {
                SignalMeasurement newRec = (SignalMeasurement) list.createNew();
                newRec.copyFrom(recSrc);
            }
            else {
                // At a location whose new $HC record is found here, that $HC record is removed.
                // This unmatched record and later unmatched ones at that location are then copied
                // in.
                SignalMeasurement recHC = (SignalMeasurement) JobUtil.findFirstJob(list, String.format(measureLocationNameFilter, "$HC", recSrc.getValue("LocationName"), recSrc.getValue("OriginalMeasure")));
                if (recHC != null) {
                    list.removeItem(recHC.getKey());
                    measuresPerformed.put(recHC.getValue("LocationName"), recHC.getValue("LocationName"));
                }

                if (measuresPerformed.containsKey(recSrc.getValue("LocationName"))) {
                    SignalMeasurement newRec = (SignalMeasurement) list.createItem("");
                    newRec.copyFrom(recSrc);
                }
            }
        }

        // Replace the contents of this list with the new list.

        clearItems();
        addAllFrom(list);
        // The current contents are replaced by the new list, and its original copy is dropped from
        // the model. commitAll then recomputes every record's status.
        JobUtil.removeOriginalCopy(getModel());

        commitAll();
        setActive(true);
    }


    /**
     * Copies fields common to the signal measure lookup list to the record.
     *
     * @param letter   SignalMeasurement
     * @param signal Lookup
     * @param workOrder   WorkOrder
     */
    private static void copySignalFields(SignalMeasurement letter, Lookup signal, WorkOrder2 workOrder)
    {
        if (signal == null || letter == null)
            return;

        letter.setValue("MeasureDesc", signal.getValue(signalMeasureDescKey));
        letter.setValue(maxOutletsKey, signal.getValue(maxOutletsKey));

        // Since signals can only be entered if the measured value is editable, the
        // NoManualEntry flag in the signal can override the auto set flag.

        final Map fieldSettings = BusinessLogic.getInstance().getMasterData().getFieldEditMap(workOrder.getValue("SMSBUID"));
        final Lookup mV = (Lookup) fieldSettings.get("MeasuredValue");
        // NoManualEntry becomes "0" only if the business unit's field settings mark MeasuredValue
        // as editable "1" and the signal row does not set NoManualEntry "1". A missing
        // MeasuredValue setting also yields "1".
        final boolean measuredValue = (mV != null && mV.getValue("editable").equals("1") && !signal.getValue(noManualEntryKey).equals("1"));

        letter.setValue(noManualEntryKey, measuredValue ? "0" : "1");

        letter.setValue(minValueKey, signal.getValue(minValueKey));
        letter.setValue(maxValueKey, signal.getValue(maxValueKey));
        letter.setValue(maxWarnValueKey, signal.getValue(maxWarnValueKey));
        letter.setValue(minWarnValueKey, signal.getValue(minWarnValueKey));
        letter.setValue(serviceCategoryKey, signal.getValue(serviceCategoryKey));
    }

    /**
     * Copies the required and range flags of the signal entry to the record.
     *
     * @param letter   SignalMeasurement
     * @param signal Lookup
     */
    private static void copyRequiredFlags(SignalMeasurement letter, Lookup signal)
    {
        if (signal == null || letter == null)
            return;

        // Overwrites all three flags, including with "0" or an empty string from the row.
        letter.setValue(requiredToCloseKey, signal.getValue(requiredToCloseKey));
        letter.setValue(requiredToCancelKey, signal.getValue(requiredToCancelKey));
        letter.setValue(mustInRangeKey, signal.getValue(mustInRangeKey));
    }

    /**
     * Recomputes each record's status from its current value. The mutating methods call this
     * before reactivating the list.
     */
    private void commitAll() {
        List<SignalMeasurement> recs = (List<SignalMeasurement>) listItems();

        for (SignalMeasurement rec : recs) {
            rec.updateMeasureStatus();
        }
    }

    /**
     * Performs the same increment as the disconnected house-check path, limited to non-original
     * records that cannot be typed in.
     */
    private void incrementFailCounts() {
        for (SignalMeasurement rec : (List<SignalMeasurement>) listItems()) {
            if (!rec.getValue("OriginalMeasure").equals("1") && rec.getValue(noManualEntryKey).equals("1")) {
                rec.setValue("Disconnected_Measurement_Fail_Count", Integer.toString(StringUtils.toIntOrZero(rec.getValue("Disconnected_Measurement_Fail_Count")) + 1));
            }
        }
    }

    /**
     * Returns null when the request has no original data, or when the record is not in this list
     * outside edit mode "FE", or when the "FE" re-lookup finds nothing.
     */
    private SignalMeasurement findEditedRecord(RequestInfo r, WorkOrder2 workOrder) {
        SignalMeasurement rec = (SignalMeasurement) r.getOriginalData();
        if (rec == null) {
            rec = null;
        } else if (!containsItem(rec)) {
            if (!workOrder.getValue("EditMode").equals("FE")) {
                rec = null;
            } else {
                rec = (SignalMeasurement) JobUtil.findFirstJob(this, String.format(measureLocationNameFilter, rec.getValue("MeasureCode"), rec.getValue("LocationName"), rec.getValue("OriginalMeasure")));
            }
        }
        return rec;
    }

    private boolean assignSeqNum(String outletNum) {
        // True when the outlet has a non-original $HC record, which is the same test mergeResults
        // uses to admit new measures.
        SignalMeasurement recHC = (SignalMeasurement) JobUtil.findFirstJob(this, String.format(measureOutletFilter, "$HC", outletNum));

        return recHC != null;
    }

    /**
     * Clears the measured value and the fail counts of all records that are not original measures.
     */
    private void clearMeasuredValues()
    {
        for (SignalMeasurement rec : (List<SignalMeasurement>) listItems())
        {
            if (!rec.getValue("OriginalMeasure").equals("1"))
            {
                rec.setValue("MeasuredValue", "");
                // The status is recomputed right after the value is cleared and before the
                // counters are reset.
                rec.updateMeasureStatus();
                rec.setValue("Measurement_Failed_Count", "");
                rec.setValue("Disconnected_Measurement_Fail_Count", "");
            }
        }
    }

    /**
     * Clears the disconnected fail counts.
     */
    private void clearFailCounts()
    {
        List<SignalMeasurement> recs = (List<SignalMeasurement>) listItems();

        for (SignalMeasurement rec : recs)
        {
            // Only non-original records that cannot be typed in are touched, and
            // Measurement_Failed_Count is left as it is.
            if (!rec.getValue("OriginalMeasure").equals("1") && rec.getValue(noManualEntryKey).equals("1"))
                rec.setValue("Disconnected_Measurement_Fail_Count", "");
        }
    }
}
