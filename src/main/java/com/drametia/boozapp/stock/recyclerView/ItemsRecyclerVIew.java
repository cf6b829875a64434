package com.drametia.boozapp.stock.recyclerView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drametia.boozapp.stock.R;

import java.util.ArrayList;

/**
 * A plain list of names, each with a quantity beside it. Rows make no network calls.
 */
public class ItemsRecyclerVIew extends RecyclerView.Adapter<ItemsRecyclerVIew.ViewHolder> {

    /**
     * name and qty are parallel by position. The row count comes from name, so qty must be at
     * least as long or binding throws IndexOutOfBoundsException.
     */
    private ArrayList<String> name, qty;
    private LayoutInflater mInflater;
    private ItemsRecyclerVIew.ItemClickListener mClickListener;

    // data is passed into the constructor
    public ItemsRecyclerVIew(Context context, ArrayList<String> data, ArrayList<String> qty) {
        this.mInflater = LayoutInflater.from(context);
        this.name = data;
        this.qty = qty;
    }

    // inflates the row layout from xml when needed
    @Override
    public ItemsRecyclerVIew.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recycler_items, parent, false);
        return new ItemsRecyclerVIew.ViewHolder(view);
    }

    // binds the data to the text view in each row
    @Override
    public void onBindViewHolder(ItemsRecyclerVIew.ViewHolder holder, int position) {

        holder.itemName.setText(name.get(position));
        holder.qty.setText(qty.get(position));


    }


    // total number of rows
    @Override
    public int getItemCount() {
        return name.size();
    }


    // allows clicks events to be caught
    public void setClickListener(ItemsRecyclerVIew.ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView itemName, qty;
        ViewHolder(View itemView) {
            super(itemView);
            itemName = itemView.findViewById(R.id.item_name);
            qty = itemView.findViewById(R.id.qty);


            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return NO_POSITION (-1) while the row is being removed. The
            // listener receives that value unchanged.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }

    }


}
