/*
 * Reports an untyped result, or an error code with a message.
 */
package ui.callback;

public interface ResultCallback {
    void onResult(Object data);
    void onError(int code, String msg);
}
