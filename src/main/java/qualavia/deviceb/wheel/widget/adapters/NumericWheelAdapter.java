/*
 * Backs a wheel with the integers minValue through maxValue inclusive, so index 0 is minValue.
 * Each row shows the number passed through String.format, so a format such as %02d shows index 5
 * of a 0-based range as 05.
 */
package qualavia.deviceb.wheel.widget.adapters;

import android.content.Context;

/**
 * Wheel adapter of the numbers from minValue to maxValue, formatted.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
    protected int minValue;

    protected int maxValue;

    protected String format;

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    protected CharSequence getItemText(int index) {
        return String.format(format, minValue + index);
    }
}
