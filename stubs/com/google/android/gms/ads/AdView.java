// Stand-in for the ad SDK's banner view (ads are not rebuilt): an empty view; no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Without an ad it takes no room.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }

    // load
    public void a(c request) {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
