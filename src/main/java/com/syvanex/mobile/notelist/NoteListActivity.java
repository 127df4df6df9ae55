/*
 * Shows saved notes as a list of rows, each with a time text and a header image, and starts the
 * note editor to open a note or make a new one. On each onStart the list is cleared, passed to
 * ImageManager.getNamesOfAllNotes to fill, then padded with blank entries to at least ten rows.
 * The adapter, the click handlers and the delete path all index into that same mNotesFileList. A
 * long press on a named row stores its position and name, then a confirmation dialog's Delete
 * button removes the note and drops that row.
 */
package com.syvanex.mobile.notelist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvanex.mobile.file.ImageManager;
import com.syvanex.mobile.myletter.EditNoteActivity;
import com.syvanex.myletter.R;

import java.util.ArrayList;

public class NoteListActivity extends Activity {
	private LayoutInflater mInflater;
	/**
	 * Built with the activity as its argument when the activity object is created, before onCreate
	 * runs.
	 */
	ImageManager mImageManager = new ImageManager(this);
	ListView mNoteListView;
	/**
	 * ListView positions index straight into this list, and the padded blank entries have a null
	 * mName and mTime.
	 */
	ArrayList<NoteFileInfo> mNotesFileList = new ArrayList<NoteFileInfo>();
	/**
	 * Set by a long press and read later by deleteNote, because the dialog callback runs after
	 * onItemLongClick has returned.
	 */
	private int mIndexOfNoteToDelete;
	private String mNameOfNoteToDelete;
	private String TAG = "NoteListActivity";
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyDbgLog(TAG, "onCreate");
		// Must come before setContentView, since Android throws if a window feature is requested
		// after content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//remove window title
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);//hide status bar

		setContentView(R.layout.note_list);

		
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Button mButtonAdd = (Button)findViewById(R.id.add_button);
		mButtonAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				newNote();
			}
			
		});
		mNoteListView = (ListView)findViewById(R.id.note_list);
		mNoteListView.setBackgroundColor(Color.WHITE);
		// The adapter reads mNotesFileList directly, so later changes to the list show up once the
		// views are redrawn.
		mNoteListView.setAdapter(new NoteListAdapter());
		mNoteListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MyDbgLog(TAG, "mNoteListView click "+mNotesFileList.get(position).mName);
				// For a padded row mName is null, and that null is passed on as the name extra.
				openNote(mNotesFileList.get(position).mName);
			}
		});
		mNoteListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				MyDbgLog(TAG, "Grid View click imte "+position+" "+mNotesFileList.get(position).mName);
				mNameOfNoteToDelete = mNotesFileList.get(position).mName;
				// Padded blank rows have no name, so no dialog is shown for them.
				if(mNameOfNoteToDelete!=null)
				{
					mIndexOfNoteToDelete = position;
					dialogToDeleteNote();
				}
				// A handled long press is consumed, or lifting the finger also opens the note.
				return mNameOfNoteToDelete != null;
			}
			
		});

		
	}
	/**
	 * Builds a cancelable dialog in which Delete calls deleteNote with the stored name, while
	 * Cancel or the back key changes nothing.
	 */
	private void dialogToDeleteNote() {
		AlertDialog.Builder builder =
            new AlertDialog.Builder(this);
		builder.setTitle("Delete Notes");
		builder.setMessage("Do you really want to delete this notes?")
               .setCancelable(true)
               .setPositiveButton("Delete",
                       new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						deleteNote(mNameOfNoteToDelete);
						dialog.dismiss();
                       }
               })
               .setNegativeButton("Cancel",
                       new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                           }
                       });
         AlertDialog alert = builder.create();
         alert.show();
		
	}
	/**
	 * Removes the row by the stored index, not by name, and does not pad again: with ten real
	 * notes, one delete leaves nine rows until the next onStart.
	 */
	private void deleteNote(String name) {
		mImageManager.deleteNote(name);
		mNotesFileList.remove(mIndexOfNoteToDelete);
		mNoteListView.invalidateViews();
	}
	/**
	 * Runs each time the activity becomes visible again, including on return from the editor, so
	 * notes saved there are listed; the list is cleared first so entries are not added twice.
	 */
	@Override
	public void onStart() {
		super.onStart();
		MyDbgLog(TAG, "onStart");
		mNotesFileList.clear();
		mImageManager.getNamesOfAllNotes(mNotesFileList);
		checkNoteList();
		mNoteListView.invalidateViews();
	}
	// pads the list with empty entries up to ten rows
	private void checkNoteList() {
		// With 3 notes loaded the loop adds 7 blank entries for 10 rows in all; with 12 notes it
		// adds none.
		int i = mNotesFileList.size();
		while(i< 10)
		{
			NoteFileInfo note = new NoteFileInfo();
			note.mHeaderBitmap = null;
			mNotesFileList.add(note);
			i++;
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		MyDbgLog(TAG, "onStop");
	}
	/**
	 * REORDER_TO_FRONT brings an editor already in the task to the front instead of starting
	 * another, and the "new" extra false with "name" selects an existing note.
	 */
	private void openNote(String name) {
		Intent intent = new Intent();
		intent.setClass(this, EditNoteActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("new", false);
		intent.putExtra("name", name);
		this.startActivity(intent);
	}
	/**
	 * Same as openNote but with "new" set to true and no name extra.
	 */
	private void newNote() {
		Intent intent = new Intent();
		intent.setClass(this, EditNoteActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("new", true);
		this.startActivity(intent);
	}
	/**
	 * One row per list entry; getItem gives the note name and getItemId is just the position.
	 */
	private class NoteListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mNotesFileList.size();
		}
		@Override
		public Object getItem(int pos) {
			return mNotesFileList.get(pos).mName;
		}
		@Override
		public long getItemId(int pos) {
			return pos;
		}
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ItemViewHolder holder;
			// A new row view is inflated once and its child views are cached in a holder on its
			// tag, so a recycled view skips the findViewById lookups.
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.note_list_item, null);
				holder = new ItemViewHolder();
				holder.mNoteTime = (TextView)convertView.findViewById(R.id.note_time);
				holder.mNoteHeader = (ImageView)convertView.findViewById(R.id.note_header);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder)convertView.getTag();
			}
			// For padded rows mTime is null, which TextView shows as empty text.
			holder.mNoteTime.setText(mNotesFileList.get(pos).mTime);
			// A recycled row view may still show an earlier row's bitmap, so a null header clears
			// the image explicitly.
			if(mNotesFileList.get(pos).mHeaderBitmap==null)
			{	
				holder.mNoteHeader.setImageBitmap(null);
			}
			if(mNotesFileList.get(pos).mHeaderBitmap!=null)
			{	
				holder.mNoteHeader.setImageBitmap(mNotesFileList.get(pos).mHeaderBitmap);
			}
			return convertView;
		}
	}
	static class ItemViewHolder {
		TextView mNoteTime;
		ImageView mNoteHeader;
		ImageView mDeleteIcon;
	}
	
	/**
	 * The body is empty, so calls here log nothing unless a subclass overrides it.
	 */
	protected void MyDbgLog(String activity, String msg) {
		
	}
}
