// Stand-in for the ultra-ptr load-more fork (in.srain.cube.views.ptr.indicator): how far the header
// (or, when not isHeader(), the footer) is pulled out.
package in.srain.cube.views.ptr.indicator;

public class PtrIndicator {

    private boolean mIsHeader = true;
    private int mCurrentPos;
    private int mHeight;

    public boolean isHeader() {
        return mIsHeader;
    }

    public void setIsHeader(boolean isHeader) {
        mIsHeader = isHeader;
    }

    public int getCurrentPosY() {
        return mCurrentPos;
    }

    public void setCurrentPos(int pos) {
        mCurrentPos = pos;
    }

    /** The pulled view's height: the position at which a release starts refreshing. */
    public void setHeight(int height) {
        mHeight = height;
    }

    public float getCurrentPercent() {
        return mHeight == 0 ? 0 : mCurrentPos * 1f / mHeight;
    }
}
