/*
 * Base of rule values; NumberValue overrides getNumber and other subclasses keep NaN.
 */
package app.config.flag;

public abstract class Value {

    // A value that is not a number reads as NaN
    public Double getNumber() {
        return Double.NaN;
    }
}
