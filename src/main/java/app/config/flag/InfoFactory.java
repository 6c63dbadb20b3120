/*
 * Says whether it can describe a message class and, when it can, builds that class's MessageInfo.
 */
package app.config.flag;

public interface InfoFactory {

    boolean isSupported(Class<?> messageType);

    MessageInfo getMessageInfo(Class<?> messageType);
}
