/*
 * Holds a work order's processing codes as ProcCode rows and serves read, add, delete, undo and
 * primary-selection requests, plus the merge of one list into another. Removal is soft for
 * existing rows: a "+" row is dropped outright, and any other row is marked "-" and then filtered
 * out of reads, counts and lookups. Before a delete, master-data processing rules are checked for
 * a present code that depends on the one being removed. An add is checked for duplicates according
 * to the business unit's setting. After every non-bulk request on a locked order, the surveys are
 * reloaded and the order is saved.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.model.TreeNode;
import com.calbevel.workassure.ir.framework.util.StringUtils;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import java.util.Iterator;
import java.util.List;

final class ProcCodeList extends BaseItemSet {
   private static final String MATCH_EXISTING_FORMAT = "Type = '%s' AND Code = '%s' AND OutletNum = '%s' AND MatchFound != '1'";
   private static final String ACTION_CODE_FORMAT = "Action != '%s' AND Code = '%s'";
   private static final String ACTION_FORMAT = "Action != '%s'";
   private static final String CODE_OUTLET_FORMAT = "Code = '%s' AND OutletNum = '%s'";
   /**
    * Rule rows store JobType and JobClass with a leading '|', so the order's values are matched
    * with that prefix.
    */
   private static final String JOB_FILTER_FORMAT = "JobType = '|%s' AND JobClass = '|%s'";
   private static final String OUTLET_NUM_SORT = "OutletNum num_asc";
   private static final String CODE_DESC_SORT = "CodeDesc str_asc";
   private static final String MSG_PROC_CODE_REQUIRED = "MsgErrProcCodeReq";
   private static final String MSG_DUP_PROC_CODE = "MsgErrDupProcCode";
   private static final String MSG_DEPENDENT_PROC_CODE = "MsgWarnDependentProcCode";
   private static final String PREREQUISITE_FIELD = "Prerequisite";
   private static final String PROCESSING_TYPE_FIELD = "ProcessingType";
   private static final String PROCESSING_CODE_FIELD = "ProcessingCode";
   /**
    * String.split takes a regex, so '|' is escaped as "\\|", while '~' needs no escape. A
    * prerequisite such as "P~A1|T~B2" splits into the entries "P~A1" and "T~B2", and each entry
    * splits into a type and a code.
    */
   private static final String PIPE_SPLIT_REGEX = "\\" + '|';
   private static final String TILDE_SPLIT_REGEX = "~";

   @Override
   protected final BaseItem createItem(TreeNode node, boolean flag) {
      // Each node the base set creates or loads becomes a ProcCode; the flag is not passed on.
      return new ProcCode(node, ((byte)0));
   }

   public ProcCodeList(TreeNode node, boolean flag) {
      super(node, flag, false, ((byte)0));
      // Undo tracking is on for this list's model; WorkOrderList turns it off for its own.
      this.getModel().setUndo(true);
   }

   private static ProcCode addItem(TreeNode node) {
      return new ProcCode(node, ((byte)0));
   }

   /**
    * Merges this list's rows into other, then refills this list from other. For each local row it
    * looks in other for an unpaired row with the same Type, Code and OutletNum. A match is
    * overwritten when the local row is "-" or when both rows are "+". With no match, a local "+"
    * row is copied into a new row of other. Both lists stay inactive until the end.
    */
   public final void copyFrom(ProcCodeList other, WorkOrder2 workOrder) {
      other.setActive(false);
      this.setActive(false);
      // Runs before the loop, so it sees both models before any row is changed.
      JobUtil.addOriginalCopy(this.getModel(), other.getModel());
      // When the business unit allows duplicate codes, each paired row of other is flagged
      // MatchFound = "1" so that the next local row with the same key pairs with a different row.
      // For example, two local "+" rows for P, A1, outlet 1 pair one to one with two such rows in
      // other. Without the flag, both would hit the first one.
      boolean markMatches = BusinessLogic.getInstance().getMasterData().isDupProcCodeAllowed(workOrder.getValue("SMSBUID"));
      Iterator iterator = this.listItems().iterator();

      while(iterator.hasNext()) {
         ProcCode code = (ProcCode)iterator.next();
         String action = code.getValue("Action");
         ProcCode match = (ProcCode)JobUtil.findFirstJob(other, String.format("Type = '%s' AND Code = '%s' AND OutletNum = '%s' AND MatchFound != '1'", code.getValue("Type"), code.getValue("Code"), code.getValue("OutletNum")));
         if (match != null) {
            // && binds tighter than ||, so the test reads: the local row is "-", or both rows are
            // "+". A local "+" against a match with any other action leaves the match untouched.
            if (action.equals("-") || action.equals("+") && match.getValue("Action").equals("+")) {
               match.reset();
               match.copyFrom(code);
            }
         } else if (action.equals("+")) {
            match = (ProcCode)other.createNew();
            match.copyFrom(code);
         }

         // match is still null when nothing was found or created, so the null test is required.
         if (markMatches && match != null) {
            match.setValue("MatchFound", "1");
         }
      }

      // This list is cleared and refilled from other, so the merged result ends up here.
      this.clearItems();
      this.addAllFrom(other);
      other.setActive(true);
      this.setActive(true);
   }

   /**
    * Dispatches on the request's action name, and an empty name counts as a read. The add, delete
    * and primary branches follow the same rules as addCode, deleteCode and setPrimary.
    */
   public final void handleAction(RequestInfo request, WorkOrder2 workOrder) {
      String action = request.getAction();
      if ("".equals(action) || action.equals("ActionRead")) {
         // A named job handled by applyJobByName replaces the default result; otherwise the result
         // is every row not marked "-".
         if (!JobUtil.applyJobByName(request, this)) {
            List rows = JobUtil.filterList(this.getItems(), String.format("Action != '%s'", "-"));
            request.getStatus().setResultsAndComplete(rows, this.isReadOnly());
         }
      } else if (action.equals("ActionAdd")) {
         // Adding works only in edit mode "FE". The labeled block lets the duplicate case leave
         // with break and still reach the locked-order step below.
         add:
         if (workOrder.getValue("EditMode").equals("FE")) {
            String code = request.getDataValue("Code");
            String outletNum = request.getDataValue("OutletNum");
            String newAction = "+";
            ProcCode existing = (ProcCode)JobUtil.findFirstJob(this, String.format("Code = '%s' AND OutletNum = '%s'", code, outletNum));
            if (existing != null) {
               // Re-adding a code marked "-" drops that row and gives the new row an empty action,
               // so it counts as neither added nor removed.
               if (existing.getValue("Action").equals("-")) {
                  newAction = "";
                  this.removeItem(existing.getKey());
               } else if (!BusinessLogic.getInstance().getMasterData().isDupProcCodeAllowed(workOrder.getValue("SMSBUID"))) {
                  JobUtil.addFailureFromRecord(request, "MsgErrDupProcCode", existing);
                  break add;
               }
            }

            ProcCode added = (ProcCode)this.createNew();
            added.setValue("Action", newAction);
            JobUtil.copyParamsMode(request.getInputs(), added, false);
            JobUtil.copyFields(request, "Code", added);
         }
      } else if (action.equals("ActionDelete")) {
         ProcCode selected = (ProcCode)request.getOriginalData();
         if (selected != null) {
            boolean hasDependents = checkDependents(request, selected, workOrder);
            // The delete goes ahead when no dependent was found, or when the request carries
            // Override = "1" after the warning. A "+" row is removed; any other row is only marked
            // "-".
            if (!hasDependents || hasDependents && request.getDataValue("Override").equals("1")) {
               if (selected.getValue("Action").equals("+")) {
                  this.removeItem(selected.getKey());
               } else {
                  selected.setValue("Action", "-");
               }
            }
         }
      } else if (action.equals("ActionUndo")) {
         // The undo action delegates to the base set's recalculate; this list enabled undo
         // tracking in its constructor.
         this.recalculate();
      } else if (action.equals("ActionPrimaryFixCode")) {
         // Rows are compared by identity, so only the exact selected object gets "1". The save
         // below runs even when no row was selected.
         ProcCode primary = (ProcCode)request.getOriginalData();
         if (primary != null) {
            Iterator iterator = this.listItems().iterator();

            while(iterator.hasNext()) {
               ProcCode code = (ProcCode)iterator.next();
               if (code == primary) {
                  code.setValue("PrimaryCode", "1");
               } else {
                  code.setValue("PrimaryCode", "0");
               }
            }
         }

         workOrder.save();
      }

      // Runs after every action, a rejected add included: for a non-bulk request on a locked
      // order, the survey tree is reloaded, merged into both survey lists, and the order is saved.
      if (!request.isBulkRequest() && workOrder.getOrderState().isLocked()) {
         SurveyTree surveys = SurveyTree.load(workOrder);
         workOrder.getSurvey().addUnanswered(surveys);
         workOrder.getCustomerSurvey().addAnswered(surveys);
         workOrder.save();
      }

   }

   /**
    * Looks up the list for the given type and returns its first row with this Code that is not
    * marked "-", or null when there is none.
    */
   private static ProcCode findProcCode(WorkOrder2 workOrder, String type, String code) {
      return workOrder.getCodesByType(type).updateMaxSeq(code);
   }

   /**
    * Returns the first row whose Code equals code and whose Action is not "-", or null; OutletNum
    * is not considered.
    */
   public final ProcCode updateMaxSeq(String code) {
      List matches = JobUtil.filterList(this.getItems(), String.format("Action != '%s' AND Code = '%s'", "-", code));
      return matches.isEmpty() ? null : (ProcCode)matches.get(0);
   }

   /**
    * The row is added while the list is inactive, and the list is switched back on afterwards.
    */
   public final void appendRow(ProcCode code) {
      this.setActive(false);
      super.addItem(code);
      this.setActive(true);
   }

   /**
    * Applies the same add rules as the add branch of handleAction, but returns at once on a
    * rejected duplicate.
    */
   private void addCode(RequestInfo request, WorkOrder2 workOrder) {
      if (workOrder.getValue("EditMode").equals("FE")) {
         String code = request.getDataValue("Code");
         String outletNum = request.getDataValue("OutletNum");
         String newAction = "+";
         ProcCode existing = (ProcCode)JobUtil.findFirstJob(this, String.format("Code = '%s' AND OutletNum = '%s'", code, outletNum));
         if (existing != null) {
            if (existing.getValue("Action").equals("-")) {
               newAction = "";
               this.removeItem(existing.getKey());
            } else if (!BusinessLogic.getInstance().getMasterData().isDupProcCodeAllowed(workOrder.getValue("SMSBUID"))) {
               JobUtil.addFailureFromRecord(request, "MsgErrDupProcCode", existing);
               return;
            }
         }

         ProcCode added = (ProcCode)this.createNew();
         added.setValue("Action", newAction);
         JobUtil.copyParamsMode(request.getInputs(), added, false);
         JobUtil.copyFields(request, "Code", added);
      }
   }

   /**
    * requiredCount is parsed by toIntOrZero, and a result of 0 skips the check. Rows marked "-"
    * are not counted. Example: required "2" with one "+" row and one "-" row gives a count of 1,
    * so the message gets "2", the type's language label and "1".
    */
   public static void checkRequiredCodes(RequestInfo request, String type, String typeName, String requiredCount, WorkOrder2 workOrder, String source) {
      int required = StringUtils.toIntOrZero(requiredCount);
      if (required != 0) {
         ProcCodeList codes = workOrder.getCodesByType(type);
         int count = JobUtil.filterList(codes.getItems(), String.format("Action != '%s'", "-")).size();
         if (count < required) {
            JobUtil.addFailureListWithRef(source, request, "MsgErrProcCodeReq", requiredCount, BusinessLogic.getInstance().getMasterData().getLanguageValueOrKey("ProcType" + typeName), Integer.toString(count));
         }

      }
   }

   /**
    * Same rules as the delete branch of handleAction: a "+" row is removed, any other row is
    * marked "-", and both happen only when there is no dependent or Override is "1".
    */
   private void deleteCode(RequestInfo request, WorkOrder2 workOrder) {
      ProcCode selected = (ProcCode)request.getOriginalData();
      if (selected != null) {
         boolean hasDependents = checkDependents(request, selected, workOrder);
         if (!hasDependents || hasDependents && request.getDataValue("Override").equals("1")) {
            if (selected.getValue("Action").equals("+")) {
               this.removeItem(selected.getKey());
            } else {
               selected.setValue("Action", "-");
            }
         }
      }

   }

   // Warns and returns true when another present code depends on the given one without an alternative prerequisite.
   private static boolean checkDependents(RequestInfo request, ProcCode procCode, WorkOrder2 workOrder) {
      // Rules come from master data for the order's business unit, filtered by its JobType and
      // JobClass.
      List rules = BusinessLogic.getInstance().getMasterData().getProcessingCodes(workOrder.getValue("SMSBUID"), String.format("JobType = '|%s' AND JobClass = '|%s'", workOrder.getValue("JobType"), workOrder.getValue("JobClass")));
      Iterator iterator = rules.iterator();

      while(iterator.hasNext()) {
         Lookup rule = (Lookup)iterator.next();
         String prerequisite = rule.getValue("Prerequisite");
         String processingType = rule.getValue("ProcessingType");
         String processingCode = rule.getValue("ProcessingCode");
         // A rule trips only when all of these hold: its prerequisite list names this code, its
         // own code differs from this one, its own code is present on the order, and no other
         // listed prerequisite is present. Example: deleting P~A1 under a rule for T~B2 with
         // prerequisite "P~A1|P~C3" warns only when T~B2 is present and P~C3 is not. An empty list
         // matches any code but also counts as met, so it never warns.
         if (matchesPrereq(prerequisite, procCode.getValue("Type"), procCode.getValue("Code")) && (!processingType.equalsIgnoreCase(procCode.getValue("Type")) || !processingCode.equalsIgnoreCase(procCode.getValue("Code"))) && findProcCode(workOrder, processingType, processingCode) != null && !isPrereqMet(workOrder, prerequisite, procCode, processingType, processingCode)) {
            // Only the first rule that trips is reported.
            JobUtil.addFailureFromRecordRaw(request, "MsgWarnDependentProcCode", procCode);
            return true;
         }
      }

      return false;
   }

   // True when the prerequisite list is empty or another listed code is still present.
   private static boolean isPrereqMet(WorkOrder2 workOrder, String prerequisite, ProcCode procCode, String processingType, String processingCode) {
      if (!"".equals(prerequisite)) {
         String[] entries = prerequisite.split(PIPE_SPLIT_REGEX);

         for (String entry : entries) {
            // Entries naming the dependent code or the code being removed are skipped. An entry
            // without '~' gives one part and is ignored.
            if (!matchesPrereq(entry, processingType, processingCode) && !matchesPrereq(entry, procCode.getValue("Type"), procCode.getValue("Code"))) {
               String[] parts = entry.split(TILDE_SPLIT_REGEX);
               if (parts.length >= 2 && findProcCode(workOrder, parts[0], parts[1]) != null) {
                  return true;
               }
            }
         }

         return false;
      }

      return true;
   }

   /**
    * True when the list is empty, or when any "type~code" entry matches type and code without
    * regard to case. Parts after a second '~' are ignored.
    */
   private static boolean matchesPrereq(String prerequisite, String type, String code) {
      if (!"".equals(prerequisite)) {
         String[] entries = prerequisite.split(PIPE_SPLIT_REGEX);

         for (String entry : entries) {
            String[] parts = entry.split(TILDE_SPLIT_REGEX);
            if (parts.length >= 2 && type.equalsIgnoreCase(parts[0]) && code.equalsIgnoreCase(parts[1])) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   /**
    * Same removal rule as delete: a "+" row is dropped outright, and any other row is kept and
    * marked "-".
    */
   private void toggleAction(ProcCode code) {
      if (code.getValue("Action").equals("+")) {
         this.removeItem(code.getKey());
      } else {
         code.setValue("Action", "-");
      }

   }

   private void setPrimary(RequestInfo request) {
      ProcCode primary = (ProcCode)request.getOriginalData();
      if (primary != null) {
         Iterator iterator = this.listItems().iterator();

         while(iterator.hasNext()) {
            ProcCode code = (ProcCode)iterator.next();
            if (code == primary) {
               code.setValue("PrimaryCode", "1");
            } else {
               code.setValue("PrimaryCode", "0");
            }
         }
      }

   }

   /**
    * Each non-empty RequiredComments value gets a '|' before it, so the result starts with '|'
    * when any exist and is empty when none do. Rows marked "-" are included. Example: the values
    * "a", "" and "b" give "|a|b".
    */
   public final String joinRequiredComments() {
      StringBuilder builder = new StringBuilder("");
      Iterator iterator = this.listItems().iterator();

      while(iterator.hasNext()) {
         ProcCode code = (ProcCode)iterator.next();
         String comments = code.getValue("RequiredComments");
         if (!comments.equals("")) {
            builder.append('|').append(comments);
         }
      }

      return builder.toString();
   }

   /**
    * A named job handled by applyJobByName replaces the default result; otherwise the result is
    * every row not marked "-", with the list's read-only flag.
    */
   private void fillRows(RequestInfo request) {
      if (!JobUtil.applyJobByName(request, this)) {
         List rows = JobUtil.filterList(this.getItems(), String.format("Action != '%s'", "-"));
         request.getStatus().setResultsAndComplete(rows, this.isReadOnly());
      }
   }
}
