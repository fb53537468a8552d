/*
 * Keeps the signature receipts attached to a work order in line with the master-data receipt
 * rules. It also renders each receipt from a text template into stored text and printer output.
 * prepareReceipts works out which receipt types the work order needs, trying service-install rules
 * first and the job-type rule second, then removes receipts no longer required and creates the
 * missing ones. handleAction dispatches read, edit and print requests; read and print both run
 * fillReceiptInfo over the receipts sorted by Ordinal, read with a NullOutputSink and print with
 * the selected printer. fillReceiptInfo replaces each template line's tags through a
 * FieldFormatter and the render helpers, stores the result in each receipt's ReceiptInfo and sends
 * every line to the printer. Signed receipts are sent as CUST_ACK messages either on a single
 * non-bulk edit or through sendAcknowledgements.
 */
package com.calbevel.workassure.ir.businesslogic.records;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.model.TreeNode;
import com.calbevel.workassure.ir.framework.util.DataFormatter;
import com.calbevel.workassure.ir.framework.util.DateUtils;
import com.calbevel.workassure.ir.framework.util.StringUtils;
import com.calbevel.workassure.ir.printer.Printer;
import com.calbevel.workassure.ir.printer.PrinterManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/*
The ReceiptPrinter supports the "special" behavior for Signature and Receipt.
For those uses, it is actually a collection of SignatureReceipt.
*/
@SuppressWarnings("java:S6548")
final class ReceiptPrinter extends BaseItemSet {

  /**
   * Message key that validate reports, once, when at least one receipt has an empty Signature.
   */
  public static final String signatureRequiredError = "MsgErrSignatureReq";

  /**
   * Master-data filter used by prepareReceipts to find the row for one required receipt type; the
   * single %s takes that type.
   */
  private static final String receiptTypeFilter = "ReceiptType = '%s'";
  /**
   * Filter passed with the work order's SMSBUID to getReceiptInvokes in findPrimaryTemplate; the
   * first %s takes JobType and the second takes JobClass, which the pattern places after a literal
   * bar.
   */
  private static final String jobFilter = "JobType = '%s' AND JobClass = '|%s'";

  private static final String printerNotFoundError = "MsgErrPrinterNotFound";

  /**
   * Sort specs handed to JobUtil.sortList: receipts are ordered by Ordinal before rendering, and
   * services and equipment rows are ordered by OutletNum.
   */
  private static final String sortByOrdinal = "Ordinal num_asc";
  private static final String sortByOutletNum = "OutletNum num_asc";

  /**
   * Column names read from master-data Lookup rows for service receipt invokes, receipt invokes
   * and receipt type rows.
   */
  private static final String receiptTypeKey = "ReceiptType";
  private static final String emailReceiptTypeKey = "EmailReceiptType";
  private static final String jobClassKey = "JobClass";
  private static final String serviceCodeKey = "ServiceCode";
  private static final String priorityKey = "Priority";
  private static final String excludeJobTypeKey = "ExcludeJobType";
  private static final String ordinalKey = "Ordinal";
  private static final String termsCodeKey = "TermsCode";
  private static final String fileNameKey = "FileName";
  /**
   * Phrase keys resolved through the language row when HouseCheckStatus is "1", "0" and "2"
   * respectively; with no language row the key itself is printed.
   */
  private static final String houseCheckPassKey = "HCPASS";
  private static final String houseCheckFailKey = "HCFAIL";
  private static final String houseCheckWarnKey = "HCWARN";

  /**
   * Fallback global template, used when a receipt's own ReceiptTemplateName finds no template, and
   * the template given to the generic receipt that prepareReceipts creates when no receipt type is
   * required.
   */
  private static final String receiptTemplateName = "IRReceiptTemplate";

  public ReceiptPrinter(TreeNode tn, boolean hasUpdate) {
    super(tn,true, hasUpdate);
    this.getModel().setUndo(false);
  }

  @Override
  protected final BaseItem createItem(TreeNode tn, boolean hasUpdate) {
    // hasUpdate is ignored; every item the set builds is a SignatureReceipt, which the casts
    // throughout this class rely on.
    return new SignatureReceipt(tn, (byte) 0);
  }

  /**
   * Builds a receipt the same way as createItem, but without needing an instance.
   */
  private static SignatureReceipt createSignatureReceipt(TreeNode tn) {
    return new SignatureReceipt(tn, (byte) 0);
  }

  /**
   * Dispatches on the request's action name; an unrecognised action does nothing and adds no
   * failure.
   */
  public final void handleAction(RequestInfo pi, WorkOrder2 ds, ExceptionTask et) {
    String operName = pi.getAction();
    // An empty action name is treated the same as ActionRead; when JobUtil.applyJobByName returns
    // true, nothing else is done here.
    if (operName.equals("") || operName.equals("ActionRead")) {
      if (!JobUtil.applyJobByName(pi,this)) {
        List<BaseItem> theList = JobUtil.sortList(this.getItems(), new String[]{ReceiptPrinter.sortByOrdinal});
        fillReceiptInfo(pi,ds,theList,new NullOutputSink((byte) 0));
        pi.getStatus().setResultsAndComplete(theList,this.isReadOnly());
      }
    } else if (operName.equals("ActionEdit")) {
      // In RO edit mode the inputs are not applied, but a non-bulk request still saves the work
      // order below.
      if (!ds.getValue("EditMode").equals("RO")) {
        SignatureReceipt origReceipt = (SignatureReceipt)pi.getOriginalData();
        if (origReceipt != null) {
          JobUtil.copyParamsMode(pi.getInputs(),origReceipt,false);
          // The signing time is stamped on every applied edit, even when the edit leaves Signature
          // empty.
          origReceipt.setValue("SignatureDateTime",DateUtils.formatNow());
          // The signed receipt goes to the back office (CUST_ACK) when it is saved
          if (!pi.isBulkRequest() && !origReceipt.getValue("Signature").equals("")) {
            EquipmentNode en = new EquipmentNode("CUST_ACK");
            en.setWorkOrder(ds);
            en.setReceipt(origReceipt);
            BusinessLogic.getInstance().sendText(en);
          }
        }
      }
      // A bulk request skips both the acknowledgement above and this save, leaving the work order
      // unsaved here.
      if(!pi.isBulkRequest())
        ds.save();
    } else if (operName.equals("ActionPrint")) {
      // While the printer manager is busy the request returns with nothing printed and no failure
      // added.
      if (!PrinterManager.getInstance().isBusy()) {
        Printer p = PrinterManager.getInstance().selectPrinter();
        if (p == null)
          JobUtil.addFailureList(pi,ReceiptPrinter.printerNotFoundError);
        else {
          List<BaseItem> theList = JobUtil.sortList(this.getItems(), new String[]{ReceiptPrinter.sortByOrdinal});
          // Every receipt is rendered, with its text lines and signature bitmaps sent through
          // printText and printBitmap, before p.print is called once for the whole set.
          fillReceiptInfo(pi,ds,theList,p);
          p.print(et);
        }
      }
    }
  }

