package welvenex.spec;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import welvenex.registry.ContainerWrapper;
import welvenex.spec.waiting.WaitFor;

import java.util.List;
import java.util.Map;

/**
 * A container to start, as collected by a {@link BaseSpecBuilder}.
 */
public final class ContainerSpec {

    private final String name;
    private final String image;
    private final List<PortMappingSpec> portMappings;
    private final List<WaitFor> waits;
    private final Map<String, String> copies;
    private final Map<String, Object> properties;
    private final ContainerWrapper wrapper;

    /**
     * Lists and maps are copied into immutable collections, so later builder changes do not reach
     * this spec. A null element, key or value throws NullPointerException here. The name, image
     * and wrapper are neither copied nor checked.
     */
    ContainerSpec(BaseSpecBuilder builder) {
        this.name = builder.name;
        this.image = builder.image;
        this.portMappings = ImmutableList.copyOf(builder.portMappings);
        this.waits = ImmutableList.copyOf(builder.waits);
        // ImmutableMap keeps insertion order, so copies run in the order they were added.
        this.copies = ImmutableMap.copyOf(builder.copies);
        this.properties = ImmutableMap.copyOf(builder.properties);
        this.wrapper = builder.wrapper;
    }

    /**
     * Returns the base name of the container.
     */
    public String getName() {
        // This is the registry key. The Docker container gets a random suffix.
        return name;
    }

    /**
     * Returns the Docker image to run.
     */
    public String getImage() {
        return image;
    }

    /**
     * Returns the container ports to publish.
     */
    public List<PortMappingSpec> getPortMappings() {
        return portMappings;
    }

    /**
     * Returns the conditions of readiness.
     */
    public List<WaitFor> getWaits() {
        return waits;
    }

    /**
     * Returns the host paths to copy, mapped to their container paths, in order.
     */
    public Map<String, String> getCopies() {
        return copies;
    }

    /**
     * Returns the properties of the container.
     */
    public Map<String, Object> getProperties() {
        return properties;
    }

    /**
     * Returns the wrapper of the container, or null.
     */
    public ContainerWrapper getWrapper() {
        return wrapper;
    }
}
