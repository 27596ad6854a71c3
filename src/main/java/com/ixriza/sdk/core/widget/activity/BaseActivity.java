package com.ixriza.sdk.core.widget.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/** an SDK screen: onCreateActivity once the activity is created */
public abstract class BaseActivity extends FragmentActivity {

    protected abstract void onCreateActivity(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateActivity(savedInstanceState);
    }
}
