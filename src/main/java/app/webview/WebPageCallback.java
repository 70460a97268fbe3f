/*
 * Declares the calls through which the web clients drive their host screen: the progress bar, web
 * view and full-screen video visibility, the page title, image click hooks, and loading a new URL.
 */
package app.webview;

public interface WebPageCallback {

    /**
     * 添加图片可以点击的监听
     */
    void addImageClickListener();

    /**
     * 开始显示加载进度
     */
    void startProgress();

    /**
     * 加载进度变化
     */
    void progressChanged(int progress);

    /**
     * 隐藏Web加载条
     */
    void hindProgressBar();

    /**
     * 隐藏webview
     */
    void hindWebView();

    /**
     * 显示 WEB view
     */
    void showWebView();

    /**
     * 显示弹出视频
     */
    void showVideoFullView();

    /**
     * 隐藏弹出视频
     */
    void hindVideoFullView();

    /**
     * 设置标题
     */
    void setTitle(String title);

    /**
     * 加载url
     */
    void loadUrl(String url);
}
