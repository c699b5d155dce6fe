package welvenex.registry;

/**
 * Fills in the host and the published ports of a container.
 */
public interface Formatter {

    /**
     * Fills %HOST% with the Docker host and %EPORT% with the host port of the container port.
     */
    String format(String toFormat, int internalPort);

    /**
     * Returns the HTTP base URL of the container port, ending with a slash.
     */
    default String httpFormat(int internalPort) {
        return format("http://%HOST%:%EPORT%/", internalPort);
    }
}
