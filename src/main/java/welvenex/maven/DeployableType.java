package welvenex.maven;

/**
 * The kinds of built artifact.
 */
public enum DeployableType {
    /**
     * The Tomcat builder accepts only WAR and refuses JAR with IllegalArgumentException.
     */
    WAR,
    JAR
}
