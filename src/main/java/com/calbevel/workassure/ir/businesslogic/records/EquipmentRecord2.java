/*
 * Wraps one equipment node of a work order and reads and writes its fields by name through
 * BaseItem's getValue and setValue. Each public update method reads the record's ACTION,
 * ORIGINAL_STATE and related fields and stores a derived value back as a string: a display confirm
 * flag, an equipment-hittable flag or a confirmation code. updateEquipHittable and updateConfirmed
 * also consult the master data held by the BusinessLogic singleton, and updateEquipHittable passes
 * the work order's SMSBUID value. Because every rule keys off ACTION, anything that rewrites
 * ACTION must run before the update methods, or their results describe the old action.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.model.TreeNode;

/**
 * the equipment record item
 */
final class EquipmentRecord2 extends BaseItem {
	// fields
	public static final String EQUIPMENT_ID = "EquipmentID";
	/**
	 * Each constant is the child key in the backing node that getValue and setValue use, so
	 * renaming one changes which node value the record reads and writes.
	 */
	public static final String OUTLET_NUM = "OutletNum";
	public static final String EQUIPMENT_TYPE = "EquipmentType";
	public static final String EQUIP_HIT_FLAG = "EquipHitFlag";
	public static final String EQUIP_ID_REQUIRED = "EquipIDRequired";
	public static final String EQUIP_LOC_CODE = "EquipLocCode";
	public static final String ACTION = "Action";
	public static final String EQUIP_LOC_CODE_DESC = "EquipLocCodeDesc";
	public static final String SMS_ERROR = "SMSError";
	public static final String ERROR_FLAG = "ErrorFlag";
	public static final String EQUIP_RETURN_REASON = "EquipReturnReason";
	public static final String EQUIP_RETURN_COMMENT = "EquipReturnComment";
	public static final String EQUIP_INFO_1 = "EquipInfo1";
	public static final String EQUIP_INFO_2 = "EquipInfo2";
	public static final String EQUIP_INFO_3 = "EquipInfo3";
	public static final String EQUIP_INFO_4 = "EquipInfo4";
	public static final String EQUIP_INFO_5 = "EquipInfo5";
	public static final String EQUIP_INFO_6 = "EquipInfo6";
	public static final String SERVICE_CATEGORY = "ServiceCategory";
	public static final String EQUIP_MAKE = "EquipMake";
	public static final String EQUIP_MODEL = "EquipModel";
	public static final String ORIGINAL_STATE = "OriginalState";
	public static final String ORIGINAL_OUTLET_NUM = "OriginalOutletNum";
	public static final String EQUIP_OWNER = "EquipOwner";
	public static final String EQUIP_OWNER_DESC = "EquipOwnerDesc";
	public static final String REMOTELY_MEASURABLE = "RemotelyMeasurable";
	public static final String REMOTE_MEASURE_ADDRESS = "RemoteMeasureAddress";
	public static final String EQUIPMENT_FEE = "EquipmentFee";
	
	/**
	 * DISPLAY_FLAG, DISPLAY_EQUIP_CONFIRM, IS_EQUIP_HITTABLE, CONFIRMED, EQUIP_TYPE_DESC and
	 * EQUIP_SUB_TYPE are written by the methods below from other fields, not only read.
	 */
	public static final String HIT_TYPE = "HitType";
	public static final String HIT_DATA_1 = "HitData1";
	public static final String HIT_DATA_2 = "HitData2";
	public static final String HIT_DATA_3 = "HitData3";
	public static final String EQUIP_TYPE_DESC = "EquipTypeDesc";
	public static final String IS_EQUIP_HITTABLE = "IsEquipHittable";
	public static final String CONFIRMED = "Confirmed";
	public static final String DISPLAY_FLAG = "DisplayFlag";
	public static final String DISPLAY_EQUIP_CONFIRM = "DisplayEquipConfirm";
	public static final String IS_REMOTE_CONFIRMED = "IsRemoteConfirmed";
	public static final String EQUIP_SUB_TYPE = "EquipSubType";
	
