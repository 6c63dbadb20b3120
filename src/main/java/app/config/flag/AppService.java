/*
 * Interface whose single method delivers an app instance id to a Callback.
 */
package app.config.flag;

public interface AppService {

    void getCachedAppInstanceId(Callback callback);
}
