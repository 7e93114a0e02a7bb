// Stand-in for thoughtbot's expandable-recycler-view's ExpandableGroup (com.thoughtbot.expandablerecyclerview,
// not served by a registry): a titled group of child items.
package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

/**
 * It is not Parcelable and lacks getItemCount, unlike thoughtbot's class.
 */
public class ExpandableGroup<T> {

    private final String title;
    private final List<T> items;

    public ExpandableGroup(String title, List<T> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    /** The group's children. */
    public List<T> getItems() {
        return items;
    }
}
