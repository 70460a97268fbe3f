/*
 * Receives a download's progress and how it ended or stopped.
 */
package app.download;

public interface DownloadListener {
    void onProgress(int progress, long totalLength);

    void onSuccess();

    void onError();

    void onCancel();

    void onPause();
}
