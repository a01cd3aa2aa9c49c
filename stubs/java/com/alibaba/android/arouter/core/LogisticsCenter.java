// Stand-in for ARouter's com.alibaba.android.arouter.core.LogisticsCenter: the route table. A group's
// table, the class com.alibaba.android.arouter.routes.ARouter$$Group$$<group>, is loaded when a path
// of that group is first looked up; completion fills a Postcard's destination from it.
package com.alibaba.android.arouter.core;

import com.alibaba.android.arouter.exception.NoRouteFoundException;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LogisticsCenter {
    private static final String ROUTES_PACKAGE = "com.alibaba.android.arouter.routes";

    private static final Map<String, RouteMeta> routes = new HashMap<>();
    private static final Set<String> loadedGroups = new HashSet<>();

    /** Loads the table of the group; a group with no table class loads nothing. */
    public static synchronized void loadGroup(String group) {
        if (group == null || !loadedGroups.add(group)) {
            return;
        }
        try {
            Class<?> table = Class.forName(ROUTES_PACKAGE + ".ARouter$$Group$$" + group);
            ((IRouteGroup) table.getConstructor().newInstance()).loadInto(routes);
        } catch (ClassNotFoundException e) {
            // no routes in this group
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("ARouter: can't load the routes of group " + group, e);
        }
    }

    public static synchronized void completion(Postcard postcard) {
        loadGroup(postcard.getGroup());
        RouteMeta meta = routes.get(postcard.getPath());
        if (meta == null) {
            throw new NoRouteFoundException("ARouter::There is no route match the path [" + postcard.getPath()
                    + "], in group [" + postcard.getGroup() + "]");
        }
        postcard.setDestination(meta.getDestination());
        postcard.setType(meta.getType());
    }
}
