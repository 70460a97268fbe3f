/*
 * Carries the description of an available app update: download location, size, change log and
 * version, integer flags for forced update and Wi-Fi auto download, prompt texts, target package
 * details and a nested support contact. The class only stores and returns values; which flag
 * values mean on or off, and how the texts are shown, is decided by the code that reads it. The
 * outer class and its nested KefuServiceBean both implement Serializable, so one instance can be
 * written out whole, including its contact details. No serialVersionUID is declared, so changing
 * the fields breaks reading of copies serialized before the change.
 */
package com.ixlerel.weather.splash.bean;

import java.io.Serializable;

public class UpdataApkInfo implements Serializable{
    private String down_url;//升级包下载地址
    private String size;//升级包大小
    private String update_log;//更新日志
    /**
     * A free-form string that nothing here parses; numeric comparisons between releases have to
     * use version_code instead.
     */
    private String version;//版本号
    /**
     * Being an int, it can be compared directly, e.g. 12 > 11, and reads 0 when the field was
     * never set.
     */
    private int version_code;//版本号 自增字段
    /**
     * Like wifi_auto_down, an int that defaults to 0 when never set; the meaning of each value is
     * left to the caller.
     */
    private int compel_update;//是否强制更新
    private int wifi_auto_down;//是否wifi 环境下自动后台下载 apk
    /**
     * The only field with an explicit initializer; false is already Java's default for a boolean
     * field, so the value changes only through setAlreadyDownload.
     */
    private boolean alreadyDownload=false;//是否已经下载
    private String to_package_name;//马甲包平台包名
    private String tips_txt;//提示文字
    private String tips_but_txt;
    /**
     * Kept as a String, not an int like the other flags, so callers compare its text and must
     * handle null.
     */
    private String is_majiabao;
    private String to_icon;
    private String to_name;//平台名

    public int getCompel_update() {
        return compel_update;
    }

    public String getDown_url() {
        return down_url;
    }

    public String getIs_majiabao() {
        return is_majiabao;
    }

    /**
     * Returns the field declared at the end of the class; Java allows the accessor to appear
     * before the declaration.
     */
    public KefuServiceBean getKefu_service() {
        return kefu_service;
    }

    public String getSize() {
        return size;
    }

    public String getTips_but_txt() {
        return tips_but_txt;
    }

    public String getTips_txt() {
        return tips_txt;
    }

    public String getTo_icon() {
        return to_icon;
    }

    public String getTo_name() {
        return to_name;
    }

    public String getTo_package_name() {
        return to_package_name;
    }

    public String getUpdate_log() {
        return update_log;
    }

    public String getVersion() {
        return version;
    }

    public int getVersion_code() {
        return version_code;
    }

    public int getWifi_auto_down() {
        return wifi_auto_down;
    }

    public boolean isAlreadyDownload() {
        return alreadyDownload;
    }

    public void setAlreadyDownload(boolean alreadyDownload) {
        this.alreadyDownload = alreadyDownload;
    }

    public void setCompel_update(int compel_update) {
        this.compel_update = compel_update;
    }

    public void setDown_url(String down_url) {
        this.down_url = down_url;
    }

    public void setIs_majiabao(String is_majiabao) {
        this.is_majiabao = is_majiabao;
    }

    public void setKefu_service(KefuServiceBean kefu_service) {
        this.kefu_service = kefu_service;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setTips_but_txt(String tips_but_txt) {
        this.tips_but_txt = tips_but_txt;
    }

    public void setTips_txt(String tips_txt) {
        this.tips_txt = tips_txt;
    }

    public void setTo_icon(String to_icon) {
        this.to_icon = to_icon;
    }

    public void setTo_name(String to_name) {
        this.to_name = to_name;
    }

    public void setTo_package_name(String to_package_name) {
        this.to_package_name = to_package_name;
    }

    public void setUpdate_log(String update_log) {
        this.update_log = update_log;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public void setWifi_auto_down(int wifi_auto_down) {
        this.wifi_auto_down = wifi_auto_down;
    }

    /**
     * is_majiabao and kefu_service are not included, and the string fields from to_package_name on
     * are printed without quotes, so a null and the text "null" look the same in this output.
     */
    @Override
    public String toString() {
        return "UpdataApkInfo{" +
                "down_url='" + down_url + '\'' +
                ", size='" + size + '\'' +
                ", update_log='" + update_log + '\'' +
                ", version='" + version + '\'' +
                ", version_code=" + version_code +
                ", compel_update=" + compel_update +
                ", wifi_auto_down=" + wifi_auto_down +
                ", alreadyDownload=" + alreadyDownload +
                ", to_package_name=" + to_package_name +
                ", tips_txt=" + tips_txt +
                ", tips_but_txt=" + tips_but_txt +
                ", to_icon=" + to_icon +
                ", to_name=" + to_name +
                '}';
    }

    /**
     * Support contact details as six plain strings stored without validation; each stays null
     * until set, and none is interpreted in this class.
     */
    public static class KefuServiceBean implements Serializable{

        private String email;
        private String service_desc;
        private String service_id;
        private String service_img;
        private String service_nickname;
        private String service_type;

        public String getEmail() {
            return email;
        }

        public String getService_desc() {
            return service_desc;
        }

        public String getService_id() {
            return service_id;
        }

        public String getService_img() {
            return service_img;
        }

        public String getService_nickname() {
            return service_nickname;
        }

        public String getService_type() {
            return service_type;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setService_desc(String service_desc) {
            this.service_desc = service_desc;
        }

        public void setService_id(String service_id) {
            this.service_id = service_id;
        }

        public void setService_img(String service_img) {
            this.service_img = service_img;
        }

        public void setService_nickname(String service_nickname) {
            this.service_nickname = service_nickname;
        }

        public void setService_type(String service_type) {
            this.service_type = service_type;
        }
    }

    /**
     * An ordinary instance field even though it is declared after the nested class; it is null
     * until setKefu_service is called and is serialized with the rest of the update info.
     */
    private KefuServiceBean kefu_service;
}
