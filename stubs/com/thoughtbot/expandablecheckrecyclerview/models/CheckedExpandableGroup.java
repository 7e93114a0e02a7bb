// Stand-in for thoughtbot's expandable-check-recycler-view: a group whose children can be checked.
package com.thoughtbot.expandablecheckrecyclerview.models;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

/**
 * It keeps no check state, unlike thoughtbot's abstract class, which tracks selected children.
 */
public class CheckedExpandableGroup<T> extends ExpandableGroup<T> {

    public CheckedExpandableGroup(String title, List<T> items) {
        super(title, items);
    }
}