  /**
   * Adds one failure, referenced to ScreenSignature, no matter how many receipts are unsigned; an
   * empty set adds none.
   */
  public final void validate(RequestInfo pi) {
    boolean found = false;
    List<BaseItem> theList = this.listItems();
    for (BaseItem origItem : theList) {
      SignatureReceipt origReceipt = (SignatureReceipt) origItem;
      if (origReceipt.getValue("Signature").equals("")) {
        found = true;
        break;
      }
    }
    if (found) {
      JobUtil.addFailureListWithRef("ScreenSignature",pi,ReceiptPrinter.signatureRequiredError);
    }
  }

  /**
   * Collects required receipt types into usedReceiptInvokes, then reconciles the work order's
   * signatures against them. Each existing receipt consumes one matching entry; receipts with no
   * match are removed; leftover entries become new receipts. For example, required [A, B] with
   * existing receipts A and C keeps A, removes C and creates B from master data.
   */
  public final void prepareReceipts(WorkOrder2 ds) {
    MasterDataLookup md = BusinessLogic.getInstance().getMasterData();
    List<String> usedReceiptInvokes = new ArrayList<>();
    List<Lookup> thisList = findMatchingTemplates(ds);
    if (thisList.size() > 0) {
      for (Lookup serviceReceiptInvoke : thisList) {
        // Every matching rule overwrites EmailReceiptType, so the last rule in the list decides
        // the stored value.
        ds.setValue("EmailReceiptType", serviceReceiptInvoke.getValue(ReceiptPrinter.emailReceiptTypeKey));
        usedReceiptInvokes.add(serviceReceiptInvoke.getValue(ReceiptPrinter.receiptTypeKey));
      }
    } else {
      Lookup receiptInvoke = findPrimaryTemplate(ds);
      if (receiptInvoke!= null) {
        String receiptTypes = receiptInvoke.getValue(ReceiptPrinter.receiptTypeKey);
        ds.setValue("EmailReceiptType", receiptInvoke.getValue(ReceiptPrinter.emailReceiptTypeKey));
        if (!receiptTypes.equals("")) {
          // A ReceiptType of "A|B" adds A and B as separate required types; an empty value adds
          // none.
          usedReceiptInvokes.addAll(Arrays.asList(receiptTypes.split("\\|")));
        }
      }
    }
    List<BaseItem> theList = ds.getSignatures().listItems();
    // Count before any receipt type is matched and removed below
    int invokeCount = usedReceiptInvokes.size();
    for (BaseItem sigItem : theList) {
      SignatureReceipt existReceipt = (SignatureReceipt) sigItem;
      String rcptType = existReceipt.getValue(ReceiptPrinter.receiptTypeKey);
      // When no type is required, receipts with a blank ReceiptType are kept, which preserves the
      // generic receipt. When types are required, a blank-typed receipt is removed like any other
      // unmatched one.
      if (invokeCount == 0 && StringUtils.isEmpty(rcptType)) {
        continue;
      }

      // List.remove drops only one occurrence. With A required once and two existing A receipts,
      // the first is kept and the second is removed.
      if (!usedReceiptInvokes.remove(existReceipt.getValue(ReceiptPrinter.receiptTypeKey))) {
        ds.getSignatures().removeItem(existReceipt.getKey());
      }
    }
    // Any types left over were required but not present. Each one gets a new receipt only when
    // master data has a row for it; types without a row are skipped silently.
    if (usedReceiptInvokes.size() > 0) {
      for (String rcptType : usedReceiptInvokes) {
        Lookup missingReceipt = md.getReceiptTypeRow(String.format(ReceiptPrinter.receiptTypeFilter, rcptType));
        if (missingReceipt != null) {
          SignatureReceipt newReceipt = (SignatureReceipt) this.createNew();
          newReceipt.setValue("Ordinal", missingReceipt.getValue(ReceiptPrinter.ordinalKey));
          newReceipt.setValue("ReceiptType", rcptType);
          newReceipt.setValue("PhraseCode", missingReceipt.getValue(ReceiptPrinter.termsCodeKey));
          newReceipt.setValue("ReceiptTemplateName", missingReceipt.getValue(ReceiptPrinter.fileNameKey));
        }
      }
    } else if (this.size() == 0) {
      SignatureReceipt receiptSig = (SignatureReceipt) this.createItem("");
      receiptSig.setValue("Ordinal","1");
      receiptSig.setValue("ReceiptType","");
      receiptSig.setValue("PhraseCode","RECEIPT TERMS_CONDITIONS");
      receiptSig.setValue("ReceiptTemplateName",ReceiptPrinter.receiptTemplateName);
    }
  }

