/*
 * Accepts a file when its lower-cased absolute path contains the owning FileLocator's nameFilter,
 * read on every call.
 */
package com.calbevel.workassure.ir.framework.util;

import java.io.File;
import java.io.FileFilter;

final class NameContainsFilter implements FileFilter {
    
    final FileLocator locator;
    
    NameContainsFilter(FileLocator locator) {
        this.locator = locator;
    }

    @Override
    public final boolean accept(File pathname) {
        return pathname.getAbsolutePath().toLowerCase().contains(locator.nameFilter);
    }
}
