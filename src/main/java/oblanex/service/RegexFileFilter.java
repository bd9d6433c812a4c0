/*
 * Accepts a directory entry only when its whole name matches the shared file-name pattern,
 * ignoring the parent directory.
 */
package oblanex.service;

import java.io.File;
import java.io.FilenameFilter;

public final class RegexFileFilter implements FilenameFilter {
    public static final FilenameFilter filter = new RegexFileFilter();

    @Override
    public final boolean accept(File file, String str) {
        return Patterns.FILE_NAME_PATTERN.matcher(str).matches();
    }
}
