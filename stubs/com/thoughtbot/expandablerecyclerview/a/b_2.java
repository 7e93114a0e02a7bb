// Stand-in for thoughtbot's expandable-recycler-view (obfuscated listener name the app calls):
// told when a group is expanded (a) or collapsed (b).
package com.thoughtbot.expandablerecyclerview.a;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

public interface b_2 {

    void a(ExpandableGroup group);

    void b(ExpandableGroup group);
}
