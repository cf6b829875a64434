/*
 * Lists the variants of one product with their MRP, selling price and current stock, drawn from
 * parallel lists indexed by row position. Rows whose active flag is "Yes" show the stock block,
 * and other rows hide it. The add and div buttons open a SelectQuantityDialog for that variant.
 * The dialog receives the stock value captured at bind time and the row's stock TextView.
 */
package com.drametia.boozapp.stock.javaclass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.drametia.boozapp.stock.R;
import com.drametia.boozapp.stock.dialog.SelectQuantityDialog;

import java.util.ArrayList;

public class StockDetailsRecyclerViewAdapter extends RecyclerView.Adapter<StockDetailsRecyclerViewAdapter.ViewHolder> {

    private ArrayList<String> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private ArrayList<String> vId;
    /**
     * vId, current_stock, sp, vp and active each need an entry for every row of mData. The stock
     * fetch in InventoryItemRecyclerViewAdapter fills them in step, one entry per variant.
     */
    private ArrayList<String> current_stock;
    private String uid;
    private ArrayList<String> sp;
    private ArrayList<String> vp;
    private ArrayList<String> active;

    // data is passed into the constructor
    public StockDetailsRecyclerViewAdapter(Context context, ArrayList<String> data, ArrayList<String> vId, ArrayList<String> current_stock,
                                           String uId, ArrayList<String> sp, ArrayList<String> vp, ArrayList<String> active) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.vId = vId;
        this.current_stock = current_stock;
        this.uid = uId;
        this.sp = sp;
        this.vp = vp;
        this.active = active;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recycler_stock_details, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The match is exact and case-sensitive, so "yes" or "No" both hide the row's stock block.
        if(active.get(position).equals("Yes")){
            // a recycled row may have been hidden for an inactive item
            holder.allStock.setVisibility(View.VISIBLE);
            // For example, name "5", MRP "250" and SP "230" display as "5Kg MRP-RS.250 SP-RS.230".
            // "Kg" is appended directly, with no space after the name.
            holder.itemName.setText(mData.get(position)+"Kg MRP-RS."+vp.get(position)+" SP-RS."+sp.get(position));
            // Captured once per bind. The dialog opens with the stock as it was bound, even if the
            // TextView has changed since, until the row is bound again.
            final String stock = current_stock.get(position);
            holder.currentStock.setText(stock);
            holder.div.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The div and add handlers differ only in the flag they hand to the dialog.
                    selectQuantity(view, stock, vId.get(position), uid, "div", holder.currentStock);
                }
            });
            holder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectQuantity(view, stock, vId.get(position), uid, "add", holder.currentStock);
                }
            });
            Integer.parseInt(stock);
        }else {
            holder.allStock.setVisibility(View.GONE);
        }
    }

    private void selectQuantity(View view, String currentStock, String vId, String uId, String flag, TextView cStock) {
        SelectQuantityDialog selectQuantityDialog = new SelectQuantityDialog(vId, flag, currentStock, cStock);
        // The cast requires the view's context to be a FragmentActivity; any other context throws
        // ClassCastException.
        selectQuantityDialog.show(((FragmentActivity) view.getContext()).getSupportFragmentManager(), "PopUpOtpVerification");
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // The row count comes from mData, so inactive rows still count; only their stock block is
        // hidden.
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
        RelativeLayout allStock;
        TextView currentStock;
        ImageView add;
        ImageView div;
        ProgressBar progressBar;

        ViewHolder(View itemView) {
            super(itemView);
            itemName = itemView.findViewById(R.id.item_name);
            itemView.setOnClickListener(this);
            allStock = itemView.findViewById(R.id.all_stock);
            currentStock = itemView.findViewById(R.id.current_stock);
            add = itemView.findViewById(R.id.add);
            div = itemView.findViewById(R.id.div);
            progressBar = itemView.findViewById(R.id.progress_ber);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }
}
