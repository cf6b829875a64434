/*
 * Adapter for the product rows of one category, where each row holds a nested list of that
 * product's variants. Binding a row sets its name and posts the category id and stockist id. The
 * request goes to the products endpoint via getProduct when key is "stock", and to the inventories
 * endpoint via getProductInventory otherwise. From the reply, the product whose id matches the
 * row's product id supplies its variants. These become a StockDetailsRecycler of names and
 * quantities or an InventoryDetailsRecyclerView of names with switches, set on the row's inner
 * RecyclerView. A toggle button shows or hides that inner list, and row taps go to an optional
 * ItemClickListener.
 */
package com.drametia.boozapp.stock.recyclerView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.drametia.boozapp.stock.R;
import com.drametia.boozapp.stock.javaclass.StockDetailsRecyclerViewAdapter;
import com.drametia.boozapp.stock.javaclass.StockistId;
import com.drametia.boozapp.utility.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InventoryItemRecyclerView extends RecyclerView.Adapter<InventoryItemRecyclerView.ViewHolder> {

    /**
     * Parallel per row; getItemCount follows product_id, so productName must be at least as long,
     * and product_id.get(position) is the key used to pick this row's product out of each server
     * reply.
     */
    private ArrayList<String> productName, product_id;
    private LayoutInflater mInflater;
    private InventoryItemRecyclerView.ItemClickListener mClickListener;
    private StockDetailsRecyclerViewAdapter stockRecyclerViewAdapter;
    /**
     * These two fields hold only the nested adapter most recently installed by any reply; each
     * response overwrites them, so they do not track a particular row.
     */
    private StockDetailsRecycler stockDetailsRecycler;
    private InventoryDetailsRecyclerView inventoryDetailsRecyclerView;
    private ProductList productList;
    /**
     * proId is the category id sent with every request, the same for all rows; key picks the
     * endpoint, where exactly "stock" selects getProduct and any other non-null value selects
     * getProductInventory.
     */
    private String proId,key;

    // data is passed into the constructor
    public InventoryItemRecyclerView(Context context, ArrayList<String> productName,ArrayList<String> product_id,String proId,String key) {
        this.mInflater = LayoutInflater.from(context);
        this.product_id = product_id;
        this.productName = productName;
        this.proId = proId;
        this.key = key;
    }

    // inflates the row layout from xml when needed
    @Override
    public InventoryItemRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recycler_inventory_item, parent, false);
        return new InventoryItemRecyclerView.ViewHolder(view);
    }

    // binds the data to the text view in each row
    @Override
    public void onBindViewHolder(InventoryItemRecyclerView.ViewHolder holder, final int position) {

        holder.itemName.setText(productName.get(position));
        // key.equals throws NullPointerException if key is null. Every bind, including rebinds
        // while scrolling, starts a new request, so one row can have several in flight; the
        // position check in each reply drops those whose holder has moved to another row.
        if (key.equals("stock")) {
            getProduct(proId, holder.progressBar, holder, position);
        }else {
            getProductInventory(proId, holder.progressBar, holder, position);
        }
        // Replaced on each bind; it only shows or hides the nested list and does not fetch data
        // again.
        holder.showItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    holder.itemDetails.setVisibility(View.VISIBLE);
                }else {
                    holder.itemDetails.setVisibility(View.GONE);
                }
            }
        });

    }


    // total number of rows
    @Override
    public int getItemCount() {
        return product_id.size();
    }

    // allows clicks events to be caught
    public void setClickListener(InventoryItemRecyclerView.ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView itemName;
        RecyclerView itemDetails;
        ToggleButton showItem;
        ProgressBar progressBar;
        ListView listView;

        ViewHolder(View itemView) {
            super(itemView);
            itemName = itemView.findViewById(R.id.item_name);
            itemDetails = itemView.findViewById(R.id.item_details);
            showItem = itemView.findViewById(R.id.show_list);
            progressBar = itemView.findViewById(R.id.progress_ber);
            listView = itemView.findViewById(R.id.list_view);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());

        }

    }

    /**
     * Posts the category and stockist ids to the products endpoint and, for the row at position,
     * builds a StockDetailsRecycler from the variants that carry inventory data. The progress bar
     * is shown at once and hidden on success, on a false flag, on a parse error and on a network
     * error; the early return for a moved holder leaves it as it is.
     */
    private void getProduct(String proId,ProgressBar progressBarDetails,InventoryItemRecyclerView.ViewHolder holder,int position){
        progressBarDetails.setVisibility(View.VISIBLE);
        String URL = MyApplication.BASE_URL + "products";
        RequestQueue requestQueue = MyApplication.getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A holder rebound to another row since this request went out waits for that
                // row's own reply.
                if (holder.getAdapterPosition() != position) return;
                try {
                    JSONObject json = new JSONObject(response);
                    boolean success = json.getBoolean("success");
                    if (success) {
                        progressBarDetails.setVisibility(View.GONE);

                        JSONArray allProduct = json.getJSONArray("data");
                        ArrayList<String> productName = new ArrayList<String>();
                        ArrayList<String> productId = new ArrayList<String>();
                        ArrayList<String> productVol = new ArrayList<String>();
                        ArrayList<String> quantity = new ArrayList<String>();
                        ArrayList<String> productVariantId = new ArrayList<String>();


                        // Scans every product in the reply and uses only entries whose "id" equals
                        // this row's product id; if several match, each replaces the nested
                        // adapter in turn, so the last match wins.
                        if (allProduct.length() > 0) {
                            for (int i = 0; i < allProduct.length(); i++) {
                                JSONObject productObj = allProduct.getJSONObject(i);
                                if (product_id.get(position).equals(productObj.getString("id"))) {
                                    productName.add(productObj.getString("name"));
                                    productId.add(productObj.getString("id"));

                                    JSONArray productvariants = productObj.getJSONArray("productvariants");

                                    if (productvariants.length() > 0) {
                                        for (int j = 0; j < productvariants.length(); j++) {
                                            JSONObject provObj = productvariants.getJSONObject(j);
                                            String inventory = provObj.getString("inventory");
                                            // JSONObject.getString turns a boolean false into
                                            // "false", so variants without inventory are skipped
                                            // here; any other value must be an object with a
                                            // "quantity" field or getJSONObject throws. Example:
                                            // variants with inventory {quantity 5}, false and
                                            // {quantity 2} give two rows with quantities "5" and
                                            // "2".
                                            if (!inventory.equals("false")){
                                             JSONObject inventoryObj = provObj.getJSONObject("inventory");
                                                quantity.add(inventoryObj.getString("quantity"));
                                                productVol.add(provObj.getString("name"));
                                                productVariantId.add(provObj.getString("id"));
                                            }


                                        }
                                        // Runs only when the product has at least one variant;
                                        // with none, the inner list keeps whatever adapter it had,
                                        // possibly from an earlier binding of this holder. The
                                        // adapter is built even if every variant was skipped,
                                        // giving an empty list.
                                        stockDetailsRecycler = new StockDetailsRecycler(holder.itemDetails.getContext(), productVol, quantity, productVariantId);
                                        holder.itemDetails.setAdapter(stockDetailsRecycler);
                                    }

                                }

                            }
                        }


                    } else {
                        // Reached when "success" is false; the reply's own message is not shown.
                        Toast.makeText(mInflater.getContext(), "Value is empty", Toast.LENGTH_LONG).show();
                        progressBarDetails.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // Covers malformed JSON and missing or mistyped fields such as "data", "id" or
                    // "productvariants"; a nested adapter already set by an earlier match in this
                    // reply stays in place.
                    Toast.makeText(mInflater.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    progressBarDetails.setVisibility(View.GONE);
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBarDetails.setVisibility(View.GONE);
                Toast.makeText(mInflater.getContext(), "Product empty: " + error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // proId is the method parameter, which onBindViewHolder always fills from the
                // field of the same name.
                params.put("productcategory_id", proId);
                params.put("stokist_id", StockistId.stokist_id);

                return params;
            }
        };
        // Empties the cache of the application-wide queue, affecting all requests that share it.
        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);
    }

    /**
     * Follows the same flow as getProduct against the inventories endpoint, but keeps every
     * variant and puts the result into an InventoryDetailsRecyclerView, whose switches post status
     * changes per variant.
     */
    private void getProductInventory(String proId,ProgressBar progressBarDetails,InventoryItemRecyclerView.ViewHolder holder,int position){
        progressBarDetails.setVisibility(View.VISIBLE);
        String URL = MyApplication.BASE_URL + "inventories";
        RequestQueue requestQueue = MyApplication.getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A holder rebound to another row since this request went out waits for that
                // row's own reply.
                if (holder.getAdapterPosition() != position) return;
                try {
                    JSONObject json = new JSONObject(response);
                    boolean success = json.getBoolean("success");
                    if (success) {
                        progressBarDetails.setVisibility(View.GONE);

                        JSONArray allProduct = json.getJSONArray("data");
                        ArrayList<String> productName = new ArrayList<String>();
                        ArrayList<String> productId = new ArrayList<String>();
                        ArrayList<String> productVol = new ArrayList<String>();
                        ArrayList<String> productVariantId = new ArrayList<String>();
                        ArrayList<Boolean> inventoryStatus = new ArrayList<Boolean>();

                        if (allProduct.length() > 0) {
                            for (int i = 0; i < allProduct.length(); i++) {
                                JSONObject productObj = allProduct.getJSONObject(i);

                                if (product_id.get(position).equals(productObj.getString("id"))) {
                                    productName.add(productObj.getString("name"));
                                    productId.add(productObj.getString("id"));

                                    JSONArray productvariants = productObj.getJSONArray("productvariants");

                                    if (productvariants.length() > 0) {
                                        for (int j = 0; j < productvariants.length(); j++) {
                                            JSONObject provObj = productvariants.getJSONObject(j);

                                            productVol.add(provObj.getString("name"));
                                            productVariantId.add(provObj.getString("id"));
                                            // "inventory" must be a boolean, or the string "true"
                                            // or "false", here; any other value throws and falls
                                            // to the catch below, which abandons the rest of the
                                            // reply. The three lists stay aligned, with one entry
                                            // each per variant.
                                            inventoryStatus.add(provObj.getBoolean("inventory"));

                                        }
                                        // The lists are handed over by reference, so the nested
                                        // adapter's switch changes write straight into
                                        // inventoryStatus.
                                        inventoryDetailsRecyclerView = new InventoryDetailsRecyclerView(holder.itemDetails.getContext(), productVol, productVariantId,inventoryStatus);
                                        holder.itemDetails.setAdapter(inventoryDetailsRecyclerView);
                                    }

                                }

                            }
                        }


                    } else {
                        Toast.makeText(mInflater.getContext(), "Value is empty", Toast.LENGTH_LONG).show();
                        progressBarDetails.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Toast.makeText(mInflater.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    progressBarDetails.setVisibility(View.GONE);
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBarDetails.setVisibility(View.GONE);
                Toast.makeText(mInflater.getContext(), "Product empty: " + error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("productcategory_id", proId);
                params.put("stokist_id", StockistId.stokist_id);

                return params;
            }
        };
        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);
    }

}
