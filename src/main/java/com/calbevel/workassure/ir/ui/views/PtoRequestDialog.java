/*
 * Collects a paid-time-off request in one of two forms, either whole days off from a start date or
 * a timed break on one date, and sends it through a DataSource. Helper listeners created in the
 * field initializers hold this dialog and work on its package-private fields. For example, the
 * date-picker flow sets breakDate and calls refreshDisplay, and TypeCheckedListener flips the
 * ViewSwitcher between the two forms. setSession must be called before submitRequest, since it
 * stores the session and fills the reason spinners and available hours. submitRequest reads the
 * fields that validateInput checks, with no null checks of its own.
 */
package com.calbevel.workassure.ir.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.calbevel.workassure.ir.R;
import com.calbevel.workassure.ir.businesslogic.api.DataItem;
import com.calbevel.workassure.ir.businesslogic.api.DataSource;
import com.calbevel.workassure.ir.businesslogic.api.DataValue;
import com.calbevel.workassure.ir.businesslogic.api.DataValue2;
import com.calbevel.workassure.ir.businesslogic.api.InRService;
import com.calbevel.workassure.ir.businesslogic.api.MenuManager;
import com.calbevel.workassure.ir.businesslogic.api.OperationResult;
import com.calbevel.workassure.ir.businesslogic.api.RequestInfo;
import com.calbevel.workassure.ir.businesslogic.api.ResultState;
import com.calbevel.workassure.ir.framework.model.Lookup;
import com.calbevel.workassure.ir.framework.util.DataFormatter;
import com.calbevel.workassure.ir.framework.util.DateUtils;
import com.calbevel.workassure.ir.framework.util.StringUtils;
import com.calbevel.workassure.ir.framework.util.Toaster;
import com.calbevel.workassure.ir.ui.PhraseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class PtoRequestDialog
  extends Dialog
{
  /**
   * Holds the reason rows for the break form, while dayReasonAdapter holds them for the day form;
   * setSession builds both.
   */
  private SortedItemAdapter breakReasonAdapter;
  RadioButton dayTypeRadio;
  private SortedItemAdapter dayReasonAdapter;
  /**
   * These listeners are built during field initialization, before the constructor body runs, and
   * keep this dialog as their owner; the constructor then attaches them to the views.
   */
  private CompoundButton.OnCheckedChangeListener typeCheckedListener = new TypeCheckedListener(this);
  private View.OnClickListener dateClickListener = new DatePickClickListener(this);
  private View.OnClickListener startTimeClickListener = new StartTimeClickListener(this);
  private View.OnClickListener endTimeClickListener = new FirstPickerClickListener(this);
  private View.OnClickListener startDateClickListener = new SecondPickerClickListener(this);
  private View.OnClickListener applyClickListener = new SubmitClickListener(this);
  private View.OnClickListener cancelClickListener = new CancelClickListener2(this);
  private TextView availableText;
  private int availablePto;
  private View contentView;
  private TextView dateText;
  private TextView startTimeText;
  private TextView endTimeText;
  private TextView startingDateText;
  private Button applyButton;
  private Button cancelButton;
  DataSource session;
  ViewSwitcher typeSwitcher;
  /**
   * DatePickClickListener presets this picker from breakDate before each show.
   */
  DateSelectorDialog datePicker;
  /**
   * The picked dates and times stay null until chosen; refreshDisplay shows a null one as empty
   * text, and validateInput rejects a null one in the checked form.
   */
  Date breakDate;
  Date startTime;
  Date endTime;
  Spinner breakReasonSpinner;
  Date dayDate;
  EditText numDaysInput;
  Spinner dayReasonSpinner;
  /**
   * Both time pickers are created once in the constructor and reused on every click.
   */
  TimePickerDialog startTimePicker;
  TimePickerDialog endTimePicker;
  
  public PtoRequestDialog(Context context)
  {
    super(context);
    // Inflated without a parent; the view is attached to the window only in onCreate.
    this.contentView = LayoutInflater.from(context).inflate(R.layout.pto_request, null);
    this.dayTypeRadio = ((RadioButton)this.contentView.findViewById(R.id.type_day));
    this.dayTypeRadio.setOnCheckedChangeListener(this.typeCheckedListener);
    this.availableText = ((TextView)this.contentView.findViewById(R.id.available));
    this.typeSwitcher = ((ViewSwitcher)this.contentView.findViewById(R.id.switcher));
    this.dateText = ((TextView)this.contentView.findViewById(R.id.date));
    this.dateText.setOnClickListener(this.dateClickListener);
    this.startTimeText = ((TextView)this.contentView.findViewById(R.id.start_time));
    this.startTimeText.setOnClickListener(this.startTimeClickListener);
    this.endTimeText = ((TextView)this.contentView.findViewById(R.id.end_time));
    this.endTimeText.setOnClickListener(this.endTimeClickListener);
    this.breakReasonSpinner = ((Spinner)this.contentView.findViewById(R.id.pto_type));
    this.startingDateText = ((TextView)this.contentView.findViewById(R.id.starting_date));
    this.startingDateText.setOnClickListener(this.startDateClickListener);
    this.numDaysInput = ((EditText)this.contentView.findViewById(R.id.num_days));
    this.dayReasonSpinner = ((Spinner)this.contentView.findViewById(R.id.day_pto_type));
    this.startTimePicker = new TimePickerDialog(context);
    this.endTimePicker = new TimePickerDialog(context);
    this.datePicker = new DateSelectorDialog(context);
    // The earliest selectable date is the moment this dialog was constructed, not the moment the
    // picker opens.
    this.datePicker.setMinDate(new Date());
    this.applyButton = ((Button)this.contentView.findViewById(R.id.apply));
    this.applyButton.setOnClickListener(this.applyClickListener);
    this.cancelButton = ((Button)this.contentView.findViewById(R.id.cancel));
    this.cancelButton.setOnClickListener(this.cancelClickListener);
    ((TextView)this.contentView.findViewById(R.id.lbl_title)).setText(PhraseHelper.getPhrase("ScreenPTORequestTitle", "PTO Request"));
    ((TextView)this.contentView.findViewById(R.id.lbl_available)).setText(PhraseHelper.getPhrase("AvailablePTO", "Available Hours") + ":");
    ((TextView)this.contentView.findViewById(R.id.lbl_starting)).setText(PhraseHelper.getPhrase("PTOStartDate", "Start date") + ":");
    ((TextView)this.contentView.findViewById(R.id.lbl_start_date)).setText(PhraseHelper.getPhrase("PTOStartDate", "Start date") + ":");
    ((TextView)this.contentView.findViewById(R.id.lbl_num_days)).setText(PhraseHelper.getPhrase("PTONumDays", "No. of Days") + ":");
    ((TextView)this.contentView.findViewById(R.id.lbl_pto_type)).setText(PhraseHelper.getPhrase("PTOReason", "Reason") + ":");
    ((TextView)this.contentView.findViewById(R.id.lbl_break_pto_type)).setText(PhraseHelper.getPhrase("PTOReason", "Reason") + ":");
    ((TextView)this.contentView.findViewById(R.id.lbl_start_time)).setText(PhraseHelper.getPhrase("PTOStartTime", "Start Time") + ":");
    ((TextView)this.contentView.findViewById(R.id.lbl_end_time)).setText(PhraseHelper.getPhrase("PTOEndTime", "End Time") + ":");
    ((RadioButton)this.contentView.findViewById(R.id.type_break)).setText(PhraseHelper.getPhrase("Break", "Break"));
    // Every caption and button text comes from PhraseHelper.getPhrase, called with a phrase key
    // and a default text.
    this.dayTypeRadio.setText(PhraseHelper.getPhrase("DayOff", "Day off"));
    this.applyButton.setText(PhraseHelper.getPhrase("ActionApply", "Apply"));
    this.cancelButton.setText(PhraseHelper.getPhrase("ActionCancel", "Cancel"));
  }
  
  @Override
  protected final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // It must be requested before content is added or the window throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // The width fills the window and the height wraps the form.
    getWindow().addContentView(this.contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    // Touches outside the dialog do not dismiss it.
    setCanceledOnTouchOutside(false);
    // Day off starts as the selected mode, so validateInput and submitRequest use the day form
    // unless the user switches.
    this.dayTypeRadio.setChecked(true);
  }
  
  /**
   * Sets the same phrase keys on the same captions, radio buttons and buttons as the constructor
   * does.
   */
  private void applyLabels()
  {
    ((TextView)this.contentView.findViewById(R.id.lbl_title)).setText(PhraseHelper.getPhrase("ScreenPTORequestTitle", "PTO Request"));
    ((TextView)this.contentView.findViewById(R.id.lbl_available)).setText(PhraseHelper.getPhrase("AvailablePTO", "Available Hours") + ":");
    ((TextView)this.contentView.findViewById(R.id.lbl_starting)).setText(PhraseHelper.getPhrase("PTOStartDate", "Start date") + ":");
    ((TextView)this.contentView.findViewById(R.id.lbl_start_date)).setText(PhraseHelper.getPhrase("PTOStartDate", "Start date") + ":");
    ((TextView)this.contentView.findViewById(R.id.lbl_num_days)).setText(PhraseHelper.getPhrase("PTONumDays", "No. of Days") + ":");
    ((TextView)this.contentView.findViewById(R.id.lbl_pto_type)).setText(PhraseHelper.getPhrase("PTOReason", "Reason") + ":");
    ((TextView)this.contentView.findViewById(R.id.lbl_break_pto_type)).setText(PhraseHelper.getPhrase("PTOReason", "Reason") + ":");
    ((TextView)this.contentView.findViewById(R.id.lbl_start_time)).setText(PhraseHelper.getPhrase("PTOStartTime", "Start Time") + ":");
    ((TextView)this.contentView.findViewById(R.id.lbl_end_time)).setText(PhraseHelper.getPhrase("PTOEndTime", "End Time") + ":");
    ((RadioButton)this.contentView.findViewById(R.id.type_break)).setText(PhraseHelper.getPhrase("Break", "Break"));
    this.dayTypeRadio.setText(PhraseHelper.getPhrase("DayOff", "Day off"));
    this.applyButton.setText(PhraseHelper.getPhrase("ActionApply", "Apply"));
    this.cancelButton.setText(PhraseHelper.getPhrase("ActionCancel", "Cancel"));
  }
  
  /**
   * Stores the session that submitRequest uses, reads available hours from the first SessionInfo
   * record, loads both reason lists and refreshes the texts.
   */
  public final void setSession(DataSource dataSource)
  {
    this.session = dataSource;
    Lookup sessionInfo = PhraseHelper.queryFirstRecord(dataSource, "SessionInfo");
    this.availablePto = StringUtils.toIntOrZero(sessionInfo.getValue("AvailablePTO"));
    List dayReasons = fetchReasons(dataSource, "PTOReasonTable", true);
    ArrayList displayColumns = new ArrayList();
    displayColumns.add("Desc");
    // Both adapters share this item description, and its display column list holds only Desc.
    DataItem reasonItem = new DataItem("", "Desc", "", true, 100, "", "", "Code", null, displayColumns, "", "", "", "", "", false);
    this.dayReasonAdapter = new SortedItemAdapter(dayReasons, reasonItem);
    this.dayReasonSpinner.setAdapter(this.dayReasonAdapter);
    // Passing false makes fetchReasons request break reasons (type B). A failed load returns null,
    // and that null reaches the adapter as it is.
    List breakReasons = fetchReasons(dataSource, "PTOReasonTable", false);
    this.breakReasonAdapter = new SortedItemAdapter(breakReasons, reasonItem);
    this.breakReasonSpinner.setAdapter(this.breakReasonAdapter);
    refreshDisplay();
  }
  
  /**
   * Rewrites the available hours and all four date and time texts from the fields, so it must run
   * after any of them changes.
   */
  final void refreshDisplay()
  {
    this.availableText.setText(String.valueOf(this.availablePto));
    this.dateText.setText(formatDate("PTOStartDate", this.breakDate, true));
    this.startTimeText.setText(formatDate("PTOStartTime", this.startTime, false));
    this.endTimeText.setText(formatDate("PTOStartTime", this.endTime, false));
    this.startingDateText.setText(formatDate("PTOStartDate", this.dayDate, true));
  }
  
  /**
   * Shows one message by wrapping it as the only rule in a BusinessRulesDialog, the same dialog
   * that shows server rule results.
   */
  private void showMessage(String message)
  {
    MenuManager menuManager = MenuManager.getInstance();
    Context context = getContext();
    BusinessRulesDialog rulesDialog = new BusinessRulesDialog(context, menuManager);
    ArrayList rules = new ArrayList();
    rules.add(new DataValue("", message, false, null));
    rulesDialog.setRules(rules);
    rulesDialog.show();
  }
  
  /**
   * Checks only the fields of the checked form, in order, and stops at the first problem after
   * showing its message. A true result means submitRequest can read those fields.
   */
  boolean validateInput()
  {
    if (this.dayTypeRadio.isChecked())
    {
      if (this.dayDate == null)
      {
        showMessage(PhraseHelper.getPhrase("MsgWarnDateSelection", "Please select a date"));
        return false;
      }
      int i = StringUtils.toIntOrZero(this.numDaysInput.getText().toString());
      // Any count that parses to zero or less, such as "0" or "-2", is rejected.
      if (i <= 0)
      {
        showMessage(PhraseHelper.getPhrase("MsgWarnDaysEntry", "Please enter number of days"));
        return false;
      }
      if (this.dayReasonSpinner.getSelectedItem() == null)
      {
        showMessage(PhraseHelper.getPhrase("MsgWarnPTOReasonReq", "PTO reason is required"));
        return false;
      }
    }
    else
    {
      if (this.breakDate == null)
      {
        showMessage(PhraseHelper.getPhrase("MsgWarnDateSelection", "Please select a date"));
        return false;
      }
      if (this.startTime == null)
      {
        showMessage(PhraseHelper.getPhrase("MsgWarnStartTimeReq", "Please enter a start time"));
        return false;
      }
      if (this.endTime == null)
      {
        showMessage(PhraseHelper.getPhrase("MsgWarnEndTimeReq", "Please enter an end time"));
        return false;
      }
      // Compares the full Date values that the pickers produced, so a start and end at the same
      // time is rejected too.
      if (this.endTime.compareTo(this.startTime) <= 0)
      {
        showMessage(PhraseHelper.getPhrase("MsgWarnPTOBreakEndTimeInPast", "End time must be greater than the start time."));
        return false;
      }
      // Builds the break's start instant from the picked day plus the start time's hours, minutes
      // and seconds. Cloning leaves breakDate itself unchanged.
      Date breakStart = (Date)this.breakDate.clone();
      breakStart.setHours(this.startTime.getHours());
      breakStart.setMinutes(this.startTime.getMinutes());
      breakStart.setSeconds(this.startTime.getSeconds());
      Date now = DateUtils.currentDate();
      // The current time's seconds are zeroed. At 10:15:42 it becomes 10:15:00, so a start of
      // 10:14 today is rejected and a start of 10:16 is accepted.
      now.setSeconds(0);
      if (now.compareTo(breakStart) >= 0)
      {
        showMessage(PhraseHelper.getPhrase("MsgWarnPTOBreakStartTimeInPast", "Start date time must be greater than or equal to current date time."));
        return false;
      }
      if (this.breakReasonSpinner.getSelectedItem() == null)
      {
        showMessage(PhraseHelper.getPhrase("MsgWarnPTOReasonReq", "PTO reason is required"));
        return false;
      }
    }
    return true;
  }
  
  /**
   * Builds a UserPTORequest with the action ActionRequestPTO from the checked form and sends it
   * through the session. It assumes that validateInput returned true and that setSession was
   * called.
   */
  void submitRequest()
  {
    RequestInfo request = new RequestInfo("UserPTORequest");
    request.setAction("ActionRequestPTO");
    // Both formats use the device's default locale and time zone.
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    if (this.dayTypeRadio.isChecked())
    {
      // Type S marks a days-off request, the same code that fetchReasons sends for day reasons.
      request.getInputs().put("PTOType", new DataValue2("S"));
      request.getInputs().put("PTOStartDate", new DataValue2(dateFormat.format(this.dayDate)));
      int i = StringUtils.toIntOrZero(this.numDaysInput.getText().toString());
      Calendar endDate = Calendar.getInstance();
      // For example, 3 days from a start day gives an end date two days later.
      endDate.setTime(this.dayDate);
      // The start day counts as the first day off
      endDate.add(Calendar.DATE, i - 1);
      request.getInputs().put("PTOEndDate", new DataValue2(dateFormat.format(endDate.getTime())));
      Lookup reason = (Lookup)this.dayReasonSpinner.getSelectedItem();
      // Sends the selected row's Reason value together with the row itself and the Code/Desc
      // mapping text.
      request.getInputs().put("PTOReason", new DataValue2(reason.getValue("Reason"), reason, "Code=PTOReason|Desc=PTOReasonDesc"));
    }
    else
    {
      request.getInputs().put("PTOType", new DataValue2("B"));
      request.getInputs().put("PTOStartDate", new DataValue2(dateFormat.format(this.breakDate)));
      // A break falls on a single day, so both the start and end date are breakDate and only the
      // time fields differ.
      request.getInputs().put("PTOEndDate", new DataValue2(dateFormat.format(this.breakDate)));
      request.getInputs().put("PTOStartTime", new DataValue2(timeFormat.format(this.startTime)));
      request.getInputs().put("PTOEndTime", new DataValue2(timeFormat.format(this.endTime)));
      Lookup reason = (Lookup)this.breakReasonSpinner.getSelectedItem();
      request.getInputs().put("PTOReason", new DataValue2(reason.getValue("Reason"), reason, "Code=PTOReason|Desc=PTOReasonDesc"));
    }
    // A null result leaves the dialog open with no message. A successful result shows a toast and
    // closes the dialog. Any other status shows the returned entries and the request in a
    // BusinessRulesDialog.
    OperationResult result = this.session.loadJobSummary(request);
    if (result != null)
    {
      if (result.getStatus() == ResultState.Successful)
      {
        Toaster.show(getContext(), PhraseHelper.getPhrase("MsgInfoReqSubmitted", "Request submitted"));
        dismiss();
      }
      else
      {
        MenuManager menuManager = MenuManager.getInstance();
        Context context = getContext();
        BusinessRulesDialog rulesDialog = new BusinessRulesDialog(context, menuManager);
        rulesDialog.setRules(result.getEntries());
        rulesDialog.setRequest(request);
        rulesDialog.show();
      }
    }
  }
  
  /**
   * Loads the reason rows for one PTO type from tableName. It returns null when the load gives no
   * result or does not succeed.
   */
  private static List fetchReasons(DataSource dataSource, String tableName, boolean dayOff)
  {
    // "S" requests day-off reasons, "B" break reasons
    String str = !dayOff ? "B" : "S";
    RequestInfo request = new RequestInfo(tableName);
    request.getInputs().put("PTOType", new DataValue2(str));
    OperationResult result = dataSource.loadJob(request);
    if ((result != null) && (result.getStatus() == ResultState.Successful)) {
      return result.getResults();
    }
    return null;
  }
  
  /**
   * Returns an empty string when the date is null or the field code has no definition. asDate
   * formats as a date, otherwise as a time, using the field's DisplayFormat and the user's culture.
   */
  private static String formatDate(String fieldCode, Date date, boolean asDate)
  {
    if (date == null) {
      return "";
    }
    Lookup field = PhraseHelper.findFieldByCode(fieldCode);
    if (field == null) {
      return "";
    }
    if (asDate) {
      return DataFormatter.formatDate(date, field.getValue("DisplayFormat"), InRService.getUserCulture());
    }
    return DataFormatter.formatTime(date, field.getValue("DisplayFormat"), InRService.getUserCulture());
  }
}
