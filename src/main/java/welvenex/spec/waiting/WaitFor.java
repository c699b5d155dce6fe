package welvenex.spec.waiting;

import welvenex.registry.ContainerInstance;

import java.io.IOException;
import java.net.Socket;

/**
 * A condition that must hold before a container is ready.
 */
public interface WaitFor {

    /**
     * Returns whether the condition holds for the given container.
     */
    boolean isReady(ContainerInstance instance);

    /**
     * Waits until the published container port accepts TCP connections.
     */
    static WaitFor portListening(int internalPort) {
        return instance -> {
            // This expects "host:port" with no colon in the host; the Docker formatter fills in
            // localhost.
            String[] address = instance.getFormatter().format("%HOST%:%EPORT%", internalPort).split(":");
            // The socket closes at once. Any IOException, including a refused connection, means
            // not ready yet, and start polls again.
            try (Socket socket = new Socket(address[0], Integer.parseInt(address[1]))) {
                return true;
            } catch (IOException e) {
                return false;
            }
        };
    }

    /**
     * Waits until the logs of the container contain the given message.
     */
    static WaitFor logMessage(String message) {
        // The full log is fetched on every poll.
        return instance -> instance.getLogs().contains(message);
    }
}
