/*
 * Models one roster day as a list of lessons plus a timestamp string that is turned into a label.
 * Lessons are built and appended through addLesson. getLessons hands out the live list, so changes
 * made by callers show up here.
 */
package nl.telvotra.app.horizoncollegeroster.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Day {
    private ArrayList<Lesson> lessons;
    private String timestamp;

    public Day() {
        this.lessons = new ArrayList<>();
    }

    public String formatDate() {
        String date = "00-00";
        try {
            // The timestamp is Unix seconds. A null or non-numeric value throws here, and the
            // catch below leaves the "00-00" fallback.
            int unixTimestamp = Integer.parseInt(timestamp);
            SimpleDateFormat sdf = new SimpleDateFormat("d-M");
            // 1000L widens the product to long so millisecond values do not overflow int. For
            // example, "86400" formats as "2-1" in UTC, since the pattern has no leading zeros.
            date = sdf.format(new Date(unixTimestamp * 1000L));
        }
        catch (Exception ex) {}
        return date;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void addLesson(String hour, String startTime, String endTime, String description) {
        Lesson lesson = new Lesson(hour, startTime, endTime, description);
        lessons.add(lesson);
    }

    public ArrayList<Lesson> getLessons() {
        return lessons;
    }
}
