/*
 * isSupported is false for every type, so a caller that checks it first, as CompositeFactory does,
 * never reaches the throwing getMessageInfo.
 */
package app.config.flag;

// Used when no descriptor-based factory is on the class path: supports nothing
public final class FallbackInfoFactory implements InfoFactory {

    @Override
    public final boolean isSupported(Class<?> messageType) {
        return false;
    }

    @Override
    public final MessageInfo getMessageInfo(Class<?> messageType) {
        throw new IllegalStateException("This should never be called.");
    }
}
