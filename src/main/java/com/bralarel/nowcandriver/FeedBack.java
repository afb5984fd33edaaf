/*
 * Lists feedback left for the current driver. onCreate loads the user from DBUser and binds the
 * views, then getData fetches a JSON array, turns each object into a FeedbackModel and shows the
 * list through a FeedbackAdapter. The loader is hidden once the request ends, whether it parsed,
 * failed to parse, or failed to connect.
 */
package com.bralarel.nowcandriver;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.bralarel.nowcandriver.adapter.FeedbackAdapter;
import com.bralarel.nowcandriver.db.DBUser;
import com.bralarel.nowcandriver.model.FeedbackModel;
import com.bralarel.nowcandriver.model.User;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBack extends Activity {
    private Toolbar toolbar;
    /**
     * Reused across loads. getData clears it first so that a repeated load does not append
     * duplicates.
     */
    private List<FeedbackModel> listFeedBack = new ArrayList<>();
    private ListView lv_feedback;
    private FeedbackAdapter adapter;
    private AVLoadingIndicatorView loading;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        DBUser db=new DBUser(this);
        user=db.findUser();
        setLayout();
        // setKlik can run before the response arrives because setLayout has already bound the
        // toolbar.
        getData();
        setKlik();
    }

    public void setLayout(){
        toolbar=findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);

        lv_feedback=findViewById(R.id.lv_feedback);
        loading=findViewById(R.id.loading);
    }

    public void setKlik(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedBack.this.finish();
            }
        });
    }

    public void getData(){
       listFeedBack.clear();

        Website website=new Website();
        // For user id 42, the URL is the new domain, then /feedback/list_by_driver/42?hash=, then
        // the value of getHash.
        String url=website.getNewDomain()+"/feedback/list_by_driver/"+user.getUserId()+"?hash="+website.getHash();

        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override public void onResponse(JSONArray response) {
                        JSONObject obj = null;

                        try {
                            // Every key is required. A missing key or a non-numeric int field
                            // throws JSONException and stops the loop. Items added before that
                            // stay in listFeedBack, but no adapter is set.
                            for (int i = 0; i < response.length(); i++) {
                                obj = response.getJSONObject(i);
                                FeedbackModel feedbackModel=new FeedbackModel();
                                feedbackModel.setFeedbackId(obj.getInt("feedback_id"));
                                feedbackModel.setStarRating(obj.getInt("star_rating"));
                                feedbackModel.setTitle(obj.getString("title"));
                                feedbackModel.setMessage(obj.getString("message"));
                                feedbackModel.setUserId(obj.getInt("user_id"));
                                feedbackModel.setDate(obj.getString("date"));
                                feedbackModel.setOrderTransportId(obj.getInt("order_transport_id"));
                                feedbackModel.setIsRead(obj.getInt("is_read"));
                                listFeedBack.add(feedbackModel);
                            }

                            // Each successful load builds a new adapter instead of updating the
                            // old one.
                            adapter=new FeedbackAdapter(FeedBack.this,listFeedBack);
                            lv_feedback.setAdapter(adapter);


                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(FeedBack.this,"Ada masalah saat mengambil data JSON. Silakan coba lagi. ERROR : "+e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        // Outside the try, so the loader is hidden after a good parse and after a
                        // JSON error alike.
                        loading.setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError error) {
                        loading.setVisibility(View.GONE);
                        Toast.makeText(FeedBack.this,"Tidak ada koneksi internet atau gagal menghubungi server. Silakan coba lagi", Toast.LENGTH_LONG).show();
                    }
                }
        );

        // A new Volley queue is made for each call. Caching is off, so every load asks the server
        // again instead of reusing a stored response.
        RequestQueue volrec = Volley.newRequestQueue(this);
        req.setShouldCache(false);
        volrec.add(req);
    }
}
