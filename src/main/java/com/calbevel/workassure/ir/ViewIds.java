/*
 * Mirrors view ids from R.id as public static final ints with the same names, one field per id, so
 * code that finds or compares views can use ViewIds.x. Values are fixed when the class is
 * initialized, or at compile time if the source fields are constant expressions, and nothing here
 * changes them. Blank lines split the fields into groups, but grouping and declaration order have
 * no effect on any value.
 */
package com.calbevel.workassure.ir;

/**
 * Identifiers for controls used by the application
 */
public final class ViewIds
{
  /**
   * odometer, punch_out and punchout_row are three separate ids. Similar names do not imply equal
   * or adjacent values.
   */
  public static final int odometer = R.id.odometer;
  public static final int punch_out = R.id.punch_out;
  public static final int punchout_row = R.id.punchout_row;

  /**
   * lbl_confirmation is a different field from lblConfirm further down, and each mirrors its own
   * R.id field.
   */
  public static final int lbl_confirmation = R.id.lbl_confirmation;

  /**
   * yes and no are single ids, while yes_no near the end is a third, separate field.
   */
  public static final int yes = R.id.yes;
  public static final int no = R.id.no;

  public static final int hittype_label = R.id.hittype_label;
  public static final int hittype = R.id.hittype;

  /**
   * plus, minus, ok and cancel are distinct from back_plus, back_minus, forward_plus,
   * forward_minus and ok_cancel. Each name maps to its own field.
   */
  public static final int plus = R.id.plus;
  public static final int minus = R.id.minus;
  public static final int ok = R.id.ok;
  public static final int cancel = R.id.cancel;

  public static final int picker = R.id.picker;

  public static final int back_plus = R.id.back_plus;
  public static final int back_minus = R.id.back_minus;
  public static final int change = R.id.change;

  public static final int set_default = R.id.set_default;
  public static final int show_next_time = R.id.show_next_time;
  public static final int reason = R.id.reason;
  /**
   * Generic names such as imageView1, textView1 and linearLayout1 must match R.id exactly, digits
   * and case included, or the class will not compile.
   */
  public static final int imageView1 = R.id.imageView1;

  /**
   * list holds the R.id value, while LayoutIds.list holds the R.layout value with the same name.
   * Both are ints, so swapping them compiles but refers to a different kind of resource.
   */
  public static final int list = R.id.list;

  public static final int reason_layout = R.id.reason_layout;
  public static final int reason_title = R.id.reason_title;

  /**
   * server_ip here is a view id, distinct from LayoutIds.server_ip.
   */
  public static final int server_ip = R.id.server_ip;
  public static final int user_id = R.id.user_id;
  public static final int password = R.id.password;
  public static final int sync_first = R.id.sync_first;
  public static final int textView1 = R.id.textView1;
  public static final int progress_sync = R.id.progress_sync;
  public static final int wait_text = R.id.wait_text;
  public static final int btn_container = R.id.btn_container;

  /**
   * login is the view id, while LayoutIds.login is the layout with the same name, read from
   * R.layout.
   */
  public static final int login = R.id.login;

  public static final int lbl_loading = R.id.lbl_loading;

  public static final int lbl_source = R.id.lbl_source;
  public static final int lbl_target = R.id.lbl_target;
  public static final int source = R.id.source;
  public static final int target = R.id.target;
  public static final int linearLayout1 = R.id.linearLayout1;

  public static final int lblConfirm = R.id.lblConfirm;
  public static final int filter = R.id.filter;
  public static final int listView1 = R.id.listView1;
  public static final int sub_title = R.id.sub_title;
  public static final int popup_bottom = R.id.popup_bottom;
  public static final int popup_top = R.id.popup_top;
  public static final int action = R.id.action;
  public static final int lbl_action = R.id.lbl_action;
  public static final int type = R.id.type;
  public static final int lbl_type = R.id.lbl_type;
  /**
   * Short names such as message, text, button, btn and checkbox are each separate fields. btn is
   * not an alias of button, and checkbox is not an alias of checkBox1.
   */
  public static final int message = R.id.message;
  public static final int text = R.id.text;
  public static final int button = R.id.button;
  public static final int btn = R.id.btn;
  public static final int checkbox = R.id.checkbox;

