package com.drametia.boozapp.stock.javaclass;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.drametia.boozapp.stock.R;
import com.drametia.boozapp.stock.activity.ManageInventoryActivity;
import com.drametia.boozapp.utility.MyApplication;

import java.util.ArrayList;

/**
 * One row per category with its name and photo. A tap opens ManageInventoryActivity for that
 * category, handing on the screen's "key".
 */
public class SubCategoryRecyclerViewAdapter extends RecyclerView.Adapter<SubCategoryRecyclerViewAdapter.ViewHolder> {

    private ArrayList<String> mData, photo, id;
    private LayoutInflater mInflater;
    private String key;
    private RequestQueue requestQueue;

    // data is passed into the constructor
    public SubCategoryRecyclerViewAdapter(Context context, String key, ArrayList<String> data, ArrayList<String> photo, ArrayList<String> id) {
        this.mInflater = LayoutInflater.from(context);
        this.key = key;
        this.mData = data;
        this.photo = photo;
        this.id = id;
        this.requestQueue = MyApplication.getRequestQueue();
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recycler_sub_category, parent, false);
        return new ViewHolder(view);
    }

    // binds the name, loads the photo, and opens the category on a tap
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.name.setText(mData.get(position));
        holder.photo.setImageDrawable(null);
        requestQueue.add(new ImageRequest(photo.get(position), new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                // A holder rebound to another row since this request went out keeps that row's photo.
                if (holder.getAdapterPosition() == position) holder.photo.setImageBitmap(bitmap);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, null));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), ManageInventoryActivity.class);
                intent.putExtra("pid", id.get(position));
                intent.putExtra("key", key);
                view.getContext().startActivity(intent);
            }
        });
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView photo;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            photo = itemView.findViewById(R.id.photo);
        }
    }
}
