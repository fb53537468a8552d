/*
 * Holds a work order's survey questions as a flat, ordered list in which each question's place in
 * the tree is carried by its dotted Ordinal value: root questions are "1", "2" and their secondary
 * questions are "1.1", "1.2". load builds the root questions from master-data lookups that match
 * the work order's job type, job class, services and processing codes, and linkSurvey returns the
 * secondary questions for a given answer. Incoming requests go through handleAction,
 * handleDeclineAction, saveEditList or applyEdits. Edits are split into groups that each start
 * with a root question, and processGroup replaces a changed question's sub-questions with the ones
 * sent after it. saveEdits and syncFrom merge another tree into this one by SurveyName and
 * OriginalSurvey, and renumberOrdinals numbers whatever is left without an ordinal.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.model.Node;
import com.calbevel.workassure.ir.framework.model.TreeNode;
import com.calbevel.workassure.ir.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Items are SurveyQuestion records, and their list order matters: processGroup lifts out and
 * re-adds the questions that follow an edited one so that its new sub-questions come right after
 * it.
 */
final class SurveyTree extends BaseItemSet {

    /**
     * Format strings filled in with String.format and used as record filters for JobUtil and
     * master-data queries; each %s takes one field value.
     */
    private static final String surveyNameFilter       = "SurveyName = '%s' AND OriginalSurvey = '%s'";
    private static final String unansweredCodeFilter   = "Code = '%s' AND CustomerResponse != '%s'";
    private static final String serviceCodeFilter      = "ServiceCode = '%s'";
    private static final String processingFilter       = "ProcessingType = '%s' AND ProcCode = '%s'";
    private static final String codeFilter             = "Code = '%s'";
    private static final String visibleFilter          = "IsVisible != '0'";
    private static final String primaryResponseFilter  = "PrimaryQuestion = '%s' AND Response = '%s'";
    private static final String ordinalFilter          = "Ordinal = '%s' ";

    /**
     * Sort key applied to every read response.
     */
    private static final String sortOrder = "OriginalSurvey num_asc";

    /**
     * Message key used for each failure raised for a missing required answer.
     */
    private static final String           missingRequiredMsgKey = "MsgErrSurveyReq";
    private static final String           textKey               = "Text";
    private static final String           responsesKey          = "Responses";
    private static final String           customerResponseKey   = "CustomerResponse";

    @Override
    protected final BaseItem createItem(TreeNode recordNode, boolean readOnly) {
        // Every record node under the root becomes a SurveyQuestion.
        return new SurveyQuestion(recordNode, (byte) 0);
    }
    
    
    public SurveyTree(TreeNode root, boolean readOnly) {
        super(root, readOnly, true, (byte) 0);
        // Undo is switched on for every tree built here, including the scratch trees made in load,
        // addUnanswered, addAnswered and buildRelatedTree.
        getModel().setUndo(true);
    }

    private static SurveyQuestion createQuestion(TreeNode treenode)
    {
        return new SurveyQuestion(treenode, (byte) 0);
    }

