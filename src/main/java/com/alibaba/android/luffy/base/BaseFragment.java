package com.alibaba.android.luffy.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments. Subclasses name their layout through one of the layout getters and
 * bind their views in one of the view hooks; onCreateView inflates the layout, calls every view hook
 * in order, so each subclass overrides only the pair it uses, and then ensurePresenter.
 * onFirstVisible runs once, when the view exists and the fragment is visible to the user.
 */
public abstract class BaseFragment extends Fragment {
    private boolean mFirstVisibleDone;

    protected int getLayoutID() {
        return 0;
    }

    protected int getLayoutId() {
        return getLayoutID();
    }

    protected int getLayoutResId() {
        return getLayoutId();
    }

    protected int getLayoutResource() {
        return getLayoutResId();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layout = getLayoutResource();
        if (layout == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        View rootView = inflater.inflate(layout, container, false);
        mFirstVisibleDone = false;
        init(rootView);
        initPost();
        initViews(rootView);
        initView(rootView);
        bindViews(rootView);
        onInitView(rootView);
        onInitView();
        onContentViewCreated(rootView);
        onViewReady(rootView);
        onViewReady();
        onViewCreated(rootView);
        setupView(rootView);
        onViewInitialized();
        ensurePresenter();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        checkFirstVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        checkFirstVisible();
    }

    private void checkFirstVisible() {
        if (!mFirstVisibleDone && getView() != null && getUserVisibleHint()) {
            mFirstVisibleDone = true;
            onFirstVisible();
        }
    }

    /**
     * True when the fragment has no activity or its activity is finishing or destroyed.
     */
    public boolean isInvalidActivity() {
        Activity activity = getActivity();
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * Makes the presenter again when the view is made again after onDestroyView dropped it.
     */
    protected void ensurePresenter() {
    }

    protected void init(View view) {
    }

    protected void initPost() {
    }

    protected void initViews(View view) {
    }

    protected void initView(View view) {
    }

    protected void bindViews(View rootView) {
    }

    protected void onInitView(View view) {
    }

    protected void onInitView() {
    }

    protected void onContentViewCreated(View rootView) {
    }

    protected void onViewReady(View view) {
    }

    protected void onViewReady() {
    }

    protected void onViewCreated(View view) {
    }

    protected void setupView(View view) {
    }

    protected void onViewInitialized() {
    }

    protected void onFirstVisible() {
    }
}
