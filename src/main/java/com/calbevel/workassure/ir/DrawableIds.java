/*
 * Exposes drawable resource ids as public static final int fields, each taken from the field of
 * the same name in R.drawable, so other code can write DrawableIds.x instead of R.drawable.x.
 * Every value is set once, either when the class is initialized or at compile time if the source
 * field is a constant expression. After that nothing can change it. The icon line spells out the
 * package of R, but with no import present it names the same class the other lines use.
 */
package com.calbevel.workassure.ir;

/**
 * Reference class for graphic resources
 */
public final class DrawableIds
{

  // Application Icon
  public static final int icon = com.calbevel.workassure.ir.R.drawable.icon;

  // Navigation Buttons
  public static final int navbutton = R.drawable.navbutton;

  public static final int asterisk_orange = R.drawable.asterisk_orange;
  public static final int drawer_down = R.drawable.drawer_down;

  // General Images
  public static final int popup = R.drawable.popup;
  /**
   * This popup is a drawable id, while LayoutIds.popup is read from R.layout. Both are plain ints,
   * so passing one where the other is meant still compiles.
   */
  public static final int popup2 = R.drawable.popup2;
  public static final int warning = R.drawable.warning;
  public static final int progress = R.drawable.progress;

  /**
   * arrow_up and arrow_down share their names with fields in ViewIds that come from R.id, so the
   * same name does not mean the same value.
   */
  public static final int arrow_up = R.drawable.arrow_up;
  public static final int arrow_down = R.drawable.arrow_down;
  public static final int connect = R.drawable.connect;
  public static final int disconnect = R.drawable.disconnect;

  // Menu/Action bar Images
  public static final int sym_action_add = R.drawable.sym_action_add;
  public static final int sym_action_remove = R.drawable.sym_action_remove;

  public static final int action_item_btn = R.drawable.action_item_btn;
  public static final int action_item_hilight = R.drawable.action_item_hilight;
  public static final int action_item_selected = R.drawable.action_item_selected;
  // Notification Bar Icons
  public static final int notif = R.drawable.notif;
  public static final int notif_warning = R.drawable.notif_warning;
  public static final int notif_message = R.drawable.notif_message;
  public static final int notif_high = R.drawable.notif_high;
  public static final int high_importance = R.drawable.high_importance;
  public static final int low_importance = R.drawable.low_importance;

  // Backgrounds
  public static final int popup_panel = R.drawable.popup_panel;
  public static final int popup_panel_top = R.drawable.popup_panel_top;
  /**
   * If R.drawable has no field with a name used here, this class will not compile, so each line
   * must be removed together with its source field.
   */
  public static final int list_row = R.drawable.list_row;
  public static final int list_header_row = R.drawable.list_header_row;
  public static final int background_login = R.drawable.background_login;
  public static final int background_row = R.drawable.background_row;
  public static final int background_row_over = R.drawable.background_row_over;
  public static final int background_row_dark = R.drawable.background_row_dark;
  public static final int background_header = R.drawable.background_header;
  public static final int background_footer = R.drawable.background_footer;
  public static final int background_status = R.drawable.background_status;
  public static final int background_blue_dark = R.drawable.background_blue_dark;
  public static final int cog = R.drawable.cog;
  public static final int pencil = R.drawable.pencil;
  public static final int accept = R.drawable.accept;
  public static final int link_break = R.drawable.link_break;
  public static final int link = R.drawable.link;
  public static final int bullet_red = R.drawable.bullet_red;
  public static final int missed = R.drawable.missed;
  public static final int w = R.drawable.w;
}