    /*
	 * Merges the edited survey questions onto the existing ones; questions not present yet
	 * are added from the survey definitions.
	 */
    public final void saveEdits(SurveyTree surveys, WorkOrder2 workOrder)
    {
    	// Activity stays off for the whole merge and is turned back on only after the added
    	// questions have ordinals.
    	setActive(false);
        for(SurveyQuestion question : ((List<SurveyQuestion>) surveys.listItems()))
        {
            // A question matches only when both SurveyName and OriginalSurvey are equal; a
            // matching root question takes the edited SurveyValue, while a matching sub-question
            // is left as it is.
            SurveyQuestion  searchQuestion = (SurveyQuestion) JobUtil.findFirstJob(this,String.format(surveyNameFilter, question.getValue("SurveyName"), question.getValue("OriginalSurvey")));
            
        	if (searchQuestion != null)
        	{
        		if ("1".equals(searchQuestion.getValue("IsRootQuestion")))
                {
        			searchQuestion.setValue("SurveyValue", question.getValue("SurveyValue"));
                }
        	}        	
        	// question not in this tree yet
        	else
        	{
        		// An unmatched question is added only if the master data has a row whose Code is
        		// its SurveyName and whose CustomerResponse is not "1"; the new question's text
        		// and expected values come from that row.
        		Lookup              suv = BusinessLogic.getInstance().getMasterData().getSurveyQuestionRow(workOrder.getValue("SMSBUID"),
        				String.format(unansweredCodeFilter,question.getValue("SurveyName"),"1"));
        		
        		if(suv != null)
	            {
	                SurveyQuestion surveyquestion = (SurveyQuestion) createNew();
	                surveyquestion.copyFrom(question);
	                surveyquestion.setValue("SurveyText", suv.getValue(textKey));
	                surveyquestion.setValue("SurveyExpectedValues", suv.getValue(responsesKey));
	            }
        	}
        }
        
        // Added questions that arrived without an ordinal get numbers above the highest one
        // already in use.
        renumberOrdinals(this);
        setActive(true);
    }

    
    public final void handleAction(RequestInfo action, WorkOrder2 workOrder) {
    	String actionName = action.getAction();
    	
		// An empty action name is handled as a read. A named job applied by JobUtil takes
		// precedence; otherwise all questions, hidden ones included, are returned sorted.
		if ("".equals(actionName) || actionName.equals("ActionRead")) 
		{
			if (!JobUtil.applyJobByName(action, this))
			{
                List surveyList = JobUtil.sortList(getItems(), new String[]{sortOrder});
                action.getStatus().setResultsAndComplete(surveyList, isReadOnly());
			}
		} 
		else if (actionName.equals("ActionUndo") ) 
		{
			// Undo runs only when the tree has changed: after recalculate, a fresh tree is built
			// from master data, and its questions with no customer response are merged into the
			// work order's survey, which keeps the answers of roots already there.
			if (isDirty()) 
			{
				recalculate();
	            
				SurveyTree       temp = SurveyTree.load(workOrder);
				SurveyTree          workOrderSurveys = workOrder.getSurvey();

				workOrderSurveys.addUnanswered(temp);
			}
		}
		else if(actionName.equals("ActionRelatedSurvey"))
		{
			linkSurvey(action, workOrder);
        }

        // Any action name, including one that matches no branch, leads to a save unless the
        // request belongs to a bulk request.
        if (!action.isBulkRequest())
        {
			workOrder.save();
        }
    }

	
    public final void saveEditList(List actions, WorkOrder2 workOrder) {
		// An empty list does nothing; any other list saves the work order, even when its first
		// action is not an edit.
		if (actions.size() != 0) {
			RequestInfo original = (RequestInfo) actions.get(0);

			// Only the first action's name is checked; if it is an edit, every action in the list
			// is treated as one.
			if (original.getAction().equals("ActionEdit")) {
				List group = new ArrayList();

				for (RequestInfo suv : (List<RequestInfo>) actions) {
					SurveyQuestion question = (SurveyQuestion) suv.getOriginalData();

					if (question != null) {
						// A root question closes the group in progress, so actions for root A,
						// A.1, A.2, root B and B.1 form the groups [A, A.1, A.2] and [B, B.1].
						// Actions without original data are dropped.
						if ("1".equals(question.getValue("IsRootQuestion")) && group.size() > 0) {
							processGroup(group, workOrder);

							group.clear();
						}
						group.add(suv);
					}
				}

				// The last group has no root after it to close it, so it is processed here.
				if (group.size() > 0) {
					processGroup(group, workOrder);
				}
			}

			workOrder.save();
		}
	}

    
    public final void handleDeclineAction(RequestInfo action, WorkOrder2 workOrder) {
        String actionName = action.getAction();

        if ( "".equals(actionName) || actionName.equals("ActionRead") ) {

            if ( !JobUtil.applyJobByName(action, this) ) {
                // Unlike a read in handleAction, this read returns only questions whose IsVisible
                // is not "0".
                List surveyList = JobUtil.sortList(JobUtil.filterList(this.getItems(), visibleFilter), new String[]{sortOrder});
                action.getStatus().setResultsAndComplete(surveyList, isReadOnly());
            }
        }
        else if ( actionName.equals("ActionRelatedSurvey") ) {
            linkSurvey(action, workOrder);
        }
        else if ( actionName.equals("ActionSurveyDecline") ) {
            String        declined = "";
            DataValue2 declinedDV  = (DataValue2) action.getInputs().get("CustomerDeclined");
            
            if ( declinedDV != null ) {
                declined = declinedDV.getValue();
            }
            // A decline applies only when the input is exactly "1". Every question still visible
            // is marked declined and hidden, and questions already hidden keep their
            // CustomerDeclined value.
            if ( "1".equals(declined) ) {
                for ( SurveyQuestion que : (List<SurveyQuestion>)listItems() ) {
                    if ( ! "0".equals(que.getValue("IsVisible")) ) {
                        que.setValue("CustomerDeclined", declined);
                        que.setValue("IsVisible", "0");
                    }
                }
            }
        }

        if ( !action.isBulkRequest() ) {
            workOrder.save();
        }
    }


