/*
 * Keeps the equipment records of one work order and applies user requests to them: adding,
 * editing, removing, moving between outlets and sending hit requests. handleAction dispatches each
 * request by action name and, for non-bulk requests that leave the work order dirty, refreshes
 * signal measures and signatures and then saves. A record's state rests on two string fields,
 * Action and OriginalState; their combinations decide display (refreshDisplay), removal
 * (removeEquip), reactivation (validateNewEquipOrDup) and validation. Inventory calls bracket key
 * changes: assignEquipment runs before a record is removed or rekeyed, and releaseToCustomer runs
 * after one is added or rekeyed. mergeFrom folds pending local changes into a newly received list,
 * takes over its contents and clears the pending-update flag that startUpdate sets.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.model.TreeNode;
import com.calbevel.workassure.ir.framework.util.StringUtils;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class EquipmentList
  extends BaseItemSet
{
  private static final String FILTER_ORIGINAL_OUTLET_ALIAS_ADJUST = "EquipmentType = '%s' AND OriginalOutletNum = '%s' AND OriginalState = '%s'";
  private static final String FILTER_EQUIP_OUTLET = "EquipmentType = '%s' AND EquipmentID = '%s' AND OutletNum = '%s'";
  private static final String FILTER_EQUIP_ID = "EquipmentType = '%s' AND EquipmentID = '%s'";
  private static final String FILTER_ORIGINAL_STATE2 = "OriginalState = '%s' OR OriginalState = '%s'";
  private static final String FILTER_ORIGINAL_STATE = "OriginalState = '%s'";
  private static final String FILTER_ACTION_CONF = "Action = '%s' OR Action = '%s'";
  private static final String FILTER_ACTION = "Action = '%s'";
  private static final String FILTER_DISPLAY_EQUIP = "DisplayFlag = '%s'";
  private static final String ORDER_BY_OUTLET_SEQ = "OutletNum num_asc";
  private static final String ORDER_BY_OUTLET_SERVICE_CAT = "ServiceCategory str_asc";
  /**
   * Message keys handed to the JobUtil failure helpers; the ERR ones block a request, while the
   * two WARNING ones are raised at most once per validateEquipment pass.
   */
  private static final String ERR_REMOTE_CONFIRM = "MsgErrEquipRemoteConfirm";
  private static final String ERR_MAX_OUT_PER_OUTLET = "MsgErrEquipMaxOutPerOutlet";
  private static final String ERR_EQUIP_ID_REQ = "MsgErrEquipIDReq";
  private static final String ERR_DUPLICATE_EQUIP = "MsgErrDupEquip";
  private static final String ERR_RETURN_REASON_REQ = "MsgErrEquipReturnReasonReq";
  private static final String ERR_START_JOB_REQ = "MsgErrJobStartReq";
  private static final String ERR_PENDING_EQUIP_UPDATE = "MsgErrEquipOrTaskUpdateRespPending";
  private static final String WARNING_EQUIP_ID_REQ = "MsgWarnEquipIDReq";
  private static final String WARNING_SAVE_DELETE = "MsgWarnEquipDelete";
  
  /**
   * Undo is switched on for the model here, so the ActionUndo branch of handleAction has state to
   * recalculate.
   */
  public EquipmentList(TreeNode node, boolean flag)
  {
    super(node, true, flag);
    getModel().setUndo(true);
  }
  
  /**
   * Every record the base set builds goes through here, so each item in this list is an
   * EquipmentRecord2 and the casts in the methods below hold.
   */
  private static EquipmentRecord2 addItem(TreeNode node)
  {
    return new EquipmentRecord2(node, (byte) 0);
  }
  
  /**
   * The flag argument is ignored; each node becomes a record the same way.
   */
  @Override
  protected final BaseItem createItem(TreeNode node, boolean flag)
  {
    return addItem(node);
  }
  
  /**
   * Runs with both lists inactive and re-enables them at the end, so neither list reacts to the
   * many field changes in between. Only records whose EquipIDRequired is "1" have their local
   * state carried over; the others are taken as they come in the source.
   */
  public final void mergeFrom(EquipmentList source, WorkOrder2 workOrder)
  {
    source.setActive(false);
    
    setActive(false);
    
    // The source's model is recorded as the original copy before any record is changed, so later
    // comparisons see the received state.
    JobUtil.addOriginalCopy(getModel(), source.getModel());
    
    boolean useOutletKey = BusinessLogic.getInstance().getMasterData().isUseOutletNumAsKey();
    
    // Clearing the pending flag here lets startUpdate send a new equipment change once the
    // response has been merged.
    workOrder.setValue("EquipmentOrTaskUpdatePending", "0");
    
    Object iterator = listItems().iterator();
    while (((Iterator)iterator).hasNext())
    {
      EquipmentRecord2 record = (EquipmentRecord2)((Iterator)iterator).next();
      // Records that do not need an ID are skipped in this pass; the second loop below marks their
      // remote confirmation instead.
      if (record.getValue("EquipIDRequired").equals("1"))
      {
        String action = record.getValue("Action");
        String originalState = record.getValue("OriginalState");
        // Records without an original ID are matched by their original outlet, the rest by ID
        String filter;
        if (originalState.equals("#")) {
          filter = String.format("EquipmentType = '%s' AND OriginalOutletNum = '%s' AND OriginalState = '%s'", new Object[] { record.getValue("EquipmentType"), record.getValue("OriginalOutletNum"), record.getValue("OriginalState") });
        } else if (useOutletKey) {
          filter = String.format("EquipmentType = '%s' AND EquipmentID = '%s' AND OutletNum = '%s'", new Object[] { record.getValue("EquipmentType"), record.getValue("EquipmentID"), record.getValue("OutletNum") });
        } else {
          filter = String.format("EquipmentType = '%s' AND EquipmentID = '%s'", new Object[] { record.getValue("EquipmentType"), record.getValue("EquipmentID") });
        }
        // The key chosen above decides the match; with the ID key, two records of one type and ID
        // on different outlets resolve to the same source record.
        EquipmentRecord2 match = (EquipmentRecord2)JobUtil.findFirstJob(source, filter);
        if (match != null)
        {
          // The local action decides whether the local record overwrites its match. For example,
          // local "+" against source "" replaces, but local "+" against source "*" keeps the
          // source. Local "-" replaces only a source "-" or "*".
          boolean replace = false;
          String matchAction = match.getValue("Action");
          if (action.equals("")) {
            replace = (matchAction.equals("")) && (originalState.equals("#"));
          } else if (action.equals("+")) {
            replace = !matchAction.equals("*");
          } else if (action.equals("-")) {
            replace = (matchAction.equals("-")) || (matchAction.equals("*"));
          } else if ((matchAction.equals("-")) || (matchAction.equals(""))) {
            replace = true;
          } else {
            if ((!record.getValue("OutletNum").equalsIgnoreCase(match.getValue("OutletNum"))) && 
              (!originalState.equals("=")) && (record.isEligibleForRemoteMeasure())) {
              workOrder.getSignalMeasures().applyOutletCategory(record.getValue("OutletNum"), record.getValue("ServiceCategory"));
            }
          }
          if (replace)
          {
            // The source's error fields are copied into the local record first because the reset
            // and copyFrom below would otherwise overwrite them with local values.
            record.setValue("SMSError", match.getValue("SMSError"));
            record.setValue("ErrorFlag", match.getValue("ErrorFlag"));
            
            match.reset();
            match.copyFrom(record);
          }
        }
        else if (action.equals("+"))
        {
          // A locally added record that the source lacks is recreated in the source so it survives
          // the clearItems below.
          EquipmentRecord2 added = (EquipmentRecord2)source.createNew();
          added.copyFrom(record);
        }
        else if ((action.equals("*")) && (!originalState.equals("=")) && 
          (record.isEligibleForRemoteMeasure()) && (StringUtils.toIntOrZero(record.getValue("OutletNum")) > 0)) {
          // A local removal with no source match only re-applies the outlet category; toIntOrZero
          // must give more than zero, so outlet "0" and non-numeric outlets are skipped.
          workOrder.getSignalMeasures().applyOutletCategory(record.getValue("OutletNum"), record.getValue("ServiceCategory"));
        }
      }
    }
    // From here on this list holds the source's records, which now include the local changes
    // applied above.
    clearItems();
    
    addAllFrom(source);
    
    // Same rule as markRemoteConfirmed: a record that needs no ID, has OriginalState "#" and a
    // non-empty Action is counted as remotely confirmed.
    for (iterator = listItems().iterator(); ((Iterator)iterator).hasNext();)
    {
      EquipmentRecord2 item = (EquipmentRecord2)((Iterator)iterator).next();
      if ((!item.getValue("EquipIDRequired").equals("1")) && 
        (item.getValue("OriginalState").equals("#")) && 
        (!item.getValue("Action").equals(""))) {
        item.setValue("IsRemoteConfirmed", "1");
      }
    }
    // Display fields are recomputed for the merged records before the lists are reactivated.
    refreshDisplay(workOrder);
    
    source.setActive(true);
    
    setActive(true);
  }
  
  /**
   * Returns records with OriginalState "#" and Action "*", sorted by outlet. The two filter passes
   * act as an AND of the state and action conditions.
   */
  private List getUnconfirmedRemovals()
  {
    String[] sortOrder = { "OutletNum num_asc" };
    String stateFilter = String.format("OriginalState = '%s'", new Object[] { "#" });
    String actionFilter = String.format("Action = '%s'", new Object[] { "*" });
    
    List list = JobUtil.filterList(getItems(), stateFilter);
    list = JobUtil.filterList(list, actionFilter);
    
    return JobUtil.sortList(list, sortOrder);
  }
  
  /**
   * Same as above but for OriginalState "N": records added on this job and now marked "*".
   */
  private List getNewRemovals()
  {
    String[] sortOrder = { "OutletNum num_asc" };
    String stateFilter = String.format("OriginalState = '%s'", new Object[] { "N" });
    String actionFilter = String.format("Action = '%s'", new Object[] { "*" });
    
    List list = JobUtil.filterList(getItems(), stateFilter);
    list = JobUtil.filterList(list, actionFilter);
    
    return JobUtil.sortList(list, sortOrder);
  }
  
  /**
   * Either state "#" or "N" combined with either action "*" or "+"; for example a record with
   * state "N" and action "+" passes, one with state "=" and action "+" does not.
   */
  private List getUnconfirmedChanges()
  {
    String[] sortOrder = { "OutletNum num_asc" };
    String stateFilter = String.format("OriginalState = '%s' OR OriginalState = '%s'", new Object[] { "#", "N" });
    String actionFilter = String.format("Action = '%s' OR Action = '%s'", new Object[] { "*", "+" });
    
    List list = JobUtil.filterList(getItems(), stateFilter);
    list = JobUtil.filterList(list, actionFilter);
    
    return JobUtil.sortList(list, sortOrder);
  }
  
  /**
   * Records with OriginalState "=" or "" whose Action is "-" or "", sorted by outlet.
   */
  private List getReleasedItems()
  {
    String[] sortOrder = { "OutletNum num_asc" };
    String stateFilter = String.format("OriginalState = '%s' OR OriginalState = '%s'", new Object[] { "=", "" });
    String actionFilter = String.format("Action = '%s' OR Action = '%s'", new Object[] { "-", "" });
    
    List list = JobUtil.filterList(getItems(), stateFilter);
    list = JobUtil.filterList(list, actionFilter);
    
    return JobUtil.sortList(list, sortOrder);
  }
  
  /**
   * Records with OriginalState "=" or "" that are marked "*".
   */
  private List getRetainedRemovals()
  {
    String[] sortOrder = { "OutletNum num_asc" };
    String stateFilter = String.format("OriginalState = '%s' OR OriginalState = '%s'", new Object[] { "=", "" });
    String actionFilter = String.format("Action = '%s'", new Object[] { "*" });
    
    List list = JobUtil.filterList(getItems(), stateFilter);
    list = JobUtil.filterList(list, actionFilter);
    
    return JobUtil.sortList(list, sortOrder);
  }
  
  /**
   * Copies EquipInfo4 to EquipInfo6 from the source record with the same type, ID and outlet;
   * records not eligible for remote measure or without a match keep their values.
   */
  private void copyInfoFrom(EquipmentList source)
  {
    setActive(false);
    Iterator iterator = listItems().iterator();
    while (iterator.hasNext())
    {
      EquipmentRecord2 record = (EquipmentRecord2)iterator.next();
      if (record.isEligibleForRemoteMeasure())
      {
        String filter = String.format("EquipmentType = '%s' AND EquipmentID = '%s' AND OutletNum = '%s'", new Object[] { record.getValue("EquipmentType"), record.getValue("EquipmentID"), record.getValue("OutletNum") });
        EquipmentRecord2 match = (EquipmentRecord2)JobUtil.findFirstJob(source, filter);
        if (match != null)
        {
          record.setValue("EquipInfo4", match.getValue("EquipInfo4"));
          record.setValue("EquipInfo5", match.getValue("EquipInfo5"));
          record.setValue("EquipInfo6", match.getValue("EquipInfo6"));
        }
      }
    }
    setActive(true);
  }
  
  /**
   * Recomputes the derived display fields of every record from its Action, OriginalState and the
   * master data of the work order's SMSBUID; mergeFrom calls it after taking over the received
   * list.
   */
  public final void refreshDisplay(WorkOrder2 workOrder)
  {
    setActive(false);
    Iterator iterator = listItems().iterator();
    while (iterator.hasNext())
    {
      EquipmentRecord2 record = (EquipmentRecord2)iterator.next();
      
      String typeDesc = "";
      String subType = "";
      MasterDataLookup masterData = BusinessLogic.getInstance().getMasterData();
      // The type row is looked up per record; when there is no row, the description falls back to
      // the raw type code and the subtype is set to empty.
      Lookup lookup = masterData.getEquipmentTypeRow(workOrder.getValue("SMSBUID"), String.format("EquipType = '%s'", new Object[] { record.getValue("EquipmentType") }));
      if (lookup != null)
      {
        typeDesc = lookup.getValue("EquipTypeDesc");
        subType = lookup.getValue("EquipSubType");
      }
      if (typeDesc.equals("")) {
        record.setValue("EquipTypeDesc", record.getValue("EquipmentType"));
      } else {
        record.setValue("EquipTypeDesc", typeDesc);
      }
      record.setValue("EquipSubType", subType);
      // Action "!" is rewritten to "*" before any other rule reads it, so the checks below treat
      // it as a removal.
      if (record.getValue("Action").equals("!")) {
        record.setValue("Action", "*");
      }
      String action = record.getValue("Action");
      if (!action.equals("!")) {
        if (action.equals("*"))
        {
          String smsError = record.getValue("SMSError");
          String state = record.getValue("OriginalState");
          // For an error-free "*" record whose state is "N" or "#", the original outlet follows
          // the current outlet.
          if ((smsError.equals("")) && ((state.equals("N")) || (state.equals("#")))) {
            record.setValue("OriginalOutletNum", record.getValue("OutletNum"));
          }
        }
      } else {
        record.setValue("OriginalOutletNum", record.getValue("OutletNum"));
      }
      // Hittable and confirmed are refreshed before DisplayFlag, so updateDisplayEquipConfirm at
      // the end sees the new values.
      record.updateEquipHittable(workOrder);
      
      record.updateConfirmed();
      
      String currentAction = record.getValue("Action");
      String originalState = record.getValue("OriginalState");
      boolean displayed = false;
      // Shown when Action is "*" or "+", or when it is empty on a "#" record. For example Action
      // "-" is hidden, and Action "" with state "=" is hidden.
      if ((currentAction.equals("*")) || (currentAction.equals("+")) || ((currentAction.equals("")) && (originalState.equals("#")))) {
        displayed = true;
      }
      record.setValue("DisplayFlag", displayed ? "1" : "0");
      record.updateDisplayEquipConfirm();
    }
    setActive(true);
  }
  
  /**
   * An empty action is handled as ActionRead. Unknown actions do nothing, but they still reach the
   * save check at the end.
   */
  public final void handleAction(RequestInfo request, WorkOrder2 workOrder, UserContext userContext)
  {
    String action = request.getAction();
    if (("".equals(action)) || (action.equals("ActionRead"))) {
      refreshList(request);
    } else if (action.equals("ActionUpdate")) {
      startUpdate(request, workOrder, userContext);
    } else if (action.equals("ActionUndo")) {
      // Undo only acts when this list has unsaved changes; the inventory is then reverted for the
      // whole work order.
      if (isDirty())
      {
        recalculate();
        
        UserContext session = BusinessLogic.getInstance().getUserSession();
        session.getInventory().revertWorkOrder(session, workOrder);
      }
    } else if (action.equals("ActionAdd")) {
      handleAdd(request, workOrder);
    } else if (action.equals("ActionEdit")) {
      handleEdit(request, workOrder);
    } else if (action.equals("ActionDelete")) {
      handleDelete(request, workOrder);
    } else if (action.equals("ActionEquipServiceMove")) {
      handleServiceMove(request, workOrder);
    } else if (action.equals("ActionBoxHit")) {
      handleBoxHit(request, workOrder, userContext);
    } else if (action.equals("ActionComplexBoxHit")) {
      handleComplexHit(request, workOrder, userContext);
    } else if (action.equals("ActionAccountHit")) {
      handleAccountHit(request, workOrder, userContext);
    }
    // Bulk requests skip the refresh and save, so the caller of a bulk run has to save once the
    // run is finished.
    if ((!request.isBulkRequest()) && (workOrder.getModel().isDirty()))
    {
      workOrder.getSignalMeasures().refreshFromSignals(workOrder);
      workOrder.getSignatures().refresh();
      workOrder.save();
    }
  }
  
  /**
   * Adds failures to the request under the given screen; the ID warning and the delete warning
   * appear at most once each, while the remote-confirm error is added for every matching record.
   */
  public final void validateEquipment(RequestInfo request, String screen)
  {
    int deleteWarned = 0;
    boolean idWarned = false;
    Iterator iterator = listItems().iterator();
    while (iterator.hasNext())
    {
      EquipmentRecord2 record = (EquipmentRecord2)iterator.next();
      String action = record.getValue("Action");
      String originalState = record.getValue("OriginalState");
      // A "#" record with no action is one the user has not yet dealt with: it needs either an ID
      // or a remote confirmation, depending on EquipIDRequired.
      if ((originalState.equals("#")) && (action.equals("")))
      {
        if (record.getValue("EquipIDRequired").equals("1")) {
          if ((record.getValue("EquipmentID").equals("")) && (!idWarned))
          {
            JobUtil.addFailureListRawWithRef(screen, request, "MsgWarnEquipIDReq");
            idWarned = true;
          }
        } else if (!record.getValue("IsRemoteConfirmed").equals("1")) {
          JobUtil.addFailureFromRecordWithRef(screen, request, "MsgErrEquipRemoteConfirm", record);
        }
      }
      else if ((originalState.equals("=")) && (action.equals("*")) && 
        (deleteWarned == 0))
      {
        // deleteWarned works as a flag; once it is 1, later removals of "=" records add no more
        // warnings.
        JobUtil.addFailureListRawWithRef(screen, request, "MsgWarnEquipDelete");
        deleteWarned = 1;
      }
    }
  }
  
  /**
   * Drops untouched "#" records that require an ID but still have none, which are the same records
   * validateEquipment warns about.
   */
  public final void removeMissingIds()
  {
    // Keys are gathered first and removed after the loop, so removeItem does not change the list
    // while it is being iterated.
    ArrayList keys = new ArrayList();
    Iterator iterator = listItems().iterator();
    while (iterator.hasNext())
    {
      EquipmentRecord2 record = (EquipmentRecord2)iterator.next();
      String action = record.getValue("Action");
      String originalState = record.getValue("OriginalState");
      if ((originalState.equals("#")) && (action.equals("")) && (record.getValue("EquipIDRequired").equals("1")) && (record.getValue("EquipmentID").equals(""))) {
        keys.add(record.getKey());
      }
    }
    iterator = keys.iterator();
    while (iterator.hasNext())
    {
      String key = (String)iterator.next();
      removeItem(key);
    }
  }
  
  /**
   * For records with OriginalState "=" marked "*", the state is cleared to "" and the confirmed
   * value is recomputed from the new state.
   */
  public final void resetRemovalState()
  {
    Iterator iterator = listItems().iterator();
    while (iterator.hasNext())
    {
      EquipmentRecord2 record = (EquipmentRecord2)iterator.next();
      String action = record.getValue("Action");
      if ((record.getValue("OriginalState").equals("=")) && (action.equals("*")))
      {
        record.setValue("OriginalState", "");
        record.updateConfirmed();
      }
    }
  }
  
  /**
   * Needs both processing rights and a recorded actual start time. The pending flag stops a second
   * send until mergeFrom clears it.
   */
  public static void startUpdate(RequestInfo request, WorkOrder2 workOrder, UserContext userContext)
  {
    if (userContext.canProcess(request))
    {
      boolean started = !workOrder.getValue("ActSTDateTime").equals("");
      if (!started)
      {
        JobUtil.addFailureListWithRef("ScreenUserStatus", request, "MsgErrJobStartReq");
      }
      else if (workOrder.getValue("EquipmentOrTaskUpdatePending").equals("1"))
      {
        JobUtil.addFailureList(request, "MsgErrEquipOrTaskUpdateRespPending");
      }
      else
      {
        // The flag is set and saved before the text is sent, so a request arriving in the meantime
        // is refused with the pending error.
        workOrder.setValue("EquipmentOrTaskUpdatePending", "1");
        workOrder.save();
        
        BusinessLogic.getInstance().sendTextAs(workOrder, "EQUIPMENT_CHANGE");
        
        UserContext session = BusinessLogic.getInstance().getUserSession();
        session.getInventory().commitWorkOrder(session, workOrder);
      }
    }
  }
  
  /**
   * True when a non-empty outletNum has at least one record on that exact outlet that is eligible
   * for remote measure; an empty outlet always gives false.
   */
  private boolean updateMaxSeq(String outletNum)
  {
    Iterator iterator = listItems().iterator();
    while (iterator.hasNext())
    {
      EquipmentRecord2 record = (EquipmentRecord2)iterator.next();
      if ((!outletNum.equals("")) && 
        (outletNum.equals(record.getValue("OutletNum"))) && 
        (record.isEligibleForRemoteMeasure())) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Applies the same rule as the second loop of mergeFrom, for records that need no ID.
   */
  private void markRemoteConfirmed()
  {
    Iterator iterator = listItems().iterator();
    while (iterator.hasNext())
    {
      EquipmentRecord2 record = (EquipmentRecord2)iterator.next();
      if ((!record.getValue("EquipIDRequired").equals("1")) && 
        (record.getValue("OriginalState").equals("#")) && 
        (!record.getValue("Action").equals(""))) {
        record.setValue("IsRemoteConfirmed", "1");
      }
    }
  }
  
  /**
   * The request's inputs are copied into the original record and saved before the hit is sent, so
   * the message carries the edited values; without original data nothing is sent.
   */
  private static void handleComplexHit(RequestInfo request, WorkOrder2 workOrder, UserContext userContext)
  {
    if (userContext.canProcess(request))
    {
      EquipmentRecord2 record = (EquipmentRecord2)request.getOriginalData();
      if (record != null)
      {
        JobUtil.copyParamsMode(request.getInputs(), record, false);
        workOrder.save();
        
        EquipmentNode hitRequest = new EquipmentNode("COMPLEX_HIT_REQUEST");
        hitRequest.setWorkOrder(workOrder);
        hitRequest.setRecord(record);
        BusinessLogic.getInstance().sendText(hitRequest);
      }
    }
  }
  
  /**
   * Sends the same complex hit message as handleComplexHit, without copying any request inputs
   * first.
   */
  private static void sendComplexHit(WorkOrder2 workOrder, EquipmentRecord2 record)
  {
    EquipmentNode hitRequest = new EquipmentNode("COMPLEX_HIT_REQUEST");
    hitRequest.setWorkOrder(workOrder);
    hitRequest.setRecord(record);
    BusinessLogic.getInstance().sendText(hitRequest);
  }
  
  /**
   * Takes the equipment ID from the original data and the hit type from the new data of the
   * request.
   */
  private static void handleBoxHit(RequestInfo request, WorkOrder2 workOrder, UserContext userContext)
  {
    if (userContext.canProcess(request))
    {
      String equipmentId = request.getOriginalDataField("EquipmentID");
      String hitType = request.getDataValue("HitType");
      sendHitRequest(equipmentId, hitType, workOrder);
    }
  }
  
  private static void handleAccountHit(RequestInfo request, WorkOrder2 workOrder, UserContext userContext)
  {
    if (userContext.canProcess(request))
    {
      // An account hit is sent as a hit request with an empty equipment ID and an empty hit type.
      String equipmentId = "";
      String hitType = "";
      sendHitRequest(equipmentId, hitType, workOrder);
    }
  }
  
  private static void sendHitRequest(String equipmentId, String hitType, WorkOrder2 workOrder)
  {
    EquipmentNode hitRequest = new EquipmentNode("HIT_REQUEST");
    hitRequest.setWorkOrder(workOrder);
    hitRequest.setValue("EquipmentID", equipmentId);
    hitRequest.setValue("HitType", hitType);
    BusinessLogic.getInstance().sendText(hitRequest);
  }
  
  /**
   * Moves and swaps are accepted only in edit mode "FE"; "Copy" and other values change nothing.
   */
  private void handleServiceMove(RequestInfo request, WorkOrder2 workOrder)
  {
    if (workOrder.getValue("EditMode").equals("FE"))
    {
      String srcOutlet = request.getDataValue("SrcOutlet");
      String dstOutlet = request.getDataValue("DstOutlet");
      String actionInfo = request.getDataValue("ActionInfo");
      if (actionInfo.equals("Move")) {
        moveEquipment(request, workOrder, srcOutlet, dstOutlet, false);
      } else if (actionInfo.equals("Swap")) {
        moveEquipment(request, workOrder, srcOutlet, dstOutlet, true);
      } else if (actionInfo.equals("Copy")) {}
    }
  }
  
  /**
   * Moves the displayed records of srcOutlet to dstOutlet, or exchanges the two groups when swap
   * is set, after checking the per-outlet maximum of the business unit.
   */
  private void moveEquipment(RequestInfo request, WorkOrder2 workOrder, String srcOutlet, String dstOutlet, boolean swap)
  {
    List srcItems = getDisplayedOnOutlet(srcOutlet);
    if (srcItems.size() == 0) {
      return;
    }
    // Both lists are built before anything moves, so a swap does not move the same records twice.
    List dstItems = getDisplayedOnOutlet(dstOutlet);
    MasterDataLookup masterData = BusinessLogic.getInstance().getMasterData();
    String buid = workOrder.getValue("SMSBUID");
    int maxCount = masterData.getMaxEquipmentCount(buid);
    if (dstItems.size() == 0)
    {
      // With an empty destination, the limit is checked only when the source outlet is "0"; for
      // example with a maximum of 4, four records on "0" are refused.
      if ((srcOutlet.equals("0")) && (srcItems.size() >= maxCount))
      {
        JobUtil.addFailureList(request, "MsgErrEquipMaxOutPerOutlet", Integer.toString(maxCount), srcOutlet);
        return;
      }
    }
    else
    {
      int srcCount;
      if (swap)
      {
        // A swap from outlet "0" fails when both groups together exceed the maximum; otherwise the
        // destination group goes to the source outlet first.
        if ((srcOutlet.equals("0")) && (srcItems.size() + dstItems.size() > maxCount))
        {
          JobUtil.addFailureList(request, "MsgErrEquipMaxOutPerOutlet", Integer.toString(maxCount), srcOutlet);
          return;
        }
        moveItems(dstItems, srcOutlet, workOrder);
      }
      else if ((!masterData.getSmsType(workOrder.getValue("SMSBUID")).equalsIgnoreCase("ICOM")) || (!dstOutlet.equals("0")))
      {
        // A plain move checks the combined count unless the SMS type is "ICOM" and the target is
        // "0". With a maximum of 4, moving 3 records onto an outlet with 2 gives 5 and is refused.
        srcCount = srcItems.size();
        if (dstItems.size() + srcCount > maxCount)
        {
          JobUtil.addFailureList(request, "MsgErrEquipMaxOutPerOutlet", Integer.toString(maxCount), srcOutlet);
          return;
        }
      }
    }
    moveItems(srcItems, dstOutlet, workOrder);
  }
  
  /**
   * outletChanged is taken before OutletNum is overwritten; the outlet category is applied only
   * when the outlet really changed, case ignored, for eligible "*" or "+" records whose state is
   * not "=".
   */
  private static void moveItems(List items, String outletNum, WorkOrder2 workOrder)
  {
    Iterator iterator = items.iterator();
    while (iterator.hasNext())
    {
      EquipmentRecord2 record = (EquipmentRecord2)iterator.next();
      
      boolean outletChanged = !record.getValue("OutletNum").equalsIgnoreCase(outletNum);
      record.setValue("OutletNum", outletNum);
      if ((outletChanged) && 
        (!record.getValue("OriginalState").equals("=")) && 
        (record.isEligibleForRemoteMeasure()))
      {
        String action = record.getValue("Action");
        if ((action.equals("*")) || (action.equals("+"))) {
          workOrder.getSignalMeasures().applyOutletCategory(record.getValue("OutletNum"), record.getValue("ServiceCategory"));
        }
      }
    }
  }
  
  /**
   * Only displayed records count; the outlet match is exact text, so "01" does not match "1".
   */
  private List getDisplayedOnOutlet(String outletNum)
  {
    ArrayList result = new ArrayList();
    Iterator iterator = listItems().iterator();
    while (iterator.hasNext())
    {
      EquipmentRecord2 record = (EquipmentRecord2)iterator.next();
      if ((record.getValue("DisplayFlag").equals("1")) && (record.getValue("OutletNum").equals(outletNum))) {
        result.add(record);
      }
    }
    return result;
  }
  
  /**
   * When no named job handles the request, the displayed records are returned sorted by outlet
   * number and then by service category.
   */
  private void refreshList(RequestInfo request)
  {
    if (!JobUtil.applyJobByName(request, this))
    {
      String filter = String.format("DisplayFlag = '%s'", new Object[] { "1" });
      String[] sortOrder = { "OutletNum num_asc", "ServiceCategory str_asc" };
      List list = JobUtil.filterList(getItems(), filter);
      list = JobUtil.sortList(list, sortOrder);
      request.getStatus().setResultsAndComplete(list, isReadOnly());
    }
  }
  
  private void handleAdd(RequestInfo request, WorkOrder2 workOrder)
  {
    if (workOrder.getValue("EditMode").equals("FE")) {
      addNewEquip(request, null, workOrder);
    }
  }
  
  /**
   * Validation only, without changes: an empty ID on a type that needs one fails. When another
   * record has the same key, the result is false if any failure is already on the request status,
   * including a duplicate error.
   */
  private boolean validateNewEquip(RequestInfo request, EquipmentRecord2 record, WorkOrder2 workOrder)
  {
    boolean valid = false;
    if (request.getDataField("EquipmentType", "EquipIDRequired").equals("1")) {
      if (request.getDataValue("EquipmentID").equals(""))
      {
        JobUtil.addFailureList(request, "MsgErrEquipIDReq", request.getDataValue("EquipmentType"), request.getDataValue("OutletNum"));
        return valid;
      }
      // A key that is found but not a duplicate gives true here, because validateNewEquipOrDup
      // does not add a failure for it.
      if (validateNewEquipOrDup(request, record, workOrder, false)) {
        return request.getStatus().getEntries().isEmpty();
      }
    }
    return true;
  }
  
  /**
   * Returns false on a missing required ID or on a duplicate. When the key matches a removed or
   * released record, that record is reactivated in place instead of a new one being created.
   */
  private boolean addNewEquip(RequestInfo request, EquipmentRecord2 record, WorkOrder2 workOrder)
  {
    if (request.getDataField("EquipmentType", "EquipIDRequired").equals("1")) {
      if (request.getDataValue("EquipmentID").equals(""))
      {
        JobUtil.addFailureList(request, "MsgErrEquipIDReq", request.getDataValue("EquipmentType"), request.getDataValue("OutletNum"));
        return false;
      }
      if (validateNewEquipOrDup(request, record, workOrder, true)) {
        return request.getStatus().getEntries().isEmpty();
      }
    }
    // Reached when the type needs no ID, or when no other record has the key.
    EquipmentRecord2 added = (EquipmentRecord2)createNew();
    JobUtil.copyParamsMode(request.getInputs(), added, false);
    
    JobUtil.copyFields(request, "EquipmentType", added);
    JobUtil.copyFields(request, "EquipLocCode", added);
    JobUtil.copyFields(request, "EquipOwner", added);
    // A new record starts as state "N" with action "+", displayed, with no error and no return
    // data; its original outlet is the outlet copied from the request.
    added.setValue("OriginalState", "N");
    added.setValue("Action", "+");
    added.setValue("Confirmed", EquipmentRecord2.lookupConfirmedValue("+", "N", "N"));
    added.setValue("ErrorFlag", "0");
    added.setValue("OriginalOutletNum", added.getValue("OutletNum"));
    added.setValue("DisplayFlag", "1");
    added.setValue("EquipReturnReason", "");
    added.setValue("EquipReturnComment", "");
    
    added.updateEquipHittable(workOrder);
    
    UserContext session = BusinessLogic.getInstance().getUserSession();
    // Inventory is released after all fields are set, so it sees the final type, ID and outlet.
    session.getInventory().releaseToCustomer(session, workOrder, added, true);
    
    return true;
  }
  
  /**
   * Needs the original record on the request; the return reason is checked first and nothing
   * changes when it is missing.
   */
  private void handleDelete(RequestInfo request, WorkOrder2 workOrder)
  {
    EquipmentRecord2 record = (EquipmentRecord2)request.getOriginalData();
    if (record != null)
    {
      String returnReason = request.getDataValue("EquipReturnReason");
      String returnComment = request.getDataValue("EquipReturnComment");
      if (checkReturnReason(request, record, workOrder, returnReason)) {
        removeEquip(record, workOrder, returnReason, returnComment);
      }
    }
  }
  
  /**
   * Fails only when the record is marked "*", its state is "N", "" or "=", the business unit
   * defines return reasons and none was given; it is isReturnable with the extra empty-reason
   * check.
   */
  private static boolean checkReturnReason(RequestInfo request, EquipmentRecord2 record, WorkOrder2 workOrder, String returnReason)
  {
    boolean valid = false;
    String action = record.getValue("Action");
    String originalState = record.getValue("OriginalState");
    if ((action.equals("*")) && (
      (originalState.equals("N")) || (originalState.equals("")) || (originalState.equals("="))) && 
      (!BusinessLogic.getInstance().getMasterData().getReturnReasons(workOrder.getValue("SMSBUID")).isEmpty()) && 
      (returnReason.equals(""))) {
      JobUtil.addFailureListWithRef("ScreenEquipmentReturnReason", request, "MsgErrEquipReturnReasonReq");
    } else {
      valid = true;
    }
    return valid;
  }
  
  // Returns true when another record with the same key exists; reactivates it when apply is set
  private boolean validateNewEquipOrDup(RequestInfo request, EquipmentRecord2 current, WorkOrder2 workOrder, boolean apply)
  {
    // With outlet keys, a missing type/ID/outlet match falls back to a "#" record of the same type
    // on the same original outlet, a placeholder waiting for its ID.
    boolean found = false;
    EquipmentRecord2 existing = null;
    String equipType = request.getDataValue("EquipmentType");
    String equipId = request.getDataValue("EquipmentID");
    if (BusinessLogic.getInstance().getMasterData().isUseOutletNumAsKey())
    {
      String outletNum = request.getDataValue("OutletNum");
      String filter = String.format("EquipmentType = '%s' AND EquipmentID = '%s' AND OutletNum = '%s'", new Object[] { equipType, equipId, outletNum });
      existing = (EquipmentRecord2)JobUtil.findFirstJob(this, filter);
      if (existing == null)
      {
        filter = String.format("EquipmentType = '%s' AND OriginalOutletNum = '%s' AND OriginalState = '%s'", new Object[] { equipType, outletNum, "#" });
        existing = (EquipmentRecord2)JobUtil.findFirstJob(this, filter);
      }
    }
    else
    {
      String filter = String.format("EquipmentType = '%s' AND EquipmentID = '%s'", new Object[] { equipType, equipId });
      existing = (EquipmentRecord2)JobUtil.findFirstJob(this, filter);
    }
    // The current record itself never counts, so editing a record without changing its key finds
    // no duplicate.
    if ((existing != null) && (existing != current))
    {
      found = true;
      String newAction;
      boolean duplicate;
      // A released "-" record is reactivated as "*", and an unchanged record from an earlier state
      // other than "#" is reactivated as "+". Anything else, such as an active "*" or "+", is a
      // duplicate.
      if (existing.getValue("Action").equals("-"))
      {
        newAction = "*";
        duplicate = false;
      }
      else if ((existing.getValue("Action").equals("")) && (!existing.getValue("OriginalState").equals("#")))
      {
        newAction = "+";
        duplicate = false;
      }
      else
      {
        newAction = "";
        duplicate = true;
      }
      // The duplicate error is added even when apply is false, which is why callers check the
      // request status afterwards.
      if (duplicate)
      {
        JobUtil.addFailureFromRecord(request, "MsgErrDupEquip", existing);
      }
      else if (apply)
      {
        // Reactivation copies the request inputs and location code, shows the record again and
        // clears any return data, then refreshes the derived flags before inventory is released.
        JobUtil.copyParamsMode(request.getInputs(), existing, false);
        JobUtil.copyFields(request, "EquipLocCode", existing);
        existing.setValue("Action", newAction);
        existing.setValue("DisplayFlag", "1");
        existing.setValue("EquipReturnReason", "");
        existing.setValue("EquipReturnComment", "");
        
        existing.updateEquipHittable(workOrder);
        existing.updateDisplayEquipConfirm();
        existing.updateConfirmed();
        
        UserContext session = BusinessLogic.getInstance().getUserSession();
        session.getInventory().releaseToCustomer(session, workOrder, existing, true);
      }
    }
    return found;
  }
  
  /**
   * Same condition as the first three parts of checkReturnReason, without looking at a reason.
   */
  private static boolean isReturnable(EquipmentRecord2 record, WorkOrder2 workOrder)
  {
    String action = record.getValue("Action");
    String originalState = record.getValue("OriginalState");
    if ((action.equals("*")) && (
      (originalState.equals("N")) || (originalState.equals("")) || (originalState.equals("="))) && 
      (!BusinessLogic.getInstance().getMasterData().getReturnReasons(workOrder.getValue("SMSBUID")).isEmpty())) {
      return true;
    }
    return false;
  }
  
  /**
   * Inventory is told about the return first, with the reason. Records that existed before this
   * job stay in the list but hidden, so their removal can be reported later.
   */
  private void removeEquip(EquipmentRecord2 record, WorkOrder2 workOrder, String returnReason, String returnComment)
  {
    UserContext session = BusinessLogic.getInstance().getUserSession();
    session.getInventory().assignEquipment(session, workOrder, record, returnReason, true);
    
    String action = record.getValue("Action");
    String originalState = record.getValue("OriginalState");
    // For example "*" becomes "-", and "+" on state "" or "=" becomes "". A "+" with state "N" was
    // added on this job and is deleted outright.
    if ((action.equals("*")) || ((action.equals("+")) && ((originalState.equals("")) || (originalState.equals("=")))))
    {
      record.setValue("Action", action.equals("*") ? "-" : "");
      record.setValue("DisplayFlag", "0");
      record.setValue("EquipReturnReason", returnReason);
      record.setValue("EquipReturnComment", returnComment);
    }
    else
    {
      removeItem(record.getKey());
    }
  }
  
  /**
   * Finds the target like findEditTarget, then takes one of three paths: replace a "*" record
   * whose key changes, reactivate another record that already has the new key, or edit the target
   * in place.
   */
  private void handleEdit(RequestInfo request, WorkOrder2 workOrder)
  {
    EquipmentRecord2 target = null;
    boolean proceed = false;
    EquipmentRecord2 original = (EquipmentRecord2)request.getOriginalData();
    if (original != null)
    {
      if (!containsItem(original)) {
        if (workOrder.getValue("EditMode").equals("FE"))
        {
          String filter = String.format("EquipmentType = '%s' AND EquipmentID = '%s' AND OutletNum = '%s'", new Object[] { original.getValue("EquipmentType"), original.getValue("EquipmentID"), original.getValue("OutletNum") });
          original = (EquipmentRecord2)JobUtil.findFirstJob(this, filter);
          if (original != null) {
            target = original;
          }
        }
      } else {
        target = original;
      }
    }
    // Without a target, for example when a record not in the list cannot be found outside edit
    // mode "FE", the request is ignored without a failure.
    if (target != null)
    {
      String idRequired = request.getDataField("EquipmentType", "EquipIDRequired");
      String newId = request.getDataValue("EquipmentID");
      if ((idRequired.equals("1")) && (newId.equals(""))) {
        JobUtil.addFailureList(request, "MsgErrEquipIDReq", request.getDataValue("EquipmentType"), request.getDataValue("OutletNum"));
      }
      else
      {
        String newType = request.getDataValue("EquipmentType");
        String oldType = target.getValue("EquipmentType");
        String oldId = target.getValue("EquipmentID");
        // Changing type or ID of a record marked for removal replaces it with a new record
        if ((target.getValue("Action").equals("*")) && (
          (!newType.equalsIgnoreCase(oldType)) || (!newId.equalsIgnoreCase(oldId))))
        {
          // The replacement path only validates here; it creates or reactivates nothing until the
          // return reason passes below.
          if (request.getDataField("EquipmentType", "EquipIDRequired").equals("1"))
          {
            if (request.getDataValue("EquipmentID").equals("")) {
              JobUtil.addFailureList(request, "MsgErrEquipIDReq", request.getDataValue("EquipmentType"), request.getDataValue("OutletNum"));
            } else if (validateNewEquipOrDup(request, target, workOrder, false)) {
              proceed = request.getStatus().getEntries().isEmpty();
            } else {
              proceed = true;
            }
          }
          else
          {
            proceed = true;
          }
          if (proceed)
          {
            String returnReason = request.getDataValue("EquipReturnReason");
            String returnComment = request.getDataValue("EquipReturnComment");
            // The order matters: the reason is checked first, then the replacement is added, and
            // only then is the old record returned, so a failed add leaves the old record in
            // place.
            if ((checkReturnReason(request, target, workOrder, returnReason)) && (addNewEquip(request, target, workOrder))) {
              removeEquip(target, workOrder, returnReason, returnComment);
            }
          }
        }
        else if (validateNewEquipOrDup(request, target, workOrder, true))
        {
          // The record that holds the new key was reactivated by validateNewEquipOrDup, so the
          // edited record is removed without a return reason.
          if (request.getStatus().getEntries().isEmpty()) {
            removeEquip(target, workOrder, "", "");
          }
        }
        else
        {
          String currentType = target.getValue("EquipmentType");
          String currentId = target.getValue("EquipmentID");
          String action = target.getValue("Action");
          String originalState = target.getValue("OriginalState");
          boolean typeChanged;
          boolean keyChanged;
          // Comparisons ignore case, so changing only the letter case of a type or ID is not a key
          // change.
          if (!currentType.equalsIgnoreCase(newType))
          {
            typeChanged = true;
            keyChanged = true;
          }
          else if (!currentId.equalsIgnoreCase(newId))
          {
            typeChanged = false;
            keyChanged = true;
          }
          else
          {
            typeChanged = false;
            keyChanged = false;
          }
          // On a key change, inventory first takes back the old type and ID; it receives the new
          // ones after the fields are copied below.
          if (keyChanged)
          {
            UserContext session = BusinessLogic.getInstance().getUserSession();
            session.getInventory().assignEquipment(session, workOrder, target, "", true);
          }
          JobUtil.copyParamsMode(request.getInputs(), target, false);
          if (originalState.equals("#"))
          {
            // For a "#" record: if an ID is required, an empty action becomes "+" and any other
            // action is kept. If no ID is required, the action is "+" when remotely confirmed and
            // "" otherwise.
            String newAction = idRequired.equals("1") ? action.equals("") ? "+" : action : target.getValue("IsRemoteConfirmed").equals("1") ? "+" : "";
            target.setValue("Action", newAction);
          }
          JobUtil.copyFields(request, "EquipLocCode", target);
          JobUtil.copyFields(request, "EquipOwner", target);
          // EquipmentType is copied only when it differs case-insensitively; otherwise the stored
          // spelling is kept.
          if (typeChanged) {
            JobUtil.copyFields(request, "EquipmentType", target);
          }
          target.updateEquipHittable(workOrder);
          
          target.updateDisplayEquipConfirm();
          target.updateConfirmed();
          if (keyChanged)
          {
            UserContext session = BusinessLogic.getInstance().getUserSession();
            session.getInventory().releaseToCustomer(session, workOrder, target, true);
          }
        }
      }
    }
  }
  
  /**
   * Same lookup as the start of handleEdit: the original record itself when it is in this list,
   * otherwise in edit mode "FE" the first record with the same type, ID and outlet; null in any
   * other case.
   */
  private EquipmentRecord2 findEditTarget(RequestInfo request, WorkOrder2 workOrder)
  {
    EquipmentRecord2 record = (EquipmentRecord2)request.getOriginalData();
    if (record == null) {
      return null;
    }
    if (!containsItem(record))
    {
      if (workOrder.getValue("EditMode").equals("FE"))
      {
        String filter = String.format("EquipmentType = '%s' AND EquipmentID = '%s' AND OutletNum = '%s'", new Object[] { record.getValue("EquipmentType"), record.getValue("EquipmentID"), record.getValue("OutletNum") });
        
        record = (EquipmentRecord2)JobUtil.findFirstJob(this, filter);
        if (record == null) {
          return null;
        }
      }
      else
      {
        return null;
      }
    }
    return record;
  }
}
