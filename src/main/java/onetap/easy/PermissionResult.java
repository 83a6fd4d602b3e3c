/*
 * The three outcomes of a permission request: granted, denied or not found.
 */
package onetap.easy;

/**
 * The result of one permission request.
 */
public enum PermissionResult {
    GRANTED, DENIED, NOT_FOUND
}
