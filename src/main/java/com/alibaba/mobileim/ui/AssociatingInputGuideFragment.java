/*
 * Shows a no-title dialog with a transparent window background that guides the user through
 * switching smart input on or off. Choosing ok or close in the first guide stores true or false
 * under a per-user "_AssociatingInputSwitch" preference key and logs a click event. After that,
 * when the channel app id is 3, the dialog dismisses; otherwise it swaps to a second guide whose
 * ok button dismisses. Every click and every onPause set the per-user "_AssociatingInputGuide"
 * preference to true. The user context lives in a static field set by newInstance, so every
 * instance uses the context from the latest newInstance call.
 */
package com.alibaba.mobileim.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.kit.selfhelpmenu.TBSMenuEvent;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.R;

/**
 *@hide
 * 智能输入开启关闭引导页
 */

public class AssociatingInputGuideFragment extends DialogFragment implements View.OnClickListener {

    private String pageName;
    private TextView showPrivacyProtection;
    private View guide1Ok, guide1Close;
    private View guide2Ok;
    private RelativeLayout rootLayout;
    private String sellerNick;
    private View guide1,guide2;
    private View addIcon;

    /**
     * Static so newInstance can hand it over without fragment arguments. onPause and onClick
     * dereference it, so it must be set before either runs.
     */
    private static UserContext userContext;

    public static AssociatingInputGuideFragment newInstance(UserContext context) {
        userContext = context;
        return new AssociatingInputGuideFragment();
    }

    public AssociatingInputGuideFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A no-title style with a light no-title theme. onCreateView then clears the window
        // background, so only the inflated layout is drawn.
        setStyle(DialogFragment.STYLE_NO_TITLE,android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.associating_input_guide_layout, container, false);

        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        initViews(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews(View view) {
        rootLayout = (RelativeLayout) view.findViewById(R.id.root_layout);
        showPrivacyProtection = (TextView) view.findViewById(R.id.show_privacy_protection);
        guide1Ok = view.findViewById(R.id.guide_ok);
        guide1Close = view.findViewById(R.id.guide_close);
        guide2Ok = view.findViewById(R.id.guide_2_ok);
        guide1 = view.findViewById(R.id.guide_1);
        guide2 = view.findViewById(R.id.guide_2);
        addIcon = view.findViewById(R.id.add_icon);
        if (guide1Ok != null) {
            guide1Ok.setOnClickListener(this);
        }

        if (guide1Close != null) {
            guide1Close.setOnClickListener(this);
        }

        if (guide2Ok != null) {
            guide2Ok.setOnClickListener(this);
        }

        // Both spans cover the range 0..length, so the entire privacy text is styled blue and a
        // tap anywhere on it opens PrivacyProtectionActivity.
        SpannableString span = new SpannableString(showPrivacyProtection.getText());
        int length = showPrivacyProtection.getText().length();

        span.setSpan(new TextAppearanceSpan(getContext(), R.style.blue_text_style), 0, length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getContext(), PrivacyProtectionActivity.class);
                getContext().startActivity(intent);
                showPrivacyProtection.invalidate();
            }

            @Override
            public void updateDrawState(TextPaint ds) { // 去除连接下划线
                ds.setUnderlineText(false);
            }
        }, 0, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        showPrivacyProtection.setText(span);

        // 设置Spannable可点击
        showPrivacyProtection.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing the dialog by any route counts as having seen the guide, so the flag is set even
        // when no button was pressed. For example, user id 42 gives the key
        // "42_AssociatingInputGuide".
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(getContext());
        String key = userContext.getLongUserId() + "_AssociatingInputGuide";
        spf.edit().putBoolean(key, true).apply();
    }

    public void setSellerNick(String sellerNick) {
        this.sellerNick = sellerNick;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    private String getPageName() {
        // Falls back to "Page_Message" when no page name was set or the name is empty.
        return TextUtils.isEmpty(pageName) ? "Page_Message" : pageName;
    }

    @Override
    public void onClick(View view) {
        // View does not override equals, so this is an identity check against the cached views. A
        // view that was not found in the layout is null and never matches.
        if (view.equals(guide1Ok)) {
            SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(getContext());
            String key = userContext.getLongUserId() + "_AssociatingInputSwitch";
            spf.edit().putBoolean(key, true).apply();
            TBSMenuEvent.doCustomClickEvent(getPageName(), "Page_Message_Button-Smartinput-Enabled", sellerNick);
            // For app id 3 the second guide is skipped, and the dialog closes as soon as the
            // choice is saved.
            if(IMChannel.getAppId() == 3){
                dismiss();
            }else{
                showGuide2();
            }

        } else if (view.equals(guide1Close)) {
            SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(getContext());
            String key = userContext.getLongUserId() + "_AssociatingInputSwitch";
            spf.edit().putBoolean(key, false).apply();
            TBSMenuEvent.doCustomClickEvent(getPageName(), "Page_Message_Button-Smartinput-Disable", sellerNick);
            if(IMChannel.getAppId() == 3){
                dismiss();
            }else{
                showGuide2();
            }

        } else if (view.equals(guide2Ok)) {
            dismiss();
        }
        // Runs after every branch, including clicks on unrecognized views, so the guide flag is
        // written on each click.
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(getContext());
        String key = userContext.getLongUserId() + "_AssociatingInputGuide";
        spf.edit().putBoolean(key, true).apply();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Exceptions from show, such as the IllegalStateException that a fragment transaction
        // throws once the host state is saved, are swallowed. In that case the guide simply does
        // not appear.
        try {
            super.show(manager, tag);
        } catch (Exception e) {
        }
    }

    /**
     * The null checks let layouts without a second guide or add icon still work. Nothing restores
     * guide1, so the switch only goes one way.
     */
    private void showGuide2(){
        if(guide1 != null){
            guide1.setVisibility(View.GONE);
        }

        if(guide2 != null){
            guide2.setVisibility(View.VISIBLE);
        }

        if(addIcon != null){
            addIcon.setVisibility(View.VISIBLE);
        }
    }

}
