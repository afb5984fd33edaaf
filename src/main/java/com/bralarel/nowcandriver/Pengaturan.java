/*
 * Shows the settings menu as a list of three rows and opens the matching edit screen when one is
 * tapped. setLayout builds one MenuList row per index from the parallel icon and teks_menu arrays.
 * setKlik maps each list position to an activity in the same order, and the toolbar back button
 * closes the screen.
 */
package com.bralarel.nowcandriver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bralarel.nowcandriver.adapter.MenuListAdapter;
import com.bralarel.nowcandriver.model.MenuList;

import java.util.ArrayList;
import java.util.List;

public class Pengaturan extends Activity {
	private Toolbar toolbar;
	private ListView lv_menu_list;
	private MenuListAdapter adapter;
	/**
	 * icon and teks_menu are parallel arrays. The loop is bounded by icon.length, so an icon added
	 * without its text throws ArrayIndexOutOfBoundsException.
	 */
	private int[] icon = {R.mipmap.ic_account,
			R.mipmap.ic_address, R.mipmap.ic_key};
	private String[] teks_menu = {"Profile Diri", "Alamat", "Kata Sandi"};
	private List<MenuList> listMenu = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pengaturan);
        setLayout();
	    setKlik();
    }

	public void setLayout(){
		toolbar = findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.mipmap.ic_back_white);
		lv_menu_list = findViewById(R.id.lv_menu_list);

		for (int i = 0; i < icon.length; i++) {
			MenuList menuList = new MenuList();
			menuList.setIcon(icon[i]);
			menuList.setTeks(teks_menu[i]);
			listMenu.add(menuList);
		}

		adapter = new MenuListAdapter(this, listMenu);
		lv_menu_list.setAdapter(adapter);
	}

	public void setKlik(){
		lv_menu_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Positions follow the array order: 0 is profile, 1 is address, 2 is password. Any
				// other position does nothing, so a new menu entry also needs a case here.
				switch (i){
					case 0:
						Intent iProfile = new Intent(Pengaturan.this, EditProfileActivity.class);
						startActivity(iProfile);
						break;
					case 1:
						Intent intent = new Intent(Pengaturan.this, EditAddressActivity.class);
						startActivity(intent);
						break;
					case 2:
						Intent pass = new Intent(Pengaturan.this, EditPassword.class);
						startActivity(pass);
						break;
				}
			}
		});
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
}