    /*
	 * Applies edits that arrive as one action per survey question, grouped by root question.
	 */
    public final void applyEdits(List actions, WorkOrder2 workOrder) {
		if (actions.size() != 0) {
			Iterator actionIter = actions.iterator();
			String actionName;	
			
			// Leading actions with an empty name are skipped; if every action is unnamed, the
			// method returns without saving.
			do {
				if ( !actionIter.hasNext() )
				{
					return;
				}

				RequestInfo original = (RequestInfo) actionIter.next();
				actionName = original.getAction();
				
			} while ( "".equals(actionName) );
			
			// As in saveEditList, only the first named action decides the branch, but the grouping
			// loop below runs over the full list, unnamed actions included.
			if (actionName.equals("ActionEdit")) 
			{
				List group = new ArrayList();

				for (RequestInfo suv : (List<RequestInfo>) actions) {
					SurveyQuestion question = (SurveyQuestion) suv.getOriginalData();

					if (question != null) {
						if ("1".equals(question.getValue("IsRootQuestion")) && group.size() > 0) 
                        {
							// After each group, the root and its sub-questions are hidden if all
							// of them count as answered. processGroup returns "" for an unknown
							// root, which yields an empty set and changes nothing.
							String ordinal = processGroup(group, workOrder);

							updateVisibility(group, ordinal);
							group.clear();
						}
						group.add(suv);
					}
				}
	
				if (group.size() > 0) {
					String ordinal = processGroup(group, workOrder);
					updateVisibility(group, ordinal);
				}
	
				// The save happens only when the edit branch has run.
				workOrder.save();
			}
		}
	}

    
    public final void checkRequired(RequestInfo info, String workCode, String key) {
        for ( SurveyQuestion survey : (List<SurveyQuestion>)listItems() ) {
            String required = survey.getValue("RequiredToClose");
            String requiredToCancel = survey.getValue("RequiredToCancel");
            String declined = survey.getValue("CustomerDeclined");
            
            // A question fails only while its SurveyValue is empty. For work code "CP" it must be
            // required to close and not declined by the customer; for "XO" it must be required to
            // cancel, whether declined or not. Other codes never fail, and each failing question
            // adds one failure under the given key.
            if ( (survey.getValue("SurveyValue").equals("")) &&
                 (
                     ( !"1".equals(declined) && workCode.equals("CP") && required.equals("1") ) ||
                     ( workCode.equals("XO") && requiredToCancel.equals("1") ) 
                 )
               ) 
            {
                JobUtil.addFailureFromRecordWithRef(key, info, missingRequiredMsgKey, survey);
            }
        }
    }
    
    public final void addUnanswered(SurveyTree uslns) {
        SurveyTree udSusl = new SurveyTree(new Node(""), false);
        for(SurveyQuestion suv: (List<SurveyQuestion>)uslns.listItems()) {                
			// Only questions whose CustomerResponse is not "1" are taken. Each loses its key and
			// is made a root question before it joins the scratch tree, so the questions of the
			// passed tree change as well.
			if (!suv.getValue(customerResponseKey).equals("1")){
	            suv.setKey("");
	            suv.setValue("IsRootQuestion", "1");
	            udSusl.addItem(suv);
	        }
        }

        // syncFrom then folds this tree's current questions into the scratch tree, so root answers
        // already given are kept.
        syncFrom(udSusl);
    }

    public final void addAnswered(SurveyTree uslns) {
        SurveyTree udSusl = new SurveyTree(new Node(""), false);
        for(SurveyQuestion suv: (List<SurveyQuestion>)uslns.listItems()) {                
			// Mirrors addUnanswered, but takes only questions whose CustomerResponse is "1".
			if (suv.getValue(customerResponseKey).equals("1")){
	            suv.setKey("");
	            suv.setValue("IsRootQuestion", "1");
	            udSusl.addItem(suv);
	        }
        }

        syncFrom(udSusl);
    }

