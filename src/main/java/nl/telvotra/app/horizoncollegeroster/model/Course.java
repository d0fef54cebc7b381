package nl.telvotra.app.horizoncollegeroster.model;

public class Course {

    /**
     * Starts false; nothing here sets it.
     */
    public boolean selected;

    public String code;
    public String title;
    public String teacher;
    public String time;
    public String location;

    public Course(String code, String title, String teacher, String time, String location) {
        this.code = code;
        this.title = title;
        this.teacher = teacher;
        this.time = time;
        this.location = location;
    }

    /**
     * Prints time then title, e.g. "09:00 Math".
     */
    @Override
    public String toString () {
        return this.time + " " + this.title;
    }
}
