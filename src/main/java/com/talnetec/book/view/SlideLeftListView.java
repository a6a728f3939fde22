/*
 * Lets a list row be dragged left to uncover an 80 dp red delete label, and records the open row
 * in openPosition. setAdapter wraps the caller's adapter in SlideAdapter, which puts each item
 * view in a FrameLayout above the label and tags the frame with its position. dispatchTouchEvent
 * tracks a drag before the ListView sees it, cancels the list's own gesture once the drag is
 * clearly horizontal, moves the row content itself and snaps it open or shut on release. getView
 * uses openPosition to give recycled frames the right state.
 */
package com.talnetec.book.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talnetec.book.R;
import com.talnetec.book.tool.DensityUtil;

/**
 * ListView whose rows slide left to reveal a "delete" view on their right; a click on that view
 * is reported with the row position. Each adapter row is wrapped in a frame holding the
 * right-hand view under the row, so item layouts need nothing special.
 */
public class SlideLeftListView extends ListView {
    private final int rightWidth;
    private final int touchSlop;
    private OnItemRightViewClickListener listener;
    /**
     * Holds the adapter position of the row left open, or INVALID_POSITION when no row is open.
     */
    private int openPosition = INVALID_POSITION;
    private FrameLayout touchedRow;
    /**
     * startOffset is the content's translation at touch-down, so a drag on an already open row
     * starts from -rightWidth.
     */
    private float downX, downY, startOffset;
    private boolean sliding;

    public interface OnItemRightViewClickListener {
        void onItemRightViewClick(int position, View view);
    }

    public SlideLeftListView(Context context) {
        this(context, null);
    }

    public SlideLeftListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rightWidth = DensityUtil.dip2px(context, 80);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnItemRightViewClickListener(OnItemRightViewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new SlideAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                sliding = false;
                int position = pointToPosition((int) downX, (int) downY);
                // The child index is the position minus the first visible position, because
                // getChildAt counts only the rows on screen.
                touchedRow = position == INVALID_POSITION ? null : (FrameLayout) getChildAt(position - getFirstVisiblePosition());
                // A touch on any other row, or on empty space, closes the open row first.
                if (openPosition != INVALID_POSITION && openPosition != position) {
                    closeOpenRow();
                }
                startOffset = touchedRow == null ? 0 : touchedRow.getChildAt(1).getTranslationX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // Sliding starts only once the horizontal move exceeds both the touch slop and the
                // vertical move, so vertical scrolling still reaches the ListView.
                if (!sliding && touchedRow != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    sliding = true;
                    // The delete label is made visible before the content moves, so it shows from
                    // the start of the drag.
                    touchedRow.getChildAt(0).setVisibility(VISIBLE);
                    // A copy of the event sent as ACTION_CANCEL ends the ListView's own press or
                    // scroll for this gesture. The copy is recycled because MotionEvent.obtain
                    // hands out a pooled event.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (sliding) {
                    // Translation is clamped to -rightWidth..0. With rightWidth 240 px and a start
                    // at 0, dx -300 gives -240 and dx +50 gives 0. Returning true keeps the move
                    // from the ListView.
                    touchedRow.getChildAt(1).setTranslationX(Math.max(-rightWidth, Math.min(0, startOffset + dx)));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (sliding) {
                    sliding = false;
                    // On release the row snaps open past half the label width, for example below
                    // -120 px for a 240 px label, and shut otherwise; the frame's tag supplies the
                    // position.
                    boolean open = touchedRow.getChildAt(1).getTranslationX() < -rightWidth / 2f;
                    setRowOpen(touchedRow, open, true);
                    openPosition = open ? (Integer) touchedRow.getTag() : INVALID_POSITION;
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void closeOpenRow() {
        // Only a row still on screen is animated shut; a row that has scrolled off is reset by
        // getView when it returns.
        int index = openPosition - getFirstVisiblePosition();
        if (index >= 0 && index < getChildCount()) {
            setRowOpen((FrameLayout) getChildAt(index), false, true);
        }
        openPosition = INVALID_POSITION;
    }

    private void setRowOpen(final FrameLayout row, boolean open, boolean animate) {
        final View right = row.getChildAt(0);
        View content = row.getChildAt(1);
        // Cancelling a running animation stops an earlier close from hiding the label after this
        // call reopens the row.
        content.animate().cancel();
        if (open) {
            right.setVisibility(VISIBLE);
        }
        if (animate) {
            if (open) {
                content.animate().translationX(-rightWidth).setDuration(150);
            } else {
                // The label is hidden only when the slide back ends, so it stays visible while the
                // content is still moving over it.
                content.animate().translationX(0).setDuration(150).withEndAction(() -> right.setVisibility(INVISIBLE));
            }
        } else {
            content.setTranslationX(open ? -rightWidth : 0);
            right.setVisibility(open ? VISIBLE : INVISIBLE);
        }
    }

    private class SlideAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        SlideAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            // Forwarding the wrapped adapter's change notices makes the ListView refresh when the
            // caller updates its own adapter.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout row = (FrameLayout) convertView;
            // The recycled frame's content view, child 1, is offered back to the wrapped adapter
            // as its convertView.
            View content = adapter.getView(position, row == null ? null : row.getChildAt(1), parent);
            // A new frame is built when there is none to reuse, or when the wrapped adapter
            // returned a view other than the one already in the frame.
            if (row == null || row.getChildAt(1) != content) {
                row = new FrameLayout(getContext());
                TextView right = new TextView(getContext());
                right.setText(R.string.VIEW_DELETE);
                right.setTextColor(Color.WHITE);
                right.setGravity(Gravity.CENTER);
                right.setBackgroundColor(Color.rgb(230, 67, 64));
                final FrameLayout frame = row;
                // The click reads the frame's current tag, so a recycled frame reports the
                // position it shows now.
                right.setOnClickListener(v -> {
                    int clicked = (Integer) frame.getTag();
                    setRowOpen(frame, false, false);
                    openPosition = INVALID_POSITION;
                    if (listener != null) {
                        listener.onItemRightViewClick(clicked, v);
                    }
                });
                // Child 0 is the label pinned to the right edge, beneath the content added next;
                // the touch code and setRowOpen rely on this child order.
                row.addView(right, new FrameLayout.LayoutParams(rightWidth, LayoutParams.MATCH_PARENT, Gravity.END));
                if (content.getParent() != null) {
                    ((ViewGroup) content.getParent()).removeView(content);
                }
                // Content with no background is given white, so the red label does not show
                // through it.
                if (content.getBackground() == null) {
                    content.setBackgroundColor(Color.WHITE);
                }
                row.addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            row.setTag(position);
            // Every bind sets the translation and label visibility without animation, so a
            // recycled frame never keeps another position's open state.
            setRowOpen(row, position == openPosition, false);
            return row;
        }
    }
}
