/*
 * Holds the AppService a Task targets; the field starts null until assigned.
 */
package app.config.flag;

public final class Connection {

    public AppService service;
}
