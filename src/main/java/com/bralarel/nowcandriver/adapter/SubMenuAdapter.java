package com.bralarel.nowcandriver.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralarel.nowcandriver.R;
import com.bralarel.nowcandriver.model.MenuList;

import java.util.List;

/**
 * Binds each MenuList's text to a row_sub_menu row, for the choice dialogs.
 */
public class SubMenuAdapter extends BaseAdapter {

    private Activity activity;
    private List<MenuList> menuList;

    public SubMenuAdapter(Activity activity, List<MenuList> menuList) {
        this.activity = activity;
        this.menuList = menuList;
    }

    @Override
    public int getCount() {
        return menuList.size();
    }

    @Override
    public Object getItem(int location) {
        return menuList.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(activity).inflate(R.layout.row_sub_menu, parent, false);

        ((TextView) convertView.findViewById(R.id.tv_teks)).setText(menuList.get(position).getTeks());

        return convertView;
    }
}
