/*
 * Exposes one method to page JavaScript and forwards its class name and message to a listener,
 * which setListener must supply before any script calls it.
 */
package app.webview.client;

import android.webkit.JavascriptInterface;

public class JsBridge {

    public JsContentListener listener;

    public void setListener(JsContentListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void setJsContent(String className, String msg) {
        listener.setJsContent(className, msg);
    }

    public interface JsContentListener {

        void setJsContent(String className, String msg);
    }
}
