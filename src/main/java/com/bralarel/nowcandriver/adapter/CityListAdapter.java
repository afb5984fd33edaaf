/*
 * Adapter that shows each City in the given list as a single-text row holding its name. Inflated
 * rows are reused through convertView, and the list index serves as the item id.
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
import com.bralarel.nowcandriver.model.City;

import java.util.List;

public class CityListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<City> CityList;

    public CityListAdapter(Activity activity, List<City> CityList) {
        this.activity = activity;
        this.CityList = CityList;
    }

    @Override
    public int getCount() {
        return CityList.size();
    }

    @Override
    public Object getItem(int position) {
        return CityList.get(position);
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
            convertView = inflater.inflate(R.layout.list_city, null);

        final TextView tv_city_name = convertView.findViewById(R.id.tv_city_name);

        City city = CityList.get(position);

        tv_city_name.setText(city.getCityName());

        return convertView;
    }


}
