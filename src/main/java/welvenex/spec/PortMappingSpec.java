package welvenex.spec;

/**
 * A container port that is published on a host port.
 */
public final class PortMappingSpec {

    private final int internalPort;

    private PortMappingSpec(int internalPort) {
        this.internalPort = internalPort;
    }

    /**
     * Publishes the given container port on a free host port.
     */
    public static PortMappingSpec random(int internalPort) {
        // The port is not range-checked. An invalid one is first refused by docker create, which
        // start reports as IllegalStateException.
        return new PortMappingSpec(internalPort);
    }

    /**
     * Returns the port inside the container.
     */
    public int getInternalPort() {
        return internalPort;
    }
}
