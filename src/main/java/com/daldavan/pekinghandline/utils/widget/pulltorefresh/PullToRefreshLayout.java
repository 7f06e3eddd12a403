/*
 * Stacks a header above and a footer below a single content child and shifts all three by offset,
 * so pulling the content reveals one of the two tips. dispatchTouchEvent tracks the drag from its
 * down point. Once the drag passes the touch slop in a direction the content allows, it cancels
 * the content's touch and drives offset itself. A release past the tip's height holds the offset
 * at that height, enters REFRESHING or LOADING and calls the listener, and the matching finish
 * call resets to IDLE at offset 0.
 */
package com.daldavan.pekinghandline.utils.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.daldavan.pekinghandline.utils.widget.pulltorefresh.pullableview.Pullable;

/**
 * 下拉刷新、上拉加载的容器，布局里放一个内容 View（列表，或包着列表的容器）。列表实现 Pullable 时按它的判断，
 * 否则列表到顶可下拉、到底可上拉。松手超过头部高度即回调，直到 refreshFinish/loadmoreFinish 才收起
 */
public class PullToRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    /**
     * IDLE allows a new pull; PULL_DOWN and PULL_UP are drags in progress; REFRESHING and LOADING
     * wait for their finish call, and no new pull starts meanwhile.
     */
    private static final int IDLE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;
    private static final int REFRESHING = 3;
    private static final int LOADING = 4;

    private final int touchSlop;
    private OnRefreshListener listener;
    private TextView header;
    private TextView footer;
    private View content;
    private int state = IDLE;
    private float downY;
    /**
     * 内容向下（正）或向上（负）移动的距离
     */
    private int offset;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first child declared in the layout is the content; the two tips are appended after
        // it.
        content = getChildAt(0);
        header = createTip("下拉刷新");
        footer = createTip("上拉加载更多");
    }

    private TextView createTip(String text) {
        TextView tip = new TextView(getContext());
        tip.setGravity(Gravity.CENTER);
        tip.setPadding(0, 30, 0, 30);
        tip.setText(text);
        addView(tip);
        return tip;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void refreshFinish(int refreshResult) {
        // A finish call for the other kind, or when nothing is busy, does nothing.
        if (state == REFRESHING) {
            reset();
        }
    }

    public void loadmoreFinish(int refreshResult) {
        if (state == LOADING) {
            reset();
        }
    }

    private void reset() {
        state = IDLE;
        header.setText("下拉刷新");
        footer.setText("上拉加载更多");
        setOffset(0);
    }

    private void setOffset(int offset) {
        this.offset = offset;
        requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Handling events in dispatchTouchEvent sees each one before the content does, so a pull
        // can take over a gesture the list is already handling.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // dy is measured from the down point, not from the last move.
                float dy = ev.getY() - downY;
                if (state == IDLE && dy > touchSlop && canPullDown()) {
                    state = PULL_DOWN;
                    // The cancel makes the content drop its press and scroll for this gesture,
                    // since it gets no more of its events.
                    cancelContentTouch(ev);
                } else if (state == IDLE && dy < -touchSlop && canPullUp()) {
                    state = PULL_UP;
                    cancelContentTouch(ev);
                }
                if (state == PULL_DOWN || state == PULL_UP) {
                    // Half the finger distance, clamped so a pull down never goes above the top
                    // and a pull up never below it; e.g. dragging 300 px down gives offset 150.
                    setOffset(state == PULL_DOWN ? (int) Math.max(dy / 2, 0) : (int) Math.min(dy / 2, 0));
                    header.setText(offset >= header.getHeight() ? "释放立即刷新" : "下拉刷新");
                    footer.setText(-offset >= footer.getHeight() ? "释放立即加载" : "上拉加载更多");
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == PULL_DOWN || state == PULL_UP) {
                    release();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void cancelContentTouch(MotionEvent ev) {
        // Works on a copy so the event still being dispatched is not changed; the copy is recycled
        // afterwards.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private void release() {
        // Continuing the example, offset 150 with a 120 px header starts a refresh and holds
        // offset at 120 until refreshFinish; a pull shorter than the tip snaps back through reset.
        if (state == PULL_DOWN && offset >= header.getHeight()) {
            state = REFRESHING;
            header.setText("正在刷新...");
            setOffset(header.getHeight());
            if (listener != null) {
                listener.onRefresh(this);
            }
        } else if (state == PULL_UP && -offset >= footer.getHeight()) {
            state = LOADING;
            footer.setText("正在加载...");
            setOffset(-footer.getHeight());
            if (listener != null) {
                listener.onLoadMore(this);
            }
        } else {
            reset();
        }
    }

    /**
     * 决定能否拉动的 View：内容本身，或内容是包着列表的容器时它的第一个子 View
     */
    private View pullTarget() {
        // AbsListView is a ViewGroup too, so it is excluded; otherwise a list would pass the check
        // to its first row.
        if (content instanceof ViewGroup && !(content instanceof AbsListView) && ((ViewGroup) content).getChildCount() > 0) {
            return ((ViewGroup) content).getChildAt(0);
        }
        return content;
    }

    private boolean canPullDown() {
        View target = pullTarget();
        if (target instanceof Pullable) {
            return ((Pullable) target).canPullDown();
        }
        return !(target instanceof AbsListView) || isAtTop((AbsListView) target);
    }

    private boolean canPullUp() {
        View target = pullTarget();
        if (target instanceof Pullable) {
            return ((Pullable) target).canPullUp();
        }
        return !(target instanceof AbsListView) || isAtBottom((AbsListView) target);
    }

    public static boolean isAtTop(AbsListView list) {
        // An empty list counts as at the top; otherwise the first item must be showing, with its
        // top not above the top padding.
        return list.getCount() == 0
                || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
    }

    public static boolean isAtBottom(AbsListView list) {
        // Child index of the last visible item; e.g. with positions 10 to 14 showing, this is
        // child 4.
        int last = list.getLastVisiblePosition() - list.getFirstVisiblePosition();
        return list.getCount() == 0 || (list.getLastVisiblePosition() == list.getCount() - 1
                && list.getChildAt(last).getBottom() <= list.getHeight() - list.getPaddingBottom());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        // The content gets exactly the layout's size, while the tips take their natural height.
        content.measure(width, MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        header.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        footer.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        // At offset 0 the header sits just above the top and the footer just below the bottom,
        // both outside the layout's bounds.
        header.layout(0, offset - header.getMeasuredHeight(), width, offset);
        content.layout(0, offset, width, offset + height);
        footer.layout(0, offset + height, width, offset + height + footer.getMeasuredHeight());
    }
}
