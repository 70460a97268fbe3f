/*
 * Holds the data for a template-driven screen: one toolbar with title, icon, button text and jump
 * target, plus a list of titled groups (MineTemplate), each holding TemplateItem entries. All
 * fields are plain holders with no checks, so any of them may be null.
 */
package com.ixlerel.weather.mine.bean;

import java.util.List;

public class TemplateData {

    private ToolbarBean toolbar;
    private List<MineTemplate> tools;

    public ToolbarBean getToolbar() {
        return toolbar;
    }

    public List<MineTemplate> getTools() {
        return tools;
    }

    public void setToolbar(ToolbarBean toolbar) {
        this.toolbar = toolbar;
    }

    public void setTools(List<MineTemplate> tools) {
        this.tools = tools;
    }

    /**
     * Static nested holder, so it can be created without a TemplateData instance.
     */
    public static class ToolbarBean {

        private String title;
        private String icon;
        private String button_txt;
        private String jump_url;

        public String getButton_txt() {
            return button_txt;
        }

        public String getIcon() {
            return icon;
        }

        public String getJump_url() {
            return jump_url;
        }

        public String getTitle() {
            return title;
        }

        public void setButton_txt(String button_txt) {
            this.button_txt = button_txt;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setJump_url(String jump_url) {
            this.jump_url = jump_url;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

}
