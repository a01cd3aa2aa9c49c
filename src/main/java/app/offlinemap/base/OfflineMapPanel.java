package app.offlinemap.base;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.amap.api.maps.offlinemap.OfflineMapActivity;

/**
 * Panel base class
 */
public abstract class OfflineMapPanel {

	protected OfflineMapActivity mapActivity = null;
	
	/**
	 * Set the offline map activity
	 */
	public final void setMapActivity(OfflineMapActivity activity) {
		mapActivity = activity;
	}
	
	/**
	 * Show this screen
	 */
	public final void showScreen() {
		// Requires setMapActivity first; with no activity this throws NullPointerException.
		mapActivity.showScr();
	}
		
	/**
	 * Create layout
	 */
	public abstract RelativeLayout createLayout();
	
	/**
	 * Initialize UI widget
	 */
	public abstract void initView(View parent);
	
	/**
	 * Load Data
	 */
	public abstract void loadData();
	
	/**
	 * Release data
	 */
	public abstract void release();
	
	/**
	 * If this panel can show
	 */
	public boolean canShow() {
		return true;
	}
	
	/**
	 * Convert dip to px
	 */
	public final int dpToPx(float dp) {
        // Without an activity, dp is simply truncated.
        int px = (int) dp;
        if (mapActivity != null) {
    		DisplayMetrics mDisplayMetrics = mapActivity.getResources().getDisplayMetrics();        
    		// 160 dpi is scale 1, and adding 0.5 rounds positive values. For example, 10dp at 480
    		// dpi gives 30.5, which truncates to 30.
    		px = (int) (dp * (mDisplayMetrics.densityDpi / 160f) + 0.5f);
        }
        return px;
	}
	
}
