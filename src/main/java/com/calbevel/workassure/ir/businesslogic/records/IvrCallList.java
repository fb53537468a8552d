package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.framework.model.TreeNode;
import com.calbevel.workassure.ir.framework.util.DateUtils;

import java.util.List;

/**
 * List of the IVR call records; returns them sorted by time of call and
 * logs new manual calls.
 */
final class IvrCallList
		extends BaseItemSet {

	/**
	 * Key of the old field for the call type.
	 */
	private static final String TYPE_OF_CALL = "TypeOfCall";

	/**
	 * Key of the old field for the call status.
	 */
	private static final String CALL_STATUS_KEY = "CallStatus";

	/**
	 * Key of the old field for the comments.
	 */
	private static final String COMMENTS_KEY = "Comments";

	/**
	 * Key of the old field for the contact name.
	 */
	private static final String CONTACT_NAME_KEY = "ContactName";

	/**
	 * Key of the old field for the phone number.
	 */
	private static final String PHONE_NUMBER_KEY = "PhoneNumber";

	/**
	 * Creates an item for the given node.
	 * 
	 * @param model TreeNode for this record.
	 * @return created record.
	 */
	@Override
	protected final BaseItem createItem(final TreeNode model,
			final boolean forceCreation) {
		// Every node yields a new IvrCallRecord, whatever forceCreation is.
		return new IvrCallRecord(model, (byte) 0);
	}

	public IvrCallList(final TreeNode model, final boolean isParsingRecord) {
		super(model, true, isParsingRecord);
		// Undo is turned off after super() so that it applies to the model the base class holds.
		getModel().setUndo(false);
	}

	/**
	 * Creates an IVR call record for the given node.
	 * 
	 * @param node the node of the record
	 * @return created record
	 */
	private static IvrCallRecord addItem(final TreeNode node) {
		return new IvrCallRecord(node, (byte) 0);
	}

	/**
	 * Replaces the items of this list with those of the given list.
	 * @param source
	 * 		list to copy the items from.
	 */
	private void reload(final IvrCallList source) {
		clearItems();
		// The list is cleared first, so the result holds only the items of source rather than a
		// merge of both lists.
		addAllFrom(source);
	}

	/**
	 * @param ri RequestInfo		RequestInfo object from Business Logic
	 * @param wo WorkOrder			WorkOrder
	 * @see RequestInfo 			RequestInfo
	 */
	public final void handleAction(final RequestInfo ri, final WorkOrder2 wo) {
		String action = ri.getAction();

		// An empty action is handled the same way as "ActionRead".
		if ("".equals(action) || action.equals("ActionRead")) {
			// The sort spec is the field key followed by " str_asc"; the sorted list becomes the
			// status items.
			final List parents = JobUtil.sortList(this.getItems(),
					new String[] { IvrCallRecord.TIME_OF_CALL + " str_asc" });
		    ri.getStatus().setResults(parents);

		} else if (action.equals("ActionLogManualCall")) {
			// Manual calls are logged only in "FE" edit mode; in any other mode this action does
			// nothing.
			String mode =  wo.getValue("EditMode");

			// We are in edit mode.
			if (mode.equals("FE")) {

				// UPDATE TIME OF CALL ONLY IF EDIT MODE.
				final EquipmentNode newnode = new EquipmentNode("LOG_MANUAL_CALL");
				newnode.setWorkOrder(wo);
                // Inputs are copied before TimeOfCall is set, so the current time replaces any
                // TimeOfCall value the copy may have set.
                JobUtil.copyParamsMode(ri.getInputs(), newnode, false);
                newnode.setValue("TimeOfCall", DateUtils.formatNow());
			    BusinessLogic.getInstance().sendText(newnode);
			}
		}
	}

	/**
	 * Copies the values of the old fields (TypeOfCall etc.) into the IVR
	 * fields of every item.
	 */
	private void refreshIvrFields() {
		final List<IvrCallRecord> items = this.listItems();
		// Each item is an IvrCallRecord because createItem builds only that type.
		for (final IvrCallRecord item : items) {
			// Each IVR field is overwritten with whatever value the old key returns.
			item.setValue(IvrCallRecord.IVR_CALL_TYPE,
					item.getValue(TYPE_OF_CALL));
			item.setValue(IvrCallRecord.IVR_CALL_STATUS,
					item.getValue(CALL_STATUS_KEY));
			item.setValue(IvrCallRecord.IVR_COMMENTS,
					item.getValue(COMMENTS_KEY));
			item.setValue(IvrCallRecord.IVR_CONTACT_NAME,
					item.getValue(CONTACT_NAME_KEY));
			item.setValue(IvrCallRecord.PHONE_CALLED,
					item.getValue(PHONE_NUMBER_KEY));
		}
	}

	/**
	 * Returns the list sorted by time of call.
	 * 
	 * @param ri RequestInfo		RequestInfo object from Business Logic
	 * @see RequestInfo 			RequestInfo
	 */
	private void sendSortedList(final RequestInfo ri) {
		final List parents = JobUtil.sortList(this.getItems(), new String[] { IvrCallRecord.TIME_OF_CALL + " str_asc" });
		ri.getStatus().setResults(parents);
	}

	/**
	 * Logs a new manual call. This is only allowed in FE mode.
	 * 
	 * @param ri Job request
	 * @param wo WorkOrder
	 */
	private static void logManualCall(final RequestInfo ri, final WorkOrder2 wo) {
		final String mode =  wo.getValue("EditMode");

		// These are the same steps as the ActionLogManualCall branch of handleAction.
		if (mode.equals("FE")) {
			final EquipmentNode newnode = new EquipmentNode("LOG_MANUAL_CALL");
			newnode.setWorkOrder(wo);
            JobUtil.copyParamsMode(ri.getInputs(), newnode, false);
            newnode.setValue("TimeOfCall", DateUtils.formatNow());
		    BusinessLogic.getInstance().sendText(newnode);
		}
	}

}
