/*
 * Sizes a sliding drawer to fit its handle and content when either measure spec is not exact,
 * stacking the two along the drawer's axis and taking the larger size across it. When both specs
 * are exact, SlidingDrawer measures as usual. After SlidingDrawer lays out the children, onLayout
 * moves the handle across the axis to the spot handleGravity picks. The constructor reads
 * orientation and gravity once, and both passes use them.
 */
package qualavia.deviceb;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;

/**
 * SlidingDrawer that wraps its handle and content where its size is not fixed, and places its
 * handle along its edge as the handle_gravity attribute says.
 */
public class WrappingSlidingDrawer extends SlidingDrawer {
    /**
     * True when android:orientation is vertical or absent; it picks which axis the handle and
     * content stack along.
     */
    protected boolean vertical;

    protected int handleGravity;

    public WrappingSlidingDrawer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WrappingSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The raw framework attribute is read with VERTICAL as the default, so a drawer without
        // the attribute counts as vertical.
        vertical = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android",
                "orientation", LinearLayout.VERTICAL) == LinearLayout.VERTICAL;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WrappingSlidingDrawer, defStyle, 0);
        // Without handle_gravity the handle is centred across the drawer.
        handleGravity = a.getInt(R.styleable.WrappingSlidingDrawer_handle_gravity, Gravity.CENTER);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only when both dimensions are fixed is there nothing to wrap, so SlidingDrawer's own
        // measuring applies.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        View handle = getHandle();
        View content = getContent();
        measureChild(handle, widthMeasureSpec, heightMeasureSpec);
        LayoutParams lp = content.getLayoutParams();
        // The handle's size is taken off the content's room along the axis: in a vertical drawer
        // with a 200-pixel AT_MOST height and a 40-pixel handle, the content gets at most 160.
        content.measure(getChildMeasureSpec(widthMeasureSpec,
                        getPaddingLeft() + getPaddingRight() + (vertical ? 0 : handle.getMeasuredWidth()), lp.width),
                getChildMeasureSpec(heightMeasureSpec,
                        getPaddingTop() + getPaddingBottom() + (vertical ? handle.getMeasuredHeight() : 0), lp.height));
        int width, height;
        if (vertical) {
            width = Math.max(handle.getMeasuredWidth(), content.getMeasuredWidth());
            height = handle.getMeasuredHeight() + content.getMeasuredHeight();
        } else {
            width = handle.getMeasuredWidth() + content.getMeasuredWidth();
            height = Math.max(handle.getMeasuredHeight(), content.getMeasuredHeight());
        }
        // resolveSize keeps an EXACTLY size, caps the wrapped size at an AT_MOST limit and
        // otherwise uses the wrapped size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // SlidingDrawer places the handle along the axis first; only the position across the axis
        // is changed below, so the sliding position is kept.
        super.onLayout(changed, l, t, r, b);
        View handle = getHandle();
        Rect frame = new Rect();
        // The frame is computed in the drawer's own coordinates for a box of the handle's size.
        Gravity.apply(handleGravity, handle.getWidth(), handle.getHeight(),
                new Rect(0, 0, getWidth(), getHeight()), frame);
        if (vertical) {
            // For example, in a drawer 480 pixels wide with a 100-pixel handle and RIGHT gravity,
            // frame.left is 380 and the handle moves by 380 minus its current left.
            handle.offsetLeftAndRight(frame.left - handle.getLeft());
        } else {
            handle.offsetTopAndBottom(frame.top - handle.getTop());
        }
    }
}
