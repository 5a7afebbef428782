/*
 * Shows a bottom sheet listing the recent devices saved in AppPreferences. Tapping a row passes
 * that entry's stored fields to the parent ClientConnectionFragment's connectTo and closes the
 * sheet; the delete icon removes the row and saves the shortened list. The adapter changes the
 * loaded list in place, so what is saved is the same list the sheet shows.
 */
package com.obmevia.babycam.client;

import com.obmevia.babycam.R;
import unnamed.AppPreferences;
import unnamed.CrashHandler;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class DeviceRecentsBottomSheetFragment extends BottomSheetDialogFragment {
    /**
     * Receives the tapped entry and its adapter position at the moment of the click.
     */
    public interface RecentClickListener { void onRecentClick(com.obmevia.babycam.domain.DeviceRecent recent, int position); }
    @Override
    public final android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        android.view.View view = inflater.inflate(R.layout.bottom_sheet_layout, container, false);
        // Any setup failure is recorded and the inflated view is still returned, giving an empty
        // sheet rather than a crash.
        try {
            java.util.ArrayList<com.obmevia.babycam.domain.DeviceRecent> recents = AppPreferences.getRecents();
            androidx.recyclerview.widget.RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
            requireContext();
            androidx.recyclerview.widget.LinearLayoutManager layoutManager = new androidx.recyclerview.widget.LinearLayoutManager(requireContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new unnamed.LastItemSkippingDivider(requireContext(), layoutManager.getOrientation()));
            RecentsAdapter adapter = new RecentsAdapter(requireContext(), recents);
            adapter.listener = (recent, position) -> {
                // Precondition: the sheet must be shown as a child of a ClientConnectionFragment,
                // or this cast fails when a row is tapped.
                ClientConnectionFragment fragment = (ClientConnectionFragment) getParentFragment();
                fragment.connectTo(recent.getIp(),recent.getName(),recent.getUuid(),recent.getType(),recent.getUrl(),recent.getAppId());
                dismiss();
            };
            recyclerView.setAdapter(adapter);
        } catch (Throwable exception) { CrashHandler.recordError(exception); }
        return view;
    }
    public static final class RecentsAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<RecentsAdapter.RecentViewHolder> {
        public final android.content.Context context;
        /**
         * The same list the fragment loaded; deletions change it directly before it is saved.
         */
        public final java.util.ArrayList<com.obmevia.babycam.domain.DeviceRecent> recents;
        /**
         * Set after construction; it must be set before any row is tapped, as the click handler
         * calls it without a null check.
         */
        public RecentClickListener listener;
        public RecentsAdapter(android.content.Context context, java.util.ArrayList<com.obmevia.babycam.domain.DeviceRecent> recents) {
            this.context = context;
            this.recents = recents;
        }
        @Override
        public final RecentViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
            android.view.View view = android.view.LayoutInflater.from(context)
                    .inflate(R.layout.list_item_device_recent, parent, false);
            return new RecentViewHolder(view);
        }
        @Override
        public final void onBindViewHolder(RecentViewHolder holder, int position) {
            com.obmevia.babycam.domain.DeviceRecent recent = recents.get(position);
            holder.nameView.setText(recent.getName());
            // Both handlers read the position at click time, not the bound one, because deletions
            // shift rows without rebinding them. Example: after deleting row 0 of A, B, C, a tap
            // on B reads position 0 and gets B.
            holder.itemView.setOnClickListener(v -> {
                int clicked = holder.getAdapterPosition();
                // NO_POSITION is returned while the row is being removed or a layout is pending,
                // so the tap is ignored.
                if (clicked == androidx.recyclerview.widget.RecyclerView.NO_POSITION) return;
                listener.onRecentClick(recents.get(clicked), clicked);
            });
            holder.deleteButton.setOnClickListener(v -> {
                int removed = holder.getAdapterPosition();
                if (removed == androidx.recyclerview.widget.RecyclerView.NO_POSITION) return;
                // The list shrinks first, then the view is told, then the whole remaining list is
                // written back to preferences.
                recents.remove(removed);
                notifyItemRemoved(removed);
                AppPreferences.setRecents(recents);
            });
        }
        @Override public final int getItemCount() { return recents.size(); }
        public static final class RecentViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
            public final android.widget.TextView nameView;
            public final android.widget.ImageView deleteButton;
            public RecentViewHolder(android.view.View itemView) {
                super(itemView);
                // Both views are looked up once per row view, by the platform text1 id and the
                // delete icon id.
                nameView = itemView.findViewById(android.R.id.text1);
                deleteButton = itemView.findViewById(R.id.image_delete);
            }
        }
    }
}
