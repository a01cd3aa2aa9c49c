/*
 * A title bar action that displays an inflated updating layout; StateTitleHelper swaps it in and
 * out of the bar to signal that work is in progress.
 */
package com.alibaba.mobileim.kit.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.alibaba.sdk.android.support.R;
import com.taobao.qui.component.titlebar.TitleAction;

/**
 * The view exists only after createView runs; until then every setter does nothing.
 */
public class UpdatingAction extends TitleAction{
	View view;
	private TextView textView;
	
	@Override
	public View getView() {
		return view;
	}

	@Override
	public void setEnabled(boolean enabled) {
		if(view!=null)
		view.setEnabled(enabled);
	}
    @Override
    protected View createView(Context context) {
        // Inflated without a parent so the title bar can attach it; each call replaces the stored
        // view that the setters act on.
        view = LayoutInflater.from(context).inflate(R.layout.aliwx_updateing_layout, null);
        return view;
    }
  @Override
    protected void setVisible(boolean visible) {
    	if(view!=null)
        view.setVisibility(visible?View.VISIBLE:View.GONE);
    }
	@Override
	public void setActionListener(OnClickListener listener) {
		if(view!=null)
		view.setOnClickListener(listener);
	}
}
