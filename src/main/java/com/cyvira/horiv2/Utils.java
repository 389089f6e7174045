/*
 * Date tests used to label items by age, and the share intent that advertises the app by its name
 * and package name.
 */
package com.cyvira.horiv2;

import android.content.Intent;

import java.util.Calendar;
import java.util.Date;

public class Utils {

    public static boolean isIn24Hour(Date date) {
        long diff = System.currentTimeMillis() - date.getTime();
        // The window is [0, 86,400,000 ms). A date in the future gives a negative difference and
        // so returns false.
        return diff >= 0 && diff < 24 * 60 * 60 * 1000L;
    }

    public static boolean isSameDay(Date date1, Date date2) {
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTime(date1);
        c2.setTime(date2);
        // Day of year repeats every year, so the years are compared too; both calendars use the
        // default time zone.
        return isSameYear(date1, date2) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameYear(Date date1, Date date2) {
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTime(date1);
        c2.setTime(date2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
    }

    public static Intent createAppShareIntent() {
        Application app = Application.getInstance();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, app.getString(R.string.app_name));
        // The text is the app name, ": " and the package name.
        intent.putExtra(Intent.EXTRA_TEXT, app.getString(R.string.app_name) + ": " + app.getPackageName());
        return intent;
    }
}
