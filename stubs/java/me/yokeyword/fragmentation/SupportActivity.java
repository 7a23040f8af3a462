// Stand-in for Fragmentation (me.yokeyword.fragmentation), which no registry serves:
// an AppCompatActivity hosting a stack of screen fragments; Back pops a screen before finishing.
package me.yokeyword.fragmentation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class SupportActivity extends AppCompatActivity {

    /** Shows {@code fragment} as the first screen in {@code containerId}; it is a back-stack entry too. */
    public void loadRootFragment(int containerId, ISupportFragment fragment) {
        Stack.push(getSupportFragmentManager(), containerId, null, (Fragment) fragment);
    }

    /** The topmost fragment of {@code cls} in this activity's FragmentManager, or null. */
    public <T> T findFragment(Class<T> cls) {
        return Stack.find(getSupportFragmentManager(), cls);
    }

    /** Pops down to the last screen of {@code cls}, also removing it when {@code includeTarget}. */
    public void popTo(Class<?> cls, boolean includeTarget) {
        Stack.popTo(getSupportFragmentManager(), cls, includeTarget);
    }

    /** Pops the top screen. */
    public void pop() {
        Stack.pop(getSupportFragmentManager());
    }

    /**
     * Goes back one screen: a screen started inside a visible child fragment is popped first; else
     * the top screen is popped while the stack holds more than one; else the activity finishes.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        try {
            fm.executePendingTransactions();
        } catch (RuntimeException e) {
            Fragmentation.handle(e);
        }
        if (Stack.popVisibleChild(fm)) return;
        if (fm.getBackStackEntryCount() > 1) {
            Stack.pop(fm);
        } else {
            finish();
        }
    }
}
