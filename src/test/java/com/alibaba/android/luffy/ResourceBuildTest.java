/*
 * Inflates an app layout with a plain Application under Robolectric and checks that the resources
 * link up. The test fetches the RecyclerView by its layout id, gives it a linear manager and a
 * three-item adapter, then measures and lays it out by hand and checks the children it produced.
 */
package com.alibaba.android.luffy;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The resource step: a layout of src/main/res, linked by aapt with the AARs, lays out a RecyclerView. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourceBuildTest {

    @Test
    public void recyclerViewFromAppLayoutLaysOutItsItems() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With a null parent the layout's root view is returned itself, and its layout params are
        // not applied.
        RecyclerView list = (RecyclerView) LayoutInflater.from(activity).inflate(R.layout.fg_custom_emotion_grid, null);
        assertEquals(R.id.custom_emotion_recycler, list.getId());
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Each holder wraps a bare TextView, so the test can read back the bound text
                // through itemView.
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("item " + position);
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        // The list is never attached to a window, so nothing would measure it or create its
        // children unless this is done by hand; a 480×800 exact size leaves room for all three
        // short rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(3, list.getChildCount());
        // The third child holds position 2, which shows the adapter bound every item in order.
        assertEquals("item 2", ((TextView) list.getChildAt(2)).getText().toString());
    }
}
