/*
 * Maps relative paths onto a directory on external storage and opens files there. The directory is
 * resolved when the object is built and, if that fails, again on each later access until it
 * succeeds, so every operation goes through currentBasePath(). Each operation joins the base path,
 * "/" and the relative path.
 */
package com.calbevel.workassure.ir.persistence;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.calbevel.workassure.ir.ProtocolRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

final class ExternalStoragePersistence implements StoragePersistence {

    /**
     * Absolute path of the resolved directory. It stays null until storage is mounted and a
     * directory is obtained, and once set it is never resolved again.
     */
    private String basePath;

	public ExternalStoragePersistence() {
        // basePath is set here if external storage is mounted and the directory is available;
        // otherwise it is resolved again on later use.
        if (isMounted()) {
            File externalDir = resolveExternalDir();
            if (externalDir != null) {
                basePath = externalDir.getAbsolutePath();
            }
        }
    }

    /**
     * Returns the cached base path, retrying resolution only while it is unset and the medium
     * reports as mounted.
     */
    private String currentBasePath() {
        if (basePath == null && isMounted()) {
            File externalDir = resolveExternalDir();
            if (externalDir != null) {
                basePath = externalDir.getAbsolutePath();
            }
        }
        return basePath;
    }

    @Override
    public final InputStream openInput(String localPath) throws FileNotFoundException {
        return new FileInputStream(currentBasePath() + "/" + localPath);
    }
    
    @Override
    public final OutputStream openOutput(String localPath, boolean append) throws FileNotFoundException {
        // For "logs/a.txt" the index is 4, so "logs" is created under the base before the stream
        // opens. The mkdirs result is ignored, and a missing directory surfaces as
        // FileNotFoundException from FileOutputStream.
        int indexOf = localPath.lastIndexOf("/");
        if (indexOf != -1){
            String localDirPath = localPath.substring(0, indexOf);
            new File(currentBasePath() + "/" + localDirPath).mkdirs();
        }
        return new FileOutputStream(currentBasePath() + "/" + localPath, append);
    }
    
    @Override
    public final File getFile(String localPath) {
        return new File(currentBasePath() + "/" + localPath);
    }
    
    /**
     * Returns the external files directory (API level 8 and above) or else the
     * external storage directory; null if the directory can't be created.
     */
    private static File resolveExternalDir(){
        Context context = ProtocolRegistry.getInstance().getStatusTracker().getContext();
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        
        // Build.VERSION.SDK is a string, parsed here. getExternalFilesDir is looked up by
        // reflection, and any failure is only logged, leaving the public external storage
        // directory as the fallback.
        if (new Integer(Build.VERSION.SDK) >= 8) {
            try {
                // Call externalDir = context.getExternalFilesDir((String)null), which is only available since API-Level 8
                externalStorageDirectory = (File)Context.class.getMethod("getExternalFilesDir", String.class).invoke(context, new Object[] {null});
            } catch (Throwable t) {
                Log.e("IR/FilePersistence", "Could not execute method getExternalFilesDir() on sdk >=8", t);
            }
        }
        // An existing directory is kept and a missing one is created. If creation fails, null is
        // returned so the caller leaves basePath unset.
        if (externalStorageDirectory != null && (!externalStorageDirectory.exists() && !externalStorageDirectory.mkdirs())){
            Log.e("IR/FilePersistence", new StringBuilder().append("mkdirs failed on externalStorageDirectory ").append(externalStorageDirectory).toString());
            externalStorageDirectory = null;
        }
        
        return externalStorageDirectory;
    }
    
    /**
     * Only the MEDIA_MOUNTED state counts, so a read-only mount is treated as unavailable.
     */
    private static boolean isMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
