/*
 * Fixes a lifecycle order for its subclasses: onCreateView hands off to setupLayout, onViewCreated
 * runs initView and then setupEvent, and onActivityCreated runs initData. Those three framework
 * callbacks are final, so subclasses hook in only through these four methods. onAttach keeps the
 * host as a BaseActivity for subclasses, and each step is logged under LIFE_CYCLE with the
 * concrete class name.
 */
package com.ralveno.sunshineshop.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralveno.sunshineshop.activity.BaseActivity;

/**
 * 封装fragment的生命周期回调
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set in onAttach; a host that is not a BaseActivity makes that cast throw ClassCastException.
     */
    protected BaseActivity baseActivity;
    public static final String LIFE_CYCLE = "Life\tCycle";

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {

        return setupLayout(inflater, container, savedInstanceState);
    }

    @Nullable
    public abstract View setupLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState);

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(LIFE_CYCLE, getClass().getSimpleName() + " onViewCreated");
        // Views are bound before listeners are attached, since setupEvent implementations use the
        // fields initView fills.
        initView(view);
        Log.d(LIFE_CYCLE, getClass().getSimpleName() + " initView");
        setupEvent();
        Log.d(LIFE_CYCLE, getClass().getSimpleName() + " setupEvent");
    }

    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so views and listeners exist when initData starts loading.
        initData();
        Log.d(LIFE_CYCLE, getClass().getSimpleName() + " initData");
    }

    public void initView(View view) {

    }

    public abstract void setupEvent();

    public abstract void initData();

    @Override
    public void onResume() {
        super.onResume();
        Log.d(LIFE_CYCLE, getClass().getSimpleName() + " onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(LIFE_CYCLE, getClass().getSimpleName() + " onPause");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(LIFE_CYCLE, getClass().getSimpleName() + " onDestroyView");
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        baseActivity = (BaseActivity) context;
        Log.d(LIFE_CYCLE, getClass().getSimpleName() + " onAttach");
    }

}