	/**
	 * These codes are compared against ACTION and ORIGINAL_STATE values. EMPTY_VALUE and
	 * BLANK_STATE are the same string, and so are NO_FLAG and NO_STATE, so the methods below mix
	 * them freely in equals checks.
	 */
	public static final String ACTION_ACTIVE = "*";
	public static final String ACTION_ADD = "+";
	public static final String ACTION_REMOVE = "-";
	public static final String EMPTY_VALUE = "";
	public static final String ACTION_PENDING = "!";
	public static final String STATE_HASH = "#";
	public static final String STATE_EQUALS = "=";
	public static final String NO_FLAG = "N";
	public static final String BLANK_STATE = "";
	public static final String YES_FLAG = "Y";
	public static final String NO_STATE = "N";
	public static final String STATE_SENT = "S";
	public static final String STATE_DONE = "D";
	public static final String STATE_ERROR = "E";
	
	/**
	 * String.format templates that paste the raw field value between the quotes: an equipment type
	 * of X becomes "EquipType = 'X'", and action * with state = becomes "Action = '*' AND
	 * OriginalState = '='".
	 */
	private static final String EQUIP_TYPE_QUERY = "EquipType = '%s'";
	private static final String ACTION_STATE_QUERY = "Action = '%s' AND OriginalState = '%s'";
	
	/**
	 * Both constructors only pass the node to BaseItem. This one is private, so code outside the
	 * class must use the two-argument form.
	 */
	private EquipmentRecord2(TreeNode node) {
		super(node);
	}
	
	/**
	 * ctor with dummy parameter, called by super class
	 * @param dummy
	 */
	public EquipmentRecord2(TreeNode node, byte dummy){
		// The byte argument is ignored; it only tells this public overload apart from the private
		// one.
		super(node);
	}
	
	/**
	 * The private getter and setter pairs below each wrap getValue or setValue for a single key.
	 * The logic methods further down call getValue and setValue with the key constants directly.
	 */
	private String getEquipmentId(){
		return getValue(EQUIPMENT_ID);
	}
	
	private void setEquipmentId(String value){
		setValue(EQUIPMENT_ID, value);
	}
	
	private String getOutletNum(){
		return getValue(OUTLET_NUM);
	}
	
	private void setOutletNum(String value){
		setValue(OUTLET_NUM, value);
	}
	
	private String getEquipmentType(){
		return getValue(EQUIPMENT_TYPE);
	}
	
	private void setEquipmentType(String value){
		setValue(EQUIPMENT_TYPE, value);
	}
	
	private String getEquipHitFlag(){
		return getValue(EQUIP_HIT_FLAG);
	}
	
	private void setEquipHitFlag(String value){
		setValue(EQUIP_HIT_FLAG, value);
	}
	
	private String getEquipIdRequired(){
		return getValue(EQUIP_ID_REQUIRED);
	}
	
	private void setEquipIdRequired(String value){
		setValue(EQUIP_ID_REQUIRED, value);
	}
	
	private String getEquipLocCode(){
		return getValue(EQUIP_LOC_CODE);
	}
	
	private void setEquipLocCode(String value){
		setValue(EQUIP_LOC_CODE, value);
	}
	
	private String getAction(){
		return getValue(ACTION);
	}
	
	private void setAction(String value){
		setValue(ACTION, value);
	}
	
	private String getEquipLocCodeDesc(){
		return getValue(EQUIP_LOC_CODE_DESC);
	}
	
	private void setEquipLocCodeDesc(String value){
		setValue(EQUIP_LOC_CODE_DESC, value);
	}
	
	private String getSmsError(){
		return getValue(SMS_ERROR);
	}
	
	private void setSmsError(String value){
		setValue(SMS_ERROR, value);
	}
	
	private String getErrorFlag(){
		return getValue(ERROR_FLAG);
	}
	
	private void setErrorFlag(String value){
		setValue(ERROR_FLAG, value);
	}
	
	private String getEquipReturnReason(){
		return getValue(EQUIP_RETURN_REASON);
	}
	
	private void setEquipReturnReason(String value){
		setValue(EQUIP_RETURN_REASON, value);
	}
	
	private String getEquipReturnComment(){
		return getValue(EQUIP_RETURN_COMMENT);
	}
	
