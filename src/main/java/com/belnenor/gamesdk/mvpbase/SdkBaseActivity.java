/*
 * Base activity that fixes the order of screen setup. onCreate inflates the layout from
 * getLayoutId, then calls initViews, initListener and initData, so views exist before listeners or
 * data touch them. The activity is itself the click listener, and every click it receives is
 * passed on to processClick.
 */
package com.belnenor.gamesdk.mvpbase;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public abstract class SdkBaseActivity extends Activity implements View.OnClickListener {

    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void initListener();

    public abstract void initData();

    public abstract void processClick(View v);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
        initListener();
        initData();
    }

    public View $(int id) {
        return findViewById(id);
    }

    @Override
    public void onClick(View v) {
        processClick(v);
    }
}
