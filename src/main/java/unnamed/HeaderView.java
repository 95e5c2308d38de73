/*
 * A PagerTitleStrip whose applyColor gives every child the same text colour. It casts each child
 * to TextView, so it relies on the strip holding only text children.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerTitleStrip;
import android.widget.TextView;

// Title strip of a NavLayout: the titles of the previous, the current and the next page.
public final class HeaderView extends PagerTitleStrip {
    public HeaderView(final Context context) {
        super(context);
    }

    public final void applyColor(final int color) {
        for (int i = 0; i < getChildCount(); i++)
            ((TextView)getChildAt(i)).setTextColor(color);
    }
}