  /**
   * Blanks the signing fields on every receipt, so all of them count as unsigned again; receipt
   * types, phrases and templates are kept.
   */
  public final void clearSignatures() {
    List<BaseItem> theSigs = this.listItems();
    for (BaseItem bi : theSigs) {
      SignatureReceipt sig = (SignatureReceipt) bi;
      sig.setValue("Signature","");
      sig.setValue("SignatureDateTime","");
      sig.setValue("LanguageCode", "");
    }
  }

  /**
   * Sends one CUST_ACK per receipt with a non-empty Signature. Unsigned receipts are skipped, and
   * nothing is sent when no receipt is signed.
   */
  public final void sendAcknowledgements(WorkOrder2 ds) {
    if (hasSigned()) {
      List<BaseItem> theSigs = this.listItems();
      for (BaseItem bi : theSigs) {
        SignatureReceipt sig = (SignatureReceipt) bi;
        if (!sig.getValue("Signature").equals("")) {
          EquipmentNode en = new EquipmentNode("CUST_ACK");
          en.setWorkOrder(ds);
          en.setReceipt(sig);
          BusinessLogic.getInstance().sendText(en);
        }
      }
    }
  }

  /**
   * Same steps as the read branch of handleAction: sorted receipts are rendered without a real
   * printer and returned with the set's read-only flag.
   */
  private void readReceipts(RequestInfo pi, WorkOrder2 ds) {
    if (!JobUtil.applyJobByName(pi,this)) {
      List<BaseItem> theList = JobUtil.sortList(this.getItems(), new String[]{ReceiptPrinter.sortByOrdinal});
      fillReceiptInfo(pi,ds,theList,new NullOutputSink((byte) 0));
      pi.getStatus().setResultsAndComplete(theList,this.isReadOnly());
    }
  }

  /**
   * Same steps as the edit branch of handleAction, but it neither sends an acknowledgement nor
   * saves the work order.
   */
  private static void editReceipt(RequestInfo pi, WorkOrder2 ds) {
    if (!ds.getValue("EditMode").equals("RO")) {
      SignatureReceipt origReceipt = (SignatureReceipt)pi.getOriginalData();
      if (origReceipt != null) {
        JobUtil.copyParamsMode(pi.getInputs(),origReceipt,false);
        origReceipt.setValue("SignatureDateTime",DateUtils.formatNow());
      }
    }
  }

  /**
   * Same steps as the print branch of handleAction: it does nothing while the manager is busy and
   * reports printerNotFoundError when no printer is selected.
   */
  private void printReceipts(RequestInfo pi, WorkOrder2 ds, ExceptionTask et) {
    if (!PrinterManager.getInstance().isBusy()) {
      Printer p = PrinterManager.getInstance().selectPrinter();
      if (p == null)
        JobUtil.addFailureList(pi,ReceiptPrinter.printerNotFoundError);
      else {
        List<BaseItem> theList = JobUtil.sortList(this.getItems(), new String[]{ReceiptPrinter.sortByOrdinal});
        fillReceiptInfo(pi,ds,theList,p);
        p.print(et);
      }
    }
  }