    /**
     * Loads a tree view of the survey questions for the specified wo.
     * 
     * @return A tree containing the survey root questions.
     */
    public static SurveyTree load(WorkOrder2 wo) {
        List            temp = new ArrayList();
        String          jobType = wo.getValue("JobType");
        String          jobClass = wo.getValue("JobClass");
        String          smsbuid = wo.getValue("SMSBUID");
        
        // All collectors append to one list in this fixed order, and buildTree numbers questions
        // by first appearance, so moving a call changes the ordinals of the loaded roots.
        collectBySurvey    (temp, jobType, jobClass, smsbuid);
        collectByServiceCount   (temp, jobType, jobClass, smsbuid, wo.getServices());
        collectByJob    (temp, jobType, jobClass, smsbuid);
        collectByProcessing(temp, jobType, jobClass, smsbuid, wo.getTaskCodes());
        collectByProcessing(temp, jobType, jobClass, smsbuid, wo.getProblemCodes());
        collectByProcessing(temp, jobType, jobClass, smsbuid, wo.getFindingCodes());
        collectByProcessing(temp, jobType, jobClass, smsbuid, wo.getFixCodes());
        collectByProcessing(temp, jobType, jobClass, smsbuid, wo.getFaultCodes());

        return buildTree(temp, smsbuid);
    }

    private void readItems(RequestInfo action) {
        // Same read as the empty or ActionRead branch of handleAction.
        if (!JobUtil.applyJobByName(action, this)) {
            List surveyList = JobUtil.sortList(getItems(), new String[]{sortOrder});
            action.getStatus().setResultsAndComplete(surveyList, isReadOnly());
        }
    }

    private void readVisibleItems(RequestInfo action) {
        // Same read as in handleDeclineAction, limited to questions that are not hidden.
        if (!JobUtil.applyJobByName(action, this)) {
            List surveyList = JobUtil.sortList(JobUtil.filterList(getItems(), visibleFilter), new String[]{sortOrder});
            action.getStatus().setResultsAndComplete(surveyList, isReadOnly());
        }
    }

    private void processGroups(List actions, WorkOrder2 workOrder) {
        // Same grouping by root question as saveEditList, without the save.
        List group = new ArrayList();
        for (RequestInfo suv : (List<RequestInfo>) actions) {
            SurveyQuestion question = (SurveyQuestion) suv.getOriginalData();
            if (question != null) {
                if ("1".equals(question.getValue("IsRootQuestion")) && group.size() > 0) {
                    processGroup(group, workOrder);
                    group.clear();
                }
                group.add(suv);
            }
        }
        if (group.size() > 0) {
            processGroup(group, workOrder);
        }
    }

    private void processGroupsWithVisibility(List actions, WorkOrder2 workOrder) {
        // Same grouping as applyEdits, with the visibility update after each group and no save.
        List group = new ArrayList();
        for (RequestInfo suv : (List<RequestInfo>) actions) {
            SurveyQuestion question = (SurveyQuestion) suv.getOriginalData();
            if (question != null) {
                if ("1".equals(question.getValue("IsRootQuestion")) && group.size() > 0) {
                    updateVisibility(group, processGroup(group, workOrder));
                    group.clear();
                }
                group.add(suv);
            }
        }
        if (group.size() > 0) {
            updateVisibility(group, processGroup(group, workOrder));
        }
    }

    // Hides the questions under the ordinal once all of them are answered; flags missing required answers.
    private void updateVisibility(List actionList, String ordinal) {
        // With an empty ordinal the list is empty, allAnswered stays true and nothing is hidden.
        List questions = getQuestionsStartingWith(ordinal);
        boolean allAnswered = true;
        for (SurveyQuestion question : (List<SurveyQuestion>) questions) {
            // The && stops calling isAnswered once one question fails, so later questions get
            // neither a failure nor a reset of their CustomerDeclined flag.
            allAnswered = allAnswered && isAnswered(question, actionList);
        }
        if (allAnswered) {
            for (SurveyQuestion question : (List<SurveyQuestion>) questions) {
                question.setValue("IsVisible", "0");
            }
        }
    }

