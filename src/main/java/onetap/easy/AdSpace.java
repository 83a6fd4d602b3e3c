/*
 * Holds one space of the ad config: its name, its direct sources, its weighted groups, flag and
 * rate maps, and count, delay, weight and tag values. AdsModule matches a space to a place by
 * name, and AdScene reads its sources or first group.
 */
package onetap.easy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An ad space of the config: its sources, or groups of sources, and its settings.
 */
public class AdSpace {
    protected String name;
    /**
     * Both lists start empty, so AdScene's isEmpty checks never meet null unless a subclass
     * replaces them.
     */
    protected List<AdSource> sources = new ArrayList<>();
    protected List<AdGroup> groups = new ArrayList<>();
    protected final Map<String, Boolean> switches = new HashMap<>();
    protected final Map<String, Float> rates = new HashMap<>();
    protected int count;
    protected float delay;
    protected int weight;
    protected String tag;

    public String getName() {
        return name;
    }

    public List<AdSource> getSources() {
        return sources;
    }

    public List<AdGroup> getGroups() {
        return groups;
    }

    /**
     * The space's tag, e.g. a number of seconds for the function places.
     */
    public String getExtra() {
        // Returns the raw tag text; it is null when the tag was never set.
        return tag;
    }
}
