package rx.core;

import org.reactivestreams.Publisher;

/**
 * Base class for publishers that share a common buffer size.
 */
public abstract class AbstractBufferedPublisher<T> implements Publisher<T> {
    /** Buffer size read from the "rx2.buffer-size" system property (128 by default, at least 16). */
    public static final int BUFFER_SIZE;
    static {
        // A property below 16 is raised to 16, e.g. 8 gives 16.
        BUFFER_SIZE = Math.max(16, Integer.getInteger("rx2.buffer-size", 128));
    }
}
