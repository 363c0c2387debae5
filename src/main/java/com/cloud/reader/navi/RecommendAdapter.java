/*
 * Lists recommendation entries in rows of navi_recommend_item, each with its title and a hint
 * view. A row's hint hides once its entry's id and type pair is in RecordStore. hasHint checks the
 * whole list the same way, so the screen can tell whether any entry is still unopened. Both go
 * through allRecorded, which opens the store, checks and always closes it.
 */
package com.cloud.reader.navi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iyunyue.reader.R;
import com.obnoren.protocol.binary.SlideRecommandData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The side menu's recommendations; each row's hint shows until the user has opened it. */
public class RecommendAdapter extends BaseAdapter {
    private final Context context;
    private List<SlideRecommandData.RecommandEntry> entries = new ArrayList<SlideRecommandData.RecommandEntry>();

    public RecommendAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<SlideRecommandData.RecommandEntry> entries) {
        // A null list becomes an empty one, so getCount and hasHint never meet null.
        this.entries = entries != null ? entries : new ArrayList<SlideRecommandData.RecommandEntry>();
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public SlideRecommandData.RecommandEntry getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.navi_recommend_item, parent, false);
        SlideRecommandData.RecommandEntry entry = getItem(position);
        // The tag carries the row's entry, so code holding only the view can find what it shows.
        view.setTag(entry);
        ((TextView) view.findViewById(R.id.title)).setText(entry.title);
        // Each row opens and closes the store once for its single entry.
        view.findViewById(R.id.hint).setVisibility(allRecorded(Collections.singletonList(entry)) ? View.GONE : View.VISIBLE);
        return view;
    }

    /** Every one of them is in the RecordStore, read with one open of it. */
    private boolean allRecorded(List<SlideRecommandData.RecommandEntry> list) {
        RecordStore store = new RecordStore(context);
        try {
            store.open();
            for (SlideRecommandData.RecommandEntry entry : list) {
                // The first unrecorded entry ends the loop with false, and the finally still
                // closes the store. Example: entry A recorded and entry B not gives false at B.
                if (!store.contains(entry.id, entry.type)) {
                    return false;
                }
            }
            return true;
        } finally {
            store.close();
        }
    }

    /** Some recommendation has not been opened yet. */
    public boolean hasHint() {
        // An empty list has nothing unrecorded, so hasHint returns false.
        return !allRecorded(entries);
    }
}
