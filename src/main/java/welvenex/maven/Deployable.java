package welvenex.maven;

import java.io.File;

/**
 * A built artifact that can be deployed.
 */
public final class Deployable {

    private final DeployableType type;
    private final File path;

    /**
     * Neither argument is checked; a null type or path is kept as given.
     */
    public Deployable(DeployableType type, File path) {
        this.type = type;
        this.path = path;
    }

    /**
     * Returns the kind of artifact.
     */
    public DeployableType getType() {
        return type;
    }

    /**
     * Returns the artifact's file.
     */
    public File getPath() {
        return path;
    }
}
