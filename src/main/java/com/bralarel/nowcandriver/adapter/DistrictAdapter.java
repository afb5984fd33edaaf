/*
 * Adapter that fills single-text rows from a list of District objects, showing each name. Like the
 * city adapter, it creates its inflater on first use, recycles convertView and uses the position
 * as the item id.
 */
package com.bralarel.nowcandriver.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralarel.nowcandriver.R;
import com.bralarel.nowcandriver.model.District;

import java.util.List;

public class DistrictAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<District> districtList;

    public DistrictAdapter(Activity activity, List<District> districtList) {
        this.activity = activity;
        this.districtList = districtList;
    }

    @Override
    public int getCount() {
        return districtList.size();
    }

    @Override
    public Object getItem(int position) {
        return districtList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_disctrict, null);

        final TextView tv_district_name = convertView.findViewById(R.id.tv_district_name);
        District district = districtList.get(position);
        tv_district_name.setText(district.getName());
        return convertView;
    }


}
