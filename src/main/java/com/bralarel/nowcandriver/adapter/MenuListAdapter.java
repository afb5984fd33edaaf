/*
 * Adapter over a caller-owned list of MenuList items. The public constructor uses row_menu_list,
 * and the protected one lets a subclass such as SubMenuAdapter give another row layout. Any such
 * layout still needs both iv_icon and tv_teks, because getView looks up and casts both for every
 * row.
 */
package com.bralarel.nowcandriver.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralarel.nowcandriver.R;
import com.bralarel.nowcandriver.model.MenuList;

import java.util.List;

/**
 * Binds each MenuList's icon and text to a row_menu_list row (or the row a subclass gives).
 */
public class MenuListAdapter extends BaseAdapter {

    private Activity activity;
    private List<MenuList> menuList;
    /**
     * Layout resource inflated for each new row.
     */
    private int row;

    public MenuListAdapter(Activity activity, List<MenuList> menuList) {
        this(activity, menuList, R.layout.row_menu_list);
    }

    protected MenuListAdapter(Activity activity, List<MenuList> menuList, int row) {
        this.activity = activity;
        this.menuList = menuList;
        this.row = row;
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
        // Item ids are the positions themselves, so they shift when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is rebound in place rather than inflated again.
        if (convertView == null)
            convertView = LayoutInflater.from(activity).inflate(row, parent, false);

        ((ImageView) convertView.findViewById(R.id.iv_icon)).setImageResource(menuList.get(position).getIcon());
        ((TextView) convertView.findViewById(R.id.tv_teks)).setText(menuList.get(position).getTeks());

        return convertView;
    }
}
