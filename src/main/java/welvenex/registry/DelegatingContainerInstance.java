package welvenex.registry;

import java.util.Map;

/**
 * A {@link ContainerInstance} that forwards to another one.
 */
public abstract class DelegatingContainerInstance implements ContainerInstance {

    /**
     * Returns the instance to forward to.
     */
    protected abstract ContainerInstance delegate();

    @Override
    public Map<String, Object> getProperties() {
        return delegate().getProperties();
    }

    /**
     * Subclasses override this to give their own formatter; otherwise the delegate's host and
     * ports are used unchanged.
     */
    @Override
    public Formatter getFormatter() {
        return delegate().getFormatter();
    }

    @Override
    public String getLogs() {
        return delegate().getLogs();
    }
}
