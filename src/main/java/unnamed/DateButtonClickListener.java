/*
 * Opens a DatePickerDialog seeded from the clicked button's text. It records the button in
 * umbrella.currentView, so DateSetListener knows where the chosen date should go.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.Button;

import com.lormerix.umbrella.Umbrella;

import java.util.Calendar;

/*
 * Click Listener for date buttons.
 */
public final class DateButtonClickListener implements View.OnClickListener {
    final Umbrella umbrella;

    public DateButtonClickListener(final Umbrella umbrella) {
        this.umbrella = umbrella;
    }

    @Override
    public final void onClick(final View view) {
        int year, month, day;
        try {
            // The text is read as day-month-year, split on '-'. The month is lowered by one
            // because DatePickerDialog months start at zero.
            String[] date = ((Button)view).getText().toString().split("-");
            year = Integer.valueOf(date[2]);
            month = Integer.valueOf(date[1]) - 1;
            day = Integer.valueOf(date[0]);
        } catch (Exception e) {
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }
        umbrella.currentView = view;
        new DatePickerDialog(view.getContext(), new DateSetListener(this), year,  month, day).show();
    }
}
