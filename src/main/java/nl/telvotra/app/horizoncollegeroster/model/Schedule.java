/*
 * Orders Day objects in the sequence they are added. When no day has been added, it reports five
 * placeholder days, each giving "00-00" as its label.
 */
package nl.telvotra.app.horizoncollegeroster.model;

import java.util.ArrayList;

public class Schedule {
    private ArrayList<Day> days;

    public Schedule() {
        days = new ArrayList<>();
    }

    public int getDayCount() {
        // An empty schedule claims 5 days, so callers can still lay out a week before any data
        // arrives.
        return days.size() > 0 ? days.size() : 5;
    }

    public Day getDay(int day) {
        Day day_obj = null;

        if (days.size() > 0) {
            // The index is not checked, so a value outside 0 to size-1 throws.
            day_obj = days.get(day);
        }
        else {
            day_obj = new Day();
            // formatDate cannot parse "00-00", so this placeholder's label falls back to "00-00"
            // as well.
            day_obj.setTimestamp("00-00");
        }

        return day_obj;
    }

    public void addDay(Day day) {
        days.add(day);
    }

    public String getDayLabel(int day) {
        String d = "00-00";
        if (days.size() > 0) d = days.get(day).formatDate();
        return d;
    }
}
