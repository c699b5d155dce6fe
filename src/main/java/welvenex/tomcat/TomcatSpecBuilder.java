/*
 * Assembles a container spec that runs a Tomcat image with a WAR copied into its deploy directory.
 * The static factories fix the container name and WAR file, and the optional setters override the
 * image and deploy path. build() then turns these into a base spec whose instances are wrapped so
 * their HTTP URLs include the WAR's context path.
 */
package welvenex.tomcat;

import com.google.common.base.Preconditions;
import com.jayway.restassured.builder.ResponseSpecBuilder;

import welvenex.maven.Deployable;
import welvenex.maven.DeployableType;
import welvenex.spec.BaseSpecBuilder;
import welvenex.spec.ContainerSpec;
import welvenex.spec.PortMappingSpec;
import welvenex.spec.SpecBuilder;
import welvenex.spec.waiting.WaitFor;

import java.io.File;
import java.lang.invoke.MethodHandles;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builder for creating a {@link ContainerSpec} for deploying WAR files into Tomcat.
 */
public final class TomcatSpecBuilder implements SpecBuilder {

    /**
     * Tomcat's port inside the container. It is mapped to a random host port and also used as a
     * readiness check.
     */
    private static final int TOMCAT_PORT = 8080;
    private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    private final String name;
    private final File warFilePath;
    /**
     * Defaults that can be changed through the setters before build() reads them.
     */
    private String imageName = "tomcat:8-jre8";
    private String deployPath = "/usr/local/tomcat/webapps/";

    private TomcatSpecBuilder(String name, File warFilePath) {
        this.name = name;
        this.warFilePath = warFilePath;
    }

    /**
     * Creates a builder for the WAR file at the given path.
     *
     * @param name the base name of the created Docker container
     * @param warFilePath path of the WAR file to deploy
     */
    public static TomcatSpecBuilder forWar(String name, String warFilePath) {
        return forWar(name, new File(warFilePath));
    }

    public static TomcatSpecBuilder forWar(String name, File warFilePath) {
        return new TomcatSpecBuilder(name, warFilePath);
    }

    public static TomcatSpecBuilder forDeployable(String name, Deployable deployable) {
        // A non-WAR deployable raises IllegalArgumentException before any builder is created.
        Preconditions.checkArgument(deployable.getType() == DeployableType.WAR, "Tomcat only supports deploying WARs");
        return forWar(name, deployable.getPath());
    }

    public TomcatSpecBuilder imageName(String imageName) {
        this.imageName = imageName;
        return this;
    }

    @SuppressWarnings("WeakerAccess")
    public TomcatSpecBuilder deployPath(String deployPath) {
        this.deployPath = deployPath;
        return this;
    }

    /**
     * Builds and returns the {@link ContainerSpec} for deploying a WAR file into Tomcat.
     */
    @Override
    public ContainerSpec build() {
        ResponseSpecBuilder specBuilder = new ResponseSpecBuilder();
        specBuilder.expectStatusCode(200);

        LOG.debug("Binding to war: [{}]", warFilePath.getAbsolutePath());
        final BaseSpecBuilder builder = BaseSpecBuilder.image(name, imageName);
        // Readiness waits on the port accepting connections and on the startup log line. The WAR
        // is copied by its absolute path into the deploy directory.
        builder.port(PortMappingSpec.random(TOMCAT_PORT))
                .waitFor(WaitFor.portListening(TOMCAT_PORT))
                .waitFor(WaitFor.logMessage("Server startup"))
                .copy(warFilePath.getAbsolutePath(), deployPath);
        // The base name drops the directory and the extension, so shop.war gives the context shop,
        // which TomcatFormatter appends to HTTP URLs.
        String context = FilenameUtils.getBaseName(warFilePath.getName());
        builder.property("context", context);
        // Registers the wrapper so that this container can be handed out as a
        // TomcatContainerInstance.
        builder.wrapper(new TomcatContainerWrapper());
        return builder.build();
    }
}
