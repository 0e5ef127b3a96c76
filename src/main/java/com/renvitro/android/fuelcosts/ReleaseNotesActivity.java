/*
 * Shows the app's release notes as a vertical list, newest entries at the top. onCreate appends
 * one inflated item per string resource in the order the calls appear. Each resource's text is
 * split at its first newline into a header line and a details block.
 */
package com.renvitro.android.fuelcosts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvitro.android.fuelcosts.tools.Utils;

public class ReleaseNotesActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_release_notes,
				R.string.title_activity_release_notes, null, false, null);
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout list = (LinearLayout) findViewById(R.id.notesLayout);

		// Call order is display order, so a newer note must be added above the current first call.
		addReleaseNote(inflater, list, R.string.release_notes_4_4_0);
		addReleaseNote(inflater, list, R.string.release_notes_4_3_1);
		addReleaseNote(inflater, list, R.string.release_notes_4_3_0);
		addReleaseNote(inflater, list, R.string.release_notes_4_2_0);
		addReleaseNote(inflater, list, R.string.release_notes_4_1_0);
		addReleaseNote(inflater, list, R.string.release_notes_4_0_2);
		addReleaseNote(inflater, list, R.string.release_notes_4_0_1);
		addReleaseNote(inflater, list, R.string.release_notes_4_0_0);

		addReleaseNote(inflater, list, R.string.release_notes_3_4_0);
		addReleaseNote(inflater, list, R.string.release_notes_3_3_0);
		addReleaseNote(inflater, list, R.string.release_notes_3_2_1);
		addReleaseNote(inflater, list, R.string.release_notes_3_2_0);
		addReleaseNote(inflater, list, R.string.release_notes_3_1_0);
		addReleaseNote(inflater, list, R.string.release_notes_3_0_0);

		addReleaseNote(inflater, list, R.string.release_notes_2_9_3);
		addReleaseNote(inflater, list, R.string.release_notes_2_9_2);
		addReleaseNote(inflater, list, R.string.release_notes_2_9_1);
		addReleaseNote(inflater, list, R.string.release_notes_2_9_0);
		addReleaseNote(inflater, list, R.string.release_notes_2_8_0);
		addReleaseNote(inflater, list, R.string.release_notes_2_7_1);
		addReleaseNote(inflater, list, R.string.release_notes_2_7_0);
		addReleaseNote(inflater, list, R.string.release_notes_2_6_0);
		addReleaseNote(inflater, list, R.string.release_notes_2_5_0);
		addReleaseNote(inflater, list, R.string.release_notes_2_4_0);
		addReleaseNote(inflater, list, R.string.release_notes_2_3_0);
		addReleaseNote(inflater, list, R.string.release_notes_2_2_0);
		addReleaseNote(inflater, list, R.string.release_notes_2_1_1);
		addReleaseNote(inflater, list, R.string.release_notes_2_1_0);
		addReleaseNote(inflater, list, R.string.release_notes_2_0_1);
		addReleaseNote(inflater, list, R.string.release_notes_2_0_0);

		addReleaseNote(inflater, list, R.string.release_notes_1_3_4);
		addReleaseNote(inflater, list, R.string.release_notes_1_3_3);
		addReleaseNote(inflater, list, R.string.release_notes_1_3_2);
		addReleaseNote(inflater, list, R.string.release_notes_1_3_1);
		addReleaseNote(inflater, list, R.string.release_notes_1_3_0);
		addReleaseNote(inflater, list, R.string.release_notes_1_2_0);
		addReleaseNote(inflater, list, R.string.release_notes_1_1_5);
		addReleaseNote(inflater, list, R.string.release_notes_1_1_4);
		addReleaseNote(inflater, list, R.string.release_notes_1_1_3);
		addReleaseNote(inflater, list, R.string.release_notes_1_1_2);
		addReleaseNote(inflater, list, R.string.release_notes_1_1_1);
		addReleaseNote(inflater, list, R.string.release_notes_1_1_0);
		addReleaseNote(inflater, list, R.string.release_notes_1_0_2);
		addReleaseNote(inflater, list, R.string.release_notes_1_0_1);
		addReleaseNote(inflater, list, R.string.release_notes_1_0);

	}

	/**
	 * Inflates with attachToRoot false so the item is attached once by addView; e.g. "Title\nLine
	 * A\nLine B" gives header "Title" and details "Line A\nLine B".
	 */
	private void addReleaseNote(LayoutInflater inflater, LinearLayout list, int resId) {
		View view = inflater.inflate(R.layout.release_note_item, list, false);
		// first line is the header, the rest are the details
		String note = getResources().getText(resId).toString();
		// If the text has no newline, indexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException, so each note resource must contain at least one line
		// break.
		String header = note.substring(0, note.indexOf("\n"));
		String details = note.substring(note.indexOf("\n") + 1);
		((TextView) view.findViewById(R.id.textView)).setText(header);
		((TextView) view.findViewById(R.id.textView1)).setText(details);
		Utils.setCustomItemBackgroud(this, view);
		list.addView(view);
	}

	/**
	 * Only delegates to the base activity.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

}
