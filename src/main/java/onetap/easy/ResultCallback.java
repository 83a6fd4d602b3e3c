/*
 * Callbacks for a request; VpnListLoader calls start first, then a result or an error, then
 * finish.
 */
package onetap.easy;

/**
 * Receives the course and the result of a request.
 */
public interface ResultCallback<T> {
    void onRequestStart();

    void onRequestFinish();

    void onResult(T t);

    void onError(String err);
}
