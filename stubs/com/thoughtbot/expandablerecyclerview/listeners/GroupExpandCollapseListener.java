// Stand-in for thoughtbot's expandable-recycler-view's GroupExpandCollapseListener: told when a group
// is expanded (onGroupExpanded) or collapsed (onGroupCollapsed).
package com.thoughtbot.expandablerecyclerview.listeners;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

public interface GroupExpandCollapseListener {

    void onGroupExpanded(ExpandableGroup group);

    void onGroupCollapsed(ExpandableGroup group);
}
