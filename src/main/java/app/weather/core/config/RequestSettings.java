package app.weather.core.config;

/**
 * Request settings read at start (MainActivity hands isSortByValue to CommonParams).
 */
public class RequestSettings {

    /**
     * Whether request parameters are sorted by value; off by default.
     */
    public static boolean sortByValue = false;

    public static boolean isSortByValue() {
        return sortByValue;
    }
}
