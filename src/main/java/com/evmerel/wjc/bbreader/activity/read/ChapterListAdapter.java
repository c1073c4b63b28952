/*
 * Backs an adapter view with chapter titles from a map keyed by chapter number starting at 1, so
 * list position p shows key p + 1. getCount is the map size, and getView falls back to a "第N章"
 * label when a key in that range is missing. Inflated rows carry a ViewHolder as their tag and are
 * reused when passed back as convertView.
 */
package com.evmerel.wjc.bbreader.activity.read;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmerel.wjc.bbreader.activity.utils.StyleSaveUtil;
import com.beldarel.bbreader.data.entities.book.Chapter;
import com.beldarel.readeroid.R;

import java.util.Map;

public class ChapterListAdapter extends BaseAdapter {
    private final Context context;
    private final Map<Integer, Chapter> chapterlist;

    public ChapterListAdapter(Context context,
            Map<Integer, Chapter> chapters) {
        super();
        this.context = context;
        this.chapterlist = chapters;
        util = new StyleSaveUtil(context);
         
    }
    private StyleSaveUtil util;

    @Override
    public int getCount() {
        return chapterlist.size();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        // Returns the name under key position + 1, the same numbering getView uses.
        return chapterlist.get(position + 1).getChapterName();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View curView = convertView;
        if (curView == null) {
            curView = LayoutInflater.from(context).inflate(R.layout.chapter_list_item, null);
            holder = new ViewHolder();
            holder.chapter_tv = (TextView) curView.findViewById(R.id.chapter);
            holder.chaptertype_tv = (TextView) curView.findViewById(R.id.chapter_type);
            curView.setTag(holder);
        }
        else {
            holder = (ViewHolder) curView.getTag();
        }
        // Example: position 0 reads key 1; if key 1 is absent the row shows 第1章.
        if (chapterlist.containsKey(position + 1)) {
            holder.chapter_tv.setText(chapterlist.get(position + 1).getChapterName());
        } else {
            // 章节未加载时显示默认章节名
                holder.chapter_tv.setText("第" + (position + 1) + "章");
                
            
           
        }
        return curView;
    }
   

    private static final class ViewHolder {

        TextView chapter_tv;
        TextView chaptertype_tv;

    }

}
