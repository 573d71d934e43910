package qualavia.deviceb.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter that makes each row from a layout and shows the item's text in a TextView of it.
 */
public abstract class AbstractWheelTextAdapter {
    protected Context context;

    protected int itemResource;

    protected int itemTextResource;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /**
     * Makes the row of the item; a row out of the items' range stays empty.
     */
    public View getItem(int index, ViewGroup parent) {
        // The row is inflated anew on each call without being attached; the caller adds it. Both
        // resource ids must be set before the first call.
        View view = LayoutInflater.from(context).inflate(itemResource, parent, false);
        // A not cyclic wheel asks for indexes past both ends; those rows keep the layout's own
        // text.
        if (index >= 0 && index < getItemsCount()) {
            ((TextView) view.findViewById(itemTextResource)).setText(getItemText(index));
        }
        return view;
    }
}
