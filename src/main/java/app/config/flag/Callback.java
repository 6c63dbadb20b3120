/*
 * Receives one result, an app instance id string, through onResult.
 */
package app.config.flag;

public interface Callback {

    void onResult(String appInstanceId);
}
