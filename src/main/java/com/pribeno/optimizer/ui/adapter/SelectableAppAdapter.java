/*
 * Shows the running apps in a RecyclerView and keeps the user's picks on the RunningAppInfo
 * objects themselves, not in the views. Binding copies each app's selected flag into its row's
 * checkbox, and a tap on the row flips the checkbox and writes the new state back to that app. The
 * constructor, addItem and every tap then call notifySummary, which recounts the whole list and
 * hands the totals to the listener. getSelectedApps reads the same flags to return the picked
 * apps.
 */
package com.pribeno.optimizer.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribeno.optimizer.R;
import com.pribeno.optimizer.app.mod.mm.RunningAppInfo;
import com.pribeno.optimizer.util.FormatUtils;

import java.util.ArrayList;

/**
 * Running apps with a checkbox each. The selection is kept in each app's selected flag, and every
 * change is reported as item count, selected count and selected memory in bytes.
 */
public class SelectableAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held, not copied: the constructor keeps the caller's list, and addItem inserts into that
     * same list.
     */
    private ArrayList<RunningAppInfo> apps;
    private SelectionListener selectionListener;

    public SelectableAppAdapter(ArrayList<RunningAppInfo> apps, SelectionListener listener) {
        this.apps = apps;
        this.selectionListener = listener;
        // Sends the starting totals at once, so apps that arrive already selected are counted
        // before any tap.
        notifySummary();
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public void addItem(RunningAppInfo info) {
        // New apps go on top, where the list is scrolled to.
        apps.add(0, info);
        // Inserting at 0 shifts every row down by one, which is why the click handler looks up its
        // position at tap time instead of keeping the bound one.
        notifyItemInserted(0);
        notifySummary();
    }

    public ArrayList<RunningAppInfo> getSelectedApps() {
        // Walks the list in order, so the result keeps display order, and it is empty when nothing
        // is picked.
        ArrayList<RunningAppInfo> selected = new ArrayList<>();
        for (RunningAppInfo app : apps) {
            if (app.selected) {
                selected.add(app);
            }
        }
        return selected;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_selectable_app, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AppViewHolder appHolder = (AppViewHolder) holder;
        RunningAppInfo app = apps.get(position);
        app.loadIcon(appHolder.iconView);
        appHolder.nameView.setText(app.appName);
        // memorySize times 1024 gives bytes, the unit notifySummary also adds up; e.g. 2048
        // becomes 2,097,152. The long literal makes the product a long, so a large value cannot
        // wrap as an int.
        appHolder.sizeView.setText(FormatUtils.formatBytes(app.memorySize * 1024L));
        // Set on every bind because rows are recycled: without it a reused row would keep the
        // checkmark of the app it showed before.
        appHolder.checkBox.setChecked(app.selected);
        appHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time rather than using the position passed to bind, since addItem
                // may have moved this row since then; NO_POSITION means the row is not currently
                // placed, and the tap is dropped.
                int pos = appHolder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                // The checkbox is flipped first and the model copies its state, so the view and
                // the flag agree after the tap.
                appHolder.checkBox.toggle();
                apps.get(pos).selected = appHolder.checkBox.isChecked();
                notifySummary();
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Does nothing without a listener. Otherwise counts every selected app and sums its bytes;
     * e.g. two picked apps of 1000 and 3000 give a count of 2 and 4,096,000 bytes. The first
     * argument is the size of the whole list, picked or not.
     */
    private void notifySummary() {
        if (selectionListener == null) {
            return;
        }
        int count = 0;
        long totalSize = 0;
        for (RunningAppInfo app : apps) {
            if (app.selected) {
                count++;
                totalSize += app.memorySize * 1024L;
            }
        }
        selectionListener.onSummaryUpdated(apps.size(), count, totalSize);
    }

    public interface SelectionListener {
        void onSummaryUpdated(int recordCount, int packageCount, long totalSize);
    }

    /**
     * Looks up the row's four views once per inflated row, so binding only sets values.
     */
    static class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView sizeView;
        CheckBox checkBox;

        AppViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.app_icon);
            nameView = itemView.findViewById(R.id.app_name);
            sizeView = itemView.findViewById(R.id.app_size);
            checkBox = itemView.findViewById(R.id.app_check);
        }
    }
}
