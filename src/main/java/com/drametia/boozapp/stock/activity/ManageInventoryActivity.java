/*
 * Shows a stockist's inventory for one category as a row of group headers above the products of
 * the selected group, with their variants and prices. Every request posts the stockist id saved in
 * shared preferences and the "pid" intent extra to the same manage-inventory endpoint, then reads
 * the "data" array of the JSON reply. onCreate loads the headers, and building the header adapter
 * immediately loads group 0. A header tap fetches the reply again and shows the group at that
 * index. A keyword search merges the products of every returned group into the same item list, and
 * pull-to-refresh starts again from the headers.
 */
package com.drametia.boozapp.stock.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.drametia.boozapp.stock.R;
import com.drametia.boozapp.stock.javaclass.InventoryHeaderRecyclerViewAdapter;
import com.drametia.boozapp.stock.javaclass.InventoryItemRecyclerViewAdapter;
import com.drametia.boozapp.stock.javaclass.PageAdapterInventory;
import com.drametia.boozapp.utility.MyApplication;
import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the header adapter's click listener so that taps on a header arrive in onItemClick
 * with the header's position.
 */
public class ManageInventoryActivity extends AppCompatActivity implements InventoryHeaderRecyclerViewAdapter.ItemClickListener{

    private ImageView back, find;
    private TabLayout tabLayout;
    private TabItem tab1,tab2,tab3,tab4;
    private ViewPager viewPager;
    private PageAdapterInventory pageAdapter;
    private RecyclerView itemName, itemList;
    private InventoryHeaderRecyclerViewAdapter adapter;
    private ProgressBar progressBarDetails, searchPro;
    private InventoryItemRecyclerViewAdapter recyclerViewAdapter;
    /**
     * Holds the latest request sent by getProductDetails so the next call can cancel it; it is
     * null until the first call.
     */
    private StringRequest productRequest;
    private EditText search;
    private SwipeRefreshLayout pullToRefresh;
    /**
     * Set in onCreate before getHeader runs, because every getParams and setItemList read the
     * "pid" extra from it.
     */
    private Intent intent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception from layout inflation, view lookup or listener setup is caught and shown
        // as a toast, and the activity stays open with whatever was set up before the failure.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_manage_inventory);
            // Must run after setContentView and before the listeners are attached, since the
            // listeners are set on the views it finds.
            init();

