/*
 * Holds one lazily created shared controller whose optional handler decides whether back
 * navigation may proceed; with no handler set, going back is always allowed.
 */
package app.webview.client;

import app.webview.BackHandler;

public class WebBackController {

    public static volatile WebBackController instance;

    public BackHandler handler;

    public static WebBackController getInstance() {
        if (instance == null) {
            synchronized (WebBackController.class) {
                if (instance == null) {
                    instance = new WebBackController();
                }
            }
        }
        return instance;
    }

    public boolean canGoBack() {
        return handler == null || handler.isBackAllowed();
    }
}
