/*
 * Holds a work order's service entries, each identified by service code and outlet, and applies
 * client requests to them. handleAction dispatches on the action string: a read sends the list
 * sorted by outlet then category, an undo recalculates, an add creates an entry for a new code and
 * outlet pair, an edit changes an entry in place or moves it to another outlet, and an equipment
 * move moves, swaps or copies an outlet's services. Entries are found by formatting filter strings
 * for JobUtil.findFirstJob. After a non-bulk request leaves the job dirty, the job is saved.
 * mergeFrom folds local changes into another list and takes its contents.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.model.TreeNode;
import com.calbevel.workassure.ir.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class ServiceRecordList extends BaseItemSet {

	/**
	 * Filter templates filled by String.format with raw values between single quotes; the code and
	 * outlet pair is what the add, edit, move and merge paths treat as a record's identity.
	 */
	private static final String queryByCodeAndOutlet = "ServiceCode = '%s' AND OutletNum = '%s'";
	private static final String queryByOutletAndMap = "OutletNum = '%s' AND OutletMap = '%s'";
	/**
	 * wildcard and ownMapCode are the two OutletMap values the shortfall filters pass, with
	 * zeroValue as the outlet. zeroValue is also the text counts are reset to and compared
	 * against, so a count stored as "00" or "" does not pass the string tests for zero.
	 */
	private static final String wildcard = "*";
	private static final String ownMapCode = "O";
	private static final String zeroValue = "0";
	/**
	 * Sort specs for JobUtil.sortList, each a field name followed by an order keyword.
	 */
	private static final String sortByOutlet = "OutletNum num_asc";
	private static final String sortByCategory = "ServiceCategory str_asc";
	/**
	 * Message key reported together with the clashing record when an add or edit would give two
	 * records the same code and outlet.
	 */
	private static final String errDuplicateService = "MsgErrDupService";
	private static final String campaignCodeKey = "CampaignCode";
	private static final String campaignDescKey = "CampaignDesc";

	/**
	 * Undo is turned on for the model as soon as the base is built, ahead of any request handled
	 * here.
	 */
	public ServiceRecordList(TreeNode model, boolean isRoot) {
		super(model, true, isRoot);
		getModel().setUndo(true);
	}

	/**
	 * Every item node is wrapped as a ServiceRecord whatever isRoot says; the ServiceRecord casts
	 * on listed items throughout this class rely on that.
	 */
	@Override
	protected final BaseItem createItem(TreeNode model, boolean isRoot) {
		return new ServiceRecord(model, (byte) 0);
	}

	private static ServiceRecord addItem(TreeNode model) {
		return new ServiceRecord(model, (byte) 0);
	}

	/**
	 * Both lists are inactive while this runs. Each record here is matched in other by code and
	 * outlet; a match may be overwritten by this record, and a record with no match may be added
	 * to other. This list then takes other's records.
	 */
	public final void mergeFrom(ServiceRecordList other) {
		other.setActive(false);
		setActive(false);
		JobUtil.addOriginalCopy(getModel(), other.getModel());

		// foreach serviceRecord by itself, copy changes into same job in other
		for (ServiceRecord rec : (List<ServiceRecord>) listItems()) {
			int currentCnt, orderedCnt, installCnt;
			orderedCnt = StringUtils.toIntOrZero(rec
					.getValue(ServiceRecord.orderedCnt));
			ServiceRecord serviceRecord = (ServiceRecord) JobUtil
					.findFirstJob(
							other,
							String.format(queryByCodeAndOutlet,
									rec.getValue(ServiceRecord.serviceCode),
									rec.getValue(ServiceRecord.outletNum)));
			if (serviceRecord != null) {
				installCnt = StringUtils.toIntOrZero(rec
						.getValue(ServiceRecord.installCnt));
				int othOrdCnt = StringUtils.toIntOrZero(serviceRecord
						.getValue(ServiceRecord.orderedCnt));
				int othInstCnt = StringUtils.toIntOrZero(serviceRecord
						.getValue(ServiceRecord.installCnt));
				// both records exist (at least a copy) between base list and
				// incoming list
				if (orderedCnt != installCnt && installCnt != othInstCnt) {
					if (orderedCnt == othOrdCnt) {
						serviceRecord.reset();
						serviceRecord.copyFrom(rec);
					}
				}
			} else {
				currentCnt = StringUtils.toIntOrZero(rec
						.getValue(ServiceRecord.currentCnt));
				// With no match in other, the record is added there only when its current and
				// ordered counts are both zero, such as one made by the add action, which starts
				// both at 0.
				if (currentCnt == 0 && currentCnt == orderedCnt) {
					ServiceRecord newRec = (ServiceRecord) other.createNew();
					newRec.copyFrom(rec);
				}
			}
		} // foreach rec
		// This list is emptied and refilled from other, so it ends up holding other's records,
		// merged ones included.
		clearItems();
		addAllFrom(other);
		other.setActive(true);
		setActive(true);
	}

	/**
	 * Returns the records on outlet "0" with OutletMap "*" whose ordered count exceeds the current
	 * one, sorted by outlet; ordered 3 with current 1 is kept, ordered 2 with current 2 is
	 * dropped.
	 */
	public final List getShortfallRecords() {
		List filteredView = JobUtil.filterList(getItems(),
				String.format(queryByOutletAndMap, zeroValue, wildcard));

		List sortedFilteredView = new ArrayList();

		int current, ordered;

		for (Lookup rec : (List<Lookup>) filteredView) {
			ordered = StringUtils.toIntOrZero(rec.getValue(ServiceRecord.orderedCnt));
			current = StringUtils.toIntOrZero(rec.getValue(ServiceRecord.currentCnt));
			if (ordered > current) {
				sortedFilteredView.add(rec);
			}
		}
		sortedFilteredView = JobUtil.sortList(sortedFilteredView, new String[] { sortByOutlet });
		return sortedFilteredView;
	}

	/**
	 * Same shortfall rule as getShortfallRecords, but limited to OutletMap "O".
	 */
	public final List getOwnShortfallRecords() {
		List filteredView = JobUtil.filterList(getItems(), String.format(queryByOutletAndMap, zeroValue, ownMapCode));

		List sortedFilteredView = new ArrayList();
		int current, ordered;
		for (Lookup o : (List<Lookup>) filteredView) {
			ordered = StringUtils.toIntOrZero(o.getValue(ServiceRecord.orderedCnt));
			current = StringUtils.toIntOrZero(o.getValue(ServiceRecord.currentCnt));
			if (ordered > current) {
				sortedFilteredView.add(o);
			}
		}
		sortedFilteredView = JobUtil.sortList(sortedFilteredView, new String[] { sortByOutlet });
		return sortedFilteredView;
	}

	public final void handleAction(RequestInfo request, WorkOrder2 job) {

		String act = request.getAction();
		// An empty action is handled like ActionRead, and only when applyJobByName returns false
		// is the whole list sorted and sent with the read-only flag. The action must be non-null,
		// and unknown actions change nothing but still reach the save check at the end.
		if ("".equals(act) || act.equals("ActionRead")) {
			if (!JobUtil.applyJobByName(request, this)) {
				List listView = getItems();
				listView = JobUtil.sortList(listView, new String[] {sortByOutlet,sortByCategory});
				request.getStatus().setResultsAndComplete(listView, isReadOnly());
			}
		} else if (act.equals("ActionUndo")) {
			recalculate();
		} else if (act.equals("ActionAdd")) {
			// Outside EditMode "FE" an add is ignored. A request whose code and outlet already
			// exist fails with the duplicate message and creates nothing.
			if (job.getValue("EditMode").equals("FE")) {
				ServiceRecord existingRec = (ServiceRecord) JobUtil
						.findFirstJob(this,
								String.format(
										queryByCodeAndOutlet,
										request.getDataValue(ServiceRecord.serviceCode),
										request.getDataValue(ServiceRecord.outletNum)));
				if (existingRec != null) {
					JobUtil.addFailureFromRecord(request, errDuplicateService,
							existingRec);
				} else {
					// A non-empty campaign code is copied onto the job along with its description
					// before the record is created.
					String campaignCode = request.getDataValue(campaignCodeKey);
					if (!campaignCode.equals("")) {
						job.setValue("CampaignCode", campaignCode);
						job.setValue("CampaignCodeDesc",
								request.getDataField(campaignCodeKey,
										campaignDescKey));
					}
					ServiceRecord newRecord = (ServiceRecord) createNew();
					JobUtil.copyParamsMode(request.getInputs(), newRecord,
							false);
					JobUtil.copyFields(request, ServiceRecord.serviceCode,
							newRecord);
					// Counts are set after the request's inputs are copied, so a new record starts
					// at current 0, ordered 0, install 1 whatever the request carried.
					newRecord.setValue(ServiceRecord.currentCnt, zeroValue);
					newRecord.setValue(ServiceRecord.orderedCnt, zeroValue);
					newRecord.setValue(ServiceRecord.installCnt, "1");
				}
			}
		} else if (act.equals("ActionEdit")) {
			// The record the client edited is used if this list holds it; otherwise only in FE
			// mode is it matched again by code and outlet, and without a match the edit does
			// nothing.
			ServiceRecord serviceRec = (ServiceRecord) request.getOriginalData();
			if (serviceRec != null) {
				if (!containsItem(serviceRec)) {
					if (!job.getValue("EditMode").equals("FE")) {
						serviceRec = null;
					} else {
						serviceRec = (ServiceRecord) JobUtil
								.findFirstJob(
										this,
										String.format(
												queryByCodeAndOutlet,
												serviceRec.getValue(ServiceRecord.serviceCode),
												serviceRec.getValue(ServiceRecord.outletNum)));
						if (serviceRec == null) {
							serviceRec = null;
						}
					}
				}
			}
			if (serviceRec != null) {
				String reqCode = request.getDataValue(ServiceRecord.serviceCode);
				String reqOutlet = request.getDataValue(ServiceRecord.outletNum);
				String serCode = serviceRec.getValue(ServiceRecord.serviceCode);
				String outNo = serviceRec.getValue(ServiceRecord.outletNum);
				ServiceRecord otherServiceRec;
				// A code change onto a code and outlet pair held by another record fails as a
				// duplicate; the code test ignores case, so changing only the case of a code never
				// reaches the lookup.
				if (!reqCode.equals("")
						&& !serCode.equalsIgnoreCase(reqCode)
						&& (otherServiceRec = (ServiceRecord) JobUtil
								.findFirstJob(
										this,
										String.format(
												queryByCodeAndOutlet,
												reqCode,
												reqOutlet))) != null
						&& serviceRec != otherServiceRec) {
					JobUtil.addFailureFromRecord(request,errDuplicateService, otherServiceRec);
				} else if (!reqOutlet.equals("") && !outNo.equals(reqOutlet)) {
					// An outlet change moves the record: an existing record with the requested
					// code on the new outlet gains the install count, for example 2 plus 1 gives
					// 3, or else a copy flagged IsNewOnMove is made there; the source then drops
					// to install 0.
					otherServiceRec = (ServiceRecord) JobUtil
							.findFirstJob(
									this,
									String.format(
											queryByCodeAndOutlet,
											reqCode,
											reqOutlet));
					if (otherServiceRec != null) {
						otherServiceRec
								.setValue(
										ServiceRecord.installCnt,
										Integer
												.toString(StringUtils
														.toIntOrZero(serviceRec
																.getValue(ServiceRecord.installCnt))
														+ StringUtils
																.toIntOrZero(otherServiceRec
																		.getValue(ServiceRecord.installCnt))));
					} else {
						otherServiceRec = (ServiceRecord) createNew();
						otherServiceRec.copyFrom(serviceRec);
						otherServiceRec.setValue(
								ServiceRecord.outletNum, reqOutlet);
						otherServiceRec
								.setValue("IsNewOnMove",
										"1");
					}
					serviceRec.setValue(ServiceRecord.installCnt,
							zeroValue);
					// The source is removed when its current and ordered counts both read "0", or
					// when it was itself created by an earlier move, so such copies do not linger
					// at install 0.
					if ((serviceRec.getValue(ServiceRecord.currentCnt).equals(zeroValue) && serviceRec.getValue(ServiceRecord.orderedCnt).equals(zeroValue))
							|| serviceRec.getValue("IsNewOnMove").equals("1")) {
						removeItem(serviceRec.getKey());
					}
				} else {
					// With no code clash and no outlet change, the inputs are applied in place,
					// and a record whose three counts all read "0" is removed.
					JobUtil.copyParamsMode(request.getInputs(), serviceRec,false);
					JobUtil.copyFields(request,
							ServiceRecord.serviceCode, serviceRec);
					if (serviceRec.getValue(ServiceRecord.currentCnt).equals("0") && serviceRec.getValue(ServiceRecord.orderedCnt).equals("0") && serviceRec.getValue(ServiceRecord.installCnt).equals("0")) {
						removeItem(serviceRec.getKey());
					}
				}
			}
		} else if (act.equals("ActionEquipServiceMove")) {
			// Move and Swap go through moveOrSwapServices; Copy adds each source-outlet service
			// missing on the destination with counts 0, 0, 1 and leaves existing ones alone. Other
			// ActionInfo values, or a mode other than FE, change nothing.
			if (job.getValue("EditMode").equals("FE")) {
				String fromId = request.getDataValue("SrcOutlet");
				String toId = request.getDataValue("DstOutlet");
				String moveMode = request.getDataValue("ActionInfo");
				if (moveMode.equals("Move")) {
					moveOrSwapServices(fromId, toId, false);
				} else if (moveMode.equals("Swap")) {
					moveOrSwapServices(fromId, toId, true);
				} else if (moveMode.equals("Copy")) {
					for (ServiceRecord rec : (List<ServiceRecord>) listItems()) {
						if (fromId.equals(rec.getValue(ServiceRecord.outletNum))) {
							ServiceRecord newRec = (ServiceRecord) JobUtil
									.findFirstJob(
											this,
											String.format(
													queryByCodeAndOutlet,
													rec.getValue(ServiceRecord.serviceCode),
													toId));
							if (newRec == null) {
								newRec = (ServiceRecord) createNew();
								newRec.copyFrom(rec);
								newRec.setValue(ServiceRecord.outletNum, toId);
								newRec.setValue(ServiceRecord.currentCnt, zeroValue);
								newRec.setValue(ServiceRecord.orderedCnt, zeroValue);
								newRec.setValue(ServiceRecord.installCnt, "1");
							}
						}
					}
				}
			}
		}
		// Bulk requests skip this step; otherwise a dirty job has its signatures cleared, then
		// receipts prepared from the job, then the job saved, in that order.
		if (!request.isBulkRequest()) {
			if (job.getModel().isDirty()) {
				job.getSignatures().clearSignatures();
				job.getSignatures().prepareReceipts(job);
				job.save();
			}
		}
	}

	/**
	 * Same Move, Swap and Copy handling as the ActionEquipServiceMove branch of handleAction,
	 * taking SrcOutlet, DstOutlet and ActionInfo from the request and acting only in FE mode.
	 */
	private void handleEquipServiceMove(RequestInfo request, WorkOrder2 job) {
		if (job.getValue("EditMode").equals("FE")) {
			String fromId = request.getDataValue("SrcOutlet");
			String toId = request.getDataValue("DstOutlet");
			String moveMode = request.getDataValue("ActionInfo");
			if (moveMode.equals("Move")) {
				moveOrSwapServices(fromId, toId, false);
			} else if (moveMode.equals("Swap")) {
				moveOrSwapServices(fromId, toId, true);
			} else if (moveMode.equals("Copy")) {
				for (ServiceRecord rec : (List<ServiceRecord>) listItems()) {
					if (fromId.equals(rec.getValue(ServiceRecord.outletNum))) {
						ServiceRecord newRec = (ServiceRecord) JobUtil
								.findFirstJob(
										this,
										String.format(
												queryByCodeAndOutlet,
												rec.getValue(ServiceRecord.serviceCode),
												toId));
						if (newRec == null) {
							newRec = (ServiceRecord) createNew();
							newRec.copyFrom(rec);
							newRec.setValue(ServiceRecord.outletNum, toId);
							newRec.setValue(ServiceRecord.currentCnt, zeroValue);
							newRec.setValue(ServiceRecord.orderedCnt, zeroValue);
							newRec.setValue(ServiceRecord.installCnt, "1");
						}
					}
				}
			}
		}
	}

	/**
	 * Copies each service on src to dst unless dst already has that service code; copies keep the
	 * other fields but restart at current 0, ordered 0, install 1.
	 */
	private void copyServices(String src, String dst) {
		for (ServiceRecord rec : (List<ServiceRecord>) listItems()) {
			if (src.equals(rec.getValue(ServiceRecord.outletNum))) {
				ServiceRecord newRec = (ServiceRecord) JobUtil.findFirstJob(
						this,
						String.format(
								queryByCodeAndOutlet,
								rec.getValue(ServiceRecord.serviceCode),
								dst));
				if (newRec == null) {
					newRec = (ServiceRecord) createNew();
					newRec.copyFrom(rec);
					newRec.setValue(ServiceRecord.outletNum, dst);
					newRec.setValue(ServiceRecord.currentCnt, zeroValue);
					newRec.setValue(ServiceRecord.orderedCnt, zeroValue);
					newRec.setValue(ServiceRecord.installCnt, "1");
				}
			}
		}
	}

	// Moves the services of one outlet to another; with swap set and services
	// on both outlets, the two outlets exchange their services instead.
	private void moveOrSwapServices(String src, String dst, boolean swap) {
		List serviceToMove = getServicesOnOutlet(src);
		if (serviceToMove.size() == 0)
			return;
		// A swap needs services on both outlets, so a swap onto an empty destination is handled as
		// a plain move. Both lists are collected before any outlet changes, so reassigning the
		// first group cannot pull it into the second.
		List serviceToReplace = getServicesOnOutlet(dst);
		if (serviceToReplace.size() > 0 && swap) {
			reassignOutlet(serviceToMove, dst);
			reassignOutlet(serviceToReplace, src);
		} else {
			// A service already on dst absorbs the source's install count, 2 and 1 giving 3, and
			// the source drops to install 0, removed only if its current and ordered also read
			// "0"; a service not on dst is copied there and the source removed. These copies are
			// not flagged IsNewOnMove.
			for (ServiceRecord rec : (List<ServiceRecord>) serviceToMove) {
				ServiceRecord other = findByServiceCode(serviceToReplace,
						rec.getValue(ServiceRecord.serviceCode));
				boolean deleteFlag = false;
				if (other != null) {
					other.setValue(
							ServiceRecord.installCnt,
							Integer.toString(StringUtils.toIntOrZero(rec
									.getValue(ServiceRecord.installCnt))
									+ StringUtils.toIntOrZero(other
											.getValue(ServiceRecord.installCnt))));
					rec.setValue(ServiceRecord.installCnt, zeroValue);
					if (rec.getValue(ServiceRecord.currentCnt).equals(zeroValue)
							&& rec.getValue(ServiceRecord.orderedCnt).equals(
									zeroValue)) {
						deleteFlag = true;
					}
				} else {
					other = (ServiceRecord) createNew();
					other.copyFrom(rec);
					other.setValue(ServiceRecord.outletNum, dst);
					deleteFlag = true;
				}
				// Removal does not disturb this loop, which walks the list collected by
				// getServicesOnOutlet rather than the live items.
				if (deleteFlag)
					removeItem(rec.getKey());
			}
		}
	}

	/**
	 * Returns the first record in items whose code equals serviceCode exactly, case included, or
	 * null when none does.
	 */
	private static ServiceRecord findByServiceCode(List items, String serviceCode) {
		ServiceRecord item;
		for (Iterator it = items.iterator(); it.hasNext();) {
			item = (ServiceRecord) it.next();
			if (item.getValue(ServiceRecord.serviceCode).equals(serviceCode)) {
				return item;
			}
		}
		return null;
	}

	private static void reassignOutlet(List items, String outlet) {
		for (ServiceRecord item : (List<ServiceRecord>) items) {
			item.setValue(ServiceRecord.outletNum, outlet);
		}
	}

	// Returns the services assigned to the given outlet.
	private List getServicesOnOutlet(String outlet) {
		List toUpdate = new ArrayList();
		// Outlets match as exact strings, so "01" and "1" count as different outlets. Results go
		// into a new list, which lets callers change outlets or remove items while walking it.
		for (ServiceRecord o : (List<ServiceRecord>) listItems()) {
			if (o.getValue(ServiceRecord.outletNum).equals(outlet)) {
				toUpdate.add(o);
			}
		}
		return toUpdate;
	}

	/**
	 * Sends the sorted list exactly as the read action does, unless applyJobByName returns true.
	 */
	private void sendServiceList(RequestInfo request) {
		if (!JobUtil.applyJobByName(request, this)) {
			List listView = getItems();
			listView = JobUtil.sortList(listView, new String[] {
					sortByOutlet, sortByCategory });
			request.getStatus().setResultsAndComplete(listView, isReadOnly());
		}
	}

	/**
	 * Same rules as the add branch of handleAction: FE mode only, a failure on an existing code
	 * and outlet pair, otherwise any campaign code copied to the job and the record created at
	 * counts 0, 0, 1.
	 */
	private void handleAddAction(RequestInfo request, WorkOrder2 job) {
		if (job.getValue("EditMode").equals("FE")) {
			ServiceRecord existingRec = (ServiceRecord) JobUtil.findFirstJob(
					this,
					String.format(
							queryByCodeAndOutlet,
							request.getDataValue(ServiceRecord.serviceCode),
							request.getDataValue(ServiceRecord.outletNum)));
			if (existingRec != null) {
				JobUtil.addFailureFromRecord(request, errDuplicateService,
						existingRec);
			} else {
				String campaignCode = request.getDataValue(campaignCodeKey);
				if (!campaignCode.equals("")) {
					job.setValue("CampaignCode", campaignCode);
					job.setValue("CampaignCodeDesc",
							request.getDataField(campaignCodeKey,
									campaignDescKey));
				}
				ServiceRecord newRecord = (ServiceRecord) createNew();
				JobUtil.copyParamsMode(request.getInputs(), newRecord, false);
				JobUtil.copyFields(request, ServiceRecord.serviceCode,
						newRecord);
				newRecord.setValue(ServiceRecord.currentCnt, zeroValue);
				newRecord.setValue(ServiceRecord.orderedCnt, zeroValue);
				newRecord.setValue(ServiceRecord.installCnt, "1");
			}
		}
	}

	/**
	 * Edits the record found by findEditedRecord. A code change onto a pair held by another record
	 * fails and stops; otherwise an outlet change moves the record, and with no outlet change the
	 * inputs are applied in place, removing the record if all three counts read "0".
	 */
	private void handleEditAction(RequestInfo request, WorkOrder2 job) {
		ServiceRecord serviceRec = findEditedRecord(request, job);
		if (serviceRec != null) {
			String reqCode = request.getDataValue(ServiceRecord.serviceCode);
			String reqOutlet = request
					.getDataValue(ServiceRecord.outletNum);
			String serCode = serviceRec.getValue(ServiceRecord.serviceCode);
			String outNo = serviceRec.getValue(ServiceRecord.outletNum);
			if (!reqCode.equals("")
					&& !serCode.equalsIgnoreCase(reqCode)) {
				ServiceRecord otherServiceRec = (ServiceRecord) JobUtil
						.findFirstJob(this, String.format(
								queryByCodeAndOutlet, reqCode, reqOutlet));
				if (otherServiceRec != null && serviceRec != otherServiceRec) {
					JobUtil.addFailureFromRecord(request, errDuplicateService,
							otherServiceRec);
					return;
				}
			}
			if (!reqOutlet.equals("") && !outNo.equals(reqOutlet)) {
				ServiceRecord otherServiceRec = (ServiceRecord) JobUtil
						.findFirstJob(this, String.format(
								queryByCodeAndOutlet, reqCode, reqOutlet));
				if (otherServiceRec != null) {
					otherServiceRec.setValue(ServiceRecord.installCnt,
							Integer.toString(StringUtils.toIntOrZero(serviceRec
									.getValue(ServiceRecord.installCnt))
									+ StringUtils.toIntOrZero(otherServiceRec
											.getValue(ServiceRecord.installCnt))));
				} else {
					otherServiceRec = (ServiceRecord) createNew();
					otherServiceRec.copyFrom(serviceRec);
					otherServiceRec.setValue(ServiceRecord.outletNum, reqOutlet);
					otherServiceRec.setValue("IsNewOnMove", "1");
				}
				serviceRec.setValue(ServiceRecord.installCnt, zeroValue);
				if ((serviceRec.getValue(ServiceRecord.currentCnt).equals(zeroValue) && serviceRec.getValue(ServiceRecord.orderedCnt).equals(zeroValue))
						|| serviceRec.getValue("IsNewOnMove").equals("1")) {
					removeItem(serviceRec.getKey());
				}
			} else {
				JobUtil.copyParamsMode(request.getInputs(), serviceRec,false);
				JobUtil.copyFields(request, ServiceRecord.serviceCode,serviceRec);
				if (serviceRec.getValue(ServiceRecord.currentCnt).equals(zeroValue)
						&& serviceRec.getValue(ServiceRecord.orderedCnt).equals(zeroValue)
						&& serviceRec.getValue(ServiceRecord.installCnt).equals(zeroValue)) {
					removeItem(serviceRec.getKey());
				}
			}
		}
	}

	/**
	 * Moves src onto outlet: an existing target's install count gains src's, 2 plus 1 giving 3, or
	 * else a copy of src on outlet flagged IsNewOnMove becomes the target. src then drops to
	 * install 0 and is removed if current and ordered both read "0" or it was made by an earlier
	 * move.
	 */
	private void addMovedRecord(ServiceRecord src, ServiceRecord target, String outlet) {
		if (target != null) {
			target.setValue(ServiceRecord.installCnt,
					Integer.toString(StringUtils.toIntOrZero(src
							.getValue(ServiceRecord.installCnt))
							+ StringUtils.toIntOrZero(target
									.getValue(ServiceRecord.installCnt))));
		} else {
			target = (ServiceRecord) createNew();
			target.copyFrom(src);
			target.setValue(ServiceRecord.outletNum, outlet);
			target.setValue("IsNewOnMove", "1");
		}
		src.setValue(ServiceRecord.installCnt, zeroValue);
		if ((src.getValue(ServiceRecord.currentCnt).equals(zeroValue) && src
				.getValue(ServiceRecord.orderedCnt).equals(zeroValue))
				|| src.getValue("IsNewOnMove").equals("1")) {
			removeItem(src.getKey());
		}
	}

	/**
	 * Returns the request's original record when this list holds it; otherwise, in FE mode only,
	 * the record here with the same code and outlet, and null in every other case, including when
	 * there is no original data.
	 */
	private ServiceRecord findEditedRecord(RequestInfo request,
			WorkOrder2 job) {
		ServiceRecord serviceRec = (ServiceRecord) request.getOriginalData();
		if (serviceRec != null) {
			if (!containsItem(serviceRec)) {
				if (!job.getValue("EditMode").equals("FE")) {
					serviceRec = null;
				} else {
					serviceRec = (ServiceRecord) JobUtil.findFirstJob(this,
							String.format(queryByCodeAndOutlet,
									serviceRec
											.getValue(ServiceRecord.serviceCode),
									serviceRec
											.getValue(ServiceRecord.outletNum)));
					if (serviceRec == null) {
						serviceRec = null;
					}
				}
			}
		}
		return serviceRec;
	}
}
