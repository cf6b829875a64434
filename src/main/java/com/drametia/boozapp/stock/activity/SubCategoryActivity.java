/*
 * Shows the stockist's product categories in a list. onCreate binds the views, keeps the "key"
 * extra and POSTs the stockist id to the product-categories endpoint. The response handler turns
 * each element of the data array into a name, a photo and an id. showProduct then hands those
 * three lists, with the extra, to the adapter. The progress bar appears when the request starts
 * and is hidden on every outcome: success, a false success flag, a parse error or a network error.
 */
package com.drametia.boozapp.stock.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.drametia.boozapp.stock.R;
import com.drametia.boozapp.stock.javaclass.StockistId;
import com.drametia.boozapp.stock.javaclass.SubCategoryRecyclerViewAdapter;
import com.drametia.boozapp.utility.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubCategoryActivity  extends AppCompatActivity {

    /**
     * Value of the "key" extra. It is not sent with the request; it goes to the adapter when the
     * list is built.
     */
    private String intentId;
    private RecyclerView recyclerView;
    private SubCategoryRecyclerViewAdapter adapter;
    private ProgressBar recProgress;
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_category);
        // init must run before getItems, because getItems shows recProgress straight away and the
        // view would otherwise still be null.
        init();
        intentId = getIntent().getStringExtra("key");
        getItems();
    }

    private void init() {
        recyclerView = findViewById(R.id.item_list);
        recProgress = findViewById(R.id.progress_ber);
    }

    private void getItems() {
        recProgress.setVisibility(View.VISIBLE);
        String URL = MyApplication.BASE_URL + "product-categories";
        RequestQueue requestQueue = MyApplication.getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json1 = new JSONObject(response);
                    boolean success = json1.getBoolean("success");
                    if (success) {


                        recProgress.setVisibility(View.GONE);

                        JSONArray allProduct = json1.getJSONArray("data");

                        // Three parallel lists: index i of each holds the name, photo and id of
                        // the same data element, so a finished loop leaves them equal in length. A
                        // missing key throws out of the loop into the catch, and no list is shown.
                        ArrayList<String> productName = new ArrayList<>();
                        ArrayList<String> productImage = new ArrayList<>();
                        ArrayList<String> productId = new ArrayList<>();

                        if (allProduct.length()>0) {

                            for (int i = 0;i<allProduct.length();i++) {
                                JSONObject proObj = allProduct.getJSONObject(i);
                                productName.add(proObj.getString("name"));
                                productImage.add(proObj.getString("photo"));
                                productId.add(proObj.getString("id"));
                            }
                        }else {
                            // An empty data array still reaches showProduct, so the adapter is set
                            // with empty lists and this toast is the only sign.
                            Toast.makeText(getApplicationContext(),"No product found",Toast.LENGTH_LONG).show();
                        }

                        showProduct(productName,productImage,productId);

                    } else {
                        recProgress.setVisibility(View.GONE);

                        Toast.makeText(getApplicationContext(),"Value is empty",Toast.LENGTH_LONG).show();

                    }

                } catch (Exception e) {
                    recProgress.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                recProgress.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Response error: "+error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The stockist id is read from the static StockistId field when Volley builds the
                // request body, not when getItems is called.
                params.put("stockist_id", StockistId.stokist_id);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }


    private void showProduct(  ArrayList<String> productName,   ArrayList<String>productImage,  ArrayList<String> productId) {
        // A new adapter replaces any earlier one, so a second response rebuilds the list instead
        // of appending to it.
        adapter = new SubCategoryRecyclerViewAdapter(this,intentId, productName, productImage,productId);
        recyclerView.setAdapter(adapter);
    }
}
