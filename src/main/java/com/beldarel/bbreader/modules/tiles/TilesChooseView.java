/*
 * The tile selection screen: a list of categories fetched from the remote service, with a loading
 * indicator, an empty or error area, and refresh and back buttons. loadDataAsync empties the
 * adapter, shows the indicator and starts the remote query. Its callback hides the indicator and
 * then either fills the adapter or just updates the empty state. Every change to the views is
 * posted through runOnDispatcher, because the callback arrives from the remote proxy and is not
 * run directly. updateViewState shows the error image whenever the adapter ends up empty.
 */
package com.beldarel.bbreader.modules.tiles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dradator.common.Action;
import com.dradator.common.RemoteResult;
import com.beldarel.bbreader.Ioc;
import com.beldarel.bbreader.controls.Indicator;
import com.beldarel.bbreader.controls.RelativeLayoutEx;
import com.beldarel.bbreader.data.entities.marketclassify.MarketClassifyEntity;
import com.beldarel.bbreader.data.entities.marketclassify.MarketClassifyEntityList;
import com.beldarel.bbreader.modules.remote.IRemoteSrvProxy;
import com.beldarel.readeroid.R;

import java.util.List;

public class TilesChooseView extends RelativeLayoutEx {

    private ListView lvTiles;
    private TilesChooseAdapter adapter;
    private Indicator indicator;
    private View areaEmpty;
    private ImageView ivHolder;

    public TilesChooseView(Context context) {
        super(context);

        initialize();
    }

    private void initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_choosetiles, this);
        lvTiles = (ListView) this.findViewById(R.id.lvTiles);
        adapter = new TilesChooseAdapter(this.getContext());
        lvTiles.setAdapter(adapter);
        this.indicator = (Indicator) this.findViewById(R.id.ctlIndicator);
        this.areaEmpty = this.findViewById(R.id.areaEmpty);
        this.ivHolder = (ImageView) this.findViewById(R.id.ivHolder);
        this.findViewById(R.id.btnRefresh).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh repeats the full load, so the list is cleared and fetched again.
                loadDataAsync();
            }
        });
        this.findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        // The first load starts as soon as the view is built, with no separate start call.
        this.loadDataAsync();
    }

    private void loadDataAsync() {
        // Clearing first keeps a refresh from adding a second copy of each category. It also makes
        // the error path below show the empty area.
        adapter.clear();
        showIndicator();
        // The proxy is resolved on each load rather than kept in a field.
        IRemoteSrvProxy remoteSrvProxy = Ioc.resolve(IRemoteSrvProxy.class);
        remoteSrvProxy.queryMarketClassifiesAsync(new Action<RemoteResult<MarketClassifyEntityList>>() {
            @Override
            public void execute(RemoteResult<MarketClassifyEntityList> result) {
                hideIndicator();
                if (result.hasError()) {
                    // On error nothing is added, so the adapter is still empty from the clear
                    // above and updateViewState shows the network error image.
                    updateViewState();
                } else {
                    MarketClassifyEntityList mcList = result.getResult();
                    onUpdateTilesList(mcList);
                }

            }
        });
    }

    protected void hideIndicator() {
        this.runOnDispatcher(new Runnable() {
            @Override
            public void run() {
                indicator.setVisibility(GONE);
                indicator.stopIndicator();
            }
        });
    }

    private void showIndicator() {
        this.runOnDispatcher(new Runnable() {
            @Override
            public void run() {
                indicator.setVisibility(VISIBLE);
                indicator.beginIndicator();
            }
        });
    }

    /**
     * Adds each entity to the adapter and then re-checks the empty state, all in one posted
     * Runnable. An empty result list therefore also shows the error image.
     */
    protected void onUpdateTilesList(final MarketClassifyEntityList mcList) {
        super.runOnDispatcher(new Runnable() {
            @Override
            public void run() {
                List<MarketClassifyEntity> entities = mcList.getMarketClassEntities();
                for (MarketClassifyEntity mce : entities) {
                    adapter.add(mce);
                }
                updateViewState();
            }
        });
    }

    protected void updateViewState() {
        runOnDispatcher(new Runnable() {
            @Override
            public void run() {
                // An empty adapter shows the empty area with the network error image. Otherwise
                // the area is hidden and the image is cleared.
                if (adapter.getCount() == 0) {
                    areaEmpty.setVisibility(VISIBLE);
                    ivHolder.setImageResource(R.drawable.img_network_err);
                } else {
                    areaEmpty.setVisibility(GONE);
                    ivHolder.setImageBitmap(null);
                }
            }
        });
    }
}
