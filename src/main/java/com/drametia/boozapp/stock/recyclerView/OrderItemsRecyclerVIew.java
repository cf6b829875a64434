/*
 * Shows the line items of one order as rows of name, quantity, unit price and total price, each
 * taken from parallel string lists at the same index. Row taps are forwarded to an optional
 * listener.
 */
package com.drametia.boozapp.stock.recyclerView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drametia.boozapp.stock.R;

import java.util.ArrayList;

public class OrderItemsRecyclerVIew extends RecyclerView.Adapter<OrderItemsRecyclerVIew.ViewHolder> {

    /**
     * Parallel lists indexed by row; qty, price and totalPrice must be at least as long as name,
     * which sets the row count.
     */
    private ArrayList<String> name, qty, price, totalPrice;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    public OrderItemsRecyclerVIew(Context context, ArrayList<String> name, ArrayList<String> qty, ArrayList<String> price, ArrayList<String> totalPrice) {
        this.mInflater = LayoutInflater.from(context);
        this.name = name;
        this.qty = qty;
        this.price = price;
        this.totalPrice = totalPrice;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recycler_order_items, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Values are shown as given, with no formatting or arithmetic; totalPrice is displayed as
        // passed, not computed from qty and price.
        holder.itemName.setText(name.get(position));

        holder.qty.setText(qty.get(position));

        holder.price.setText(price.get(position));

        holder.totalPrice.setText(totalPrice.get(position));

    }

    @Override
    public int getItemCount() {
        return name.size();
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    /**
     * Callback for row taps, receiving the tapped view and its adapter position.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView itemName;
        TextView qty;
        TextView price;
        TextView totalPrice;

        ViewHolder(final View itemView) {
            super(itemView);
            itemName = itemView.findViewById(R.id.item_name);
            qty = itemView.findViewById(R.id.qty);
            price = itemView.findViewById(R.id.price);
            totalPrice = itemView.findViewById(R.id.total_price);


            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Nothing happens on a tap until setClickListener has been called with a non-null
            // listener.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

}
