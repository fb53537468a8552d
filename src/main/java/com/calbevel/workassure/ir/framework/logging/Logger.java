/*
 * Caches named loggers in a shared map, and every logger writes through one static FileAppender;
 * the static block registers a Root logger with a default appender labelled with the Android
 * version name. The appender is opened lazily on the first log call and reopened only after
 * closeAppender resets the flag. If opening fails, the error goes to logcat and later appends are
 * dropped because the appender stays unopened.
 */
package com.calbevel.workassure.ir.framework.logging;

import android.util.Log;

import com.calbevel.workassure.ir.framework.util.Toaster;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

/***
 * Logger - Used to log information about the application for Android App
 * built using I & R Framework.
 */
public final class Logger {

    private static final String TAG = "I&R.Logger";

    // Log Levels
    private static final String INFO_LEVEL = "INFO";

    private static final String WARN_LEVEL = "WARN";

    private static final String ERROR_LEVEL = "ERROR";

    // Key for Root Logger (singleton)
    private static final String ROOT_NAME = "Root";

    // All Loggers created in the application.
    private static ConcurrentHashMap loggers = new ConcurrentHashMap(43);

    // Logger Name
    private String loggerName;

    // Appender to use to write log output.
    private static FileAppender appender;

    // Indicates that the appender still has to be opened.
    private static boolean appenderNeedsOpen = true;

    private static final char OPEN_BRACKET = '[';

    private static final char CLOSE_BRACKET = ']';

    /**
     * Initialized before the static block runs, since static initializers execute in textual
     * order; if the block came first, setAppender would receive null and throw.
     */
    private static FileAppender defaultAppender = new FileAppender( "Android "
            + Toaster.getVersionName() );

    // Registers the root logger with the default appender
    static {
        // The root logger has no name, so its lines carry no name prefix in the formatted output.
        Logger rLogger = new Logger();
        setAppender( defaultAppender );
        loggers.put( ROOT_NAME, rLogger );
    }

    // -------------------------------------------------------------------------
    // Empty Constructor
    // -------------------------------------------------------------------------

    private Logger() {
    }

    private Logger(String name) {
        this.loggerName = name;
    }

    // -------------------------------------------------------------------------
    // Visibility MODIFIERS: public | protected
    // -------------------------------------------------------------------------

    public static Logger getRoot() {
        return (Logger) loggers.get( ROOT_NAME );
    }

    /**
     * Synchronized so two threads asking for the same new name cannot both create and store a
     * logger; setAppender re-applies the shared appender rather than giving each logger its own.
     */
    public static synchronized Logger getLogger(String loggerName) {
        Logger newLogger = (Logger) loggers.get( loggerName );
        if (newLogger == null) {
            newLogger = new Logger( loggerName );
            setAppender( appender );
            loggers.put( loggerName, newLogger );
        }
        return newLogger;
    }

    private void log(String level, Object message, Throwable error) {
        try {

            // The flag is cleared even when opening fails, so a failed open is tried only once and
            // not on every call.
            if (appenderNeedsOpen) {
                try {
                    appender.open();
                } catch (IOException e2) {
                    Log.e( TAG, "Failed to open the log. " + e2 );
                } catch (Exception e3) {
                    Log.e( TAG, "Failed to open the log. " + e3 );
                }
                appenderNeedsOpen = false;
            }

            // Exceptions from appending are caught and printed, so logging does not throw them to
            // the caller.
            appender.append( loggerName, level, message, error );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // -------------------------------------------------------------------------
    // Visibility MODIFIERS: private
    // -------------------------------------------------------------------------
    private static void openAppender() throws FileNotFoundException {
        appender.open();
    }

    private String getName() {
        return this.loggerName;
    }

    // -------------------------------------------------------------------------
    // Utility Methods
    // -------------------------------------------------------------------------


    private static void setAppender(FileAppender appender) {
        // Rejects null so log can use the static appender without checking it.
        if (appender == null) {
            throw new IllegalArgumentException(
                    "Appender not allowed to be null" );
        }
        Logger.appender = appender;
    }

    private void info(Object message) {
        log( INFO_LEVEL, message, null );
    }

    public final void warn(Object message) {
        log( WARN_LEVEL, message, null );
    }

    private void warnSilently(Object message) {
        log( WARN_LEVEL, message, null );
    }

    public final void error(Object message) {
        // Passes a null cause, so no stack trace is written after the line.
        errorWithCause( message, null );
    }

    public final void errorWithCause(Object message, Throwable error) {
        log( ERROR_LEVEL, message, error );
    }

    private static void closeAppender() {
        appender.close();
        // Resetting the flag makes the next log call open the file again.
        appenderNeedsOpen = true;
    }

    @Override
    public final String toString() {
        // Gives the default identity string followed by the shared appender's string in brackets.
        return new StringBuffer().append( super.toString() ).append(
                OPEN_BRACKET ).append( appender ).append( CLOSE_BRACKET )
                .toString();
    }
}
