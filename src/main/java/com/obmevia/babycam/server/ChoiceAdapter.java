/*
 * Binds a list of strings to rows inflated from choice_item, showing the row at selectedPosition
 * in bold and the others in normal weight. A click on a row is passed to the listener as that
 * row's adapter position, and setSelectedPosition re-binds the old and new rows so the bold moves.
 */
package com.obmevia.babycam.server;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obmevia.babycam.R;

import java.util.List;

public class ChoiceAdapter extends RecyclerView.Adapter<ChoiceAdapter.TextViewHolder>
{
    public final List<String> items;
    public final Context context;
    /**
     * Starts at NO_POSITION, so no row is bold until setSelectedPosition is called.
     */
    public int selectedPosition = RecyclerView.NO_POSITION; // Posición seleccionada
    public final Typeface typeface;

    public static class TextViewHolder extends RecyclerView.ViewHolder
    {
        public TextView textView;

        public TextViewHolder(@NonNull View v)
        {
            super(v);
            textView = v.findViewById(android.R.id.text1);
        }
    }

    public ChoiceAdapter(Context ctx, List<String> items)
    {
        this.context = ctx;
        this.items = items;
        // Loaded once here and reused on every bind, with only the style switched.
        typeface = ResourcesCompat.getFont(ctx, R.font.montserrat);
    }

    public final void onItemClicked(TextViewHolder holder, View v)
    {
        // The position is read at click time rather than bind time, so it stays right after rows
        // move; it can be NO_POSITION if the row was removed. With no listener the click is
        // dropped.
        if (listener != null)
            listener.onItemClick(holder.getBindingAdapterPosition());
    }

    @Override
    public void onBindViewHolder(@NonNull TextViewHolder holder, int position)
    {
        holder.textView.setText(items.get(position));
        // Both branches are needed because holders are recycled; without the normal branch a
        // reused holder could stay bold.
        if (position == selectedPosition) {
            holder.textView.setTypeface(typeface, Typeface.BOLD);
        } else {
            holder.textView.setTypeface(typeface, Typeface.NORMAL);
        }
        holder.itemView.setOnClickListener(v -> onItemClicked(holder, v));
    }

    @NonNull
    @Override
    public ChoiceAdapter.TextViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.choice_item, parent, false);
        return new TextViewHolder(view);
    }

    public interface OnItemClickListener
    {
        void onItemClick(int position);
    }

    public OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        this.listener = listener;
    }

    public void setSelectedPosition(int selectedPosition)
    {
        int previousSelectedPosition = this.selectedPosition;

        this.selectedPosition = selectedPosition;

        // Re-binding the previous row clears its bold and re-binding the new one adds it;
        // selecting the same row again notifies it twice.
        notifyItemChanged(previousSelectedPosition);
        notifyItemChanged(this.selectedPosition);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }
}
