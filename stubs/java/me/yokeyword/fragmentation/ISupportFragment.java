// Stand-in for Fragmentation (me.yokeyword.fragmentation), which no registry serves:
// what a screen fragment offers to SupportActivity and to other screens.
package me.yokeyword.fragmentation;

public interface ISupportFragment {
    /** Called each time the fragment becomes visible to the user. */
    void onSupportVisible();

    /** Called each time the fragment stops being visible to the user. */
    void onSupportInvisible();

    boolean isSupportVisible();
}
