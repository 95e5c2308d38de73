/*
 * Receives the date picked in the dialog. It either writes that date onto the button held in
 * umbrella.currentView or opens a page whose URL starts with the date.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.DatePicker;

import com.lormerix.umbrella.Umbrella;

import java.util.IllegalFormatConversionException;
import java.util.Locale;

final class DateSetListener implements DatePickerDialog.OnDateSetListener {
    private DateButtonClickListener owner;

    DateSetListener(final DateButtonClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onDateSet(final DatePicker datePicker, final int year, final int monthOfYear, final int dayOfMonth) {
        try {
            // Day and month are zero-padded to two digits, and the month is shifted back to start
            // at 1. For example, day 5 with monthOfYear 2 gives a string starting "05-03-".
            String date = String.format(Locale.US, "%02d", dayOfMonth) + "-" + String.format(Locale.US, "%02d", monthOfYear + 1) + "-" + year;
            // An empty tag marks a plain date field. Otherwise the tag is appended to the date to
            // form the URL.
            if (owner.umbrella.currentView.getTag().equals(""))
                ((Button)owner.umbrella.currentView).setText(date);
            else
                Umbrella.launch(owner.umbrella, date + owner.umbrella.currentView.getTag(), null, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } catch (IllegalFormatConversionException e) {

        }
    }
}
