/*
 * Builds an in-memory list of screen definitions from master-data tables and later picks the
 * best-matching definition for a screen key. buildScreenDefinition reads six tables from the
 * master-data lookup, turns each plain setup row and then each work-order setup row into a
 * ScreenDefinition by joining it to its screen row, and appends the results to the shared screens
 * list. addScreen resolves each screen's pipe-separated field ids into DataItems, builds display
 * templates and parses its actions. findScreen then routes a key either to work-order matching
 * (BUID, job type, job class, plus per-field edit rules) or to plain matching on the user's BUID.
 * buildScreenDefinition must succeed before lookups, otherwise the list is empty and lookups
 * return null.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import android.util.Log;

import com.calbevel.workassure.ir.businesslogic.api.ActionDefinition;
import com.calbevel.workassure.ir.businesslogic.api.DataItem;
import com.calbevel.workassure.ir.businesslogic.api.ListDefinition;
import com.calbevel.workassure.ir.businesslogic.api.ScreenDefinition;
import com.calbevel.workassure.ir.framework.logging.Logger;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ScreenBuilder {
   /**
    * Column names used to read values out of master-data Lookup rows; the same name can serve both
    * a screen row and a setup row, such as Type for screens and fields.
    */
   private static final String UserBUID = "UserBUID";

   private static final String JobType = "JobType";

   private static final String JobClass = "JobClass";

   private static final String SMSBUID = "SMSBUID";

   private static final String IRScreen = "IRScreen";

   private static final String Type = "Type";

   private static final String DataSourceId = "DataSourceId";

   private static final String LeftIconField = "LeftIconField";

   private static final String RightIconField = "RightIconField";

   private static final String Editor = "Editor";

   private static final String AppAction = "AppAction";

   private static final String ContextAction = "ContextAction";

   private static final String Hide = "Hide";

   private static final String ReadOnly = "ReadOnly";

   private static final String SummaryIRField = "SummaryIRField";

   private static final String DetailIRField = "DetailIRField";

   private static final String DataType = "DataType";

   private static final String MCADataType = "MCADataType";

   private static final String Key = "Key";

   private static final String DataSourceColumn = "DataSourceColumn";

   private static final String DataSourceDisplayColumns = "DataSourceDisplayColumns";

   private static final String ForeignKey = "ForeignKey";

   private static final String DataSourceLookupColumns = "DataSourceLookupColumns";

   private static final String SortOn = "SortOn";

   private static final String IsEncrypted = "IsEncrypted";

   private static final String DisplayFormat = "DisplayFormat";

   private static final String InlineEdit = "InlineEdit";

   private static final String ViewList = "ViewList";

   private static final String EditList = "EditList";

   /**
    * Spelled in lower case, unlike the other column names, and read only from field-edit rows.
    */
   private static final String Editable = "editable";

   private static final String FieldLength = "FieldLength";

   private static final String MaxFieldLength = "MaxFieldLength";

   private static final String Definition = "Definition";

   /**
    * Data type given to a field whose DataType column is empty.
    */
   private static final String STRING = "String";

   /**
    * Shared instance, created lazily by getInstance.
    */
   private static ScreenBuilder myInstance;

   /**
    * Holds every ScreenDefinition built by the last successful buildScreenDefinition, plain
    * screens first, then work-order screens; several entries may share a key and differ only in
    * BUID, job type or job class.
    */
   private List screens = new ArrayList();

   private ScreenBuilder() {
   }

   /**
    * Creates the instance on the first call and returns that same object on every later call, so
    * all callers share one screens list.
    */
   public static ScreenBuilder getInstance() {
      if (myInstance == null)
         myInstance = new ScreenBuilder();

      return myInstance;
   }

   /**
    * Returns false without touching the current screens when any master table is empty; otherwise
    * clears and rebuilds the list and returns true, even if some setup rows were skipped for
    * missing screens or fields.
    */
   public final boolean buildScreenDefinition() {
      MasterDataLookup md = BusinessLogic.getInstance().getMasterData();

      List screenSetupTbl = md.getScreenSetups();
      List workOrderScreenSetupTbl = md.getWorkOrderScreenSetups();
      Map screenMap = md.getScreenMap();
      Map workOrderScreenMap = md.getWorkOrderScreenMap();
      Map fieldMap = md.getFieldMap();
      Map dataTypeMap = md.getDataTypeMap();

      // All six tables are checked together, so one empty table blocks the whole rebuild.
      if (screenSetupTbl.isEmpty() || workOrderScreenSetupTbl.isEmpty()
            || screenMap.isEmpty() || workOrderScreenMap.isEmpty()
            || fieldMap.isEmpty() || dataTypeMap.isEmpty()) {
         Logger.getRoot().error("ScreenBuilder:BuildScreenDefinition() "
               + "one of the master table is empty " +
               "{IRScreen,IRScreenSetup,IRWorkOrderScreen,IRWorkOrderScreenSetup,IRField,IRMCADataType}");
         return false;
      }

      // Plain screens are added before work-order screens, and isWorkOrderScreen depends on this
      // order.
      screens.clear();
      processScreenSetups(screenSetupTbl, screenMap, fieldMap);
      processWorkOrderScreenSetups(workOrderScreenSetupTbl, workOrderScreenMap, fieldMap);

      return true;
   }

   /**
    * Returns null when the key names a work-order screen but wo is null, when it names a plain
    * screen but userCtx is null, or when no screen has the key.
    */
   public final ScreenDefinition findScreen(String key, UserContext userCtx,
         WorkOrder2 wo) {
      ScreenDefinition selectedScreen = null;

      // A key that matches no screen is treated as a plain screen and ends in
      // findBestScreenForBuid, which then finds nothing.
      if (isWorkOrderScreen(key)) {
         if (wo != null) {
            String jobType = wo.getValue(JobType);
            String jobClass = wo.getValue(JobClass);
            String buid = wo.getValue(SMSBUID);

            selectedScreen = findBestScreen(key, jobType, jobClass, buid);
         }
      }
      else {
         if (userCtx != null) {
            String buid = userCtx.getLogonSession().getValue(UserBUID);
            selectedScreen = findBestScreenForBuid(key, buid);
         }
      }

      return selectedScreen;
   }

   /**
    * Collects, for each work-order screen key, the one definition that isPreferred ranks highest
    * for this work order; plain screens are ignored and, unlike findBestScreen, no field edit
    * rules are applied and disabled screens are kept.
    */
   public final Collection getScreensByKey(WorkOrder2 wo) {
      String buid = wo.getValue(SMSBUID);
      String jobType = wo.getValue(JobType);
      String jobClass = wo.getValue(JobClass);

      Map itemsByKey = new HashMap();

      for (Object tempObj : screens) {
         ScreenDefinition temp = (ScreenDefinition)tempObj;
         if (temp.isWorkOrderScreen()) {
            ScreenDefinition currentTop = (ScreenDefinition)itemsByKey.get(temp.getKey());
            if (currentTop == null)
               itemsByKey.put(temp.getKey(), temp);
            else {
               // The candidate replaces the current holder only when isPreferred says so;
               // otherwise the earlier screen in list order stays.
               if (ScreenBuilder.isPreferred(currentTop, temp, jobType, jobClass, buid))
                  itemsByKey.put(temp.getKey(), temp);
            }
         }
      }

      // Values come from a local HashMap, so their order does not follow the screens list.
      return itemsByKey.values();
   }

   /**
    * A new list of the same ScreenDefinition objects, so a later rebuild does not change the
    * returned list, but changes to the definitions themselves are shared.
    */
   public final List copyScreens() {
      return new ArrayList(screens);
   }

   @Override
   public final String toString() {
      return "ScreenBuilder ScreenCnt=" + screens.size() + "\n, Screens="
            + screens;
   }

   /**
    * Decides whether candidate a should replace currentTop, by priority: BUID is tested first;
    * only when both screens have the same BUID, ignoring case, does job type decide; only when job
    * types are also equal, ignoring case, does job class decide. Each test is delegated to
    * JobUtil.matchesValue with the work order's value and the two screens' values.
    */
   private static boolean isPreferred(ScreenDefinition currentTop,
         ScreenDefinition a, String jobType, String jobClass, String buid) {
      return JobUtil.matchesValue(buid, currentTop.getBuid(), a.getBuid())
            || (currentTop.getBuid().equalsIgnoreCase(a.getBuid()) 
               && (JobUtil.matchesValue(jobType, currentTop.getJobType(), a.getJobType())
                  || (currentTop.getJobType().equalsIgnoreCase(a.getJobType()) 
                  && JobUtil.matchesValue(jobClass, currentTop.getJobClass(), a.getJobClass()))));
   }

   /**
    * Uses the flag of the first screen whose key matches ignoring case; returns false for an
    * unknown key.
    */
   private boolean isWorkOrderScreen(String key) {
      boolean workOrderScreen = false;
      for (Object tempObj : screens) {
         ScreenDefinition temp = (ScreenDefinition)tempObj;
         if (key.equalsIgnoreCase(temp.getKey())) {
            workOrderScreen = temp.isWorkOrderScreen();
            break;
         }
      }
      return workOrderScreen;
   }

   /**
    * Scans every screen with the key, ignoring case, keeping the preferred one per isPreferred,
    * then overwrites the editing settings of its data items from the field-edit table for the
    * given BUID.
    */
   private ScreenDefinition findBestScreen(String key, String jobType,
         String jobClass, String buid) {
      // pick the preferred screen for the work order's BUID, job type and job class
      ScreenDefinition selectedScreen = null;

      for (Object tempObj : screens) {
         ScreenDefinition temp = (ScreenDefinition)tempObj;
         if (key.equalsIgnoreCase(temp.getKey())) {
            if (selectedScreen == null)
               selectedScreen = temp;
            else {
               if (ScreenBuilder.isPreferred(selectedScreen, temp, jobType, jobClass, buid))
                  selectedScreen = temp;
            }
         }
      }
      // A disabled screen is still returned, but its items keep whatever editing settings they
      // already had.
      if (selectedScreen != null && selectedScreen.isEnabled()) {
         // handle overriding of fields editablity from the field edit map
         List dataItems = selectedScreen.getDataItems();
         MasterDataLookup md = BusinessLogic.getInstance().getMasterData();
         Map strDataTypeMap = md.getDataTypeMap();

         // Edit rules are keyed by the work order's BUID, then looked up per item id.
         Map fieldEditMap = md.getFieldEditMap(buid);

         for (Object tempObject : dataItems) {
            DataItem temp = (DataItem)tempObject;
            String itemId = temp.getItemId();
            boolean readOnly = false;
            int maxLength = 0;
            String validChars = "";
            boolean required = false;

            Lookup fieldEditRow = (Lookup)fieldEditMap.get(itemId);

            // AutoComp items may be listed by their key instead
            if (fieldEditRow == null && temp.getItemType().equals("AutoComp")) {
               itemId = temp.getKey();
               fieldEditRow = (Lookup)fieldEditMap.get(itemId);
            }

            if (fieldEditRow != null) {
               // Only the value "1" makes a field editable; any other value in a found row makes
               // it read-only with length 0 and no valid characters.
               if (fieldEditRow.getValue(Editable).equals("1")) {
                  readOnly = false;
                  maxLength = StringUtils.toIntOrZero(fieldEditRow
                        .getValue(FieldLength));
                  int maxField = StringUtils.toIntOrZero(fieldEditRow
                        .getValue(MaxFieldLength));
                  // The smaller of the two lengths wins; for example FieldLength 40 and
                  // MaxFieldLength 30 give a maxLength of 30.
                  if (maxField < maxLength)
                     maxLength = maxField;
                  // The field's data type selects a row whose Definition text becomes the allowed
                  // characters; if no row matches, validChars stays empty.
                  Lookup typeRecord = (Lookup)strDataTypeMap.get(fieldEditRow
                        .getValue(MCADataType));
                  if (typeRecord != null)
                     validChars = typeRecord.getValue(Definition);
               }
               else
                  readOnly = true;
            }
            else { // no field edit entry found
               // Spinner and AutoComp items become required, all others read-only
               if (temp.getItemType().contains("Spinner")
                     || temp.getItemType().equals("AutoComp"))
                  required = true;
               else
                  readOnly = true;
            }
            // All four settings are written on each pass, so selecting the screen again for
            // another BUID recomputes them instead of merging with earlier values.
            temp.setReadOnly(readOnly);
            temp.setMaxLength(maxLength);
            temp.setValidChars(validChars);
            temp.setRequired(required);
         }
      }
      return selectedScreen;
   }

   /**
    * Chooses among screens with the key, ignoring case, using only the BUID test; when
    * JobUtil.matchesValue does not favour the candidate, the earlier screen in list order is kept.
    */
   private ScreenDefinition findBestScreenForBuid(String key, String buid) {
      ScreenDefinition selectedScreen = null;

      for (Object tempObj : screens) {
         ScreenDefinition temp = (ScreenDefinition)tempObj;
         if (key.equalsIgnoreCase(temp.getKey())) {
            if (selectedScreen == null)
               selectedScreen = temp;
            else {
               if (JobUtil.matchesValue(buid, selectedScreen.getBuid(), temp
                     .getBuid()))
                  selectedScreen = temp;
            }
         }
      }
      return selectedScreen;
   }

   /**
    * Appends one DataItem per pipe-separated field id that exists in fieldMap; unknown ids are
    * logged and skipped, and an empty fields string adds nothing.
    */
   private static void prepareDataItems(String screenId, List dataItems,
         Map fieldMap, String fields) {
      if (!"".equals(fields)) {
         MasterDataLookup md = BusinessLogic.getInstance().getMasterData();

         // Split on a literal pipe; for example "Name|Phone" yields the ids Name and Phone.
         String[] fieldsArr = fields.split("\\|"/*pipe*/);

         for (String fldId : fieldsArr) {
            Log.e("IR-BuildScreen", "   Field: " + fldId);
            Lookup fieldRow = (Lookup)fieldMap.get(fldId);
            if (fieldRow == null)
               Logger.getRoot().error(
                     String.format(
                           "ScreenBuilder:PrepareDataItemDefinitionList() "
                                 + "field <%s> defined in Screen <%s> is not " +
                                 "found in the IRField table", fldId, screenId));
            else {
               // create label from language table
               String label = md.getLanguageValueOrKey(fldId);
               String itemType = fieldRow.getValue(Type);
               String dataType = fieldRow.getValue(DataType);
               // Fields without a DataType default to "String".
               if (dataType.equals(""))
                  dataType = STRING;
               String dsColumn = fieldRow.getValue(DataSourceColumn);
               String key = fieldRow.getValue(Key);
               // The key defaults to the field id, so AutoComp items can later be matched in the
               // field-edit table by either value.
               if (key.equals(""))
                  key = fldId; // Key=fldId if not defined
               String dataSourceId = fieldRow.getValue(DataSourceId);
               String dsDisplayColumns = fieldRow
                     .getValue(DataSourceDisplayColumns);
               String foreignKey = fieldRow.getValue(ForeignKey);
               String dsLookupColumns = fieldRow
                     .getValue(DataSourceLookupColumns);
               String sortOn = fieldRow.getValue(SortOn);
               // Only "1" marks the field as encrypted.
               boolean isEncrypted = fieldRow.getValue(IsEncrypted).equals("1");
               String displayFormat = fieldRow.getValue(DisplayFormat);
               // Display columns become a list; an empty value still yields a one-element list
               // holding an empty string.
               List selects = splitToList(dsDisplayColumns);

               // at this point we will not have value for editable
               dataItems.add(new DataItem(fldId, label, itemType, true, 0, "",
                     dsColumn, key, dataSourceId, selects, foreignKey,
                     dsLookupColumns, dataType, displayFormat, sortOn,
                     isEncrypted));
            }
         }
      }
   }

   private static void applyEditInfo(String screenKey, List dataItems) {
      MasterDataLookup md = BusinessLogic.getInstance().getMasterData();
      Map strDataTypeMap = md.getDataTypeMap();

      Map fieldEditMap = md.getFieldEditMap(screenKey);

      for (Object tempObject : dataItems) {
         DataItem temp = (DataItem)tempObject;
         String itemId = temp.getItemId();
         boolean readOnly = false;
         int maxLength = 0;
         String validChars = "";
         boolean required = false;

         Lookup fieldEditRow = (Lookup)fieldEditMap.get(itemId);

         // AutoComp items may be listed by their key instead
         if (fieldEditRow == null && temp.getItemType().equals("AutoComp")) {
            itemId = temp.getKey();
            fieldEditRow = (Lookup)fieldEditMap.get(itemId);
         }

         if (fieldEditRow != null) {
            if (fieldEditRow.getValue(Editable).equals("1")) {
               readOnly = false;
               maxLength = StringUtils.toIntOrZero(fieldEditRow
                     .getValue(FieldLength));
               int maxField = StringUtils.toIntOrZero(fieldEditRow
                     .getValue(MaxFieldLength));
               if (maxField < maxLength)
                  maxLength = maxField;
               Lookup typeRecord = (Lookup)strDataTypeMap.get(fieldEditRow
                     .getValue(MCADataType));
               if (typeRecord != null)
                  validChars = typeRecord.getValue(Definition);
            }
            else
               readOnly = true;
         }
         else { // no field edit entry found
            // Spinner and AutoComp items become required, all others read-only
            if (temp.getItemType().contains("Spinner")
                  || temp.getItemType().equals("AutoComp"))
               required = true;
            else
               readOnly = true;
         }
         temp.setReadOnly(readOnly);
         temp.setMaxLength(maxLength);
         temp.setValidChars(validChars);
         temp.setRequired(required);
      }
   }

   /**
    * Splits on a literal pipe; "A||B" gives A, empty, B, trailing empty parts are dropped, and an
    * empty input gives a single empty element.
    */
   private static List splitToList(String a) {
      String[] arr = a.split("\\|"/*pipe*/);
      List tmpList = new ArrayList();
      for (String x : arr)
         tmpList.add(x);
      return tmpList;
   }

   /**
    * Wraps each pipe-separated field in braces followed by a space; for example "A|B" becomes "{A}
    * {B} ", and an empty input returns an empty string.
    */
   private static String formatFields(String mainFields) {
      String formated = "";
      if (!mainFields.equals("")) {
         StringBuilder buf = new StringBuilder();
         String[] arr = mainFields.split("\\|"/*pipe*/);
         for (String x : arr) {
            buf.append("{").append(x).append("} ");
         }
         formated = buf.toString();
      }
      return formated;
   }

   /**
    * Uses only the first field; for example "X|Y" becomes "[X]: {X} ".
    */
   private static String firstFieldLabel(String mainDetail2Fields) {
      String formated = "";
      if (!mainDetail2Fields.equals("")) {
         StringBuilder buf = new StringBuilder();
         String[] arr = mainDetail2Fields.split("\\|"/*pipe*/);
         if (arr.length > 0) {
            ScreenBuilder.appendLabeledField(buf, arr[0]);
         }
         formated = buf.toString();
      }
      return formated;
   }

   /**
    * Labels every field and separates them with <br>; for example "X|Y" becomes "[X]: {X} <br>[Y]:
    * {Y} ".
    */
   private static String joinLines(String mainDetail1Fields) {
      String formated = "";
      if (!mainDetail1Fields.equals("")) {
         StringBuilder buf = new StringBuilder();
         String[] arr = mainDetail1Fields.split("\\|"/*pipe*/);
         for (String x : arr) {
            if (buf.length() > 0)
               buf.append("<br>");
            appendLabeledField(buf, x);
         }
         formated = buf.toString();
      }
      return formated;
   }

   private static Map buildEmptyMaps(String leftFields, String rightFields) {
      Map retval = new HashMap();

      ScreenBuilder.touchTokens(leftFields);
      ScreenBuilder.touchTokens(rightFields);

      return retval;
   }

   private static void appendField(StringBuilder buf, String x) {
      buf.append("{").append(x).append("} ");
   }

   /**
    * Writes the field name in square brackets, a colon, then the same name in braces as a value
    * placeholder.
    */
   private static void appendLabeledField(StringBuilder buf, String x) {
      buf.append("[").append(x).append("]").append(": ");
      buf.append("{").append(x).append("} ");
   }

   /**
    * Each setup row is joined to its screen row by the IRScreen value; several setup rows for one
    * screen yield several definitions with the same key, told apart by BUID, job type and job
    * class.
    */
   private void processWorkOrderScreenSetups(List workOrderScreenSetupTbl,
         Map screenMap, Map fieldMap) {
      MasterDataLookup md = BusinessLogic.getInstance().getMasterData();
      for (Object tempObj : workOrderScreenSetupTbl) {
         Lookup row = (Lookup)tempObj;
         String irScreen = row.getValue(IRScreen);
         // create label from language table
         String irScreenLabel = md.getLanguageValueOrKey(irScreen);
         Log.e("IR-BuildScreen", "Screen: " + irScreen);
         Lookup screenRow = (Lookup)screenMap.get(irScreen);
         // A setup row whose screen is missing is logged and skipped, and processing continues
         // with the next row.
         if (screenRow == null)
            Logger
                  .getRoot()
                  .error(
                        String
                              .format(
                                    "ScreenBuilder:ProcessWorkOrderScreenSetupTable() "
                                          + "screen <%s> defined in ScreenSetup is not found in the Scrren table",
                                    irScreen));
         else {
            String type = screenRow.getValue(Type);
            String dataSourceId = screenRow.getValue(DataSourceId);
            String leftIconField = screenRow.getValue(LeftIconField);
            String rightIconField = screenRow.getValue(RightIconField);
            String editor = screenRow.getValue(Editor);
            String appActions = screenRow.getValue(AppAction);
            String contextActions = screenRow.getValue(ContextAction);

            // The matching criteria, visibility, read-only flag and field lists come from the
            // setup row, while layout and actions come from the shared screen row.
            String jobType = row.getValue(JobType);
            String jobClass = row.getValue(JobClass);
            String buid = row.getValue(SMSBUID);
            String hide = row.getValue(Hide);
            String readOnly = row.getValue(ReadOnly);
            String master = row.getValue(SummaryIRField);
            String detail = row.getValue(DetailIRField);

            this.addScreen(irScreen, irScreenLabel, type, dataSourceId,
                  leftIconField, rightIconField, editor, appActions,
                  contextActions, jobType, jobClass, buid, hide, readOnly,
                  true, master, detail, fieldMap);
         }
      }
   }

   /**
    * Same join as for work-order screens, but the BUID is read from the UserBUID column and the
    * definitions are marked as not work-order screens.
    */
   private void processScreenSetups(List screenSetupTbl, Map screenMap,
         Map fieldMap) {
      MasterDataLookup md = BusinessLogic.getInstance().getMasterData();
      for (Object tempObj : screenSetupTbl) {
         Lookup row = (Lookup)tempObj;
         String irScreen = row.getValue(IRScreen);
         // create label from language table
         String irScreenLabel = md.getLanguageValueOrKey(irScreen);
         Log.e("IR-BuildScreen", "Screen: " + irScreen);
         Lookup screenRow = (Lookup)screenMap.get(irScreen);
         if (screenRow == null)
            Logger
                  .getRoot()
                  .error(
                        String
                              .format(
                                    "ScreenBuilder:ProcessScreenSetupTable() "
                                          + "screen <%s> defined in ScreenSetup is not found in the Scrren table",
                                    irScreen));
         else {
            String type = screenRow.getValue(Type);
            String dataSourceId = screenRow.getValue(DataSourceId);
            String leftIconField = screenRow.getValue(LeftIconField);
            String rightIconField = screenRow.getValue(RightIconField);
            String editor = screenRow.getValue(Editor);
            String appActions = screenRow.getValue(AppAction);
            String contextActions = screenRow.getValue(ContextAction);

            String buid = row.getValue(UserBUID);
            // Plain screens have no job type or job class, and their hide and read-only flags are
            // fixed at "0".
            String jobType = "";
            String jobClass = "";
            String hide = "0";
            String readOnly = "0";
            boolean workOrder = false;
            String master = row.getValue(SummaryIRField);
            String detail = row.getValue(DetailIRField);

            this.addScreen(irScreen, irScreenLabel, type, dataSourceId,
                  leftIconField, rightIconField, editor, appActions,
                  contextActions, jobType, jobClass, buid, hide, readOnly,
                  workOrder, master, detail, fieldMap);
         }
      }
   }

   /**
    * Builds one ScreenDefinition and appends it to screens. Summary and detail field ids become
    * the data items, and the same lists feed the display templates.
    */
   private void addScreen(String key, String label, String screenAttr,
         String dataSourceId, String leftIconField, String rightIconField,
         String editor, String appActions, String contextActions,
         String jobType, String jobClass, String buid, String hide,
         String readOnly, boolean workOrderScreen, String master,
         String detail, Map fieldMap) {

      // Note: Field names are added to dataItems list
      List dataItems = new ArrayList();
      // Summary fields are added before detail fields, so findDataItem returns a summary item
      // first when an id appears in both lists.
      prepareDataItems(key, dataItems, fieldMap, master);
      prepareDataItems(key, dataItems, fieldMap, detail);

      String mainLine = ScreenBuilder.formatFields(master);
      String detail1 = ScreenBuilder.firstFieldLabel(detail);
      String detail2 = ScreenBuilder.joinLines(detail);

      Map emptyMap = buildEmptyMaps(leftIconField, rightIconField);

      String leftIcon = ScreenBuilder.firstToken(leftIconField);
      ListDefinition summaryDef;
      ListDefinition detailDef;

      ListDefinition editDef = null;
      // The three recognised screen types, compared ignoring case, build the same summary and
      // detail templates; any other type leaves both null.
      if (screenAttr.equalsIgnoreCase(InlineEdit)) {
         summaryDef = new ListDefinition(emptyMap, leftIcon, mainLine, "",
               detail1, "", null);
         detailDef = new ListDefinition(emptyMap, leftIcon, mainLine, "",
               detail2, "", null);
      }
      else if (screenAttr.equalsIgnoreCase(ViewList)) {
         summaryDef = new ListDefinition(emptyMap, leftIcon, mainLine, "",
               detail1, "", null);
         detailDef = new ListDefinition(emptyMap, leftIcon, mainLine, "",
               detail2, "", null);
      }
      else if (screenAttr.equalsIgnoreCase(EditList)) {
         summaryDef = new ListDefinition(emptyMap, leftIcon, mainLine, "",
               detail1, "", null);
         detailDef = new ListDefinition(emptyMap, leftIcon, mainLine, "",
               detail2, "", null);

         // Only EditList screens get an edit definition; its item is the first data item whose id
         // equals the editor value ignoring case, or null when none does.
         DataItem editDataItem = findDataItem(dataItems, editor);
         editDef = new ListDefinition(emptyMap, leftIcon, mainLine, "",
               detail2, "", editDataItem);
      }
      else {
         summaryDef = null;
         detailDef = null;
      }

      // The hide flag is passed inverted, so "1" yields false, and the read-only flag is true only
      // for "1".
      ScreenDefinition sr = new ScreenDefinition(key, label, screenAttr,
            summaryDef, detailDef, editDef, dataSourceId, dataItems, jobType,
            jobClass, buid, !hide.equals("1"), readOnly.equals("1"),
            workOrderScreen);

      // update application actions for the screen
      applyActions(sr, appActions, false);
      // update context actions for the screen
      applyActions(sr, contextActions, true);

      // add screen entry to list of screenDefinition
      screens.add(sr);
   }

   /**
    * Returns the text before the first tilde; for example "Icon~Status" gives "Icon", and an empty
    * input returns an empty string.
    */
   private static String firstToken(String leftIconField) {
      String first = "";
      if (!leftIconField.equals("")) {
         String[] arr = leftIconField.split("~");
         first = arr[0];
      }
      return first;
   }

   private static void touchTokens(String s) {
      // walks the tokens up to the first empty one without using them
      if (s.equals(""))
         return;
      String[] tokens = s.split("~");
      for (String tk : tokens) {
         if (tk.equals(""))
            break;
      }
   }

   /**
    * Returns the first item whose id equals the given id ignoring case, or null when there is
    * none.
    */
   private static DataItem findDataItem(List dataItems, String id) {
      for (Object x : dataItems) {
         DataItem di = (DataItem)x;
         if (di.getItemId().equalsIgnoreCase(id))
            return di;
      }
      return null;
   }

   /**
    * Parses pipe-separated actions, each written as action~pattern, into ActionDefinitions added
    * as context actions when context is true and as application actions otherwise.
    */
   private static void applyActions(ScreenDefinition sr, String actions,
         boolean context) {
      if (!"".equals(actions)) {
         String key = sr.getKey();
         // For example " ActionAdd~p | ActionSort " gives action ActionAdd with pattern p, then
         // ActionSort with an empty pattern, since each part is trimmed.
         String[] arr = actions.trim().split("\\|" /*pipe*/);
         for (String a : arr) {
            String b = a.trim();
            String[] tokens = b.split("~");
            // An entry made only of "~" splits into an empty array and is skipped.
            if (tokens.length > 0) {
               String action = tokens[0].trim();
               String pattern = "";
               if (tokens.length > 1)
                  pattern = tokens[1].trim();
               // survey screens do not get the sort action
               if (ScreenBuilder.isSurveySort(key, action))
                  continue;
               if (context)
                  sr.addContextAction(new ActionDefinition(action, pattern));
               else
                  sr.addApplicationAction(new ActionDefinition(action, pattern));
            }
         }
      }
   }

   /**
    * The screen key is compared ignoring case, while the action name must match exactly.
    */
   private static boolean isSurveySort(String key, String action) {
      // ScreenSurvey and ScreenCustomerSurvey
      boolean screenSurvey = key.equalsIgnoreCase("ScreenSurvey")
            || key.equalsIgnoreCase("ScreenCustomerSurvey");
      return screenSurvey && "ActionSort".equals(action);
   }

}
