/*
 * Callbacks for a background task; FetchVpnTask calls start first, then success or error, then
 * finish, all with the same label.
 */
package onetap.easy;

/**
 * Receives the course and the result of a background task; every call arrives on the main thread.
 */
public interface TaskCallback<T> {
    void onTaskStart(CorTaskSign corTaskSign);

    void onTaskFinish(CorTaskSign corTaskSign);

    void onSuccess(T result);

    void onError(String message);
}
