/*
 * Builds the backend endpoint URLs. Each one joins the base URL from ApiConfig, a section prefix
 * such as user/ or city/, and a path segment held in a public mutable field. The instance is a
 * lazily created singleton. Every URL method reads the base URL again on each call, so a changed
 * base takes effect without rebuilding anything. A few paths carry their own folder and are
 * appended with no prefix.
 */
package net.ellazo;

import app.core.ApiConfig;

public class ApiUrls {
    public static ApiUrls instance;
    /**
     * This path already includes its log_control/ folder, so logVersionUpgradeErrorUrl adds no
     * prefix.
     */
    public String logVersionUpgradeErrorPath = "log_control/receive_version_upgrade_error";
    /**
     * BaseRequest.logError compares URLs against the literal suffix llzlogs.json, so renaming this
     * path also means changing that check.
     */
    public String netLogPath = "llzlogs.json";//网络日志上报
    //-------------user------------------------
    public String userPrefix = "user/";
    public String getConfigPath = "get_config";// 配置
    public String guestLoginPath = "guest_login";//   游客登录
    public String reportPositionPath = "report_position";//上报地理位置
    public String versionComparePath = "version_compare";//检查版本升级
    public String personalCenterPath = "personal_center";//个人中心页面
    public String activationPath = "activation";//用户激活
    //-------------weather------------------------
    public String weatherPrefix = "weather/";
    public String getIndexPath = "get_index";         //获取天气指数
    public String getDetailPath = "get_detail";
    public String bindDevicePath = "bind_device";    //绑定设备
    public String reportPackagePath = "report_package";   //上报渠道包名
    public String kefuInfoPath = "kefu_info";
    public String versionLogPath = "statistics_log/version_log"; //渠道登陆日志上报
    public String reportSystemSettingPath = "report_system_setting";
    //-------------city------------------------
    public String cityPrefix = "city/";
    /**
     * cityListsPath and toolsListsPath are both lists; only the prefix tells them apart, giving
     * city/lists and tools/lists.
     */
    public String cityListsPath = "lists";         //获取城市列表
    public String recommendPath = "recommend";    //获取热门城市列表
    public String searchPath = "search";          //搜索城市
    public String addPath = "add";
    public String delPath = "del";
    //-------------tools-------------------------
    public String toolsPrefix = "tools/";
    public String toolsListsPath = "lists";        //获取工具列表

    /**
     * Locks on the class, so concurrent first calls share one instance and any edits made to its
     * path fields.
     */
    public static ApiUrls getInstance() {
        synchronized (ApiUrls.class) {
            if (instance == null) {
                instance = new ApiUrls();
            }
            return instance;
        }
    }

    /**
     * 1、应用配置
     */
    public String getConfigUrl() {
        return ApiConfig.getInstance().getWeatherBaseUrl() + userPrefix + getConfigPath;
    }

    /**
     * Joins bindDevicePath, which is declared with the weather paths, to userPrefix, giving
     * user/bind_device.
     */
    public String bindDeviceUrl() {
        return ApiConfig.getInstance().getWeatherBaseUrl() + userPrefix + bindDevicePath;
    }

    /**
     * 添加城市
     */
    public String addCityUrl() {
        return ApiConfig.getInstance().getWeatherBaseUrl() + cityPrefix + addPath;
    }

    /**
     * 热门城市列表
     */
    public String recommendUrl() {
        return ApiConfig.getInstance().getWeatherBaseUrl() + cityPrefix + recommendPath;
    }

    /**
     * 我的城市列表
     */
    public String cityListUrl() {
        return ApiConfig.getInstance().getWeatherBaseUrl() + cityPrefix + cityListsPath;
    }

    /**
     * 删除城市
     */
    public String deleteCityUrl() {
        return ApiConfig.getInstance().getWeatherBaseUrl() + cityPrefix + delPath;
    }


    /**
     * 搜索城市
     */
    public String searchUrl() {
        return ApiConfig.getInstance().getWeatherBaseUrl() + cityPrefix + searchPath;
    }

//==============================天气===================================

    /**
     * 获取天气资讯
     */
    public String weatherDetailUrl() {
        return ApiConfig.getInstance().getWeatherBaseUrl() + weatherPrefix + getDetailPath;
    }

    /**
     * 获取天气指数
     */
    public String weatherIndexUrl() {
        return ApiConfig.getInstance().getWeatherBaseUrl() + weatherPrefix + getIndexPath;
    }

    /**
     * 游客登陆
     */
    public String guestLoginUrl() {
        return ApiConfig.getInstance().getWeatherBaseUrl() + userPrefix + guestLoginPath;
    }

    public String logVersionUpgradeErrorUrl() {
        // No prefix is added here because the path already contains its folder.
        return ApiConfig.getInstance().getWeatherBaseUrl() + logVersionUpgradeErrorPath;
    }

    public String netLogUrl() {
        // Produces base plus llzlogs.json. logError recognises this suffix and does not report it,
        // so a failed log upload does not trigger another upload.
        return ApiConfig.getInstance().getWeatherBaseUrl() + netLogPath;
    }

    /**
     * 获取工具列表
     */
    public String toolsListUrl() {
        return ApiConfig.getInstance().getWeatherBaseUrl() + toolsPrefix + toolsListsPath;
    }

    public String personalCenterUrl() {
        return ApiConfig.getInstance().getWeatherBaseUrl() + userPrefix + personalCenterPath;
    }

    public String versionLogUrl() {
        // versionLogPath already holds statistics_log/, so no section prefix is added.
        return ApiConfig.getInstance().getWeatherBaseUrl() + versionLogPath;
    }

    public String versionCompareUrl() {
        return ApiConfig.getInstance().getWeatherBaseUrl() + userPrefix + versionComparePath;
    }
}