	private void setEquipReturnComment(String value){
		setValue(EQUIP_RETURN_COMMENT, value);
	}
	
	private String getEquipInfo1(){
		return getValue(EQUIP_INFO_1);
	}
	
	private void setEquipInfo1(String value){
		setValue(EQUIP_INFO_1, value);
	}
	
	private String getEquipInfo2(){
		return getValue(EQUIP_INFO_2);
	}
	
	private void setEquipInfo2(String value){
		setValue(EQUIP_INFO_2, value);
	}
	
	private String getEquipInfo3(){
		return getValue(EQUIP_INFO_3);
	}
	
	private void setEquipInfo3(String value){
		setValue(EQUIP_INFO_3, value);
	}
	
	private String getEquipInfo4(){
		return getValue(EQUIP_INFO_4);
	}
	
	private void setEquipInfo4(String value){
		setValue(EQUIP_INFO_4, value);
	}
	
	private String getEquipInfo5(){
		return getValue(EQUIP_INFO_5);
	}
	
	private void setEquipInfo5(String value){
		setValue(EQUIP_INFO_5, value);
	}
	
	private String getEquipInfo6(){
		return getValue(EQUIP_INFO_6);
	}
	
	private void setEquipInfo6(String value){
		setValue(EQUIP_INFO_6, value);
	}
	
	private String getServiceCategory(){
		return getValue(SERVICE_CATEGORY);
	}
	
	private void setServiceCategory(String value){
		setValue(SERVICE_CATEGORY, value);
	}

	private String getEquipMake(){
		return getValue(EQUIP_MAKE);
	}
	
	private void setEquipMake(String value){
		setValue(EQUIP_MAKE, value);
	}
	
	private String getEquipModel(){
		return getValue(EQUIP_MODEL);
	}
	
	private void setEquipModel(String value){
		setValue(EQUIP_MODEL, value);
	}
	
	private String getOriginalState(){
		return getValue(ORIGINAL_STATE);
	}
	
	private void setOriginalState(String value){
		setValue(ORIGINAL_STATE, value);
	}
	
	private String getOriginalOutletNum(){
		return getValue(ORIGINAL_OUTLET_NUM);
	}
	
	private void setOriginalOutletNum(String value){
		setValue(ORIGINAL_OUTLET_NUM, value);
	}
	
	private String getEquipOwner(){
		return getValue(EQUIP_OWNER);
	}
	
	private void setEquipOwner(String value){
		setValue(EQUIP_OWNER, value);
	}
	
	private String getEquipOwnerDesc(){
		return getValue(EQUIP_OWNER_DESC);
	}
	
	private void setEquipOwnerDesc(String value){
		setValue(EQUIP_OWNER_DESC, value);
	}
	
	private String getRemotelyMeasurable(){
		return getValue(REMOTELY_MEASURABLE);
	}
	
	private void setRemotelyMeasurable(String value){
		setValue(REMOTELY_MEASURABLE, value);
	}
	
	private String getRemoteMeasureAddress(){
		return getValue(REMOTE_MEASURE_ADDRESS);
	}
	
	private void setRemoteMeasureAddress(String value){
		setValue(REMOTE_MEASURE_ADDRESS, value);
	}
	
	private String getEquipmentFee(){
		return getValue(EQUIPMENT_FEE);
	}
	
	private void setEquipmentFee(String value){
		setValue(EQUIPMENT_FEE, value);
	}
	
	private String getHitType(){
		return getValue(HIT_TYPE);
	}
	
	private void setHitType(String value){
		setValue(HIT_TYPE, value);
	}
	
	private String getHitData1(){
		return getValue(HIT_DATA_1);
	}
	
	private void setHitData1(String value){
		setValue(HIT_DATA_1, value);
	}
	
	private String getHitData2(){
		return getValue(HIT_DATA_2);
	}
	
	private void setHitData2(String value){
		setValue(HIT_DATA_2, value);
	}
	
	private String getHitData3(){
		return getValue(HIT_DATA_3);
	}
	
	private void setHitData3(String value){
		setValue(HIT_DATA_3, value);
	}
	
	private String getEquipTypeDesc(){
		return getValue(EQUIP_TYPE_DESC);
	}
	
