package com.zentero.framework.listener;

import android.view.View;

/** A click handler whose subclasses implement {@link #onClicked(View)}. */
public abstract class ClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        // Every click goes to onClicked unchanged.
        onClicked(v);
    }

    public abstract void onClicked(View v);
}