    /*
     * Applies a group of edits that starts with a root question.
     * Returns the root question's ordinal, or "" when the root question is not found.
     */
    private String processGroup(List group, WorkOrder2 workOrder) {
        RequestInfo first = (RequestInfo) group.get(0);
        SurveyQuestion firstQuestion = (SurveyQuestion) first.getOriginalData();
        // The first action must be the group's root. If the root is not in the tree, its
        // sub-questions are removed and none of the group's edits are applied.
        SurveyQuestion root = findQuestion(first, workOrder);
        String ordinal;
        if (root == null) {
            removeChildren(firstQuestion.getValue("Ordinal"));
            ordinal = "";
        } else {
            int index = 0;
            for (RequestInfo action : (List<RequestInfo>) group) {
                // index is raised before use, so subList(index, size) holds only the actions after
                // the current one; for a group [A, A.1, A.2], editing A passes [A.1, A.2].
                index++;
                SurveyQuestion question = findQuestion(action, workOrder);
                if (question != null) {
                    DataValue2 valueDV = (DataValue2) action.getInputs().get("SurveyValue");
                    // A missing SurveyValue input counts as "". A question whose value is
                    // unchanged is skipped and keeps its sub-questions.
                    if (!(valueDV != null ? valueDV.getValue() : "").equals(question.getValue("SurveyValue"))) {
                        JobUtil.copyParamsMode(action.getInputs(), question, false);
                        // These steps keep sub-questions next to their parent: drop the old
                        // sub-questions, lift out everything after the question, create the new
                        // sub-questions from the later actions, then add the lifted questions
                        // back. With [1, 1.1, 2] and a changed answer on 1, 1.1 is dropped, 2 is
                        // lifted, new 1.x questions are created and 2 is added back last.
                        removeChildren(question.getValue("Ordinal"));
                        List following = removeQuestionsAfter(question.getValue("Ordinal").trim());
                        addRelated(question.getValue("Ordinal"), group.subList(index, group.size()));
                        appendItems(following);
                    }
                }
            }
            // The root's ordinal is returned even when no question in the group changed.
            ordinal = root.getValue("Ordinal");
        }
        return ordinal;
    }

    // Removes and returns the questions that follow the question with the given ordinal.
    private List removeQuestionsAfter(String ordinal) {
        List following = new ArrayList();
        // Order follows listItems. The question holding the ordinal stays, and nothing is removed
        // if the ordinal is empty or no question has it.
        if (!"".equals(ordinal)) {
            boolean found = false;
            for (SurveyQuestion question : (List<SurveyQuestion>) listItems()) {
                // Both sides are compared after trimming.
                if (question.getValue("Ordinal").trim().equals(ordinal)) {
                    found = true;
                    continue;
                }
                if (found) {
                    following.add(question);
                    removeItem(question.getKey());
                }
            }
        }
        return following;
    }

    private void appendItems(List questions) {
        // Adds in the given order, so questions lifted out by removeQuestionsAfter return in their
        // former order.
        for (SurveyQuestion question : (List<SurveyQuestion>) questions) {
            addItem(question);
        }
    }

    private static boolean isAnswered(SurveyQuestion question, List actions) {
        // A root question counts as unanswered only when it is empty and required to close or to
        // cancel. It is then made visible, and a failure is added to the action for its ordinal if
        // one is in the group. An empty root that is not required counts as answered.
        if ("1".equals(question.getValue("IsRootQuestion"))) {
            if (question.getValue("SurveyValue").equals("")
                    && (question.getValue("RequiredToClose").equals("1") || question.getValue("RequiredToCancel").equals("1"))) {
                question.setValue("IsVisible", "1");
                RequestInfo action = findAction(actions, question.getValue("Ordinal"));
                if (action != null) {
                    JobUtil.addFailureFromRecord(action, missingRequiredMsgKey, question);
                }
                return false;
            }
        } else if (question.getValue("SurveyValue").equals("")) {
            // A sub-question counts as unanswered whenever its value is empty, and no failure is
            // added.
            return false;
        }
        // Each question that counts as answered has its declined flag cleared.
        question.setValue("CustomerDeclined", "0");
        return true;
    }

    private static RequestInfo findAction(List actions, String ordinal) {
        Iterator actionIter = actions.iterator();
        RequestInfo action;
        // Returns the first action whose original question has exactly the given ordinal, compared
        // untrimmed, or null if there is none.
        while (actionIter.hasNext()) {
            action = (RequestInfo) actionIter.next();
            if (ordinal.equals(((SurveyQuestion) action.getOriginalData()).getValue("Ordinal"))) {
                return action;
            }
        }
        return null;
    }

    private void addRelated(String ordinal, List actions) {
        for (RequestInfo action : (List<RequestInfo>) actions) {
            SurveyQuestion question = (SurveyQuestion) action.getOriginalData();
            // Only actions strictly below the ordinal are taken: with ordinal "1", an action for
            // "1.2" qualifies but one for "10" or "1" does not. Each becomes a new question in
            // this tree, filled with the action's inputs.
            if (question.getValue("Ordinal").startsWith(ordinal + ".")) {
                SurveyQuestion copy = (SurveyQuestion) createNew();
                copy.copyFrom(question);
                JobUtil.copyParamsMode(action.getInputs(), copy, false);
            }
        }
    }

    // Removes the sub-questions of the question with the given ordinal.
    private void removeChildren(String ordinal) {
        if (!"".equals(ordinal)) {
            for (SurveyQuestion question : (List<SurveyQuestion>) listItems()) {
                // Matches every depth below the ordinal, such as "1.2" and "1.2.1" for "1", but
                // not "10".
                if (question.getValue("Ordinal").startsWith(ordinal + ".")) {
                    removeItem(question.getKey());
                }
            }
        }
    }

