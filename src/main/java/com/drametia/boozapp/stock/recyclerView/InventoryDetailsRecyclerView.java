/*
 * Adapter for a list of product variants, each row showing a name and an on/off switch. Rows come
 * from three parallel lists indexed by position: names, variant ids and active flags. Flipping a
 * switch writes the new state back into the active list and calls inventoryStatus. That method
 * posts the stockist id and the row's variant id to the inventory update endpoint, shows the row's
 * progress bar while waiting, and reports the server's answer in a toast. Row taps go to an
 * optional ItemClickListener.
 */
package com.drametia.boozapp.stock.recyclerView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.drametia.boozapp.stock.R;
import com.drametia.boozapp.stock.dialog.ProductDetails;
import com.drametia.boozapp.stock.javaclass.StockistId;
import com.drametia.boozapp.utility.MyApplication;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InventoryDetailsRecyclerView extends RecyclerView.Adapter<InventoryDetailsRecyclerView.ViewHolder> {

    /**
     * Entry i of mData is row i's display name and entry i of pId is its variant id; getItemCount
     * follows mData, so pId and active must be at least as long.
     */
    private ArrayList<String> mData,pId;
    /**
     * One active flag per row; the caller's list reference is kept, so set() calls from the switch
     * listener change the caller's list as well.
     */
    private ArrayList<Boolean> active;
    private LayoutInflater mInflater;
    private InventoryDetailsRecyclerView.ItemClickListener mClickListener;

    // data is passed into the constructor
    public InventoryDetailsRecyclerView(Context context, ArrayList<String> data, ArrayList<String> pId, ArrayList<Boolean> active) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.pId = pId;
        this.active = active;
    }

    // inflates the row layout from xml when needed
    @Override
    public InventoryDetailsRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recycler_inventory_details, parent, false);
        return new InventoryDetailsRecyclerView.ViewHolder(view);
    }

    // binds the data to the text view in each row
    @Override
    public void onBindViewHolder(InventoryDetailsRecyclerView.ViewHolder holder, final int position) {

        holder.itemName.setText(mData.get(position));
        if (active.get(position)){
            holder.switchButton.setChecked(true);
        }else {
            holder.switchButton.setChecked(false);
        }

        holder.switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Records the new state first so a later rebind of this row shows the switch as
                // the user left it, even while the request is still in flight.
                active.set(position, isChecked);
                // The request carries only the stockist and variant ids; isChecked is not among
                // its parameters.
                inventoryStatus(view,holder.progressBar,pId.get(position));
            }
        });

    }


    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // convenience method for getting data at click position
    public String getItem(int id) {
        return mData.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(InventoryDetailsRecyclerView.ItemClickListener itemClickListener) {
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
        SwitchButton switchButton;
        ProgressBar progressBar;

        ViewHolder(View itemView) {
            super(itemView);
            itemName = itemView.findViewById(R.id.item_name);
            itemDetails = itemView.findViewById(R.id.item_details);
            switchButton = itemView.findViewById(R.id.tswitch);
            progressBar = itemView.findViewById(R.id.progress_ber);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being
            // removed, and that value is passed on unchanged.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());

        }

    }

    /**
     * Builds a ProductDetails dialog from the given values and shows it through the host's
     * fragment manager; the view's context must be a FragmentActivity or the cast throws
     * ClassCastException.
     */
    private void showProductDetails(View view, String vId, String price, String kg, String rs, SwitchButton switchButton, TextView name){
        ProductDetails productDetails = new ProductDetails(vId, price, kg, rs, switchButton, name);
        productDetails.show(((FragmentActivity) view.getContext()).getSupportFragmentManager(), "PopUpOtpVerification");
    }

    /**
     * Static, so it needs no adapter instance; the view serves only as the context for toasts. The
     * progress bar is shown on entry and hidden on each outcome: success, a false "success" flag,
     * a parse error or a network error.
     */
    public static void inventoryStatus(View view, ProgressBar progressBar,String pvId){
        progressBar.setVisibility(View.VISIBLE);
        String URL = MyApplication.BASE_URL + "inventory/update";
        RequestQueue requestQueue = MyApplication.getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // A reply without a boolean "success" field throws here and lands in the catch
                    // branch, whose toast shows the exception message.
                    boolean success = json.getBoolean("success");
                    if (success) {
                        progressBar.setVisibility(View.GONE);

                        Toast.makeText(view.getContext(), json.getString("message"), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(view.getContext(), "Value is empty", Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Toast.makeText(view.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(view.getContext(), "Server not responding: " + error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // StockistId.stokist_id is read when Volley builds the request body, not when the
                // request object is created.
                params.put("stokist_id", StockistId.stokist_id);
                params.put("productvariant_id",pvId);

                return params;
            }
        };
        // Clears the cache of the application-wide queue from MyApplication, so entries cached for
        // other requests sharing it are dropped too.
        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);
    }

}
