/*
 * Base of the message types: subclasses answer numbered requests through dispatch and publish one
 * default instance each in a shared map keyed by class, which getDefaultInstanceOf fills on demand
 * by initializing the class.
 */
package app.config.flag;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class MessageLite<M extends MessageLite<M, B>, B extends AbstractBuilder<M, B>> {

    /**
     * ConcurrentHashMap lets static initializers register while other threads look up without a
     * lock; a null instance makes put throw.
     */
    private static final Map<Class<?>, MessageLite<?, ?>> DEFAULT_INSTANCES = new ConcurrentHashMap<>();

    // operation codes are one-based: 3 = message info, 4 = new instance, 5 = new builder, 6 = default instance
    public abstract Object dispatch(int operation, Object arg0, Object arg1);

    @SuppressWarnings("unchecked")
    public final B createBuilder() {
        // For Item and Stats, code 5 lands on case 4, a new builder.
        return (B) dispatch(5, null, null);
    }

    public static <T extends MessageLite<?, ?>> void registerDefaultInstance(Class<T> type, T instance) {
        DEFAULT_INSTANCES.put(type, instance);
    }

    public static MessageLite<?, ?> getDefaultInstanceOf(Class<? extends MessageLite> type) {
        MessageLite<?, ?> instance = DEFAULT_INSTANCES.get(type);
        if (instance == null) {
            // Initialization runs a class's static block at most once, so for a class that is
            // already initialized this lookup changes nothing; an error thrown by the static block
            // is not caught here.
            try {
                // The class registers its default instance when it is initialized
                Class.forName(type.getName(), true, type.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Class initialization cannot fail.", e);
            }
            instance = DEFAULT_INSTANCES.get(type);
        }
        if (instance == null) {
            // Reached when the class initialized without registering, for example a subclass with
            // no static block calling registerDefaultInstance.
            throw new IllegalStateException("No default instance for ".concat(type.getName()));
        }
        return instance;
    }
}
