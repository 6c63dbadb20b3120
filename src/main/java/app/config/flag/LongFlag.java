/*
 * Parses a flag's raw string setting as a decimal long. A NumberFormatException is logged with the
 * flag's name and turned into null.
 */
package app.config.flag;

import android.util.Log;

public final class LongFlag extends Flag {

    public LongFlag(FlagFactory factory, String key, Long defaultValue) {
        super(factory, key, defaultValue);
    }

    @Override
    public final Object parseValue(Object value) {
        try {
            return Long.parseLong((String) value);
        } catch (NumberFormatException e) {
            String name = getName();
            String text = (String) value;
            // The capacity is the 23-character prefix plus the 2-character separator, which gives
            // 25, plus the name and text lengths.
            StringBuilder builder = new StringBuilder(String.valueOf(name).length() + 25 + text.length());
            Log.e("PhenotypeFlag", builder.append("Invalid long value for ").append(name).append(": ").append(text).toString());
            return null;
        }
    }
}
