// Stand-in for SmartRefreshLayout's RefreshKernel (the layout as its header/footer sees it).
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
    RefreshLayout getRefreshLayout();
}
