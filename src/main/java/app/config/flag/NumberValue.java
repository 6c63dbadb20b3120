/*
 * A Value holding a Double that must not be null, which getNumber returns instead of the NaN
 * default.
 */
package app.config.flag;

import java.util.Objects;

public final class NumberValue extends Value {

    private final Double number;

    public NumberValue(Double number) {
        this.number = Objects.requireNonNull(number);
    }

    @Override
    public final Double getNumber() {
        return this.number;
    }
}
