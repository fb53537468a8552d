package com.calbevel.workassure.ir.framework.logging;

import android.util.Log;

import com.calbevel.workassure.ir.framework.model.ContextKind;
import com.calbevel.workassure.ir.framework.model.ExceptionDetail;
import com.calbevel.workassure.ir.persistence.PersistentStorage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

/***
 * The FileAppender writes formatted log lines to the log file and starts a new
 * file once the current one grows past the size limit.
 */
public final class FileAppender {

    private LogFormatter formatter = null;

    private PrintWriter writer = null;

    private boolean opened = false; // Indicator that the file is opened or not.

    /**
     * Passed to openOutput on every open. Once rollOver sets it false, nothing in this class sets
     * it back.
     */
    private boolean append = true; // Indicates whether to append to the same

    // log, or start a new one.

    private long bytesWritten = 0; // Indicates the number of bytes written to

    // the current file - so far.

    private long maxFileSize = 100 * 1024; // Maximum number of bytes per log

    // file, after which a new file will
    // be started.

    private static final String LOG_FILE_PATH = "log/IR.log";

    private static final String TAG = "IRlog.FileAppender";

    private static final String DATE_PATTERN = "HH:mm:ss:SS";

    private String version;

    /**
     * The version appears in the header line written to each new log file.
     */
    public FileAppender(String version) {
        formatter = new LogFormatter();
        this.version = version;
    }

    /**
     * Create the LogFile, if it already exists, then attempt to append.
     * 
     * @param recurse
     * @throws FileNotFoundException
     */
    private void openFile(boolean recurse) throws FileNotFoundException {
        // Cleared first, so a failed stream creation leaves the appender closed and append() a
        // no-op.
        opened = false;

        File _file = getLogFile();
        OutputStream _Stream = createStream();

        if (_Stream != null) {
            writer = new PrintWriter(_Stream);
            opened = true;
            // The header is written here only for an empty file on a plain open. rollOver passes
            // recurse=true and writes its own header after resetting the count.
            if (_file.length() == 0 && !recurse) {
                writeHeader();
            }
        } else {
            Log.e(TAG, "Failed to create the log file (no _Stream)");
        }
    }

    private void writeHeader() {
        append("Logger", "INFO", "File Opened - Product Version :: " + version,
                null);
    }

    /**
     * Resets the Log file to a new zero length file once the size limit is
     * passed. An IOException while doing so is not thrown on.
     */
    private synchronized void rollOver() {
        // The limit is checked again here, inside the lock.
        if (bytesWritten > maxFileSize) {
            try {

                // Order matters. Close the old writer, reopen with append off, and zero the count
                // before the header, so that the header's length counts toward the new file.
                close();
                append = false;
                openFile(true);
                bytesWritten = 0;

                writeHeader();

            } catch (IOException e3) {

                // openFile's FileNotFoundException ends here and is not thrown on; it is reported to logcat.
                Log.e(TAG, "IOException while Resetting File " + LOG_FILE_PATH, e3);
                ExceptionDetail detail = new ExceptionDetail(
                        "IOException while Resetting File ", e3);
                detail.putContext(ContextKind.CLASS_METHOD,
                        "FileAppender/ResetLogFile()");
                detail.putContext(ContextKind.INSTANCE_VARS, "FileName="
                        + LOG_FILE_PATH);
            }
        }
    }

    private void countBytes(String message) {
        // Counts chars, not encoded bytes.
        bytesWritten += message.length();
    }

    private OutputStream createStream() throws FileNotFoundException {

        OutputStream logStream = null;
        logStream = PersistentStorage.INSTANCE.openOutput(LOG_FILE_PATH,
                this.append);
        return logStream;
    }

    private static File getLogFile() {
        File _file;
        _file = PersistentStorage.INSTANCE.getFile(LOG_FILE_PATH);
        return _file;
    }

    // -------------------------------------------------------------------------
    // Visibility Level:Public
    // -------------------------------------------------------------------------

    public final void open() throws FileNotFoundException {
        openFile(false);
        bytesWritten = getLogFile().length();
    }

    public final void append(String loggerName, String level, Object message,
                             Throwable e) {
        // When the file is not open the line is dropped silently; only a null formatter is
        // reported to logcat.
        if (opened && formatter != null && writer != null) {
            // format message!
            String messageStr = formatter.format(loggerName, level, message, e);
            // Counts chars of the formatted line only, leaving out the line separator and any
            // stack trace. With maxFileSize = 100 * 1024 = 102,400, the roll-over follows the
            // first line that pushes the count past 102,400, after that line is written.
            bytesWritten += messageStr.length();

            writer.println(messageStr);
            if (e != null) {
                e.printStackTrace(writer);
            }
            // Flushed on every line, so nothing stays buffered in the writer.
            writer.flush();
            if (bytesWritten > maxFileSize) {
                rollOver();
            }
            if (e != null) {
                // The throwable's trace also goes to standard error, after the file copy.
                e.printStackTrace();
            }
        } else if (formatter == null) {
            Log.e(TAG, "Log Formatter is null");
        }
    }

    /**
     * Only closes the writer; opened and writer keep their values until the next openFile.
     */
    public final void close() {
        Log.i(TAG, "Closing the FileAppender");
        if (writer != null) {
            writer.close();
        }
    }

    // -------------------------------------------------------------------------
    // Visibility Level: Private
    // -------------------------------------------------------------------------

    private void setAppend(boolean append) {
        this.append = append;
    }

    private boolean isOpen() {
        return opened;
    }
}
