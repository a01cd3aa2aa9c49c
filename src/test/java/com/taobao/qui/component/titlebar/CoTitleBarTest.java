/*
 * Builds components from the UI kit inside a plain Robolectric activity and checks what they show.
 * The title bar takes its title from layout attributes and has a back view. An image title action
 * keeps a resource set before it is added. Two dialogs show their action and message text, and the
 * action's click reaches the listener. A switch row takes its background colour from an attribute.
 */
package com.taobao.qui.component.titlebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.qui.R;
import com.taobao.qui.component.CoPopupDialog;
import com.taobao.qui.component.menuitem.CoMenuSwitchView;
import com.taobao.qui.widget.PopDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The kit's title bar, built from layout attributes, shows its title and a back action. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CoTitleBarTest {

    @Test
    public void titleFromAttributesIsShownAndCanBeChanged() {
        // A built and set-up activity supplies the themed context the views are made with.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.title_text, "Chats")
                .build();
        CoTitleBar bar = new CoTitleBar(activity, attrs);

        // The title action's view is a TextView; the same view is checked again after setTitle, so
        // setTitle must update it.
        TextView title = (TextView) bar.getTitleAction().getView();
        assertEquals("Chats", title.getText().toString());
        // The back view is present without any attribute asking for it.
        assertNotNull(bar.findViewById(R.id.titlebar_back));

        bar.setTitle("Contacts");
        assertEquals("Contacts", title.getText().toString());
    }

    @Test
    public void imageActionGivenAnImageBeforeItIsAddedShowsThatImage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoTitleBar bar = new CoTitleBar(activity, Robolectric.buildAttributeSet().build());
        // The action starts with a red ColorDrawable and is given a resource before it is added to
        // the bar.
        ImageTitleAction action = new ImageTitleAction(new ColorDrawable(Color.RED));
        action.setDrawable(R.drawable.ic_mxdc_return);
        action.setEnabled(true);

        bar.addRightAction(action);

        ImageView image = (ImageView) action.getView();
        assertNotNull(image.getParent());
        assertNotNull(image.getDrawable());
        // The shown drawable is not a ColorDrawable, so the resource replaced the constructor's
        // drawable.
        assertFalse(image.getDrawable() instanceof ColorDrawable);
    }

    @Test
    public void popDialogShowsItsActionAndReportsItsClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] clicked = new boolean[1];
        PopDialog dialog = PopDialog.builder().title("Share").actionText("Done")
                .actionListener(v -> clicked[0] = true).build(activity);
        // The dialog is shown first, so its window's views exist for the text search.
        dialog.show();

        ArrayList<View> actions = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(actions, "Done", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, actions.size());
        // Clicking the only view with the text "Done" must reach the listener given to the
        // builder.
        actions.get(0).performClick();
        assertTrue(clicked[0]);
    }

    @Test
    public void popupDialogShowsItsMessage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoPopupDialog dialog = CoPopupDialog.builder().setTitle("Share")
                .setMessage("Send this post to your friends?").build(activity);
        dialog.show();

        ArrayList<View> messages = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(messages, "Send this post to your friends?", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, messages.size());
        // isShown also requires every ancestor to be visible, so this checks that the message is
        // really on screen.
        assertTrue(messages.get(0).isShown());
    }

    @Test
    public void switchRowTakesTheBackgroundColourFromItsAttributes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.setting_item_text, "Notifications")
                .addAttribute(R.attr.setting_item_background_color, "#FFEEEEEE")
                .build();
        CoMenuSwitchView row = new CoMenuSwitchView(activity, attrs);

        // The row's third child carries the background, and the cast requires it to be a plain
        // colour drawable.
        ColorDrawable background = (ColorDrawable) row.getChildAt(2).getBackground();
        assertEquals(0xFFEEEEEE, background.getColor());
    }
}
