/*
 * Lets a page owner decide whether a back press may proceed.
 */
package app.webview;

public interface BackHandler {

    boolean isBackAllowed();
}
