/*
 * Shows a list of Lesson objects as rowbuttonlayout rows in a ListView. getView inflates a row
 * only when no recycled one is given and caches its views in a ViewHolder stored as the view's
 * tag. It then refills every field from the lesson at that position on each call. The colour bar
 * is grey for lessons whose end time is before now and orange otherwise, with a per-position
 * palette on one calendar day.
 */
package nl.telvotra.app.horizoncollegeroster;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import nl.telvotra.app.horizoncollegeroster.model.Lesson;

/**
 * Adapter for Lesson list.
 */
public class LessonAdapter extends ArrayAdapter<Lesson> {

  private final Activity activity;
  /**
   * Same list handed to the superclass; getView indexes into it by position.
   */
  private final List<Lesson> lessons;

  /** Static Viewholder class for row initialization. */
  static class ViewHolder {
    protected TextView hour;
    protected TextView label;
    protected TextView begin;
    protected TextView end;
    protected ImageView colorBar;
    /**
     * startTime and endTime keep the lesson's times in seconds as read during the last bind;
     * endTime is what isPast checks.
     */
    protected Integer startTime;
    protected Integer endTime;
  }

  public LessonAdapter(Activity activity, List<Lesson> lesson) {
    super(activity, R.layout.rowbuttonlayout, lesson);
    this.activity = activity;
    this.lessons = lesson;
  }

  /**
   * Check if the current lesson is past.
   * @param endTime end time in seconds
   * @return Is the current lesson in the past?
   */
  public Boolean isPast(int endTime) {
    Calendar end = Calendar.getInstance();
    // Seconds are widened to long before the multiply, so 3,000,000 s becomes 3,000,000,000 ms
    // rather than overflowing int.
    end.setTimeInMillis((long) endTime * 1000);
    Calendar present = Calendar.getInstance();
    try {
      // Only an end strictly before the current instant counts as past; a lesson ending at this
      // very millisecond is not past yet.
      if (end.compareTo(present) < 0) {
        return true;
      }
    }
    catch (Exception e) {
      return false;
    }
    return false;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    View viewcell = view;
    if (viewcell == null) {
      LayoutInflater li = activity.getLayoutInflater();
      viewcell = li.inflate(R.layout.rowbuttonlayout, null);

      ViewHolder viewHolder = new ViewHolder();
      viewHolder.label = (TextView) viewcell.findViewById(R.id.label);
      viewHolder.hour = (TextView) viewcell.findViewById(R.id.hour);
      viewHolder.begin = (TextView) viewcell.findViewById(R.id.begin);
      viewHolder.end = (TextView) viewcell.findViewById(R.id.end);
      viewHolder.colorBar = (ImageView) viewcell.findViewById(R.id.image);
      // Storing the holder as the tag lets a recycled row skip the findViewById lookups; the
      // getTag cast below relies on every row having been built in this branch.
      viewcell.setTag(viewHolder);
    }

    ViewHolder holder = (ViewHolder) viewcell.getTag();
    // Label (description).
    holder.label.setText(lessons.get(position).getDescription());
    // Hour.
    holder.hour.setText(lessons.get(position).getHour());
    // Begin.
    holder.begin.setText(lessons.get(position).formatStartClock());
    // End.
    holder.end.setText(lessons.get(position).formatEndClock());
    // Start time.
    holder.startTime = lessons.get(position).getStartTime();
    // End time.
    holder.endTime = lessons.get(position).getEndTime();
    // Past lectures.
    if (isPast(holder.endTime)) {
      // 0x55 in the ARGB alpha byte makes this a mostly transparent light grey. The bar colour is
      // set in both branches, so a recycled row never keeps the colour of the lesson it showed
      // before.
      holder.colorBar.setBackgroundColor(0x55dddddd);
    }
    else {
      // Opaque orange default for lessons not yet ended; the date check below may replace it.
      holder.colorBar.setBackgroundColor(0xffff9800);
      // Rainbow colours on 11 October.
      int month = Calendar.getInstance().get(Calendar.MONTH);
      int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
      if (month == Calendar.OCTOBER && day == 11) {
        // Row indexes 0 to 13 each get their own colour and every later row shares the default
        // one. For example, position 2 gets 0xffffc107 and position 20 gets 0xffe91e63. Only rows
        // whose lesson is not past reach this switch.
        switch (position) {
          case 0:
            holder.colorBar.setBackgroundColor(0xffff5722);
            break;
          case 1:
            holder.colorBar.setBackgroundColor(0xffff9800);
            break;
          case 2:
            holder.colorBar.setBackgroundColor(0xffffc107);
            break;
          case 3:
            holder.colorBar.setBackgroundColor(0xffffeb3b);
            break;
          case 4:
            holder.colorBar.setBackgroundColor(0xffCDDC39);
            break;
          case 5:
            holder.colorBar.setBackgroundColor(0xff8bc34a);
            break;
          case 6:
            holder.colorBar.setBackgroundColor(0xff4caf50);
            break;
          case 7:
            holder.colorBar.setBackgroundColor(0xff009688);
            break;
          case 8:
            holder.colorBar.setBackgroundColor(0xff00bcd4);
            break;
          case 9:
            holder.colorBar.setBackgroundColor(0xff03a9f4);
            break;
          case 10:
            holder.colorBar.setBackgroundColor(0xff2196f3);
            break;
          case 11:
            holder.colorBar.setBackgroundColor(0xff3f51b5);
            break;
          case 12:
            holder.colorBar.setBackgroundColor(0xff673ab7);
            break;
          case 13:
            holder.colorBar.setBackgroundColor(0xff9c27b0);
            break;
          default:
            holder.colorBar.setBackgroundColor(0xffe91e63);
            break;
        }
      }
    }
    return viewcell;
  }
}
