package welvenex.spec;

import welvenex.registry.ContainerWrapper;
import welvenex.spec.waiting.WaitFor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builder of a {@link ContainerSpec}.
 */
public final class BaseSpecBuilder implements SpecBuilder {

    /**
     * Package-private so ContainerSpec can read the fields when it builds.
     */
    final String name;
    final String image;
    final List<PortMappingSpec> portMappings = new ArrayList<>();
    final List<WaitFor> waits = new ArrayList<>();
    final Map<String, String> copies = new LinkedHashMap<>();
    final Map<String, Object> properties = new LinkedHashMap<>();
    /**
     * Null means no wrapper, and getContainer then returns the plain instance.
     */
    ContainerWrapper wrapper;

    private BaseSpecBuilder(String name, String image) {
        this.name = name;
        this.image = image;
    }

    /**
     * Creates a builder for a named container of the given image.
     */
    public static BaseSpecBuilder image(String name, String image) {
        return new BaseSpecBuilder(name, image);
    }

    /**
     * Publishes a container port.
     */
    public BaseSpecBuilder port(PortMappingSpec portMapping) {
        // Duplicates are not checked; each mapping adds another -p to docker create.
        portMappings.add(portMapping);
        return this;
    }

    /**
     * Adds a condition of readiness.
     */
    public BaseSpecBuilder waitFor(WaitFor waitFor) {
        waits.add(waitFor);
        return this;
    }

    /**
     * Copies a host file into the container before it starts.
     */
    public BaseSpecBuilder copy(String hostPath, String containerPath) {
        // Keyed by host path, so copying the same host file twice keeps only the last container
        // path.
        copies.put(hostPath, containerPath);
        return this;
    }

    /**
     * Sets a property of the container.
     */
    public BaseSpecBuilder property(String key, Object value) {
        // A later value for the same key replaces the earlier one. A null key or value makes
        // build() throw.
        properties.put(key, value);
        return this;
    }

    /**
     * Sets the wrapper of the container.
     */
    public BaseSpecBuilder wrapper(ContainerWrapper wrapper) {
        this.wrapper = wrapper;
        return this;
    }

    @Override
    public ContainerSpec build() {
        // Each call takes a fresh snapshot, so the builder can keep changing afterwards.
        return new ContainerSpec(this);
    }
}
