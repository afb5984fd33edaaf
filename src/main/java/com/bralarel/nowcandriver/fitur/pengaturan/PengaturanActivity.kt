/*
 * Shows a settings screen whose menu is built from two parallel arrays of icons and labels, and
 * opens the profile editor when the first entry is tapped. setLayout must run before setKlik,
 * because setKlik dereferences the toolbar and list view that setLayout looks up.
 */
package com.bralarel.nowcandriver.fitur.pengaturan

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.AdapterView
import android.widget.ListView

import com.bralarel.nowcandriver.R
import com.bralarel.nowcandriver.adapter.MenuListAdapter
import com.bralarel.nowcandriver.model.MenuList

class PengaturanActivity : AppCompatActivity() {
    private var lv_menu_list:ListView?=null
    private var adapter: MenuListAdapter?=null
    private var toolbar:Toolbar?=null

    /**
     * icon and teks_menu are matched by index, so both arrays need the same length. setLayout
     * loops over icon and reads teks_menu at the same position.
     */
    private val icon = intArrayOf(R.mipmap.ic_account)
    private val teks_menu = arrayOf("Edit Profile Diri")
    private val listMenu = ArrayList<MenuList>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pengaturan)
        setLayout()
        setKlik()
    }

    fun setLayout(){
        toolbar=findViewById(R.id.toolbar)
        toolbar!!.setNavigationIcon(R.mipmap.ic_back_white)
        lv_menu_list=findViewById(R.id.lv_menu_list)
        for(i in icon.indices){
            val list = MenuList()
            list.icon = icon[i]
            list.teks = teks_menu[i]

            listMenu.add(list)
        }

        adapter = MenuListAdapter(this,listMenu)
        lv_menu_list!!.adapter = adapter
    }

    fun setKlik(){
        if(lv_menu_list!=null){
            lv_menu_list!!.onItemClickListener = object : AdapterView.OnItemClickListener{
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Position 0 is the single "Edit Profile Diri" entry, and any other position
                    // does nothing.
                    if(position==0){
                        val intent = Intent(this@PengaturanActivity, EditProfileActivity::class.java)
                        startActivity(intent)
                    }
                }
            }
        }
        // The back arrow closes this screen.
        toolbar!!.setNavigationOnClickListener { finish() }
    }
}
