/*
 * Asks the connection's service for a cached app instance id and delivers the answer through the
 * supplied callback. When the task reports failure, the same callback receives null.
 */
package app.config.flag;

import java.util.Objects;

public final class CachedIdTask extends Task {

    public final Connection connection;
    public final Callback callback;

    public CachedIdTask(Connection connection, Callback callback) {
        super(connection, true);
        this.connection = connection;
        this.callback = callback;
    }

    @Override
    public final void connectAndFetchId() {
        AppService service = this.connection.service;
        // Fails with a NullPointerException if the connection has no service set when the fetch
        // runs.
        Objects.requireNonNull(service, "null reference");
        service.getCachedAppInstanceId(this.callback);
    }

    @Override
    public final void notifyFailure() {
        this.callback.onResult(null);
    }
}
