/*
 * Shows one tab: a title and a cursor bar inflated from ctl_tabitem into this view. bindData keeps
 * the tab's data and shows its name, and setCursorBarVisibility toggles the bar and switches the
 * title between checked and unchecked styles. TabsBar creates one of these per data item and
 * toggles the bars as the selection moves.
 */
package com.beldarel.bbreader.controls;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldarel.readeroid.R;

public class TabItemView extends RelativeLayout
{
    private TextView tvTabTitle;
    private View pageCursor;
    private TabItemData<?> itemData;

    public TabItemData<?> getItemData()
    {
        return itemData;
    }

    public void bindData(final TabItemData<?> itemData)
    {
        this.itemData = itemData;
        tvTabTitle.setText(itemData.getTabName()); // 设置标题

    }

    public void setCursorBarVisibility(boolean isVisible)
    {
        // INVISIBLE rather than GONE keeps the bar's space, so the tab's size does not change when
        // selection moves.
        pageCursor.setVisibility(isVisible ? VISIBLE : INVISIBLE);
        if (isVisible)
        {
            FakeTextStyleToolkit.applyTabCheckedStyle(this.tvTabTitle);
        }
        else
        {
            FakeTextStyleToolkit.applyTabUncheckedStyle(this.tvTabTitle);
        }
    }

    public void setTextSizeInPx(int textSize)
    {
        tvTabTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    private void initialize()
    {
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this view as root attaches the layout's children to this view itself.
        View layout = inflater.inflate(R.layout.ctl_tabitem, TabItemView.this);

        tvTabTitle = (TextView) layout.findViewById(R.id.tvTabTitle);
        pageCursor = layout.findViewById(R.id.pageCursor);
    }

    public TabItemView(Context context)
    {
        super(context);
        initialize();
    }

}
