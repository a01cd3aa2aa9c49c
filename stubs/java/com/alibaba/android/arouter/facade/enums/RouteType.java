// Stand-in for ARouter's com.alibaba.android.arouter.facade.enums.RouteType: the kind of a route's
// destination.
package com.alibaba.android.arouter.facade.enums;

public enum RouteType {
    ACTIVITY
}
