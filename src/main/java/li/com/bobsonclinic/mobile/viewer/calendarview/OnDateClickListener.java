/*
 * Callback handed the year, month and day of a clicked calendar date.
 */
package li.com.bobsonclinic.mobile.viewer.calendarview;

import java.util.EventListener;

public interface OnDateClickListener extends EventListener {
     void onDateClick(int year, int month, int day);
}
