// Stand-in for Fragmentation's swipe-back module (me.yokeyword.fragmentation_swipeback), which no
// registry serves. The edge-swipe gesture is not provided: Back and pop() close the screen.
package me.yokeyword.fragmentation_swipeback;

import android.view.View;

import me.yokeyword.fragmentation.SupportFragment;

public class SwipeBackFragment extends SupportFragment {

    /** Returns the view to use as onCreateView's result; here the view itself. */
    public View attachToSwipeBack(View view) {
        return view;
    }
}
