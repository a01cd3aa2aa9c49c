/*
 * RecyclerView that offers each touch event to an optional listener before normal dispatch. A true
 * return counts as consumed and skips the RecyclerView's own handling.
 */
package com.alibaba.rainbow.commonui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class TouchListenableRecyclerView extends RecyclerView
{
    public interface DispatchTouchListener
    {
        boolean onDispatchTouchEvent(MotionEvent e);
    }

    private DispatchTouchListener dispatchTouchListener;

    public TouchListenableRecyclerView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e)
    {
        // A false return, or no listener, leaves dispatch unchanged; the listener sees every
        // event, including ones it lets pass.
        if(dispatchTouchListener != null && dispatchTouchListener.onDispatchTouchEvent(e))
        {
            return true;
        }
        return super.dispatchTouchEvent(e);
    }

    public void setDispatchTouchListener(DispatchTouchListener dispatchTouchListener)
    {
        this.dispatchTouchListener = dispatchTouchListener;
    }
}
