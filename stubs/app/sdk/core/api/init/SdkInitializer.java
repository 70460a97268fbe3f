package app.sdk.core.api.init;

import net.rentarex.CommonParams;

import java.util.Map;

/**
 * Stand-in for the init entry of the maker's HTTP SDK (not served by any registry). It hands the
 * app's common parameters to HttpEngine; they are built again for every request, so values that
 * change after start (device id, oaid) are sent as they are then.
 */
public class SdkInitializer {
    private static CommonParams commonParams;

    public static void init(CommonParams params) {
        commonParams = params;
    }

    /**
     * The common parameters for one request, or null before init.
     */
    public static Map<String, String> getCommonParams() {
        return commonParams == null ? null : CommonParams.buildParams();
    }
}
