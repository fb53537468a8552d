package com.calbevel.workassure.ir.framework.util;

import java.io.File;
import java.io.FileFilter;

public final class FileLocator {
    String nameFilter = "";
    private FileFilter filter = new NameContainsFilter(this);

    /**
     * Constructor
     *
     * @param filter case-insensitive text matched against the absolute paths of the files found
     */
    public FileLocator(String filter) {
        nameFilter = filter.toLowerCase();
    }

    /**
     * Traverses a folder until it finds a named file
     *
     * @param directory start-up folder; traversal starts from here
     * @return the first named file found; first files are preferred over directories
     */
    public final File findFirstFile(File directory) {
        while (directory.isDirectory()) {
            File result = findFirstMatch(directory);
            if (result != null) {
                return result;
            }
            File[] files = directory.listFiles();
            if (files.length > 0) {
                directory = files[0];
            } else {
                break;
            }
        }
        return null;
    }

    private File findFirstMatch(File directory) {
        File[] x = directory.listFiles(filter);
        for (File f : x) {
            if (f.isFile()) {
                return f;
            }
        }
        return null;
    }
}
