/*
 * Base of tasks bound to a Connection and flagged for whether they need its service; subclasses
 * implement the fetch step and the failure notice.
 */
package app.config.flag;

public abstract class Task {

    public final Connection target;
    public final boolean requiresService;

    public Task(Connection target, boolean requiresService) {
        this.target = target;
        this.requiresService = requiresService;
    }

    public abstract void connectAndFetchId();

    public abstract void notifyFailure();
}
