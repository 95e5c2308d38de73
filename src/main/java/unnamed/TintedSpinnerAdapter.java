/*
 * String adapter on the platform simple_spinner_item layout that tints the spinner's selected-item
 * view. Drop-down rows come from getDropDownView, which is not overridden, so they keep the
 * default colour.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

// custom spinner adapter that applies the text color stored in the parent's tag
public final class TintedSpinnerAdapter extends ArrayAdapter<String>
{
    public TintedSpinnerAdapter(Context context)
    {
        super(context, android.R.layout.simple_spinner_item);
    }

    @Override
    public final View getView(int pos, View convertView, ViewGroup parent)
    {
        View tv;

        /*
         * get default text view and apply the custom text color, if one is set.
         */
        tv = super.getView(pos, convertView, parent);

        // Reads key 0 of the spinner's SparseArray tag; a value of 0 leaves the colour unchanged.
        int foreColor = ((SparseArray<Integer>)parent.getTag()).get(0);
        if (foreColor != 0)
            ((TextView)tv).setTextColor(foreColor);

        return tv;
    }
}
