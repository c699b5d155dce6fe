/*
 * Runs Docker containers through the docker command line and keeps each one under its spec name
 * until close force-removes them. start creates a container, copies files into it, starts it and
 * polls it, and records it only once every readiness condition holds. getContainer returns a
 * recorded container or its wrapper's view. Every Docker call, including the port lookups behind
 * format, goes through the docker helper, which raises IllegalStateException on any failure.
 */
package welvenex.registry;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.Uninterruptibles;

import welvenex.spec.ContainerSpec;
import welvenex.spec.PortMappingSpec;
import welvenex.spec.SpecBuilder;
import welvenex.spec.waiting.WaitFor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;

/**
 * Runs containers with the docker command and removes them on close.
 */
public final class ContainerRegistry implements AutoCloseable {

    /**
     * Keyed by spec name, not by Docker container name; insertion order sets the order of removal
     * in close.
     */
    private final Map<String, DockerContainerInstance> containers = new LinkedHashMap<>();

    /**
     * Starts the described container and waits until it is ready.
     */
    public ContainerInstance start(SpecBuilder specBuilder) {
        ContainerSpec spec = specBuilder.build();
        // Spec names must be unique within a registry; the random suffix only keeps the Docker
        // name from clashing with other containers of the same base name.
        Preconditions.checkArgument(!containers.containsKey(spec.getName()), "%s is started already", spec.getName());
        List<String> create = Lists.newArrayList("create", "--name", spec.getName() + "-" + UUID.randomUUID());
        for (PortMappingSpec portMapping : spec.getPortMappings()) {
            // Giving only the container port to -p lets Docker choose a free host port, which
            // format reads back later.
            create.add("-p");
            create.add(String.valueOf(portMapping.getInternalPort()));
        }
        create.add(spec.getImage());
        // docker create prints the new container's id followed by a newline, hence the trim.
        DockerContainerInstance instance = new DockerContainerInstance(spec, docker(create.toArray(new String[0])).trim());
        try {
            // Files go into the created but not yet started container, in the spec's insertion
            // order.
            for (Map.Entry<String, String> copy : spec.getCopies().entrySet()) {
                docker("cp", copy.getKey(), instance.id + ":" + copy.getValue());
            }
            docker("start", instance.id);
            // A single two-minute deadline covers all waits together, taken in order; each
            // condition is polled every 500 ms, and the deadline is checked only after a failed
            // poll.
            long deadline = System.nanoTime() + TimeUnit.MINUTES.toNanos(2);
            for (WaitFor waitFor : spec.getWaits()) {
                while (!waitFor.isReady(instance)) {
                    Preconditions.checkState(System.nanoTime() < deadline, "%s was not ready in time", spec.getName());
                    Uninterruptibles.sleepUninterruptibly(500, TimeUnit.MILLISECONDS);
                }
            }
        } catch (RuntimeException e) {
            // Any failure after create, including the timeout from checkState, removes the
            // container; it is never recorded, so getContainer later rejects its name.
            docker("rm", "-f", instance.id);
            throw e;
        }
        containers.put(spec.getName(), instance);
        return instance;
    }

    /**
     * Returns the named container, in its wrapper's view where that supports the type.
     */
    public <T extends ContainerInstance> T getContainer(String name, Class<T> type) {
        DockerContainerInstance instance = containers.get(name);
        Preconditions.checkArgument(instance != null, "No container %s was started", name);
        // Falls back to the raw instance when there is no wrapper or the wrapper does not support
        // the type; type.cast throws ClassCastException if that instance is not of the type
        // either.
        ContainerWrapper wrapper = instance.spec.getWrapper();
        if (wrapper != null && wrapper.supportsType(type)) {
            return type.cast(wrapper.wrapInstance(instance));
        }
        return type.cast(instance);
    }

    /**
     * Removes every container that this registry started.
     */
    @Override
    public void close() {
        for (DockerContainerInstance instance : containers.values()) {
            docker("rm", "-f", instance.id);
        }
        containers.clear();
    }

    private static String docker(String... args) {
        try {
            // Merging stderr into stdout puts Docker's error text into the exception message;
            // reading the output to the end before waitFor keeps the process from blocking on a
            // full pipe.
            Process process = new ProcessBuilder(Lists.asList("docker", args)).redirectErrorStream(true).start();
            String output = IOUtils.toString(process.getInputStream(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                throw new IllegalStateException(output.trim());
            }
            return output;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A container run with the docker command.
     */
    static final class DockerContainerInstance implements ContainerInstance, Formatter {

        final ContainerSpec spec;
        final String id;

        DockerContainerInstance(ContainerSpec spec, String id) {
            this.spec = spec;
            this.id = id;
        }

        @Override
        public Map<String, Object> getProperties() {
            return spec.getProperties();
        }

        @Override
        public Formatter getFormatter() {
            return this;
        }

        @Override
        public String getLogs() {
            return docker("logs", id);
        }

        @Override
        public String format(String toFormat, int internalPort) {
            String mapping = docker("port", id, String.valueOf(internalPort)).split("\n")[0].trim();
            String hostPort = mapping.substring(mapping.lastIndexOf(':') + 1);
            return toFormat.replace("%HOST%", "localhost").replace("%EPORT%", hostPort);
        }
    }
}