  /**
   * The language row may be null, in which case phrases resolve to their own keys. For each
   * receipt in order, it resolves the terms text, picks the template with a fallback, renders
   * every line, and writes the stored text into ReceiptInfo. A receipt whose template resolves to
   * empty gets an empty ReceiptInfo and prints nothing.
   */
  private static void fillReceiptInfo(RequestInfo pi, WorkOrder2 wo, List<BaseItem> theList, Printer p) {
    MasterDataLookup md = BusinessLogic.getInstance().getMasterData();
    Lookup theLanguage = md.getLanguageRow(pi.getDataValue("LanguageCode"));
    for (BaseItem origItem : theList) {
      SignatureReceipt origReceipt = (SignatureReceipt) origItem;
      origReceipt.setValue("TermsAndConditionInfo", resolvePhrase(theLanguage,origReceipt.getValue("PhraseCode")));
      String theTemplate = resolveTemplate(origReceipt.getValue("ReceiptTemplateName"),ReceiptPrinter.receiptTemplateName);
      String infoText;
      if (theTemplate.equals(""))
        infoText = "";
      else {
        StringBuilder newReceipt = new StringBuilder();
        String[] lines = theTemplate.split("\n");
        String cultureCode = md.getCultureCode(pi.getDataValue("LanguageCode"));
        // The printer's model code sets the line width given to FieldFormatter; the NullOutputSink
        // used for reads supplies one too.
        int lineLength = p.getModelCode();
        FieldFormatter ff = new FieldFormatter(lineLength);
        for (String aLine : lines) {
          aLine = aLine.trim();
          // Trimmed lines starting with '#' are neither stored nor printed.
          if (aLine.startsWith("#"))
            continue;

          List<String> fieldNames = ReceiptPrinter.parseFieldTags(aLine);
          boolean statusType = false;
          String statusText = aLine;
          Iterator<String> fieldIt = fieldNames.iterator();
          String lineResult = aLine;
          // Tags are handled in the order they appear. FONT, SIZE, LOGO, TERMS and SIGNATURE blank
          // the whole line, so any other tags and text on the same line are lost.
          while (fieldIt.hasNext()) {
            String aField = fieldIt.next();
            String aFieldTag = "<" + aField + ">";
            ff.parse(aField);
            String aKey = ff.getKey();
            if (aKey.equalsIgnoreCase("FONT")) {
              lineResult = "";
            } else if (aKey.equalsIgnoreCase("SIZE")) {
              lineResult = "";
            } else if (aKey.equalsIgnoreCase("DATE")) {
              String aValue;
              aValue = DateUtils.formatDate();
              lineResult = lineResult.replace(aFieldTag,DataFormatter.formatDateString(ff.format(aValue),"",cultureCode));
            } else if (aKey.equalsIgnoreCase("TIME")) {
              String aValue;
              aValue = DateUtils.formatTime();
              lineResult = lineResult.replace(aFieldTag,DataFormatter.formatTimeString(ff.format(aValue),"",cultureCode));
            } else if (aKey.equalsIgnoreCase("LOGO")) {
              lineResult = "";
            } else if (aKey.equalsIgnoreCase("JOB")) {
              String aValue;
              aValue = wo.getValue(ff.getLabel());
              lineResult = lineResult.replace(aFieldTag,ff.format(aValue));
            } else if (aKey.equalsIgnoreCase("LANG")) {
              String aValue;
              aValue = resolvePhrase(theLanguage,ff.getLabel());
              lineResult = lineResult.replace(aFieldTag,ff.format(aValue));
            } else if (aKey.equalsIgnoreCase("TERMS")) {
              // Terms text goes straight to the printer, padded, and is not added to the stored
              // ReceiptInfo.
              p.printText(ff.formatPadded(origReceipt.getValue("TermsAndConditionInfo"), true));
              lineResult = "";
            } else if (aKey.equalsIgnoreCase("SIGNATURE")) {
              // The signature is Base64-decoded into a bitmap only for a real printer; reads
              // through NullOutputSink skip the decoding.
              if (!(p instanceof NullOutputSink)) {
                String aValue;
                aValue = origReceipt.getValue("Signature");
                if (!aValue.equals("")) {
                  byte[] encodeByte = Base64.decode(aValue, Base64.DEFAULT);
                  Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
                  p.printBitmap(bitmap);
                }
              }
              lineResult = "";
            } else if (aKey.equalsIgnoreCase("PAYMENT")) {
              lineResult = renderPayment(aLine,fieldNames,ff,wo,theLanguage);
            } else if (aKey.equalsIgnoreCase("ADDED_EQUIPMENT")) {
              lineResult = renderAddedEquipment(aLine,fieldNames,ff,wo,theLanguage);
            } else if (aKey.equalsIgnoreCase("REMOVED_EQUIPMENT")) {
              lineResult = renderRemovedEquipment(aLine,fieldNames,ff,wo,theLanguage);
            } else if (aKey.equalsIgnoreCase("CURRENT_EQUIPMENT")) {
              lineResult = renderCurrentEquipment(aLine,fieldNames,ff,wo,theLanguage);
            } else if (aKey.equalsIgnoreCase("NEW_EQUIPMENT")) {
              lineResult = renderNewEquipment(aLine,fieldNames,ff,wo,theLanguage);
              // These four list tags stop the tag loop, because renderLines has already replaced
              // every tag of the line for each row.
              break;
            } else if (aKey.equalsIgnoreCase("REPLACED_EQUIPMENT")) {
              lineResult = renderReplacedEquipment(aLine,fieldNames,ff,wo,theLanguage);
              break;
            } else if (aKey.equalsIgnoreCase("MONTHLY_ACCOUNT_SERVICE")) {
              lineResult = renderLines(wo.getServices().getShortfallRecords(),aLine,fieldNames,ff,theLanguage);
              break;
            } else if (aKey.equalsIgnoreCase("ONETIME_ACCOUNT_SERVICE")) {
              lineResult = renderLines(wo.getServices().getOwnShortfallRecords(),aLine,fieldNames,ff,theLanguage);
              break;
            } else if (aKey.equalsIgnoreCase("SERVICE")) {
              lineResult = renderLines(JobUtil.sortList(wo.getServices().getItems(),new String[]{ReceiptPrinter.sortByOutletNum}),aLine,fieldNames,ff,theLanguage);
            } else if (aKey.equalsIgnoreCase("SURVEY")) {
              lineResult = renderLines(wo.getCustomerSurvey().getItems(),aLine,fieldNames,ff,theLanguage,true,true);
            } else if (aKey.equalsIgnoreCase("HCSTATUS")) {
              // The stored text uses the wrapped status, while the printed line uses the padded
              // one.
              statusText = houseCheckStatus(ff,wo,theLanguage,true);
              statusType = true;
              lineResult = houseCheckStatus(ff,wo,theLanguage,false);
            }
          }
          String printLine;
          if (statusType)
            printLine = statusText;
          else
            printLine = lineResult;
          // Every processed line, even an empty one, adds a newline to the stored text and one
          // printText call.
          newReceipt.append(printLine).append("\n");
          printLine(lineResult, p);
        }
        infoText = newReceipt.toString();
      }
      origReceipt.setValue("ReceiptInfo", infoText);
    }
    // Runs once, after every receipt in the list has had its ReceiptInfo and TermsAndConditionInfo
    // set.
    wo.getSignatures().refresh();
  }

  /**
   * With a language row, returns that row's column named by label. Without one, the label is
   * returned as is, so the HCPASS key would print literally.
   */
  private static String resolvePhrase(Lookup cultureRow, String label) {
    String result;
    if (cultureRow != null)
      result = cultureRow.getValue(label);
    else
      result = label;
    return result;
  }

