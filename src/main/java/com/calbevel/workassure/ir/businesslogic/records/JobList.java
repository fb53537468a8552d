/*
 * Keeps a set of work orders as WorkOrder2 items and derives several things from it: jeopardy
 * state with notifications, a one-character jeopardy level, job status and payment summary rows,
 * and the sorted job lists sent to clients. Under progressive display, getActiveJobs and getJobs
 * go through getDisplayedJobs. That call resets and refills the session's per-job-type counters
 * and writes DisplayJob on jobs and DisplayMsg on matching messages, so even read-style methods
 * change shared session state. The summaries fold records into an EquipmentNodeList keyed by
 * category, add zero rows for empty categories, and return rows in a fixed order.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.ProtocolRegistry;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.framework.StringPool;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.model.Node;
import com.calbevel.workassure.ir.framework.model.TreeNode;
import com.calbevel.workassure.ir.framework.util.DateUtils;
import com.calbevel.workassure.ir.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/// <summary>
/// List of jobs: jeopardy tracking, status and payment summaries and the selection of displayed jobs.
/// </summary>
final class JobList extends BaseItemSet
{
	
	/**
	 * Items made through this hook are WorkOrder2, which the casts to WorkOrder2 throughout this
	 * class depend on.
	 */
	@Override
	protected final BaseItem createItem(TreeNode next, boolean pi_bReadOnly)
	{
		return new WorkOrder2(next, pi_bReadOnly);
	}    
	
	/**
	 * "1" marks IsActive, DisplayJob and AlwaysDisplayJob as set. getJeopardyLevel also uses these
	 * three as levels: "1" missed, "2" warning, "3" none.
	 */
	private final static String flagOne = "1";
	private final static String flagTwo = "2";
	private final static String flagThree = "3";
	
	/**
	 * ExpressionFilter criteria. With both placeholders "1", this picks jobs that are neither
	 * active nor flagged HideUnassignedJob.
	 */
	private final static String inactiveFilter = "IsActive != '%s' AND HideUnassignedJob != '%s'";
	private final static String activeFilter = "IsActive = '%s'";
	private final static String displayFilter = "DisplayJob = '%s'";
	
	/**
	 * Passed together to sortList in this order. In getDisplayedJobs this order decides which
	 * regular jobs use up a job type's display quota first.
	 */
	private final static String estStartSort = "EstSTDateTime str_asc";
	private final static String paddedIdSort = "PaddedJobID str_asc";
	private final static String scheduleDateSort = "ScheduleDate str_asc";

	/**
	 * Notification types passed to addWorkOrderNotification for the two jeopardy states.
	 */
	private final static String missedJobType = "MissedJob";
	private final static String warningJobType = "WarningJob";
	
	/**
	 * Language keys resolved through getLanguageValueOrKey, which receives the key itself as its
	 * argument.
	 */
	private final static String missedTimeMsgKey = "MsgConfirmJeopardyMissedTime";
	private final static String warningMsgKey = "MsgConfirmJeopardyWarning";
	private final static String jeopardyTextKey = "MsgConfirmJeopardyText";

	// Counts jeopardy checks; every tenth one flushes the event dispatcher.
	private static long updateCounter = 0;

	public JobList(TreeNode next, boolean pi_bReadOnly)
	{
		super(next, false, pi_bReadOnly);
		// Undo is switched off on the model that holds these jobs. Jeopardy and display flags are
		// rewritten on every pass.
		getModel().setUndo(false);
	}    
	
	/**
	 * Builds the same WorkOrder2 wrapper that createItem returns.
	 */
	private static WorkOrder2 loadChildren(TreeNode next, boolean pi_bReadOnly)
	{
		return new WorkOrder2(next, pi_bReadOnly);
	}	
	
	@Override
	public final void save()
	{
	    // Saves each listed item in turn. The cast assumes every listed item is a WorkOrder2.
	    List oJobs = listItems();
	    for (Iterator oIter = oJobs.iterator(); oIter.hasNext();) 
	    {
	    	WorkOrder2 oJob = (WorkOrder2) oIter.next();
	    	oJob.save();
	    }
	}

	/**
	 * Classifies each active job not yet started as missed, warning or clear by comparing its
	 * time-slot end with the current time. It notifies only when a job enters a new state, and
	 * saves every job. Example: if toMinutes gives 600 for the slot end and 585 for now, iLeft is
	 * 15. With a threshold of 30 that is a warning. At 600 or later it is missed.
	 */
	public final void applyJeopardy(UserContext pi_oContext)
	{
		// Flush pending model events every tenth pass
		updateCounter++;
		// updateCounter is static, so the 10th, 20th and so on call across all JobList instances
		// flushes before any job is checked.
		if (updateCounter % 10 == 0)
			flushUpdates();		
			
		// Supplies both the message templates and the jeopardy threshold in minutes.
		MasterDataLookup oData = BusinessLogic.getInstance().getMasterData();
		
		// In progressive display mode this also recomputes the display flags and resets the type counters.
		List oJobs = getActiveJobs();
		// Set when any job's JeopardyStatus changes, whether it becomes missed or warning or is
		// cleared.
		boolean bChanged = false;
		for (Iterator oIter = oJobs.iterator(); oIter.hasNext();)
		{
			WorkOrder2 oJob = (WorkOrder2) ((Lookup) oIter.next());
			boolean bJeopardy = false;
			
			// Only jobs scheduled today that have not started yet
			if (oJob.getValue("ActSTDateTime").equals("") 
			 && oJob.getValue("ScheduleDate").equals(DateUtils.formatDate())
			 && !oJob.getValue("JobStatus").equals("ND")
			 && oJob.getValue("TimeSlot").split("-").length > 1)
			{
				// Only slots with an end time after "-" reach here. Only the part after
				// the first "-" is used.
				String sTimes[] = oJob.getValue("TimeSlot").split("-");
				int iTill = DateUtils.toMinutes(sTimes[1]);
				// The current time goes through the same toMinutes conversion as the slot end, so
				// the two can be subtracted.
				int iNow = DateUtils.toMinutes(DateUtils.formatTime());
				
				int iLeft = iTill - iNow;
				
				// Zero counts as missed: a slot ending at the current minute is already missed.
				if (iLeft <= 0)     // Missed
				{
					bJeopardy = true;
				
					// Checking before setting means a job that stays missed over many passes
					// produces only one notification.
					if (!oJob.getValue("JeopardyStatus").equals("missed"))
					{
						oJob.setValue("JeopardyStatus", "missed");

						String sHeader = oData.getLanguageValueOrKey(missedTimeMsgKey);
					    // Placeholders in the header are filled from the job's own field values.
					    sHeader = StringUtils.fillTemplateFromRecord(sHeader, oJob);
				   	    
					    pi_oContext.addWorkOrderNotification(missedJobType, sHeader, buildJeopardyText(oData, oJob), "", oJob);
						bChanged = true;
					}
				}
				else if (iLeft < oData.getJeopardyThreshold())    // Below threshold
				{
					bJeopardy = true;
				
					if (!oJob.getValue("JeopardyStatus").equals("warning"))
					{
						oJob.setValue("JeopardyStatus", "warning");

						String sHeader = oData.getLanguageValueOrKey(warningMsgKey);
					    sHeader = StringUtils.fillTemplateFromRecord(sHeader, oJob);

					    pi_oContext.addWorkOrderNotification(warningJobType, sHeader, buildJeopardyText(oData, oJob), "", oJob);
						bChanged = true;
					}
				}
			}	
			
			// Covers jobs that failed the preconditions (already started, not today, ND, no end
			// time) as well as those with time to spare.
			if (!bJeopardy)
			{
				// Clearing an already empty status is not counted as a change, so no broadcast
				// follows.
				if (!oJob.getValue("JeopardyStatus").equals(""))
				{
					bChanged = true;
				}
				oJob.setValue("JeopardyStatus", "");
			}
			
			// Saved on every pass, whether or not its status changed.
			oJob.save();
		}
		
		// The intent is broadcast only on a change, but the jeopardy timer is always started.
		if (bChanged)
			BusinessLogic.getInstance().notifyWorkOrderMessage("", pi_oContext);
			
		BusinessLogic.getInstance().startJeopardyTimer();
	}

	/**
	 * Returns "1" as soon as any active job is missed. Otherwise it returns "2" if any is a
	 * warning, and "3" if none is or the list is empty. Example: statuses [warning, missed] give
	 * "1"; [warning, ""] give "2". Under progressive display this also recomputes display flags
	 * through getActiveJobs.
	 */
	public final String getJeopardyLevel()
	{
		String sLevel = flagThree;

        List oJobs = getActiveJobs();
        
		for (Iterator oIter = oJobs.iterator(); oIter.hasNext();)
		{
			WorkOrder2 oJob = (WorkOrder2) ((Lookup) oIter.next());
			String sJeopardy = oJob.getValue("JeopardyStatus");

			if (sJeopardy.equals("missed"))
			{
				sLevel = flagOne;
				break;
			}
			else if (sJeopardy.equals("warning"))
				sLevel = flagTwo;
		}	
		return sLevel;
	}
	
	/**
	 * Counts jobs and adds up JobPoints per status group into rows IP, CP, ND, XO and a total.
	 * SubStatus ER is tested first, so a CP job with ER counts as IP. Statuses outside these
	 * groups are left out of the total too. Example: AS with 5 points, CP with 3, and one other
	 * status give IP 1/5, CP 1/3, ND and XO 0/0, and total 2/8.
	 */
	public final void buildJobStatusSummary(RequestInfo pi_oRequest)
	{
	    EquipmentNodeList oStatusSummary = new EquipmentNodeList(false);
	    
	    List oRecords = getJobs();	    
	    
	    for (Iterator oIter = oRecords.iterator(); oIter.hasNext();) 
	    {
	    	WorkOrder2 oJob = (WorkOrder2) (Lookup) oIter.next();
	    	
	    	String sStatus = oJob.getValue("JobStatus");
			String sSubStatus = oJob.getValue("SubStatus");

	    	if (sStatus.equals("AS") || sStatus.equals("IP") 
	    		|| sSubStatus.equals("ER")) 
	            addJobStatus(oStatusSummary, "IP", oJob);

	        else if (sStatus.equals("CP") || sStatus.equals("JC")) 
	            addJobStatus(oStatusSummary, "CP", oJob);

	        else if (sStatus.equals("ND"))
	            addJobStatus(oStatusSummary, "ND", oJob);

	        else if (sStatus.equals("XO"))
	            addJobStatus(oStatusSummary, "XO", oJob); 
	    }

	    String sPrefix = "JobStatus_";
	    // Runs after the loop so groups with no jobs still get zero rows and each getItem below
	    // finds a row.
	    ensureStatusEntry(oStatusSummary, "IP", sPrefix);
	    ensureStatusEntry(oStatusSummary, "ND", sPrefix);
	    ensureStatusEntry(oStatusSummary, "XO", sPrefix);
	    ensureStatusEntry(oStatusSummary, "CP", sPrefix);
	    ensureStatusEntry(oStatusSummary, "JobStatusSummaryTotal", "");
	    
	    List oDataRows = new ArrayList();
	    oDataRows.add(oStatusSummary.getItem("IP"));
	    oDataRows.add(oStatusSummary.getItem("CP"));
	    oDataRows.add(oStatusSummary.getItem("ND"));
	    oDataRows.add(oStatusSummary.getItem("XO"));
	    oDataRows.add(oStatusSummary.getItem("JobStatusSummaryTotal"));
	    pi_oRequest.getStatus().setResults(oDataRows);
	}

	
	/**
	 * Adds up PaymentAmount of every payment on every job from getJobs, grouped by
	 * PaymentCategory. Categories other than 1 to 4 still feed the total row but get no row of
	 * their own in the result. Totals are written with Double.toString, so a filled row reads like
	 * "4.0" while an empty one keeps "0".
	 */
	public final void buildPaymentSummary(RequestInfo pi_oRequest)
	{
	    EquipmentNodeList oPaymentSummary = new EquipmentNodeList(false);	    
	    List oRecords = getJobs();	    
	    
	    for (Iterator oIter = oRecords.iterator(); oIter.hasNext();) 
	    {
	    	WorkOrder2 oJob = (WorkOrder2) (Lookup) oIter.next();
	    	PaymentListHandler oTransactions = oJob.getPayments();
	    	List oTxns = oTransactions.listItems();
	    	
		    for (Iterator oTxnIter = oTxns.iterator(); oTxnIter.hasNext();) 
		    {
		    	PaymentRecord oPayment = (PaymentRecord) oTxnIter.next();
		    	
			    String sPaymentCat = oPayment.getValue("PaymentCategory");
	    		addPaymentCategory(oPaymentSummary, oPayment, sPaymentCat);
		    }
	    }

	    String sPrefix = "PaymentCategory_";
	    ensurePaymentEntry(oPaymentSummary, "1", sPrefix);
	    ensurePaymentEntry(oPaymentSummary, "2", sPrefix);
	    ensurePaymentEntry(oPaymentSummary, "3", sPrefix);
	    ensurePaymentEntry(oPaymentSummary, "4", sPrefix);
	    ensurePaymentEntry(oPaymentSummary, "PaymentSummaryTotal", "");
	    
	    List oDataRows = new ArrayList();
	    oDataRows.add(oPaymentSummary.getItem("1"));
	    oDataRows.add(oPaymentSummary.getItem("2"));
	    oDataRows.add(oPaymentSummary.getItem("3"));
	    oDataRows.add(oPaymentSummary.getItem("4"));
	    oDataRows.add(oPaymentSummary.getItem("PaymentSummaryTotal"));
	    pi_oRequest.getStatus().setResults(oDataRows);
	}
	//~ Methods...........................................................................................
	
	public final List getJobs()
	{
		List oList;
		
		// Without progressive display, every item is returned. With progressive display, only the
		// displayed active jobs are returned, followed by the inactive ones.
		if (!BusinessLogic.getInstance().getUserSession().isProgressiveDisplay())
			oList = getItems();
		else
		{
		    oList = getDisplayedJobs();
		    
			List oJobs = getInactiveJobs();
			
		    for (Iterator oListIter = oJobs.iterator(); oListIter.hasNext();) 
		    	oList.add((Lookup) oListIter.next());
		}
		    
		return oList;
	}

	/**
	 * pi_bJobs selects active jobs (true) or inactive ones (false). Both are sorted with the same
	 * three keys before the request is completed with this set's read-only flag.
	 */
	public final void sendSortedJobs(RequestInfo pi_oRequest, boolean pi_bJobs)
	{
		List oJobs = pi_bJobs ? getActiveJobs() : getInactiveJobs();
		oJobs = JobUtil.sortList(oJobs, scheduleDateSort, estStartSort, paddedIdSort);
		pi_oRequest.getStatus().setResultsAndComplete(oJobs, isReadOnly()); 	
	} 	

	/**
	 * Builds the same missed-job notification that applyJeopardy creates inline.
	 */
	private static void addMissedJobMessage(MasterDataLookup pi_oData, WorkOrder2 pi_oJob, UserContext pi_oContext)
	{
	   
	   String sHeader = pi_oData.getLanguageValueOrKey(missedTimeMsgKey);
	   sHeader = StringUtils.fillTemplateFromRecord(sHeader, pi_oJob);

	   pi_oContext.addWorkOrderNotification(missedJobType, sHeader, buildJeopardyText(pi_oData, pi_oJob), "", pi_oJob);
	}	

	/**
	 * Builds the same warning notification that applyJeopardy creates inline.
	 */
	private static void addWarningJobMessage(MasterDataLookup pi_oData, WorkOrder2 pi_oJob, UserContext pi_oContext)
	{
	   String sHeader = pi_oData.getLanguageValueOrKey(warningMsgKey);
	   sHeader = StringUtils.fillTemplateFromRecord(sHeader, pi_oJob);
       
	   pi_oContext.addWorkOrderNotification(warningJobType, sHeader, buildJeopardyText(pi_oData, pi_oJob), "", pi_oJob);
	}

	/**
	 * The template is filled by position: time slot, threshold, then the current timestamp.
	 * Reordering the arguments moves values between placeholders.
	 */
	private static String buildJeopardyText(MasterDataLookup pi_oData, WorkOrder2 pi_oJob)
	{
		String sText = pi_oData.getLanguageValueOrKey(jeopardyTextKey);
		return StringUtils.fillTemplate(sText, pi_oJob.getValue("TimeSlot"), Integer.toString(pi_oData.getJeopardyThreshold()), DateUtils.formatNow());
        
	}	

	/**
	 * Creates a zero row only when the key is absent. Existing totals are left untouched.
	 */
	private static void ensureStatusEntry(EquipmentNodeList pi_oStatusSummary, String pi_sStatus, String pi_sPrefix)
	{
		EquipmentNode oJobRecord = (EquipmentNode) pi_oStatusSummary.getItem(pi_sStatus);
		
		if (oJobRecord == null)		
		{
			MasterDataLookup oData = BusinessLogic.getInstance().getMasterData();
			
			oJobRecord = (EquipmentNode) pi_oStatusSummary.createItem(pi_sStatus);

			oJobRecord.setValue("StatusDesc", oData.getLanguageValueOrKey(pi_sPrefix + pi_sStatus));	
			oJobRecord.setValue("StatusCount", "0");
			oJobRecord.setValue("JobPoints", "0");
		}
	}	

	/**
	 * Each job is added twice, to its group row and to the total, so the total's count equals the
	 * sum of the group counts.
	 */
	private static void addJobStatus(EquipmentNodeList pi_oStatusSummary, String pi_sStatus, WorkOrder2 pi_oJob)
	{
		String sPrefix = "JobStatus_";
		accumulateStatus(pi_oStatusSummary, pi_oJob, pi_sStatus, sPrefix);
		accumulateStatus(pi_oStatusSummary, pi_oJob, "JobStatusSummaryTotal", "");
	}		

	
	/**
	 * Returns the existing row, or a new one with only its description set and no count or points.
	 */
	private static EquipmentNode getOrCreateStatus(EquipmentNodeList pi_oStatusSummary, String pi_sStatus, String pi_sPrefix)
	{
		EquipmentNode oJobRecord = (EquipmentNode) pi_oStatusSummary.getItem(pi_sStatus);
		
		if (oJobRecord == null)		
		{
			MasterDataLookup oData = BusinessLogic.getInstance().getMasterData();
			
			oJobRecord = (EquipmentNode) pi_oStatusSummary.createItem(pi_sStatus);
			oJobRecord.setValue("StatusDesc", oData.getLanguageValueOrKey(pi_sPrefix + pi_sStatus));	
		}
		return oJobRecord;
	}
	
	/**
	 * Creates the row if missing, then adds one to StatusCount and adds the job's JobPoints.
	 * Example: a row at 2/7 and a job with "3" points becomes 3/10. A non-numeric value counts as
	 * 0 through toIntOrZero.
	 */
	private static void accumulateStatus(EquipmentNodeList pi_oStatusSummary, WorkOrder2 pi_oJob, String pi_sStatus, String pi_sPrefix)
	{
		EquipmentNode oJobRecord = (EquipmentNode) pi_oStatusSummary.getItem(pi_sStatus);
		if (oJobRecord == null)		
		{
			MasterDataLookup oData = BusinessLogic.getInstance().getMasterData();
			
			oJobRecord = (EquipmentNode) pi_oStatusSummary.createItem(pi_sStatus);

			oJobRecord.setValue("StatusDesc", oData.getLanguageValueOrKey(pi_sPrefix + pi_sStatus));	
		}	 
	    int iStatusCount = StringUtils.toIntOrZero(oJobRecord.getValue("StatusCount"));
	    int iJobPoints = StringUtils.toIntOrZero(oJobRecord.getValue("JobPoints")) + StringUtils.toIntOrZero(pi_oJob.getValue("JobPoints"));

	    oJobRecord.setValue("StatusCount", Integer.toString(iStatusCount + 1));		
	    oJobRecord.setValue("JobPoints", Integer.toString(iJobPoints));
	}	

	
	/**
	 * Creates a row with amount "0" only when the category is absent.
	 */
	private static void ensurePaymentEntry(EquipmentNodeList pi_oPaymentSummary, String pi_sPaymentCat, String pi_sPrefix)
	{
		EquipmentNode oJobRecord = (EquipmentNode) pi_oPaymentSummary.getItem(pi_sPaymentCat);
		
		if (oJobRecord == null)		
		{
			MasterDataLookup oData = BusinessLogic.getInstance().getMasterData();
			
			oJobRecord = (EquipmentNode) pi_oPaymentSummary.createItem(pi_sPaymentCat);

			oJobRecord.setValue("PaymentDesc", oData.getLanguageValueOrKey(pi_sPrefix + pi_sPaymentCat));	
			oJobRecord.setValue("PaymentAmount", "0");
		}
	}	

	/**
	 * Each payment is added to its category row and to the total row.
	 */
	private static void addPaymentCategory(EquipmentNodeList pi_oPaymentSummary, PaymentRecord pi_oPayment, String pi_sPaymentCat)
	{
		String sPrefix = "PaymentCategory_";
		accumulatePayment(pi_oPaymentSummary, pi_oPayment, pi_sPaymentCat, sPrefix);
		accumulatePayment(pi_oPaymentSummary, pi_oPayment, "PaymentSummaryTotal", "");
	}		

	
	/**
	 * Returns the existing payment row, or a new one with only PaymentDesc set.
	 */
	private static EquipmentNode getOrCreatePayment(EquipmentNodeList pi_oPaymentSummary, String pi_sPayment, String pi_sPrefix)
	{
		EquipmentNode oJobRecord = (EquipmentNode) pi_oPaymentSummary.getItem(pi_sPayment);
		
		if (oJobRecord == null)		
		{
			MasterDataLookup oData = BusinessLogic.getInstance().getMasterData();
			
			oJobRecord = (EquipmentNode) pi_oPaymentSummary.createItem(pi_sPayment);
			oJobRecord.setValue("PaymentDesc", oData.getLanguageValueOrKey(pi_sPrefix + pi_sPayment));	
		}
		return oJobRecord;
	}
	
	/**
	 * Creates the row if missing, then adds the payment's amount to the running double total.
	 */
	private static void accumulatePayment(EquipmentNodeList pi_oPaymentSummary, PaymentRecord pi_oPayment, String pi_sPaymentCat, String pi_sPrefix)
	{
		EquipmentNode oJobRecord = (EquipmentNode) pi_oPaymentSummary.getItem(pi_sPaymentCat);
		if (oJobRecord == null)		
		{
			MasterDataLookup oData = BusinessLogic.getInstance().getMasterData();
			
			oJobRecord = (EquipmentNode) pi_oPaymentSummary.createItem(pi_sPaymentCat);

			oJobRecord.setValue("PaymentDesc", oData.getLanguageValueOrKey(pi_sPrefix + pi_sPaymentCat));	
		}	 

	    double dbPaymentAmount = StringUtils.toDoubleOrZero(oJobRecord.getValue("PaymentAmount")) + StringUtils.toDoubleOrZero(pi_oPayment.getValue("PaymentAmount"));

	    oJobRecord.setValue("PaymentAmount", Double.toString(dbPaymentAmount));		
	}	
	
	/**
	 * Without progressive display, every active job is returned. With progressive display, the
	 * quota-limited displayed jobs are returned, with the side effects of getDisplayedJobs.
	 */
	private List getActiveJobs()
	{
		UserContext oUserSession = BusinessLogic.getInstance().getUserSession();	
		if (!oUserSession.isProgressiveDisplay())
		    return JobUtil.filterList(getItems(), String.format(activeFilter, flagOne));
		else 
		    return getDisplayedJobs();
	}

	/**
	 * Does not depend on progressive display, unlike getActiveJobs.
	 */
	private List getInactiveJobs()
	{
	    return JobUtil.filterList(getItems(), String.format(inactiveFilter, flagOne, flagOne));
	}

	/**
	 * Picks the active jobs to show and marks every active job DisplayJob "1" or "0". It syncs
	 * those flags into both message lists and returns only the "1" jobs. Example: type X has start
	 * value 2 and one always-displayed AS job. Pre-counting brings X to 1. Of the regular X jobs A
	 * and B in sorted order, A is shown (count 2) and B is hidden.
	 */
	private List getDisplayedJobs()
	{
	    // Check and get entries to display
	    List oDisplayedJobs = JobUtil.filterList(getItems(), String.format(activeFilter, flagOne));
	    
	    // Sorting before the quota loop means earlier-scheduled jobs take the quota first.
	    oDisplayedJobs = JobUtil.sortList(oDisplayedJobs, scheduleDateSort, estStartSort, paddedIdSort);
	    UserContext oSession = BusinessLogic.getInstance().getUserSession();

		// Reset all counters, then count the jobs that are always displayed
		for (Iterator oIter = oSession.counters.values().iterator(); oIter.hasNext();)
		{
			Counter oCounter = (Counter) oIter.next();
			oCounter.reset();
		}			
	        
		// Pre-counting before the loop reserves quota for always-displayed jobs, even if they sort
		// after regular jobs of the same type.
		markAlwaysDisplayed(oDisplayedJobs);
		
		// Rule to display jobs:
		// Only get maximum numbers that are left for this counter.
	    for (Iterator oListIter = oDisplayedJobs.iterator(); oListIter.hasNext();) 
	    {
	    	WorkOrder2 oJob = (WorkOrder2) ((Lookup) oListIter.next());
	    	String sAlwaysDisplay = oJob.getValue("AlwaysDisplayJob");
	    	
    	    // Always-displayed jobs are flagged DisplayJob "1" without using the counters again.
    	    if (sAlwaysDisplay.equals(flagOne))
    	    {
    	    	oJob.setValue("DisplayJob", flagOne);
    	    	syncJobDisplay(oJob);
    	    	syncHeaderDisplay(oJob);
    	    	continue;
    	    }

    		// A job type with no counter is never shown unless it is always-displayed.
    		Counter oCounter = oSession.getCounter(oJob.getValue("JobType"));
	    	
	    	if ((oCounter != null) && (oCounter.getCount() < oCounter.getStartValue()))
	    	{
	    		oCounter.increment();
	    		oJob.setValue("DisplayJob", flagOne);
	    	}	
	    	else
	    		oJob.setValue("DisplayJob", "0");
			syncJobDisplay(oJob);
			syncHeaderDisplay(oJob);
	    }

	    // The returned list is the sorted subset with DisplayJob "1".
	    return JobUtil.filterList(oDisplayedJobs, String.format(displayFilter, flagOne));
	}

	/**
	 * Only always-displayed jobs in AS or IP use up quota. Other always-displayed jobs are still
	 * shown but free.
	 */
	private static void markAlwaysDisplayed(List pi_oJobs)
	{
		UserContext oSession = BusinessLogic.getInstance().getUserSession();
        
	    for (Iterator oIter = pi_oJobs.iterator(); oIter.hasNext();) 
	    {
	    	WorkOrder2 oJob = (WorkOrder2) ((Lookup) oIter.next());
	    	String sAlwaysDisplay = oJob.getValue("AlwaysDisplayJob");
	    	String sJobStatus = oJob.getValue("JobStatus");
	    	
    	    if (sAlwaysDisplay.equals(flagOne) && (sJobStatus.equals("AS") || sJobStatus.equals("IP")))
    	    {
    	    	Counter oCounter = oSession.getCounter(oJob.getValue("JobType"));
    	    	if (oCounter != null)
    	    		oCounter.increment();
    	    }
	    	
	    }	    
	}
	
	/**
	 * Targets the notifications list. syncHeaderDisplay targets the user messages list, and
	 * getDisplayedJobs calls both for every job.
	 */
	private static void syncJobDisplay(WorkOrder2 pi_oJob)
	{
		UserContext oSession = BusinessLogic.getInstance().getUserSession();
		MessageListHandler oMessages = oSession.getNotifications();
		
		syncDisplayMsg(oMessages, pi_oJob);
	}
	
	private static void syncHeaderDisplay(WorkOrder2 pi_oJob)
	{
		UserContext oSession = BusinessLogic.getInstance().getUserSession();
		MessageListHandler oMessages = oSession.getUserMessages();
		
		syncDisplayMsg(oMessages, pi_oJob);
	}	

	// Copy the job's display flag to the messages of the same work order
	private static void syncDisplayMsg(MessageListHandler pi_oMessages, WorkOrder2 pi_oJob)
	{
	    List oMessages = pi_oMessages.listItems();

	    for (Iterator oMsgIter = oMessages.iterator(); oMsgIter.hasNext();) 
	    {
	    	MessageRecord oMsg = (MessageRecord) oMsgIter.next();
	    	
	    	// Every message with the same WorkOrderUID is updated, not only the first. Messages of
	    	// other work orders are left as they are.
	    	if (oMsg.getValue("WorkOrderUID").equals(pi_oJob.getValue("WorkOrderUID")))
	    	    oMsg.setValue("DisplayMsg", pi_oJob.getValue("DisplayJob"));
	    }
	}

	/**
	 * Passes the model to the event dispatcher's transform, then calls clear on the dispatcher so
	 * the next flush starts from it emptied.
	 */
	private void flushUpdates()
	{
		StringPool oDiss = ProtocolRegistry.getInstance().getEventDispatcher(); 
        ((Node)getModel()).transform(oDiss);        
        oDiss.clear();
	}	
}
