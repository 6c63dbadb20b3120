/*
 * Base of the message builders: keeps the message's default instance and a working instance made
 * by its dispatch with code 4, a new message.
 */
package app.config.flag;

public abstract class AbstractBuilder<M extends MessageLite<M, B>, B extends AbstractBuilder<M, B>> {

    public final M defaultInstance;
    public M instance;

    @SuppressWarnings("unchecked")
    public AbstractBuilder(M defaultInstance) {
        this.defaultInstance = defaultInstance;
        this.instance = (M) defaultInstance.dispatch(4, null, null);
    }
}
