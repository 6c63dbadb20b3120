/*
 * Case-insensitive spellings of true and false; with matches(), "YES" fits TRUE_PATTERN and "Off"
 * fits FALSE_PATTERN.
 */
package app.config.flag;

import java.util.regex.Pattern;

public final class FlagPatterns {

    public static final Pattern TRUE_PATTERN = Pattern.compile("1|true|t|yes|y|on", Pattern.CASE_INSENSITIVE);
    public static final Pattern FALSE_PATTERN = Pattern.compile("0|false|f|no|n|off", Pattern.CASE_INSENSITIVE);
}
