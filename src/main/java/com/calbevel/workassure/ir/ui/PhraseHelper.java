/*
 * Static helpers over the BusinessLogic data source. Each query wraps a table name in a
 * RequestInfo, calls loadJob, and treats a null or unsuccessful result as no data. Built on these
 * queries are job and session record lookups, checks for whether the job is open or editable, and
 * phrase translation with a cacheable user-phrase record. Request submission either shows a
 * business-rules dialog or toasts a confirmation.
 */
package com.calbevel.workassure.ir.ui;

import android.content.Context;

import com.calbevel.workassure.ir.businesslogic.api.DataSource;
import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.api.MenuManager;
import com.calbevel.workassure.ir.businesslogic.api.OperationResult;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.api.ResultState;
import com.calbevel.workassure.ir.businesslogic.records.BusinessLogic;
import com.calbevel.workassure.ir.field.FieldViewModel;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.StringUtils;
import com.calbevel.workassure.ir.framework.util.Toaster;
import com.calbevel.workassure.ir.ui.views.BusinessRulesDialog;

import java.util.Iterator;
import java.util.List;

final public class PhraseHelper
{
    /**
     * User-phrase record read by getPhrase; only loadPhraseCache fills it and clearPhraseCache
     * empties it.
     */
    private static Lookup cachedUserPhrases;

    public static String getAccountId()
    {
        String accountID = "";

        // Stays an empty string when no JobInfo record loads.
        Lookup jobInfo = queryFirstRecord(BusinessLogic.getInstance(), "JobInfo");
        
        if (jobInfo != null)
            accountID = jobInfo.getValue("AccountID");

        return accountID;
    }
    
    private static String accountIdOrDefault(String accountID)
    {
        // Falls back to the current job's account when the given ID is empty.
        return (StringUtils.isEmpty(accountID) ? getAccountId() : accountID);
    }

    /**
     * Returns the first IRFieldTable record whose Code equals the given code exactly, or null when
     * the table fails to load or nothing matches.
     */
    public static Lookup findFieldByCode(String code)
    {
        BusinessLogic businessLogic = BusinessLogic.getInstance();

        List recordList = queryRecords(businessLogic, "IRFieldTable");

        if (recordList == null)
            return null;

        Iterator records = recordList.iterator();

        while (records.hasNext())
        {
            Lookup record = (Lookup) records.next();

            if (record.getValue("Code").equals(code))
                return record;
        }

        return null;
    }

    /**
     * Sends the filter as the request's original data UId and keeps only the first returned
     * record, or null.
     */
    public static Lookup queryFirstRecordWhere(DataSource businessLogic, String dataUId, String filter)
    {
        Lookup record = null;

        RequestInfo requestInfo = new RequestInfo(dataUId);
        requestInfo.setOriginalDataUId(filter);

        OperationResult result = businessLogic.loadJob(requestInfo);
        
        if ((result != null) && (result.getStatus() == ResultState.Successful))
        {
            List records = result.getResults();
            
            if (records.size() > 0)
                record = (Lookup) records.get(0);
        }
        
        return record;
    }

    
    /**
     * Both a failed load and an empty table give null here.
     */
    public static Lookup queryFirstRecord(DataSource businessLogic, String tableName)
    {
        Lookup record = null;

        List records = queryRecords(businessLogic, tableName);

        if (records != null)
        {
            if (records.size() > 0)
                record = (Lookup) records.get(0);
        }

        return record;
    }


    /**
     * A null or unsuccessful result yields null rather than an empty list, so callers must check
     * for null.
     */
    public static List queryRecords(DataSource businessLogic, String tableName)
    {
        List records = null;

        RequestInfo requestInfo = new RequestInfo(tableName);

        OperationResult result = businessLogic.loadJob(requestInfo);
        
        if ((result != null) && (result.getStatus() == ResultState.Successful))
            records = result.getResults();

        return records;
    }

    /**
     * Queries the table on every call and does not use cachedUserPhrases. A missing or empty
     * translation returns the phrase itself, so an unknown key "Save" gives "Save".
     */
    public static String getUserPhrase(DataSource businessLogic, String phrase)
    {
        String translated = "";

        Lookup record = queryFirstRecord(businessLogic, "UserPhraseTable");

        if (record != null)
            translated = record.getValue(phrase);

        if (StringUtils.isEmpty(translated))
            translated = phrase;

        return translated;
    }
    
    
    public static String getSessionValue(DataSource businessLogic, String fieldName)
    {
        Lookup record = queryFirstRecord(businessLogic, "SessionInfo");
        
        return record.getValue(fieldName);
    }
    
    /**
     * Matches on the item's field ItemId and returns the first match, or null.
     */
    public static FieldViewModel findItemByName(List items, String name)
    {
        Iterator it = items.iterator();

        while (it.hasNext())
        {
            FieldViewModel item = (FieldViewModel) it.next();

            if (item.getField().getItemId().equals(name))
                return item;
        }

        return null;
    }

    /**
     * Returns the first record whose named field equals value exactly, or null.
     */
    public static Lookup findRecordByField(List records, String fieldName, String value)
    {
        Iterator it = records.iterator();

        while (it.hasNext())
        {
            Lookup item = (Lookup) it.next();

            if (item.getValue(fieldName).equals(value))
                return item;
        }

        return null;
    }
    
