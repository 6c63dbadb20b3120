/*
 * Supplies schema info for lite message types. It accepts any MessageLite subclass and gets the
 * schema by having that type's registered default instance dispatch operation 3, which the message
 * classes here answer with a RawMessageInfo.
 */
package app.config.flag;

public final class MessageInfoFactory implements InfoFactory {

    public static final MessageInfoFactory INSTANCE = new MessageInfoFactory();

    @Override
    public final boolean isSupported(Class<?> messageType) {
        return MessageLite.class.isAssignableFrom(messageType);
    }

    @Override
    public final MessageInfo getMessageInfo(Class<?> messageType) {
        String typeName;
        // Non-lite types are rejected before any default-instance lookup is attempted.
        if (!MessageLite.class.isAssignableFrom(messageType)) {
            typeName = messageType.getName();
            throw new IllegalArgumentException("Unsupported message type: ".concat(typeName));
        }
        try {
            return (MessageInfo) MessageLite.getDefaultInstanceOf(messageType.asSubclass(MessageLite.class))
                    .dispatch(3, null, null);
        } catch (Exception e) {
            typeName = messageType.getName();
            throw new RuntimeException("Unable to get message info for ".concat(typeName), e);
        }
    }
}
