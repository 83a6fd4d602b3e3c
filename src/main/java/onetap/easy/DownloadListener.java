package onetap.easy;

/**
 * This interface is the base for receiving the {@link DownloadTask} results.
 */
public interface DownloadListener {

    /**
     * Called when the {@link DownloadTask} is waiting.
     */
    void onWaiting(DownloadTask task);

    /**
     * Called when the {@link DownloadTask} has started.
     */
    void onStarted(DownloadTask task);

    /**
     * Called when the {@link DownloadTask} is paused.
     */
    void onPaused(DownloadTask task);

    /**
     * Called when the {@link DownloadTask} is completed.
     */
    void onCompleted(DownloadTask task);

    /**
     * Called when the {@link DownloadTask} has been cancelled.
     */
    void onCancelled(DownloadTask task);

    /**
     * Called when the {@link DownloadTask} has failed.
     */
    void onError(DownloadTask task, int code, String msg);
}