    private List getQuestionsStartingWith(String ordinal) {
        List questions = new ArrayList();
        if (!"".equals(ordinal)) {
            for (SurveyQuestion question : (List<SurveyQuestion>) listItems()) {
                // The question holding the ordinal itself is included along with its
                // sub-questions; the trailing dot keeps "1" from matching "10".
                if (question.getValue("Ordinal").equals(ordinal) || question.getValue("Ordinal").startsWith(ordinal + ".")) {
                    questions.add(question);
                }
            }
        }
        return questions;
    }

    private void declineSurvey(RequestInfo action) {
        // Same steps as the ActionSurveyDecline branch of handleDeclineAction.
        String        declined = "";
        DataValue2 declinedDV  = (DataValue2) action.getInputs().get("CustomerDeclined");
        if ( declinedDV != null ) {
            declined = declinedDV.getValue();
        }
        if ( "1".equals(declined) ) {
            for ( SurveyQuestion que : (List<SurveyQuestion>)listItems() ) {
                if ( ! "0".equals(que.getValue("IsVisible")) ) {
                    que.setValue("CustomerDeclined", declined);
                    que.setValue("IsVisible", "0");
                }
            }
        }
    }

    // Sends the secondary questions related to the answered question back with the action.
    private static void linkSurvey(RequestInfo action, WorkOrder2 workOrder) {
        String surveyName = action.getOriginalData().getValue("SurveyName");
        String ordinal = action.getOriginalData().getValue("Ordinal");
        DataValue2 valueDV = (DataValue2) action.getInputs().get("SurveyValue");
        String response = valueDV != null ? valueDV.getValue() : "";
        // Related rows are those whose PrimaryQuestion is the action's survey name and whose
        // Response equals the submitted answer, or "" if no answer was sent.
        List related = JobUtil.filterList(BusinessLogic.getInstance().getMasterData().getRelatedSurveys(workOrder.getValue("SMSBUID")),
                String.format(primaryResponseFilter, surveyName, response));
        SurveyTree relatedTree = buildRelatedTree(related, ordinal, workOrder.getValue("SMSBUID"));
        // The built questions go only into the action's results; neither this tree nor the work
        // order's survey receives them here.
        action.getStatus().getResults().addAll(relatedTree.getItems());
    }

    private static void collectBySurvey(List list, String jobType, String jobClass, String smsbuid) {
        // Each row returned by getSurveyQuotaGroups for the business unit is kept if its job type
        // and class fit.
        for (Lookup lookup : (List<Lookup>) BusinessLogic.getInstance().getMasterData().getSurveyQuotaGroups(smsbuid)) {
            addIfMatchingJob(list, lookup, jobType, jobClass);
        }
    }

    private static void collectByServiceCount(List list, String jobType, String jobClass, String smsbuid, ServiceRecordList services) {
        MasterDataLookup masterData = BusinessLogic.getInstance().getMasterData();
        for (ServiceRecord service : (List<ServiceRecord>) services.listItems()) {
            int current = StringUtils.toIntOrZero(service.getValue("CurrentCnt"));
            int ordered = StringUtils.toIntOrZero(service.getValue("OrderedCnt"));
            // Services with fewer ordered than current give no surveys. Rows marked OnlyWhenAdding
            // "1" need strictly more ordered than current, while other rows accept equal counts:
            // ordered 3 with current 3 takes only unmarked rows, and ordered 4 with current 3
            // takes both kinds.
            if (ordered >= current) {
                for (Lookup lookup : (List<Lookup>) masterData.getSurveyServices(smsbuid,
                        String.format(serviceCodeFilter, service.getValue("ServiceCode")))) {
                    String onlyWhenAdding = lookup.getValue("OnlyWhenAdding");
                    // && binds before ||, so the test reads as (marked and more ordered) or
                    // (unmarked and at least as many ordered).
                    if (onlyWhenAdding.equals("1") && ordered > current || !onlyWhenAdding.equals("1") && ordered >= current) {
                        addIfMatchingJob(list, lookup, jobType, jobClass);
                    }
                }
            }
        }
    }

    private static void collectByJob(List list, String jobType, String jobClass, String smsbuid) {
        // Each job-level row for the business unit is kept if its job type and class fit.
        for (Lookup lookup : (List<Lookup>) BusinessLogic.getInstance().getMasterData().getSurveyJobs(smsbuid)) {
            addIfMatchingJob(list, lookup, jobType, jobClass);
        }
    }

