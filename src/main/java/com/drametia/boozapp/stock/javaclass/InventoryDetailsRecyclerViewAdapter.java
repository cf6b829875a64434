package com.drametia.boozapp.stock.javaclass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.drametia.boozapp.stock.R;
import com.drametia.boozapp.stock.dialog.ProductDetails;
import com.drametia.boozapp.stock.recyclerView.InventoryDetailsRecyclerView;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;

/**
 * One row per variant of a product, labelled with its MRP and selling price, with a switch that is
 * on where the stockist's variant is active. Turning it on asks for the selling price and stock in
 * ProductDetails; turning it off takes the variant out of the inventory.
 */
public class InventoryDetailsRecyclerViewAdapter extends RecyclerView.Adapter<InventoryDetailsRecyclerViewAdapter.ViewHolder> {

    private ArrayList<String> variant, price, vId, active, sellingPrice;
    private LayoutInflater mInflater;

    // data is passed into the constructor
    public InventoryDetailsRecyclerViewAdapter(Context context, ArrayList<String> variant, ArrayList<String> price, ArrayList<String> vId,
                                               ArrayList<String> active, ArrayList<String> sellingPrice) {
        this.mInflater = LayoutInflater.from(context);
        this.variant = variant;
        this.price = price;
        this.vId = vId;
        this.active = active;
        this.sellingPrice = sellingPrice;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recycler_inventory_details, parent, false);
        return new ViewHolder(view);
    }

    // binds the label and the switch in each row
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // the same label that ProductDetails writes back after a save
        holder.itemName.setText(variant.get(position) + " Kg MRP -RS." + price.get(position) + " SP -RS." + sellingPrice.get(position));
        holder.switchButton.setChecked(active.get(position).equals("Yes"));
        holder.switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    ProductDetails productDetails = new ProductDetails(vId.get(position), price.get(position), variant.get(position),
                            price.get(position), holder.switchButton, holder.itemName);
                    productDetails.show(((FragmentActivity) view.getContext()).getSupportFragmentManager(), "PopUpOtpVerification");
                } else {
                    InventoryDetailsRecyclerView.inventoryStatus(view, holder.progressBar, vId.get(position));
                }
            }
        });
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return variant.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView itemName;
        SwitchButton switchButton;
        ProgressBar progressBar;

        ViewHolder(View itemView) {
            super(itemView);
            itemName = itemView.findViewById(R.id.item_name);
            switchButton = itemView.findViewById(R.id.tswitch);
            progressBar = itemView.findViewById(R.id.progress_ber);
        }
    }
}
