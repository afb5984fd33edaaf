/*
 * Shows SimpleList entries in a ListView, each as a list_simple row whose single title comes from
 * getName. The inflater is obtained on the first getView call instead of in the constructor, then
 * reused. Recycled rows skip inflation but repeat the TextView lookup, and item ids are just
 * positions.
 */
package com.bralarel.nowcandriver.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralarel.nowcandriver.R;
import com.bralarel.nowcandriver.model.SimpleList;

import java.util.List;

public class SimpleListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<SimpleList> simpleList;

    public SimpleListAdapter(Activity activity, List<SimpleList> simpleList) {
        this.activity = activity;
        this.simpleList = simpleList;
    }

    @Override
    public int getCount() {
        return simpleList.size();
    }

    @Override
    public Object getItem(int location) {
        return simpleList.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Only a null convertView is inflated; any view handed back by the list is taken to be a
        // list_simple row already.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_simple, null);

        TextView tv_judul_list = convertView.findViewById(R.id.tv_judul_list);

        tv_judul_list.setText(simpleList.get(position).getName());

        return convertView;
    }
}
