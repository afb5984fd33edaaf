/*
 * Signs a driver in through two chained HTTPS requests and then opens the main screen. A click on
 * the login button checks both fields. doLogin then posts the username and password as a form and
 * reads a one-character status code. Only status 1 triggers getUserData, which fetches the account
 * record, replaces the locally stored user with it and starts MainActivity. Both requests run
 * through the HurlStack built in onCreate, and one ProgressDialog is shown during each call and
 * hidden in every response and error path.
 */
package com.bralarel.nowcandriver;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bralarel.nowcandriver.data.model.Driver;
import com.bralarel.nowcandriver.db.DBUser;
import com.bralarel.nowcandriver.fitur.register.RegisterActivity;
import com.bralarel.nowcandriver.model.User;
import com.bralarel.nowcandriver.util.ClientSSLSocketFactory;
import com.bralarel.nowcandriver.util.Injection;
import com.bralarel.nowcandriver.util.RandomHash;
import com.bralarel.nowcandriver.util.ScreenSize;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

    /**
     * Supplies a fresh value for the hash query parameter appended to every request URL built
     * here.
     */
    private RandomHash randomHash = null;
    private EditText et_username, et_password;
    private Button btn_login, btn_register;
    /**
     * Copied from the input fields when doLogin starts. getParams reads them when the request is
     * sent, and getUserData reuses username, so they keep the values of the last attempt even if
     * the fields are edited afterwards.
     */
    private String username, password;

    private ImageView iv_logo;

    /**
     * One dialog is reused for both requests; its message is replaced before each show.
     */
    private ProgressDialog loading;

    /**
     * Built once in onCreate and passed to the request queue made there, so onCreate must have
     * run before any login request.
     */
    private HurlStack hurlStack;

    /** Both requests of this activity go through this one queue; it stops in onDestroy. */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        randomHash = new RandomHash();

        loading = new ProgressDialog(this);

        // setLayout must run before setKlik, because setKlik attaches listeners to the buttons
        // that setLayout looks up.
        setLayout();

        setKlik();

        // Requests go through HTTPS connections using the app's own socket factory and hostname verifier
        hurlStack = new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                // The cast assumes every request URL uses HTTPS; a plain HTTP URL would make it
                // throw ClassCastException. The connection is returned whether or not the custom
                // SSL settings could be applied.
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);
                try {
                    ClientSSLSocketFactory clientSSLSocketFactory = new ClientSSLSocketFactory(LoginActivity.this);
                    httpsURLConnection.setSSLSocketFactory(clientSSLSocketFactory.getSSLSocketFactory());
                    httpsURLConnection.setHostnameVerifier(clientSSLSocketFactory.getHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return httpsURLConnection;
            }
        };
        requestQueue = Volley.newRequestQueue(this, hurlStack);

    }

    public void setLayout() {

        iv_logo = findViewById(R.id.iv_logo);
        ScreenSize screenSize = new ScreenSize(this);
        // The logo is a square a quarter of the screen width wide, e.g. a 1080 px wide screen
        // gives a 270 x 270 logo.
        iv_logo.getLayoutParams().height = screenSize.getWidth() / 4;
        iv_logo.getLayoutParams().width = screenSize.getWidth() / 4;

        et_username = findViewById(R.id.et_username);
        et_password = findViewById(R.id.et_password);

        btn_login = findViewById(R.id.btn_login);
        btn_register = findViewById(R.id.btn_register);

    }

    /**
     * Wires the two buttons. Login is validated locally before any network call, and register
     * opens the registration screen without finishing this one, so Back returns here.
     */
    public void setKlik() {

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only empty fields are rejected; a field holding just spaces counts as filled and
                // is sent as is.
                if (et_username.getText().length() > 0 && et_password.getText().length() > 0) {
                    doLogin();

                } else {
                    final Dialog alertd = new Dialog(LoginActivity.this);
                    alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alertd.setContentView(R.layout.dialog_error);

                    TextView tv_pesan = alertd.findViewById(R.id.tv_pesan_error);
                    Button btn_ok = alertd.findViewById(R.id.btn_ok);

                    tv_pesan.setText("Silakan isi semua masukan!");

                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertd.hide();
                        }
                    });

                    alertd.show();
                }
            }
        });

        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i_daftar = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(i_daftar);
            }
        });

    }

    /**
     * First step of login. It posts the credentials and, on status 1, hands over to getUserData.
     */
    public void doLogin() {

        loading.setMessage("Mohon tunggu..");
        loading.show();
        // Cancel is disabled so the back key cannot dismiss the dialog while the request is
        // pending; only the callbacks hide it.
        loading.setCancelable(false);

        username = et_username.getText().toString();
        password = et_password.getText().toString();

        Website website = new Website();
        String URL = website.getDomain() + "/klik_driver_login.php?hash=" + randomHash.getRandomHash();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.hide();
                boolean gagal_login = true;
                String s_pesan = "";
                // The whole body is compared case-insensitively. 1 means success, 0 a credential
                // mismatch, e a database query error, 2 a non-driver account, 3 an inactive
                // account and 4 a suspended account. Any other body, such as an error page, is
                // shown to the user verbatim.
                if (response.equalsIgnoreCase("1")) {
                    gagal_login = false;
                } else {
                    if (response.equalsIgnoreCase("0")) {
                        s_pesan = "Username dan Password Tidak Cocok! Silakan coba lagi atau klik Lupa Password jika Lupa Password.";
                    } else if (response.equalsIgnoreCase("e")) {
                        s_pesan = "Mohon maaf, ada masalah saat melakukan Query ke database. Silakan coba lagi beberapa saat kemudian.";
                    } else if (response.equalsIgnoreCase("2")) {
                        s_pesan = "Anda bukan driver, silakan update akun Anda menjadi driver terlebih dahulu.";
                    } else if (response.equalsIgnoreCase("3")) {
                        s_pesan = "Akun Anda belum aktif, silakan aktifkan Akun Anda di kantor Nowcan";
                    } else if (response.equalsIgnoreCase("4")) {
                        s_pesan = "Akun Anda di suspend, silakan hubungi kantor Nowcan untuk informasi lebih lengkap";
                    } else {
                        s_pesan = response;
                    }
                }

                if (gagal_login) {
                    final Dialog alertd = new Dialog(LoginActivity.this);
                    alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alertd.setContentView(R.layout.dialog_error);
                    alertd.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                    TextView tv_pesan = alertd.findViewById(R.id.tv_pesan_error);
                    Button btn_ok = alertd.findViewById(R.id.btn_ok);

                    tv_pesan.setText(s_pesan);

                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertd.hide();
                        }
                    });

                    alertd.show();
                } else {
                    // Only a success moves on to the second request, which reopens the progress
                    // dialog with its own message.
                    getUserData();
                }

                Log.d("test", response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Reached on timeouts, connection failures and error HTTP statuses, all reported
                // with the same connection message.
                loading.hide();

                final Dialog alertd = new Dialog(LoginActivity.this);
                alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertd.setContentView(R.layout.dialog_error);

                TextView tv_pesan = alertd.findViewById(R.id.tv_pesan_error);
                Button btn_ok = alertd.findViewById(R.id.btn_ok);

                tv_pesan.setText("Gagal menghubungi server! Pastikan Anda terhubung ke Jaringan Internet!");

                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertd.hide();
                    }
                });

                alertd.show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the POST body, so the credentials travel in the
                // body rather than the URL.
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("password", password);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Declares the form encoding that Volley uses for the getParams body.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        // Each attempt waits up to 20 seconds (20000 ms) before timing out, with Volley's default
        // retry count and backoff multiplier applied on top.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);
    }

    /**
     * Second step of login, reached only after doLogin receives status 1. It relies on the
     * username captured there.
     */
    public void getUserData() {
        loading.setMessage("Mengambil data pengguna...");
        loading.show();
        loading.setCancelable(false);
        Website website = new Website();

        // Uri.encode escapes the username so that characters such as spaces or & cannot break the
        // query string.
        String URL = website.getDomain() + "/klik_driver_data.php?username=" + Uri.encode(username) + "&hash=" + randomHash.getRandomHash();

        // Without a method argument this request is a GET, and the reply must parse as a JSON
        // array or the error listener runs.
        JsonArrayRequest jArr = new JsonArrayRequest(URL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                loading.hide();
                try {
                    for (int i = 0; i < response.length(); i++) {
                        // getInt and getString throw JSONException when a key is missing, which
                        // jumps to the catch below. A record saved from an earlier element then
                        // stays stored, but no navigation happens.
                        JSONObject obj = response.getJSONObject(i);
                        Log.d("test", "LoginActivity,doLogin:driver_type="+obj.getInt("driver_type"));
                        User user = new User();
                        user.setUserId(obj.getInt("user_id"));
                        user.setUsername(obj.getString("username"));
                        user.setEmail(obj.getString("email"));
                        user.setFullName(obj.getString("full_name"));
                        user.setPhone(obj.getString("phone"));
                        user.setDriverType(obj.getInt("driver_type"));

                        DBUser dbUser = new DBUser(LoginActivity.this);
                        // The local user table is cleared before each save, so only the last
                        // record in the array remains stored.
                        dbUser.delete();
                        dbUser.save(user);
                        // The map panel reads its driver from the driver store; the server's
                        // answer to the first status update fills in the rest.
                        Driver driver = new Driver();
                        driver.setId(user.getUserId());
                        Injection.INSTANCE.provideDataRepository(LoginActivity.this).saveDriver(driver);
                    }

                    // An empty array means nothing was saved, so the user stays on this screen
                    // with an error instead of entering MainActivity.
                    if (response.length() > 0) {

                        Intent i_main = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(i_main);
                        // finish removes the login screen from the back stack, so Back from
                        // MainActivity does not return here.
                        finish();
                    } else {
                        final Dialog alertd = new Dialog(LoginActivity.this);
                        alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        alertd.setContentView(R.layout.dialog_error);

                        TextView tv_pesan = alertd.findViewById(R.id.tv_pesan_error);
                        Button btn_ok = alertd.findViewById(R.id.btn_ok);

                        tv_pesan.setText("Ada masalah saat mengambil data driver. Silakan coba lagi.");

                        btn_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertd.hide();
                            }
                        });

                        alertd.show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    final Dialog alertd = new Dialog(LoginActivity.this);
                    alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alertd.setContentView(R.layout.dialog_error);

                    TextView tv_pesan = alertd.findViewById(R.id.tv_pesan_error);
                    Button btn_ok = alertd.findViewById(R.id.btn_ok);

                    tv_pesan.setText("Ada masalah saat mengambil data JSON. Silakan coba lagi.");

                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertd.hide();
                        }
                    });

                    alertd.show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Covers network and HTTP failures of the data request after a successful
                // credential check; the user must log in again to retry.
                loading.hide();

                final Dialog alertd = new Dialog(LoginActivity.this);
                alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertd.setContentView(R.layout.dialog_error);

                TextView tv_pesan = alertd.findViewById(R.id.tv_pesan_error);
                Button btn_ok = alertd.findViewById(R.id.btn_ok);

                tv_pesan.setText("Tidak ada koneksi internet, atau gagal menghubungi server. Silakan coba lagi!");

                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertd.hide();
                    }
                });

                alertd.show();
            }
        });

        // Uses the same queue and HTTPS stack as the login request.
        requestQueue.add(jArr);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // hide leaves the dialog attached to the window, so dismissing it here prevents a leaked
        // window when the activity closes, e.g. right after finish in getUserData.
        if (loading != null) {
            loading.dismiss();
        }
        requestQueue.stop();
    }

}
