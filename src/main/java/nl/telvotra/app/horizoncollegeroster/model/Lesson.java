/*
 * Holds one lesson: an hour label, a description, and start and end times kept as Unix-second
 * strings. The getters return these times as raw ints, and the format methods turn them into HH:mm
 * clock text.
 */
package nl.telvotra.app.horizoncollegeroster.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Lesson {

    private String description;
    private String hour;

    private String startTime;
    private String endTime;

    public Lesson(String hour, String startTime, String endTime, String description) {
        this.description = description;
        this.hour = hour;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getDescription(){
        return description;
    }

    /**
     * Unlike formatEndClock, this throws NumberFormatException when the string is null or not a
     * number.
     */
    public int getEndTime() {
        return Integer.parseInt(endTime);
    }

    public int getStartTime() {
        return Integer.parseInt(startTime);
    }

    /**
     * Formats the end time in the default time zone. For example, "3600" gives "01:00" in UTC. If
     * parsing fails, it returns the fallback "00-00" rather than a clock-shaped value.
     */
    public String formatEndClock() {
        String clock = "00-00";
        try {
            // Multiplying by 1000L in the next line keeps the conversion to milliseconds in long
            // arithmetic.
            int unixTimestamp = Integer.parseInt(endTime);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            clock = sdf.format(new Date(unixTimestamp * 1000L));
        }
        catch (Exception ex) {}
        return clock;
    }

    public String formatStartClock() {
        String clock = "00-00";
        try {
            int unixTimestamp = Integer.parseInt(startTime);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            clock = sdf.format(new Date(unixTimestamp * 1000L));
        }
        catch (Exception ex) {}
        return clock;
    }

    public String getHour(){
        return hour;
    }
}