	private void setEquipTypeDesc(String value){
		setValue(EQUIP_TYPE_DESC, value);
	}
	
	private String getIsEquipHittable(){
		return getValue(IS_EQUIP_HITTABLE);
	}
	
	private void setIsEquipHittable(String value){
		setValue(IS_EQUIP_HITTABLE, value);
	}
	
	private String getConfirmed(){
		return getValue(CONFIRMED);
	}
	
	private void setConfirmed(String value){
		setValue(CONFIRMED, value);
	}
	
	private String getDisplayFlag(){
		return getValue(DISPLAY_FLAG);
	}
	
	private void setDisplayFlag(String value){
		setValue(DISPLAY_FLAG, value);
	}
	
	private String getDisplayEquipConfirm(){
		return getValue(DISPLAY_EQUIP_CONFIRM);
	}
	
	private void setDisplayEquipConfirm(String value){
		setValue(DISPLAY_EQUIP_CONFIRM, value);
	}
	
	private String getIsRemoteConfirmed(){
		return getValue(IS_REMOTE_CONFIRMED);
	}
	
	private void setIsRemoteConfirmed(String value){
		setValue(IS_REMOTE_CONFIRMED, value);
	}
	
	private String getEquipSubType(){
		return getValue(EQUIP_SUB_TYPE);
	}
	
	private void setEquipSubType(String value){
		setValue(EQUIP_SUB_TYPE, value);
	}
	
	/**
	 * return true if equipment had been changed, either the type or the equipment id has been changed
	 * @param equipmentType
	 * @param equipmentId
	 * @return
	 */
	private boolean isMismatchedEquipment(String equipmentType, String equipmentId){
		String currentType = getValue(EQUIPMENT_TYPE);
		String currentId = getValue(EQUIPMENT_ID);
		// Only a record whose action is ACTION_ACTIVE can count as mismatched; any other action
		// gives false whatever the values. Both checks ignore case, so type "ab" against stored
		// "AB" with the same id gives false. Both arguments must be non-null because
		// equalsIgnoreCase is called on them.
		boolean result = getValue(ACTION).equals(ACTION_ACTIVE) && 
				           (!equipmentType.equalsIgnoreCase(currentType) || !equipmentId.equalsIgnoreCase(currentId));
		return result;
	}
	
	private void convertPendingToSent(){
		// Only ACTION_PENDING is rewritten; other actions are left alone. This changes ACTION, so
		// calling it before syncOriginalOutletNum changes that method's outcome: a pending record
		// always syncs, but once it is converted to active it syncs only when SMS_ERROR is empty
		// and ORIGINAL_STATE is "N" or "#".
		if (getValue(ACTION).equals(ACTION_PENDING)){
			setValue(ACTION, ACTION_ACTIVE);
		}
	}
	
	/**
	 * sync original outlet
	 * sets the original outlet to the current outlet if action is "!" or
	 * sms error is blank and the action is * with ORIGIN state "N" or "#"
	 */
	private void syncOriginalOutletNum(){
		boolean sync = false;
		String action = getValue(ACTION);
		// A pending action always copies the outlet. An active action copies it only when there is
		// no SMS error and the original state is NO_FLAG or STATE_HASH. For example, action "*"
		// with state "=" leaves ORIGINAL_OUTLET_NUM unchanged, and every other action leaves it
		// unchanged too.
		if (action.equals(ACTION_PENDING)){
			sync = true;
		}else if (action.equals(ACTION_ACTIVE)){
			String smsError = getValue(SMS_ERROR);
			String originState = getValue(ORIGINAL_STATE);
			if (smsError.equals("") && (originState.equals(NO_FLAG) || originState.equals(STATE_HASH))){
				sync = true;
			}
		}
		if (sync){
			setValue(ORIGINAL_OUTLET_NUM, getValue(OUTLET_NUM));
		}
	}
	
