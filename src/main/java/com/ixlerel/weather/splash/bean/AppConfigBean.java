/*
 * Holds the app-wide configuration as a tree of plain data objects: the top-level bean groups
 * customer-service info, a menu, page links, a corner icon and login settings, and each nested
 * static class holds one group's values. Nothing here validates or derives values. Each getter
 * returns the stored reference and each setter replaces it, so callers share, and can change, the
 * same nested objects and lists. Every class in the tree implements Serializable, so the whole
 * configuration can be written out in one pass as long as every non-null object it references is
 * serializable too.
 */
package com.ixlerel.weather.splash.bean;

import com.ixlerel.weather.base.bean.CustomerServerBean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * retyping a member makes copies serialized earlier fail to read back with InvalidClassException.
 */
public class AppConfigBean implements Serializable {
    /**
     * When this field is non-null, serializing the bean serializes this object as well, so its
     * type has to be Serializable or writing fails with NotSerializableException.
     */
    private CustomerServerBean kefu_service;//客服信息
    private MenuBean menu;//菜单配置
    private String help_h5_path;//帮助页
    private String other_copy_url;//副账号复制地址
    private LeftUpperCornerBean left_upper_corner;//左上角图标配置
    private LoginConfigBean login_config;//三方登录配置

    public String getHelp_h5_path() {
        return help_h5_path;
    }

    public CustomerServerBean getKefu_service() {
        return kefu_service;
    }

    public LeftUpperCornerBean getLeft_upper_corner() {
        return left_upper_corner;
    }

    public LoginConfigBean getLogin_config() {
        return login_config;
    }

    public MenuBean getMenu() {
        return menu;
    }

    public String getOther_copy_url() {
        return other_copy_url;
    }

    public void setHelp_h5_path(String help_h5_path) {
        this.help_h5_path = help_h5_path;
    }

    public void setKefu_service(CustomerServerBean kefu_service) {
        this.kefu_service = kefu_service;
    }

    public void setLeft_upper_corner(LeftUpperCornerBean left_upper_corner) {
        this.left_upper_corner = left_upper_corner;
    }

    public void setLogin_config(LoginConfigBean login_config) {
        this.login_config = login_config;
    }

    public void setMenu(MenuBean menu) {
        this.menu = menu;
    }

    public void setOther_copy_url(String other_copy_url) {
        this.other_copy_url = other_copy_url;
    }

    /**
     * Only kefu_service, menu, help_h5_path and other_copy_url appear in this string;
     * left_upper_corner and login_config are not printed, so log output built from toString won't
     * show them.
     */
    @Override
    public String toString() {
        return "AppConfigBean{" +
                "kefu_service=" + kefu_service +
                ", menu=" + menu +
                ", help_h5_path='" + help_h5_path + '\'' +
                ", other_copy_url='" + other_copy_url + '\'' +
                '}';
    }

    /**
     * Both fields stay null until set, so code that reads the menu has to handle a missing list or
     * show-index config.
     */
    public static class MenuBean implements Serializable {

        private IndexShowConfig home_pgae_show_index;//菜单首页展示哪个tab id
        /**
         * Each PageBean can carry its own son_page list, so this list is the top level of a menu
         * tree rather than a flat list.
         */
        private List<PageBean> list;//菜单项

        public IndexShowConfig getHome_pgae_show_index() {
            return home_pgae_show_index;
        }

        public List<PageBean> getList() {
            return list;
        }

        public void setHome_pgae_show_index(IndexShowConfig home_pgae_show_index) {
            this.home_pgae_show_index = home_pgae_show_index;
        }

        public void setList(List<PageBean> list) {
            this.list = list;
        }

    }

    /**
     * Size values are kept as strings and never parsed here, so layout code has to convert height
     * and width itself and cope with null or non-numeric text.
     */
    public static class LeftUpperCornerBean implements Serializable {
        private String height;//高度
        private String width;//宽度
        private String jump_url;//跳转地址
        private String icon;//图标

        public String getHeight() {
            return height;
        }

        public String getIcon() {
            return icon;
        }

        public String getJump_url() {
            return jump_url;
        }

        public String getWidth() {
            return width;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setJump_url(String jump_url) {
            this.jump_url = jump_url;
        }

        public void setWidth(String width) {
            this.width = width;
        }
    }

    /**
     * Settings are nested one level deeper under wx, which is null until set, so callers check
     * getWx() before reading app_id or app_secret.
     */
    public static class LoginConfigBean implements Serializable {
        private WxBean wx;//微信登录配置

        public WxBean getWx() {
            return wx;
        }

        public void setWx(WxBean wx) {
            this.wx = wx;
        }

        /**
         * Both values are stored exactly as given, with no checks, and are written out with the
         * rest of the tree when it is serialized.
         */
        public static class WxBean implements Serializable {
            private String app_id;//微信登录id
            private String app_secret;//微信登录密钥

            public String getApp_id() {
                return app_id;
            }

            public String getApp_secret() {
                return app_secret;
            }

            public void setApp_id(String app_id) {
                this.app_id = app_id;
            }

            public void setApp_secret(String app_secret) {
                this.app_secret = app_secret;
            }
        }
    }

    /**
     * Type of MenuBean.home_pgae_show_index; both strings start as null, and toString quotes them,
     * so a null prints as 'null'.
     */
    public static class IndexShowConfig implements Serializable {
        private String first;
        private String second;

        public String getFirst() {
            return first;
        }

        public String getSecond() {
            return second;
        }

        public void setFirst(String first) {
            this.first = first;
        }

        public void setSecond(String second) {
            this.second = second;
        }

        @Override
        public String toString() {
            return "IndexShowConfig{" +
                    "first='" + first + '\'' +
                    ", second='" + second + '\'' +
                    '}';
        }
    }


}
