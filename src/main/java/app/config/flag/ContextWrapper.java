/*
 * A Value that carries a Context; its getNumber stays the inherited NaN.
 */
package app.config.flag;

public final class ContextWrapper extends Value {

    public final Context context;

    public ContextWrapper(Context context) {
        this.context = context;
    }
}
