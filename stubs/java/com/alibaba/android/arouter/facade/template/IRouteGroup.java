// Stand-in for ARouter's com.alibaba.android.arouter.facade.template.IRouteGroup: a route table of
// one group (the first path segment), filled into the path -> RouteMeta map.
package com.alibaba.android.arouter.facade.template;

import com.alibaba.android.arouter.facade.model.RouteMeta;

import java.util.Map;

public interface IRouteGroup {
    void loadInto(Map<String, RouteMeta> atlas);
}