  /**
   * Renders one receipt template the same way as the loop in fillReceiptInfo and returns the
   * stored text. It uses renderService, renderSurvey and printSignature where that loop inlines
   * the same steps.
   */
  private static String buildReceiptText(RequestInfo pi, String theTemplate, SignatureReceipt origReceipt, WorkOrder2 wo, Lookup theLanguage, Printer p) {
    StringBuilder newReceipt = new StringBuilder();
    String[] lines = theTemplate.split("\n");
    String cultureCode = BusinessLogic.getInstance().getMasterData().getCultureCode(pi.getDataValue("LanguageCode"));
    int lineLength = p.getModelCode();
    FieldFormatter ff = new FieldFormatter(lineLength);
    for (String aLine : lines) {
      aLine = aLine.trim();
      if (aLine.startsWith("#"))
        continue;

      List<String> fieldNames = ReceiptPrinter.parseFieldTags(aLine);
      boolean statusType = false;
      String statusText = aLine;
      Iterator<String> fieldIt = fieldNames.iterator();
      String lineResult = aLine;
      while (fieldIt.hasNext()) {
        String aField = fieldIt.next();
        String aFieldTag = "<" + aField + ">";
        ff.parse(aField);
        String aKey = ff.getKey();
        if (aKey.equalsIgnoreCase("FONT")) {
          lineResult = "";
        } else if (aKey.equalsIgnoreCase("SIZE")) {
          lineResult = "";
        } else if (aKey.equalsIgnoreCase("DATE")) {
          lineResult = lineResult.replace(aFieldTag,DataFormatter.formatDateString(ff.format(DateUtils.formatDate()),"",cultureCode));
        } else if (aKey.equalsIgnoreCase("TIME")) {
          lineResult = lineResult.replace(aFieldTag,DataFormatter.formatTimeString(ff.format(DateUtils.formatTime()),"",cultureCode));
        } else if (aKey.equalsIgnoreCase("LOGO")) {
          lineResult = "";
        } else if (aKey.equalsIgnoreCase("JOB")) {
          lineResult = lineResult.replace(aFieldTag,ff.format(wo.getValue(ff.getLabel())));
        } else if (aKey.equalsIgnoreCase("LANG")) {
          lineResult = lineResult.replace(aFieldTag,ff.format(resolvePhrase(theLanguage,ff.getLabel())));
        } else if (aKey.equalsIgnoreCase("TERMS")) {
          p.printText(ff.formatPadded(origReceipt.getValue("TermsAndConditionInfo"), true));
          lineResult = "";
        } else if (aKey.equalsIgnoreCase("SIGNATURE")) {
          printSignature(origReceipt, p);
          lineResult = "";
        } else if (aKey.equalsIgnoreCase("PAYMENT")) {
          lineResult = renderPayment(aLine,fieldNames,ff,wo,theLanguage);
        } else if (aKey.equalsIgnoreCase("ADDED_EQUIPMENT")) {
          lineResult = renderAddedEquipment(aLine,fieldNames,ff,wo,theLanguage);
        } else if (aKey.equalsIgnoreCase("REMOVED_EQUIPMENT")) {
          lineResult = renderRemovedEquipment(aLine,fieldNames,ff,wo,theLanguage);
        } else if (aKey.equalsIgnoreCase("CURRENT_EQUIPMENT")) {
          lineResult = renderCurrentEquipment(aLine,fieldNames,ff,wo,theLanguage);
        } else if (aKey.equalsIgnoreCase("NEW_EQUIPMENT")) {
          lineResult = renderNewEquipment(aLine,fieldNames,ff,wo,theLanguage);
          break;
        } else if (aKey.equalsIgnoreCase("REPLACED_EQUIPMENT")) {
          lineResult = renderReplacedEquipment(aLine,fieldNames,ff,wo,theLanguage);
          break;
        } else if (aKey.equalsIgnoreCase("MONTHLY_ACCOUNT_SERVICE")) {
          lineResult = renderLines(wo.getServices().getShortfallRecords(),aLine,fieldNames,ff,theLanguage);
          break;
        } else if (aKey.equalsIgnoreCase("ONETIME_ACCOUNT_SERVICE")) {
          lineResult = renderLines(wo.getServices().getOwnShortfallRecords(),aLine,fieldNames,ff,theLanguage);
          break;
        } else if (aKey.equalsIgnoreCase("SERVICE")) {
          lineResult = renderService(aLine,fieldNames,ff,wo,theLanguage);
        } else if (aKey.equalsIgnoreCase("SURVEY")) {
          lineResult = renderSurvey(aLine,fieldNames,ff,wo,theLanguage);
        } else if (aKey.equalsIgnoreCase("HCSTATUS")) {
          statusText = houseCheckStatus(ff,wo,theLanguage,true);
          statusType = true;
          lineResult = houseCheckStatus(ff,wo,theLanguage,false);
        }
      }
      if (statusType)
        newReceipt.append(statusText).append("\n");
      else
        newReceipt.append(lineResult).append("\n");
      printLine(lineResult, p);
    }
    return newReceipt.toString();
  }

  /**
   * Sends one rendered line, possibly empty or multi-line, to the printer unchanged.
   */
  private static void printLine(String aLine, Printer p) {
      p.printText(aLine);

  }

