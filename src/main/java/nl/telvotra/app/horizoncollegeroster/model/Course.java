/*
 * Holds one roster entry as five public strings plus a selected flag. The constructor fills the
 * strings, and callers can read or overwrite every field directly.
 */
package nl.telvotra.app.horizoncollegeroster.model;

public class Course {

    /**
     * The constructor never sets this, so it starts false.
     */
    public boolean selected;

    public String identity;
    public String location;
    public String sector;
    public String person;
    public String tel;

    public Course(String identity, String location, String sector, String person, String tel) {
        this.identity = identity;
        this.location = location;
        this.sector = sector;
        this.person = person;
        this.tel = tel;
    }

    /**
     * Prints person then location, e.g. "ICT1A Alkmaar".
     */
    @Override
    public String toString () {
        return this.person + " " + this.location;
    }
}
