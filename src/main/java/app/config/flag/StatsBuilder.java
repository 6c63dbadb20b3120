/*
 * Builder for Stats messages; either constructor starts from Stats's shared default instance.
 */
package app.config.flag;

public final class StatsBuilder extends AbstractBuilder<Stats, StatsBuilder> implements MessageOrBuilder {

    public StatsBuilder() {
        super(Stats.getDefaultInstance());
    }

    public StatsBuilder(BuilderMarker marker) {
        super(Stats.getDefaultInstance());
    }
}
