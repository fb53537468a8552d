/*
 * Maps relative paths into the app's private files directory, fetched from the registry's context
 * on every call. openInput and openOutput both create the parent directories of the path before
 * opening the stream; getFile creates nothing.
 */
package com.calbevel.workassure.ir.persistence;

import android.content.Context;

import com.calbevel.workassure.ir.ProtocolRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

final class InternalStoragePersistence implements StoragePersistence {
    public InternalStoragePersistence() {}
    
    @Override
    public final InputStream openInput(String localPath) throws FileNotFoundException {
        Context context = ProtocolRegistry.getInstance().getStatusTracker().getContext();
        File internalDir = context.getFilesDir();
        // For "a/b/c.txt" the index is 3: files/a/b is created, and the path becomes its absolute
        // path plus "/c.txt". The directory is made even when only reading, and a missing file
        // still raises FileNotFoundException.
        int indexOf = localPath.lastIndexOf("/");
        if (indexOf != -1){
            String localDirPath = localPath.substring(0, indexOf);
            File localDir = new File(internalDir.getAbsolutePath() + "/" + localDirPath);
            localDir.mkdirs();
            localPath = localDir.getAbsolutePath() + localPath.substring(indexOf);
            return new FileInputStream(localPath);
        } else {
            return new FileInputStream(internalDir.getAbsolutePath()+ "/" + localPath);
        }
    }
    
    @Override
    public final OutputStream openOutput(String localPath, boolean append) throws FileNotFoundException {
        Context context = ProtocolRegistry.getInstance().getStatusTracker().getContext();
        File internalDir = context.getFilesDir();
        int indexOf = localPath.lastIndexOf("/");
        if (indexOf != -1){
            String localDirPath = localPath.substring(0, indexOf);
            File localDir = new File(internalDir.getAbsolutePath() + "/" + localDirPath);
            localDir.mkdirs();
            localPath = localDir.getAbsolutePath() + localPath.substring(indexOf);
            return new FileOutputStream(localPath, append);
        } else {
            return new FileOutputStream(internalDir.getAbsolutePath() + "/" + localPath, append);
        }
    }
    
    @Override
    public final File getFile(String localPath) {
        Context context = ProtocolRegistry.getInstance().getStatusTracker().getContext();
        File internalDir = context.getFilesDir();
        // The returned File may point to nothing, since no directory or file is created here.
        return new File(internalDir.getAbsolutePath()+ "/" + localPath);
    }
}
