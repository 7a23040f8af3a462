// Stand-in for Fragmentation (me.yokeyword.fragmentation), which no registry serves:
// a screen fragment that can start/pop other screens in its own FragmentManager and reports
// onSupportVisible/onSupportInvisible when it becomes visible/invisible to the user.
package me.yokeyword.fragmentation;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public class SupportFragment extends Fragment implements ISupportFragment {

    /** The host activity, set in onAttach (also for fragments inflated from layout tags). */
    protected FragmentActivity _mActivity;

    private boolean supportVisible;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = context instanceof FragmentActivity ? (FragmentActivity) context : getActivity();
    }

    // ---- screens ----

    /** Shows {@code to} in this fragment's container and FragmentManager, hiding this one; Back/pop returns here. */
    public void start(ISupportFragment to) {
        Stack.push(getParentFragmentManager(), containerId(), this, (Fragment) to);
    }

    /** Starts {@code to} like start(); no result is delivered back. */
    public void startForResult(ISupportFragment to, int requestCode) {
        start(to);
    }

    /** Removes the top screen of this fragment's stack. */
    public void pop() {
        Stack.pop(getParentFragmentManager());
    }

    /** Pops this fragment's stack down to the last screen of {@code cls}, also removing it when {@code includeTarget}. */
    public void popTo(Class<?> cls, boolean includeTarget) {
        Stack.popTo(getParentFragmentManager(), cls, includeTarget);
    }

    /** The topmost fragment of {@code cls} in this fragment's FragmentManager, or null. */
    public <T> T findFragment(Class<T> cls) {
        FragmentManager fm = isAdded() ? getParentFragmentManager() : null;
        return fm == null ? null : Stack.find(fm, cls);
    }

    /** The topmost fragment of {@code cls} among this fragment's children, or null. */
    public <T> T findChildFragment(Class<T> cls) {
        return getHost() == null ? null : Stack.find(getChildFragmentManager(), cls);
    }

    private int containerId() {
        int id = getId();
        View v = getView();
        if (id == 0 && v != null && v.getParent() instanceof View) id = ((View) v.getParent()).getId();
        return id;
    }

    // ---- visibility ----

    @Override
    public void onSupportVisible() {
    }

    @Override
    public void onSupportInvisible() {
    }

    @Override
    public boolean isSupportVisible() {
        return supportVisible;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateSupportVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateSupportVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateSupportVisible();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateSupportVisible();
    }

    /** Re-checks visibility, fires the callback on a change and passes the change on to the children. */
    @SuppressWarnings("deprecation")
    void updateSupportVisible() {
        boolean now = isResumed() && !isHidden() && getUserVisibleHint() && parentVisible();
        if (now == supportVisible) return;
        supportVisible = now;
        if (now) onSupportVisible(); else onSupportInvisible();
        if (getHost() == null) return;
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof SupportFragment) ((SupportFragment) child).updateSupportVisible();
        }
    }

    @SuppressWarnings("deprecation")
    private boolean parentVisible() {
        Fragment p = getParentFragment();
        if (p == null) return true;
        if (p instanceof ISupportFragment) return ((ISupportFragment) p).isSupportVisible();
        return p.isResumed() && !p.isHidden() && p.getUserVisibleHint();
    }
}
