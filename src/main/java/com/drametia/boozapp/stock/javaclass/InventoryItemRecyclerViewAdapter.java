/*
 * Lists product names as expandable rows and, each time a row is bound, fetches that product's
 * variants from the server and shows them in a nested list inside the row. The activityId given at
 * construction picks the route. With "inventory" it posts to manage-inventory and fills an
 * InventoryDetailsRecyclerViewAdapter. With "stock" it posts to manage-stock, adding a
 * subcategory, and fills a StockDetailsRecyclerViewAdapter. Both routes match the row's entry in
 * the id list against product ids in the reply, then collect that product's variants into parallel
 * lists with one entry per variant. The toggle in each row shows or hides the nested list.
 */
package com.drametia.boozapp.stock.javaclass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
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
import com.drametia.boozapp.utility.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InventoryItemRecyclerViewAdapter extends RecyclerView.Adapter<InventoryItemRecyclerViewAdapter.ViewHolder> {

    private ArrayList<String> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private ArrayList<String> variant;
    private ArrayList<String> price;
    /**
     * Product ids, read by row position to find the matching product in each reply, so this list
     * needs an entry for every row in mData.
     */
    private ArrayList<Integer> id;
    /**
     * uid, pid and subId go out as the stockist_id, category_id and subcategory_id form fields of
     * the POST requests below.
     */
    private String uid;
    private String pid;
    /**
     * Compared by exact string in onBindViewHolder. Any value other than "inventory" or "stock"
     * leaves rows with only a name and no fetch, and a null value throws on bind.
     */
    private String activityId;
    private String subId;
    /**
     * Each field holds the nested adapter built by the latest reply of its kind. Every reply
     * replaces it, so the field does not track any one row.
     */
    private InventoryDetailsRecyclerViewAdapter recyclerViewAdapter;
    private StockDetailsRecyclerViewAdapter stockRecyclerViewAdapter;

    // data is passed into the constructor
    public InventoryItemRecyclerViewAdapter(Context context, String activityId, ArrayList<String> data, ArrayList<String> variant,
                                            ArrayList<String> price, ArrayList<Integer> id, String uid, String pid, String subId) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.variant = variant;
        this.price = price;
        this.id = id;
        this.uid = uid;
        this.pid = pid;
        this.activityId = activityId;
        this.subId = subId;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recycler_inventory_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.itemName.setText(mData.get(position));
        // A fresh listener replaces the one from any earlier bind of this holder. Checking the
        // toggle shows the nested list, and unchecking removes it from the layout.
        holder.showItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    holder.itemDetails.setVisibility(View.VISIBLE);
                }else {
                    holder.itemDetails.setVisibility(View.GONE);
                }
            }
        });
        // Every bind starts a new request, so a row scrolled off and back into view is fetched
        // again.
        if(activityId.equals("inventory")){
            getProductDetails(holder, position);
        }
        else if(activityId.equals("stock")){
            // Sets the same name as above. The stock route also passes the subId given at
            // construction.
            holder.itemName.setText(mData.get(position));
            getStockProductDetails(holder, position, subId);
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }

    public String getItem(int id) {
        return mData.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // implemented by the caller to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView itemName;
        RecyclerView itemDetails;
        ToggleButton showItem;
        ProgressBar progressBar;

        ViewHolder(View itemView) {
            super(itemView);
            itemName = itemView.findViewById(R.id.item_name);
            itemDetails = itemView.findViewById(R.id.item_details);
            showItem = itemView.findViewById(R.id.show_list);
            progressBar = itemView.findViewById(R.id.progress_ber);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    /**
     * Posts the stockist and category to manage-inventory and, on success, builds the nested
     * inventory list for the row at position. The holder and position are captured for use in the
     * callbacks.
     */
    private void getProductDetails(final InventoryItemRecyclerViewAdapter.ViewHolder holder, final int position) {
        // Shown while the request runs. Each outcome below hides it, except a reply that arrives
        // after the holder has moved to another row.
        holder.progressBar.setVisibility(View.VISIBLE);
        String URL = MyApplication.BASE_URL + "manage-inventory";
        RequestQueue requestQueue = MyApplication.getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                // A holder rebound to another row since this request went out waits for that
                // row's own reply.
                if (holder.getAdapterPosition() != position) return;
                try {
                    // A parse error, a missing key or a non-integer id all land in the catch
                    // below, which toasts the exception message.
                    JSONObject json1 = new JSONObject(response);
                    boolean success = json1.getBoolean("success");
                    // When success is false, the code hides the spinner and shows a toast but
                    // leaves in place whatever nested adapter the holder already had.
                    if(success){
                        holder.progressBar.setVisibility(View.GONE);
                        JSONArray allProduct = json1.getJSONArray("data");
                        // The variant, price, vId, active and sellingPrice lists grow together,
                        // one entry per variant, so index k in each list describes the same
                        // variant.
                        final ArrayList<String> itemDetailsVariant = new ArrayList<>();
                        final ArrayList<String> itemDetailsVPrice = new ArrayList<>();
                        final ArrayList<Integer> itemDetailsVID = new ArrayList<>();
                        final ArrayList<String> vId = new ArrayList<>();
                        final ArrayList<String> active = new ArrayList<>();
                        final ArrayList<String> sellingPrice = new ArrayList<>();
                        // The reply groups products under entries of data. Every group is scanned,
                        // so a product id that appears in several groups adds its variants once
                        // for each group.
                        for (int i = 0; i < allProduct.length(); i++) {
                            JSONArray itemDetails = allProduct.getJSONObject(i).getJSONArray("products");
                            for (int j=0; j< itemDetails.length(); j++){
                                JSONObject rec1 = itemDetails.getJSONObject(j);
                                itemDetailsVID.add(rec1.getInt("id"));
                                // Unboxes the stored Integer and compares it as an int. For
                                // example, a row id of 7 matches a product whose id is 7.
                                if(id.get(position) == rec1.getInt("id")){
                                    JSONArray itemDetailsPrice = rec1.getJSONArray("productvariants");
                                    for (int k=0; k< itemDetailsPrice.length(); k++){
                                        JSONObject rec2 = itemDetailsPrice.getJSONObject(k);
                                        itemDetailsVariant.add(rec2.getString("variant_name"));
                                        itemDetailsVPrice.add(rec2.getString("price"));
                                        vId.add(rec2.getString("id"));
                                        JSONArray stockistproductvariant = rec2.getJSONArray("stockistproductvariant");
                                        if(stockistproductvariant.length()>0){
                                            // Reads only the first stockist entry of each variant;
                                            // any later entries are ignored.
                                            for (int l=0; l<1; l++){
                                                JSONObject rec3 = stockistproductvariant.getJSONObject(l);
                                                active.add(rec3.getString("is_active"));
                                                sellingPrice.add(rec3.getString("selling_price"));
                                            }
                                        }
                                        else {
                                            // Placeholders keep the lists aligned when the
                                            // stockist has no entry for a variant. For example,
                                            // with two variants where only the first has a
                                            // stockist entry, active becomes [its is_active, "No"]
                                            // and sellingPrice becomes [its selling_price, "0"].
                                            active.add("No");
                                            sellingPrice.add("0");
                                        }
                                    }
                                }
                            }
                        }
                        // If no product matched, the lists are empty and the nested list shows no
                        // rows.
                        recyclerViewAdapter = new InventoryDetailsRecyclerViewAdapter(holder.itemDetails.getContext(), itemDetailsVariant, itemDetailsVPrice, vId, active, sellingPrice);
                        holder.itemDetails.setAdapter(recyclerViewAdapter);
                    }else {
                        Toast.makeText(holder.itemDetails.getContext(), "Value is empty", Toast.LENGTH_LONG).show();
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    Toast.makeText(holder.itemDetails.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    holder.progressBar.setVisibility(View.GONE);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(holder.itemDetails.getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                holder.progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley's StringRequest sends these as the form body of the POST.
                Map<String, String> params = new HashMap<>();
                params.put("stockist_id", uid);
                params.put("category_id", pid);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Follows the same flow as getProductDetails but posts to manage-stock and also sends the
     * subcategory. Here data is a flat array of products rather than groups that hold products.
     */
    private void getStockProductDetails(final InventoryItemRecyclerViewAdapter.ViewHolder holder, final int position, final String subId) {
        holder.progressBar.setVisibility(View.VISIBLE);
        String URL = MyApplication.BASE_URL + "manage-stock";
        RequestQueue requestQueue = MyApplication.getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                // A holder rebound to another row since this request went out waits for that
                // row's own reply.
                if (holder.getAdapterPosition() != position) return;
                try {
                    JSONObject json1 = new JSONObject(response);
                    boolean success = json1.getBoolean("success");
                    if(success){
                        holder.progressBar.setVisibility(View.GONE);
                        JSONArray allProduct = json1.getJSONArray("data");
                        final ArrayList<Integer> itemDetailsVID = new ArrayList<>();
                        final ArrayList<String> itemDetailsVariant = new ArrayList<>();
                        final ArrayList<String> current_stock = new ArrayList<>();
                        final ArrayList<String> vId = new ArrayList<>();
                        final ArrayList<String> sp = new ArrayList<>();
                        final ArrayList<String> itemDetailsVPrice = new ArrayList<>();
                        final ArrayList<String> active = new ArrayList<>();
                        for (int i = 0; i < allProduct.length(); i++) {
                            JSONObject rec = allProduct.getJSONObject(i);
                            itemDetailsVID.add(rec.getInt("id"));
                            // Matches the row's id against the product id, with the same int
                            // comparison as in the inventory route.
                            if(id.get(position) == rec.getInt("id")){
                                JSONArray itemDetailsPrice = rec.getJSONArray("productvariants");
                                for (int j=0; j< itemDetailsPrice.length(); j++){
                                    JSONObject rec1 = itemDetailsPrice.getJSONObject(j);
                                    itemDetailsVariant.add(rec1.getString("variant_name"));
                                    itemDetailsVPrice.add(rec1.getString("price"));
                                    vId.add(rec1.getString("id"));
                                    JSONArray stockistproductvariant = rec1.getJSONArray("stockistproductvariant");
                                    if(stockistproductvariant.length()>0){
                                        // Only the first stockist entry supplies the current
                                        // stock, selling price and active flag.
                                        for (int l=0; l<1; l++){
                                            JSONObject rec3 = stockistproductvariant.getJSONObject(l);
                                            current_stock.add(rec3.getString("current_stock"));
                                            sp.add(rec3.getString("selling_price"));
                                            active.add(rec3.getString("is_active"));
                                        }
                                    }else {
                                        // Placeholders keep current_stock, sp and active aligned
                                        // with the variant lists. The "No" makes
                                        // StockDetailsRecyclerViewAdapter hide that variant's
                                        // stock block.
                                        current_stock.add("0");
                                        sp.add("0");
                                        active.add("No");
                                    }
                                }
                            }
                        }
                        // Argument order matters here. The adapter takes names, vId,
                        // current_stock, uid and sp, then the MRP prices, then active.
                        stockRecyclerViewAdapter = new StockDetailsRecyclerViewAdapter(holder.itemDetails.getContext(), itemDetailsVariant, vId, current_stock, uid, sp, itemDetailsVPrice, active);
                        holder.itemDetails.setAdapter(stockRecyclerViewAdapter);
                    }else {
                        Toast.makeText(holder.itemDetails.getContext(), "Value is empty", Toast.LENGTH_LONG).show();
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    Toast.makeText(holder.itemDetails.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    holder.progressBar.setVisibility(View.GONE);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(holder.itemDetails.getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                holder.progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("stockist_id", uid);
                params.put("category_id", pid);
                // This reads the method parameter, not the field. The only caller passes the
                // field, so both hold the same value.
                params.put("subcategory_id", subId);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }
}
