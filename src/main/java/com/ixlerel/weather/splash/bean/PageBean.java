/*
 * Describes one display element, as used for the entries of AppConfigBean.MenuBean, through its
 * type, texts, images, size, links and flags, and nests child elements through son_page to form a
 * tree of any depth. Every field except selector is a reference that stays null until set, apart
 * from target_id, which starts as an empty string. The class only stores values: numeric-looking
 * fields such as width, height and show_index are never parsed, and flag-like fields such as
 * need_sign, hot_flag and need_login are not interpreted here, so callers decide what their text
 * means.
 */
package com.ixlerel.weather.splash.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so changing the set or types of fields changes the derived one
 * and earlier serialized pages will no longer read back.
 */
public class PageBean implements Serializable {
    private String type;//元素类型
    private String text;//文本内容
    /**
     * The initializer means a bean made with the no-argument constructor returns "" rather than
     * null from getTarget_id(); setTarget_id and the two-argument constructor can still store
     * null.
     */
    private String target_id = "";//目标 id
    private String img_url;//图片地址
    private String width;//元素展示宽度
    private String height;//元素展示高度
    private String show_index;//分类下标
    private String icon;//图标
    private String open_url;//打开地址
    private String sub_title;//子标题
    private String icon_check;//选中状态图标
    private String filter_type;//筛选类别
    private String params;//扩展字段
    /**
     * A primitive boolean, so it reads false until set and can never be null, unlike the string
     * flags next to it.
     */
    private boolean selector;
    private String need_sign;
    /**
     * Children are PageBean objects as well; the tree must not contain a cycle, because toString
     * prints children recursively through List.toString and would recurse until
     * StackOverflowError.
     */
    private List<PageBean> son_page;//子菜单
    private String title;
    private String font_color;
    private String hot_flag;
    private String need_login;


    public String getFilter_type() {
        return filter_type;
    }

    public String getFont_color() {
        return font_color;
    }

    public String getHeight() {
        return height;
    }

    public String getHot_flag() {
        return hot_flag;
    }

    public String getIcon() {
        return icon;
    }

    public String getIcon_check() {
        return icon_check;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getNeed_login() {
        return need_login;
    }

    public String getNeed_sign() {
        return need_sign;
    }

    public String getOpen_url() {
        return open_url;
    }

    public String getParams() {
        return params;
    }

    public String getShow_index() {
        return show_index;
    }

    public List<PageBean> getSon_page() {
        return son_page;
    }

    public String getSub_title() {
        return sub_title;
    }

    public String getTarget_id() {
        return target_id;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getWidth() {
        return width;
    }

    public boolean isSelector() {
        return selector;
    }

    public void setFilter_type(String filter_type) {
        this.filter_type = filter_type;
    }

    public void setFont_color(String font_color) {
        this.font_color = font_color;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setHot_flag(String hot_flag) {
        this.hot_flag = hot_flag;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIcon_check(String icon_check) {
        this.icon_check = icon_check;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public void setNeed_login(String need_login) {
        this.need_login = need_login;
    }

    public void setNeed_sign(String need_sign) {
        this.need_sign = need_sign;
    }

    public void setOpen_url(String open_url) {
        this.open_url = open_url;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setSelector(boolean selector) {
        this.selector = selector;
    }

    public void setShow_index(String show_index) {
        this.show_index = show_index;
    }

    public void setSon_page(List<PageBean> son_page) {
        this.son_page = son_page;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public void setTarget_id(String target_id) {
        this.target_id = target_id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    /**
     * Each child's full toString is nested inside its parent's, so a page with many descendants
     * yields a long string; a null son_page prints as null.
     */
    @Override
    public String toString() {
        return "PageBean{" +
                "type='" + type + '\'' +
                ", text='" + text + '\'' +
                ", target_id='" + target_id + '\'' +
                ", img_url='" + img_url + '\'' +
                ", width='" + width + '\'' +
                ", height='" + height + '\'' +
                ", show_index='" + show_index + '\'' +
                ", icon='" + icon + '\'' +
                ", open_url='" + open_url + '\'' +
                ", sub_title='" + sub_title + '\'' +
                ", icon_check='" + icon_check + '\'' +
                ", filter_type='" + filter_type + '\'' +
                ", params='" + params + '\'' +
                ", selector=" + selector +
                ", need_sign='" + need_sign + '\'' +
                ", son_page=" + son_page +
                "', title=" +title+

                '\'' +
                ", font_color=" + font_color +
                ", hot_flag=" + hot_flag +
                ", need_login=" + need_login +
                '}';
    }

    /**
     * Sets only title and target_id; every other field keeps its default, so new PageBean("Home",
     * "3") has a null type and icon and selector false, and the argument replaces the "" default
     * even when it is null.
     */
    public PageBean(String title, String target_id) {
        this.title = title;
        this.target_id = target_id;
    }

    /**
     * Required because declaring the two-argument constructor removes Java's implicit no-argument
     * one; without it new PageBean() would not compile. target_id keeps its "" default here.
     */
    public PageBean() {
    }
}
