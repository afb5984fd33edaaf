/*
 * Lets the signed-in user view and change their saved address. Startup runs a chain of network
 * calls: the user id comes from the local database, getUserData fetches the stored district id,
 * address and postal code, findByDistricts turns that district id into province, city and district
 * names, and only then does setLayout fill the fields and attach the handlers. The province, city
 * and district fields open pickers that load their lists from the server. Each list is filtered by
 * the id chosen one level up, and a new choice clears the levels below it. Saving checks the
 * fields, posts the address and district id, and on success reopens the activity so the fresh data
 * is loaded again.
 */
package com.bralarel.nowcandriver;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.bralarel.nowcandriver.adapter.CityListAdapter;
import com.bralarel.nowcandriver.adapter.DistrictAdapter;
import com.bralarel.nowcandriver.adapter.ProvinceListAdapter;
import com.bralarel.nowcandriver.db.DBUser;
import com.bralarel.nowcandriver.model.City;
import com.bralarel.nowcandriver.model.District;
import com.bralarel.nowcandriver.model.Province;
import com.bralarel.nowcandriver.model.UserAddress;
import com.bralarel.nowcandriver.util.RandomHash;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The listeners and Volley callbacks all share the fields below: the selected ids, the three lists
 * and userAddress, all on one activity instance.
 */
public class EditAddressActivity extends Activity {

    /**
     * Reused for each province fetch. getProvinsi clears it before loading, and the picker's click
     * handler indexes it by the row position, which works because the adapter is given this same
     * list.
     */
    private List<Province> listProvince = new ArrayList<>();
    /**
     * Same pattern as listProvince: getCity clears it and the city picker indexes into it by
     * position.
     */
    private List<City> listCity = new ArrayList<>();
    /**
     * Same pattern as listProvince: getDistrict clears it and the district picker indexes into it
     * by position.
     */
    private List<District> listDistrict = new ArrayList<>();

    /**
     * Read once in onCreate. It goes into the detail request URL and into the update form sent by
     * updateData.
     */
    private int user_id;
    /**
     * A value of 0 means nothing has been chosen at that level. Only selected_districs_id is
     * seeded from the server, in getUserData. The province and city ids stay 0 until the user
     * picks from their pickers.
     */
    private int selected_province_id = 0,selected_city_id = 0,selected_districs_id = 0;

    /**
     * These stay null until setLayout runs, and setLayout only runs after both startup requests
     * succeed.
     */
    private EditText et_province,et_city,et_districs,et_address,et_zip_postal;
    private Button btn_simpan;

    /**
     * Gives the value added as the hash parameter to every request URL in this activity.
     */
    private RandomHash randomHash;
    /**
     * Holds the address being edited. getUserData fills the id, address and postal code,
     * findByDistricts fills the three names, and setLayout copies them into the fields.
     */
    private UserAddress userAddress;
    private Toolbar toolbar;

    /**
     * Binding the views is deferred: the fields are found and filled only once the server data has
     * arrived, not in this method.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address);

        randomHash = new RandomHash();
        DBUser dbUser = new DBUser(this);
        // Both network requests and the saved form depend on this id, so it must be set before
        // getUserData is called below.
        user_id = dbUser.findUser().getUserId();

        userAddress = new UserAddress();

        // Starts the chain getUserData, then findByDistricts, then setLayout. If any step fails,
        // an error dialog is shown and the later steps do not run.
        getUserData();
    }

    /**
     * Must run after userAddress holds both the detail values and the names, because each field is
     * filled from it here.
     */
    public void setLayout() {
        toolbar = findViewById(R.id.toolbar_menu_home);
        // The toolbar's back icon is the only navigation set up here. setKlik makes it close the
        // activity.
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);

        et_address = findViewById(R.id.et_address);
        et_address.setText(userAddress.getAddress());

        et_province = findViewById(R.id.et_provinsi);
        et_province.setText(userAddress.getProvinceName());

        et_city     = findViewById(R.id.et_city);
        et_city.setText(userAddress.getCityName());

