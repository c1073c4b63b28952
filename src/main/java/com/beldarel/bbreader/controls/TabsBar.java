/*
 * Lays out a horizontally scrolling row of tabs built from a list of TabItemData, with a cursor
 * marking the selected one. Tabs are built only after the first layout with a non-zero width,
 * because each tab's width comes from the bar's width; data set earlier is kept and built in a
 * call posted from onLayout. After building, the tab at currentTabIndex is reported to the
 * selection handler and given the cursor. A tap on a tab only reports it to the handler, while
 * transitionTabCursor moves the cursor, records the index and scrolls the row to reveal the tab.
 */
package com.beldarel.bbreader.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dradator.common.Action;
import com.dradator.common.ScreenInfo;
import com.dradator.common.log.LogRoot;
import com.beldarel.readeroid.R;

import java.util.ArrayList;
import java.util.List;

public class TabsBar extends RelativeLayout
{
    private Action<TabItemView> onTabSelectedHandler;
    /**
     * Index of the last cursor target, compared with the new one to choose the scroll direction.
     */
    private int previousLocation;
    /**
     * Base tab width in pixels, set in updateViews; adjustTabsLocation divides by it, so it is
     * only meaningful after tabs are built.
     */
    private int itemWidth;
    /**
     * Tab text size in pixels from the tabTextSize attribute; 0 leaves each tab at its layout
     * size.
     */
    private int textSize;
    private ViewGroup viewTabs;
    private List<TabItemData<?>> itemsData;
    private List<TabItemView> itemsViews;
    private View pageCursor;
    private HorizontalScrollViewEx scrollZone;
    /**
     * Set on the first layout with a positive width; until then updateViews returns without
     * building anything.
     */
    private boolean hasLayoutOnce;
    /**
     * Extra pixels per character beyond the second, used when auto width is on.
     */
    private int singleTextWidth;
    /**
     * Read in updateViews, so it must be set before the tabs are built.
     */
    public boolean enableAutoTabItemWidth;

    public Action<TabItemView> getOnTabSelectedHandler()
    {
        return onTabSelectedHandler;
    }

    public void setOnTabSelectedHandler(Action<TabItemView> onTabSelectedHandler)
    {
        this.onTabSelectedHandler = onTabSelectedHandler;
    }

    /**
     * The list is held by reference; the tabs are built now only if the first layout has already
     * passed, otherwise from the call posted in onLayout.
     */
    public void setTabItemsData(List<TabItemData<?>> itemsData)
    {
        this.itemsData = itemsData;
        updateViews();
    }

    /**
     * True when the cursor last moved to the same or a higher index; adjustTabsLocation then
     * scrolls right, otherwise left.
     */
    private boolean isSlideToRightDirection = true;

    public int getTabsNum()
    {
        return this.itemsData == null ? 0 : this.itemsData.size();
    }

    public float visibleTabsNum = 6.2f;

    public int getPanelVisibleWidth()
    {
        return this.getWidth();
    }

