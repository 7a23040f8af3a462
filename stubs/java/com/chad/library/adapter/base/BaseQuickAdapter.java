// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base.BaseQuickAdapter); only the 3.x/4.x
// artifacts are served and their API does not fit this app. One row layout, convert() per bound row, a load
// animation, a load-more footer, an empty view, row clicks and child clicks (via BaseViewHolder.addOnClickListener).
package com.chad.library.adapter.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemChildClickListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    public static final int ALPHAIN = 0x00000001;
    public static final int SCALEIN = 0x00000002;
    public static final int SLIDEIN_BOTTOM = 0x00000003;
    public static final int SLIDEIN_LEFT = 0x00000004;
    public static final int SLIDEIN_RIGHT = 0x00000005;

    /** View types of the load-more footer and the empty view; data rows use 0. */
    public static final int LOADING_VIEW = 0x00000222;
    public static final int EMPTY_VIEW = 0x00000555;

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    private static final int STATUS_DEFAULT = 1, STATUS_LOADING = 2, STATUS_END = 4;
    private static final long ANIM_DURATION = 300;

    protected Context mContext;
    protected int mLayoutResId;
    protected LayoutInflater mLayoutInflater;
    protected List<T> mData;

    private OnItemClickListener onItemClickListener;
    private RecyclerView recyclerView;

    private boolean openAnimation = false;
    private int animationType = ALPHAIN;
    private boolean firstOnly = true;
    private int lastAnimatedPosition = -1;

    private RequestLoadMoreListener loadMoreListener;
    private boolean loadMoreEnable = false;  // switched by setEnableLoadMore / setOnLoadMoreListener
    private boolean nextLoadEnable = false;  // false after loadMoreEnd
    private boolean loadMoreEndGone = false; // footer hidden after loadMoreEnd(true)
    private boolean loading = false;
    private int loadMoreStatus = STATUS_DEFAULT;

    private View emptyView;
    private FrameLayout emptyLayout;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.mLayoutResId = layoutResId;
        this.mData = ownList(data);
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    /** Keeps the caller's list when it is a (mutable) ArrayList, as 2.x did; other lists are copied. */
    private static <T> List<T> ownList(List<T> data) {
        if (data == null) return new ArrayList<>();
        return data instanceof ArrayList ? data : new ArrayList<>(data);
    }

    protected abstract void convert(K helper, T item);

    // ---------------------------------------------------------------- data

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void setNewData(List<T> data) {
        mData = ownList(data);
        if (loadMoreListener != null) {
            loadMoreEnable = true;
            nextLoadEnable = true;
            loading = false;
            loadMoreStatus = STATUS_DEFAULT;
        }
        lastAnimatedPosition = -1;
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> newData) {
        if (newData == null || newData.isEmpty()) return;
        int start = mData.size();
        mData.addAll(newData);
        if (start == 0) notifyDataSetChanged(); // empty view / no footer before: the row shape changed
        else notifyItemRangeInserted(start, newData.size());
    }

    // ---------------------------------------------------------------- listeners

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    /** Called by BaseViewHolder when a child registered with addOnClickListener is clicked. */
    void dispatchChildClick(BaseViewHolder holder, View child) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) return;
        RecyclerView rv = holder.itemView.getParent() instanceof RecyclerView
                ? (RecyclerView) holder.itemView.getParent() : recyclerView;
        OnItemChildClickListener.dispatch(rv, this, child, position);
    }

    // ---------------------------------------------------------------- animation

    /** Turns the load animation on, keeping the current type (alpha-in unless chosen otherwise). */
    public void openLoadAnimation() {
        openAnimation = true;
    }

    public void openLoadAnimation(int animationType) {
        openAnimation = true;
        this.animationType = animationType;
    }

    /** true (default): animate each position only the first time it appears; false: on every attach. */
    public void isFirstOnly(boolean firstOnly) {
        this.firstOnly = firstOnly;
    }

    private void startLoadAnimation(K holder) {
        int position = holder.getLayoutPosition();
        if (!openAnimation || (firstOnly && position <= lastAnimatedPosition)) return;
        lastAnimatedPosition = Math.max(lastAnimatedPosition, position);
        View v = holder.itemView;
        View parent = v.getParent() instanceof View ? (View) v.getParent() : v;
        float width = parent.getWidth() > 0 ? parent.getWidth() : v.getResources().getDisplayMetrics().widthPixels;
        float height = v.getMeasuredHeight() > 0 ? v.getMeasuredHeight()
                : 48 * v.getResources().getDisplayMetrics().density;
        ObjectAnimator anim;
        switch (animationType) {
            case SCALEIN:
                anim = ObjectAnimator.ofPropertyValuesHolder(v,
                        PropertyValuesHolder.ofFloat(View.SCALE_X, 0.5f, 1f),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.5f, 1f));
                break;
            case SLIDEIN_BOTTOM:
                anim = ObjectAnimator.ofFloat(v, View.TRANSLATION_Y, height, 0f);
                break;
            case SLIDEIN_LEFT:
                anim = ObjectAnimator.ofFloat(v, View.TRANSLATION_X, -width, 0f);
                break;
            case SLIDEIN_RIGHT:
                anim = ObjectAnimator.ofFloat(v, View.TRANSLATION_X, width, 0f);
                break;
            default:
                anim = ObjectAnimator.ofFloat(v, View.ALPHA, 0f, 1f);
                break;
        }
        anim.setDuration(ANIM_DURATION);
        anim.setInterpolator(animationType == ALPHAIN ? new LinearInterpolator() : new DecelerateInterpolator(1.3f));
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (holder.loadAnimator == animation) holder.loadAnimator = null;
            }
        });
        if (holder.loadAnimator != null) holder.loadAnimator.end();
        holder.loadAnimator = anim;
        anim.start();
    }

    // ---------------------------------------------------------------- load more

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        this.loadMoreListener = listener;
        if (recyclerView != null) this.recyclerView = recyclerView;
        loadMoreEnable = true;
        nextLoadEnable = true;
        loading = false;
        loadMoreStatus = STATUS_DEFAULT;
        notifyDataSetChanged();
    }

    public void setEnableLoadMore(boolean enable) {
        int oldCount = getLoadMoreViewCount();
        loadMoreEnable = enable;
        int newCount = getLoadMoreViewCount();
        if (oldCount == 1 && newCount == 0) {
            notifyItemRemoved(mData.size());
        } else if (oldCount == 0 && newCount == 1) {
            loading = false;
            loadMoreStatus = STATUS_DEFAULT;
            notifyItemInserted(mData.size());
        }
    }

    public boolean isLoadMoreEnable() {
        return getLoadMoreViewCount() == 1;
    }

    public boolean isLoading() {
        return loading;
    }

    /** The requested page has arrived: the footer asks again the next time it is bound. */
    public void loadMoreComplete() {
        if (getLoadMoreViewCount() == 0) return;
        loading = false;
        nextLoadEnable = true;
        loadMoreStatus = STATUS_DEFAULT;
        notifyItemChanged(mData.size());
    }

    /** No more pages: with gone=true the footer disappears, otherwise it shows an end text. */
    public void loadMoreEnd(boolean gone) {
        if (getLoadMoreViewCount() == 0) return;
        loading = false;
        nextLoadEnable = false;
        loadMoreEndGone = gone;
        if (gone) {
            notifyItemRemoved(mData.size());
        } else {
            loadMoreStatus = STATUS_END;
            notifyItemChanged(mData.size());
        }
    }

    public void loadMoreEnd() {
        loadMoreEnd(false);
    }

    public int getLoadMoreViewCount() {
        if (loadMoreListener == null || !loadMoreEnable || mData.isEmpty()) return 0;
        if (!nextLoadEnable && loadMoreEndGone) return 0;
        return 1;
    }

    private void bindLoadMoreFooter(K holder) {
        TextView text = (TextView) ((ViewGroup) holder.itemView).getChildAt(0);
        if (loadMoreListener != null && loadMoreEnable && nextLoadEnable && !loading) {
            loading = true;
            loadMoreStatus = STATUS_LOADING;
            RequestLoadMoreListener listener = loadMoreListener;
            // Posted: the listener usually changes the adapter, which is not allowed during a layout pass.
            View target = recyclerView != null ? recyclerView : holder.itemView;
            target.post(listener::onLoadMoreRequested);
        }
        text.setText(loadMoreStatus == STATUS_END ? "没有更多数据" : "正在加载...");
    }

    /**
     * The footer is one centred TextView built in code with fixed texts, unlike 2.x, whose
     * load-more view inflates a layout with separate loading, failed and end states; this stub has
     * no failed state and no loadMoreFail.
     */
    private View createLoadMoreFooter(ViewGroup parent) {
        float density = parent.getResources().getDisplayMetrics().density;
        FrameLayout footer = new FrameLayout(parent.getContext());
        footer.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * density)));
        TextView text = new TextView(parent.getContext());
        text.setGravity(Gravity.CENTER);
        text.setTextSize(14);
        footer.addView(text, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return footer;
    }

    // ---------------------------------------------------------------- empty view

    /** Shown in place of the rows while the data is empty; null removes it. */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        if (emptyView != null) {
            if (emptyLayout == null) {
                emptyLayout = new FrameLayout(emptyView.getContext());
                int width = ViewGroup.LayoutParams.MATCH_PARENT, height = ViewGroup.LayoutParams.MATCH_PARENT;
                ViewGroup.LayoutParams lp = emptyView.getLayoutParams();
                if (lp != null) {
                    width = lp.width;
                    height = lp.height;
                }
                // Set once: when the layout is on screen, its params hold the RecyclerView's ViewHolder.
                emptyLayout.setLayoutParams(new RecyclerView.LayoutParams(width, height));
            }
            emptyLayout.removeAllViews();
            if (emptyView.getParent() instanceof ViewGroup) ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            emptyLayout.addView(emptyView);
        }
        notifyDataSetChanged();
    }

    public View getEmptyView() {
        return emptyView;
    }

    private boolean showsEmptyView() {
        return emptyView != null && mData.isEmpty();
    }

    // ---------------------------------------------------------------- RecyclerView.Adapter

    @Override
    public int getItemCount() {
        if (showsEmptyView()) return 1;
        // Only rows, the empty view and the load-more footer are counted; 2.x also counts header
        // and footer views, which this stub does not support.
        return mData.size() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (showsEmptyView()) return EMPTY_VIEW;
        if (position >= mData.size()) return LOADING_VIEW;
        return getDefItemViewType(position);
    }

    protected int getDefItemViewType(int position) {
        return 0;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        K holder;
        if (viewType == LOADING_VIEW) {
            holder = createBaseViewHolder(createLoadMoreFooter(parent));
        } else if (viewType == EMPTY_VIEW) {
            holder = createBaseViewHolder(emptyLayout);
        } else {
            holder = createBaseViewHolder(mLayoutInflater.inflate(mLayoutResId, parent, false));
            K row = holder;
            row.itemView.setOnClickListener(v -> {
                int position = row.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(this, v, position);
                }
            });
        }
        holder.adapter = this;
        return holder;
    }

    /** Builds the holder for a row view. K must be BaseViewHolder unless a subclass overrides this. */
    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        // Unlike 2.x, which builds the adapter's own BaseViewHolder subclass by reflection, this
        // always builds a plain BaseViewHolder, so a subclass K works only if a subclass overrides
        // this method.
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        switch (holder.getItemViewType()) {
            case LOADING_VIEW:
                bindLoadMoreFooter(holder);
                break;
            case EMPTY_VIEW:
                break;
            default:
                convert(holder, getItem(position));
                break;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Unlike 2.x, no span size lookup is set for a GridLayoutManager here, so unless the app
        // sets one, the footer and empty view take one column instead of the whole row.
        this.recyclerView = recyclerView;
        if (mContext == null) mContext = recyclerView.getContext();
    }

    @Override
    public void onViewAttachedToWindow(K holder) {
        super.onViewAttachedToWindow(holder);
        int type = holder.getItemViewType();
        // Unlike 2.x, the footer and empty view are not set to full span in a
        // StaggeredGridLayoutManager here; only data rows get the load animation.
        if (type != LOADING_VIEW && type != EMPTY_VIEW) startLoadAnimation(holder);
    }

    @Override
    public void onViewDetachedFromWindow(K holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.loadAnimator != null) holder.loadAnimator.end(); // leave the row in its final state
    }
}
