package app.core;

/**
 * 接口服务器地址
 */

public class ApiConfig {

    public static ApiConfig instance;
    //天气接口地址
    public String weatherBaseUrl = System.getProperty("weather.api", "http://forecast.example/api/");

    //题库地址
    public String questionUrl = "http://quiz-service.example/admin/pub/question";


    /**
     * Lazily creates one shared instance under the class lock on every call.
     */
    public static ApiConfig getInstance() {
        synchronized (ApiConfig.class) {
            if (instance == null) {
                instance = new ApiConfig();
            }
            return instance;
        }
    }

    public String getWeatherBaseUrl() {
        // Returns the weatherBaseUrl field; the system property weather.api points it elsewhere.
        return weatherBaseUrl;
    }

}
