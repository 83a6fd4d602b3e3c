/*
 * Extra callbacks for a screen that runs an ad scene: a delay value, an error text and a task
 * label.
 */
package onetap.easy;

/**
 * What a screen that runs an ad scene receives beyond the base screen's hooks.
 */
public interface SceneCallback<T> {
    void onDelay(T delay);

    void onError(String error);

    void onTaskSign(CorTaskSign corTaskSign);
}
