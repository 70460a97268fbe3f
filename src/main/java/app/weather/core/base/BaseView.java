package app.weather.core.base;

/**
 * Base of the view interfaces that presenters drive.
 */
public interface BaseView {

    /**
     * Called when a request has finished. Views without work to do here keep this default.
     */
    default void complete() {
    }
}
