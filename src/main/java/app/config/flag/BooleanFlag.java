package app.config.flag;

import android.util.Log;

public final class BooleanFlag extends Flag {

    public BooleanFlag(FlagFactory factory, String key, Boolean defaultValue) {
        super(factory, key, defaultValue);
    }

    @Override
    public final Object parseValue(Object value) {
        Boolean result;
        if (FlagPatterns.TRUE_PATTERN.matcher((CharSequence) value).matches()) {
            result = true;
        } else if (FlagPatterns.FALSE_PATTERN.matcher((CharSequence) value).matches()) {
            result = false;
        } else {
            String name = this.getName();
            String text = (String) value;
            StringBuilder builder = new StringBuilder(String.valueOf(name).length() + 28 + text.length());
            Log.e("PhenotypeFlag", builder.append("Invalid boolean value for ").append(name).append(": ").append(text).toString());
            result = null;
        }

        return result;
    }
}
