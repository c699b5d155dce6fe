package welvenex.registry;

import java.util.Map;

/**
 * A started container.
 */
public interface ContainerInstance {

    /**
     * Returns the properties of the container's spec.
     */
    Map<String, Object> getProperties();

    /**
     * Returns the formatter for the container's host and ports.
     */
    Formatter getFormatter();

    /**
     * Returns the logs of the container.
     */
    String getLogs();
}