	/**
	 * update display equip confirm
	 */
	public final void updateDisplayEquipConfirm() {
		// The default is "0". It becomes "1" only when the state is "#", the action is blank or
		// "+", and EQUIP_ID_REQUIRED is exactly "0". Action "*" with state "#" therefore stays
		// "0".
		String value = "0";
		String action = getValue(ACTION);
		String originState = getValue(ORIGINAL_STATE);
		
		if (originState.equals(STATE_HASH) && (action.equals(BLANK_STATE) || action.equals(ACTION_ADD))
				&& getValue(EQUIP_ID_REQUIRED).equals("0")) {
			value = "1";
		}
		setValue(DISPLAY_EQUIP_CONFIRM, value);
	}
	
	/**
	 * This is true for ACTION_ACTIVE or ACTION_ADD, or for a blank action on a "#" state.
	 * ACTION_REMOVE and ACTION_PENDING give false. updateDisplayFlag and isActionActive apply the
	 * same condition.
	 */
	boolean isDisplayActive(){
		String action = getValue(ACTION);
		String originalState = getValue(ORIGINAL_STATE);
		return ( action.equals(ACTION_ACTIVE) || 
				         action.equals(ACTION_ADD) || 
				         (action.equals(BLANK_STATE) && (originalState.equals(STATE_HASH))));
	}
	
	/**
	 * update display flag
	 */
	private void updateDisplayFlag(){
		String action = getValue(ACTION);
		String originalState = getValue(ORIGINAL_STATE);
		String result;
		// The condition is stored as "1" or "0". Action "!" gives "0", and a blank action with
		// state "N" also gives "0".
		boolean isDisplayActive = action.equals(ACTION_ACTIVE) || 
				         action.equals(ACTION_ADD) || 
				         (action.equals(BLANK_STATE) && (originalState.equals(STATE_HASH)));
		if (isDisplayActive){
			result = "1";
		}else{
			result = "0";
		}
		setValue(DISPLAY_FLAG, result);
	}
	
	/**
	 * load from equipment type
	 * @param workOrder the work order holding the SMS BU
	 */
	private void loadEquipTypeInfo(WorkOrder2 workOrder){
		String desc = EMPTY_VALUE;
		String equipSubType = EMPTY_VALUE;
		// When master data has no row, desc stays empty and EQUIP_TYPE_DESC falls back to the raw
		// equipment type. A row whose description is empty also falls back. EQUIP_SUB_TYPE is
		// overwritten in every case and is cleared when there is no row.
		Lookup equipRow = BusinessLogic.getInstance().getMasterData().
				getEquipmentTypeRow(workOrder.getValue("SMSBUID"), 
						                                  String.format(EQUIP_TYPE_QUERY, getValue(EQUIPMENT_TYPE)));
		if (equipRow != null){
			desc = equipRow.getValue(EQUIP_TYPE_DESC);
			equipSubType = equipRow.getValue(EQUIP_SUB_TYPE);
		}
		if (desc.equals(EMPTY_VALUE)){
			setValue(EQUIP_TYPE_DESC, getValue(EQUIPMENT_TYPE));
		}else{
			setValue(EQUIP_TYPE_DESC, desc);
		}
		setValue(EQUIP_SUB_TYPE, equipSubType);
	}
	
	/**
	 * update equipment hittable associated with the work order
	 * @param workOrder
	 */
	public final void updateEquipHittable(WorkOrder2 workOrder){
		String equipId = getValue(EQUIPMENT_ID);
		// Defaults to "0". It is only raised to "1" below.
		String hittable  = "0";
		// get the SMSBU from work order
		boolean isBoxHitUnconfirmEquip = BusinessLogic.getInstance().getMasterData().isBoxHitUnconfirmEquip(workOrder.getValue("SMSBUID"));
		boolean trueCondition = false;
		// When the master data flag is set for the work order's SMSBUID, the action and state
		// check is skipped entirely.
		if (isBoxHitUnconfirmEquip){
			trueCondition = true;
		}else{
			String action = getValue(ACTION);
			String originState = getValue(ORIGINAL_STATE);
			// Otherwise added records, and records with a blank action on a "#" state, can never
			// be hittable.
			trueCondition = (!action.equals(ACTION_ADD) && !(action.equals(BLANK_STATE) && originState.equals(STATE_HASH)));
		}
		if (trueCondition){
			String equipHitFlag = getValue(EQUIP_HIT_FLAG);
			// EQUIP_HIT_FLAG must be exactly "1" and the equipment id must be non-empty. For
			// example, with the flag off and action "*", id "A1" and hit flag "1" give "1", while
			// action "+" gives "0".
			if (equipHitFlag.equals("1") && !equipId.equals(EMPTY_VALUE)){
				hittable = "1";
			}
		}
		setValue(IS_EQUIP_HITTABLE, hittable);
	}
	
