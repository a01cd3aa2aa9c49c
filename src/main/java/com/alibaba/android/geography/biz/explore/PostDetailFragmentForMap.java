/*
 * Post detail variant for the map that disables rotation and uses in/out direction 1. It ignores
 * commands: getCommand always returns 0 and setCommand discards its argument.
 */
package com.alibaba.android.geography.biz.explore;

public class PostDetailFragmentForMap extends PostDetailBaseFragment {
    @Override
    protected boolean enableRotate() {
        return false;
    }

    @Override
    int getInOutDirection() {
        return 1;
    }

    @Override
    int getCommand() {
        return 0;
    }

    @Override
    void setCommand(int command) {

    }

}
