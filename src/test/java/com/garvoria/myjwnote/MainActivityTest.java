/*
 * Robolectric tests of the notes list. start inserts two notes, the second with coordinates and a
 * last-visit date, then builds the screen. list forces a measure and layout so that RecyclerView
 * creates view holders that can be inspected. The tests check the row order, the row colours by
 * type, the last-visit text, the type filter, the empty text, row taps and the menu.
 */
package com.garvoria.myjwnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvoria.myjwnote.database.NotesDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final NotesDatabase database = new NotesDatabase(RuntimeEnvironment.getApplication());

    private MainActivity start() {
        database.insertNote("Older", "first", 0, 0, null, "BUSY");
        // new Date(0) is the epoch instant, which the row shows as 01/01/70.
        database.insertNote("Newer", "second", 1.5, 2.5, new Date(0), "WOMAN");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static RecyclerView list(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.list);
        // Without a measure and layout the RecyclerView has no size and binds no rows; 480 by 800
        // pixels leaves room for both rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static TextView rowText(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void listsNotesNewestFirst_tintedByType_withLastVisited() {
        MainActivity activity = start();
        RecyclerView list = list(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 0 holds the note inserted last.
        assertEquals("Newer", rowText(list, 0, R.id.title).getText().toString());
        // Rows take a background colour by type; WOMAN and BUSY give different colours.
        assertEquals(Color.parseColor("#F8BBD0"), ((ColorDrawable) rowText(list, 0, R.id.title).getBackground()).getColor());
        assertEquals(activity.getString(R.string.last_visited_title) + "01/01/70", rowText(list, 0, R.id.last_visit_return).getText().toString());
        assertEquals(Color.parseColor("#FFCDD2"), ((ColorDrawable) rowText(list, 1, R.id.content).getBackground()).getColor());
        // A note with no date shows the no_data_date_last_visited text after the same label.
        assertEquals(activity.getString(R.string.last_visited_title) + activity.getString(R.string.no_data_date_last_visited),
                rowText(list, 1, R.id.last_visit_return).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void filterByType_showsOnlyThatType_andAllShowsEvery() {
        MainActivity activity = start();
        Spinner filter = activity.findViewById(R.id.filter);
        filter.setSelection(4); // All, ALL, VISIT AGAIN, NOT AT HOME, BUSY
        // Idling runs the selection listener, which queries again for BUSY.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = list(activity);
        // Only Older has type BUSY.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Older", rowText(list, 0, R.id.title).getText().toString());

        // Going back to position 0 lists every note again.
        filter.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // getAdapter returns the new adapter that showNotes just set.
        assertEquals(2, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void tapOnRow_opensEditorWithItsId() {
        MainActivity activity = start();
        // Position 1 is the older note, inserted first, whose id is 1 in an empty database.
        list(activity).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateOrEditNotesActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("ID", 0));
    }

    @Test
    public void noNotes_showsEmptyText() {
        // Built with no rows inserted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(0, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void menu_opensANewNoteAndTheSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.add);
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateOrEditNotesActivity.class.getName(), add.getComponent().getClassName());
        // A new note is opened with no ID extra.
        assertTrue(!add.hasExtra("ID"));
        shadowOf(activity).clickMenuItem(R.id.settings);
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
