/*
 * Holds one weighted group of sources; AdScene reads only its sources, falling back to the first
 * group's list when a space lists no sources directly.
 */
package onetap.easy;

import java.util.ArrayList;
import java.util.List;

/**
 * A weighted group of sources within a space.
 */
public class AdGroup {
    private int weight;
    private int delay;
    /**
     * Starts as an empty list, so a group with no sources set reads as empty instead of null.
     */
    private List<AdSource> sources = new ArrayList<>();

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setSources(List<AdSource> sources) {
        this.sources = sources;
    }

    public List<AdSource> getSources() {
        return sources;
    }
}