  /**
   * Prints nothing for a NullOutputSink or an empty Signature; otherwise the Base64 text is
   * decoded into a bitmap and printed.
   */
  private static void printSignature(SignatureReceipt origReceipt, Printer p) {
    if (!(p instanceof NullOutputSink)) {
      String aValue = origReceipt.getValue("Signature");
      if (!aValue.equals("")) {
        byte[] encodeByte = Base64.decode(aValue, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        p.printBitmap(bitmap);
      }
    }
  }

  /**
   * When master data enables the status for the work order's SMSBUID, HouseCheckStatus is
   * recomputed from signal measures; otherwise the stored value is used. Only measures with
   * LocationCode O and NoManualEntry 1 count. The result is "0" on any failure, else "2" on any
   * warning, else "1", and "" when no measure counts. For example, one in-range warning measure
   * followed by one out-of-range measure gives "0".
   */
  private static String houseCheckStatus(FieldFormatter ff, WorkOrder2 wo, Lookup theLanguage, boolean showWrapOverride) {
    if (BusinessLogic.getInstance().getMasterData().isShowHcStatus(wo.getValue("SMSBUID"))) {
      boolean hasFailure = false;
      boolean hasInWarning = false;
      boolean hasData = false;
      List<BaseItem> theList = wo.getSignalMeasures().listItems();
      for (BaseItem item : theList) {
        SignalMeasurement sm = (SignalMeasurement) item;
        if (sm.getValue("LocationCode").equals("O")
            && sm.getValue("NoManualEntry").equals("1")) {
          hasData = true;
          String aValue = sm.getValue("MeasuredValue");
          if (aValue.equals("")) {
            String startRange = sm.getValue("MinValue");
            String stopRange = sm.getValue("MaxValue");
            // A missing measured value is a failure unless both limits are the exact text "0"; the
            // comparison is by string, so "0.0" counts as a limit.
            if (!startRange.equals("0") || !stopRange.equals("0")) {
              hasFailure = true;
              // The scan stops at the first failure, because later measures cannot change a "0"
              // result.
              break;
            }
          } else if (sm.isMeasuredValueInRange()) {
            if (sm.isValueInWarning(sm.getValue("MeasuredValue")))
              hasInWarning = true;
          } else {
            hasFailure = true;
            break;
          }
        }
      }
      if (hasData) {
        if (hasFailure)
          wo.setValue("HouseCheckStatus", "0");
        else if (hasInWarning)
          wo.setValue("HouseCheckStatus", "2");
        else
          wo.setValue("HouseCheckStatus", "1");
      } else
        wo.setValue("HouseCheckStatus", "");
    }
    String houseCheckStatusText;
    String houseCheckStatus = wo.getValue("HouseCheckStatus");
    if (houseCheckStatus.equals("1"))
      houseCheckStatusText = resolvePhrase(theLanguage, ReceiptPrinter.houseCheckPassKey);
    else if (houseCheckStatus.equals("0"))
      houseCheckStatusText = resolvePhrase(theLanguage, ReceiptPrinter.houseCheckFailKey);
    else if (houseCheckStatus.equals("2"))
      houseCheckStatusText = resolvePhrase(theLanguage, ReceiptPrinter.houseCheckWarnKey);
    else
      houseCheckStatusText = "";
    // showWrapOverride chooses the wrapped form for stored text and the padded form for printing.
    return showWrapOverride?ff.formatWrapped(houseCheckStatusText):ff.formatPadded(houseCheckStatusText, true);
  }

  private static String renderPayment(String thisLine, List<String> theList, FieldFormatter ff, WorkOrder2 wo, Lookup theLanguage) {
    // The template line is rendered once per payment row, in the payments' own order.
    return renderLines(wo.getPayments().getItems(),thisLine,theList,ff,theLanguage);
  }

  /** SURVEY
   * Customer survey lines, each value preceded by its language label.
   */
  private static String renderSurvey(String aLine, List<String> theList, FieldFormatter ff, WorkOrder2 wo, Lookup theLanguage) {
    // Both flags are on, so each value is prefixed by its resolved label, followed by a newline,
    // and padded with the wrap override.
    return renderLines(wo.getCustomerSurvey().getItems(),aLine,theList,ff,theLanguage,true, true);
  }

  /** SERVICE
   * All services sorted by outlet number.
   */
  private static String renderService(String aLine, List<String> theList, FieldFormatter ff, WorkOrder2 wo, Lookup theLanguage) {
    List<BaseItem> theServices;
    theServices = JobUtil.sortList(wo.getServices().getItems(),new String[]{ReceiptPrinter.sortByOutletNum});
    return renderLines(theServices,aLine,theList,ff,theLanguage);
  }

  /**
   * Services on outlet 0 with outlet map '*' whose ordered count is greater than the current count
   */
  private static String renderPendingMap(String aLine, List<String> theList, FieldFormatter ff, WorkOrder2 wo, Lookup theLanguage) {
    List<BaseItem> theServices;
    theServices = JobUtil.filterList(wo.getServices().getItems(),String.format("OutletNum = '%s' AND OutletMap = '%s'", "0", "*"));
    List<BaseItem> theList2 = new ArrayList<BaseItem>();
    Iterator<BaseItem> svIt = theServices.iterator();
    while(svIt.hasNext()) {
      ServiceRecord serviceRecord = (ServiceRecord) svIt.next();
      int currentCnt = StringUtils.toIntOrZero(serviceRecord.getValue("CurrentCnt"));
      int outletCnt = StringUtils.toIntOrZero(serviceRecord.getValue("OrderedCnt"));
      if (outletCnt > currentCnt)
        theList2.add(serviceRecord);
    }
    theList2 = JobUtil.sortList(theList2,new String[]{ReceiptPrinter.sortByOutletNum});
    return renderLines(theList2,aLine,theList,ff,theLanguage);
  }

  /**
   * Services on outlet 0 with outlet map 'O' whose ordered count is greater than the current count
   */
  private static String renderPendingOutlets(String aLine, List<String> theList, FieldFormatter ff, WorkOrder2 wo, Lookup theLanguage) {
    List<BaseItem> theServices;
    theServices = JobUtil.filterList(wo.getServices().getItems(),String.format("OutletNum = '%s' AND OutletMap = '%s'", "0", "O"));
    List<BaseItem> theList2 = new ArrayList<BaseItem>();
    Iterator<BaseItem> svIt = theServices.iterator();
    while(svIt.hasNext()) {
      ServiceRecord serviceRecord = (ServiceRecord) svIt.next();
      int currentCnt = StringUtils.toIntOrZero(serviceRecord.getValue("CurrentCnt"));
      int outletCnt = StringUtils.toIntOrZero(serviceRecord.getValue("OrderedCnt"));
      if (outletCnt > currentCnt)
        theList2.add(serviceRecord);
    }
    theList2 = JobUtil.sortList(theList2,new String[]{ReceiptPrinter.sortByOutletNum});
    return renderLines(theList2,aLine,theList,ff,theLanguage);
  }

  /** NEW_EQUIPMENT
   * This is list of all equipment with original state is # and action is *
   */
  private static String renderNewEquipment(String aLine, List<String> theList, FieldFormatter ff, WorkOrder2 wo, Lookup theLanguage) {
    // The two filterList calls run in sequence, so a row must meet both conditions, and the result
    // is sorted so rows print in outlet order.
    List<BaseItem> theList2;
    theList2 = JobUtil.filterList(wo.getEquipment().getItems(),String.format("OriginalState = '%s'", "#"));
    theList2 = JobUtil.filterList(theList2,String.format("Action = '%s'", "*"));
    theList2 = JobUtil.sortList(theList2,new String[]{ReceiptPrinter.sortByOutletNum});
    return renderLines(theList2,aLine,theList,ff,theLanguage);
  }

  /** REPLACED_EQUIPMENT
   * This is list of all equipment with original state is N and action is *
   */
  private static String renderReplacedEquipment(String aLine, List<String> theList, FieldFormatter ff, WorkOrder2 wo, Lookup theLanguage) {
    // Same filter-then-sort chain as renderNewEquipment, with a different original state.
    List<BaseItem> theList2;
    theList2 = JobUtil.filterList(wo.getEquipment().getItems(),String.format("OriginalState = '%s'", "N"));
    theList2 = JobUtil.filterList(theList2,String.format("Action = '%s'", "*"));
    theList2 = JobUtil.sortList(theList2,new String[]{ReceiptPrinter.sortByOutletNum});
    return renderLines(theList2,aLine,theList,ff,theLanguage);
  }

  /** ADDED_EQUIPMENT
   * This is list of all equipment with original state is # or N and action is * or +
   */
  private static String renderAddedEquipment(String aLine, List<String> theList, FieldFormatter ff, WorkOrder2 wo, Lookup theLanguage) {
    // Each filter takes either of two values, so a row with OriginalState N and Action + is
    // included.
    List<BaseItem> theList2;
    theList2 = JobUtil.filterList(wo.getEquipment().getItems(),String.format("OriginalState = '%s' OR OriginalState = '%s'", "#", "N"));
    theList2 = JobUtil.filterList(theList2,String.format("Action = '%s' OR Action = '%s'", "*", "+"));
    theList2 = JobUtil.sortList(theList2,new String[]{ReceiptPrinter.sortByOutletNum});
    return renderLines(theList2,aLine,theList,ff,theLanguage);
  }

  /** REMOVED_EQUIPMENT
   * This is list of all equipment with original state is = or blank and action is - or blank
   */
  private static String renderRemovedEquipment(String aLine, List<String> theList, FieldFormatter ff, WorkOrder2 wo, Lookup theLanguage) {
    // The blank alternatives also admit rows whose state or action is empty.
    List<BaseItem> theList2;
    theList2 = JobUtil.filterList(wo.getEquipment().getItems(),String.format("OriginalState = '%s' OR OriginalState = '%s'", "=", ""));
    theList2 = JobUtil.filterList(theList2,String.format("Action = '%s' OR Action = '%s'", "-", ""));
    theList2 = JobUtil.sortList(theList2,new String[]{ReceiptPrinter.sortByOutletNum});
    return renderLines(theList2,aLine,theList,ff,theLanguage);
  }

  /** CURRENT_EQUIPMENT
   * This is list of all equipment with original state is = or blank and action is *
   */
  private static String renderCurrentEquipment(String aLine, List<String> theList, FieldFormatter ff, WorkOrder2 wo, Lookup theLanguage) {
    // Differs from renderRemovedEquipment only in requiring Action '*'.
    List<BaseItem> theList2;
    theList2 = JobUtil.filterList(wo.getEquipment().getItems(),String.format("OriginalState = '%s' OR OriginalState = '%s'", "=", ""));
    theList2 = JobUtil.filterList(theList2,String.format("Action = '%s'", "*"));
    theList2 = JobUtil.sortList(theList2,new String[]{ReceiptPrinter.sortByOutletNum});
    return renderLines(theList2,aLine,theList,ff,theLanguage);
  }

  /**
   * Renders rows with no label prefix and padding without the wrap override.
   */
  private static String renderLines (List<BaseItem> theList, String aLine, List<String> theList1, FieldFormatter ff, Lookup theLanguage) {
    return renderLines(theList,aLine,theList1,ff,theLanguage,false,false);
  }

  /**
   * Copies the template line once per row and replaces each tag with the row's column named by the
   * tag's label, formatted by FieldFormatter. For example, two rows and the line "<A> <B>" give
   * two output lines, each ending in a newline. An empty row list gives an empty string. Every row
   * is cast to Lookup.
   */
  private static String renderLines (List<BaseItem> theList, String aLine, List<String> theList1, FieldFormatter ff, Lookup theLanguage, boolean showLangLabel, boolean showWrapOverride) {
    StringBuilder newLine = new StringBuilder();
    MasterDataLookup md = BusinessLogic.getInstance().getMasterData();
    Iterator<BaseItem> dataIt = theList.iterator();
    while (dataIt.hasNext()) {
      Lookup lookupRow = (Lookup) dataIt.next();
      Iterator<String> labelIt = theList1.iterator();
      String lineResult = aLine;
      while (labelIt.hasNext()) {
        String aField = labelIt.next();
        String aFieldTag = "<" + aField + ">";
        ff.parse(aField);
        String fieldResult = lookupRow.getValue(ff.getLabel());
        if (ff.getKey().equalsIgnoreCase("LANG")) {
          // A LANG tag with an empty label becomes blank spaces of the formatter's length rather
          // than a phrase.
          if (ff.getLabel().equals(""))
            fieldResult = padding(ff.getLength());
          else
            fieldResult = resolvePhrase(theLanguage, ff.getLabel());
        }
        else if (ff.getKey().equalsIgnoreCase("LB")) {
          // LB becomes a newline only when master data enables line breaks in receipts; otherwise
          // the row's column value is kept.
          if (md.isLineBreakInReceipt())
            fieldResult = "\n";
        }
        // The label prefix uses the same label as the tag, and the added newline splits the value
        // from the next field.
        if (showLangLabel) {
          String showLabel = resolvePhrase(theLanguage, ff.getLabel());
          fieldResult = showLabel + fieldResult + "\n";
        }
        lineResult = lineResult.replace(aFieldTag,ff.formatPadded(fieldResult, showWrapOverride));
      }
      newLine.append(lineResult).append("\n");
    }
    return newLine.toString();
  }

  /**
   * Builds a run of spaces, for example 3 gives three spaces; zero or a negative length gives an
   * empty string.
   */
  private static String padding(int theLength) {
    String theResult = "";
    for (int i=0; i<theLength; i++) {
      theResult += " ";
    }
    return theResult;
  }

  /**
   * Tries the receipt's own template name first, then the fallback; when both find nothing, the
   * result is empty.
   */
  private static String resolveTemplate(String theLabel, String anotherLabel) {
    String theResult = findGlobalTemplate(theLabel);
    if (theResult.equals(""))
      theResult = findGlobalTemplate(anotherLabel);
    return theResult;
  }

  /**
   * Only the Template column of the first global row is used; no rows gives an empty string.
   */
  private static String findGlobalTemplate(String theLabel) {
    List<Lookup> thisList = BusinessLogic.getInstance().getMasterData().getGlobalRows(theLabel);
    String theResult = "";
    if (thisList.size()>0) {
      Lookup globalRow = thisList.get(0);
      theResult = globalRow.getValue("Template");
    }
    return theResult;
  }

  /**
   * Codes of services with InstallCnt above zero are gathered first. A rule matches when every
   * bar-separated ServiceCode is installed and the work order's JobType is not in its
   * ExcludeJobType list. The matches are then cut to those sharing the lowest Priority: rules
   * matched at priorities 2, 5 and 2 leave both priority-2 rules.
   */
  private static List<Lookup> findMatchingTemplates(WorkOrder2 ds) {
    List<Lookup> matchingList = new ArrayList<Lookup>();
    MasterDataLookup md = BusinessLogic.getInstance().getMasterData();
    List<BaseItem> allServices = ds.getServices().listItems();
    List<String> installServiceList = new ArrayList<>();
    for (BaseItem si : allServices) {
      ServiceRecord si1 = (ServiceRecord)si;
      if (StringUtils.toIntOrZero(si1.getValue("InstallCnt")) > 0)
        installServiceList.add(si1.getValue("ServiceCode"));
    }
    List<Lookup> serviceType = md.getServiceReceiptInvokes(ds.getValue("SMSBUID"));
    String jobType = ds.getValue("JobType");
    int minum = 100;
    for (Lookup serviceReceipt : serviceType) {
      String serviceCode = serviceReceipt.getValue(ReceiptPrinter.serviceCodeKey);
      if (serviceCode != null) {
        String[] serviceCodeList = serviceCode.split("\\|");
        boolean found = true;
        for (String olist : serviceCodeList) {
          if (!installServiceList.contains(olist))
            found = false;
        }
        if (found) {
          String excludeJobType = serviceReceipt.getValue(ReceiptPrinter.excludeJobTypeKey);
          if ((excludeJobType == null) || (!Arrays.asList(excludeJobType.split("\\|")).contains(jobType))) {
            matchingList.add(serviceReceipt);
            int priority = StringUtils.toIntOrZero(serviceReceipt.getValue(ReceiptPrinter.priorityKey));
            if (minum > priority)
              minum = priority;
          }
        }
      }
    }
    // A second pass is needed because the lowest priority is known only after every rule has been
    // checked.
    ListIterator<Lookup> objListIterator = matchingList.listIterator();
    while (objListIterator.hasNext()) {
      Lookup rc = objListIterator.next();
      int priority = StringUtils.toIntOrZero(rc.getValue(ReceiptPrinter.priorityKey));
      if (priority != minum)
        objListIterator.remove();
    }
    return matchingList;
  }

  /**
   * The first returned row becomes the choice. Each later row replaces it unless
   * JobUtil.matchesValue, given the job class, the chosen row's JobClass and the later row's
   * JobClass, returns false. No rows gives null.
   */
  private static Lookup findPrimaryTemplate(WorkOrder2 ds) {
    MasterDataLookup md = BusinessLogic.getInstance().getMasterData();
    Lookup primaryReceiptInvoke = null;
    String jobType = ds.getValue("JobType");
    String jobClass = ds.getValue("JobClass");
    List<Lookup> receiptLookup = md.getReceiptInvokes(
        ds.getValue("SMSBUID"),String.format(ReceiptPrinter.jobFilter,jobType,jobClass)
    );
    for (Lookup rl : receiptLookup) {
      if (primaryReceiptInvoke == null)
        primaryReceiptInvoke = rl;
      else {
        Lookup curReceiptInvoke = rl;
        if (!JobUtil.matchesValue(jobClass, primaryReceiptInvoke.getValue(ReceiptPrinter.jobClassKey), curReceiptInvoke.getValue(ReceiptPrinter.jobClassKey)))
          curReceiptInvoke = primaryReceiptInvoke;
        primaryReceiptInvoke = curReceiptInvoke;
      }
    }
    return primaryReceiptInvoke;
  }

  @SuppressWarnings("SameParameterValue")
  private static List<String> parseFieldTags(String tempLine) {
    List<String> fieldNames = new ArrayList<String>();
    char lt = '<';
    char gt = '>';
    int lastBracket = 0;
    for (int i = 0; i < tempLine.length(); i++) {
      if (tempLine.charAt(i) == lt)
        lastBracket = i + 1;
      else if (tempLine.charAt(i) == gt) {
        if ((i - lastBracket ) > 0) {
          String word = tempLine.substring(lastBracket, i );
          fieldNames.add(word);
        }
      }
    }
    return fieldNames;
  }

  /**
   * Returns true at the first receipt with an empty Signature; an empty set gives false.
   */
  private boolean hasUnsigned() {
    List<BaseItem> theSigs = this.listItems();
    for (BaseItem bi : theSigs) {
      SignatureReceipt sr = (SignatureReceipt)bi;
      if (sr.getValue("Signature").equals(""))
        return true;
    }
    return false;
  }

  /**
   * True when at least one receipt has a non-empty Signature; an empty set gives false.
   */
  private boolean hasSigned() {
    boolean hasSigned = false;
    List<BaseItem> theSigs = this.listItems();
    for (BaseItem bi : theSigs) {
      SignatureReceipt sr = (SignatureReceipt)bi;
      if (!sr.getValue("Signature").equals("")) {
        hasSigned = true;
        break;
      }
    }
    return hasSigned;
  }

}
