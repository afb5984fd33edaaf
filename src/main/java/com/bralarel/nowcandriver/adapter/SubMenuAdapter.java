package com.bralarel.nowcandriver.adapter;

import android.app.Activity;

import com.bralarel.nowcandriver.R;
import com.bralarel.nowcandriver.model.MenuList;

import java.util.List;

/**
 * Binds each MenuList's text to a row_sub_menu row, for the choice dialogs (the row hides the icon).
 */
public class SubMenuAdapter extends MenuListAdapter {

    public SubMenuAdapter(Activity activity, List<MenuList> menuList) {
        super(activity, menuList, R.layout.row_sub_menu);
    }
}
