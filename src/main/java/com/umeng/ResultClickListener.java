/*
 * Turns a click into a ResultHandler call carrying the position fixed at construction.
 */
package com.umeng;

import android.view.View;

/**
 * 点击事件代理
 */
public final class ResultClickListener implements View.OnClickListener {

    private final ResultHandler resultHolder;
    /**
     * Captured once, so later changes to what occupies this position are not reflected.
     */
    private final int position;

    public ResultClickListener(ResultHandler resultHolder, int position) {
        this.resultHolder = resultHolder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        resultHolder.handleClick(position);
    }
}
