/*
 * Static helpers for item-set classes such as JobList. They cover wrapping one record as a request
 * result, filtering and sorting lists through ExpressionFilter, copying request values into
 * records, appending status rows and failure entries to a request's status, and adding or removing
 * an "_Original" copy of a tree node. Filter and sort failures are logged, and the input list is
 * returned unchanged. Every failure helper funnels into addFailure: it sets the status to Fail,
 * looks up the message by key, fills it from a record or from parameters, and appends a DataValue.
 * The status-row helpers funnel into addRow.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.businesslogic.api.DataValue;
import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.api.ResultState;
import com.calbevel.workassure.ir.framework.logging.Logger;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.model.TreeNode;
import com.calbevel.workassure.ir.framework.util.StringUtils;
import com.calbevel.workassure.ir.framework.util.expression.ExpressionFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/// <summary>
/// Helpers for job records: status rows, failures, filtering and sorting.
/// </summary>
final class JobUtil
{
		
	/**
	 * Only static members, so no instances are made.
	 */
	private JobUtil()
	{
	}
	
    //~ Public static methods.............................................................................
	
	public static void sendModel(RequestInfo pi_oRequest, Lookup pi_oModel)
	{
        // The result list always holds exactly this one model.
        List<Lookup> oModels = new ArrayList<Lookup>();
        oModels.add(pi_oModel);

        pi_oRequest.getStatus().setResults(oModels);
	}

	/**
	 * Returns true whenever OriginalDataUId is non-empty, even when no item has that key. In that
	 * case nothing is sent. An empty id returns false.
	 */
	public static boolean applyJobByName(RequestInfo pi_oRequest, BaseItemSet pi_oItemset)
	{
	    boolean bApplied = false;
	    
	    if (!pi_oRequest.getOriginalDataUId().equals(""))
	    {
	        BaseItem oItem = pi_oItemset.getItem(pi_oRequest.getOriginalDataUId());
	        
	        if (oItem != null)
	            sendModel(pi_oRequest, oItem);
	        
	        bApplied = true;
	    }
	    return bApplied;
	}
	
	public static void copyParams(Map pi_oDataMap, BaseItem pi_oRecord)
	{
		copyParamsMode(pi_oDataMap, pi_oRecord, false);
	}
	
	/**
	 * Every map entry is written, through setValue normally or forceValue when pi_bForce is true.
	 * A value that is not a DataValue2 throws ClassCastException.
	 */
	public static void copyParamsMode(Map pi_oDataMap, BaseItem pi_oRecord, boolean pi_bForce)
	{
		for (Iterator oIter = pi_oDataMap.entrySet().iterator(); oIter.hasNext();) {
			Map.Entry oEntry = (Map.Entry)oIter.next();
			if (!pi_bForce)
				pi_oRecord.setValue((String) oEntry.getKey(), ((DataValue2) oEntry.getValue()).getValue());
			else
				pi_oRecord.forceValue((String) oEntry.getKey(), ((DataValue2) oEntry.getValue()).getValue());
		}			
	}
	
	/**
	 * If the expression throws, the unfiltered input comes back. A bad criterion therefore yields
	 * every item, not none.
	 */
	public static List filterList(List pi_oList, String pi_sCriteria)
	{
		
		try
		{
		    pi_oList = ExpressionFilter.filter(pi_oList, pi_sCriteria);
		}	
		
		catch (Exception e)
		{
			Logger.getRoot().errorWithCause("Util:Filter() failed for criteria: " + pi_sCriteria, e);
		}
		return pi_oList;
	}
	
	public static Object findFirstJob(BaseItemSet pi_oJobList, String pi_sCriteria)
	{
		// Returns the first match re-fetched from the set by its key, or null when nothing
		// matches.
		List oJobs = filterList(pi_oJobList.getItems(), pi_sCriteria);
		
		if (oJobs.size() > 0)
		{
			BaseItem oJob = (BaseItem) oJobs.get(0);
            
			if (oJob != null)
		        oJob = pi_oJobList.getItem(oJob.getKey());
            
			return oJob;
		}
		return null;
	}	
	
	/**
	 * Like filterList, a failed sort returns the input in its original order.
	 */
	public static List sortList(List pi_oList, String... pi_sFieldName)
	{
		try
		{
		    pi_oList = ExpressionFilter.sort(pi_oList, pi_sFieldName);
		}	
		catch (Exception e)
		{
			Logger.getRoot().errorWithCause("Util:Sort() failed for sort field: " + Arrays.toString(pi_sFieldName), e);
		}
		return pi_oList;
	}
	
	public static String spaces(int pi_iNum)
	{
	    // Zero gives an empty string. A negative count throws NegativeArraySizeException.
	    char oChar[] = new char[pi_iNum];

	    for (int i=0; i<oChar.length; i++)
	    {
	        oChar[i]=' ';
	    }
	    return new String(oChar);

	}

	/**
	 * False if either the value or the lookup equals the current job, ignoring case. Otherwise
	 * true when the value equals the lookup or the lookup is empty. Example: value "A", current
	 * "B", lookup "a" gives true. Value "b", current "B" gives false.
	 */
	public static boolean matchesValue(String pi_sValue, String pi_sCurrJob, String pi_sLookup)
	{
		boolean bMatches = false;
		if (!pi_sLookup.equalsIgnoreCase(pi_sCurrJob) && !pi_sValue.equalsIgnoreCase(pi_sCurrJob))
		    if (pi_sValue.equalsIgnoreCase(pi_sLookup))
		    	bMatches = true;
		    else 
		        if ("".equals(pi_sLookup))
		        	bMatches = true;

		return bMatches;
	}	
	
	/**
	 * These three wrappers differ only in Reference and in IsWorkOrderRelated, "0" or "1".
	 */
	public static void addStatusRow(List pi_dataRows, String pi_sStatus, String pi_sDesc)
	{
		addRow(pi_dataRows, pi_sStatus, pi_sDesc, "", "0");
	}
	
	public static void addStatusRowRef(List pi_dataRows, String pi_sStatus, String pi_sDesc, String pi_sReference)
	{
		addRow(pi_dataRows, pi_sStatus, pi_sDesc, pi_sReference, "0");
	}
	
	public static void addWorkOrderStatusRow(List pi_dataRows, String pi_sStatus, String pi_sDesc)
	{
		addRow(pi_dataRows, pi_sStatus, pi_sDesc, "", "1");
	}

	/**
	 * Builds a row with only Status and StatusDesc, without Reference or IsWorkOrderRelated.
	 */
	private static void addStatusEntry(List rows, String pi_sStatus, String pi_sDesc)
	{
	    EquipmentNode row = new EquipmentNode("");
	    row.setValue("Status", pi_sStatus);
	    row.setValue("StatusDesc", pi_sDesc);
	    rows.add(row);
	}

	// Copy the configured columns of the original data into the record; "a=b" copies column a into field b.
	public static void copyFields(RequestInfo pi_oRequest, String pi_sKey, BaseItem pi_oRecord)
	{
		// If there is no data for the key, or it has no original data, the record is left
		// unchanged.
		DataValue2 oData = pi_oRequest.getData(pi_sKey);
		
		if (oData != null)
		{
			Lookup oOriginalData = oData.getOriginalData();
			
			if (oOriginalData != null)
			{
				for (String sColumns : (List<String>) oData.getColumns())
				{
					String sAttribs[] = sColumns.split("=");
					// An entry of "=" splits to an empty array and is skipped. "a=" splits to
					// ["a"] and copies column a into field a.
					if (sAttribs.length > 0)
					{
						String sAttrib1 = sAttribs[0];
						String sAttrib2 = sAttribs.length > 1 ? sAttribs[1] : sAttrib1;
						
						pi_oRecord.setValue(sAttrib2, oOriginalData.getValue(sAttrib1));
					}
				}
			}
		}
	}
	
	/**
	 * Record-based variants fill the message from the record's fields. "Raw" variants pass flagged
	 * true, and "WithRef" variants pass a reference.
	 */
	public static void addFailureFromRecord(RequestInfo pi_oRequest, String pi_sKey, BaseItem pi_oRecord)
	{
		addFailure(pi_oRequest, pi_sKey, pi_oRecord, null, false, "");
	}

	public static void addFailureFromRecordWithRef(String pi_sReference, RequestInfo pi_oRequest, String pi_sKey, BaseItem pi_oRecord)
	{
		addFailure(pi_oRequest, pi_sKey, pi_oRecord, null, false, pi_sReference);
	}
	
	public static void addFailureFromRecordRawWithRef(String pi_sReference, RequestInfo pi_oRequest, String pi_sKey, BaseItem pi_oRecord)
	{
		addFailure(pi_oRequest, pi_sKey, pi_oRecord, null, true, pi_sReference);
	}
	
	public static void addFailureFromRecordRaw(RequestInfo pi_oRequest, String pi_sKey, BaseItem pi_oRecord)
	{
		addFailure(pi_oRequest, pi_sKey, pi_oRecord, null, true, "");
	}

	/**
	 * Parameter-based variants fill the message placeholders from pi_sParams by position.
	 */
	public static void addFailureList(RequestInfo pi_oRequest, String pi_sKey, String... pi_sParams)
	{
		addFailure(pi_oRequest, pi_sKey, null, pi_sParams, false, "");
	}	

	public static void addFailureListWithRef(String pi_sReference, RequestInfo pi_oRequest, String pi_sKey, String... pi_sParams)
	{
		addFailure(pi_oRequest, pi_sKey, null, pi_sParams, false, pi_sReference);
	}		
	
	public static void addFailureListRaw(RequestInfo pi_oRequest, String pi_sKey, String... pi_sParams)
	{
		addFailure(pi_oRequest, pi_sKey, null, pi_sParams, true, "");
	}	

	public static void addFailureListRawWithRef(String pi_sReference, RequestInfo pi_oRequest, String pi_sKey, String... pi_sParams)
	{
		addFailure(pi_oRequest, pi_sKey, null, pi_sParams, true, pi_sReference);
	}	

	//~ Private methods...................................................................................

	/////////////////////////////////////////////////////////////////////////////////////////////////////
	private static void addFailure(RequestInfo pi_oRequest, String pi_sKey, BaseItem pi_oRecord, String pi_sParams[], boolean pi_bFlagged, String pi_sReference)
	{
		// The status becomes Fail before the message is built, for every failure helper.
		pi_oRequest.getStatus().setStatus(ResultState.Fail);		
		String sMsg = BusinessLogic.getInstance().getMasterData().getLanguageValueOrKey(pi_sKey);
		
		// A record takes precedence over parameters. If both are null, the looked-up text is
		// stored unfilled.
		if (pi_oRecord != null)
			sMsg = StringUtils.fillTemplateFromRecord(sMsg, pi_oRecord);
		else if (pi_sParams != null)
	        sMsg = StringUtils.fillTemplate(sMsg, pi_sParams);
	        
		
		DataValue oDataValue = new DataValue(pi_sKey, sMsg, pi_bFlagged, pi_sReference);
		pi_oRequest.getStatus().getEntries().add(oDataValue);
		
	}

	/**
	 * Every row gets all four fields, with an empty string for an absent reference.
	 */
	private static void addRow(List rows, String pi_sStatus, String pi_sDesc, String pi_sReference, String pi_sIsWO)
	{
	    EquipmentNode row = new EquipmentNode("");
	    row.setValue("Status", pi_sStatus);
	    row.setValue("StatusDesc", pi_sDesc);
	    row.setValue("Reference", pi_sReference);
	    row.setValue("IsWorkOrderRelated", pi_sIsWO);
	    rows.add(row);
	} 

	/////////////////////////////////////////////////////////////////////////////////////////////////////
	public static void addOriginalCopy(TreeNode pi_oCurrNode, TreeNode pi_oOriginalNode)
	{
		// Add a copy of the original node, with an "_Original" suffix, under the current node's parent
		TreeNode oNode = pi_oOriginalNode.copy();
		// The copy's id comes from the original node's key.
		oNode.setId(pi_oOriginalNode.getKey() + "_Original");
		pi_oCurrNode.getParent().addChild(oNode);	
	}
		
	/**
	 * Removes the child named after the current node's key, so it removes the copy addOriginalCopy
	 * made only when the current and original nodes share a key.
	 */
	public static void removeOriginalCopy(TreeNode pi_oCurrNode)
	{
		pi_oCurrNode.getParent().removeChild(pi_oCurrNode.getKey() + "_Original");
	}	

}
