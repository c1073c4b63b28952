/*
 * A single row of the tile list that shows a category name and a button to add or remove it.
 * bindData sets the category the row shows. setHasAdded switches the button icon and the colours
 * between the added and not-added looks. Clicks on the button and on the row do no work of their
 * own: they call the two actions set from outside, passing the bound category.
 */
package com.beldarel.bbreader.modules.tiles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dradator.common.Action;
import com.dradator.common.AppBase;
import com.beldarel.bbreader.controls.RelativeLayoutEx;
import com.beldarel.bbreader.data.entities.marketclassify.MarketClassifyEntity;
import com.beldarel.readeroid.R;

public class TileItemView extends RelativeLayoutEx {

    /**
     * The add/remove button, whose icon is swapped by setHasAdded.
     */
    private ImageButton btnAddOrRemove;
    private TextView tvTileName;
    private Action<MarketClassifyEntity> addOrRemoveAction;
    private Action<MarketClassifyEntity> onTileClickAction;
    private MarketClassifyEntity dataItem;
    private boolean hasAdded;
    /**
     * The inflated R.id.layoutRoot view, which takes both the row click and the background colour.
     */
    private View layoutRoot;

    public TileItemView(Context context) {
        super(context);

        initialize();
    }

    private void initialize() {
        // Inflating with this view as root puts the row layout inside the view itself, so the
        // findViewById calls below find its children.
        LayoutInflater.from(this.getContext()).inflate(R.layout.item_tiles_item, this);
        this.layoutRoot = this.findViewById(R.id.layoutRoot);
        tvTileName = (TextView) this.findViewById(R.id.tvTileName);

        btnAddOrRemove = (ImageButton) this.findViewById(R.id.btnAddOrRemove);
        btnAddOrRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is looked up when the click happens, not when the listener is made.
                // It must be set before the first click; TilesChooseAdapter sets it on every
                // getView.
                addOrRemoveAction.execute(dataItem);
            }
        });
        layoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the category that was bound most recently, so a recycled row reports its
                // current item and not an earlier one.
                onTileClickAction.execute(dataItem);
            }
        });
    }

    /**
     * Stores the item for the click actions and shows its name. It does not touch the added state;
     * setHasAdded is called separately.
     */
    public void bindData(MarketClassifyEntity dataItem) {
        this.dataItem = dataItem;
        tvTileName.setText(dataItem.getName());
    }

    /**
     * True gives the remove icon with the top-bar background and title colour. False gives the add
     * icon with the shelf-line background and secondary colour.
     */
    public void setHasAdded(boolean hasAdded) {
        this.hasAdded = hasAdded;
        btnAddOrRemove.setImageResource(hasAdded ? R.drawable.ic_tiles_remove : R.drawable.ic_tiles_add);
        if (this.hasAdded) {
            layoutRoot.setBackgroundColor(AppBase.getColor(R.color.layout_topbar_bg));
            tvTileName.setTextColor(AppBase.getColor(R.color.color_titlecolor));
        } else {
            layoutRoot.setBackgroundColor(AppBase.getColor(R.color.layout_shelf_line2_bg));
            tvTileName.setTextColor(AppBase.getColor(R.color.color_secondarycolor));
        }
    }

    public void setAddOrRemoveAction(Action<MarketClassifyEntity> addOrRemoveAction) {
        this.addOrRemoveAction = addOrRemoveAction;
    }

    public void setOnTileClickAction(Action<MarketClassifyEntity> onTileClickAction) {
        this.onTileClickAction = onTileClickAction;
    }
}
