/*
 * File filter that always accepts directories, so folders stay browsable. It accepts every file
 * when no types are given, and otherwise accepts a file only if its name ends with one of the
 * types.
 */
package com.qiyukf.unicorn.fileselect.filter;

import java.io.File;
import java.io.FileFilter;

public class PickFileFilter implements FileFilter {

    private String[] mTypes;

    public PickFileFilter(String[] types)
    {
        this.mTypes = types;
    }

    public boolean accept(File pathname)
    {
        if (pathname.isDirectory())
        {
            return true;
        }
        if ((this.mTypes == null) || (this.mTypes.length <= 0))
        {
            return true;
        }
        for (int i = 0; i < this.mTypes.length; i++) {
            // Each type is tried as all-lowercase and all-uppercase, so "Pdf" matches "a.pdf" and
            // "a.PDF" but not "a.Pdf".
            if ((pathname.getName().endsWith(this.mTypes[i].toLowerCase())) || (pathname.getName().endsWith(this.mTypes[i].toUpperCase())))
            {
                return true;
            }
        }
        return false;
    }
}
