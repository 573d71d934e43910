/*
 * Shows a vertical window of adapter rows centred on the current item, and rebuilds every row
 * whenever the adapter, current item, visible count or cyclic flag changes. A touch gesture runs
 * in three steps. Down records the start Y. The first move tells the listeners that scrolling
 * started and shifts the content with the finger. Up rounds the drag to whole rows, resets the
 * shift, wraps or clamps the new index, selects it and then tells the listeners that scrolling
 * finished. Listeners are called only from this touch path.
 */
package qualavia.deviceb.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import qualavia.deviceb.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Wheel picker: shows visible items rows with the current item in the middle.
 * The user drags it up or down; when the finger lifts, it settles on the nearest item.
 */
public class WheelView extends LinearLayout {
    protected AbstractWheelTextAdapter viewAdapter;

    protected int currentItem;

    /**
     * Rows built are 2 * (visibleItems / 2) + 1, so an even count such as 4 still gives 5 rows.
     */
    protected int visibleItems = 5;

    protected boolean cyclic;

    protected List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    protected boolean scrolling;

    protected float touchStartY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        rebuildItems();
    }

    /**
     * Selects the item without telling the scrolling listeners.
     */
    public void setCurrentItem(int index) {
        currentItem = index;
        rebuildItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuildItems();
    }

    public void setCyclic(boolean isCyclic) {
        cyclic = isCyclic;
        rebuildItems();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /**
     * Makes the rows around the current item; rows past the ends of a not cyclic wheel stay empty.
     */
    protected void rebuildItems() {
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        // With currentItem 0 and visibleItems 5, i runs from -2 to 2.
        for (int i = currentItem - visibleItems / 2; i <= currentItem + visibleItems / 2; i++) {
            // A cyclic wheel maps a negative index into range: with count 60, i = -2 gives (-2 +
            // 60) % 60 = 58. A non-cyclic wheel passes the index unchanged, and the adapter leaves
            // rows out of range empty.
            addView(viewAdapter.getItem(cyclic ? (i % count + count) % count : i, this));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // An up event with no move between leaves scrolling false, so a tap never changes
                // the item.
                if (!scrolling) {
                    scrolling = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                //Rows follow the finger
                scrollTo(0, (int) (touchStartY - event.getY()));
                break;
            case MotionEvent.ACTION_UP:
                if (scrolling) {
                    scrolling = false;
                    // Row height is derived from the view's height, with all rows taken as equally
                    // tall.
                    int itemHeight = getHeight() / getChildCount();
                    // Dragging up makes the difference positive and advances the wheel. With
                    // 40-pixel rows, a start at 60 and an end at -20 give 80 / 40 = 2 rows
                    // forward.
                    int item = currentItem + Math.round((touchStartY - event.getY()) / itemHeight);
                    int count = viewAdapter.getItemsCount();
                    // The scroll is reset before the rows are rebuilt, so the new rows are not
                    // drawn shifted.
                    scrollTo(0, 0);
                    // A non-cyclic wheel clamps to the ends: -1 becomes 0 and count + 3 becomes
                    // count - 1.
                    setCurrentItem(cyclic ? (item % count + count) % count : Math.max(0, Math.min(count - 1, item)));
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                }
                break;
        }
        // Returning true for every event keeps the move and up events of the gesture coming to
        // this view.
        return true;
    }
}
