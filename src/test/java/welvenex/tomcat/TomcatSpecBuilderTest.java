/*
 * Tests the Tomcat spec builder in two ways: two tests only inspect the built spec, and two start
 * real containers through a ContainerRegistry, so they need a working docker command. The
 * container tests check the served page, the context path added by the Tomcat view, removal on
 * close, and cleanup after a failed copy.
 */
package welvenex.tomcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import welvenex.maven.Deployable;
import welvenex.maven.DeployableType;
import welvenex.registry.ContainerInstance;
import welvenex.registry.ContainerRegistry;
import welvenex.spec.ContainerSpec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TomcatSpecBuilderTest {

    /**
     * Gives each test a fresh directory, which JUnit deletes afterwards.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void describesTomcatContainerForWar() {
        File war = new File("shop.war");
        ContainerSpec spec = TomcatSpecBuilder.forDeployable("shop", new Deployable(DeployableType.WAR, war)).build();
        assertEquals("tomcat:8-jre8", spec.getImage());
        assertEquals(8080, spec.getPortMappings().get(0).getInternalPort());
        // The copy is expected to be keyed by the WAR's absolute path and to target Tomcat's
        // webapps directory.
        assertEquals("/usr/local/tomcat/webapps/", spec.getCopies().get(war.getAbsolutePath()));
        assertEquals("shop", spec.getProperties().get("context"));
    }

    @Test
    public void refusesJarDeployable() {
        Deployable jar = new Deployable(DeployableType.JAR, new File("shop.jar"));
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> TomcatSpecBuilder.forDeployable("shop", jar));
        assertEquals("Tomcat only supports deploying WARs", e.getMessage());
    }

    @Test
    public void servesWarAtContextPathUntilClosed() throws IOException {
        File war = folder.newFile("shop.war");
        // Closing the zip writes its central directory, so the WAR is complete before docker cp
        // reads it.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(war))) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write("<h1>Shop</h1>".getBytes(StandardCharsets.UTF_8));
        }
        URL url;
        try (ContainerRegistry registry = new ContainerRegistry()) {
            registry.start(TomcatSpecBuilder.forWar("shop", war));
            String plain = registry.getContainer("shop", ContainerInstance.class).getFormatter().httpFormat(8080);
            TomcatFormatter formatter = registry.getContainer("shop", TomcatContainerInstance.class).getFormatter();
            assertTrue(plain.startsWith("http://localhost:"));
            assertEquals(plain + "shop/", formatter.httpFormat(8080));
            url = new URL(formatter.httpFormat(8080));
            assertEquals("<h1>Shop</h1>", IOUtils.toString(url, StandardCharsets.UTF_8));
        }
        // Once close has force-removed the container, its host port no longer answers.
        assertThrows(IOException.class, url::openStream);
    }

    @Test
    public void refusesMissingWar() {
        try (ContainerRegistry registry = new ContainerRegistry()) {
            String war = new File(folder.getRoot(), "missing.war").getPath();
            IllegalStateException e = assertThrows(IllegalStateException.class,
                    () -> registry.start(TomcatSpecBuilder.forWar("missing", war)));
            // docker cp fails on the absent file, and its message names the path; the container is
            // removed and never recorded.
            assertTrue(e.getMessage(), e.getMessage().contains("missing.war"));
            assertThrows(IllegalArgumentException.class, () -> registry.getContainer("missing", ContainerInstance.class));
        }
    }
}