	/**
	 * populate confirmed
	 */
	public final void updateConfirmed() {
		String confirmLookupKey;
		String originState = getValue(ORIGINAL_STATE);
		String action = getValue(ACTION);
		String smsError = getValue(SMS_ERROR);
		String defaultConfirmString;

		// The branch order matters. An SMS error wins over any action and blanks the action used
		// for the lookup. Traces: action "*" with state "=" gives key STATE_DONE and default "=";
		// a blank action with state "N" gives key YES_FLAG and the action becomes "*"; action "-"
		// gives key NO_FLAG and the action becomes "+".
		if (!smsError.equals(EMPTY_VALUE)) {
			confirmLookupKey = STATE_ERROR;
			action = EMPTY_VALUE;
			defaultConfirmString = EMPTY_VALUE;
		} else if (action.equals(EMPTY_VALUE) && originState.equals(STATE_HASH)) {
			confirmLookupKey = STATE_SENT;
			defaultConfirmString = originState;
		} else if (action.equals(ACTION_ACTIVE) && originState.equals(STATE_EQUALS)) {
			confirmLookupKey = STATE_DONE;
			defaultConfirmString = originState;
		} else if (action.equals(ACTION_ACTIVE) || action.equals(EMPTY_VALUE)) {
			confirmLookupKey = YES_FLAG;
			action = ACTION_ACTIVE;
			defaultConfirmString = EMPTY_VALUE;
		} else {
			confirmLookupKey = NO_FLAG;
			action = ACTION_ADD;
			defaultConfirmString = NO_FLAG;
		}
		// The arguments are positional. defaultConfirmString fills lookupConfirmedValue's
		// originalState parameter, and confirmLookupKey becomes the fallback. So the "*" / "="
		// case queries "Action = '*' AND OriginalState = '='" and stores "D" when master data
		// returns nothing.
		String confirmString = lookupConfirmedValue(action, defaultConfirmString, confirmLookupKey);
		setValue(CONFIRMED, confirmString);
	}
	
	/**
	 * lookup the value of confirm key
	 * @param action
	 * @param originalState
	 * @param defaultValue
	 * @return
	 */
	public static String lookupConfirmedValue(String action, String originalState, String defaultValue){
		// The master data display code is returned unless it is the empty string, in which case
		// the caller's default is returned.
		String result = defaultValue;
		String tempResult = BusinessLogic.getInstance().getMasterData().
				            getConfirmationDisplayCode(String.format(ACTION_STATE_QUERY, action, originalState));
		if (!tempResult.equals(EMPTY_VALUE)){
			result = tempResult;
		}
		return result;
	}
	
	/**
	 * return true if has equipID AND remote measurable, and if the action is not blank, not -, and
	 * the Original State is not equal to "="
	 * @return
	 */
	public final boolean isEligibleForRemoteMeasure() {
		boolean result = false;
		// All five checks must hold. Id "A1", measurable "1", action "*" and state "#" give true.
		// The same record with action "-" or state "=" gives false.
		if (!getValue(EQUIPMENT_ID).equals(EMPTY_VALUE) && getValue(REMOTELY_MEASURABLE).equals("1")
				&& !getValue(ACTION).equals(BLANK_STATE) && !getValue(ACTION).equals(ACTION_REMOVE)
				&& !getValue(ORIGINAL_STATE).equals(STATE_EQUALS)) {
			result = true;
		}
		return result;
	}
	
	/**
	 * A static form of the isDisplayActive condition that takes the action and state as arguments
	 * instead of reading them from the node.
	 */
	private static boolean isActionActive(String action, String originalState){
		return (action.equals(ACTION_ACTIVE) || 
				         action.equals(ACTION_ADD) || 
				         (action.equals(BLANK_STATE) && (originalState.equals(STATE_HASH))));
	}
	
}
