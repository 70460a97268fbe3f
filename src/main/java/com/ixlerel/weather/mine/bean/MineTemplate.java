/*
 * A titled group of TemplateItem entries; both fields stay null until set, and the setter stores
 * the given list reference as is.
 */
package com.ixlerel.weather.mine.bean;

import java.util.List;

public class MineTemplate {

    private String title;
    private List<TemplateItem> template;

    public List<TemplateItem> getTemplate() {
        return template;
    }

    public String getTitle() {
        return title;
    }

    public void setTemplate(List<TemplateItem> template) {
        this.template = template;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
