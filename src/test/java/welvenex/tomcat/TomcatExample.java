package welvenex.tomcat;

import welvenex.registry.ContainerRegistry;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/**
 * Starts the WAR named by the first argument in Tomcat, prints its URL and page, and removes the container.
 */
public final class TomcatExample {

    public static void main(String[] args) throws IOException {
        try (ContainerRegistry registry = new ContainerRegistry()) {
            // "example" is the registry key used below. The WAR path comes from args[0], so
            // running without arguments throws.
            registry.start(TomcatSpecBuilder.forWar("example", args[0]));
            // The Tomcat view's httpFormat appends the context path.
            String url = registry.getContainer("example", TomcatContainerInstance.class).getFormatter().httpFormat(8080);
            System.out.println(url);
            System.out.println(IOUtils.toString(new URL(url), StandardCharsets.UTF_8));
        }
    }
}
