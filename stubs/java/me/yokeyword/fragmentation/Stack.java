// Stand-in for Fragmentation (me.yokeyword.fragmentation), which no registry serves:
// back-stack operations shared by SupportActivity and SupportFragment. Every started screen is a
// back-stack entry named by its class name, so popTo can find it.
package me.yokeyword.fragmentation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

final class Stack {
    private Stack() {}

    static String nameOf(Object fragment) {
        return fragment.getClass().getName();
    }

    /** Adds {@code to} in {@code containerId}, hides {@code from} (if any) and records a back-stack entry. */
    static void push(FragmentManager fm, int containerId, Fragment from, Fragment to) {
        try {
            String name = nameOf(to);
            androidx.fragment.app.FragmentTransaction t = fm.beginTransaction().add(containerId, to, name);
            if (from != null) t.hide(from);
            t.addToBackStack(name).commitAllowingStateLoss();
        } catch (RuntimeException e) {
            Fragmentation.handle(e);
        }
    }

    static void pop(FragmentManager fm) {
        try {
            fm.popBackStack();
        } catch (RuntimeException e) {
            Fragmentation.handle(e);
        }
    }

    /** Pops down to the last entry of {@code cls}, also removing it when {@code includeTarget}. */
    static void popTo(FragmentManager fm, Class<?> cls, boolean includeTarget) {
        try {
            fm.popBackStack(cls.getName(), includeTarget ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
        } catch (RuntimeException e) {
            Fragmentation.handle(e);
        }
    }

    /** The topmost added fragment of {@code cls} in {@code fm}, or null. */
    static <T> T find(FragmentManager fm, Class<T> cls) {
        List<Fragment> list = fm.getFragments();
        for (int i = list.size() - 1; i >= 0; i--) {
            Fragment f = list.get(i);
            if (cls.isInstance(f)) return cls.cast(f);
        }
        return null;
    }

    /**
     * Pops the top entry of the deepest child stack (one started from a child fragment) under the
     * fragments the user currently sees. Returns false when no such child stack has entries.
     */
    static boolean popVisibleChild(FragmentManager fm) {
        List<Fragment> list = fm.getFragments();
        for (int i = list.size() - 1; i >= 0; i--) {
            Fragment f = list.get(i);
            if (!f.isAdded() || f.isHidden() || !f.getUserVisibleHint()) continue;
            FragmentManager child = f.getChildFragmentManager();
            if (popVisibleChild(child)) return true;
            if (child.getBackStackEntryCount() > 0) {
                pop(child);
                return true;
            }
        }
        return false;
    }
}
