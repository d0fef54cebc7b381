/*
 * Shows Course objects as rowmyroster rows, each with a delete button, a highlight bar and a text
 * label. getView inflates a row only when none is recycled, then rebinds it from the course at
 * that position. The bar is orange when the course's selected flag is set and faded grey
 * otherwise, and the label shows the course's toString(). Tapping delete removes the entry from
 * the list given to the constructor and refreshes the view.
 */
package nl.telvotra.app.horizoncollegeroster;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import nl.telvotra.app.horizoncollegeroster.model.Course;

public class RosterAdapter extends ArrayAdapter<Course> {

  /**
   * The same list reference the superclass adapts, so removing from it changes what the adapter
   * shows.
   */
  private List<Course> rosterItems;

  public RosterAdapter(Context context, int resource, List<Course> objects) {
    super(context, resource, objects);
    this.rosterItems = objects;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    View v = convertView;

    if (v == null) {
      LayoutInflater vi = LayoutInflater.from(getContext());
      v = vi.inflate(R.layout.rowmyroster, null);

    }

    // Load roster item.
    final Course item = getItem(position);

    // A null item leaves the row exactly as inflated or recycled.
    if (item != null) {

      // Load delete button.
      ImageView deleteButton = (ImageView)v.findViewById(R.id.delete_button);

      deleteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Removes by the position captured at the last bind; notifyDataSetChanged then makes the
          // ListView redraw from the shortened list.
          rosterItems.remove(position);
          notifyDataSetChanged();
        }
      });
      // Default highlight
      ImageView defaultview = (ImageView) v.findViewById(R.id.defaulttimetable);

      if (defaultview != null) {
        if (item.selected) {
          defaultview.setBackgroundColor(0xFFFF9800);
        }
        else {
          defaultview.setBackgroundColor(0x55dddddd);
        }
      }
      // Roster item text
      TextView label = (TextView) v.findViewById(R.id.textmyroster);

      if (label != null) {
        label.setText(item.toString());
      }

    }

    return v;

  }

}
