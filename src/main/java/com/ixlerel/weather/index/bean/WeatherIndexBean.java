/*
 * Read-only holder of the home weather. Current readings, including temperature, humidity and wind
 * scale, are kept as strings, so callers must parse them before doing arithmetic. No
 * serialVersionUID is declared, so Java computes one from the shape of each class. Adding or
 * removing a field can therefore make an older "index_weather" cache fail to deserialize.
 */
package com.ixlerel.weather.index.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Home weather from weather/get_index: current weather, hourly and daily lists. Field names are
 * the JSON keys. Cached whole as "index_weather", so it and its rows are Serializable.
 */
public class WeatherIndexBean implements Serializable {

    /**
     * Null when the key is absent from the response, so code that iterates over it must check for
     * null first.
     */
    private List<DailyBean> daily;
    /**
     * Same rule as daily: it is null when the key is missing.
     */
    private List<HourlyBean> hourly;
    private String humidity;
    private String location;
    private String temperature;
    private String weather_code;
    private String weather_text;
    private String wind_direction;
    private String wind_scale;

    public List<DailyBean> getDaily() {
        return daily;
    }

    public List<HourlyBean> getHourly() {
        return hourly;
    }

    public String getHumidity() {
        return humidity;
    }

    public String getLocation() {
        return location;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getWeather_code() {
        return weather_code;
    }

    public String getWeather_text() {
        return weather_text;
    }

    public String getWind_direction() {
        return wind_direction;
    }

    public String getWind_scale() {
        return wind_scale;
    }

    /**
     * One day row; tag is "yesterday", "today" or another value for later days.
     */
    public static class DailyBean implements Serializable {

        private String date;
        private String high;
        private String low;
        /**
         * Compared as a plain string; any tag other than "yesterday" or "today" counts as a later
         * day.
         */
        private String tag;
        private String weather_code;
        private String weather_text;
        private String week;

        public String getDate() {
            return date;
        }

        public String getHigh() {
            return high;
        }

        public String getLow() {
            return low;
        }

        public String getTag() {
            return tag;
        }

        public String getWeather_code() {
            return weather_code;
        }

        public String getWeather_text() {
            return weather_text;
        }

        public String getWeek() {
            return week;
        }
    }

    /**
     * One hour row.
     */
    public static class HourlyBean implements Serializable {

        /**
         * Stored exactly as received; no unit or format is checked here.
         */
        private String temperature;
        private String time;
        private String weather_code;

        public String getTemperature() {
            return temperature;
        }

        public String getTime() {
            return time;
        }

        public String getWeather_code() {
            return weather_code;
        }
    }
}
