package app.config.flag;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;

public final class CompositeInfoFactory implements FactoryProvider {

    public static final InfoFactory FALLBACK_FACTORY = new FallbackInfoFactory();
    public final InfoFactory factory;

    public CompositeInfoFactory() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {

        InfoFactory fallbackFactory;

        try {
            Class descriptorFactoryClass = Class.forName("com.google.protobuf.DescriptorMessageInfoFactory");
            Method getInstanceMethod = descriptorFactoryClass.getDeclaredMethod("getInstance");
            Object result = getInstanceMethod.invoke(null);
            fallbackFactory = (InfoFactory) result;
        } catch (Exception e) {
            fallbackFactory = FALLBACK_FACTORY;
        }

        InfoFactory[] factories = new InfoFactory[]{MessageInfoFactory.INSTANCE, fallbackFactory};
        CompositeFactory compositeFactory = new CompositeFactory(factories);

        Charset charset = Internals.CHARSET;

        this.factory = compositeFactory;
    }
}
