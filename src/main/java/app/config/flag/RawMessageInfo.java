/*
 * MessageInfo that holds a message's default instance, an info string and an object array, stored
 * exactly as passed in.
 */
package app.config.flag;

public final class RawMessageInfo implements MessageInfo {

    public final MessageLite<?, ?> defaultInstance;
    public final String info;
    public final Object[] objects;

    public RawMessageInfo(MessageLite<?, ?> defaultInstance, String info, Object[] objects) {
        this.defaultInstance = defaultInstance;
        this.info = info;
        this.objects = objects;
    }
}
