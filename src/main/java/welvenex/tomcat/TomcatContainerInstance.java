package welvenex.tomcat;

import welvenex.registry.ContainerInstance;
import welvenex.registry.DelegatingContainerInstance;

/**
 * A decorated {@link ContainerInstance} to give access to extra metadata.
 */
public final class TomcatContainerInstance extends DelegatingContainerInstance {

    private final ContainerInstance delegate;

    protected TomcatContainerInstance(ContainerInstance delegate) {
        this.delegate = delegate;
    }

    @Override
    protected ContainerInstance delegate() {
        return delegate;
    }

    /**
     * Specific formatter for Tomcat. This will append the context path for WARs.
     */
    @Override
    public TomcatFormatter getFormatter() {
        // Wraps the inherited formatter, so format passes through unchanged and only httpFormat
        // gains the context path.
        return new TomcatFormatter(delegate, super.getFormatter());
    }
}
