/*
 * Hosts a TilesChooseView as its whole content and plays a zoom-out and slide animation when it
 * closes.
 */
package com.beldarel.bbreader.modules.tiles;

import android.os.Bundle;

import com.beldarel.bbreader.BrActivityBase;
import com.beldarel.readeroid.R;

public class TilesChooseActivity extends BrActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(new TilesChooseView(this));
    }

    @Override
    public void finish() {
        super.finish();
        // Calling this right after super.finish applies the exit transition to this activity's
        // close.
        this.overridePendingTransition(R.anim.transition_scale_zoomout,R.anim.transition_left_right2left);
    }
}
