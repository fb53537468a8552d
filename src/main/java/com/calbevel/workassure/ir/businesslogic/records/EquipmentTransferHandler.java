/*
 * Holds a work order's equipment transfer entries as TransferRecord items in a BaseItemSet over a
 * tree folder, with undo switched off on the model. handleTransferAction chooses by request action
 * name: a read returns the items sorted by outlet, and the two request actions send a named text
 * message for the work order. sendTransferConfirmation and sendTransferListResponse copy the
 * request's transfer entries into this set, set flags on the response order, save it, and add a
 * notification for the user. The notification text is the request's SMS error, or a localized
 * message when that error is empty.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.framework.model.TreeNode;
import java.util.List;

public final class EquipmentTransferHandler extends BaseItemSet {
	/**
	 * Any item still matching this filter makes the confirmation report the transfer as not
	 * completed.
	 */
	private static final String PENDING_TRANSFER_QUERY = "TransferStatus = 'N'";
	private static final String MSG_CONFIRM_TRANSFER = "MsgConfirmEquipTransfer";
	private static final String MSG_ERR_NOT_TRANSFERRED = "MsgErrEquipNotTransfered";
	private static final String MSG_CONFIRM_TRANSFER_RESP = "MsgConfirmEquipTransferResp";
	private static final String MSG_CONFIRM_TRANSFER_RECV = "MsgConfirmEquipTransferRecv";
	private static final String MSG_CONFIRM_TRANSFER_LIST_RESP = "MsgConfirmEquipTransferListResp";
	/**
	 * The sort key is handed to JobUtil.sortList when the list is returned for a read.
	 */
	private static final String OUTLET_NUM_SORT = "OutletNum num_asc";
	private static final String DEFAULT_CATEGORY = "Default";

	/**
	 * create an item
	 */
	@Override
	protected final BaseItem createItem(TreeNode node, boolean fromExFolder) {
		// Every node becomes a TransferRecord. The fromExFolder flag is not used.
		return new TransferRecord(node, (byte)0);
	}

	/**
	 * create the handler with undo disabled on the model
	 */
	public EquipmentTransferHandler(TreeNode folder, boolean notUndo) {
		super(folder, true, notUndo);
		// Undo is forced off after the super constructor runs, whatever notUndo says.
		super.getModel().setUndo(false);
	}

	
	/**
	 * create an item for the node
	 * @param node
	 * @return
	 */
	private static TransferRecord addItem(TreeNode node) {
		return new TransferRecord(node, (byte)0);
	}
	
	/**
	 * perform the requested action
	 * @param info
	 */
	public final void handleTransferAction(RequestInfo info, WorkOrder2 workOrder) {
		String action = info.getAction();
		// A blank action and "ActionRead" both return the list. An action name that matches none
		// of the branches does nothing.
		if ("".equals(action) || action.equals("ActionRead"))
			sendTransferList(info);
		else if (action.equals("ActionRequestEquipment"))
			requestTransferList(workOrder);
		else if (action.equals("ActionTransferEquipment"))
			requestEquipmentTransfer(workOrder);
	}
	
	/**
	 * send the equipment transfer confirmation
	 * @param request
	 * @param response
	 * @param user
	 */
	public final void sendTransferConfirmation(WorkOrder2 request, WorkOrder2 response, UserContext user) {
		// Clearing first means the pending search below sees only the records copied from this
		// request.
		super.clearItems();
		
		super.addAllFrom(request.getEquipmentTransfer());
		String confirmMessage;
		MasterDataLookup lookup = BusinessLogic.getInstance().getMasterData();
		TransferRecord pending = (TransferRecord)JobUtil.findFirstJob(this, PENDING_TRANSFER_QUERY);
		// TransferCompleted is "1" only when no record has TransferStatus "N".
		if (pending == null) {
			response.setValue("TransferCompleted", "1");
			confirmMessage = lookup.getLanguageValueOrKey(MSG_CONFIRM_TRANSFER);
		} else {
			response.setValue("TransferCompleted", "0");
			confirmMessage = lookup.getLanguageValueOrKey(MSG_ERR_NOT_TRANSFERRED);
		}
		// The response is saved before the notification that refers to it is added.
		response.save();
		String smsError = request.getValue("SMSError");
		// A non-empty SMS error from the request replaces the localized confirmation text.
		if (smsError.equals(""))
			smsError = confirmMessage;
		// send
		user.addWorkOrderNotification(DEFAULT_CATEGORY, lookup.getLanguageValueOrKey(MSG_CONFIRM_TRANSFER_RESP), 
				smsError, request.getValue("StatusDateTime"), response);
	}
	
	/**
	 * send transfer list response
	 * @param request
	 * @param response
	 * @param user
	 */
	public final void sendTransferListResponse(WorkOrder2 request, WorkOrder2 response, UserContext user) {
		super.addAllFrom(request.getEquipmentTransfer());
		// TransferFlags is copied from the request unchanged. Unlike the confirmation path, the
		// item set is not cleared before adding.
		response.setValue("TransferFlags", request.getValue("TransferFlags"));
		response.save();
		MasterDataLookup lookup = BusinessLogic.getInstance().getMasterData();
		String smsError = request.getValue("SMSError");
		if (smsError.equals(""))
			smsError = lookup.getLanguageValueOrKey(MSG_CONFIRM_TRANSFER_RECV);
		user.addWorkOrderNotification(DEFAULT_CATEGORY, lookup.getLanguageValueOrKey(MSG_CONFIRM_TRANSFER_LIST_RESP), 
				smsError, request.getValue("StatusDateTime"), response);
	}
	
	// *****************************************************************************
	// **                                  ACTIONS 
	// *****************************************************************************
	
	/**
	 * send transfer list
	 * @param info
	 */
	private void sendTransferList(RequestInfo info) {
		// The sorted list becomes the results of the request's status.
		List list = JobUtil.sortList(super.getItems(), new String[]{OUTLET_NUM_SORT});
		info.getStatus().setResults(list);
	}
	
	/**
	 * request transfer list
	 * @param workOrder
	 */
	private static void requestTransferList(WorkOrder2 workOrder) {
		// Sends the named text for the work order through BusinessLogic; nothing here waits for or
		// reads a reply.
		BusinessLogic.getInstance().sendTextAs(workOrder, "REQUEST_TRANSFER_LIST");
	}
	
	/**
	 * request equipment transfer
	 * @param workOrder
	 */
	private static void requestEquipmentTransfer(WorkOrder2 workOrder) {
		BusinessLogic.getInstance().sendTextAs(workOrder, "REQUEST_EQUIPMENT_TRANSFER");
	}
}
