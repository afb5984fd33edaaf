/*
 * Shows the signed-in driver's active invoices in a list and opens the Invoice screen for the one
 * tapped. onCreate builds a Volley queue whose connections use a client SSL socket factory and
 * loads the user from DBUser. It then wires the views and clicks and issues one request, whose
 * response fills listInvoice and sets the adapter. The queue belongs to this activity alone and is
 * stopped in onDestroy.
 */
package com.bralarel.nowcandriver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;
import com.bralarel.nowcandriver.adapter.InvoiceAdapter;
import com.bralarel.nowcandriver.db.DBUser;
import com.bralarel.nowcandriver.model.InvoiceModel;
import com.bralarel.nowcandriver.model.User;
import com.bralarel.nowcandriver.util.ClientSSLSocketFactory;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notifikasi extends Activity {

    private Toolbar toolbar;
    /**
     * Filled only by getInvoice's response. The adapter is built on this same list, so a click
     * position indexes the row the driver tapped.
     */
    private List<InvoiceModel> listInvoice = new ArrayList<>();
    private ExpandableHeightListView lv_invoice;
    private HurlStack hurlStack;
    private RequestQueue queue;
    private DBUser dbUser;
    private User user;
    private InvoiceAdapter adapter;
    private AVLoadingIndicatorView loading_notifikasi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifikasi);
        hurlStack = new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                // The cast assumes every URL sent through this queue is HTTPS; an http URL would
                // make it throw ClassCastException.
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection)super.createConnection(url);
                try
                {
                    ClientSSLSocketFactory sslSocketFactory =
                            new ClientSSLSocketFactory(Notifikasi.this);
                    httpsURLConnection.setSSLSocketFactory(sslSocketFactory.getSSLSocketFactory());
                    httpsURLConnection.setHostnameVerifier(sslSocketFactory.getHostnameVerifier());
                }
                catch (Exception e)
                {
                    // If the socket factory cannot be built, the error is only printed and the
                    // connection goes out with its default SSL settings.
                    e.printStackTrace();
                }
                return httpsURLConnection;
            }
        };
        queue = Volley.newRequestQueue(this, hurlStack);

        dbUser = new DBUser(this);
        user = dbUser.findUser();

        // The user found above supplies the id in getInvoice's URL. setLayout runs before
        // getInvoice so the list and loading views exist when the response callbacks use them.
        setLayout();
        setKlik();
        getInvoice();
    }

    public void setLayout()
    {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);
        lv_invoice = findViewById(R.id.lv_invoice);
        // setExpanded(true) makes the list measure the full height of all its rows instead of
        // scrolling on its own.
        lv_invoice.setExpanded(true);
        loading_notifikasi = findViewById(R.id.loading_notifikasi);
    }

    public void setKlik()
    {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        lv_invoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int posistion, long l) {
                // Passes the tapped invoice's id and amount on. payment_method_id is always 1 from
                // this screen.
                InvoiceModel invoiceModel = listInvoice.get(posistion);
                Intent intent = new Intent(Notifikasi.this, Invoice.class);
                intent.putExtra("invoice_id", invoiceModel.getInvoiceId());
                intent.putExtra("amount", invoiceModel.getAmount());
                intent.putExtra("payment_method_id", 1);
                startActivity(intent);
            }
        });
    }

    public void getInvoice()
    {
        Website website = new Website();
        String urlGetInvoice = website.getNewDomain() + "/invoice/my_active_invoice/" + user.getUserId() + "?hash=" + website.getHash();


        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                urlGetInvoice,
                new Response.Listener<JSONArray>()
                {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Process the JSON
                        try{
                            // Loop through the array elements
                            for(int i=0;i<response.length();i++){
                                // Get current json object
                                JSONObject st = response.getJSONObject(i);

                                InvoiceModel invoiceModel = new InvoiceModel();
                                // getInt and getString throw JSONException on a missing or
                                // mistyped key. The catch then skips the adapter, so rows parsed
                                // before the bad one stay in listInvoice but are not shown.
                                invoiceModel.setInvoiceId(st.getInt("invoice_id"));
                                invoiceModel.setPaymentStatusId(st.getInt("payment_status_id"));
                                invoiceModel.setPaymentStatus(st.getString("payment_status"));
                                invoiceModel.setAmount(st.getInt("amount"));
                                invoiceModel.setDescription(st.getString("description"));

                                listInvoice.add(invoiceModel);
                            }
                            // The adapter is set only after the whole array is parsed; an empty
                            // array gives an empty list.
                            adapter = new InvoiceAdapter(Notifikasi.this, listInvoice);
                            lv_invoice.setAdapter(adapter);

                        }catch (JSONException e){
                            e.printStackTrace();
                            Toast.makeText(Notifikasi.this,"Ada masalah saat mengambil data JSON. Silakan coba lagi. ERROR : " + e.getMessage(),Toast.LENGTH_LONG).show();
                        }

                        // Reached after both success and a parse failure, so the spinner goes away
                        // once any response arrives.
                        loading_notifikasi.setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error){
                        loading_notifikasi.setVisibility(View.GONE);
                        Toast.makeText(Notifikasi.this,"Tidak ada koneksi internet atau gagal menghubungi server. Silakan coba lagi",Toast.LENGTH_LONG).show();
                    }
                }
        );

        // Add the request to the RequestQueue.

        jsonArrayRequest.setShouldCache(false);
        // With setShouldCache(false), Volley neither stores this response nor answers it from
        // cache, so each open of the screen reads the server's current invoices.
        queue.add(jsonArrayRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stop() shuts down this activity's own queue, which was created in onCreate and is not
        // shared.
        queue.stop();
    }
}
