package com.calbevel.workassure.ir;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backoffice.BackOffice;

import com.calbevel.workassure.ir.businesslogic.api.InRService;
import com.calbevel.workassure.ir.ui.activities.LoginActivity;

import java.io.File;
import java.io.FileWriter;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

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

    public void stop() {
        if (backOffice != null) {
            backOffice.stop();
        }
    }

    /** Runs the main looper until the condition holds, letting the app's own threads work meanwhile. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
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
