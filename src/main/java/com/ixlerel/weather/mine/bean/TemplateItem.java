/*
 * One entry of a template group, carrying an id, a display title, an icon link and a jump target,
 * with no validation on any of them.
 */
package com.ixlerel.weather.mine.bean;

public class TemplateItem {

    private String id;
    private String title; //  显示标题
    private String icon; // 图标链接
    private String jump_url;

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getJump_url() {
        return jump_url;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJump_url(String jump_url) {
        this.jump_url = jump_url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Quotes each field so that in logs a null shows as id='null' and an empty value as id='',
     * keeping the two apart.
     */
    @Override
    public String toString() {
        return "TemplateItem{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", icon='" + icon + '\'' +
                ", jump_url='" + jump_url + '\'' +
                '}';
    }
}
