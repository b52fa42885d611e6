/*
 * Binds rows of a notes cursor to list items in a RecyclerView, tints each item by its type
 * column, and opens the edit screen when a note is tapped. The adapter moves the shared cursor to
 * a row before reading its columns, both when binding and when handling a click, so the cursor
 * position is state that both paths change. One MultiSelector is shared by all holders and decides
 * whether a tap toggles selection or opens the note, while a long press clears selections. The
 * item count comes straight from the cursor.
 */
package com.garvoria.myjwnote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvoria.myjwnote.database.NotesDatabase;
import com.bignerdranch.android.multiselector.MultiSelector;
import com.bignerdranch.android.multiselector.SwappingHolder;

public class NotesAdapter extends RecyclerView.Adapter<NotesAdapter.ViewHolder> {
    private Context mContext;
    private Cursor mCursor;
    private RecyclerView mRecyclerView;
    /**
     * A single selector instance is handed to every ViewHolder, so selection state spans the whole
     * list rather than one item.
     */
    private MultiSelector multiSelector = new MultiSelector();
    private NotesDatabase database;


    /**
     * The cursor is kept as given and never re-queried, so its rows and count are exactly what the
     * list shows. The database helper is used only for the emptiness check in onCreateViewHolder.
     */
    NotesAdapter(Context context, Cursor cursor, RecyclerView recyclerView) {
        this.mCursor = cursor;
        this.mContext = context;
        this.mRecyclerView = recyclerView;
        this.database = new NotesDatabase(mContext );
    }


    public class ViewHolder extends SwappingHolder implements View.OnClickListener,
            View.OnLongClickListener {
        public TextView title;
        public TextView content;
        public TextView last_visit_return;

        ViewHolder(View itemView) {
            // Registering with the shared selector lets it swap this holder's background while
            // selection mode is active.
            super(itemView, multiSelector);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            title = itemView.findViewById(R.id.title);
            content = itemView.findViewById(R.id.content);
            last_visit_return = itemView.findViewById(R.id.last_visit_return);

        }

        @Override
        public void onClick(View v) {
            // tapSelection returns true when selection mode consumed the tap, so the edit screen
            // opens only outside selection mode.
            if (!multiSelector.tapSelection(this)) {
                int adapterPosition = mRecyclerView.getChildAdapterPosition(v);
                // A view with no adapter position has no row to read, so the tap is ignored.
                if (adapterPosition == RecyclerView.NO_POSITION) return;
                mCursor.moveToPosition(adapterPosition);

                Intent updateIntent = new Intent(mContext, CreateOrEditNotesActivity.class);
                // The row's _id is passed under the key "ID", not the list position, so the edit
                // screen loads the row by its key.
                updateIntent.putExtra("ID",
                        mCursor.getInt(mCursor.getColumnIndex(NotesDatabase.DB_COLUMN_ID)));
                mContext.startActivity(updateIntent);
            }

        }


        @Override
        public boolean onLongClick(View v) {
            multiSelector.clearSelections();
            // Returning false reports the long press as not handled after the selections are
            // cleared.
            return false;
        }
    }


    @Override
    public NotesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // When the table has no rows at all, the holder wraps the existing view with id empty
        // found in the parent instead of inflating a new list item.
        if (database.isEmpty("All")){
            View view = parent.findViewById(R.id.empty);
            return new NotesAdapter.ViewHolder(view);

        }else {
            View view = inflater.inflate(R.layout.list_item_layout, parent, false);
            return new NotesAdapter.ViewHolder(view);
        }

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final NotesAdapter.ViewHolder holder, final int position) {
        // Each binding repositions the shared cursor, so every column read below refers to this
        // position.
        mCursor.moveToPosition(position);
        String color = null;

        // Type strings map to background colours by exact, case-sensitive match: ALL, VISIT AGAIN,
        // NOT AT HOME, BUSY, CHILDREN, MAN and WOMAN each get one hex colour, and any other value
        // leaves color null.
        if (mCursor.getString(mCursor.getColumnIndex(NotesDatabase.DB_COLUMN_TYPE)).equals("ALL")) {
            color = "#BBDEFB";

        }else {
            if (mCursor.getString(mCursor.getColumnIndex(NotesDatabase.DB_COLUMN_TYPE)).equals("VISIT AGAIN")) {
                color = "#C5CAE9";

            }else {
                if (mCursor.getString(mCursor.getColumnIndex(NotesDatabase.DB_COLUMN_TYPE)).equals("NOT AT HOME")) {
                    color = "#FFCCBC";

                }else {
                    if (mCursor.getString(mCursor.getColumnIndex(NotesDatabase.DB_COLUMN_TYPE)).equals("BUSY")) {
                        color = "#FFCDD2";


                    }else {
                        if (mCursor.getString(mCursor.getColumnIndex(NotesDatabase.DB_COLUMN_TYPE)).equals("CHILDREN")) {
                            color = "#E1BEE7";

                        }else {
                            if (mCursor.getString(mCursor.getColumnIndex(NotesDatabase.DB_COLUMN_TYPE)).equals("MAN")) {
                                color = "#CFD8DC";

                            }
                            else{
                                if (mCursor.getString(mCursor.getColumnIndex(NotesDatabase.DB_COLUMN_TYPE)).equals("WOMAN")) {
                                    color = "#F8BBD0";

                                }
                            }
                        }
                    }
                }
            }
        }


        holder.title.setText(
                mCursor.getString(mCursor.getColumnIndex(NotesDatabase.DB_COLUMN_TITLE)));

        // The same colour is applied to all three text views, so the whole item reads as one
        // tinted block.
        holder.title.setBackgroundColor(Color.parseColor(color));

        holder.content.setText(
                mCursor.getString(mCursor.getColumnIndex(NotesDatabase.DB_COLUMN_CONTENT)));

        holder.content.setBackgroundColor(Color.parseColor(color));

        String text = mContext.getResources().getString(R.string.no_data_date_last_visited);
        String textlastVisited = mContext.getResources().getString(R.string.last_visited_title);
        // A null or empty last-visited value falls back to the no-data text after the title
        // prefix. insertNote and updateNote store an empty string when no date is given.
        if(mCursor.getString(mCursor.getColumnIndex(NotesDatabase.DB_COLUMN_LAST_VISITED))!=null && !mCursor.getString(mCursor.getColumnIndex(NotesDatabase.DB_COLUMN_LAST_VISITED)).equals("")){
            holder.last_visit_return.setText(
                     textlastVisited+ mCursor.getString(mCursor.getColumnIndex(NotesDatabase.DB_COLUMN_LAST_VISITED)));
            holder.last_visit_return.setBackgroundColor(Color.parseColor(color));

        }else {
            holder.last_visit_return.setText(textlastVisited+
                    text);
            holder.last_visit_return.setBackgroundColor(Color.parseColor(color));

        }

        // The two-argument getDrawable that takes a theme exists only from Lollipop on, so older
        // devices keep the holder's default selection background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.setSelectionModeBackgroundDrawable(mContext.getResources()
                    .getDrawable(R.drawable.selectors, null));
        }

    }

    @Override
    public int getItemCount() {
        // With zero rows in the cursor, no holders are created or bound.
        return mCursor.getCount();
    }
}
