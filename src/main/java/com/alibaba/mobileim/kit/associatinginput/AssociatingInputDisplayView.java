package com.alibaba.mobileim.kit.associatinginput;

import android.view.View;

/**
 * The area over the reply bar that shows input suggestions.
 */
public class AssociatingInputDisplayView {

    private final View mContainer;

    public AssociatingInputDisplayView(View container) {
        mContainer = container;
    }

    public void hideAssociatingInputContainer() {
        if (mContainer != null) {
            mContainer.setVisibility(View.GONE);
        }
    }
}
