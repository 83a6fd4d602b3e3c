/*
 * Holds the app's server list in one list object that is kept for the life of the cache.
 */
package onetap.easy;

import com.onetap.bean.VpnServerBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The loaded VPN server list.
 */
public class VpnCache {
    private final List<VpnServerBean> allVpnServerList = new ArrayList<>();

    public List<VpnServerBean> getAllVpnServerList() {
        // Returns the live list itself, so changes made by callers change the cache.
        return allVpnServerList;
    }

    public void setAllVpnServerList(List<VpnServerBean> servers) {
        // The list is cleared before the copy, so passing the cache's own list leaves it empty.
        allVpnServerList.clear();
        allVpnServerList.addAll(servers);
    }
}
