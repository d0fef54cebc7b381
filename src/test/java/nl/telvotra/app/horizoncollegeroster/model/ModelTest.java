/*
 * Tests model classes without any Android screen. Day and Lesson must turn Unix-second strings
 * into d-M dates and HH:mm clock times in the default time zone, and must give 00-00 for anything
 * they cannot read. An empty Schedule must still offer five days.
 */
package nl.telvotra.app.horizoncollegeroster.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/** The rules the week view rests on: dates and clock times, and the empty schedule. */
public class ModelTest {

  @Test
  public void dayAndLessonFormatUnixSecondsAndFallBackOnBadTimestamps() {
    Day day = new Day();
    day.setTimestamp("1797206400");
    // The expected text is built the same way, with SimpleDateFormat in the default zone, so the
    // test passes in any time zone.
    assertEquals(new SimpleDateFormat("d-M").format(new Date(1797206400000L)), day.formatDate());
    day.addLesson("1", "1797237000", "1797240000", "Programmeren");
    Lesson lesson = day.getLessons().get(0);
    assertEquals(new SimpleDateFormat("HH:mm").format(new Date(1797237000000L)), lesson.formatStartClock());
    assertEquals(new SimpleDateFormat("HH:mm").format(new Date(1797240000000L)), lesson.formatEndClock());

    // A null, a non-number, and a value just above Integer.MAX_VALUE must all give the 00-00
    // fallback, for the date and both clock times.
    for (String bad : new String[] {null, "monday", "2147483648"}) {
      day.setTimestamp(bad);
      assertEquals("00-00", day.formatDate());
      Lesson broken = new Lesson("1", bad, bad, "Programmeren");
      assertEquals("00-00", broken.formatStartClock());
      assertEquals("00-00", broken.formatEndClock());
    }
  }

  @Test
  public void emptyScheduleReportsFivePlaceholderDays() {
    Schedule schedule = new Schedule();
    assertEquals(5, schedule.getDayCount());
    // Index 4 is the last of the five placeholder days, so every day up to Friday exists even with
    // no data.
    assertEquals("00-00", schedule.getDayLabel(4));
    assertTrue(schedule.getDay(4).getLessons().isEmpty());
    assertEquals("00-00", schedule.getDay(4).formatDate());
  }
}
