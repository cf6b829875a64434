/*
 * Shows a list of orders in a RecyclerView from parallel string lists that share one index, so row
 * N takes element N from each list. Each row shows customer, address, amount, order id, time and
 * count. It offers either accept and reject buttons or a status line, depending on the list key
 * and the stockist type. Accept and reject post the new status for the row's suborder to the
 * server through the app's shared Volley queue. A successful post reopens NewOrdersActivity, so
 * the list is rebuilt rather than edited in place.
 */
package com.drametia.boozapp.stock.recyclerView;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.drametia.boozapp.stock.activity.NewOrdersActivity;
import com.drametia.boozapp.stock.activity.OrderDetailsActivity;
import com.drametia.boozapp.stock.dialog.ItemsDialog;
import com.drametia.boozapp.stock.javaclass.StockistId;
import com.drametia.boozapp.utility.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NewOrderRecyclerView extends RecyclerView.Adapter<NewOrderRecyclerView.ViewHolder> {

    /**
     * Parallel per-row lists; the row count comes from mData, so every other list must hold at
     * least as many entries or binding throws IndexOutOfBoundsException.
     */
    private ArrayList<String> mData, order_id, time, address, amount, noOfOrder, orderStatus, suborder_id, order_id_items;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    /**
     * Names which list is shown; it is compared with "new" on every bind, so a null key throws
     * NullPointerException.
     */
    private String key;

    public NewOrderRecyclerView(Context context, ArrayList<String> data, ArrayList<String> time, ArrayList<String> order_id, ArrayList<String> amount, ArrayList<String> address, ArrayList<String> noOfOrder, ArrayList<String> orderStatus, ArrayList<String> suborder_id, String key, ArrayList<String> order_id_items) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.order_id = order_id;
        this.time = time;
        this.address = address;
        this.amount = amount;
        this.noOfOrder = noOfOrder;
        this.orderStatus = orderStatus;
        this.suborder_id = suborder_id;
        this.key = key;
        this.order_id_items = order_id_items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.dashboard_list_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Buttons are shown only for new orders of an "Alcoholic" stockist; every other
        // combination shows the status text from orderStatus instead.
        if (key.equals("new") && StockistId.getStockistType().equals("Alcoholic")){
            holder.btm_layout.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.status_ll.setVisibility(View.VISIBLE);
            holder.status.setText(orderStatus.get(position));
        }
        holder.customer_name.setText(mData.get(position));

        holder.address.setText(address.get(position));

        holder.order_amount_list.setText(amount.get(position));

        holder.order_id_list.setText(order_id.get(position));

        holder.time.setText(time.get(position));

        holder.no_of_order.setText(noOfOrder.get(position));

        // The listeners capture the position passed to this bind, so a click acts on the row's
        // data as it was when bound.
        holder.accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                 setStatus(v, holder, "accepted", suborder_id.get(position));
            }
        });

        holder.reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                setStatus(v, holder, "rejected", suborder_id.get(position));
            }
        });

        holder.showItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The dialog gets the row's order_id_items entry, and the cast needs the row's
                // context to be an AppCompatActivity, or it throws ClassCastException.
                ItemsDialog itemsDialog = new ItemsDialog(order_id_items.get(position));
                itemsDialog.show(((AppCompatActivity) v.getContext()).getSupportFragmentManager(), "PopUpOtpVerification");
            }
        });

        // Tapping the order id area opens OrderDetailsActivity with the same order_id_items value
        // that the items dialog uses.
        holder.order_id_fild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(v.getContext(), OrderDetailsActivity.class);
                intent.putExtra("order_id_items", order_id_items.get(position));
                v.getContext().startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // mData sets the size; the other lists are not checked against it.
        return mData.size();
    }

    public String getItem(int id) {
        return mData.get(id);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    /**
     * Callback for taps on a whole row, with the adapter position of the tapped row.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Holds the views of one row; it is looked up once per inflated view and reused when
     * RecyclerView recycles that view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView customer_name;
        TextView address;
        TextView no_of_order;
        TextView time;
        TextView order_id_list;
        TextView order_amount_list;
        TextView status;
        RelativeLayout accept;
        RelativeLayout reject;
        ProgressBar progressBar;
        LinearLayout btm_layout;
        LinearLayout status_ll;
        LinearLayout showItems;
        LinearLayout order_id_fild;


        ViewHolder(final View itemView) {
            super(itemView);
            customer_name = itemView.findViewById(R.id.customer_name);
            time = itemView.findViewById(R.id.time);
            order_id_list = itemView.findViewById(R.id.order_id_list);
            order_amount_list = itemView.findViewById(R.id.order_amount_list);
            address = itemView.findViewById(R.id.address);
            no_of_order = itemView.findViewById(R.id.no_of_order);
            status = itemView.findViewById(R.id.status);
            accept = itemView.findViewById(R.id.accept);
            reject = itemView.findViewById(R.id.reject);
            // This spinner runs while a status change is in flight, and every outcome of setStatus
            // hides it again.
            progressBar = itemView.findViewById(R.id.progress_ber);
            btm_layout = itemView.findViewById(R.id.btm_layout);
            status_ll = itemView.findViewById(R.id.status_ll);
            showItems = itemView.findViewById(R.id.no_of_item);
            order_id_fild = itemView.findViewById(R.id.order_id_fild);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) if the row has been
            // removed but still gets the click, and listeners receive it unchanged.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    /**
     * Sends a POST to BASE_URL + "order/change-status" with form fields suborder_id and status,
     * where status is "accepted" or "rejected". It handles the reply on the main thread.
     */
    private void setStatus(final View view, final ViewHolder holder, final String status, final String orderId) {
        holder.progressBar.setVisibility(View.VISIBLE);
        String URL = MyApplication.BASE_URL + "order/change-status";

        RequestQueue requestQueue = MyApplication.getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            // The reply must be a JSON object with a boolean "success". A missing
                            // key or non-JSON text raises an exception, which the catch below
                            // shows as a toast.
                            JSONObject json1 = new JSONObject(response);
                            boolean success = json1.getBoolean("success");

                            if (success) {
                                holder.progressBar.setVisibility(View.GONE);
                                Toast.makeText(view.getContext(), "Status is updated", Toast.LENGTH_LONG).show();
                                // On success, starting NewOrdersActivity reloads the orders, so
                                // the accepted or rejected order drops out of the new list.
                                Intent intent = new Intent(view.getContext(), NewOrdersActivity.class);
                                view.getContext().startActivity(intent);
                            } else {
                                // On failure the server is expected to send a "message" string. If
                                // it is absent, getString throws and the catch shows that error
                                // instead.
                                String message = json1.getString("message");
                                Toast.makeText(view.getContext(), message, Toast.LENGTH_LONG).show();
                                holder.progressBar.setVisibility(View.GONE);
                            }

                        } catch (Exception e) {
                            Toast.makeText(view.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                            holder.progressBar.setVisibility(View.GONE);
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        holder.progressBar.setVisibility(View.GONE);
                        Toast.makeText(view.getContext(), "Server error: " + error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("suborder_id", orderId);
                params.put("status", status);
                return params;
            }
        };
        // Clears the whole shared queue cache, which also affects cached responses for other
        // requests on that queue, before this request is added.
        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);
    }

}
