/*
 * Shows the balance history of the user returned by DBUser.findUser in a list. onCreate reads that
 * user, looks up the views, wires the listeners, and then asks the server for the history as a
 * JSON array. Each array element becomes a BalanceHistory in listHistory, and that list then backs
 * a new HistorySaldoAdapter on the list view. The loading indicator is hidden after a parsed
 * reply, a parse failure or a network error. Either kind of error also brings up an alert dialog.
 */
package com.bralarel.nowcandriver;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.bralarel.nowcandriver.adapter.HistorySaldoAdapter;
import com.bralarel.nowcandriver.db.DBUser;
import com.bralarel.nowcandriver.model.BalanceHistory;
import com.bralarel.nowcandriver.model.User;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistorySaldo extends Activity {

    private Toolbar toolbar;
    private AVLoadingIndicatorView loading;

    private ListView lv_history;

    private User user;

    /**
     * Filled only by getHistory's response listener, and handed to the adapter as the list it
     * shows.
     */
    private List<BalanceHistory> listHistory = new ArrayList<BalanceHistory>();
    private HistorySaldoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_saldo);

        DBUser dbUser = new DBUser(this);
        // The user must be found here, because getHistory reads its id to build the request URL.
        user = dbUser.findUser();

        // Must run before setKlik and getHistory, which use the toolbar, list view and indicator
        // it looks up.
        setLayout();
        setKlik();

        getHistory();

    }

    public void setLayout(){
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);

        lv_history = findViewById(R.id.lv_history);
        loading = findViewById(R.id.loading);
    }

    public void setKlik(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });
    }

    public void getHistory(){
        // Emptied first so that calling getHistory again does not append a second copy of every
        // row.
        listHistory.clear();

        Website website = new Website();
        // With user id 42 this gives the new domain followed by
        // "/user_balance_history/find_by_user_id/42?hash=" and the site hash.
        String url = website.getNewDomain()+"/user_balance_history/find_by_user_id/"+user.getUserId()+"?hash="+website.getHash();

        // Volley delivers this callback on the main thread, so the views can be changed directly
        // inside it.
        JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {

                    // getInt and getString throw JSONException when a key is missing, which ends
                    // the loop and skips the adapter step; entries added before that stay in
                    // listHistory.
                    for(int i=0; i<response.length(); i++){

                        JSONObject object = response.getJSONObject(i);

                        BalanceHistory balanceHistory = new BalanceHistory();
                        balanceHistory.setUserBalanceHistoryId(object.getInt("user_balance_history_id"));
                        balanceHistory.setAmount(object.getInt("amount"));
                        balanceHistory.setBalanceChangeNoteId(object.getInt("balance_change_note_id"));
                        balanceHistory.setBalanceChangeNote(object.getString("note"));
                        balanceHistory.setChangeTime(object.getString("date"));
                        balanceHistory.setTransactionType(object.getString("transaction_type"));
                        balanceHistory.setUserId(object.getInt("user_id"));

                        listHistory.add(balanceHistory);

                    }

                    // An empty array still reaches this point and shows an empty list.
                    adapter = new HistorySaldoAdapter(HistorySaldo.this, listHistory);
                    lv_history.setAdapter(adapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                    SweetAlertDialog d = new SweetAlertDialog(HistorySaldo.this, SweetAlertDialog.ERROR_TYPE);
                    d.setTitleText(getResources().getString(R.string.error_text));
                    d.setContentText(getResources().getString(R.string.error_failed_json));
                    d.show();
                }

                // Sits outside the try, so the indicator is hidden after both a parsed reply and a
                // JSON failure.
                loading.setVisibility(View.GONE);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.setVisibility(View.GONE);
                SweetAlertDialog d = new SweetAlertDialog(HistorySaldo.this, SweetAlertDialog.ERROR_TYPE);
                d.setTitleText(getResources().getString(R.string.error_text));
                d.setContentText(getResources().getString(R.string.error_koneksi_internet));
                d.show();
            }
        });

        RequestQueue queue = Volley.newRequestQueue(this);
        // With caching off, each call fetches fresh data instead of a stored earlier reply.
        request.setShouldCache(false);
        queue.add(request);

    }

}
