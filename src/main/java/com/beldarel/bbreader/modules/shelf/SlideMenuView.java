/*
 * A bare RelativeLayout whose initialize step currently sets up nothing.
 */
package com.beldarel.bbreader.modules.shelf;

import android.content.Context;
import android.widget.RelativeLayout;

public class SlideMenuView extends RelativeLayout {

    public SlideMenuView(Context context) {
        super(context);
        initialize();
    }

    private void initialize() {
    }

}
