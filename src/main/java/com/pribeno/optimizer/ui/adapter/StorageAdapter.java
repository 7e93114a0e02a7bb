/*
 * Lists two fixed rows in a RecyclerView: the free and total space of the data partition, and of
 * RAM. read() fills two parallel arrays at the moment it is called, with index 0 from StatFs on
 * the data directory and index 1 from ActivityManager's memory info. onBindViewHolder then formats
 * the pair for each position. The figures do not update by themselves: the constructor reads them
 * once, and refresh() must be called to read again and redraw every row.
 */
package com.pribeno.optimizer.ui.adapter;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pribeno.optimizer.R;
import com.pribeno.optimizer.util.FormatUtils;

/**
 * The Storage tab's list: internal storage and memory, each with used/total and a usage bar.
 * refresh() reads both again.
 */
public class StorageAdapter extends RecyclerView.Adapter<StorageAdapter.ViewHolder> {

    private final Context context;
    /**
     * Row order is fixed by this array: position 0 is storage and position 1 is memory, matching
     * the indexes read() writes, and its length is the item count.
     */
    private final int[] titles = {R.string.storage_internal, R.string.storage_memory};
    private final long[] available = new long[2];
    private final long[] total = new long[2];

    public StorageAdapter(Context context) {
        this.context = context;
        read();
    }

    public void refresh() {
        // Reads first so that the rebind which notifyDataSetChanged triggers sees the new numbers.
        read();
        notifyDataSetChanged();
    }

    private void read() {
        // Available bytes count only the space an app may use, so they can be less than the
        // partition's free space.
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        available[0] = statFs.getAvailableBytes();
        total[0] = statFs.getTotalBytes();
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        available[1] = memoryInfo.availMem;
        // Both memory values are in bytes, like the storage ones, so one formatter serves both
        // rows.
        total[1] = memoryInfo.totalMem;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_storage, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.titleText.setText(titles[position]);
        holder.usageText.setText(FormatUtils.formatUsage(context, available[position], total[position]));
        holder.progressBar.setProgress(FormatUtils.usagePercent(available[position], total[position]));
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView titleText;
        final TextView usageText;
        final ProgressBar progressBar;

        ViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.storage_title);
            usageText = itemView.findViewById(R.id.storage_usage);
            progressBar = itemView.findViewById(R.id.storage_progress);
        }
    }
}
