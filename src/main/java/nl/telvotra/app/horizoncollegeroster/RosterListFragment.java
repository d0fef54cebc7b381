/*
 * Lists the lessons of one roster day through LessonAdapter. setPosition has to be called before
 * the activity is created, because onActivityCreated reads that day from MainActivity.rosterData
 * once; the day index defaults to 0.
 */
package nl.telvotra.app.horizoncollegeroster;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

public class RosterListFragment extends ListFragment {

  private int position = 0;

  // Set the index of the roster entry to show.
  public void setPosition(int position) {
    this.position = position;
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {

  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    setListAdapter(new LessonAdapter(getActivity(), MainActivity.rosterData.getDay(position).getLessons()));

  }

}