    private static void collectByProcessing(List list, String jobType, String jobClass, String smsbuid, ProcCodeList codes) {
        MasterDataLookup masterData = BusinessLogic.getInstance().getMasterData();
        // Each code contributes the rows whose ProcessingType and ProcCode equal its Type and
        // Code. The same row can be added once per matching code; buildTree merges repeated names,
        // so a repeat only re-applies its required flags.
        for (ProcCode code : (List<ProcCode>) codes.listItems()) {
            for (Lookup lookup : (List<Lookup>) masterData.getSurveyProcessingCodes(smsbuid,
                    String.format(processingFilter, code.getValue("Type"), code.getValue("Code")))) {
                addIfMatchingJob(list, lookup, jobType, jobClass);
            }
        }
    }

    // An empty job type or class on the lookup matches any job.
    private static void addIfMatchingJob(List list, Lookup lookup, String jobType, String jobClass) {
        String lookupJobType = lookup.getValue("JobType");
        String lookupJobClass = lookup.getValue("JobClass");
        // For example, a lookup with JobType "" and JobClass "B" fits a job of type "X" and class
        // "B", but not one of class "C".
        if ((lookupJobType.equals("") || lookupJobType.equals(jobType)) && (lookupJobClass.equals("") || lookupJobClass.equals(jobClass))) {
            list.add(lookup);
        }
    }

    private static SurveyTree buildTree(List lookups, String smsbuid) {
        MasterDataLookup masterData = BusinessLogic.getInstance().getMasterData();
        SurveyTree collected = new SurveyTree(new Node(""), false);
        int next = 1;
        for (Lookup lookup : (List<Lookup>) lookups) {
            String questions = lookup.getValue("SurveyQuestion");
            if (!questions.equals("")) {
                // The pipe is escaped because split takes a regular expression. A name seen before
                // keeps its first ordinal and only gains required flags, so lookups "A|B" and
                // "B|C" give A=1, B=2 and C=3.
                for (String name : questions.split("\\|")) {
                    // Items of the scratch tree are created with the name as their key, which lets
                    // getItem find a repeat.
                    SurveyQuestion question = (SurveyQuestion) collected.getItem(name);
                    if (question == null) {
                        question = (SurveyQuestion) collected.createItem(name);
                        question.setValue("SurveyName", name);
                        question.setValue("Ordinal", Integer.toString(next));
                        next++;
                    }
                    copyRequiredFlags(lookup, question);
                }
            }
        }
        SurveyTree tree = new SurveyTree(new Node(""), false);
        for (SurveyQuestion question : (List<SurveyQuestion>) collected.listItems()) {
            String name = question.getValue("SurveyName");
            String ordinal = question.getValue("Ordinal");
            // Names without a master question row are dropped here without renumbering, so if B
            // has none the roots are 1 and 3.
            Lookup survey = masterData.getSurveyQuestionRow(smsbuid, String.format(codeFilter, name));
            if (survey != null) {
                SurveyQuestion copy = (SurveyQuestion) tree.createNew();
                copy.copyFrom(question);
                copy.setValue("SurveyText", survey.getValue(textKey));
                copy.setValue("SurveyExpectedValues", survey.getValue(responsesKey));
                copy.setValue("CustomerResponse", survey.getValue(customerResponseKey));
                copy.setValue("Ordinal", ordinal);
                copy.setValue("IsRootQuestion", "1");
            }
        }
        return tree;
    }

    // Builds the secondary questions, numbered below the given parent ordinal.
    private static SurveyTree buildRelatedTree(List lookups, String parentOrdinal, String smsbuid) {
        MasterDataLookup masterData = BusinessLogic.getInstance().getMasterData();
        SurveyTree collected = new SurveyTree(new Node(""), false);
        int next = 1;
        for (Lookup lookup : (List<Lookup>) lookups) {
            // Same two passes as buildTree, but reading SecondaryQuestion names and producing
            // non-root questions.
            String questions = lookup.getValue("SecondaryQuestion");
            if (!questions.equals("")) {
                String[] names = questions.split("\\|");
                for (String name : names) {
                    SurveyQuestion question = (SurveyQuestion) collected.getItem(name);
                    if (question == null) {
                        question = (SurveyQuestion) collected.createItem(name);
                        question.setValue("SurveyName", name);
                        question.setValue("Ordinal", Integer.toString(next));
                        next++;
                    }
                    copyRequiredFlags(lookup, question);
                }
            }
        }
        SurveyTree tree = new SurveyTree(new Node(""), false);
        for (SurveyQuestion question : (List<SurveyQuestion>) collected.listItems()) {
            String name = question.getValue("SurveyName");
            String ordinal = question.getValue("Ordinal");
            Lookup survey = masterData.getSurveyQuestionRow(smsbuid, String.format(codeFilter, name));
            if (survey != null) {
                SurveyQuestion copy = (SurveyQuestion) tree.createNew();
                copy.copyFrom(question);
                copy.setValue("SurveyText", survey.getValue(textKey));
                copy.setValue("SurveyExpectedValues", survey.getValue(responsesKey));
                copy.setValue("CustomerResponse", survey.getValue(customerResponseKey));
                // A secondary ordinal is the parent's ordinal, a dot and the question's number in
                // order of first appearance; parent "2" with "X|Y" gives "2.1" and "2.2".
                copy.setValue("Ordinal", parentOrdinal + "." + ordinal);
                copy.setValue("IsRootQuestion", "0");
            }
        }
        return tree;
    }

