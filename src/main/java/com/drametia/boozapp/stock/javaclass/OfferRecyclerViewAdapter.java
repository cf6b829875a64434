/*
 * Shows offers as rows made of a name, a flat discount, a code and an expiry, each read by row
 * position from parallel lists. A tap on a row goes to the listener set through setClickListener,
 * if one is set.
 */
package com.drametia.boozapp.stock.javaclass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drametia.boozapp.stock.R;

import java.util.ArrayList;

public class OfferRecyclerViewAdapter extends RecyclerView.Adapter<OfferRecyclerViewAdapter.ViewHolder> {

    private ArrayList<String> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    /**
     * percent, code and exp are indexed by row position alongside mData. Each must hold at least
     * as many entries as mData, or binding throws IndexOutOfBoundsException.
     */
    private ArrayList<String> percent;
    private ArrayList<String> code;
    private String id;
    private ArrayList<String> exp;

    // data is passed into the constructor
    public OfferRecyclerViewAdapter(Context context, ArrayList<String> data, ArrayList<String> percent, ArrayList<String> code, ArrayList<String> exp) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.percent = percent;
        this.code = code;
        this.exp = exp;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recycler_view_offer, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.text.setText(mData.get(position));
        // Wraps each raw value in fixed text. For example, percent "20%" and code "SAVE20" become
        // "Get Flat 20% Discount" and "Use Code SAVE20", so any percent sign must come with the
        // value itself.
        holder.percent.setText("Get Flat "+ percent.get(position)+ " Discount");
        holder.code.setText("Use Code "+ code.get(position));
        holder.exp.setText("Expires On " + exp.get(position));
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // The row count comes from mData alone, so longer companion lists are never fully shown.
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
        TextView text;
        TextView percent;
        TextView code;
        TextView exp;

        ViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
            percent = itemView.findViewById(R.id.percent);
            code = itemView.findViewById(R.id.code);
            exp = itemView.findViewById(R.id.exp);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION if the row is being removed when
            // it is tapped, and the listener receives that value unchanged.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }
}