  /**
   * header, status and footer are view ids, unrelated to StyleIds.Header, StyleIds.Footer or
   * LayoutIds.status. Java also treats Header and header as different names.
   */
  public static final int header = R.id.header;
  public static final int status = R.id.status;
  public static final int edit = R.id.edit;
  public static final int spinner = R.id.spinner;
  public static final int progressbar = R.id.progressbar;
  public static final int lbl_subtitle = R.id.lbl_subtitle;
  public static final int content_zone = R.id.content_zone;
  public static final int secondary_header = R.id.secondary_header;
  public static final int footer = R.id.footer;
  public static final int root = R.id.root;

  /**
   * day_pto_type differs from pto_type and type_day further down, and each reads its own R.id
   * field.
   */
  public static final int day_pto_type = R.id.day_pto_type;
  public static final int num_days = R.id.num_days;
  public static final int lbl_break_pto_type = R.id.lbl_break_pto_type;
  public static final int tableLayout1 = R.id.tableLayout1;
  public static final int linearLayout2 = R.id.linearLayout2;
  public static final int text_current = R.id.text_current;
  public static final int new_duration = R.id.new_duration;
  public static final int text_new = R.id.text_new;
  /**
   * tableRow1, tableRow2 and tableRow3 are declared in different places in this class, and that
   * placement does not affect their values.
   */
  public static final int tableRow3 = R.id.tableRow3;
  public static final int edit_new = R.id.edit_new;
  public static final int text_new2 = R.id.text_new2;
  public static final int edit_new2 = R.id.edit_new2;

  public static final int linearLayout3 = R.id.linearLayout3;
  public static final int linearLayout4 = R.id.linearLayout4;
  public static final int tracks = R.id.tracks;
  public static final int server = R.id.server;
  public static final int port = R.id.port;
  /**
   * view_switcher, switcher, signature_switcher and flipper are four separate fields.
   */
  public static final int view_switcher = R.id.view_switcher;
  /**
   * next and next1 through next5 are separate ids, as are prev and prev2 through prev4, so code
   * that steps through numbered fields must name each one.
   */
  public static final int next = R.id.next;
  public static final int stop = R.id.stop;

  /**
   * start and stop are separate from start_date, start_time, text_start and text_stop.
   */
  public static final int start = R.id.start;
  public static final int text_start = R.id.text_start;
  public static final int text_stop = R.id.text_stop;
  public static final int text_work = R.id.text_work;
  public static final int sched_work = R.id.sched_work;
  public static final int sched_date = R.id.sched_date;
  public static final int button1 = R.id.button1;
  public static final int text1 = R.id.text1;

  public static final int status_list = R.id.status_list;
  public static final int edit_auto = R.id.edit_auto;
  public static final int spinner_auto = R.id.spinner_auto;
  public static final int autocomplete = R.id.autocomplete;
  public static final int month = R.id.month;
  public static final int year = R.id.year;
  public static final int text_secondary = R.id.text_secondary;


  /**
   * ascending and descending are separate fields, so code checking for one must compare against
   * that constant.
   */
  public static final int ascending = R.id.ascending;
  public static final int descending = R.id.descending;

