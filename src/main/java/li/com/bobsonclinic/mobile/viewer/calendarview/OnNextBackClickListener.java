/*
 * Callback handed the current year, month and day after a next or back click.
 */
package li.com.bobsonclinic.mobile.viewer.calendarview;

import java.util.EventListener;

public interface OnNextBackClickListener extends EventListener{
    void onNextBackClick(int currentYear,int currentMonth,int currentDay);
}
