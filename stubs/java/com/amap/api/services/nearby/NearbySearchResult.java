// Stand-in for the AMap search SDK's NearbySearchResult; never produced here.
package com.amap.api.services.nearby;

import java.util.ArrayList;
import java.util.List;

public class NearbySearchResult {
    private final List<NearbyInfo> infos = new ArrayList<>();

    public List<NearbyInfo> getNearbyInfoList() { return infos; }
}