  /**
   * The user_status and job_status groups each have top, middle and bottom ids plus text ids, and
   * every one is its own R.id field.
   */
  public static final int user_status_top = R.id.user_status_top;
  public static final int user_status = R.id.user_status;
  public static final int user_status_bottom = R.id.user_status_bottom;
  public static final int job_status_top = R.id.job_status_top;
  public static final int job_status = R.id.job_status;
  public static final int job_status_bottom = R.id.job_status_bottom;
  public static final int status_divider = R.id.status_divider;
  public static final int text_user_status = R.id.text_user_status;
  public static final int text_job_staus = R.id.text_job_staus;
  public static final int text_user_top_left = R.id.text_user_top_left;
  public static final int text_user_top_right = R.id.text_user_top_right;
  public static final int text_job_top_left = R.id.text_job_top_left;
  public static final int text_job_top_right = R.id.text_job_top_right;
  public static final int text_results = R.id.text_results;
  public static final int tech_selection = R.id.tech_selection;
  public static final int assist_title = R.id.assist_title;
  public static final int status_confirm = R.id.status_confirm;
  public static final int tech_spinner = R.id.tech_spinner;
  public static final int status_cancel = R.id.status_cancel;
  public static final int truckid_label = R.id.truckid_label;
  public static final int truck_id = R.id.truck_id;
  public static final int truck_manual_entry = R.id.truck_manual_entry;
  public static final int truck_manual = R.id.truck_manual;
  public static final int lblcurrent = R.id.lblcurrent;
  public static final int lbl_results = R.id.lbl_results;
  public static final int next1 = R.id.next1;
  /**
   * step1 to step5 and the step2_title to step4_title ids are separate fields spread across the
   * class rather than kept together.
   */
  public static final int step1 = R.id.step1;
  public static final int survey_list = R.id.survey_list;
  public static final int prev2 = R.id.prev2;
  public static final int linearLayout5 = R.id.linearLayout5;
  /**
   * signature_view and first_signature_view differ from signature near the end.
   * LayoutIds.signature is the R.layout value with that name.
   */
  public static final int signature_view = R.id.signature_view;
  public static final int signature_switcher = R.id.signature_switcher;
  public static final int print_receipt = R.id.print_receipt;
  public static final int clear_sig = R.id.clear_sig;
  public static final int next2 = R.id.next2;
  public static final int first_signature_view = R.id.first_signature_view;
  public static final int step2 = R.id.step2;
  public static final int done = R.id.done;
  public static final int manual_edit = R.id.manual_edit;
  public static final int step2_title = R.id.step2_title;
  public static final int next3 = R.id.next3;
  public static final int receipt_accept = R.id.receipt_accept;
  public static final int receipt_text = R.id.receipt_text;
  public static final int step3 = R.id.step3;
  public static final int step3_title = R.id.step3_title;
  public static final int terms_accept = R.id.terms_accept;
  public static final int step4 = R.id.step4;
  public static final int step4_title = R.id.step4_title;
  public static final int conditions_text = R.id.conditions_text;
  public static final int next4 = R.id.next4;
  public static final int edit_current = R.id.edit_current;
  public static final int checkBox1 = R.id.checkBox1;
  public static final int scroller = R.id.scroller;
  public static final int show_survey = R.id.show_survey;
  public static final int prev4 = R.id.prev4;
  public static final int date = R.id.date;
  public static final int reason_row = R.id.reason_row;
  public static final int subject = R.id.subject;
  /**
   * nav_text, nav_w, nav_primary and nav_secondary are view ids, not the nav_row, nav_list or
   * nav_dot layout ids in LayoutIds.
   */
  public static final int nav_text = R.id.nav_text;
  public static final int nav_w = R.id.nav_w;
  public static final int nav_primary = R.id.nav_primary;
  public static final int nav_secondary = R.id.nav_secondary;
  public static final int row_img = R.id.row_img;
  public static final int textView3 = R.id.textView3;

  public static final int dot_container = R.id.dot_container;

  public static final int text_desc = R.id.text_desc;
  public static final int text_lang = R.id.text_lang;
  public static final int decline = R.id.decline;
  public static final int language = R.id.language;
  public static final int lbl = R.id.lbl;
  public static final int description = R.id.description;
  public static final int email = R.id.email;

  public static final int days_layout = R.id.days_layout;
  public static final int starting_date = R.id.starting_date;
  public static final int lbl_starting = R.id.lbl_starting;
  /**
   * arrow_up and arrow_down here are view ids, while DrawableIds has fields with the same names
   * read from R.drawable.
   */
  public static final int arrow_up = R.id.arrow_up;
  public static final int arrow_down = R.id.arrow_down;

  public static final int type_day = R.id.type_day;
  public static final int lbl_num_days = R.id.lbl_num_days;

  public static final int switcher = R.id.switcher;
  public static final int type_break = R.id.type_break;
  public static final int available = R.id.available;
  public static final int lbl_available = R.id.lbl_available;

  public static final int days_back = R.id.days_back;

  public static final int lbl_days_back = R.id.lbl_days_back;
  public static final int days_forward = R.id.days_forward;
  public static final int lbl_days_ahead = R.id.lbl_days_ahead;

  public static final int forward = R.id.forward;

  public static final int forward_plus = R.id.forward_plus;
  public static final int forward_minus = R.id.forward_minus;


  public static final int radioGroup1 = R.id.radioGroup1;


  /**
   * LinearLayout01 and linearLayout1 are different fields because Java names are case-sensitive.
   * The same holds for TableRow01 and tableRow1, and for TableLayout02 and tableLayout1.
   */
  public static final int LinearLayout01 = R.id.LinearLayout01;
  public static final int title = R.id.title;
  /**
   * icon is a view id, while DrawableIds.icon and RawIds.icon read R.drawable and R.raw, so the
   * three hold unrelated values.
   */
  public static final int icon = R.id.icon;

