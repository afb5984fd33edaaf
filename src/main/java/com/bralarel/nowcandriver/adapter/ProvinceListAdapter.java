/*
 * Backs a ListView with Province entries, one list_province row per entry showing only the
 * province name. The inflater is looked up on the first getView call and kept for later calls,
 * rows are reused through convertView, and the single TextView is found again on each bind. The
 * position doubles as the item id.
 */
package com.bralarel.nowcandriver.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralarel.nowcandriver.R;
import com.bralarel.nowcandriver.model.Province;

import java.util.List;

public class ProvinceListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<Province> provinceList;

    public ProvinceListAdapter(Activity activity, List<Province> provinceList) {
        this.activity = activity;
        this.provinceList = provinceList;
    }

    @Override
    public int getCount() {
        return provinceList.size();
    }

    @Override
    public Object getItem(int location) {
        return provinceList.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_province, null);

        TextView tv_province_name = convertView.findViewById(R.id.tv_province_name);

        tv_province_name.setText(provinceList.get(position).getProvinceName());

        return convertView;
    }
}
