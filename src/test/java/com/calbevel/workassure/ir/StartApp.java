package com.calbevel.workassure.ir;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start under its host: the stand-in back office on 127.0.0.1, then the launcher
 * activity with InRService bound; prints what the screen shows. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppHarness app = new AppHarness().startBackOffice();
        Activity login = app.launch();
        AppHarness.waitFor("the server status", () -> AppHarness.screenText(login).contains("127.0.0.1"));
        System.out.println("=== " + login.getTitle() + " ===\n" + AppHarness.screenText(login) + "===");
        app.stop();
    }
}
