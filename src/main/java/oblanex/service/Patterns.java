/*
 * Holds one shared regular expression for plain file names, compiled once when the class loads.
 */
package oblanex.service;

import java.util.regex.Pattern;

public class Patterns {
    /**
     * A plain file name: letters, digits, '_', '-' and '.', not starting with a dot.
     */
    public static final Pattern FILE_NAME_PATTERN = Pattern.compile("[\\w-][\\w.-]*");
}
