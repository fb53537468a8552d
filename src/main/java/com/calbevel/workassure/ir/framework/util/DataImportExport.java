/*
 * Copies the app's internal files directory to its app-specific external storage directory, or
 * back again, and reports the outcome with a toast and a log line. exportData and importData check
 * the external storage state, reset the copyFailed flag and call copyRecursive. copyRecursive
 * deletes each destination before copying, so the destination ends up mirroring the source.
 * copyFile records errors in copyFailed, which then picks the failure or completion message. The
 * Context comes from the ProtocolRegistry status tracker when the object is built.
 */
package com.calbevel.workassure.ir.framework.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.calbevel.workassure.ir.ProtocolRegistry;
import com.calbevel.workassure.ir.ui.PhraseHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/** File import export based on SDCard */
public final class DataImportExport {
  /**
   * These phrases are resolved once, when the class initializes, with the English text as the
   * fallback.
   */
  private static final String importFailedMessage = PhraseHelper.getPhrase("MsgErrImportFailed", "Import failed..SDCard is not mounted");
  private static final String exportFailedMessage = PhraseHelper.getPhrase("MsgErrExportFailed", "Export failed..SDCard is not mounted");
  private static final String exportReadOnlyMessage = PhraseHelper.getPhrase("MsgErrExternalStorageReadOnly" , "Export failed..External storage is Read Only");
  private static final String exportCompletedMessage = PhraseHelper.getPhrase("MsgInfoExportComplete", "Export completed");
  private static final String importCompletedMessage = PhraseHelper.getPhrase("MsgInfoImportComplete", "Import completed");

  private Context context;
  /**
   * Set when a file fails to copy, so the run reports failure rather than completion.
   */
  private boolean copyFailed;

  public DataImportExport() {
    ProtocolRegistry.getInstance();
    this.context = ProtocolRegistry.getStatusTracker().getContext();
  }

  //method to export folder from internal->external
  public final void exportData() {
    final String ExpSdState = Environment.getExternalStorageState();
    // If getExternalDir returns null, copyRecursive copies nothing and copyFailed stays false.
    final File sd = getExternalDir();
    final File ExportSrcDir = context.getFilesDir();

    //now look for the SDCard
    if (Environment.MEDIA_MOUNTED.equals(ExpSdState)) {
      //copy files to external memory
      Log.w("Import/Export", "Exporting from " + ExportSrcDir + " to " + sd);
      // Reset before each run because copyFile only ever sets the flag to true.
      copyFailed = false;
      // The external directory is deleted first, so external files that are not in the internal
      // directory are removed.
      copyRecursive(ExportSrcDir, sd);
      final String message = copyFailed ? exportFailedMessage : exportCompletedMessage;
      showMessage(message);
      Log.w("Import/Export", message);

    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(ExpSdState)) {
      //Read only. Cant export
      showMessage(exportReadOnlyMessage);
      Log.w("Import/Export", exportReadOnlyMessage);
    } else {
      //catch other states
      showMessage(exportFailedMessage);
      Log.w("Import/Export", exportFailedMessage);

    }
  }

  //method to import from external-> internal
  public final void importData() {
    final String ImpSdState = Environment.getExternalStorageState();
    final File ImportSrcDir = getExternalDir();
    final File ImportDestDir = context.getFilesDir();

    //now look for the SDCard
    if (Environment.MEDIA_MOUNTED.equals(ImpSdState) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(ImpSdState)) {
      //copy files to internal memory
      Log.w("Import/Export", "Importing from " + ImportSrcDir + " to " + ImportDestDir);
      copyFailed = false;
      // The internal files directory is deleted and rebuilt from the external copy, so internal
      // files that are missing from that copy are removed.
      copyRecursive(ImportSrcDir, ImportDestDir);
      final String message = copyFailed ? importFailedMessage : importCompletedMessage;
      showMessage(message);
      Log.w("Import/Export", message);

    } else {//catch other states
      showMessage(importFailedMessage);
      Log.w("Import/Export", importFailedMessage);
    }
  }

