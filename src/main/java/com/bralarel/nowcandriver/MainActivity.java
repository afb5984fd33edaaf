/*
 * Hosts the driver's home screen after login. It has a toolbar with a navigation drawer, a map
 * fragment in the content area, and a drawer header showing the stored user's name, balance and
 * profile picture. onCreate reads the user saved in DBUser, so a stored user must exist before
 * this activity starts, and its user_id drives the balance and profile requests. aturHeaderView
 * fills the header at creation and again on every restart. setClick must follow it because it
 * attaches a listener to a view found there.
 */
package com.bralarel.nowcandriver;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bralarel.nowcandriver.db.DBUser;
import com.bralarel.nowcandriver.fitur.home.PetaFragment;
import com.bralarel.nowcandriver.fitur.saldo.SaldoActivity;
import com.bralarel.nowcandriver.lib.CircledNetworkImageView;
import com.bralarel.nowcandriver.model.User;
import com.bralarel.nowcandriver.service.NotificationService;
import com.bralarel.nowcandriver.util.RandomHash;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Screen size in pixels, filled by setLayout and used to size the profile picture.
     */
    private int lebar_layar, tinggi_layar;

    private DrawerLayout drawer;

    private Toolbar toolbar;

    private NavigationView navView;

    private DBUser dbUser;

    private User user;

    private int user_id;

    private TextView tv_fullname;

    private CircledNetworkImageView iv_profile;

    private Website website;

    /**
     * Taken from the shared Volley singleton when the activity is constructed, so network images
     * load through one common loader.
     */
    private ImageLoader imageLoader = VolleySingleton.getInstance().getImageLoader();

    /**
     * Empty until a profile request returns a name. The value survives restarts, so a later failed
     * request falls back to the last name loaded rather than to the placeholder.
     */
    private String profile_pic = "";

    private LinearLayout LL_saldo;

    private TextView tv_balance;

    private AVLoadingIndicatorView loading_balance;

    public static FragmentManager fragmentManager;

    private RandomHash randomHash;

    private Menu optionMenu;

    private Intent intentService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        randomHash = new RandomHash();

        // Kept in a field so onDestroy stops the same service that was started here.
        intentService = new Intent(MainActivity.this, NotificationService.class);

        if (!isMyServiceRunning(NotificationService.class)) {
            startService(intentService);
        }

        Intent i = new Intent(this, NotificationService.class);
        startService(i);

        dbUser = new DBUser(this);
        // user_id is cached from the stored record so the header requests can build their URLs
        // without reading the database again.
        user = dbUser.findUser();
        user_id = user.getUserId();

        website = new Website();

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // Initializing Drawer Layout and ActionBarToggle
        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(actionBarDrawerToggle);
        // syncState aligns the drawer toggle icon with the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();

        navView = findViewById(R.id.nav_view);

        // Screen size must be known before the profile picture is sized in showProfilePic.
        setLayout();

        aturHeaderView();

        // The map fragment fills the content area from the start; drawer items open separate
        // activities instead of swapping this fragment.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, new PetaFragment());
        fragmentTransaction.commit();

        // Must come after aturHeaderView, which assigns LL_saldo; called earlier, the listener
        // registration would hit a null view.
        setClick();

    }

    /**
     * Checks whether a service with the given class is currently running.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service so none is missed. The match is on the
        // fully qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i("isMyServiceRunning?", true + "");
                return true;
            }
        }
        Log.i("isMyServiceRunning?", false + "");
        return false;
    }


    public void setLayout() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        lebar_layar = displayMetrics.widthPixels;
        tinggi_layar = displayMetrics.heightPixels;
    }

    public void setClick() {

        navView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                drawer = findViewById(R.id.drawer_layout);
                // The drawer is closed before any destination opens, so it is shut when the user
                // returns.
                drawer.closeDrawer(Gravity.START);

                getFragmentManager().beginTransaction();
                // Each case opens its screen as a new activity on top of this one. Items with no
                // case only close the drawer.
                switch (menuItem.getItemId()) {
                    case R.id.nav_order_new:
                        Intent i_order_new = new Intent(MainActivity.this, OrderBaru.class);
                        startActivity(i_order_new);
                        break;
                    case R.id.nav_order_active:

                        Intent i_order_aktif = new Intent(MainActivity.this, OrderAktif.class);
                        startActivity(i_order_aktif);

                        break;

                    case R.id.nav_order_riwayat:
                        Intent i_order_riwayat = new Intent(MainActivity.this, OrderRiwayat.class);
                        startActivity(i_order_riwayat);
                        break;
                    case R.id.nav_pengaturan:
                        Intent i_pengaturan = new Intent(MainActivity.this, Pengaturan.class);
                        startActivity(i_pengaturan);
                        break;

                    case R.id.nav_feedback:
                        Intent i_feedback = new Intent(MainActivity.this, FeedBack.class);
                        startActivity(i_feedback);
                        break;
                    case R.id.nav_logout:
                        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
                        alertDialog.create();
                        alertDialog.setTitle("Logout");
                        alertDialog.setMessage("Apakah Anda yakin akan keluar log?");
                        alertDialog.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                DBUser dbUser = new DBUser(MainActivity.this);
                                // Deleting the stored user leaves no record for the next launch.
                                // Finishing before starting LoginActivity means Back from the
                                // login screen does not return here.
                                dbUser.delete();

                                Intent i = new Intent(MainActivity.this, LoginActivity.class);
                                finish();
                                startActivity(i);
                            }
                        });
                        alertDialog.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        alertDialog.show();
                        break;
                }

                // Returning false tells NavigationView not to mark the tapped item as selected.
                return false;
            }
        });

        // Tapping the balance area in the drawer header opens the balance screen.
        LL_saldo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, SaldoActivity.class);
                i.putExtra("driver_id", user_id);
                startActivity(i);
            }
        });
    }

    public void aturHeaderView() {
        View headerView = navView.getHeaderView(0);

        tv_fullname = headerView.findViewById(R.id.tv_fullname);
        // The name comes from the local record, so it shows at once while balance and picture
        // still load.
        tv_fullname.setText(user.getFullName());

        iv_profile = headerView.findViewById(R.id.iv_profile);
        LL_saldo = headerView.findViewById(R.id.LL_saldo);
        loading_balance = headerView.findViewById(R.id.loading_balance);
        tv_balance = headerView.findViewById(R.id.tv_balance);

        // Balance and picture are requested in parallel; each reply updates only its own views.
        getBalance(tv_balance);

        getProfilePic();
    }

    public void getBalance(final TextView tv) {
        Website website = new Website();
        // The balance URL is built from getNewDomain and Website's own hash, unlike the other
        // requests here, which use getDomain and a RandomHash value.
        String url = website.getNewDomain() + "/user_balance/find_by_user_id/" + user_id + "?hash=" + website.getHash();

        JsonArrayRequest jArr = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                tv.setVisibility(View.VISIBLE);
                // The spinner gives way to the text view on both success and error, so it never
                // stays on screen after a reply.
                loading_balance.setVisibility(View.GONE);
                try {
                    int total = 0;
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject obj = response.getJSONObject(i);
                        // Each element overwrites total, so the amount shown is the balance of the
                        // last element, not a sum.
                        total = obj.getInt("balance");
                    }

                    if (response.length() > 0) {
                        // %,d groups thousands with the default locale's separator, e.g. 1500000
                        // becomes Rp 1,500,000 under an English locale or Rp 1.500.000 under an
                        // Indonesian one.
                        String fTotal = String.format("%,d", total);
                        tv.setText("Rp " + fTotal);

                    } else {
                        // An empty array leaves the balance text unchanged and reports a JSON
                        // error instead.
                        new SweetAlertDialog(MainActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getResources().getString(R.string.error_text))
                                .setContentText(getResources().getString(R.string.error_failed_json))
                                .show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    new SweetAlertDialog(MainActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getResources().getString(R.string.error_text))
                            .setContentText(getResources().getString(R.string.error_failed_json))
                            .show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                tv.setVisibility(View.VISIBLE);
                loading_balance.setVisibility(View.GONE);
                // The dialog shows Volley's own error message as its content text.
                new SweetAlertDialog(MainActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getResources().getString(R.string.error_text))
                        .setContentText(error.getMessage())
                        .show();
            }
        });

        // The app's shared queue uses Volley's default HTTP stack, not the custom HTTPS stack
        // LoginActivity builds.
        RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();
        queue.add(jArr);
    }

    public void getProfilePic() {
        String URL = new Website().getDomain() + "/klik_user_data_detail.php?user_id=" + user_id + "&hash=" + randomHash.getRandomHash();

        JsonArrayRequest jAr = new JsonArrayRequest(URL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    // If several elements come back, the last profile_pic wins.
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject obj = response.getJSONObject(i);
                        profile_pic = obj.getString("profile_pic");
                    }

                    showProfilePic();

                } catch (JSONException e) {
                    e.printStackTrace();

                    // A parse failure still calls showProfilePic, so the header always attempts an
                    // image, using whatever profile_pic already holds.
                    showProfilePic();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                showProfilePic();
            }
        });

        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();
        requestQueue.add(jAr);
    }

    public void showProfilePic() {
        String url = "";
        // An empty name selects the placeholder image; otherwise the file is loaded from the img
        // folder of the domain.
        if (!profile_pic.equalsIgnoreCase("")) {
            url = website.getDomain() + "/img/" + profile_pic;
        } else {
            url = website.getDomain() + "/assets/img/no_profile_image.png";
        }

        Log.d("test", "tes-img=" + url);

        iv_profile.setImageUrl(url, imageLoader);
        // The picture is a square a quarter of the screen width wide, e.g. a 1080 px wide screen
        // gives 270 x 270.
        int width = lebar_layar / 4;
        iv_profile.getLayoutParams().height = width;
        iv_profile.getLayoutParams().width = width;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        optionMenu = menu;
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Only the notification item is handled here. Returning false for any other item leaves it
        // to the default menu handling.
        if (id == R.id.menu_notifikasi) {
            Intent intent = new Intent(MainActivity.this, Notifikasi.class);
            startActivity(intent);
            return true;
        }

        return false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Refreshes the header whenever the user comes back from another activity, so balance and
        // picture are fetched again, e.g. after visiting the balance screen.
        aturHeaderView();
    }

    @Override
    protected void onDestroy() {
        // Stops the notification service started in onCreate when this activity is destroyed.
        stopService(intentService);
        Log.i("MAINACT", "onDestroy!");
        super.onDestroy();
    }
}
