/*
 * Single shared entry point for file access that forwards each call to a backend, here internal
 * storage. It also offers static helpers to wipe application data.
 */
package com.calbevel.workassure.ir.persistence;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

public	enum PersistentStorage {

	INSTANCE;
	
	private static final String SEPARATOR =	"/";

	/**
	 * Package-private and not final, so code in this package can swap the backend.
	 */
	StoragePersistence backend = new InternalStoragePersistence();
	

    private InputStream openInput (String localPath) throws FileNotFoundException {
       return backend.openInput(localPath);
    }
    
    public final OutputStream openOutput(String localPath, boolean append) throws FileNotFoundException {
        return backend.openOutput(localPath, append);
    }
    
    public final File getFile(String localPath) {
        return backend.getFile(localPath);
    }

	/** Deletes everything next to the given directory except "lib" and "shared_prefs". */
	public static void clearDirectory (File appDataDir) {
		// Works on the parent of appDataDir, so every entry beside it except "lib" and
		// "shared_prefs" is removed, appDataDir included.
		File dirIr = new File(appDataDir.getParent());
		if (dirIr.exists()) {
			for (String child : dirIr.list()){
				if (!child.equals("lib") && !child.equals("shared_prefs")) {
					deleteRecursively(new File(dirIr , child));
				}
			}
		}
	}

	/**
	 * Deletes depth-first, children before the directory. It returns false at the first child that
	 * can't be deleted, leaving the remaining entries in place.
	 */
	private static boolean deleteRecursively(File path) {
		boolean result = false;
		if (path != null && path.isDirectory()) {
			// try to delete the contents
			String[] children = path.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteRecursively(new File(path,
						children[i]));
				if (!success) {
					return result;
				}
			}
		}
		// now nothing stop us from trying to delete the file itself
		result = path.delete();
		return result;
	}
	
}
