/*
 * Contract exposing two independent boolean states, one for enabled and one for active.
 */
package app.config.flag;

public interface DualCheck {

    boolean isEnabled();

    boolean isActive();
}
