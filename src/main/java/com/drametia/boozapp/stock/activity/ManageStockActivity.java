/*
 * Shows product categories in one list and the selected category's products in a second list, in a
 * mode chosen by the launching intent's "key" extra. onCreate binds views in init, sets the title
 * and calls getHeader. getHeader posts the stockist id to "product-categories", stores each
 * category id in the static product_id map and passes the names to setItemName. setItemName
 * installs the header adapter and loads the first category, and onItemClick loads any later one.
 * In "inventory" mode getProductInventory does the loading; any other key uses getProduct. Both
 * share productRequest, so a newer category request cancels an older pending one.
 */
package com.drametia.boozapp.stock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.drametia.boozapp.stock.javaclass.PageAdapterStock;
import com.drametia.boozapp.stock.javaclass.StockistId;
import com.drametia.boozapp.stock.recyclerView.InventoryItemRecyclerView;
import com.drametia.boozapp.utility.MyApplication;
import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity registers itself as the header adapter's click listener in setItemName, so header
 * taps arrive at onItemClick with a 0-based position.
 */
public class ManageStockActivity extends AppCompatActivity implements InventoryHeaderRecyclerViewAdapter.ItemClickListener {
    private TabLayout tabLayout;
    private TabItem tab1, tab2, tab3,tab4;
    private ImageView back,find,defaultQuantity;
    private RelativeLayout quantity,stockStatus;
    private RecyclerView itemName;
    private RecyclerView itemList;
    private ProgressBar progressBarDetails,searchPro,headerProgress;
    private ViewPager viewPager;
    private TextView title;

    private PageAdapterStock pageAdapter;

    private Intent intent;

    private EditText search;
    private InventoryHeaderRecyclerViewAdapter adapter;
    private  InventoryItemRecyclerViewAdapter recyclerViewAdapter;
    private InventoryItemRecyclerView inventoryItemRecyclerView;
    /**
     * Holds the last category request queued by getProduct or getProductInventory, so the next
     * call can cancel it before queuing its own; only the newest response then reaches the item
     * list.
     */
    private StringRequest productRequest;
    // category ids keyed by 1-based header position
    private static HashMap<Integer,String> product_id = new HashMap<>();
    private SwipeRefreshLayout pullToRefresh;
    private LinearLayout searchLayout;
    private String rootId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup runs inside one try block, so an exception thrown here shows a long toast and does
        // not end the activity.
        try{
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_manage_stock);

            // init has to run first, because every view field used below stays null until it binds
            // them.
            init();



            intent = getIntent();


