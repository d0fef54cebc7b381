package nl.telvotra.app.horizoncollegeroster;

import android.os.Bundle;
import android.support.v4.b.w;
import android.view.View;
import android.widget.ListView;

public class RosterListFragment extends w {

  /**
   * Index into MainActivity.rosterData. It defaults to 0 if never set.
   */
  private int position = 0;

  // Set the index of the roster entry to show.
  @Override
  public void a(int position) {
    this.position = position;
  }

  @Override
  public void a(ListView l, View v, int position, long id) {

  }

  @Override
  public void d(Bundle savedInstanceState) {
    super.d(savedInstanceState);

    // Lessons are read once here, so changing position later does not rebuild the list.
    a(new LessonAdapter(b(), MainActivity.rosterData.getItem(position).getLessons()));

  }

}
