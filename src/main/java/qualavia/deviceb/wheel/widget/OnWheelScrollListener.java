package qualavia.deviceb.wheel.widget;

/**
 * Listener of a wheel's scrolling by the user.
 */
public interface OnWheelScrollListener {
    /**
     * Called when the user starts dragging the wheel.
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Called when the wheel has settled on its new current item.
     */
    void onScrollingFinished(WheelView wheel);
}
