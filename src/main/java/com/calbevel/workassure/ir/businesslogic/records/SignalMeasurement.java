package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.framework.model.TreeNode;
import com.calbevel.workassure.ir.framework.util.StringUtils;

/**
 * Signal Compliance Test Measurement
 */
final class SignalMeasurement extends BaseItem {
    /**
     * Like the four KEY_SIGNAL_MEASURE_ constants below, this goes to the master-data language
     * lookup in updateMeasureStatus rather than serving as an entry key of this record.
     */
    public static final String KEY_SIGNAL_MEASURE_UNKNOWN = "SignalMeasureUnknown";

    public static final String HC_MARKER = "$HC";
	
    public static final String KEY_MEASUREMENT_ERROR = "MEASUREMENT_ERROR";
	
	/**
	 * Entry keys of this record; the quoted strings are the exact keys given to BaseItem.
	 */
	public static final String KEY_MEASURE_CODE = "MeasureCode";
	public static final String KEY_LOCATION_CODE = "LocationCode";
	public static final String KEY_LOCATION_NAME = "LocationName";
	public static final String KEY_REQUIRED_TO_CLOSE = "RequiredToClose";
	public static final String KEY_REQUIRED_TO_CANCEL = "RequiredToCancel";
	public static final String KEY_MUST_IN_RANGE = "MustInRange";	
	public static final String KEY_MIN_VALUE = "MinValue";
	public static final String KEY_MAX_VALUE = "MaxValue";
	public static final String KEY_MIN_WARN_VALUE = "MinWarnValue";
	public static final String KEY_MAX_WARN_VALUE = "MaxWarnValue";
	public static final String KEY_MEASURED_VALUE = "MeasuredValue";
	public static final String KEY_MEASURE_DESC = "MeasureDesc";
	public static final String KEY_NO_MANUAL_ENTRY = "NoManualEntry";

    public static final String KEY_OUTLET_NUM = "OutletNum";
	/**
	 * Counter entries hold decimal strings rewritten by the increment methods; their stored keys
	 * use underscores, unlike most keys here.
	 */
	public static final String KEY_MEASUREMENT_FAILED_COUNT = "Measurement_Failed_Count";
	public static final String KEY_ORIGINAL_MEASURE = "OriginalMeasure";
	public static final String KEY_MEASURE_STATUS = "MeasureStatus";
	public static final String KEY_MAX_OUTLETS = "MaxOutlets";
	public static final String KEY_SERVICE_CATEGORY = "ServiceCategory";
    public static final String KEY_DISCONNECTED_MEASUREMENT_FAIL_COUNT = "Disconnected_Measurement_Fail_Count";
    public static final String KEY_IS_REMOTELY_MEASURED = "IsRemotelyMeasured";
    public static final String KEY_SIGNAL_COMPLIANCE = "SignalCompliance";

    public static final String KEY_SIGNAL_MEASURE_UN_MEASURE = "SignalMeasureUnMeasure";

    public static final String KEY_SIGNAL_MEASURE_PASS = "SignalMeasurePass";

    public static final String KEY_SIGNAL_MEASURE_WARNING = "SignalMeasureWarning";

    public static final String KEY_SIGNAL_MEASURE_FAIL = "SignalMeasureFail";

    /**
     * Both constructors pass the tree node to BaseItem and set no entries.
     */
    public SignalMeasurement(TreeNode treeNode) {
        super(treeNode);
    }

    public SignalMeasurement(TreeNode treeNode, byte unused) {
        super(treeNode);
    }
	
    private String getMeasureCode() {
        return getValue(KEY_MEASURE_CODE);
    }

    private void setMeasureCode(String measureCode) {
        super.setValue(KEY_MEASURE_CODE, measureCode);
    }

    private String getLocationCode() {
        return getValue(KEY_LOCATION_CODE);
    }

    private void setLocationCode(String locationCode) {
        super.setValue(KEY_LOCATION_CODE, locationCode);
    }

    private String getLocationName() {
        return getValue(KEY_LOCATION_NAME);
    }

    private void setLocationName(String locationName) {
        super.setValue(KEY_LOCATION_NAME, locationName);
    }

    private String getRequiredToClose() {
        return getValue(KEY_REQUIRED_TO_CLOSE);
    }

    private void setRequiredToClose(String requiredToClose) {
        super.setValue(KEY_REQUIRED_TO_CLOSE, requiredToClose);
    }

    private String getRequiredToCancel() {
        return getValue(KEY_REQUIRED_TO_CANCEL);
    }

    private void setRequiredToCancel(String requiredToCancel) {
        super.setValue(KEY_REQUIRED_TO_CANCEL, requiredToCancel);
    }

