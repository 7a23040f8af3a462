// Stand-in for BadgeView (q.rorbin.badgeview), which no registry serves: a number badge bound to a view.
package q.rorbin.badgeview;

import android.view.View;

public interface Badge {
    /** Shows the number (over 99 as "99+"); 0 or less hides the badge. */
    Badge setBadgeNumber(int number);

    int getBadgeNumber();

    /** Draws the badge over target. */
    Badge bindTarget(View target);

    View getTargetView();

    /** Where on the target the badge sits, a Gravity combination (default END|TOP). */
    Badge setBadgeGravity(int gravity);

    /** Outline of the badge; width in dp when isDpValue, else in pixels. */
    Badge stroke(int color, float width, boolean isDpValue);

    Badge setOnDragStateChangedListener(OnDragStateChangedListener listener);

    interface OnDragStateChangedListener {
        int STATE_START = 1, STATE_DRAGGING = 2, STATE_DRAGGING_OUT_OF_RANGE = 3, STATE_CANCELED = 4,
                STATE_SUCCEED = 5;

        void onDragStateChanged(int dragState, Badge badge, View targetView);
    }
}
