package com.taobao.qui.component.titlebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.util.AttributeSet;
import android.widget.TextView;

import com.taobao.qui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The kit's title bar, built from layout attributes, shows its title and a back action. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CoTitleBarTest {

    @Test
    public void titleFromAttributesIsShownAndCanBeChanged() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.title_text, "Chats")
                .build();
        CoTitleBar bar = new CoTitleBar(activity, attrs);

        TextView title = (TextView) bar.getTitleAction().getView();
        assertEquals("Chats", title.getText().toString());
        assertNotNull(bar.findViewById(R.id.titlebar_back));

        bar.setTitle("Contacts");
        assertEquals("Contacts", title.getText().toString());
    }
}
