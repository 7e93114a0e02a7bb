/*
 * Shows ScoreItems as checkable rows that all start selected, and keeps the selection in a boolean
 * array that runs parallel to the item list. Clicking a row toggles its checkbox, stores the new
 * state and reports the recounted total to the listener. getSelectedSweepAngle and
 * getSelectedItems read the same array to turn the selection into an arc size and a sublist.
 */
package com.pribeno.optimizer.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pribeno.optimizer.R;
import com.pribeno.optimizer.app.mod.ScoreItem;
import com.pribeno.optimizer.clean.ui.adp.holder.SelectableItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SelectableItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ScoreItem> items;
    /**
     * Sized once from the list passed in, so the list must not change length afterwards, or the
     * index-based lookups go out of step.
     */
    private boolean[] selectedFlags;
    private SelectionListener selectionListener;

    public SelectableItemAdapter(List<ScoreItem> items) {
        this.items = items;
        selectedFlags = new boolean[items.size()];
        for (int i = 0; i < items.size(); i++) {
            selectedFlags[i] = true;
        }
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
        // Reports the full length at once, which matches the all-selected start. The listener is
        // called right away, so it must not be null.
        listener.onSelectionChanged(selectedFlags.length);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new SelectableItemViewHolder(inflater.inflate(R.layout.item_selectable_score_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final SelectableItemViewHolder itemHolder = (SelectableItemViewHolder) holder;
        ScoreItem item = items.get(position);
        itemHolder.iconView.setImageDrawable(item.getIcon());
        itemHolder.nameView.setText(item.getName());
        itemHolder.checkBox.setChecked(selectedFlags[position]);
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemHolder.checkBox.toggle();
                // The stored flag is read back from the checkbox after the toggle, so the view and
                // the array agree.
                selectedFlags[position] = itemHolder.checkBox.isChecked();
                if (selectionListener != null) {
                    // Recounts from scratch on every click. For example, five items with two
                    // unchecked report 3.
                    int selectedCount = 0;
                    for (int i = 0; i < selectedFlags.length; i++) {
                        if (selectedFlags[i]) {
                            selectedCount++;
                        }
                    }
                    selectionListener.onSelectionChanged(selectedCount);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public int getSelectedSweepAngle() {
        double sum = 0f;
        for (int i = 0; i < items.size(); i++) {
            if (selectedFlags[i]) {
                // score as a fraction of 100, mapped to degrees
                sum += items.get(i).getScore() * 0.009999999776482582 * 360.0;
            }
        }
        // For example, a single selected score of 10 gives about 36 degrees. The int cast
        // truncates the sum, and an empty selection or all-zero scores still return 1.
        return Math.max(1, (int) sum);
    }

    public List<ScoreItem> getSelectedItems() {
        List<ScoreItem> result = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (selectedFlags[i]) {
                result.add(items.get(i));
            }
        }
        return result;
    }

    public interface SelectionListener {
        void onSelectionChanged(int selectedCount);
    }

}
