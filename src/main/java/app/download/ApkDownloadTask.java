/*
 * Downloads an APK on a background thread and reports the outcome to a DownloadListener.
 * doInBackground first asks the server for the content length. It then streams the body into a
 * fresh file in 1024-byte chunks and publishes percentages, which onProgressUpdate passes on only
 * when they rise. Other threads steer the loop through the volatile cancelled and paused flags,
 * which are checked after each read. onPostExecute maps the returned status (0 success, 1 failure,
 * 2 paused, 3 cancelled) to a single listener callback.
 */
package app.download;

import android.os.AsyncTask;

import app.core.ApplicationManager;
import app.user.session.UserSession;
import app.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ApkDownloadTask extends AsyncTask<String, Integer, Integer> {

    public DownloadListener listener;

    /**
     * Volatile, so a write from the UI thread is seen by the worker loop without extra locking.
     */
    public volatile boolean cancelled = false;

    public volatile boolean paused = false;

    /**
     * Highest percentage forwarded so far. It starts at 0, so a first value of 0 is never
     * forwarded.
     */
    public int progress;

    /**
     * Set by getContentLength before the body request. It is the denominator for percentages and
     * is also passed to onProgress.
     */
    public long totalLength;

    public ApkDownloadTask(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Only sets the flag. The loop notices it after its next read and returns 3, and the finally
     * block then deletes the partial file.
     */
    public void cancel() {
        this.cancelled = true;
    }

    // 返回值：0 成功，1 失败，2 暂停，3 取消
    @Override
    public Integer doInBackground(String... params) {
        InputStream is = null;
        RandomAccessFile savedFile = null;
        File file = null;
        try {
            String downloadUrl = params[0];
            String apkPath = ApplicationManager.getInstance().getDownloadPath()
                    + File.separator + "Apk" + File.separator;

            File apkDir = new File(apkPath);
            if (!apkDir.exists()) {
                apkDir.mkdir();
            }

            // Any earlier file is deleted, so each run writes the download from byte zero.
            file = new File(apkPath, "/wangzhuan.apk");
            if (file.exists()) {
                file.delete();
            }

            // A separate request fetches the length. A non-successful response yields 0, and the
            // task then ends with status 1.
            totalLength = getContentLength(downloadUrl);
            if (totalLength == 0) {
                return 1;
            } else if (totalLength == 0) {
                return 0;
            }

            int downloadedLength = 0;

            Request request = new Request.Builder()
                    .addHeader("RANGE", "bytes=" + 0 + "-")
                    .url(downloadUrl)
                    .build();
            // execute() blocks, which is acceptable here because doInBackground runs off the main
            // thread.
            Response response = new OkHttpClient().newCall(request).execute();
            if (response != null) {
                is = response.body().byteStream();
                savedFile = new RandomAccessFile(file, "rw");
                savedFile.seek(0);
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    if (cancelled) {
                        return 3;
                    } else if (paused) {
                        return 2;
                    }
                    downloadedLength += len;
                    savedFile.write(buffer, 0, len);
                    // The 100L keeps the product in long arithmetic. For example, 512000 bytes of
                    // 1024000 gives 51200000 / 1024000 = 50.
                    int progress = (int) (downloadedLength * 100L / totalLength);
                    publishProgress(progress);
                }
                response.body().close();
                return 0;
            }
        } catch (Exception e) {
            Logger.log("DownLoadTask", "下载错误：" + e.getMessage());
            UserSession.getInstance().reportLog("下载错误："+e.getMessage(), null);
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (savedFile != null) {
                    savedFile.close();
                }
                // Only cancellation removes the file. A paused or failed download leaves whatever
                // was written.
                if (cancelled && file != null) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Exceptions land here after logging and remote reporting, giving status 1.
        return 1;
    }

    /**
     * Returns the body's declared length, or 0 for an unsuccessful response.
     */
    public final long getContentLength(String downloadUrl) throws IOException {
        Response response =
                new OkHttpClient().newCall(new Request.Builder().url(downloadUrl).build()).execute();
        if (response != null && response.isSuccessful()) {
            long contentLength = response.body().contentLength();
            response.close();
            return contentLength;
        }
        response.close();
        return 0;
    }

    @Override
    public void onPostExecute(Integer status) {
        // doInBackground returns only 0 to 3, so exactly one callback fires.
        switch (status) {
            case 0:
                listener.onSuccess();
                break;
            case 1:
                listener.onError();
                break;
            case 2:
                listener.onPause();
                break;
            case 3:
                listener.onCancel();
                break;
        }
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        int progress = values[0];
        // Repeated values are dropped. For example, chunks yielding 50, 50, 51 call onProgress
        // only for 50 and 51.
        if (progress > this.progress) {
            listener.onProgress(progress, totalLength);
            this.progress = progress;
        }
    }
}