  public static final int tableRow1 = R.id.tableRow1;

  public static final int lbl_server = R.id.lbl_server;
  public static final int lbl_userid = R.id.lbl_userid;
  public static final int lbl_password = R.id.lbl_password;

  /**
   * current, lbl_current, lblcurrent and edit_current are four separate fields.
   */
  public static final int current = R.id.current;
  public static final int equiptableRow2 = R.id.equiptableRow2;
  public static final int equiphitcom_label = R.id.equiphitcom_label;
  public static final int comment = R.id.comment;
  public static final int returnReasonCom = R.id.returnReasonCom;

  public static final int pto_type = R.id.pto_type;
  public static final int lbl_pto_type = R.id.lbl_pto_type;
  public static final int start_date = R.id.start_date;
  public static final int lbl_start_date = R.id.lbl_start_date;
  public static final int end_date = R.id.end_date;
  public static final int lbl_end_date = R.id.lbl_end_date;
  public static final int lbl_status = R.id.lbl_status;
  public static final int lbl_duration = R.id.lbl_duration;

  /**
   * count2, count3 and count4 are separate ids, declared in two different places in this class.
   */
  public static final int count3 = R.id.count3;
  public static final int count2 = R.id.count2;

  /**
   * From RelativeLayout01 down, the fields are in ASCII order, with capitalized names first and
   * textView2 before text_primary. This is only declaration order and changes no value.
   */
  public static final int RelativeLayout01 = R.id.RelativeLayout01;
  public static final int TableLayout02 = R.id.TableLayout02;
  public static final int TableRow01 = R.id.TableRow01;
  public static final int TableRow02 = R.id.TableRow02;
  public static final int TableRow03 = R.id.TableRow03;
  public static final int TableRow05 = R.id.TableRow05;
  public static final int TableRow06 = R.id.TableRow06;
  /**
   * add, apply, save, send, resend and reply are each their own field, and none aliases another.
   */
  public static final int add = R.id.add;
  public static final int apply = R.id.apply;
  public static final int break_layout = R.id.break_layout;
  public static final int count4 = R.id.count4;
  public static final int done2 = R.id.done2;
  /**
   * end_time, end_date, start_time and start_date are four separate fields, each mirroring R.id.
   */
  public static final int end_time = R.id.end_time;
  public static final int flipper = R.id.flipper;
  public static final int lbl_comment = R.id.lbl_comment;
  public static final int lbl_current = R.id.lbl_current;
  public static final int lbl_end_time = R.id.lbl_end_time;
  public static final int lbl_new = R.id.lbl_new;
  public static final int lbl_port = R.id.lbl_port;
  public static final int lbl_start_time = R.id.lbl_start_time;
  public static final int lbl_title = R.id.lbl_title;
  public static final int linearLayout22 = R.id.linearLayout22;
  public static final int list_reconciled = R.id.list_reconciled;
  public static final int next5 = R.id.next5;
  public static final int odometer_row = R.id.odometer_row;
  /**
   * ok_cancel and yes_no are ids in their own right, not combinations of ok, cancel, yes and no.
   */
  public static final int ok_cancel = R.id.ok_cancel;
  public static final int prev = R.id.prev;
  public static final int prev3 = R.id.prev3;
  public static final int reply = R.id.reply;
  public static final int required_equip = R.id.required_equip;
  public static final int resend = R.id.resend;
  public static final int save = R.id.save;
  public static final int send = R.id.send;
  public static final int show = R.id.show;
  public static final int signature = R.id.signature;
  public static final int start_time = R.id.start_time;
  public static final int status_choice = R.id.status_choice;
  public static final int step5 = R.id.step5;
  public static final int tableRow2 = R.id.tableRow2;
  public static final int textView2 = R.id.textView2;
  public static final int text_primary = R.id.text_primary;
  public static final int text_verify = R.id.text_verify;
  public static final int title_reconciled = R.id.title_reconciled;
  /**
   * travel_duration and new_duration are distinct ids.
   */
  public static final int travel_duration = R.id.travel_duration;
  public static final int view_modes = R.id.view_modes;
  public static final int workorder_filter = R.id.workorder_filter;
  /**
   * Being last has no special meaning, and a new id can be declared anywhere in the class.
   */
  public static final int yes_no = R.id.yes_no;
}
