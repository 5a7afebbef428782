/*
 * Shows a list of strings in a RecyclerView, one TextView row per string, and passes row taps to
 * an optional listener as the tapped position.
 */
package com.obmevia.babycam.wifiDirect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obmevia.babycam.R;

import java.util.List;

public class StringListAdapter extends RecyclerView.Adapter<StringListAdapter.ItemViewHolder> {

    public final Context context;
    public final List<String> items;
    public OnItemClickListener listener; // Click listener

    public StringListAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself, and parent is still
        // passed so the row's layout params apply.
        View v = LayoutInflater.from(context).inflate(R.layout.item_layout, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        holder.text.setText(items.get(position));

        holder.itemView.setOnClickListener(v -> {
            // The listener is read at tap time, so setListener works even after rows are bound.
            if (listener != null) {
                // The position is read at tap time rather than captured, since the bound position
                // can go stale. It can be RecyclerView.NO_POSITION (-1), which is passed on
                // unchanged.
                listener.onItemClick(holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView text;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            // item_layout must contain a view with android.R.id.text1, otherwise text is null and
            // binding throws.
            text = itemView.findViewById(android.R.id.text1);
        }
    }

    // Define an interface for item clicks
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    // Setter method for the listener
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
