/*
 * Shows one top-up invoice, creating it on the server first when none was passed in. onCreate
 * reads amount, payment_method_id and invoice_id from the intent. With invoice_id 0 it calls
 * sendInvoice, which POSTs a form; a numeric reply is stored in invoice_id and leads straight into
 * getInvoice. Any other invoice_id goes to getInvoice directly. getInvoice fetches the invoice as
 * a JSON array and fills the text views, the payment icon and the upload button's visibility. Both
 * requests cover their work with the shared ProgressDialog, which each success and error listener
 * dismisses.
 */
package com.bralarel.nowcandriver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bralarel.nowcandriver.db.DBUser;
import com.bralarel.nowcandriver.model.InvoiceModel;
import com.bralarel.nowcandriver.model.User;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Invoice extends Activity {

    private Toolbar toolbar;
    private TextView tv_fullname, tv_no_invoice, tv_description, tv_price, tv_total_price, tv_payment_name,
            tv_payment_description, tv_duedate, tv_datecreated, tv_payment_status;

    private ImageView iv_payment_icon;
    private AVLoadingIndicatorView av_loading;

    private Button btn_upload_transfer;

    private ProgressDialog loading;

    /**
     * Missing intent extras leave these at 0; for invoice_id, 0 means no invoice exists yet and
     * one must be created.
     */
    private int amount, payment_method_id, invoice_id;
    private String description;

    private DBUser dbUser;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);

        Intent i = getIntent();
        amount = i.getIntExtra("amount", 0);
        payment_method_id = i.getIntExtra("payment_method_id", 0);

        dbUser = new DBUser(Invoice.this);
        user = dbUser.findUser();

        // Sent as the description field of each invoice this screen creates.
        description = getResources().getString(R.string.deskripsi_tagihan_topup);

        // Must come before the requests below, since sendInvoice and getInvoice use the dialog and
        // views it sets up.
        setLayout();

        invoice_id = i.getIntExtra("invoice_id", 0);
        // For example, an intent with invoice_id 57 skips creation and loads invoice 57 directly.
        if(invoice_id == 0) {
            sendInvoice();
        } else {
            getInvoice(invoice_id);
        }

        // Runs after the requests are queued, but before any reply arrives, because Volley answers
        // later on the main thread.
        setKlik();

    }

    public void setLayout() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);

        loading = new ProgressDialog(this);

        tv_fullname= findViewById(R.id.tv_fullname);
        tv_no_invoice = findViewById(R.id.tv_no_invoice);
        tv_datecreated = findViewById(R.id.tv_datecreated);
        tv_duedate= findViewById(R.id.tv_duedate);
        tv_description= findViewById(R.id.tv_description);
        tv_price = findViewById(R.id.tv_price);
        tv_total_price = findViewById(R.id.tv_total_price);
        tv_payment_name = findViewById(R.id.tv_payment_name);
        tv_payment_description = findViewById(R.id.tv_payment_description);
        tv_payment_status = findViewById(R.id.tv_payment_status);
        iv_payment_icon = findViewById(R.id.iv_payment_icon);
        av_loading = findViewById(R.id.loading);

        btn_upload_transfer = findViewById(R.id.btn_upload_transfer);
    }

    public void setKlik() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btn_upload_transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent uploadTransfer = new Intent(Invoice.this, UploadTransfer.class);
                // Passes the shown invoice's id; sendInvoice stores the id of the one it created.
                uploadTransfer.putExtra("invoice_id", invoice_id);
                startActivity(uploadTransfer);
            }
        });

    }

    public void sendInvoice() {

        loading.setMessage(getResources().getString(R.string.mengirim_tagihan));
        // The dialog is made non-cancelable, so the user cannot dismiss it while the request is
        // running.
        loading.show();
        loading.setCancelable(false);

        Website website = new Website();
        String url = website.getNewDomain() + "/invoice/add?hash="+website.getHash();

        Log.d("test", url);

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest invoiceRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.dismiss();

                boolean errorFlag = false;
                String errorMsg = "";

                // The server signals failure with the text "0"; any other reply is taken to be the
                // new invoice id.
                if(response.equalsIgnoreCase("0")) {
                    errorFlag = true;
                    errorMsg = getResources().getString(R.string.error_gagal_membuat_invoice);
                }

                if(errorFlag) {
                    SweetAlertDialog d = new SweetAlertDialog(Invoice.this, SweetAlertDialog.ERROR_TYPE);
                    d.setTitleText(getResources().getString(R.string.error_text));
                    d.setContentText(errorMsg);
                    d.show();
                } else {

                    try {

                        // A reply that is not an integer throws NumberFormatException, which the
                        // catch below turns into an error dialog.
                        invoice_id = Integer.parseInt(response);

                        // Reloads the new invoice by its id; getInvoice shows the progress dialog
                        // again with its own message.
                        getInvoice(invoice_id);

                    } catch(Exception e) {

                        SweetAlertDialog d = new SweetAlertDialog(Invoice.this, SweetAlertDialog.ERROR_TYPE);
                        d.setTitleText(getResources().getString(R.string.error_text));
                        d.setContentText(errorMsg);
                        d.show();

                    }



                }

                Log.d("test", response);


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only closes the progress dialog; no alert is shown on this path.
                loading.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<String, String>();
                param.put("user_id", String.valueOf(user.getUserId()));
                param.put("description", description);
                param.put("amount", String.valueOf(amount));
                param.put("payment_method_id", String.valueOf(payment_method_id));
                return param;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                header.put("Content-Type", "application/x-www-form-urlencoded");
                return header;
            }
        };

        // A 20 000 ms timeout with one retry; with a backoff multiplier of 1, Volley adds the
        // current timeout to itself, so the retry waits 40 000 ms.
        invoiceRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 1, 1F));
        requestQueue.add(invoiceRequest);

    }

    public void getInvoice(int id) {

        loading.setMessage("Mengambil data tagihan...");
        loading.show();
        loading.setCancelable(false);

        Website website = new Website();
        // For id 57 this becomes the new domain followed by "/invoice/find_by_id/57?hash=" and the
        // hash.
        String url = website.getNewDomain() + "/invoice/find_by_id/" + id +"?hash="+website.getHash();

        Log.d("test-url", url);

        JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                loading.dismiss();
                // The inline indicator is hidden only here, on a reply, and not in the error
                // listener.
                av_loading.setVisibility(View.GONE);

                try {

                    InvoiceModel invoiceModel = new InvoiceModel();

                    // Every element writes into the same model, so with several elements the last
                    // one's values are the ones shown.
                    for (int i = 0; i < response.length(); i++) {

                        JSONObject object = response.getJSONObject(i);

                        // Json Invoice
                        invoiceModel.setInvoiceId(object.getInt("invoice_id"));
                        invoiceModel.setUserId(object.getInt("user_id"));
                        invoiceModel.setFullname(object.getString("full_name"));
                        invoiceModel.setDateCreated(object.getString("date_created"));
                        invoiceModel.setDueDate(object.getString("due_date"));
                        invoiceModel.setDescription(object.getString("description"));
                        invoiceModel.setAmount(object.getInt("amount"));

                        // Json Payment Method
                        invoiceModel.setPaymentName(object.getString("payment_name"));
                        invoiceModel.setPaymentIcon(object.getString("payment_icon"));
                        invoiceModel.setPaymentDescription(object.getString("payment_description"));
                        invoiceModel.setPaymentStatus(object.getString("payment_status"));
                        invoiceModel.setPaymentStatusId(object.getInt("payment_status_id"));

                    }

                    // An empty array shows an error and leaves every view as it was.
                    if(response.length() == 0) {
                        SweetAlertDialog d = new SweetAlertDialog(Invoice.this, SweetAlertDialog.ERROR_TYPE);
                        d.setTitleText(getResources().getString(R.string.error_text));
                        d.setContentText(getResources().getString(R.string.error_invoice_gagal_diambil));
                        d.show();
                    } else {
                        tv_no_invoice.setText("INVOICE #"+invoiceModel.getInvoiceId());
                        tv_datecreated.setText(invoiceModel.getDateCreated());
                        tv_duedate.setText(invoiceModel.getDueDate());
                        tv_fullname.setText("Kepada "+invoiceModel.getFullname());
                        // The description is rendered as HTML, so tags in it become formatting.
                        tv_description.setText(Html.fromHtml(invoiceModel.getDescription()));

                        // "%,d" groups digits with the default locale's separator, for example
                        // 150000 becomes "150,000" in an English locale; the total line below
                        // shows the raw "Rp 150000".
                        String price = String.format("%,d", invoiceModel.getAmount());
                        tv_price.setText("Rp "+price);
                        tv_total_price.setText("Rp "+invoiceModel.getAmount());

                        tv_payment_name.setText(invoiceModel.getPaymentName());
                        tv_payment_description.setText(invoiceModel.getPaymentDescription());
                        tv_payment_status.setText(invoiceModel.getPaymentStatus());

                        Website web = new Website();
                        // The icon comes from getDomain, not getNewDomain, with the file name from
                        // payment_icon appended after "/img/".
                        String imageUrl = web.getDomain()+"/img/"+invoiceModel.getPaymentIcon();

                        Glide.with(Invoice.this)
                                .load(imageUrl)
                                .into(iv_payment_icon);

                        // For status ids 3 and 4 the upload button is hidden; any other id leaves
                        // it as the layout set it.
                        if(invoiceModel.getPaymentStatusId() == 3 || invoiceModel.getPaymentStatusId() == 4) {
                            btn_upload_transfer.setVisibility(View.GONE);
                        }

                    }



                } catch (JSONException e) {
                    // Reached when any expected key is missing or has the wrong type, which stops
                    // the views from being filled.
                    e.printStackTrace();
                    SweetAlertDialog d = new SweetAlertDialog(Invoice.this, SweetAlertDialog.ERROR_TYPE);
                    d.setTitleText(getResources().getString(R.string.error_text));
                    d.setContentText(getResources().getString(R.string.error_failed_json));
                    d.show();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the inline indicator stays visible behind the alert.
                loading.dismiss();
                SweetAlertDialog d = new SweetAlertDialog(Invoice.this, SweetAlertDialog.ERROR_TYPE);
                d.setTitleText(getResources().getString(R.string.error_text));
                d.setContentText(getResources().getString(R.string.error_koneksi_internet));
                d.show();
            }
        });

        // Each call builds its own request queue for this single request.
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(request);

    }

}
