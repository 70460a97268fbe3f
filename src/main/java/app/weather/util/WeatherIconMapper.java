/*
 * Maps weather codes to drawable resources and background type names to gradient colour pairs,
 * each through a string switch with a fallback for anything unmatched. The two methods share no
 * state and need no call order.
 */
package app.weather.util;

import android.content.Context;
import android.graphics.Color;

import com.floodgate.prognosticate.variant.R;

/**
 * Weather code -> icon, and weather background type -> gradient colours.
 */
public class WeatherIconMapper {

    /**
     * The icon for a weather code (the codes of YYWeatherView): 0/2/38 sunny, 1/3 clear night,
     * 4-8 cloudy, 9 overcast, 10/13/14/19 rain, 15-18 heavy rain, 11/12 thunder, 20-25 snow,
     * 26-31 dust, fog and haze, 32-37 wind and cold; anything else unknown.
     */
    public static int getIconRes(String code) {
        // Checked first because a switch on a null String throws NullPointerException.
        if (code == null) {
            return R.drawable.wim_unknown;
        }
        // Matching is exact string equality, so "05" or " 5" reach default and get the unknown
        // icon, not the cloudy one.
        switch (code) {
            case "0":
            case "2":
            // 38 shares the sunny icon even though it lies outside the run 0 to 3.
            case "38":
                return R.drawable.wim_sunny;
            case "1":
            case "3":
                return R.drawable.wim_clear_night;
            case "4":
            case "5":
            case "6":
            case "7":
            case "8":
                return R.drawable.wim_cloudy;
            case "9":
                return R.drawable.wim_overcast;
            // The case groups are not in numeric order, and 11 and 12 sit between rain codes but
            // map to thunder below. Each code must stay in only one case, since a label listed
            // twice does not compile.
            case "10":
            case "13":
            case "14":
            case "19":
                return R.drawable.wim_rain;
            case "15":
            case "16":
            case "17":
            case "18":
                return R.drawable.wim_heavy_rain;
            case "11":
            case "12":
                return R.drawable.wim_thunder;
            case "20":
            case "21":
            case "22":
            case "23":
            case "24":
            case "25":
                return R.drawable.wim_snow;
            case "26":
            case "27":
            case "28":
            case "29":
            case "30":
            case "31":
                return R.drawable.wim_fog;
            case "32":
            case "33":
            case "34":
            case "35":
            case "36":
            case "37":
                return R.drawable.wim_wind;
            default:
                return R.drawable.wim_unknown;
        }
    }

    /**
     * Top and bottom colours of the background gradient for a WeatherBg type ("sunny", "cloudy",
     * "overcast", "clearWeather", "lightRainy", "middleRainy", "heavyRainy", "lightSnow",
     * "middleSnow", "heavySnow"); always two entries.
     */
    public static int[] getBackgroundColors(Context context, Object weatherType) {
        // String.valueOf turns null into "null", which falls to default, so a null type gives the
        // sunny colours instead of throwing; any other object is matched by its toString text.
        String type = String.valueOf(weatherType);
        switch (type) {
            case "sunny":
                // Index 0 is the top colour and index 1 the bottom one.
                return new int[]{Color.parseColor("#2A8CF0"), Color.parseColor("#6FC1FF")};
            case "clearWeather":
                return new int[]{Color.parseColor("#3C8FE0"), Color.parseColor("#7CC3F5")};
            case "cloudy":
                return new int[]{Color.parseColor("#4A7FB8"), Color.parseColor("#8DB3D9")};
            case "overcast":
                return new int[]{Color.parseColor("#5B6B7D"), Color.parseColor("#8D9AA8")};
            case "lightRainy":
                return new int[]{Color.parseColor("#4C6A87"), Color.parseColor("#7D97AF")};
            case "middleRainy":
                return new int[]{Color.parseColor("#3F5870"), Color.parseColor("#6C8299")};
            case "heavyRainy":
                return new int[]{Color.parseColor("#2E3F52"), Color.parseColor("#56687B")};
            case "lightSnow":
                return new int[]{Color.parseColor("#7E9CB8"), Color.parseColor("#B5C8DA")};
            case "middleSnow":
                return new int[]{Color.parseColor("#6D8AA6"), Color.parseColor("#A3B8CC")};
            case "heavySnow":
                return new int[]{Color.parseColor("#5C7894"), Color.parseColor("#93A9BF")};
            default:
                // Same pair as sunny. A new array is built on every call, so a caller that changes
                // it does not affect later results.
                return new int[]{Color.parseColor("#2A8CF0"), Color.parseColor("#6FC1FF")};
        }
    }
}
