/*
 * Holds the settings of one ad space, filled in by a parser through setters after construction;
 * only the position id is fixed when the object is made. The list setters keep the caller's own
 * list objects. Switches and rates go into inherited maps keyed by name.
 */
package onetap.easy;

import java.util.List;

/**
 * The space built by the config parser.
 */
public class AdSpaceConfig extends AdSpace {
    private final long positionId;

    public AdSpaceConfig(long positionId) {
        this.positionId = positionId;
    }

    public void setSources(List<AdSource> sources) {
        this.sources = sources;
    }

    public void setGroups(List<AdGroup> groups) {
        this.groups = groups;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A repeated key replaces the earlier switch value.
     */
    public void setSwitch(String key, boolean on) {
        switches.put(key, on);
    }

    public void setRate(String key, float rate) {
        rates.put(key, rate);
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDelay(float delay) {
        this.delay = delay;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
