package welvenex.tomcat;

import com.google.common.base.Preconditions;
import com.jayway.restassured.builder.ResponseSpecBuilder;

import welvenex.container.AbstractContainerBuilder;
import welvenex.container.spec.PortMappingSpec;
import welvenex.container.spec.SpecBuilder;
import welvenex.maven.Deployable;
import welvenex.maven.DeployableType;
import welvenex.wait.WaitFor;

import java.io.File;
import java.lang.invoke.MethodHandles;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builder for {@link TomcatContainer}s.
 */
public final class TomcatContainerBuilder
		extends AbstractContainerBuilder<TomcatContainer, TomcatContainerBuilder> {
	/**
	 * This is Tomcat's default HTTP connector port inside the container.
	 */
	private static final int TOMCAT_PORT = 8080;
	private static final String DEFAULT_IMAGE = "tomcat:8-jre8";
	private static final Logger LOG = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	private final File warFilePath;
	/**
	 * This is the webapps directory of the standard Tomcat image, where Tomcat auto-deploys
	 * dropped WARs. build() copies the war to this path.
	 */
	private String deployPath = "/usr/local/tomcat/webapps/";

	private TomcatContainerBuilder(final File warFilePath, final SpecBuilder specBuilder) {
		super(specBuilder);
		this.warFilePath = warFilePath;
	}

	/**
	 * Creates a new instance of the {@link TomcatContainerBuilder} class with a war file binding.
	 *
	 * @param warFilePath The war file path.
	 * @return The builder instance.
	 */
	public static TomcatContainerBuilder forWar(final String name, final String warFilePath) {
		return forWar(name, warFilePath, DEFAULT_IMAGE);
	}

	/**
	 * Creates a new instance of the {@link TomcatContainerBuilder} class with a war file binding.
	 *
	 * @param warFilePath The war file path.
	 * @param imageName Name of the docker image
	 * @return The builder instance.
	 */
	public static TomcatContainerBuilder forWar(final String name, final String warFilePath, final String imageName) {
		File file = new File(warFilePath);
		return forWar(name, file, imageName);
	}

	/**
	 * Creates a new instance of the {@link TomcatContainerBuilder} class with a war file binding.
	 *
	 * @param warFile The war file to deploy.
	 * @return The builder instance.
	 */
	public static TomcatContainerBuilder forWar(final String name, final File warFile) {
		return forWar(name, warFile, DEFAULT_IMAGE);
	}

	/**
	 * Creates a new instance of the {@link TomcatContainerBuilder} class with a war file binding.
	 *
	 * @param warFile The war file to deploy.
	 * @param imageName Name of the docker image
	 * @return The builder instance.
	 */
	public static TomcatContainerBuilder forWar(final String name, final File warFile, final String imageName) {
		final SpecBuilder delegate = SpecBuilder.image(name, imageName);
		return new TomcatContainerBuilder(warFile, delegate);
	}

	/**
	 * Creates a new instance of the {@link TomcatContainerBuilder} class with a war file binding.
	 *
	 * @param deployable deployable that will be deployed
	 * @return The builder instance.
	 */
	public static TomcatContainerBuilder forDeployable(final String name, final Deployable deployable) {
		return forDeployable(name, deployable, DEFAULT_IMAGE);
	}

	/**
	 * Creates a new instance of the {@link TomcatContainerBuilder} class with a war file binding.
	 *
	 * @param deployable deployable that will be deployed; must be a WAR
	 * @return The builder instance.
	 */
	public static TomcatContainerBuilder forDeployable(final String name, final Deployable deployable,
													   final String imageName) {
		// A non-WAR deployable fails fast with IllegalArgumentException before any spec is built.
		Preconditions.checkArgument(deployable.getType() == DeployableType.WAR, "Tomcat only supports deploying WARs");

		return forWar(name, deployable.getPath(), imageName);
	}

	/**
	 * Sets the deployment path for the war that will be deployed.
	 *
	 * @param deployPath The war file deploy path.
	 * @return The builder instance.
	 */
	public TomcatContainerBuilder deployPath(final String deployPath) {
		// This value is not validated. It takes effect only if set before build(), which reads it
		// when adding the copy step.
		this.deployPath = deployPath;
		return this;
	}

	@Override
	public TomcatContainer build() {
		final ResponseSpecBuilder specBuilder = new ResponseSpecBuilder();
		specBuilder.expectStatusCode(200);

		// A relative war path resolves against the JVM's working directory at build time.
		LOG.debug("Binding to war: [{}]", this.warFilePath.getAbsolutePath());
		// Maps Tomcat's port 8080 to a random host port. The container counts as ready only once
		// that port is listening and the "Server startup" log line has appeared.
		getSpecBuilder()
				.port(PortMappingSpec.random(TOMCAT_PORT))
				.waitFor(WaitFor.portListening(TOMCAT_PORT))
				.waitFor(WaitFor.logMessage("Server startup"))
				.copy(this.warFilePath.getAbsolutePath(), this.deployPath);
		// The war's base name is the context path Tomcat deploys it under
		String context = FilenameUtils.getBaseName(this.warFilePath.getName());
		// TomcatContainer.httpFormat reads this key to append the context to the base URL, so both
		// sides must use the same name, "context".
		getSpecBuilder().property("context", context);

		return new TomcatContainer(getSpecBuilder().build(), getBeforeStartHandlers(), getAfterStartHandlers(),
				getBeforeStopHandlers(), getAfterStopHandlers());
	}

	@Override
	protected TomcatContainerBuilder instance() {
		return this;
	}
}