    private void updateViews()
    {
        if (!this.hasLayoutOnce || this.itemsData == null)
        {
            return; //如果在onLayout完成前被调用，或还没有数据，则直接忽略
        }

        // Each rebuild replaces the view list and removes the old tab views.
        itemsViews = new ArrayList<TabItemView>();
        viewTabs.removeAllViews();

        // With the default of 6.2 visible tabs, a 620 px bar gives 620 / 6.2 = 100 px, and the
        // cast truncates any fraction.
        itemWidth = (int) (this.getWidth() / visibleTabsNum);

        int maxItemWidth = getResources().getDimensionPixelSize(
                R.dimen.layout_toptab_width);
        //如果测算出来的宽度，超过了资源中配置的单个tab宽度，那么以资源中配置的为准
        if (itemWidth > maxItemWidth)
        {
            itemWidth = maxItemWidth;
        }

        // The cursor takes the base tab width even when auto width makes a tab wider.
        ViewGroup.LayoutParams cursorLp = pageCursor.getLayoutParams();
        cursorLp.width = itemWidth;
        for (int i = 0; i < itemsData.size(); i++)
        {
            TabItemData<?> itemData = itemsData.get(i);
            TabItemView itemView = new TabItemView(getContext());

            if (textSize > 0)
            {
                itemView.setTextSizeInPx(this.textSize);
            }

            itemsViews.add(itemView);
            // The tag holds the tab's index in the list.
            itemView.setTag(i);
            itemView.bindData(itemData);
            String tabName = itemData.getTabName();
            int increaseWidth = 0;

            // A name longer than two characters widens its tab: five characters with
            // singleTextWidth 20 add (5 - 2) * 20 = 60 px.
            if (enableAutoTabItemWidth)
            {
                if (tabName.length() <= 2)
                {
                    increaseWidth = 0;
                }
                else
                {
                    increaseWidth = (tabName.length() - 2) * singleTextWidth;
                }
            }
            LinearLayout.LayoutParams tabLayoutParam = new LinearLayout.LayoutParams(
                    itemWidth + increaseWidth, ViewGroup.LayoutParams.MATCH_PARENT);

            viewTabs.addView(itemView, tabLayoutParam);
            itemView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View sender)
                {
                    onTabSelectedChanged((TabItemView) sender);
                }
            });
        }

        // The tab at currentTabIndex is reported and gets the cursor; an index past a shorter list
        // falls back to the first tab, and an empty list has none to report.
        if (this.itemsViews.isEmpty())
        {
            return;
        }
        if (this.currentTabIndex >= this.itemsViews.size())
        {
            this.currentTabIndex = 0;
        }
        onTabSelectedChanged(this.itemsViews.get(this.currentTabIndex));
        this.transitionTabCursor(this.itemsData.get(this.currentTabIndex));
    }

    public void setCurrentTabIndex(int currentTabIndex)
    {
        this.currentTabIndex = currentTabIndex;
    }

    /**
     * Only notifies the handler; moving the cursor is left to transitionTabCursor.
     */
    protected void onTabSelectedChanged(TabItemView selectedTabView)
    {
        if (this.onTabSelectedHandler != null)
        {
            this.onTabSelectedHandler.execute(selectedTabView);
        }
    }

    /**
     * Matches the selected data by reference, not by equals; if nothing matches, every bar is
     * hidden and index 0 becomes current.
     */
    public void transitionTabCursor(TabItemData<?> selectedItemData)
    {
        if (itemsViews == null)
        {
            LogRoot.getDebugLogger().warn("transitionTabCursor...itemsViews not prepared but transitionTabCursor invoked");
            return;
        }

        int currentLocation = 0;
        for (int i = 0; i < itemsViews.size(); i++)
        {
            TabItemView view = itemsViews.get(i);
            if (itemsData.get(i) == selectedItemData)
            {
                currentLocation = i;
                // The direction is right when the new index is not below the previous one; moving
                // from 3 to 1 sets it to left.
                isSlideToRightDirection = previousLocation <= currentLocation;
                previousLocation = currentLocation;
                view.setCursorBarVisibility(true);
            }
            else
            {
                view.setCursorBarVisibility(false);
            }
        }

        this.setCurrentTabIndex(currentLocation);
        adjustTabsLocation(currentLocation);

    }

    /**
     * Scrolls only when the tab is less than one itemWidth from the edge it is moving toward, then
     * walks on from that tab in the move direction and scrolls for each tab that is partly hidden.
     */
    public void adjustTabsLocation(int currentPosition)
    {
        int step = isSlideToRightDirection ? 1 : -1;
        TabItemView view = itemsViews.get(currentPosition);
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        if (isSlideToRightDirection)
        {
            // Integer division makes any gap of at least itemWidth return early: 150 / 100 = 1
            // leaves the row as it is.
            int rightMarginLength = ScreenInfo.getWorkspaceWidth() - rect.right;
            if (rightMarginLength / itemWidth >= 1)
            {
                return;
            }
        }
        else
        {
            int leftMarginLength = rect.left;
            if (leftMarginLength / itemWidth >= 1)
            {
                return;
            }
        }

        // The walk stops at either end of the list, and each partly hidden tab adds one more
        // smooth scroll.
        int i = currentPosition;
        while (i < itemsViews.size() && i >= 0)
        {
            TabItemView tabView = itemsViews.get(i);
            Rect tabRect = new Rect();
            tabView.getGlobalVisibleRect(tabRect);

            int visibleWidth = tabRect.right - tabRect.left;
            if (visibleWidth < tabView.getWidth())
            {
                // Scrolls 20% more than the hidden width, with a negative value when moving left:
                // 50 hidden px moving left gives (int) (50 * 1.2 * -1) = -60.
                moveTabsHorizontal((int) ((tabView.getWidth() - visibleWidth) * 1.2 * step));
            }
            i += step;
        }
    }

    private void moveTabsHorizontal(int positionOffset)
    {
        // Animated horizontal scroll of the scroll zone by the given number of pixels.
        scrollZone.smoothScrollBy(positionOffset, 0);
    }

    protected boolean hasTabNotFullVisible(TabItemView view)
    {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);

        return rect.right - rect.left >= itemWidth;
    }

    public TabsBar(Context context)
    {
        super(context);
        initialize();
    }

    public TabsBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // The one-argument constructor skips this step, which leaves textSize and singleTextWidth
        // at 0.
        applyTheme(attrs, defStyle);
        initialize();
    }

    public TabsBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        applyTheme(attrs, 0);
        initialize();
    }

    private void applyTheme(AttributeSet attrs, int defStyle)
    {

        final Context context = getContext();
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.TabsBar, defStyle, 0);

        // tabTextSize is read as a dimension resource id. Without it, textSize stays 0 and the tabs
        // keep their layout text size.
        if (a.hasValue(R.styleable.TabsBar_tabTextSize))
        {
            this.textSize = getResources().getDimensionPixelSize(a.getResourceId(R.styleable.TabsBar_tabTextSize, 0));
        }
        // Read whenever applyTheme runs, whatever attributes were given.
        this.singleTextWidth = getResources().getDimensionPixelSize(
                R.dimen.layout_toptab_text_width);
        // Gives the TypedArray back to the framework for reuse, so it must not be read after this.
        a.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);

        // Runs only once; the build is posted so that adding child views and resizing the cursor
        // happen after this layout pass.
        if (!hasLayoutOnce && getWidth() > 0)
        {
            hasLayoutOnce = true;
            new Handler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    updateViews();
                }
            });
        }
    }

    private void initialize()
    {
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.ctl_tabsbar, this);

        scrollZone = (HorizontalScrollViewEx) layout.findViewById(R.id.scrollPanel);
        viewTabs = (ViewGroup) layout.findViewById(R.id.tabsPanel);
        // Looked up on this view, which is the same as the inflated root because the layout was
        // attached to this.
        pageCursor = findViewById(R.id.pageCursor);

        scrollZone
                .setOnScrollChangedHandler(new HorizontalScrollViewEx.ScrollChangedEventHandler()
                {

                    @Override
                    public void onScrollChanged(int l, int t, int oldl, int oldt)
                    {
                    }
                });
    }

    /**
     * updateViews builds and reports the tab at this index; transitionTabCursor sets it, and a
     * change takes effect on the next build or cursor move.
     */
    private int currentTabIndex = 0;

    /**
     * Only clears the stored index; it neither rebuilds the tabs nor moves the cursor or the
     * scroll position.
     */
    public void reset()
    {
        currentTabIndex = 0;
    }

    public void moveToFirstPosition()
    {
        // Jumps to the start without animation, unlike moveTabsHorizontal.
        scrollZone.scrollTo(0, 0);
    }
}
