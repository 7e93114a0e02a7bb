/*
 * Groups one type's junk items for the checkable expandable list and totals them. Every sum walks
 * the children list on each call, so the totals always match the items' current sizes and checked
 * state. No sum is cached.
 */
package com.pribeno.optimizer.app.ui.adp.items;

import com.pribeno.optimizer.app.mod.jk.type.BaseJunkInfo;
import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;

import java.util.List;

/**
 * One junk type in the junk list: its title, its items, and whether its rows are shown.
 */
public class MultiCheckJunkTypeItem extends CheckedExpandableGroup<BaseJunkInfo> {

    public boolean expanded;
    /**
     * The same list handed to the superclass, kept so the sums below can walk it.
     */
    public List<BaseJunkInfo> children;

    public MultiCheckJunkTypeItem(String title, List<BaseJunkInfo> children) {
        super(title, children);
        this.children = children;
    }

    public int getChildCount() {
        return children.size();
    }

    /** Bytes of all the items. */
    public long getTotalSize() {
        // Summed in a long so totals above 2 GB do not overflow; for example, items of 300 and 700
        // bytes give 1000.
        long total = 0;
        for (BaseJunkInfo info : children) {
            total += info.getSize();
        }
        return total;
    }

    /** Bytes of the checked items. */
    public long getCheckedSize() {
        // Only checked items count; for example, a checked 300 and an unchecked 700 give 300.
        long total = 0;
        for (BaseJunkInfo info : children) {
            if (info.isChecked()) {
                total += info.getSize();
            }
        }
        return total;
    }

    /** True when every item is checked. */
    public boolean isChecked() {
        // An empty group has no unchecked item, so it counts as checked.
        for (BaseJunkInfo info : children) {
            if (!info.isChecked()) {
                return false;
            }
        }
        return true;
    }
}
