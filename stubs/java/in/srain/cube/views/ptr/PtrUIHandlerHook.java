// Stand-in for the ultra-ptr load-more fork (in.srain.cube.views.ptr): run when refreshing completes;
// the frame finishes (onUIRefreshComplete, scroll back) once resume() is called.
package in.srain.cube.views.ptr;

public abstract class PtrUIHandlerHook implements Runnable {

    private Runnable mResumeAction;

    void takeOver(Runnable resumeAction) {
        mResumeAction = resumeAction;
        run();
    }

    public void resume() {
        Runnable action = mResumeAction;
        mResumeAction = null;
        if (action != null) {
            action.run();
        }
    }
}
