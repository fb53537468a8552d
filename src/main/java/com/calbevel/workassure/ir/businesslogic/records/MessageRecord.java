/*
 * Holds one message as a record. String constants name its fields: login IDs, text, error details,
 * class, importance, notification and status. Private getters and setters each read or write one
 * named field through getValue and setValue. loadDefaults copies importance, notification and ring
 * tone from the master data row for the message class, then the importance description from the
 * row for that importance. MessageClass must therefore be set before loadDefaults is called.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.model.TreeNode;

final class MessageRecord extends BaseItem {

 public static final String CODE_A = "A";
 public static final String CODE_1 = "1";
 public static final String CODE_2 = "2";
 public static final String CODE_3 = "3";
 /**
  * Labels returned by manualImportanceDesc: the first for code "1", the second for "2", the third
  * for any other code.
  */
 private static final String IMPORTANCE_HI_DESC = "Manual-Hi";
 private static final String IMPORTANCE_MED_DESC = "Manual-Med";
 private static final String IMPORTANCE_LO_DESC = "Manual-Lo";
 /**
  * Filter template for master data lookups by Code. The value goes inside the single quotes.
  */
 private static final String CODE_FILTER = "Code = '%s'";
 private static final String CODE_FILTER_ALT = "Code = '%s'";
 private static final String DESC_FIELD = "Desc";

 /**
  * Field names used with getValue and setValue. loadDefaults writes Importance, Notification,
  * RingTone and ImportanceDesc.
  */
 public static final String LOGIN_ID = "LoginID";
 public static final String FROM_LOGIN_ID = "FromLoginID";
 public static final String TO_LOGIN_ID = "ToLoginID";
 public static final String USER_UID = "UserUID";
 public static final String MESSAGE_UID = "MessageUID";
 public static final String MESSAGE_ACKNOWLEDGE = "MessageAcknowledge";
 public static final String FIRST_NAME = "FirstName";
 public static final String LAST_NAME = "LastName";
 public static final String MSG_DATE_TIME = "MsgDateTime";
 public static final String MSG_SUBJECT = "MsgSubject";
 public static final String MSG_TEXT = "MsgText";
 public static final String CONFIRM_TYPE = "ConfirmType";
 public static final String ERROR_CODE = "ErrorCode";
 public static final String ERROR_DESC = "ErrorDesc";
 public static final String ERROR_PARAMS = "ErrorParams";
 public static final String MESSAGE_CLASS = "MessageClass";
 public static final String IMPORTANCE = "Importance";
 public static final String NOTIFICATION = "Notification";
 public static final String IMPORTANCE_DESC = "ImportanceDesc";
 public static final String MESSAGE_STATUS = "MessageStatus";
 public static final String STATUS_DATE_TIME = "StatusDateTime";
 public static final String WORK_ORDER_UID = "WorkOrderUID";
 public static final String DISPLAY_MSG = "DisplayMsg";
  public static final String RING_TONE = "RingTone";

 public static final String CODE_X = "X";
 public static final String CODE_D = "D";

  public MessageRecord(TreeNode treeNode)
  {
   super(treeNode);
  }

  public MessageRecord(TreeNode treeNode, byte flag)
  {
   super(treeNode);
  }

 /**
  * Private accessors, each a direct read or write of the single field its name matches.
  */
 private String getLoginId() {
  return getValue("LoginID");
 }

 private void setLoginId(String value) {
  setValue("LoginID", value);
 }

 private String getFromLoginId() {
  return getValue("FromLoginID");
 }

 private void setFromLoginId(String value) {
  setValue("FromLoginID", value);
 }

 private String getToLoginId() {
  return getValue("ToLoginID");
 }

 private void setToLoginId(String value) {
  setValue("ToLoginID", value);
 }

 private String getUserUid() {
  return getValue("UserUID");
 }

 private void setUserUid(String value) {
  setValue("UserUID", value);
 }

 private String getMessageUid() {
  return getValue("MessageUID");
 }

 private void setMessageUid(String value) {
  setValue("MessageUID", value);
 }

 private String getMessageAcknowledge() {
  return getValue("MessageAcknowledge");
 }

 private void setMessageAcknowledge(String value) {
  setValue("MessageAcknowledge", value);
 }

 private String getFirstName() {
  return getValue("FirstName");
 }

 private void setFirstName(String value) {
  setValue("FirstName", value);
 }

 private String getLastName() {
  return getValue("LastName");
 }

 private void setLastName(String value) {
  setValue("LastName", value);
 }

 private String getMsgDateTime() {
  return getValue("MsgDateTime");
 }

 private void setMsgDateTime(String value) {
  setValue("MsgDateTime", value);
 }

 private String getMsgSubject() {
  return getValue("MsgSubject");
 }

 private void setMsgSubject(String value) {
  setValue("MsgSubject", value);
 }

 private String getMsgText() {
  return getValue("MsgText");
 }

 private void setMsgText(String value) {
  setValue("MsgText", value);
 }

 private String getConfirmType() {
  return getValue("ConfirmType");
 }

 private void setConfirmType(String value) {
  setValue("ConfirmType", value);
 }

 private String getErrorCode() {
  return getValue("ErrorCode");
 }

 private void setErrorCode(String value) {
  setValue("ErrorCode", value);
 }

 private String getErrorDesc() {
  return getValue("ErrorDesc");
 }

 private void setErrorDesc(String value) {
  setValue("ErrorDesc", value);
 }

 private String getErrorParams() {
  return getValue("ErrorParams");
 }

 private void setErrorParams(String value) {
  setValue("ErrorParams", value);
 }

 private String getMessageClass() {
  return getValue("MessageClass");
 }

 private void setMessageClass(String value) {
  setValue("MessageClass", value);
 }

 private String getImportance() {
  return getValue("Importance");
 }

 private void setImportance(String value) {
  setValue("Importance", value);
 }

 private String getNotification() {
  return getValue("Notification");
 }

 private void setNotification(String value) {
  setValue("Notification", value);
 }

 private String getImportanceDesc() {
  return getValue("ImportanceDesc");
 }

 private void setImportanceDesc(String value) {
  setValue("ImportanceDesc", value);
 }

 private String getMessageStatus() {
  return getValue("MessageStatus");
 }

 private void setMessageStatus(String value) {
  setValue("MessageStatus", value);
 }

 private String getStatusDateTime() {
  return getValue("StatusDateTime");
 }

 private void setStatusDateTime(String value) {
  setValue("StatusDateTime", value);
 }

 private String getWorkOrderUid() {
  return getValue("WorkOrderUID");
 }

 private void setWorkOrderUid(String value) {
  setValue("WorkOrderUID", value);
 }

 private String getDisplayMsg() {
  return getValue("DisplayMsg");
 }

 private void setDisplayMsg(String value) {
  setValue("DisplayMsg", value);
 }

 private String getRingTone() {
  return getValue("RingTone");
 }

 private void setRingTone(String value) {
  setValue("RingTone", value);
 }

 // Maps an importance code to its manual importance description
 private static String manualImportanceDesc(String code)
 {
  // Code "1" gives Manual-Hi, "2" gives Manual-Med, and any other code, such as "3", gives
  // Manual-Lo. A null code throws NullPointerException at the first equals.
  String desc;
  if(code.equals("1"))
   desc = "Manual-Hi";
  else
  if(code.equals("2"))
   desc = "Manual-Med";
  else
   desc = "Manual-Lo";
  return desc;
 }

 // Fills importance, notification and ring tone from the message class master data
 public final void loadDefaults()
 {
  // Master data comes from the shared BusinessLogic instance.
  MasterDataLookup masterData = BusinessLogic.getInstance().getMasterData();
  Lookup messageClassRow = masterData.getMessageClassRow(String.format("Code = '%s'", new Object[] {
       getValue("MessageClass")
   }));
  // With no row for the message class, no field is changed.
  if(messageClassRow != null)
  {
   setValue("Importance", messageClassRow.getValue("Importance"));
   setValue("Notification", messageClassRow.getValue("Notification"));
   setValue("RingTone", messageClassRow.getValue("RingTone"));
   // The importance lookup uses the Importance value just copied from the class row, so it must
   // come after the three setValue calls.
   Lookup messageImportanceRow = masterData.getMessageImportanceRow(String.format("Code = '%s'", new Object[] {
        getValue("Importance")
    }));
   // If no importance row matches, ImportanceDesc keeps its earlier value even though Importance
   // has already changed.
   if(messageImportanceRow != null)
    setValue("ImportanceDesc", messageImportanceRow.getValue("Desc"));
  }
 }

}
