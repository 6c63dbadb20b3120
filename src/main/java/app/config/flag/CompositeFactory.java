/*
 * Chains InfoFactory instances: a message type is supported when any factory in the array supports
 * it, and its MessageInfo comes from the first factory, in array order, that does.
 */
package app.config.flag;

public final class CompositeFactory implements InfoFactory {

    public final InfoFactory[] factories;

    public CompositeFactory(InfoFactory[] factories) {
        this.factories = factories;
    }

    @Override
    public final boolean isSupported(Class<?> messageType) {
        for (InfoFactory factory : factories) {
            if (factory.isSupported(messageType)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final MessageInfo getMessageInfo(Class<?> messageType) {
        for (InfoFactory factory : factories) {
            if (factory.isSupported(messageType)) {
                return factory.getMessageInfo(messageType);
            }
        }
        // Reached when no factory supports the type, which is every type for an empty array or for
        // an array holding only FallbackInfoFactory instances.
        throw new UnsupportedOperationException("No factory is available for message type: ".concat(messageType.getName()));
    }
}
