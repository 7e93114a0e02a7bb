// Stand-in for thoughtbot's expandable-check-recycler-view's CheckableChildRecyclerViewAdapter (the
// adapter the app extends): lists each group's row followed, while it is expanded, by its children's rows;
// a tap on a group row expands or collapses it and tells the listener.
package com.thoughtbot.expandablecheckrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;
import com.thoughtbot.expandablecheckrecyclerview.viewholders.CheckableChildViewHolder;
import com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

/**
 * This adapter is not generic, unlike thoughtbot's, which is typed by its group and child view
 * holders and keeps check state through its groups.
 */
public abstract class CheckableChildRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_CHILD = 1;
    private static final int TYPE_GROUP = 2;

    private final List<? extends ExpandableGroup> groups;
    /**
     * Expanded state lives only in this array and starts all collapsed; thoughtbot's adapter can
     * save and restore it through onSaveInstanceState.
     */
    private final boolean[] expanded;
    private GroupExpandCollapseListener listener;

    public CheckableChildRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
        this.expanded = new boolean[groups.size()];
    }

    /** Sets the expand/collapse listener. */
    public void setOnGroupExpandCollapseListener(GroupExpandCollapseListener listener) {
        this.listener = listener;
    }

    public abstract void onBindCheckChildViewHolder(CheckableChildViewHolder holder, int flatPosition, CheckedExpandableGroup group, int childIndex);

    public abstract void onBindGroupViewHolder(GroupViewHolder holder, int flatPosition, ExpandableGroup group);

    public abstract CheckableChildViewHolder onCreateCheckChildViewHolder(ViewGroup parent, int viewType);

    public abstract GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType);

    /** A hook that subclasses may override; the stand-in itself never calls it. */
    public void updateChildrenCheckState(int firstChildFlattenedIndex, int numChildren) {
    }

    /** {group index, child index or -1 for the group row} of a flat position. */
    private int[] unflatten(int flatPosition) {
        int position = flatPosition;
        for (int g = 0; g < groups.size(); g++) {
            if (position == 0) {
                return new int[]{g, -1};
            }
            position--;
            int shown = expanded[g] ? groups.get(g).getItems().size() : 0;
            if (position < shown) {
                return new int[]{g, position};
            }
            position -= shown;
        }
        throw new IndexOutOfBoundsException("position " + flatPosition);
    }

    @Override
    public int getItemCount() {
        int count = groups.size();
        for (int g = 0; g < groups.size(); g++) {
            if (expanded[g]) {
                count += groups.get(g).getItems().size();
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return unflatten(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_CHILD) {
            return onCreateCheckChildViewHolder(parent, viewType);
        }
        final GroupViewHolder holder = onCreateGroupViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    toggleGroup(unflatten(position)[0]);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = unflatten(position);
        ExpandableGroup group = groups.get(at[0]);
        if (at[1] < 0) {
            onBindGroupViewHolder((GroupViewHolder) holder, position, group);
        } else {
            onBindCheckChildViewHolder((CheckableChildViewHolder) holder, position, (CheckedExpandableGroup) group, at[1]);
        }
    }

    /**
     * Expands a collapsed group or collapses an expanded one. Every row is bound again, so the
     * positions the rows were bound with stay right.
     */
    private void toggleGroup(int groupIndex) {
        expanded[groupIndex] = !expanded[groupIndex];
        // Every row is rebound, where thoughtbot's adapter inserts or removes only the group's
        // child rows.
        notifyDataSetChanged();
        if (listener != null) {
            if (expanded[groupIndex]) {
                listener.onGroupExpanded(groups.get(groupIndex));
            } else {
                listener.onGroupCollapsed(groups.get(groupIndex));
            }
        }
    }
}