    public static void submitRequest(DataSource businessLogic, RequestInfo request, Context context)
    {
        // Clears the request's status before submitting it.
        request.getStatus().reset();

        OperationResult result = businessLogic.loadJobSummary(request);
        
        // Any non-successful result opens the business-rules dialog listing its entries, and the
        // dismiss listener receives the dialog, request, data source and context. A null result
        // falls through to the else branch and shows the usual confirmation.
        if ((result != null) && (result.getStatus() != ResultState.Successful))
        {
            BusinessRulesDialog dialog = new BusinessRulesDialog(context, MenuManager.getInstance());
            dialog.setRules(result.getEntries());
            dialog.setRequest(request);
            dialog.setOnDismissListener(new OverrideDismissListener(dialog, request, businessLogic, context));
            dialog.show();
        }
        else
            PhraseHelper.showActionMessage(context, request.getAction());
    }

    public static boolean isJobEditable()
    {
        return checkJobOpen(true);
    }
    
    public static boolean isJobOpen()
    {
        return checkJobOpen(false);
    }
    
    /**
     * Worked cases: with no session WorkOrderUID or no JobInfo the answer is true, and IsActive
     * "0" gives false. Otherwise, when checking editability, EditMode must equal "FE" ignoring
     * case, so "fe" passes and any other value fails.
     */
    private static boolean checkJobOpen(boolean checkIfEditable)
    {
        boolean jobOpen = true;
        
        BusinessLogic businessLogic = BusinessLogic.getInstance();
        
        Lookup sessionInfo = queryFirstRecord(businessLogic, "SessionInfo");
        
        if ((sessionInfo != null) && !StringUtils.isEmpty(sessionInfo.getValue("WorkOrderUID")))
        {
            Lookup jobInfo = queryFirstRecord(businessLogic, "JobInfo");
            
            if (jobInfo != null)
            {
                String isActive = jobInfo.getValue("IsActive");
                
                if (!StringUtils.isEmpty(isActive) && isActive.equals("0"))
                    jobOpen = false;
                else if (checkIfEditable && !jobInfo.getValue("EditMode").equalsIgnoreCase("FE"))
                    jobOpen = false;
            }   
        }
        
        return jobOpen;
    }
    
    /**
     * For example, getPhrase("MsgInfoSaved", "Saved...") returns the record's MsgInfoSaved text
     * when that text is non-empty, and "Saved..." otherwise. With an empty default it returns
     * "MsgInfoSaved".
     */
    public static String getPhrase(String current, String defaultValue)
    {
        String result = defaultValue;
        Lookup record = null;
        
        // With no cache, the record is loaded for this call only and is not stored; only
        // loadPhraseCache fills the cache. If nothing loads, the default is returned, or the key
        // when the default is empty.
        if (cachedUserPhrases == null)
        {
            record = loadUserPhrases();
            
            if (record == null)
                return (StringUtils.isEmpty(defaultValue) ? current : defaultValue);
        }
        else
            record = cachedUserPhrases;

        String value = record.getValue(current);
                
        // have a match, use it
        if (!StringUtils.isEmpty(value))
            result = value;
        else
        {
            // no phrase and no default, use the key itself
            if (StringUtils.isEmpty(result))
                result = current;
        }
        
        return result;
    }

    /**
     * Queries CustomerPhraseTable filtered by LanguageCode on every call and reads the first
     * record. The result falls back to phraseValue, then to phraseKey when phraseValue is empty. A
     * failed query returns phraseValue unchanged, even when it is empty.
     */
    public static String getCustomerPhrase(String languageCode, String phraseKey, String phraseValue)
    {
        String translated = phraseValue;

        RequestInfo requestInfo = new RequestInfo("CustomerPhraseTable");
        requestInfo.getInputs().put("LanguageCode", new DataValue2(languageCode));

        OperationResult result = BusinessLogic.getInstance().loadJob(requestInfo);
        
        if ((result != null) && (result.getStatus() == ResultState.Successful))
        {
            List records = result.getResults();
        
            if (records.size() > 0)
            {
                Lookup record = (Lookup) records.get(0);

                if (record != null)
                {
                    String value = record.getValue(phraseKey);
        
                    if (!StringUtils.isEmpty(value))
                        translated = value;
                    else
                    {
                        if (StringUtils.isEmpty(translated))
                            translated = phraseKey;
                    }
                }
            }
        }

        return translated;
    }

    public static void clearPhraseCache()
    {
        cachedUserPhrases = null;
    }

    public static void loadPhraseCache()
    {
        cachedUserPhrases = loadUserPhrases(); 
    }

    /**
     * Maps a submitted action to a confirmation phrase, and several request actions share "Request
     * submitted". Any other action leaves the message empty, so no toast is shown.
     */
    public static void showActionMessage(Context context, String action)
    {
        String message = "";

        if (action.equals("ActionReset"))
            message = PhraseHelper.getPhrase("MsgInfoReset", "Reset...");
        else if (action.equals("ActionUndo"))
            message = PhraseHelper.getPhrase("MsgInfoRestored", "Restored...");
        else if (action.equals("ActionUpdate") || action.equals("ActionHouseCheck") || action.equals("ActionAccountHit") || action.equals("ActionRequestEquipment") || action.equals("ActionTransferEquipment"))
            message = PhraseHelper.getPhrase("MsgInfoReqSubmitted", "Request submitted");
        else if (action.equals("ActionDefaultActivity"))
            message = PhraseHelper.getPhrase("MsgInfoSaved", "Saved...");
        else if (action.equals("ActionDelete"))
            message = PhraseHelper.getPhrase("MsgInfoDeleted", "Deleted...");

        if (!message.equals(""))
            Toaster.show(context, message);
    }

    private static Lookup loadUserPhrases()
    {
        return queryFirstRecord(BusinessLogic.getInstance(), "UserPhraseTable");
    }
}
