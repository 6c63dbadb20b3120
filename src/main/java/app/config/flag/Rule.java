/*
 * Computes a Value from a Phase and a list of argument Values.
 */
package app.config.flag;

import java.util.List;

public interface Rule {

    Value apply(Phase phase, List<Value> arguments);
}
