/*
 * Array adapter of strings that draws each row with the platform one-line list layout.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

// custom simple list adapter that uses the parent's id as text color
public final class SimpleListAdapter extends ArrayAdapter<String>
{
    public SimpleListAdapter(Context context)
    {
        super(context, android.R.layout.simple_list_item_1);
    }

    @Override
    public final View getView(int pos, View convertView, ViewGroup parent)
    {
        View tv;

        /*
         * get default text view and apply the custom text color, if one is set.
         */
        tv = super.getView(pos, convertView, parent);

        // The id is read as an ARGB colour. Opaque red, 0xFFFF0000, is the negative int -65536,
        // which is non-zero and so is applied. A value of 0 keeps the layout's own colour, so
        // fully transparent black cannot be requested.
        int foreColor = parent.getId();
        if (foreColor != 0)
            ((TextView)tv).setTextColor(foreColor);

        return tv;
    }
}
