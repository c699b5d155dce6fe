/*
 * Wraps another formatter together with the container instance it belongs to. Generic formatting
 * passes straight through, while HTTP URLs get the instance's "context" property appended.
 */
package welvenex.tomcat;

import com.google.common.base.Strings;

import welvenex.registry.ContainerInstance;
import welvenex.registry.Formatter;

/**
 * Custom Tomcat {@link Formatter} which will format a {@link Formatter#httpFormat(int)} including context path for Tomcat.
 */
public final class TomcatFormatter implements Formatter {

    private final ContainerInstance instance;
    private final Formatter delegate;

    protected TomcatFormatter(ContainerInstance instance, Formatter delegate) {
        this.instance = instance;
        this.delegate = delegate;
    }

    @Override
    public String format(String toFormat, int internalPort) {
        return delegate.format(toFormat, internalPort);
    }

    @Override
    public String httpFormat(int internalPort) {
        String httpFormat = delegate.httpFormat(internalPort);
        // TomcatSpecBuilder sets this property from the WAR's base name. The value is cast, so a
        // non-String value fails here.
        String context = (String) instance.getProperties().get("context");
        if (Strings.isNullOrEmpty(context)) {
            return httpFormat;
        }
        // Example: a delegate result X with context shop gives Xshop/.
        return String.format("%s%s/", httpFormat, context);
    }
}