            intent = getIntent();

            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                    // Called right after onBackPressed so the slide animation applies to the
                    // transition that closes this screen.
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            });

            final ArrayList<String> productName = new ArrayList<>();
            productName.add("Atta"); productName.add("Mayda");

            find.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String searchText = search.getText().toString();
                    // Only an empty field is rejected; a single space has length 1 and is sent as
                    // the keyword.
                    if(searchText.length()>0) {
                        getSearchRes(searchText);
                    } else {
                        search.setError("Invalid input");
                    }
                }
            });
            // The first load: the header reply builds the header list, and that in turn requests
            // the products of group 0.
            getHeader();

            pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Reloads the headers, which also reloads group 0, and clears the keyword so
                    // the field matches the unfiltered list.
                    getHeader();
                    search.setText("");
                    // The swipe spinner stops at once instead of waiting for the reply;
                    // progressBarDetails shows loading while the group-0 request runs.
                    pullToRefresh.setRefreshing(false);
                }
            });

        } catch (Exception e) {
            Toast.makeText(this, "Error: "+e, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Looks up every view by id in the inflated layout, so it only works after setContentView.
     */
    private void init() {
        back = findViewById(R.id.back_to_dash);
        tabLayout = findViewById(R.id.tab_layout);
        tab1 = findViewById(R.id.atta);
        tab2 = findViewById(R.id.rice);
        tab3 = findViewById(R.id.pluses);
        tab2 = findViewById(R.id.sugar);
        viewPager = findViewById(R.id.view_pager);
        itemName = findViewById(R.id.recycler_item_name);
        itemList = findViewById(R.id.item_list);
        progressBarDetails = findViewById(R.id.progress_ber_details);
        search = findViewById(R.id.search);
        find = findViewById(R.id.find);
        pullToRefresh = findViewById(R.id.pullToRefresh);
        searchPro = findViewById(R.id.search_progress);
    }

    /**
     * Posts the keyword with the usual ids, then merges the matches from all groups into the item
     * list. The parameter hides the EditText field of the same name, so getParams below sends this
     * string and not the view.
     */
    private void getSearchRes(final String search) {
        // The search spinner is hidden again in each outcome: success, success=false, a parse
        // exception and a network error.
        searchPro.setVisibility(View.VISIBLE);
        String URL = MyApplication.BASE_URL + "manage-inventory";
        RequestQueue requestQueue = MyApplication.getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            boolean success = json.getBoolean("success");

                            if (success) {
                                searchPro.setVisibility(View.GONE);
                                JSONArray allProduct = json.getJSONArray("data");
                                ArrayList<String> productName = new ArrayList<>();
                                ArrayList<String> itemName = new ArrayList<>();
                                ArrayList<String> itemDetailsVariant = new ArrayList<>();
                                ArrayList<String> itemDetailsVPrice = new ArrayList<>();
                                ArrayList<Integer> itemDetailsVID = new ArrayList<>();

                                if (allProduct.length() > 0) {
                                    // Products are appended group by group in reply order. Names
                                    // and ids get one entry per product, while variants and prices
                                    // get one entry per variant. For example, product A with two
                                    // variants followed by product B with one gives two names and
                                    // ids but three variants and prices.
                                    for (int i=0; i<allProduct.length(); i++){
                                        JSONObject rec = allProduct.getJSONObject(i);
                                        productName.add(rec.getString("name"));

                                        JSONArray itemDetails = rec.getJSONArray("products");

                                        if(itemDetails.length()>0){
                                            for(int j=0; j<itemDetails.length(); j++){
                                                JSONObject rec1 = itemDetails.getJSONObject(j);
                                                itemName.add(rec1.getString("name"));
                                                itemDetailsVID.add(rec1.getInt("id"));

                                                JSONArray itemDetailsPrice = rec1.getJSONArray("productvariants");

                                                if(itemDetailsPrice.length()>0) {
                                                    for(int k=0; k<itemDetailsPrice.length(); k++) {
                                                        JSONObject rec2 = itemDetailsPrice.getJSONObject(k);
                                                        itemDetailsVariant.add(rec2.getString("variant_name"));
                                                        itemDetailsVPrice.add(rec2.getString("price"));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // The list is replaced only if at least one product matched. With
                                // zero matches the spinner is already hidden, no message appears,
                                // and the previous list stays on screen.
                                if(itemName.size()>0)
                                    setItemList(itemName, itemDetailsVariant, itemDetailsVPrice, itemDetailsVID);
                            } else {
                                Toast.makeText(getApplicationContext(), "Data not found", Toast.LENGTH_LONG).show();
                                searchPro.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                            searchPro.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                searchPro.setVisibility(View.GONE);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                String uid = getSavedUserId();
                String pid = intent.getStringExtra("pid");
                params.put("stockist_id", uid);
                params.put("category_id", pid);
                params.put("keyword", search);

                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Fetches the category's groups and passes their names to setItemName in reply order. This
     * makes each header position equal to an index in the same data array that getProductDetails
     * reads later.
     */
    private void getHeader() {
        String URL = MyApplication.BASE_URL + "manage-inventory";
        RequestQueue requestQueue = MyApplication.getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    boolean success = json.getBoolean("success");

                    if (success) {
                        JSONArray allProduct = json.getJSONArray("data");
                        ArrayList<String> productName = new ArrayList<>();
                        ArrayList<String> productId = new ArrayList<>();

                        // Every group must have both "name" and "id"; if either is missing,
                        // getString throws and the catch shows the exception message instead of
                        // building any headers.
                        for (int i=0; i<allProduct.length(); i++){
                            JSONObject rec = allProduct.getJSONObject(i);
                            productName.add(rec.getString("name"));
                            productId.add(rec.getString("id"));
                        }
                        // progressBarDetails is not hidden on this path, because setItemName
                        // starts getProductDetails(0), which hides it when its own reply or error
                        // arrives.
                        setItemName(productName);
                    } else {
                        Toast.makeText(getApplicationContext(), "Value is empty", Toast.LENGTH_LONG).show();
                        progressBarDetails.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    progressBarDetails.setVisibility(View.GONE);
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error here hides the spinner without any toast, so the header row
                // stays as it was.
                progressBarDetails.setVisibility(View.GONE);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();

                String uid = getSavedUserId();
                String pid = intent.getStringExtra("pid");
                params.put("stockist_id", uid);
                params.put("category_id", pid);

                return params;

            }
        };
        requestQueue.add(stringRequest);
    }

    // Loads the products of the category at the given position of the response
    private void getProductDetails(final int position) {
        // The list is hidden while loading and shown again when the reply or an error arrives.
        progressBarDetails.setVisibility(View.VISIBLE);
        itemList.setVisibility(View.GONE);
        String URL = MyApplication.BASE_URL + "manage-inventory";
        RequestQueue requestQueue = MyApplication.getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The list and spinner are restored before parsing, so a malformed reply
                        // or a bad position cannot leave the list hidden.
                        progressBarDetails.setVisibility(View.GONE);
                        itemList.setVisibility(View.VISIBLE);
                        try {
                            JSONObject json = new JSONObject(response);
                            boolean success = json.getBoolean("success");

                            if (success) {
                                JSONArray allProduct = json.getJSONArray("data");
                                ArrayList<String> productName = new ArrayList<>();
                                ArrayList<String> itemName = new ArrayList<>();
                                ArrayList<String> itemDetailsVariant = new ArrayList<>();
                                ArrayList<String> itemDetailsVPrice = new ArrayList<>();
                                ArrayList<Integer> itemDetailsVID = new ArrayList<>();

                                // If the reply has fewer groups than position plus one, for
                                // example an empty data array with position 0, getJSONObject
                                // throws and the catch below shows its message.
                                JSONObject rec = allProduct.getJSONObject(position);
                                productName.add(rec.getString("name"));

                                JSONArray itemDetails = rec.getJSONArray("products");

                                for(int j=0; j<itemDetails.length(); j++){
                                    JSONObject rec1 = itemDetails.getJSONObject(j);
                                    itemName.add(rec1.getString("name"));
                                    itemDetailsVID.add(rec1.getInt("id"));

                                    JSONArray itemDetailsPrice = rec1.getJSONArray("productvariants");

                                    for(int k=0; k<itemDetailsPrice.length(); k++){
                                        JSONObject rec2 = itemDetailsPrice.getJSONObject(k);
                                        itemDetailsVariant.add(rec2.getString("variant_name"));
                                        itemDetailsVPrice.add(rec2.getString("price"));
                                    }
                                }
                                // Called even when the group has no products, so an empty group
                                // clears the list. Search behaves differently and keeps the old
                                // list when nothing matches.
                                setItemList(itemName, itemDetailsVariant, itemDetailsVPrice, itemDetailsVID);
                            } else {
                                Toast.makeText(getApplicationContext(), "Value is empty", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                progressBarDetails.setVisibility(View.GONE);
                itemList.setVisibility(View.VISIBLE);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();

                String uid = getSavedUserId();
                String pid = intent.getStringExtra("pid");
                params.put("stockist_id", uid);
                params.put("category_id", pid);

                return params;

            }
        };
        // A request still pending for another category is cancelled, so the last tapped one shows.
        if (productRequest != null) productRequest.cancel();
        // Remembered only after any earlier request has been cancelled, so at most one product
        // request from this method is pending at a time.
        productRequest = stringRequest;
        requestQueue.add(stringRequest);
    }

    /**
     * Reads "id_user" from the private preferences file "user_info_id" and returns the empty
     * string when nothing has been saved.
     */
    private String getSavedUserId() {
        SharedPreferences sh = getApplicationContext().getSharedPreferences("user_info_id", Context.MODE_PRIVATE);
        return sh.getString("id_user", "");
    }

    /**
     * A new header adapter is built on each header load, so a refresh replaces the headers instead
     * of adding to them. The positions it reports to onItemClick index into this list.
     */
    private void setItemName(ArrayList<String> itemHeader) {
        adapter = new InventoryHeaderRecyclerViewAdapter(this, itemHeader);
        adapter.setClickListener(ManageInventoryActivity.this);
        itemName.setAdapter(adapter);
        getProductDetails(0);
    }

    /**
     * Builds a fresh item adapter on each call and passes it the same user id and pid that the
     * requests send, together with the fixed strings "inventory" and "0".
     */
    private void setItemList(ArrayList<String> name, ArrayList<String> variant, ArrayList<String> price, ArrayList<Integer> id) {
        String uid = getSavedUserId();
        String pid = intent.getStringExtra("pid");

        recyclerViewAdapter = new InventoryItemRecyclerViewAdapter(this, "inventory", name, variant, price, id, uid, pid, "0");
        itemList.setAdapter(recyclerViewAdapter);
    }

    /**
     * Loads the tapped group and clears the keyword, so the field no longer shows a search that
     * does not match the list being loaded.
     */
    @Override
    public void onItemClick(View view, int position) {
        getProductDetails(position);
        search.setText("");
    }
}
