package com.drametia.boozapp.stock.recyclerView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.drametia.boozapp.stock.R;
import com.drametia.boozapp.stock.dialog.SelectQuantityDialog;

import java.util.ArrayList;

/**
 * One row per variant that the stockist keeps, with its current stock. The add and remove buttons
 * open SelectQuantityDialog, which rewrites the row's stock after the server accepts the change.
 */
public class StockDetailsRecycler extends RecyclerView.Adapter<StockDetailsRecycler.ViewHolder> {

    /**
     * name, quantity and variantId are parallel by position.
     */
    private ArrayList<String> name, quantity, variantId;
    private LayoutInflater mInflater;

    // data is passed into the constructor
    public StockDetailsRecycler(Context context, ArrayList<String> name, ArrayList<String> quantity, ArrayList<String> variantId) {
        this.mInflater = LayoutInflater.from(context);
        this.name = name;
        this.quantity = quantity;
        this.variantId = variantId;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recycler_stock_details, parent, false);
        return new ViewHolder(view);
    }

    // binds the name and stock, and the add and remove buttons
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.itemName.setText(name.get(position));
        holder.currentStock.setText(quantity.get(position));
        holder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectQuantity(view, "add", holder.currentStock, position);
            }
        });
        holder.div.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectQuantity(view, "div", holder.currentStock, position);
            }
        });
    }

    private void selectQuantity(View view, String flag, TextView currentStock, int position) {
        SelectQuantityDialog selectQuantityDialog = new SelectQuantityDialog(variantId.get(position), flag, currentStock.getText().toString(), currentStock);
        selectQuantityDialog.show(((FragmentActivity) view.getContext()).getSupportFragmentManager(), "PopUpOtpVerification");
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return name.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView itemName, currentStock;
        ImageView add, div;

        ViewHolder(View itemView) {
            super(itemView);
            itemName = itemView.findViewById(R.id.item_name);
            currentStock = itemView.findViewById(R.id.current_stock);
            add = itemView.findViewById(R.id.add);
            div = itemView.findViewById(R.id.div);
        }
    }
}
