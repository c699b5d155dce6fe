package welvenex.spec;

/**
 * Describes a container to start.
 */
public interface SpecBuilder {

    /**
     * Builds the {@link ContainerSpec} of the described container.
     */
    ContainerSpec build();
}
