/*
 * Lets the registry swap a plain container instance for a TomcatContainerInstance, so callers get
 * the formatter that adds the context path.
 */
package welvenex.tomcat;

import welvenex.registry.ContainerInstance;
import welvenex.registry.ContainerWrapper;

/**
 * Wraps the {@link ContainerInstance} with a {@link TomcatContainerInstance}
 */
class TomcatContainerWrapper implements ContainerWrapper {

    @Override
    public boolean supportsType(Class<? extends ContainerInstance> containerType) {
        // Matches that exact class only.
        return containerType == TomcatContainerInstance.class;
    }

    @Override
    public ContainerInstance wrapInstance(ContainerInstance instance) {
        return new TomcatContainerInstance(instance);
    }
}
