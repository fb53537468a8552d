/*
 * Contract for storage backends: open streams or get a File for a path relative to the backend's
 * own root.
 */
package com.calbevel.workassure.ir.persistence;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

interface StoragePersistence {
    InputStream openInput(String localPath) throws FileNotFoundException;
    OutputStream openOutput(String localPath, boolean append) throws FileNotFoundException;
    File getFile(String fullPath);
}
