/*
 * Wraps one processing-code row held in a TreeNode and reads and writes its named fields through
 * BaseItem's string-keyed getValue and setValue. The public constants give the field names, the
 * action markers and the type letters with their labels. ProcCodeList uses the same strings as
 * literals: it compares Action with "+" and "-", and it sets MatchFound and PrimaryCode to "1" or
 * "0".
 */
package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.framework.model.TreeNode;

final class ProcCode extends BaseItem {
   public static final String TYPE_FIELD = "Type";
   public static final String CODE_FIELD = "Code";
   public static final String OUTLET_NUM_FIELD = "OutletNum";
   public static final String ACTION_FIELD = "Action";
   public static final String CODE_DESC_FIELD = "CodeDesc";
   public static final String CODE_CONFIRMED_FIELD = "CodeConfirmed";
   public static final String MATCH_FOUND_FIELD = "MatchFound";
   public static final String PRIMARY_CODE_FIELD = "PrimaryCode";
   public static final String REQUIRED_COMMENTS_FIELD = "RequiredComments";
   /**
    * Action markers. "+" marks a row added on this order, and "-" marks an existing row flagged
    * for removal. ProcCodeList keeps "-" rows but leaves them out of reads, counts and lookups. A
    * row re-added after a "-" gets an empty action.
    */
   public static final String ACTION_ADD = "+";
   public static final String ACTION_REMOVE = "-";
   /**
    * Single-letter values for the Type field; ProcCodeList compares Type against rule and
    * prerequisite types without regard to case.
    */
   public static final String TYPE_CODE_P = "P";
   public static final String TYPE_CODE_T = "T";
   public static final String TYPE_CODE_F = "F";
   public static final String TYPE_CODE_S = "S";
   public static final String TYPE_CODE_X = "X";
   public static final String PROBLEM_LABEL = "Problem";
   public static final String TASK_LABEL = "Task";
   public static final String FINDING_LABEL = "Finding";
   public static final String FIX_LABEL = "Fix";
   public static final String FAULT_LABEL = "Fault";

   private ProcCode(TreeNode node) {
      super(node);
   }

   /**
    * The byte argument is ignored. It only gives this public constructor a signature distinct from
    * the private one-argument form, and ProcCodeList calls it with (byte)0.
    */
   public ProcCode(TreeNode node, byte b) {
      this(node);
   }

   private String getType() {
      return this.getValue(TYPE_FIELD);
   }

   private void setType(String value) {
      this.setValue(TYPE_FIELD, value);
   }

   private String getCode() {
      return this.getValue(CODE_FIELD);
   }

   private void setCode(String value) {
      this.setValue(CODE_FIELD, value);
   }

   private String getOutletNum() {
      return this.getValue(OUTLET_NUM_FIELD);
   }

   private void setOutletNum(String value) {
      this.setValue(OUTLET_NUM_FIELD, value);
   }

   private String getAction() {
      return this.getValue(ACTION_FIELD);
   }

   private void setAction(String value) {
      this.setValue(ACTION_FIELD, value);
   }

   private String getCodeDesc() {
      return this.getValue(CODE_DESC_FIELD);
   }

   private void setCodeDesc(String value) {
      this.setValue(CODE_DESC_FIELD, value);
   }

   /**
    * ProcCodeList.copyFrom sets MatchFound to "1" once a row has been paired, so that a later
    * search with MatchFound != '1' skips it.
    */
   private String getMatchFound() {
      return this.getValue(MATCH_FOUND_FIELD);
   }

   private void setMatchFound(String value) {
      this.setValue(MATCH_FOUND_FIELD, value);
   }

   /**
    * After the primary-selection action, exactly the chosen row holds "1" here and every other row
    * of the list holds "0".
    */
   private String getPrimaryCode() {
      return this.getValue(PRIMARY_CODE_FIELD);
   }

   private void setPrimaryCode(String value) {
      this.setValue(PRIMARY_CODE_FIELD, value);
   }

   /**
    * ProcCodeList.joinRequiredComments concatenates this value from every row that has a non-empty
    * one, putting '|' before each.
    */
   private String getRequiredComments() {
      return this.getValue(REQUIRED_COMMENTS_FIELD);
   }

   private void setRequiredComments(String value) {
      this.setValue(REQUIRED_COMMENTS_FIELD, value);
   }

   private String getCodeConfirmed() {
      return this.getValue(CODE_CONFIRMED_FIELD);
   }

   private void setCodeConfirmed(String value) {
      this.setValue(CODE_CONFIRMED_FIELD, value);
   }
}
