/*
 * Converts a flag's raw string setting into a Boolean by testing it against the shared true and
 * false patterns in turn. Text that matches neither pattern is logged with the flag's name and
 * yields null.
 */
package app.config.flag;

import android.util.Log;

public final class BooleanFlag extends Flag {

    public BooleanFlag(FlagFactory factory, String key, Boolean defaultValue) {
        super(factory, key, defaultValue);
    }

    @Override
    public final Object parseValue(Object value) {
        Boolean result;
        // The raw value is cast to a CharSequence, so this parser expects string input.
        if (FlagPatterns.TRUE_PATTERN.matcher((CharSequence) value).matches()) {
            result = true;
        } else if (FlagPatterns.FALSE_PATTERN.matcher((CharSequence) value).matches()) {
            result = false;
        } else {
            String name = this.getName();
            String text = (String) value;
            Log.e("PhenotypeFlag", "Invalid boolean value for " + name + ": " + text);
            // A null result reports an unparseable setting instead of silently choosing true or
            // false.
            result = null;
        }

        return result;
    }
}
