// Stand-in for the ultra-ptr load-more fork (in.srain.cube.views.ptr): a handler that also loads more on a pull up.
package in.srain.cube.views.ptr;

import android.view.View;

public interface PtrHandler2 extends PtrHandler {

    boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer);

    void onLoadMoreBegin(PtrFrameLayout frame);
}
