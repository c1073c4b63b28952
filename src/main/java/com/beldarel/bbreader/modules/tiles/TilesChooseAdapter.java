/*
 * Feeds MarketClassifyEntity items to the tile list, building or reusing TileItemView rows. For
 * each row it checks the DAO to see whether the category is already stored, and wires the
 * add/remove and preview actions. Toggling a tile writes to or deletes from
 * MarketClassifyEntityDao, logs a StatService event, and calls notifyDataSetChanged, which rebinds
 * every row and reads the stored state again.
 */
package com.beldarel.bbreader.modules.tiles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dradator.common.Action;
import com.baidu.mobstat.StatService;
import com.beldarel.bbreader.data.entities.MarketClassifyEntityDao;
import com.beldarel.bbreader.data.entities.marketclassify.MarketClassifyEntity;
import com.beldarel.readeroid.R;

public class TilesChooseAdapter extends ArrayAdapter<MarketClassifyEntity> {
    public TilesChooseAdapter(Context context) {
        // A resource id of 0 is passed because getView builds its own rows and never uses a layout
        // resource.
        super(context, 0);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only TileItemView rows are created here, so a recycled convertView can be cast directly.
        TileItemView tileItemView = (TileItemView) convertView;
        if (tileItemView == null) {
            tileItemView = new TileItemView(this.getContext());
            LayoutInflater.from(this.getContext()).inflate(R.layout.item_tiles_item, null);
        }
        final MarketClassifyEntity dataItem = super.getItem(position);
        tileItemView.bindData(dataItem);
        // The stored state is read from the DAO on every bind, not kept in the item, so it matches
        // the database after each change.
        final boolean hasAdded = MarketClassifyEntityDao.Instance.hasDataExists(dataItem.getId());
        tileItemView.setHasAdded(hasAdded);
        tileItemView.setAddOrRemoveAction(new Action<MarketClassifyEntity>() {
            @Override
            public void execute(MarketClassifyEntity tileItem) {
                // hasAdded is the value captured when the row was bound. For example, a row bound
                // as not added inserts on click; notifyDataSetChanged then rebinds it as added, so
                // the next click deletes.
                if(hasAdded){
                    MarketClassifyEntityDao.Instance.deleteByDataId(tileItem.getId());
                    tileItem.setTid(-1);
                    StatService.onEvent(getContext(),"tiles_remove",tileItem.getId());
                }else{
                    // The flag is set before insertOrUpdate so the stored copy carries it.
                    tileItem.setHasAddedOnShelf(true);
                    MarketClassifyEntityDao.Instance.insertOrUpdate(tileItem);
                    StatService.onEvent(getContext(),"tiles_add",tileItem.getId());
                }
                notifyDataSetChanged();
            }
        });
        tileItemView.setOnTileClickAction(new Action<MarketClassifyEntity>() {
            @Override
            public void execute(MarketClassifyEntity tileItem) {
                // The context is the one given to the constructor. TilesChooseView passes its own
                // context, which is TilesChooseActivity, so the cast holds for that use.
                Activity act = (Activity) getContext();
                Intent intent = new Intent(act,TileBooksPreviewActivity.class);
                intent.putExtra("mc_entity",tileItem);
                StatService.onEvent(getContext(),"tiles_preview",tileItem.getId());
                act.startActivity(intent);
            }
        });
        return tileItemView;
    }
}
