/*
 * Single-method contract whose implementations answer a yes-or-no question on demand.
 */
package app.config.flag;

public interface BooleanCheck {

    boolean check();
}
