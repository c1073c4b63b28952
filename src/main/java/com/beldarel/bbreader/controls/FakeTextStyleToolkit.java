/*
 * Switches a tab's TextView between unchecked and checked looks by setting a text color and a
 * one-pixel downward text shadow, both taken from color resources.
 */
package com.beldarel.bbreader.controls;

import android.widget.TextView;

import com.dradator.common.AppBase;
import com.beldarel.readeroid.R;

public class FakeTextStyleToolkit {

    public static void applyTabUncheckedStyle(TextView btn) {
        btn.setTextColor(AppBase.getColor(R.color.toptab_text_normal));
        int shadowColor = AppBase
                .getColor(R.color.text_greenbtn_nonrmal);
        btn.setShadowLayer(3F, 0F, 1F, shadowColor);
    }

    public static void applyTabCheckedStyle(TextView btn) {
        btn.setTextColor(AppBase.getColor(R.color.layout_topbar_bg));
        int shadowColor = AppBase
                .getColor(R.color.text_adv_board_text_black);
        // With a zero radius Android removes the shadow layer, so the checked tab shows no shadow.
        btn.setShadowLayer(0F, 0F, 1F, shadowColor);
    }

}
