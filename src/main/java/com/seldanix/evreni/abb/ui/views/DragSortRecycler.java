/*
 * Serves as both an item decoration and an item touch listener of one RecyclerView, and works only
 * when it is added in both roles and the listener from getScrollListener is added too. Touch
 * handling fills the shared state: onInterceptTouchEvent records a handle press and starts the
 * drag once the finger passes the slop, then onTouchEvent moves fingerY and ends the drag. Drawing
 * reads that same state: onDraw dims the row at selectedPosition, and onDrawOver paints the
 * floating bitmap.
 */
package com.seldanix.evreni.abb.ui.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets the user reorder a list by dragging a row by its handle view. A press on the handle that
 * then moves past the touch slop lifts the row: a copy of it follows the finger, the row itself is
 * dimmed, and the list scrolls when the finger nears its top or bottom edge. On release the
 * listener gets the adapter positions the row moved from and to; reordering the data is up to it.
 * A press that does not move stays a plain click on the handle.
 */
public class DragSortRecycler extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    public interface OnItemMovedListener {
        void onItemMoved(int from, int to);
    }

    /**
     * Fraction of the list height at each end where a moving finger scrolls the list; in a
     * 1000-pixel list this is a 100-pixel band.
     */
    private static final float AUTO_SCROLL_EDGE = 0.1f;

    /**
     * -1 makes the whole row the handle.
     */
    private int viewHandleId = -1;
    private OnItemMovedListener onItemMovedListener;

    private final Paint floatingPaint = new Paint();
    /**
     * Set by a handle press and kept until the drag starts or the gesture ends. selectedPosition
     * is set only while a drag runs.
     */
    private int candidatePosition = RecyclerView.NO_POSITION;
    private int selectedPosition = RecyclerView.NO_POSITION;
    private float downY;
    private float fingerY;
    /**
     * Distance from the row's top to the press, so the copy stays under the finger at the spot
     * where it was grabbed.
     */
    private float fingerOffsetInRow;
    private Bitmap floatingRow;
    private int floatingLeft;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // Rows move under the floating copy while the list scrolls; redraw the dimmed row.
            if (selectedPosition != RecyclerView.NO_POSITION) {
                recyclerView.invalidate();
            }
        }
    };

    public DragSortRecycler() {
        // An alpha of 200 out of 255 makes the floating copy slightly see-through.
        floatingPaint.setAlpha(200);
    }

    public void setViewHandleId(int viewHandleId) {
        this.viewHandleId = viewHandleId;
    }

    public void setOnItemMovedListener(OnItemMovedListener onItemMovedListener) {
        this.onItemMovedListener = onItemMovedListener;
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        switch (e.getActionMasked()) {
            // Returning false lets the press reach the row's children, so a tap on the handle
            // still clicks.
            case MotionEvent.ACTION_DOWN:
                candidatePosition = RecyclerView.NO_POSITION;
                View row = rv.findChildViewUnder(e.getX(), e.getY());
                if (row != null && isOnHandle(row, e.getX(), e.getY())) {
                    candidatePosition = rv.getChildAdapterPosition(row);
                    downY = e.getY();
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                // Only vertical distance counts. Once the drag starts, returning true sends the
                // rest of the gesture to onTouchEvent.
                if (candidatePosition != RecyclerView.NO_POSITION
                        && Math.abs(e.getY() - downY) > ViewConfiguration.get(rv.getContext()).getScaledTouchSlop()) {
                    startDrag(rv, e.getY());
                    return selectedPosition != RecyclerView.NO_POSITION;
                }
                return false;
            // An up or cancel before the slop was passed drops the candidate.
            default:
                candidatePosition = RecyclerView.NO_POSITION;
                return false;
        }
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                fingerY = e.getY();
                // autoScroll runs only on move events, so a finger held still in the edge band
                // does not keep scrolling.
                autoScroll(rv);
                rv.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // targetPosition reads floatingRow, so it has to run before endDrag clears it.
                int to = targetPosition(rv);
                int from = selectedPosition;
                endDrag(rv);
                if (to != RecyclerView.NO_POSITION && to != from && onItemMovedListener != null) {
                    onItemMovedListener.onItemMoved(from, to);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag(rv);
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // A child keeping the gesture for itself ends any pending drag candidate.
        if (disallowIntercept) candidatePosition = RecyclerView.NO_POSITION;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Every shown row gets its alpha set, so a recycled view that was dimmed returns to 1 once
        // it shows another item.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            boolean dragged = selectedPosition != RecyclerView.NO_POSITION
                    && parent.getChildAdapterPosition(child) == selectedPosition;
            child.setAlpha(dragged ? 0.3f : 1f);
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (floatingRow != null) {
            c.drawBitmap(floatingRow, floatingLeft, floatingTop(parent), floatingPaint);
        }
    }

    private boolean isOnHandle(View row, float x, float y) {
        View handle = viewHandleId == -1 ? row : row.findViewById(viewHandleId);
        if (handle == null || handle.getVisibility() != View.VISIBLE) return false;
        // The handle's bounds relative to the list: the row's position plus the handle's offset
        // inside the row.
        float left = row.getLeft() + row.getTranslationX();
        float top = row.getTop() + row.getTranslationY();
        // Adds each view's offset in its parent, from the handle up to the row; a handle 12 pixels
        // down in a row whose top is 300 gives a top of 312.
        for (View v = handle; v != row; v = (View) v.getParent()) {
            left += v.getLeft();
            top += v.getTop();
        }
        return x >= left && x <= left + handle.getWidth() && y >= top && y <= top + handle.getHeight();
    }

    private void startDrag(RecyclerView rv, float y) {
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(candidatePosition);
        // Cleared first, so a start that fails is not tried again on the next move.
        candidatePosition = RecyclerView.NO_POSITION;
        // There is no holder for a row that is no longer laid out, and createBitmap throws on a
        // zero width or height.
        if (holder == null || holder.itemView.getWidth() == 0 || holder.itemView.getHeight() == 0) return;
        View row = holder.itemView;
        floatingRow = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(floatingRow));
        floatingLeft = row.getLeft();
        // A press at 340 on a row whose top is 300 gives 40, so a finger at 500 puts the copy's
        // top at 460.
        fingerOffsetInRow = downY - row.getTop();
        fingerY = y;
        selectedPosition = holder.getAdapterPosition();
        // Keeps the list's parents, such as an enclosing scroll view, from taking over the
        // gesture.
        rv.getParent().requestDisallowInterceptTouchEvent(true);
        rv.invalidate();
    }

    private void endDrag(RecyclerView rv) {
        selectedPosition = RecyclerView.NO_POSITION;
        candidatePosition = RecyclerView.NO_POSITION;
        floatingRow = null;
        rv.invalidate();
    }

    private float floatingTop(RecyclerView rv) {
        float top = fingerY - fingerOffsetInRow;
        // Keeps the copy inside the list: with a height of 1000 and a row of 100, a top of 950
        // becomes 900 and a top of -20 becomes 0.
        return Math.max(0, Math.min(top, rv.getHeight() - (floatingRow == null ? 0 : floatingRow.getHeight())));
    }

    /**
     * The row under the middle of the floating copy, or the first or last shown row when the copy
     * is above or below all of them.
     */
    private int targetPosition(RecyclerView rv) {
        if (floatingRow == null || rv.getChildCount() == 0) return RecyclerView.NO_POSITION;
        float middle = floatingTop(rv) + floatingRow.getHeight() / 2f;
        View under = rv.findChildViewUnder(rv.getWidth() / 2f, middle);
        if (under == null) {
            View first = rv.getChildAt(0);
            // When the middle falls in a gap or outside all rows, a point above the first row's
            // top picks the first row, and any other point picks the last.
            under = middle < first.getTop() ? first : rv.getChildAt(rv.getChildCount() - 1);
        }
        return rv.getChildAdapterPosition(under);
    }

    private void autoScroll(RecyclerView rv) {
        float edge = rv.getHeight() * AUTO_SCROLL_EDGE;
        if (fingerY < edge) {
            // With a height of 1000 the band is 100 pixels: a finger at 20 scrolls by -41, and a
            // finger at 99 by -1, so every move inside the band scrolls at least one pixel.
            rv.scrollBy(0, -(int) ((edge - fingerY) / 2) - 1);
        } else if (fingerY > rv.getHeight() - edge) {
            // A finger at 980 scrolls by (980 - 900) / 2 + 1 = 41.
            rv.scrollBy(0, (int) ((fingerY - (rv.getHeight() - edge)) / 2) + 1);
        }
    }
}
