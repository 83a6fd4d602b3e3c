/*
 * An immutable label passed to task callbacks so that they can tell which task started or
 * finished.
 */
package onetap.easy;

/**
 * Names a task when it is reported, e.g. "loadvpn" or "fetch_vpn".
 */
public class CorTaskSign {
    private final String taskName;

    public CorTaskSign(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskName() {
        return taskName;
    }
}