        et_districs = findViewById(R.id.et_districs);
        et_districs.setText(userAddress.getDistrictName());
        et_zip_postal = findViewById(R.id.et_zip_postal);
        et_zip_postal.setText(userAddress.getZipPostal());

        // The save button is found last so that every view setKlik attaches a listener to has
        // already been assigned.
        btn_simpan = findViewById(R.id.btn_simpan);

        // Called last because it attaches listeners to the views found above. Running it earlier
        // would hit null fields.
        setKlik();
    }

    /**
     * Connects the three pickers and the save button. The pickers form a cascade, where each level
     * needs the id chosen at the level above.
     */
    public void setKlik() {
        // Closing the activity discards any unsaved edits, because nothing is written until the
        // save button succeeds.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The province list needs no parent id, so this picker always sends its request when
        // tapped.
        et_province.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getProvinsi();
            }
        });

        et_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loaded address never sets selected_province_id. A city list therefore only
                // opens after a province has been picked in this session, and tapping before that
                // does nothing.
                if (selected_province_id != 0) {
                    getCity();
                }}});

        et_districs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule one level down: a city must have been picked from the city list,
                // otherwise the tap is ignored.
                if (selected_city_id != 0) {
                    getDistrict();
                }}});

        btn_simpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in order and only the first failure is shown. The postal code is
                // not checked, so it may be sent empty.
                if(et_province.getText().toString().length() == 0) {
                    showAlert("Provinsi harus diisi");
                }
                else if(et_city.getText().toString().length() == 0) {
                    showAlert("Kota/Kabupaten harus diisi");
                }
                else if(et_districs.getText().toString().length() == 0 || selected_districs_id == 0) {
                    showAlert("Kecamatan harus diisi");
                }
                else if(et_address.getText().toString().length() == 0) {
                    showAlert("Alamat harus disi");
                }

                else {
                    // By the time this branch is reached, the check above has already ruled out a
                    // district id of 0.
                    if (selected_districs_id != 0) {
                        updateData();
                    }
                }
            }
        });
    }

    /**
     * Loads the user's stored address. If the response has several rows, each one overwrites the
     * last, so the last row wins. An empty array sets nothing, and findByDistricts still runs with
     * whatever district id userAddress already holds.
     */
    public void getUserData() {

        ///////////////////////////////////////////////////////////////////////////////
        // Sending Request To Server
        //////////////////////////////////////////////////////////////////////////////

        final ProgressDialog loading = new ProgressDialog(this);
        loading.setMessage("Mengambil data pengguna...");
        loading.show();
        // Set after show, but before the response can arrive. Because it cannot be cancelled, the
        // dialog stays until a callback hides it.
        loading.setCancelable(false);

        // user_id is set in onCreate before this runs. The hash query value is taken anew for each
        // request built here.
        String URL = new Website().getDomain()+"/klik_user_data_detail.php?user_id="+user_id+"&hash="+randomHash.getRandomHash();
        JsonArrayRequest jArr = new JsonArrayRequest(URL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                ///////////////////////////////////////////////////////////////////////////////
                // Hide ProgressDialog
                ///////////////////////////////////////////////////////////////////////////////
                loading.hide();

                // A missing key makes getInt or getString throw JSONException, which goes to the
                // catch below. Values set from earlier rows remain in userAddress.
                try {
                    for(int i=0;i<response.length();i++) {
                        JSONObject json_data = response.getJSONObject(i);

                        userAddress.setDistrictId(json_data.getInt("districts_id"));
                        // The stored district counts as already selected, so the user can save a
                        // new street or postal code without opening the pickers again.
                        selected_districs_id = userAddress.getDistrictId();

                        userAddress.setAddress(json_data.getString("address"));
                        userAddress.setZipPostal(json_data.getString("zip_postal"));
                    }
                    // Called only after the loop, so the lookup uses the district id from this
                    // response.
                    findByDistricts();

                }
                catch (JSONException e) {
                    // The chain stops here: findByDistricts and setLayout never run, so the form
                    // fields are left unfilled and have no handlers.
                    e.printStackTrace();

                    ///////////////////////////////////////////////////////////////////////////////
                    // Something wrong, cannot parsing JSON
                    // Maybe there is problems from the server.
                    // And cannot load the data
                    ///////////////////////////////////////////////////////////////////////////////

                    final Dialog alertDialog = new Dialog(EditAddressActivity.this);
                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alertDialog.setContentView(R.layout.dialog_error);

                    TextView tvError = alertDialog.findViewById(R.id.tv_pesan_error);
                    Button btnOK     = alertDialog.findViewById(R.id.btn_ok);
                    tvError.setText("Ada masalah saat mengambil data JSON. Silakan coba lagi.");

                    btnOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.hide();
                        }
                    });

                    alertDialog.show();
                }

            }
        }, new Response.ErrorListener() {
            // Covers connection failures and error responses from the server. The chain stops here
            // as well.
            @Override
            public void onErrorResponse(VolleyError error) {

                ///////////////////////////////////////////////////////////////////////////////
                // Hide ProgressDialog
                ///////////////////////////////////////////////////////////////////////////////
                loading.hide();

                ///////////////////////////////////////////////////////////////////////////////
                // Server or Connection Problem
                ///////////////////////////////////////////////////////////////////////////////

                final Dialog alertDialog = new Dialog(EditAddressActivity.this);
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertDialog.setContentView(R.layout.dialog_error);

                TextView tvError = alertDialog.findViewById(R.id.tv_pesan_error);
                Button btnOK     = alertDialog.findViewById(R.id.btn_ok);
                tvError.setText("Tidak ada koneksi internet, atau gagal menghubungi server. Silakan coba lagi!");

                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.hide();
                    }
                });

                alertDialog.show();

            }
        });

        // Adding request to request queue
        VolleySingleton.getInstance().getRequestQueue().add(jArr);

    }

    /**
     * Turns the district id into the names shown in the three place fields. The last row in the
     * response wins, as in getUserData.
     */
    public void findByDistricts() {

        ///////////////////////////////////////////////////////////////////////////////
        // Sending Request To Server
        //////////////////////////////////////////////////////////////////////////////

        final ProgressDialog loading = new ProgressDialog(this);
        loading.setMessage("Mengambil informasi kota...");
        loading.show();
        loading.setCancelable(false);

        // Depends on getUserData having set the district id just before it calls this method.
        String URL = new Website().getDomain()+"/klik_user_data_alamat.php?districts_id="+userAddress.getDistrictId()+"&hash="+randomHash.getRandomHash();
        JsonArrayRequest jArr = new JsonArrayRequest(URL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                ///////////////////////////////////////////////////////////////////////////////
                // Hide ProgressDialog
                ///////////////////////////////////////////////////////////////////////////////
                loading.hide();

                try {
                    for(int i=0;i<response.length();i++) {
                        JSONObject json_data = response.getJSONObject(i);
                        userAddress.setDistrictName(json_data.getString("districts_name"));
                        userAddress.setCityName(json_data.getString("city_name"));
                        // Only the names are stored. The province and city ids are not in this
                        // response, which is why the matching selected ids stay 0.
                        userAddress.setProvinceName(json_data.getString("province_name"));
                    }
                    // This success path is the only place setLayout is called from, so the fields
                    // are filled only once both requests have worked.
                    setLayout();

                }
                catch (JSONException e) {
                    e.printStackTrace();

                    ///////////////////////////////////////////////////////////////////////////////
                    // Something wrong, cannot parsing JSON
                    // Maybe there is problems from the server.
                    // And cannot load the data
                    ///////////////////////////////////////////////////////////////////////////////

                    final Dialog alertDialog = new Dialog(EditAddressActivity.this);
                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alertDialog.setContentView(R.layout.dialog_error);

                    TextView tvError = alertDialog.findViewById(R.id.tv_pesan_error);
                    Button btnOK     = alertDialog.findViewById(R.id.btn_ok);
                    tvError.setText("Ada masalah saat mengambil data JSON. Silakan coba lagi.");

                    btnOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.hide();
                        }
                    });

                    alertDialog.show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                ///////////////////////////////////////////////////////////////////////////////
                // Hide ProgressDialog
                ///////////////////////////////////////////////////////////////////////////////
                loading.hide();

                ///////////////////////////////////////////////////////////////////////////////
                // Server or Connection Problem
                ///////////////////////////////////////////////////////////////////////////////

                final Dialog alertDialog = new Dialog(EditAddressActivity.this);
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertDialog.setContentView(R.layout.dialog_error);

                TextView tvError = alertDialog.findViewById(R.id.tv_pesan_error);
                Button btnOK     = alertDialog.findViewById(R.id.btn_ok);
                tvError.setText("Tidak ada koneksi internet, atau gagal menghubungi server. Silakan coba lagi!");

                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.hide();
                    }
                });

                alertDialog.show();

            }
        });

        // Adding request to request queue
        VolleySingleton.getInstance().getRequestQueue().add(jArr);
    }

    /**
     * Fetches every province and shows them in a new pick-list dialog on each tap.
     */
    public void getProvinsi() {

        // Cleared before the request so that tapping again does not add a second copy of each
        // province to the list.
        listProvince.clear();

        ///////////////////////////////////////////////////////////////////////////////
        // Sending Request To Server
        //////////////////////////////////////////////////////////////////////////////

        final ProgressDialog loading = new ProgressDialog(this);
        loading.setMessage("Mengambil Provinsi");
        loading.show();
        loading.setCancelable(false);

        String URL = new Website().getDomain()+"/klik_province_list.php?hash="+randomHash.getRandomHash();
        JsonArrayRequest jArr = new JsonArrayRequest(URL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                ///////////////////////////////////////////////////////////////////////////////
                // Hide ProgressDialog
                ///////////////////////////////////////////////////////////////////////////////
                loading.hide();

                try {
                    // An empty response leaves the list empty, and the dialog then opens with no
                    // rows.
                    for(int i=0;i<response.length();i++) {
                        JSONObject json_data = response.getJSONObject(i);
                        Province province = new Province();
                        province.setProvinceId(json_data.getInt("province_id"));
                        province.setProvinceName(json_data.getString("province_name"));
                        listProvince.add(province);
                    }

                    // A new dialog is built on every successful load, and the item listener below
                    // captures it so the listener can close it.
                    final Dialog dialogProvinsi = new Dialog(EditAddressActivity.this);
                    dialogProvinsi.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogProvinsi.setContentView(R.layout.dialog_sub_menu);

                    ListView listView = dialogProvinsi.findViewById(R.id.lv_sub_menu);
                    ProvinceListAdapter adapterProvinsi = new ProvinceListAdapter(EditAddressActivity.this,listProvince);
                    listView.setAdapter(adapterProvinsi);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                            // The row index i maps straight to listProvince, because the adapter
                            // was built from that list.
                            Province selected = listProvince.get(i);
                            et_province.setText(selected.getProvinceName());
                            selected_province_id = selected.getProvinceId();
                            // Changing the province clears the city and district, both their text
                            // and their ids. This stops a city or district from another province
                            // being submitted.
                            et_city.setText("--Pilih Kota/Kabupaten--");
                            selected_city_id = 0;
                            et_districs.setText("--Pilih Kecamatan--");
                            selected_districs_id = 0;
                            dialogProvinsi.hide();

                        }});
                    dialogProvinsi.show();
                }
                catch (JSONException e) {
                    e.printStackTrace();

                    ///////////////////////////////////////////////////////////////////////////////
                    // Something wrong, cannot parsing JSON
                    // Maybe there is problems from the server.
                    // And cannot load the data
                    ///////////////////////////////////////////////////////////////////////////////

                    final Dialog alertDialog = new Dialog(EditAddressActivity.this);
                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alertDialog.setContentView(R.layout.dialog_error);

                    TextView tvError = alertDialog.findViewById(R.id.tv_pesan_error);
                    Button btnOK     = alertDialog.findViewById(R.id.btn_ok);
                    tvError.setText("Ada masalah saat mengambil data JSON. Silakan coba lagi.");

                    btnOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.hide();
                        }
                    });

                    alertDialog.show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                ///////////////////////////////////////////////////////////////////////////////
                // Hide ProgressDialog
                ///////////////////////////////////////////////////////////////////////////////
                loading.hide();

                ///////////////////////////////////////////////////////////////////////////////
                // Server or Connection Problem
                ///////////////////////////////////////////////////////////////////////////////

                final Dialog alertDialog = new Dialog(EditAddressActivity.this);
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertDialog.setContentView(R.layout.dialog_error);

                TextView tvError = alertDialog.findViewById(R.id.tv_pesan_error);
                Button btnOK     = alertDialog.findViewById(R.id.btn_ok);
                tvError.setText("Tidak ada koneksi internet, atau gagal menghubungi server. Silakan coba lagi!");

                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.hide();
                    }
                });

                alertDialog.show();

            }
        });

        // Adding request to request queue
        VolleySingleton.getInstance().getRequestQueue().add(jArr);
    }

    /**
     * Loads the cities of the chosen province into a pick-list dialog. It is reached only when
     * selected_province_id is not 0.
     */
    public void getCity() {
        // Cleared for the same reason as listProvince, so that repeated taps do not pile up
        // duplicate cities.
        listCity.clear();

        ///////////////////////////////////////////////////////////////////////////////
        // Sending Request To Server
        //////////////////////////////////////////////////////////////////////////////

        final ProgressDialog loading = new ProgressDialog(this);
        loading.setMessage("Mengambil Kota/Kabupaten");
        loading.show();
        loading.setCancelable(false);

        // Filters on the province chosen in the picker, not on the province name loaded at
        // startup.
        String URL = new Website().getDomain()+"/klik_city_list.php?province_id="+selected_province_id + "&hash="+randomHash.getRandomHash();
        JsonArrayRequest jArr = new JsonArrayRequest(URL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                ///////////////////////////////////////////////////////////////////////////////
                // Hide ProgressDialog
                ///////////////////////////////////////////////////////////////////////////////
                loading.hide();

                try {
                    for(int i=0;i<response.length();i++) {
                        JSONObject json_data = response.getJSONObject(i);
                        City city = new City();
                        city.setCityId(json_data.getInt("city_id"));
                        city.setProvinceId(json_data.getInt("province_id"));
                        city.setCityName(json_data.getString("city_name"));
                        listCity.add(city);
                    }

                    final Dialog dialogCity = new Dialog(EditAddressActivity.this);
                    dialogCity.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogCity.setContentView(R.layout.dialog_sub_menu);

                    ListView listView = dialogCity.findViewById(R.id.lv_sub_menu);
                    CityListAdapter adapterCity = new CityListAdapter(EditAddressActivity.this,listCity);
                    listView.setAdapter(adapterCity);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                            // Picking a city resets only the district. The province choice is
                            // kept.
                            City selected = listCity.get(i);
                            et_city.setText(selected.getCityName());
                            selected_city_id = selected.getCityId();
                            et_districs.setText("--Pilih Kecamatan--");
                            selected_districs_id = 0;
                            dialogCity.hide();

                        }});
                    dialogCity.show();
                }
                catch (JSONException e) {
                    e.printStackTrace();

                    ///////////////////////////////////////////////////////////////////////////////
                    // Something wrong, cannot parsing JSON
                    // Maybe there is problems from the server.
                    // And cannot load the data
                    ///////////////////////////////////////////////////////////////////////////////

                    final Dialog alertDialog = new Dialog(EditAddressActivity.this);
                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alertDialog.setContentView(R.layout.dialog_error);

                    TextView tvError = alertDialog.findViewById(R.id.tv_pesan_error);
                    Button btnOK     = alertDialog.findViewById(R.id.btn_ok);
                    tvError.setText("Ada masalah saat mengambil data JSON. Silakan coba lagi.");

                    btnOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.hide();
                        }
                    });

                    alertDialog.show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                ///////////////////////////////////////////////////////////////////////////////
                // Hide ProgressDialog
                ///////////////////////////////////////////////////////////////////////////////
                loading.hide();

                ///////////////////////////////////////////////////////////////////////////////
                // Server or Connection Problem
                ///////////////////////////////////////////////////////////////////////////////

                final Dialog alertDialog = new Dialog(EditAddressActivity.this);
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertDialog.setContentView(R.layout.dialog_error);

                TextView tvError = alertDialog.findViewById(R.id.tv_pesan_error);
                Button btnOK     = alertDialog.findViewById(R.id.btn_ok);
                tvError.setText("Tidak ada koneksi internet, atau gagal menghubungi server. Silakan coba lagi!");

                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.hide();
                    }
                });

                alertDialog.show();

            }
        });

        // Adding request to request queue
        VolleySingleton.getInstance().getRequestQueue().add(jArr);
    }

    /**
     * Loads the districts of the chosen city, using the same request, dialog and pick pattern as
     * getCity.
     */
    public void getDistrict() {

        listDistrict.clear();
        //////////////////////////////////////////////////////////////////////////////
        // Sending Request To Server
        //////////////////////////////////////////////////////////////////////////////

        final ProgressDialog loading = new ProgressDialog(this);
        loading.setMessage("Mengambil Kecamatan");
        loading.show();
        loading.setCancelable(false);

        // The server names this parameter regency_id, but it is filled from selected_city_id.
        String URL = new Website().getDomain()+"/klik_district_list.php?regency_id="+selected_city_id + "&hash="+randomHash.getRandomHash();
        JsonArrayRequest jArr = new JsonArrayRequest(URL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                ///////////////////////////////////////////////////////////////////////////////
                // Hide ProgressDialog
                ///////////////////////////////////////////////////////////////////////////////
                loading.hide();

                try {
                    for(int i=0;i<response.length();i++) {
                        JSONObject json_data = response.getJSONObject(i);
                        District district = new District();
                        district.setId(json_data.getInt("id"));
                        district.setRegencyId(json_data.getInt("regency_id"));
                        // The district rows use the keys id, regency_id and name, not the district
                        // and city key names used by the other endpoints.
                        district.setName(json_data.getString("name"));

                        listDistrict.add(district);
                    }

                    final Dialog dialogDistrict = new Dialog(EditAddressActivity.this);
                    dialogDistrict.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogDistrict.setContentView(R.layout.dialog_sub_menu);

                    ListView listView = dialogDistrict.findViewById(R.id.lv_sub_menu);
                    DistrictAdapter adapterDistrict = new DistrictAdapter(EditAddressActivity.this,listDistrict);
                    listView.setAdapter(adapterDistrict);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                            District selected = listDistrict.get(i);
                            et_districs.setText(selected.getName());
                            // This is the id that updateData sends. Picking a district also lets
                            // the save check pass.
                            selected_districs_id = selected.getId();
                            dialogDistrict.hide();

                        }});
                    dialogDistrict.show();
                }
                catch (JSONException e) {
                    e.printStackTrace();

                    ///////////////////////////////////////////////////////////////////////////////
                    // Something wrong, cannot parsing JSON
                    // Maybe there is problems from the server.
                    // And cannot load the data
                    ///////////////////////////////////////////////////////////////////////////////

                    final Dialog alertDialog = new Dialog(EditAddressActivity.this);
                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alertDialog.setContentView(R.layout.dialog_error);

                    TextView tvError = alertDialog.findViewById(R.id.tv_pesan_error);
                    Button btnOK     = alertDialog.findViewById(R.id.btn_ok);
                    tvError.setText("Ada masalah saat mengambil data JSON. Silakan coba lagi.");

                    btnOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.hide();
                        }
                    });

                    alertDialog.show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                ///////////////////////////////////////////////////////////////////////////////
                // Hide ProgressDialog
                ///////////////////////////////////////////////////////////////////////////////
                loading.hide();

                ///////////////////////////////////////////////////////////////////////////////
                // Server or Connection Problem
                ///////////////////////////////////////////////////////////////////////////////

                final Dialog alertDialog = new Dialog(EditAddressActivity.this);
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertDialog.setContentView(R.layout.dialog_error);

                TextView tvError = alertDialog.findViewById(R.id.tv_pesan_error);
                Button btnOK     = alertDialog.findViewById(R.id.btn_ok);
                tvError.setText("Tidak ada koneksi internet, atau gagal menghubungi server. Silakan coba lagi!");

                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.hide();
                    }
                });

                alertDialog.show();

            }
        });

        // Adding request to request queue
        VolleySingleton.getInstance().getRequestQueue().add(jArr);

    }

    /**
     * Posts the edited address as a form. A response body equal to "1", compared without case,
     * counts as success. Any other body is logged and reported with a general error message.
     */
    public void updateData() {
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Mohon tunggu...");
        pDialog.show();
        pDialog.setCancelable(false);


        // Only the hash goes in the query string. The address fields go in the POST body built by
        // getParams.
        String url = new Website().getDomain()+"/klik_user_update_address.php?hash="+randomHash.getRandomHash();

        //Volley Request Queue
        RequestQueue volleyQueue = VolleySingleton.getInstance().getRequestQueue();

        //Creating request
        StringRequest request= new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pDialog.hide();
                        // err starts as true and only an exact "1" clears it. For example, a body
                        // of "0" or an empty body falls into the else branch.
                        boolean err=true;
                        String msg="";
                        //If we are getting success from server
                        if (response.equalsIgnoreCase("1")) {
                            // Data berhasil diupdate
                            err=false;
                        } else {
                            // Ada masalah pada server jadi data gagal diupdate
                            msg="Ada masalah saat melakukan update, silakan coba lagi.";
                            // Logs the raw server reply under the tag "test" so a failed update
                            // can be checked in the logs.
                            Log.d("test", response);
                            err=true;
                        }
                        //If we are getting error
                        if (err) {
                            // Shows the failure message in the error dialog.
                            showAlert(msg);
                        } else {
                            final Dialog dialog = new Dialog(EditAddressActivity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_success);

                            TextView message = dialog.findViewById(R.id.tv_pesan);
                            message.setText("Alamat Anda telah selesai diperbaharui.");

                            Button okeButton = dialog.findViewById(R.id.btn_ok);
                            okeButton.setText("Lihat Perubahan");
                            okeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    ///////////////////////////////////////////////////////////////////////////////
                                    // Refresh Activity
                                    ///////////////////////////////////////////////////////////////////////////////
                                    finish();
                                    // Restarts this same activity after finishing the current one.
                                    // The new instance runs the startup chain again and shows the
                                    // address as the server now stores it.
                                    Intent intent = new Intent(EditAddressActivity.this,EditAddressActivity.class);
                                    startActivity(intent);

                                }});

                            dialog.show();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        pDialog.hide();
                        // Reached when Volley gives up, whether from a timeout after the retry
                        // policy below or from a failed connection.
                        showAlert("Gagal menghubungi server, pastikan Anda terhubung ke Internet");
                    }
                })

        {



            // Volley calls this when it builds the request body, so it reads the field values and
            // selected_districs_id as they are at that moment.
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put("address",et_address.getText().toString());
                // Ints are turned into strings by concatenation. updateData is only called with a
                // district id other than 0, so 0 is not sent here.
                params.put("districts_id",selected_districs_id + "");
                params.put("zip_postal",et_zip_postal.getText().toString());
                params.put("user_id",user_id + "");
                return params;
            }

            // States the form encoding, which matches the key=value body that Volley builds from
            // getParams.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<>();
                headers.put("Content-Type","application/x-www-form-urlencoded");
                return headers;
            }
        };

        // Timeout is 20 seconds. With Volley's default retry count of 1 and backoff multiplier of
        // 1, a timed-out first attempt is retried once with a 40 second timeout, that is 20000 +
        // 20000 × 1 ms, before the error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        volleyQueue.add(request);

    }

    /**
     * Shows the given message in the shared error layout. Unlike the inline error dialogs above,
     * it attaches no listener to the layout's button.
     */
    public void showAlert(String pesan) {
        final Dialog alertDialog = new Dialog(EditAddressActivity.this);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.dialog_error);

        TextView tvError = alertDialog.findViewById(R.id.tv_pesan_error);
        tvError.setText(pesan);

        alertDialog.show();
    }
}
