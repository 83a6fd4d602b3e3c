/*
 * The ad scene for the exit place; its constructor is package-private, so it can only be created
 * in this package.
 */
package onetap.easy;

/**
 * The scene of the exit-app place.
 */
public class ExitAdScene extends AdScene {
    ExitAdScene(String sceneName, AdSpace space) {
        super(sceneName, space);
    }
}
