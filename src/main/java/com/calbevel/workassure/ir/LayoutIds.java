/*
 * Mirrors layout ids from R.layout as public static final ints with matching names, giving other
 * code one place to refer to layouts. The class is final and holds only these constants. Each is
 * fixed when the class is initialized, or at compile time if its source field is a constant
 * expression.
 */
package com.calbevel.workassure.ir;

/**
 * Identifiers for static layout XML definitions used by the application
 */
public final class LayoutIds
{
  /**
   * login, server_ip, list, signature and status also exist in ViewIds, but those are read from
   * R.id. The two sets of values are independent, and because all are plain ints, a mix-up still
   * compiles.
   */
  public static final int login = R.layout.login;
  public static final int confirmation = R.layout.confirmation;
  public static final int change_eta = R.layout.change_eta;
  public static final int change_estimate = R.layout.change_estimate;
  public static final int error_popup = R.layout.error_popup;
  public static final int error_popup_footer = R.layout.error_popup_footer;
  public static final int pto_request = R.layout.pto_request;
  public static final int change_password = R.layout.change_password;
  public static final int date_range = R.layout.date_range;
  /**
   * popup shares its name with DrawableIds.popup, which is read from R.drawable, so the two fields
   * can hold different values.
   */
  public static final int popup = R.layout.popup;
  public static final int status_popup = R.layout.status_popup;
  public static final int multiselect_popup = R.layout.multiselect_popup;
  public static final int server_ip = R.layout.server_ip;
  public static final int main = R.layout.main;
  public static final int master_data = R.layout.master_data;
  public static final int move = R.layout.move;
  public static final int truck_status = R.layout.truck_status;
  public static final int outage = R.layout.outage;
  /**
   * These list and spinner item ids come from this package's R.layout, because the unqualified R
   * resolves within com.calbevel.workassure.ir when there is no import. They are not the
   * platform's layouts of similar name.
   */
  public static final int simple_list_item_single_choice = R.layout.simple_list_item_single_choice;
  public static final int simple_list_item_multi_choice = R.layout.simple_list_item_multi_choice;
  public static final int simple_spinner_item = R.layout.simple_spinner_item;
  public static final int inventory_header = R.layout.inventory_header;
  public static final int inventory_filter_header = R.layout.inventory_filter_header;
  public static final int message_compose_header = R.layout.message_compose_header;
  public static final int row_message = R.layout.row_message;
  public static final int message_view_header = R.layout.message_view_header;
  public static final int message_filter_header = R.layout.message_filter_header;
  public static final int customer_survey_header = R.layout.customer_survey_header;
  public static final int list = R.layout.list;
  public static final int action_item = R.layout.action_item;
  public static final int nav_row = R.layout.nav_row;
  public static final int nav_list = R.layout.nav_list;
  public static final int navigation = R.layout.navigation;
  public static final int nav_dot = R.layout.nav_dot;
  public static final int nav_dot_selected = R.layout.nav_dot_selected;
  public static final int schedule = R.layout.schedule;
  public static final int row_schedule = R.layout.row_schedule;
  public static final int row_reconcile = R.layout.row_reconcile;
  public static final int reconcile = R.layout.reconcile;
  public static final int row_autocomplete = R.layout.row_autocomplete;
  public static final int row_edit = R.layout.row_edit;
  public static final int row_checked = R.layout.row_checked;
  public static final int row_simple_checked = R.layout.row_simple_checked;
  public static final int row_err = R.layout.row_err;
  public static final int popup_date_selector = R.layout.popup_date_selector;
  public static final int popup_time_selector = R.layout.popup_time_selector;
  /**
   * The extra spaces before the equals sign here and in common_save_header and equip_return_reason
   * have no effect. Each still mirrors the R.layout field with its own name.
   */
  public static final int customer_email  = R.layout.customer_email;
  public static final int box_hit = R.layout.box_hit;
  public static final int returnreasoncomment = R.layout.returnreasoncomment;
  public static final int common_save_header  = R.layout.common_save_header;
  public static final int equip_return_reason  = R.layout.equip_return_reason;
  /**
   * If R.layout lacks a field with any name used here, this class fails to compile, so dropping a
   * layout means dropping its line too.
   */
  public static final int logout = R.layout.logout;
  public static final int pto_withdraw = R.layout.pto_withdraw;
  public static final int row_cc_expiration = R.layout.row_cc_expiration;
  public static final int row_list = R.layout.row_list;
  public static final int signature = R.layout.signature;
  public static final int sort = R.layout.sort;
  public static final int status = R.layout.status;
}