  private File getInternalDir() {
    return context.getFilesDir();
  }

  private File getExternalDir() {
    File retVal;

    try {
      // Build.VERSION.SDK is the API level as a string. Level 8 and above has getExternalFilesDir;
      // older levels build the same path by hand. Any exception, including a parse failure, is
      // logged and yields null.
      if ((new Integer(Build.VERSION.SDK)).intValue() >= 8) {
        retVal = context.getExternalFilesDir(null);
      } else {
        retVal = getLegacyExternalDir();
      }
    } catch (Exception ex) {
      //return null on failure
      Log.w("Import/Export: GetExternalDir()", ex.toString());
      retVal = null;
    }

    return retVal;
  }

  private File getLegacyExternalDir() {
    final String packageName = context.getPackageName();
    // Builds the Android/data/<package>/files layout under external storage; mkdirs also creates
    // any missing parent directories.
    final String extMountPoint = Environment.getExternalStorageDirectory() + "/Android/data/" + packageName + "/files";
    final File usePath = new File(extMountPoint);
    usePath.mkdirs();

    return usePath;
  }

  /**
   * Deletes dest before anything else, then recreates directories and recurses into each entry, so
   * every destination subtree ends up matching the source. A null or missing source leaves dest
   * untouched.
   */
  private void copyRecursive(File src, File dest) {
    if (src != null && dest != null) {
      if (src.exists()) {
        deleteRecursive(dest);

        if (src.isDirectory()) {
          if (!dest.exists()) {
            dest.mkdir();
          }
          final String[] listing = src.list();
          for (String element : listing) {
            copyRecursive(new File(src, element), new File(dest, element));
          }
        } else {
          // A file copied onto an existing directory goes inside it under the source's name.
          if (dest.isDirectory()) {
            copyFile(src, new File(dest, src.getName()));
          } else {
            copyFile(src, dest);
          }
        }
      }
    }
  }

  /**
   * ISO-8859-1 maps each byte 0–255 to one char and back, so binary content survives the
   * Reader/Writer round trip. Errors are logged and recorded in copyFailed, not thrown, so one
   * failed file does not stop the others.
   */
  private void copyFile(File src, File dest) {

    InputStreamReader in = null;
    OutputStreamWriter out = null;
    try {
      if (src != null && dest != null) {
        if (src.exists()) {
          in = new InputStreamReader(new FileInputStream(src), "ISO-8859-1");
          out = new OutputStreamWriter(new FileOutputStream(dest), "ISO-8859-1");
          // Copies in chunks of 1024 chars; under ISO-8859-1 each char is one byte.
          final char[] buf = new char[1024];
          int len;
          while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
          }
        }
      }
    } catch (FileNotFoundException ex) {
      Log.e("Import/Export CopyFile()", ex.getMessage());
      copyFailed = true;
    } catch (UnsupportedEncodingException ex) {
      Log.e("Import/Export CopyFile()", ex.getMessage());
      copyFailed = true;
    } catch (IOException ex) {
      Log.e("Import/Export CopyFile()", ex.getMessage());
      copyFailed = true;
    } finally {
      // A failed close also marks the run as failed, because closing the writer flushes its
      // remaining output.
      try {
        if (in != null) {
          in.close();
        }

        if (out != null) {
          out.close();
        }
      } catch (IOException ex2) {
        Log.w("Import/Export CopyFile()", ex2.toString());
        copyFailed = true;
      }
    }
  }

  //delete dir recursively
  private void deleteRecursive(File folder) {
    // Children are deleted first because File.delete fails on a directory that is not empty.
    if (folder != null) {
      if (folder.exists()) {
        if (folder.isDirectory()) {
          final File[] files = folder.listFiles();
          for (File file : files) {
            deleteRecursive(file);
          }
        }
        folder.delete();
      }
    }
  }

  private void showMessage(String message) {
    Toaster.show(context, message);
  }
}
