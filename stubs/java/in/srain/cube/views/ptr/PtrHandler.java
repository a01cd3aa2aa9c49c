// Stand-in for the ultra-ptr load-more fork (in.srain.cube.views.ptr): see PtrFrameLayout.
package in.srain.cube.views.ptr;

import android.view.View;

public interface PtrHandler {

    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