    private static void copyRequiredFlags(Lookup lookup, SurveyQuestion question) {
        // Flags are only ever set to "1" and never cleared, so a question is required when any
        // lookup naming it requires it.
        if (lookup.getValue("RequiredToClose").equals("1")) {
            question.setValue("RequiredToClose", "1");
        }
        if (lookup.getValue("RequiredToCancel").equals("1")) {
            question.setValue("RequiredToCancel", "1");
        }
    }

    // Merges this tree's questions into the given one and replaces this tree's content with the result.
    private void syncFrom(SurveyTree merged) {
        setActive(false);
        for (SurveyQuestion question : (List<SurveyQuestion>) listItems()) {
            SurveyQuestion match = (SurveyQuestion) JobUtil.findFirstJob(merged,
                    String.format(surveyNameFilter, question.getValue("SurveyName"), question.getValue("OriginalSurvey")));
            // Only a root question of this tree that has a match copies its answer, declined flag,
            // ordinal and visibility onto the merged copy. Everything else from this tree, matched
            // sub-questions included, is copied in as a new question.
            if (match != null && "1".equals(question.getValue("IsRootQuestion"))) {
                match.setValue("SurveyValue", question.getValue("SurveyValue"));
                match.setValue("CustomerDeclined", question.getValue("CustomerDeclined"));
                match.setValue("IsRootQuestion", question.getValue("IsRootQuestion"));
                match.setValue("Ordinal", question.getValue("Ordinal"));
                match.setValue("IsVisible", question.getValue("IsVisible"));
                continue;
            }
            ((SurveyQuestion) merged.createNew()).copyFrom(question);
        }
        // This tree is emptied before the merged questions are added back; unnumbered questions
        // first get numbers above the highest ordinal in use.
        clearItems();
        renumberOrdinals(merged);
        addAllFrom((BaseItemSet) merged);
        JobUtil.removeOriginalCopy(getModel());
        setActive(true);
    }

    /*
     * Returns the tree's question for the action's original data; in "FE" edit mode a question
     * not held by this tree is looked up by its ordinal.
     */
    private SurveyQuestion findQuestion(RequestInfo action, WorkOrder2 workOrder) {
        SurveyQuestion question = (SurveyQuestion) action.getOriginalData();
        if (question != null && !containsItem(question)) {
            // In any edit mode other than "FE", a question this tree does not hold gives null,
            // which processGroup treats as a missing root or skips.
            if (!workOrder.getValue("EditMode").equals("FE")) {
                question = null;
            } else {
                question = (SurveyQuestion) JobUtil.findFirstJob(this, String.format(ordinalFilter, question.getValue("Ordinal")));
            }
        }
        return question;
    }

    // Gives questions without an ordinal the next numbers after the highest one in use.
    private static void renumberOrdinals(SurveyTree tree) {
        List unnumbered = new ArrayList();
        int highest = 0;
        for (SurveyQuestion question : (List<SurveyQuestion>) tree.listItems()) {
            String ordinal = question.getValue("Ordinal");
            if (StringUtils.isEmpty(ordinal)) {
                unnumbered.add(question);
                continue;
            }
            int value = StringUtils.toIntOrZero(ordinal);
            // highest only ever rises, so with ordinals "2", "5", "" and "3" the empty one becomes
            // "6".
            if (value <= highest) {
                value = highest;
            }
            highest = value;
        }
        for (SurveyQuestion question : (List<SurveyQuestion>) unnumbered) {
            highest++;
            question.setValue("Ordinal", Integer.toString(highest));
        }
    }

}