    private String getMustInRange() {
        return getValue(KEY_MUST_IN_RANGE);
    }

    private void setMustInRange(String mustInRange) {
        super.setValue(KEY_MUST_IN_RANGE, mustInRange);
    }

    /**
     * The warning limits mark the inner edges of the two warning bands tested in isValueInWarning.
     */
    private String getMinWarnValue() {
        return getValue(KEY_MIN_WARN_VALUE);
    }

    private void setMinWarnValue(String minWarnValue) {
        super.setValue(KEY_MIN_WARN_VALUE, minWarnValue);
    }

    private String getMaxWarnValue() {
        return getValue(KEY_MAX_WARN_VALUE);
    }

    private void setMaxWarnValue(String maxWarnValue) {
        super.setValue(KEY_MAX_WARN_VALUE, maxWarnValue);
    }

    /**
     * Min and max bound the pass range and also cap the outer edges of the warning bands.
     */
    private String getMinValue() {
        return getValue(KEY_MIN_VALUE);
    }

    private void setMinValue(String minValue) {
        super.setValue(KEY_MIN_VALUE, minValue);
    }

    private String getMaxValue() {
        return getValue(KEY_MAX_VALUE);
    }

    private void setMaxValue(String maxValue) {
        super.setValue(KEY_MAX_VALUE, maxValue);
    }

    /**
     * Source of the value that updateMeasureStatus and isMeasuredValueInRange classify.
     */
    private String getMeasuredValue() {
        return getValue(KEY_MEASURED_VALUE);
    }

    private void setMeasuredValue(String measuredValue) {
        super.setValue(KEY_MEASURED_VALUE, measuredValue);
    }

    private String getMeasureDesc() {
        return getValue(KEY_MEASURE_DESC);
    }

    private void setMeasureDesc(String measureDesc) {
        super.setValue(KEY_MEASURE_DESC, measureDesc);
    }

    private String getNoManualEntry() {
        return getValue(KEY_NO_MANUAL_ENTRY);
    }

    private void setNoManualEntry(String noManualEntry) {
        super.setValue(KEY_NO_MANUAL_ENTRY, noManualEntry);
    }

    private String getOutletNum() {
        return getValue(KEY_OUTLET_NUM);
    }

    private void setOutletNum(String outletNum) {
        super.setValue(KEY_OUTLET_NUM, outletNum);
    }

    private String getMeasurementFailedCount() {
        return getValue(KEY_MEASUREMENT_FAILED_COUNT);
    }

    private void setMeasurementFailedCount(String measurementFailedCount) {
        super.setValue(KEY_MEASUREMENT_FAILED_COUNT, measurementFailedCount);
    }

    private String getOriginalMeasure() {
        return getValue(KEY_ORIGINAL_MEASURE);
    }

    private void setOriginalMeasure(String originalMeasure) {
        super.setValue(KEY_ORIGINAL_MEASURE, originalMeasure);
    }

    /**
     * Holds the localized status text written by updateMeasureStatus, not a code.
     */
    private String getMeasureStatus() {
        return getValue(KEY_MEASURE_STATUS);
    }

    private void setMeasureStatus(String measureStatus) {
        super.setValue(KEY_MEASURE_STATUS, measureStatus);
    }

    private String getMaxOutlets() {
        return getValue(KEY_MAX_OUTLETS);
    }

    private void setMaxOutlets(String maxOutlets) {
        super.setValue(KEY_MAX_OUTLETS, maxOutlets);
    }

    private String getServiceCategory() {
        return getValue(KEY_SERVICE_CATEGORY);
    }

    private void setServiceCategory(String serviceCategory) {
        super.setValue(KEY_SERVICE_CATEGORY, serviceCategory);
    }

    private String getDisconnectedMeasurementFailCount() {
        return getValue(KEY_DISCONNECTED_MEASUREMENT_FAIL_COUNT);
    }

    private void setDisconnectedMeasurementFailCount(String disconnectedMeasurementFailCount) {
        super.setValue(KEY_DISCONNECTED_MEASUREMENT_FAIL_COUNT, disconnectedMeasurementFailCount);
    }

    /**
     * updateMeasureStatus treats exactly "1" as remotely measured; any other value, null included,
     * does not count.
     */
    private String getIsRemotelyMeasured() {
        return getValue(KEY_IS_REMOTELY_MEASURED);
    }

    private void setIsRemotelyMeasured(String isRemotelyMeasured) {
        super.setValue(KEY_IS_REMOTELY_MEASURED, isRemotelyMeasured);
    }

