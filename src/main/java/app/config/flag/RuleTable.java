/*
 * Holds two rule maps keyed by id and runs them against a target context. Each forward rule runs
 * with a state snapshot and is rolled back on certain outcomes; reverse rules then run without
 * rollback. evaluateRule passes the wrapped context as the only argument and reduces the result to
 * an int, which is -1 when the result is not a number.
 */
package app.config.flag;


import java.util.Collections;
import java.util.TreeMap;

public final class RuleTable {

    public final TreeMap<Integer, Rule> forwardRules;

    public final TreeMap<Integer, Rule> reverseRules;

    public static final int evaluateRule(Phase phase, Rule rule, Value input) {
        Value result = rule.apply(phase, Collections.singletonList(input));
        if (result instanceof NumberValue) {
            return result.getNumber().intValue();
        }
        return -1;
    }

    public final void applyRules(Phase phase, Context target) {
        ContextWrapper context = new ContextWrapper(target);
        // TreeMap iteration is in ascending key order, so rules run from lowest id to highest.
        for (Integer id : forwardRules.keySet()) {
            // The snapshot is cloned before every forward rule so that this rule alone can be
            // undone.
            Snapshot original = target.state.clone();
            int outcome = evaluateRule(phase, forwardRules.get(id), context);
            switch (outcome) {
                // An outcome of -1 (a non-numeric result) or 2 restores the snapshot; any other
                // outcome keeps the rule's changes.
                case -1:
                case 2:
                    // Restore the state saved before the rule ran
                    target.state = original;
                default:
                    break;
            }

        }
        for (Integer id : reverseRules.keySet()) {
            // Reverse-rule outcomes are discarded, and no snapshot is taken for them.
            evaluateRule(phase, reverseRules.get(id), context);
        }
    }

    public RuleTable() {
        forwardRules = new TreeMap<>();
        reverseRules = new TreeMap<>();
    }
}
