/*
 * Shows the notes from NotesDatabase in a RecyclerView, filtered by a spinner whose first entry
 * means every type and whose other entries are the names from R.array.typeVisit. Picking a filter
 * entry and coming back to the screen both call showNotes, which queries again, gives the list a
 * new NotesAdapter over the new cursor, and only then closes the cursor the old adapter used. The
 * cursor field is the state these calls share. The menu opens the editor for a new note or opens
 * the settings screen.
 */
package com.garvoria.myjwnote;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvoria.myjwnote.database.NotesDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start: lists the notes, newest first, filtered by the chosen type.
 */
public class MainActivity extends AppCompatActivity {
    private NotesDatabase database;
    private Spinner filter;
    private RecyclerView recyclerView;
    private TextView empty;
    /**
     * Cursor of the adapter now shown; it stays open until the next showNotes replaces it.
     */
    private Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        database = new NotesDatabase(this);
        empty = findViewById(R.id.empty);
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // "All" first, then the stored type names
        List<String> types = new ArrayList<>();
        types.add(getString(R.string.all));
        // Entry 0 is the added one, so spinner position n is index n-1 of typeVisit.
        types.addAll(Arrays.asList(getResources().getStringArray(R.array.typeVisit)));
        filter = findViewById(R.id.filter);
        filter.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_layout, types));
        filter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showNotes();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    // The editor navigates up to this screen after a save or a delete
    @Override
    protected void onResume() {
        super.onResume();
        showNotes();
    }

    private void showNotes() {
        String type = filter.getSelectedItem().toString();
        Cursor shown = cursor;
        // Chosen by position, not text: entry 0 lists every note, and any other entry passes its
        // visible name to getDataByType.
        cursor = filter.getSelectedItemPosition() == 0 ? database.getAllItems() : database.getDataByType(type);
        recyclerView.setAdapter(new NotesAdapter(this, cursor, recyclerView));
        // Closed only after the new adapter is set, so the list never reads a closed cursor; on
        // the first call there is none to close.
        if (shown != null) shown.close();
        // isEmpty gets the same visible name, so for entry 0 it receives the R.string.all text.
        empty.setVisibility(database.isEmpty(type) ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add:
                // Opened without an ID extra; the list rows pass one when they open an existing
                // note.
                startActivity(new Intent(this, CreateOrEditNotesActivity.class));
                return true;
            case R.id.settings:
                startActivity(new Intent(this, SettingActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
