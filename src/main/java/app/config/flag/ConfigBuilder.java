/*
 * Builder for ConfigMessage, seeded through AbstractBuilder with ConfigMessage's default instance.
 */
package app.config.flag;

public final class ConfigBuilder extends AbstractBuilder<ConfigMessage, ConfigBuilder> implements MessageOrBuilder {

    public ConfigBuilder(BuilderMarker marker) {
        super(ConfigMessage.getDefaultInstance());
    }
}
