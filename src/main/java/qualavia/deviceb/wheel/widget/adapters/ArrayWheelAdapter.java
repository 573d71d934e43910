/*
 * Backs a wheel with an array: the item count is the array length, and a row's text is the
 * element's toString.
 */
package qualavia.deviceb.wheel.widget.adapters;

import android.content.Context;

/**
 * Wheel adapter of the given items.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    protected T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        return items[index].toString();
    }
}
