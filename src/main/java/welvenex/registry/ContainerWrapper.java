package welvenex.registry;

/**
 * Gives a specific view of a {@link ContainerInstance}.
 */
public interface ContainerWrapper {

    /**
     * Returns whether this wrapper gives views of the given type.
     */
    boolean supportsType(Class<? extends ContainerInstance> containerType);

    /**
     * Wraps the given instance in this wrapper's view.
     */
    ContainerInstance wrapInstance(ContainerInstance instance);
}
