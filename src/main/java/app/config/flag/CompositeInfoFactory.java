/*
 * Builds a composite message-info factory when constructed. The lite factory goes first, followed
 * by a descriptor-based factory obtained by reflection. The shared fallback factory takes its
 * place when that reflective lookup fails.
 */
package app.config.flag;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class CompositeInfoFactory implements FactoryProvider {

    public static final InfoFactory FALLBACK_FACTORY = new FallbackInfoFactory();
    public final InfoFactory factory;

    public CompositeInfoFactory() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {

        InfoFactory fallbackFactory;

        try {
            Class descriptorFactoryClass = Class.forName("com.google.protobuf.DescriptorMessageInfoFactory");
            Method getInstanceMethod = descriptorFactoryClass.getDeclaredMethod("getInstance");
            fallbackFactory = (InfoFactory) getInstanceMethod.invoke(null);
        } catch (Exception e) {
            fallbackFactory = FALLBACK_FACTORY;
        }

        // The lite factory is placed ahead of the fallback in the array handed to the composite.
        InfoFactory[] factories = new InfoFactory[]{MessageInfoFactory.INSTANCE, fallbackFactory};
        this.factory = new CompositeFactory(factories);
    }
}