    private void setSignalCompliance(String signalCompliance) {
        super.setValue(KEY_SIGNAL_COMPLIANCE, signalCompliance);
    }

    private String getSignalCompliance() {
        return getValue(KEY_SIGNAL_COMPLIANCE);
    }

    /**
     * Updates the value of the measuredStatus value depending on the contents
     * of the measuredValue field
     */
    public final void updateMeasureStatus() {
        // Master data is fetched from the BusinessLogic singleton on each call and supplies the
        // status text.
        MasterDataLookup masterData = BusinessLogic.getInstance().getMasterData();
        String measuredValue = getMeasuredValue();
        // With no measured value, remotely measured records get the unknown status and all others
        // the unmeasured status.
        if (measuredValue.equals("")) {
            if ("1".equals(getIsRemotelyMeasured())) {
                setMeasureStatus(masterData.getLanguageValueOrKey(KEY_SIGNAL_MEASURE_UNKNOWN));
            } else {
                setMeasureStatus(masterData.getLanguageValueOrKey(KEY_SIGNAL_MEASURE_UN_MEASURE));
            }
        } else if (isValueInWarning(measuredValue)) {
            // Warning is tested before range because any warning value also lies within min..max.
            // With min 0, max 100, minWarn 10 and maxWarn 90, a value of 95 is a warning, 50
            // passes and 120 fails.
            setMeasureStatus(masterData.getLanguageValueOrKey(KEY_SIGNAL_MEASURE_WARNING));
        } else if (isValueInRange(measuredValue)) {
            setMeasureStatus(masterData.getLanguageValueOrKey(KEY_SIGNAL_MEASURE_PASS));
        } else {
            setMeasureStatus(masterData.getLanguageValueOrKey(KEY_SIGNAL_MEASURE_FAIL));
        }
    }

    public final void incrementMeasurementFailedCount() {
        // Read, add one, write back as a decimal string: "2" becomes "3".
        int failCount = StringUtils.toIntOrZero(getMeasurementFailedCount());
        setMeasurementFailedCount(Integer.toString(failCount + 1));
    }

    private void incrementDisconnectedFailCount() {
        // Same read, add one, write back step, applied to the disconnected fail counter entry.
        int failCount = StringUtils.toIntOrZero(getDisconnectedMeasurementFailCount());
        setDisconnectedMeasurementFailCount(Integer.toString(failCount + 1));
    }

    /**
     * check if the current value of the measurement, stored in the getMeasuredValue
     * is in the compliant range
     * @return true if the measurement is compliant (within or equal range limits)
     */
    public final boolean isMeasuredValueInRange() {
        // Delegates to isValueInRange with the stored measured value, so the same inclusive limits
        // apply.
        return isValueInRange(getMeasuredValue());
    }

    /**
     * Check inside/outside with warning ranges
     */
    private boolean isMeasuredValueInWarning() {
        // Applies isValueInWarning to the stored measured value.
        return isValueInWarning(getMeasuredValue());
    }

    /**
     * check if the valueString is compliant (within or equal range limits)
     * @param valueString String representing a double
     * @return true if the measurement is compliant (within or equal range limits)
     */
    public final boolean isValueInRange(String valueString) {
        // Both limits are inclusive: with min 0 and max 100, both 0 and 100 pass while 100.5
        // fails.
        double min = StringUtils.toDoubleOrZero(this.getMinValue());
        double max = StringUtils.toDoubleOrZero(this.getMaxValue());
        double value = StringUtils.toDoubleOrZero(valueString);
        if ((value > max) || (value < min)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Check if valueString is between either upper or lower warning boundaries
     * @param valueString String representation of a double
     * @return true is value is between either upper or lower warning boundaries
     */
    public final boolean isValueInWarning(String valueString) {
        double minWarn = StringUtils.toDoubleOrZero(this.getMinWarnValue());
        double maxWarn = StringUtils.toDoubleOrZero(this.getMaxWarnValue());
        // Equal warning limits switch the warning check off, so such a record can only pass or
        // fail.
        if (minWarn == maxWarn) {
            return false;
        }
        double min = StringUtils.toDoubleOrZero(this.getMinValue());
        double max = StringUtils.toDoubleOrZero(this.getMaxValue());
        double value = StringUtils.toDoubleOrZero(valueString);
        // Two bands count as warning: above maxWarn up to and including max, and from min up to
        // but excluding minWarn. Values beyond max or below min are not warnings and fail the
        // range check too.
        if (((value > maxWarn) && (value <= max)) || ((value < minWarn) && (value >= min))) {
            return true;
        }
        return false;
    }
}
