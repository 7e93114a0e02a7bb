/*
 * Binds an expandable junk list in which each group is a MultiCheckJunkTypeItem and each child a
 * BaseJunkInfo, shown with a name, a formatted size and a checkbox. Checked state is read from
 * those model objects on every bind and copied to the checkbox. A checkbox tap writes the new
 * state to the model, refreshes the affected rows with a payload, and posts a
 * JunkSelectionChangedEvent. The group's expanded flag, kept in step by the listener set in the
 * constructor, tells a group tap whether there are child rows to refresh.
 */
package com.pribeno.optimizer.ui.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pribeno.optimizer.app.mod.jk.type.BaseJunkInfo;
import com.pribeno.optimizer.app.ui.adp.items.MultiCheckJunkTypeItem;
import com.pribeno.optimizer.event.JunkSelectionChangedEvent;
import com.pribeno.optimizer.app.ui.adp.holder.JunkChildViewHolder;
import com.pribeno.optimizer.app.ui.adp.holder.JunkGroupViewHolder;
import com.pribeno.optimizer.util.FileSizeUtil;
import com.thoughtbot.expandablecheckrecyclerview.CheckableChildRecyclerViewAdapter;
import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;
import com.thoughtbot.expandablecheckrecyclerview.viewholders.CheckableChildViewHolder;
import com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePalApplication;

public class JunkTypeAdapter extends CheckableChildRecyclerViewAdapter {
    /**
     * Each group in the list must be a MultiCheckJunkTypeItem, since the listener and the group
     * bind cast to it.
     */
    public JunkTypeAdapter(List list) {
        super(list);
        // Track the expanded state on each group item
        setOnGroupExpandCollapseListener(new GroupExpandCollapseListener() {
            @Override
            public void onGroupExpanded(ExpandableGroup group) {
                ((MultiCheckJunkTypeItem) group).expanded = true;
            }

            @Override
            public void onGroupCollapsed(ExpandableGroup group) {
                ((MultiCheckJunkTypeItem) group).expanded = false;
            }
        });
    }

    // Library callbacks forward to the typed implementations below.
    @Override
    public void onBindCheckChildViewHolder(CheckableChildViewHolder holder, int flatPosition, CheckedExpandableGroup group, int childIndex) {
        bindChildViewHolder((JunkChildViewHolder) holder, flatPosition, group, childIndex);
    }

    @Override
    public void onBindGroupViewHolder(GroupViewHolder holder, int flatPosition, ExpandableGroup group) {
        bindGroupViewHolder((JunkGroupViewHolder) holder, flatPosition, group);
    }

    @Override
    public CheckableChildViewHolder onCreateCheckChildViewHolder(ViewGroup parent, int viewType) {
        return JunkTypeAdapter.this.createChildViewHolder(parent, viewType);
    }

    @Override
    public GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        return JunkTypeAdapter.this.createGroupViewHolder(parent, viewType);
    }

    public JunkChildViewHolder createChildViewHolder(ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(2131427471, parent, false);
        return new JunkChildViewHolder(listItem);
    }

    public void bindChildViewHolder(final JunkChildViewHolder holder, final int flatPosition, CheckedExpandableGroup group, final int childIndex) {
        // attachView hands the row's root view to the junk model before its fields are bound.
        final BaseJunkInfo junkInfo = (BaseJunkInfo) group.getItems().get(childIndex);
        junkInfo.attachView(holder.rootView);
        holder.nameText.setText(junkInfo.getName());
        // The size is formatted with LitePal's application context, while the group bind uses the
        // row's context.
        holder.sizeText.setText(FileSizeUtil.formatSize(LitePalApplication.getContext(), junkInfo.getSize()));
        holder.checkBox.setChecked(junkInfo.isChecked());
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("COCO", "flatPosition:" + flatPosition + ", childIndex:" + childIndex);
                // The click has already toggled the box, so isChecked is the new state. Children
                // follow their group row directly, so the row's position now, less childIndex + 1,
                // is the group: child 2 at flat 6 belongs to the group at 3. A non-empty payload
                // lets RecyclerView's default animator reuse the holder instead of cross-fading.
                junkInfo.setChecked(holder.checkBox.isChecked());
                // Refresh the parent group row
                notifyItemChanged(holder.getAdapterPosition() - childIndex - 1, new Object());
                EventBus.getDefault().post(new JunkSelectionChangedEvent());
            }
        });
    }

    public JunkGroupViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(2131427473, parent, false);
        return new JunkGroupViewHolder(listItem);
    }

    public void bindGroupViewHolder(final JunkGroupViewHolder holder, final int position, final ExpandableGroup group) {
        final MultiCheckJunkTypeItem item = (MultiCheckJunkTypeItem) group;
        holder.titleText.setText(item.getTitle());
        holder.countText.setText(holder.itemView.getContext().getString(2131689714, item.getChildCount()));
        holder.sizeText.setText(FileSizeUtil.formatSize(holder.itemView.getContext(), item.getTotalSize()));
        // The group box mirrors item.isChecked(), so the group refresh fired by a child tap shows
        // the updated state.
        holder.checkBox.setChecked(item.isChecked());
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets every child to the box's new state, whether or not the group is expanded.
                for (BaseJunkInfo info : item.children) {
                    info.setChecked(holder.checkBox.isChecked());
                }
                // Collapsed children have no rows to refresh. A group now at 3 with 4 children
                // refreshes rows 4 to 7.
                if (item.expanded) {
                    notifyItemRangeChanged(holder.getAdapterPosition() + 1, item.getChildCount(), new Object());
                }
                EventBus.getDefault().post(new JunkSelectionChangedEvent());
            }
        });
    }

    @Override
    public void updateChildrenCheckState(int firstChildFlattenedIndex, int numChildren) {
        // Not used by this adapter.
    }
}