            // The same "key" comparison is repeated in setItemName and onItemClick, where it picks
            // between getProductInventory for "inventory" and getProduct for any other value.
            if(intent.getStringExtra("key").equals("inventory")){

                title.setText("Inventory");

                stockStatus.setVisibility(View.GONE);


            }
            else{
                stockStatus.setVisibility(View.GONE);
                title.setText("Manage Stock");
            }

            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                    // Plays the slide-right animation when leaving through the back icon.
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            });
            find.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String searchText = search.getText().toString();

                    // Only an empty query is handled, by putting an error on the search field.
                    if (searchText.length() <= 0){
                        search.setError("Invalid input");
                    }


                }
            });



            // Starts the category request; the item list loads only after that request succeeds,
            // from setItemName.
            getHeader();

            // refresh by restarting the activity
            pullToRefresh.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {

                            // Calling finish and then startActivity with the same intent recreates
                            // the screen with its "key" extra unchanged, and init clears
                            // product_id again before the categories are fetched.
                            finish();
                            startActivity(getIntent());

                        }
                    }
            );

        }catch (Exception e){
            Toast.makeText(this, "Error: "+e, Toast.LENGTH_LONG).show();
        }

    }

    private void init(){
        // product_id is static and outlives this instance, so clearing it keeps ids from an
        // earlier screen from sitting under positions the new response does not fill.
        product_id.clear();
        title = findViewById(R.id.title);
        headerProgress = findViewById(R.id.header_progress);
        tabLayout = findViewById(R.id.tab_layout);
        tab1 = findViewById(R.id.atta);
        tab2 = findViewById(R.id.rice);
        tab3 = findViewById(R.id.pluses);
        tab2 = findViewById(R.id.sugar);
        viewPager = findViewById(R.id.view_pager);
        back = findViewById(R.id.back_to_dash);
        defaultQuantity = findViewById(R.id.default_quantity);

        itemName = findViewById(R.id.recycler_item_name);
        itemList = findViewById(R.id.item_list);

        progressBarDetails = findViewById(R.id.progress_ber_details);

        search = findViewById(R.id.search);
        find = findViewById(R.id.find);
        pullToRefresh = findViewById(R.id.pullToRefresh);
        searchPro = findViewById(R.id.search_progress);
        searchLayout = findViewById(R.id.search_layout);

        stockStatus = findViewById(R.id.stock_status_layout);


    }

    /**
     * Every finish, including the one pull-to-refresh uses, plays the slide-right transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * On a true "success" flag, stores each category id under its 1-based position in product_id
     * and then calls setItemName with the names, in response order. setItemName is called even
     * when the array is empty, after a "No product found" toast. The progress bar is hidden on
     * every outcome: success, false flag, parse error or network error.
     */
    private void getHeader(){
        headerProgress.setVisibility(View.VISIBLE);
        String URL = MyApplication.BASE_URL+"product-categories";

        // Clearing the app's request cache keeps a stored response from being reused.
        RequestQueue requestQueue = MyApplication.getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // A missing or non-boolean "success" makes getBoolean throw a JSONException,
                    // which the catch below shows as a toast.
                    final Boolean status = jsonObject.getBoolean("success");
                    if (status){
                        headerProgress.setVisibility(View.GONE);
                        JSONArray allProduct = jsonObject.getJSONArray("data");

                        final ArrayList<String> productName = new ArrayList<>();
                        final ArrayList<String> productId = new ArrayList<>();
                        int headerKey=0;
                        if (allProduct.length() > 0){

                            for (int i = 0; i < allProduct.length();i++){
                                JSONObject allProductObj = allProduct.getJSONObject(i);

                                productName.add(allProductObj.getString("name"));
                                // The pre-increment makes keys start at 1. For three categories
                                // the keys are 1, 2 and 3, which match onItemClick's position+1.
                                product_id.put(++headerKey,allProductObj.getString("id"));

                            }
                        }
                        else{
                            headerProgress.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "No product found", Toast.LENGTH_LONG).show();

                        }


                        setItemName(productName);

                    }
                    else{

                        Toast.makeText(getApplicationContext(), "Value is empty",Toast.LENGTH_LONG).show();
                        headerProgress.setVisibility(View.GONE);


                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    headerProgress.setVisibility(View.GONE);


                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                headerProgress.setVisibility(View.GONE);

            }
        }) {
            //adding parameters to send
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parameters = new HashMap<String, String>();
                // Volley calls getParams while building the request body, so the value of
                // StockistId.stokist_id at send time is what goes out.
                parameters.put("stockist_id", StockistId.stokist_id);
                return parameters;
            }
        };

        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);
    }

    /**
     * Posts the category id and stockist id to "products". On success with at least one item,
     * fills parallel name and id lists in response order, shows itemList and installs a new
     * InventoryItemRecyclerView in "stock" mode. With an empty array, a false flag, a parse error
     * or a network error, only the progress bar is cleared, and the list stays hidden as the
     * caller left it.
     */
    private void getProduct(final String proId){
        progressBarDetails.setVisibility(View.VISIBLE);
        String URL = MyApplication.BASE_URL+"products";

        RequestQueue requestQueue = MyApplication.getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    final Boolean status = jsonObject.getBoolean("success");
                    if (status){
                        progressBarDetails.setVisibility(View.GONE);
                        JSONArray allProduct = jsonObject.getJSONArray("data");

                        final ArrayList<String> productName = new ArrayList<>();
                        final ArrayList<String> productId = new ArrayList<>();

                        if (allProduct.length() > 0){

                            for (int i = 0; i < allProduct.length();i++){
                                JSONObject allProductObj = allProduct.getJSONObject(i);

                                productName.add(allProductObj.getString("name"));
                                productId.add(allProductObj.getString("id"));

                            }
                            itemList.setVisibility(View.VISIBLE);

                            inventoryItemRecyclerView = new InventoryItemRecyclerView(ManageStockActivity.this,productName,productId,proId,"stock");
                            itemList.setAdapter(inventoryItemRecyclerView);
                        }



                    }
                    else{

                        progressBarDetails.setVisibility(View.GONE);


                    }
                } catch (Exception e) {
                    progressBarDetails.setVisibility(View.GONE);


                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressBarDetails.setVisibility(View.GONE);

            }
        }) {
            //adding parameters to send
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("productcategory_id", proId);
                parameters.put("stokist_id",StockistId.stokist_id);


                return parameters;
            }
        };

        // Cancelling the pending request first means a slow response for an earlier category
        // cannot replace the list for the category just chosen. This field is shared with
        // getProductInventory.
        if (productRequest != null) productRequest.cancel();
        productRequest = stringRequest;
        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);
    }
    /**
     * Same flow as getProduct, but it posts to "inventories", passes "inventory" to the item
     * adapter and shows parse errors as a toast. A request still pending for another category is
     * cancelled, so only the last category asked for sets the adapter.
     */
    private void getProductInventory(final String proId){
        progressBarDetails.setVisibility(View.VISIBLE);
        String URL = MyApplication.BASE_URL+"inventories";

        RequestQueue requestQueue = MyApplication.getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    final Boolean status = jsonObject.getBoolean("success");
                    if (status){
                        progressBarDetails.setVisibility(View.GONE);
                        JSONArray allProduct = jsonObject.getJSONArray("data");

                        final ArrayList<String> productName = new ArrayList<>();
                        final ArrayList<String> productId = new ArrayList<>();

                        if (allProduct.length() > 0){

                            for (int i = 0; i < allProduct.length();i++){
                                JSONObject allProductObj = allProduct.getJSONObject(i);

                                productName.add(allProductObj.getString("name"));
                                productId.add(allProductObj.getString("id"));

                            }
                            itemList.setVisibility(View.VISIBLE);

                            inventoryItemRecyclerView = new InventoryItemRecyclerView(ManageStockActivity.this,productName,productId,proId,"inventory");
                            itemList.setAdapter(inventoryItemRecyclerView);
                        }



                    }
                    else{

                        progressBarDetails.setVisibility(View.GONE);


                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    progressBarDetails.setVisibility(View.GONE);


                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressBarDetails.setVisibility(View.GONE);

            }
        }) {
            //adding parameters to send
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("productcategory_id", proId);
                parameters.put("stokist_id",StockistId.stokist_id);


                return parameters;
            }
        };

        if (productRequest != null) productRequest.cancel();
        productRequest = stringRequest;
        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);
    }



    /**
     * Installs the header adapter with this activity as the click listener. It then loads the
     * category stored under key 1, the first header, so items appear without a tap.
     */
    private void setItemName(final ArrayList<String> itemHeader){
        adapter = new InventoryHeaderRecyclerViewAdapter(this,itemHeader);
        adapter.setClickListener(this);
        itemName.setAdapter(adapter);
        if(intent.getStringExtra("key").equals("inventory")){
            // Hiding itemList before the load keeps the previous category's items off screen until
            // the new response installs its adapter.
            itemList.setVisibility(View.GONE);
            getProductInventory(product_id.get(1));

        }
        else{
            itemList.setVisibility(View.GONE);
            getProduct(product_id.get(1));

        }

    }



    /**
     * Header positions start at 0 while product_id keys start at 1, so tapping the third header
     * (position 2) loads the id stored under key 3.
     */
    @Override
    public void onItemClick(View view, int position) {
        if(intent.getStringExtra("key").equals("inventory")){
            itemList.setVisibility(View.GONE);
            getProductInventory(product_id.get(position+1));

        }
        else{
            itemList.setVisibility(View.GONE);
            getProduct(product_id.get(position+1));

        }
    }
}
