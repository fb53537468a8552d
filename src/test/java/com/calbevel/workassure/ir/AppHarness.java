package com.calbevel.workassure.ir;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import backoffice.BackOffice;

import com.calbevel.workassure.ir.businesslogic.api.InRService;
import com.calbevel.workassure.ir.ui.PopupHelper;
import com.calbevel.workassure.ir.ui.activities.LoginActivity;
import com.calbevel.workassure.ir.ui.views.ConfirmationDialog;
import com.calbevel.workassure.ir.ui.views.DateRangeDialog;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the host's part for runs and tests: starts the stand-in back office on 127.0.0.1, points the
 * app at it through /ACME/IP.INI on external storage (the setting the app reads at start), makes
 * InRService bindable as a phone would, and launches the launcher activity.
 */
public final class AppHarness {
    public BackOffice backOffice;
    public InRService service;

    public AppHarness startBackOffice() throws Exception {
        backOffice = new BackOffice(0, new File("stubs/backoffice/data")).start();
        File ini = new File(Environment.getExternalStorageDirectory(), "ACME/IP.INI");
        ini.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(ini)) {
            writer.write("IPAddress=127.0.0.1\nPort=" + backOffice.getPort() + "\n");
        }
        return this;
    }

    public LoginActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(InRService.class).create().get();
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, InRService.class), service.onBind(null));
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        idle();
        return login.get();
    }

    /**
     * Logs on as a user does: types the id and password on the login screen, taps Login, then
     * follows the screens the app starts (master data download; the date-range choice, if asked,
     * answered with OK) until the job list, which it returns (started and resumed).
     */
    public Activity logIn(LoginActivity login, String user, String password) {
        waitFor("the link to the back office", () -> screenText(login).contains("127.0.0.1"));
        ((EditText) login.findViewById(R.id.user_id)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return toJobList(login);
    }

    /** Follows the login screen's start of the master-data screen to the job list (date range: OK). */
    public static Activity toJobList(Activity login) {
        Activity masterData = follow(login);
        Intent[] next = new Intent[1];
        waitFor("the job list", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof DateRangeDialog && dialog.isShowing()) {
                dialog.findViewById(R.id.ok).performClick();
            }
            return (next[0] = shadowOf(masterData).getNextStartedActivity()) != null;
        });
        return start(next[0]);
    }

    /** Waits for the activity to start another one and starts that one as the host would. */
    public static Activity follow(Activity from) {
        Intent[] next = new Intent[1];
        waitFor("a screen started by " + from.getClass().getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return start(next[0]);
    }

    /** Starts (create, start, resume) the activity an intent names, or the one it resolves to. */
    public static Activity start(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        try {
            Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps, in its action area (right of the expand strip), the first row of the list that shows the text (waits for it). */
    public static void tapRow(Activity activity, String text) {
        waitFor("a row showing " + text, () -> row(activity, text) != null);
        ListView list = (ListView) activity.findViewById(R.id.listView1);
        View row = row(activity, text);
        int position = list.getPositionForView(row);
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, row.getTop() + 5, 0));
        list.performItemClick(row, position, position);
        idle();
    }

    /** The shown row of the activity's list whose texts include the text, or null. */
    public static View row(Activity activity, String text) {
        ListView list = (ListView) activity.findViewById(R.id.listView1);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder shown = new StringBuilder();
            collect(list.getChildAt(i), shown);
            if (shown.indexOf(text) >= 0) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Sets a field of an edit screen as the user does: taps its row, then types the value into the
     * text dialog that opens, or picks the option that shows it in the row's spinner.
     */
    public static void setField(Activity activity, String caption, String value) {
        ListView list = (ListView) activity.findViewById(R.id.listView1);
        View row = row(activity, caption + "\n");
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, position);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing() && dialog.findViewById(android.R.id.custom) != null) {
            EditText input = findView(dialog.getWindow().getDecorView(), EditText.class);
            input.setText(value);
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            return;
        }
        Object popup = ReflectionHelpers.getField(list.getAdapter(), "popup");
        if (popup != null && ((PopupHelper) popup).getShowing()) {
            // a multiple choice: tick each of the comma-separated values, then OK
            ListView choices = ReflectionHelpers.getField(list.getAdapter(), "popupList");
            for (String each : value.split(",")) {
                for (int i = 0; i < choices.getAdapter().getCount(); i++) {
                    StringBuilder shown = new StringBuilder();
                    collect(choices.getAdapter().getView(i, null, choices), shown);
                    if (shown.indexOf(each) >= 0) {
                        choices.performItemClick(null, i, i);
                    }
                }
            }
            ((View) ReflectionHelpers.getField(popup, "contentView")).findViewById(R.id.ok).performClick();
            idle();
            return;
        }
        choose(activity, caption, value);
    }

    /** Picks, in the spinner of the edit-list row that shows the caption, the option that shows the value. */
    public static void choose(Activity activity, String caption, String value) {
        Spinner spinner = (Spinner) row(activity, caption + "\n").findViewById(R.id.spinner);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            StringBuilder shown = new StringBuilder();
            collect(spinner.getAdapter().getView(i, null, spinner), shown);
            if (shown.indexOf(value) >= 0) {
                spinner.setSelection(i);
                spinner.getOnItemSelectedListener().onItemSelected(spinner, null, i, i);
                idle();
                return;
            }
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            collect(spinner.getAdapter().getView(i, null, spinner), all);
        }
        throw new AssertionError("no option " + value + " for " + caption + " in " + all);
    }

    static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks an item of the screen's options menu by its label. */
    public static void menu(Activity activity, String label) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (label.contentEquals(menu.getItem(i).getTitle())) {
                activity.onOptionsItemSelected(menu.getItem(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    /** Long-presses the list row that shows the text and picks the context-menu item with the label. */
    public static void contextMenu(Activity activity, String rowText, String label) {
        ListView list = (ListView) activity.findViewById(R.id.listView1);
        View row = row(activity, rowText);
        int position = list.getPositionForView(row);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        int[] id = {-1};
        ContextMenu menu = (ContextMenu) Proxy.newProxyInstance(ContextMenu.class.getClassLoader(), new Class<?>[] {ContextMenu.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("add") && args.length == 4 && label.contentEquals((CharSequence) args[3])) {
                        id[0] = (Integer) args[1];
                    }
                    return method.getReturnType().isInstance(proxy) ? proxy : null;
                });
        activity.onCreateContextMenu(menu, list, null);
        if (id[0] < 0) {
            throw new AssertionError("no context item " + label);
        }
        activity.onContextItemSelected(new RoboMenuItem(id[0]));
        idle();
    }

    /** Moves the current job to the status with the code through the status panel's job half, as the user does. */
    public static void jobStatus(Activity screen, String code) {
        screen.findViewById(R.id.job_status).performClick();
        Dialog statuses = ShadowDialog.getLatestDialog();
        ListView list = statuses.findViewById(R.id.status_list);
        waitFor("status " + code + " offered", () -> {
            for (int i = 0; i < list.getCount(); i++) {
                if (((com.calbevel.workassure.ir.framework.model.Lookup) list.getItemAtPosition(i)).getValue("Status").equals(code)) {
                    return list.performItemClick(null, i, i) || true;
                }
            }
            return false;
        });
        statuses.findViewById(R.id.status_confirm).performClick();
        idle();
    }

    /** Answers Yes on the confirmation the screen shows (e.g. before a delete). */
    public static void answerYes() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof ConfirmationDialog) || !dialog.isShowing()) {
            throw new AssertionError("no confirmation shown");
        }
        dialog.findViewById(R.id.yes).performClick();
        idle();
    }

    /** Opens the root menu (the navigation bar's W button) and taps the item that shows the label. */
    public static void tapRootMenu(Activity activity, String label) {
        activity.findViewById(R.id.nav_w).performClick();
        idle();
        if (!tapItem(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow(), label)) {
            throw new AssertionError("no root menu item " + label);
        }
    }

    /** Taps, in a navigation popup's list, the item that shows exactly the label; false if none does. */
    private static boolean tapItem(PopupWindow popup, String label) {
        ViewGroup items = (ViewGroup) popup.getContentView().findViewById(R.id.tracks);
        for (int i = 0; i < items.getChildCount(); i++) {
            StringBuilder shown = new StringBuilder();
            collect(items.getChildAt(i), shown);
            if (shown.toString().trim().equals(label)) {
                items.getChildAt(i).performClick();
                idle();
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the navigation bar's breadcrumb popups (the current screen's name first, then the levels
     * above it) and taps, in the first that lists it, the menu item that shows the label.
     */
    public static void tapBreadcrumb(Activity activity, String label) {
        for (int level : new int[] {R.id.nav_text, R.id.nav_secondary, R.id.nav_primary}) {
            if (activity.findViewById(level).getVisibility() != View.VISIBLE) {
                continue;
            }
            activity.findViewById(level).performClick();
            idle();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (tapItem(popup, label)) {
                return;
            }
            popup.dismiss();
        }
        throw new AssertionError("no breadcrumb item " + label);
    }

    /** Reaches a screen as the user does: taps each label in the breadcrumb popups and follows the screen it starts. */
    public static Activity navigate(Activity from, String... labels) {
        for (String label : labels) {
            tapBreadcrumb(from, label);
            from = follow(from);
        }
        return from;
    }

    public void stop() {
        if (backOffice != null) {
            backOffice.stop();
        }
    }

    /** Runs the main looper until the condition holds, letting the app's own threads work meanwhile. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // The app's timers (in-queue throttle, heartbeat, NAK) run on the looper clock: move it on, at twice real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown views of an activity's window, one per line. */
    public static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    /** The texts of the shown views of a dialog's window, one per line. */
    public static String dialogText(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    /** The texts of a dialog's shown views, one per line. */
    public static String screenText(Dialog dialog) {
        View window = dialog.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        window.layout(0, 0, 480, window.getMeasuredHeight());
        StringBuilder text = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
