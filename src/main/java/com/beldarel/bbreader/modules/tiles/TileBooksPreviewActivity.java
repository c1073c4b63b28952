/*
 * Shows a preview shelf for one tile category passed in through the intent, titled with that
 * category's name. The category is read in onCreate and handed to a SingleShelfView. The back
 * button closes the screen, and the shelf is told it is active each time the screen starts.
 */
package com.beldarel.bbreader.modules.tiles;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldarel.bbreader.BrActivityBase;
import com.beldarel.bbreader.data.entities.marketclassify.MarketClassifyEntity;
import com.beldarel.bbreader.modules.shelf.SingleShelfView;
import com.beldarel.readeroid.R;

public class TileBooksPreviewActivity extends BrActivityBase {
    private ViewGroup areaContent;
    private SingleShelfView shelfView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.page_uniform_frame);


        areaContent = (ViewGroup) this.findViewById(R.id.areaContent);
        // The "mc_entity" extra is the one TilesChooseAdapter puts when a tile is clicked. It must
        // be present and hold a MarketClassifyEntity, because getName is called on it below.
        MarketClassifyEntity mcEntity = (MarketClassifyEntity) super.getIntent().getSerializableExtra("mc_entity");
        shelfView = new SingleShelfView(this, mcEntity);
        areaContent.addView(shelfView);

        TextView tvTitle = (TextView) this.findViewById(R.id.tvTitle);
        tvTitle.setText(mcEntity.getName());
        this.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs after onCreate and again each time the activity returns to view, so
        // shelfView already exists here.
        shelfView.onViewActived();
    }
}
