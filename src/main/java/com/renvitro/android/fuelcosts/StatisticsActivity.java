/*
 * Shows fuel and cost statistics for a user-chosen date range as a scrolling list, and lets the
 * user export them to CSV or HTML files and share those files. The range limits are stored in
 * Preferences, where 0 means unset. getStatistics reads them, optionally updates the header and
 * range buttons, and computes a StatisticsHolder. The holder's entries feed MySimpleArrayAdapter,
 * which picks a row layout by entry type. Picking or clearing a date writes the new limit to
 * Preferences and calls refreshStatistics, while an export runs ExportAsyncTask under a progress
 * dialog and reports the result in a toast.
 */
package com.renvitro.android.fuelcosts;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.renvitro.android.fuelcosts.data.StatisticsCSVGenerator;
import com.renvitro.android.fuelcosts.data.StatisticsEntry;
import com.renvitro.android.fuelcosts.data.StatisticsGeneratorCallback;
import com.renvitro.android.fuelcosts.data.StatisticsHTMLGenerator;
import com.renvitro.android.fuelcosts.data.StatisticsHolder;
import com.renvitro.android.fuelcosts.file.FileOperation;
import com.renvitro.android.fuelcosts.file.FileSelectorDialog;
import com.renvitro.android.fuelcosts.file.FileUtils;
import com.renvitro.android.fuelcosts.file.OnHandleFileListener;
import com.renvitro.android.fuelcosts.tools.CustomDialog;
import com.renvitro.android.fuelcosts.tools.Utils;
import com.renvitro.android.fuelcosts.tools.Waiter;
import com.renvitro.android.fuelcosts.vehicle.OnVehicleChangeListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Statistics activity
 *
 */
public class StatisticsActivity extends FragmentActivity implements DatePickerDialog.OnDateSetListener, OnVehicleChangeListener {

	ProgressDialog progressDialog = null;

	/**
	 * Slide-in animation for the toolbox, loaded in onCreate and started by toolboxNavigation when
	 * the toolbox is shown.
	 */
	Animation inToolBoxAnimation = null;

	/**
	 * Slide-out counterpart, started when the toolbox is hidden.
	 */
	Animation outToolBoxAnimation = null;

	/**
	 * List view
	 */
	ListView listView;

	/**
	 * Preferences
	 */
	Preferences prefs;

	/**
	 * Progress dialog for export operations
	 */
	ProgressDialog dialog = null;

	/**
	 * Event count text
	 */
	TextView eventCountText = null;

	/**
	 * ADs
	 */
	com.google.android.gms.ads.AdView adView;

	/**
	 * On create
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView, and setFeatureInt only after it, so
		// these calls stay in this order.
		Shared.initData(this, false);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		SettingsActivity.setLocale(this);

		setContentView(R.layout.activity_statistics);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
		BaseActivity.initHeader(this, R.string.title_activity_statistics, this, true, null);

		listView = (ListView) findViewById(R.id.itemList);
		eventCountText = (TextView) findViewById(R.id.eventCount);

		// prefs must be assigned before getStatistics, which reads the stored range from it.
		prefs = Preferences.getInstance(getApplicationContext());

		// Both flags are true here so the header text and any saved range dates appear on the
		// buttons on first display.
		StatisticsHolder holder = getStatistics(true, true);

		eventCountText.setText(getResources().getString(R.string.label_event_count, holder.getTotalEvents()));

		LinkedList<StatisticsEntry> values = holder.retrieve(this);

		MySimpleArrayAdapter adapter = new MySimpleArrayAdapter(this, values);

		listView.setAdapter(adapter);

		inToolBoxAnimation = AnimationUtils.loadAnimation(this, R.anim.in_ltr_animation);
		outToolBoxAnimation = AnimationUtils.loadAnimation(this, R.anim.out_rtl_animation);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// Within this branch firstVisibleItem is 0, so the position term adds nothing and
				// scrollY is just the negated top of the first row. If that row's top is -30,
				// scrollY is 30 and the toolbox hides; it shows again only when the row is flush
				// at the top.
				if (firstVisibleItem == 0) {
					View firstChild = listView.getChildAt(0);
					// The list can have no children yet, for example while empty, and then the
					// toolbox is left as it is.
					if (null != firstChild) {
						int scrollY = -firstChild.getTop() + listView.getFirstVisiblePosition() * firstChild.getHeight();
						if (scrollY == 0) {
							toolboxNavigation(true);
						} else {
							toolboxNavigation(false);
						}
					}
				}
			}
		});

		Toast toast = Utils.getCustomToast(this, R.drawable.info_big, getResources().getString(R.string.stat_hint));

		toast.show();

		adView = (AdView) findViewById(R.id.adView);
		BaseActivity.adInit(adView);

	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	protected void onResume() {

		super.onResume();

		BaseActivity.updateHeader(this, this, true, null);

		BaseActivity.adResume(adView);
	}

	@Override
	public void onDestroy() {

		BaseActivity.adDestroy(adView);

		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (BaseActivity.onKeyPressed(this, keyCode, event)) {
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Opens a dialog whose title and message are copied from the textDescr and textValue children
	 * of the clicked row. It therefore expects a view that has both, as the value row layout does.
	 */
	public void statDetailDialog(View v) {

		TextView descrText = (TextView) v.findViewById(R.id.textDescr);
		TextView valueText = (TextView) v.findViewById(R.id.textValue);

		final CustomDialog dialog = new CustomDialog(this);

		dialog.setMessage(valueText.getText());
		dialog.setTitle(descrText.getText());
		dialog.setCancelable(true);
		dialog.setNeutralButton(R.string.ok, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * The animation starts only when the visibility really changes. Repeated scroll callbacks with
	 * the same state therefore do not restart it.
	 */
	public void toolboxNavigation(boolean visible) {

		LinearLayout toolboxLayout = (LinearLayout) findViewById(R.id.toolboxLayout);

		if (visible) {
			if (toolboxLayout.getVisibility() == View.GONE) {
				toolboxLayout.startAnimation(inToolBoxAnimation);
				toolboxLayout.setVisibility(View.VISIBLE);
			}
		} else {
			if (toolboxLayout.getVisibility() == View.VISIBLE) {
				toolboxLayout.startAnimation(outToolBoxAnimation);
				toolboxLayout.setVisibility(View.GONE);
			}
		}
	}

	/* CLASSES ************************************************************* */

	/**
	 * Simple array adapter
	 *
	 */
	public class MySimpleArrayAdapter extends ArrayAdapter<StatisticsEntry> {

		private final Context context;
		private final List<StatisticsEntry> entries;

		public MySimpleArrayAdapter(Context context, LinkedList<StatisticsEntry> entries) {

			super(context, R.layout.activity_statistics, entries);
			this.context = context;
			this.entries = entries;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Each call inflates a new row for the entry's type; convertView is not used.
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			StatisticsEntry statEntry = entries.get(position);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = true;

			View rowView = null;

			// entry types: 0 main heading, 1 sub heading, 2 value, 3 progress, 4 sub progress
			switch (statEntry.getType()) {
				case StatisticsEntry.STAT_TYPE_HEADING1:

					rowView = inflater.inflate(R.layout.statistics_heading1_item, parent, false);
					rowView.setOnClickListener(null);

					TextView textView = (TextView) rowView.findViewById(R.id.textDescr);
					textView.setText(statEntry.getDescr());

					ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);

					// For heading rows the string value is a one-letter code that selects the
					// icon. Any other value keeps the icon defined in the layout.
					if (statEntry.getStringValue().equals("G")) {
						Bitmap bm = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.globals, options);
						imageView.setImageBitmap(bm);
					} else if (statEntry.getStringValue().equals("F")) {
						Bitmap bm = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.event_refuel, options);
						imageView.setImageBitmap(bm);
					} else if (statEntry.getStringValue().equals("S")) {
						Bitmap bm = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.event_service, options);
						imageView.setImageBitmap(bm);
					} else if (statEntry.getStringValue().equals("O")) {
						Bitmap bm = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.event_other, options);
						imageView.setImageBitmap(bm);
					}

					break;

				case StatisticsEntry.STAT_TYPE_HEADING2:

					rowView = inflater.inflate(R.layout.statistics_heading2_item, parent, false);
					rowView.setOnClickListener(null);

					textView = (TextView) rowView.findViewById(R.id.textDescr);
					textView.setText(statEntry.getDescr());

					imageView = (ImageView) rowView.findViewById(R.id.icon);

					Bitmap bm = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.arrow_right, options);
					imageView.setImageBitmap(bm);

					break;

				// Value rows are the only rows whose click listener is not cleared here.
				case StatisticsEntry.STAT_TYPE_VALUE:

					rowView = inflater.inflate(R.layout.statistics_value_item, parent, false);

					textView = (TextView) rowView.findViewById(R.id.textDescr);
					textView.setText(statEntry.getDescr());

					textView = (TextView) rowView.findViewById(R.id.textValue);
					textView.setText(statEntry.getStringValue());

					break;

				case StatisticsEntry.STAT_TYPE_PROGRESS:

					rowView = inflater.inflate(R.layout.statistics_progress_item, parent, false);
					rowView.setOnClickListener(null);

					textView = (TextView) rowView.findViewById(R.id.textDescr);
					textView.setText(statEntry.getDescr());
					textView.setOnClickListener(null);

					ProgressBar progressBar = (ProgressBar) rowView.findViewById(R.id.statistics_progressbar);
					// The double is truncated, not rounded, so 42.7 sets the bar to 42.
					progressBar.setProgress(statEntry.getDoubleValue().intValue());

					break;

				case StatisticsEntry.STAT_TYPE_SUBPROGRESS:

					rowView = inflater.inflate(R.layout.statistics_subprogress_item, parent, false);
					rowView.setOnClickListener(null);

					textView = (TextView) rowView.findViewById(R.id.textDescr);
					textView.setText(statEntry.getDescr());
					textView.setOnClickListener(null);

					ProgressBar subProgressBar = (ProgressBar) rowView.findViewById(R.id.statistics_progressbar);
					subProgressBar.setProgress(statEntry.getDoubleValue().intValue());

					break;
			}

			// For a type that matches no case, rowView stays null and null is returned.
			return rowView;
		}
	}

	/**
	 * Export action click
	 *
	 * @param v
	 */
	public void onExportClick(View v) {

		// The clicked view's tag is the export type. ExportAsyncTask compares it with "csv" and
		// "html", and it also becomes the file extension.
		final String exportType = (String) v.getTag();

		final CustomDialog dialog = new CustomDialog(this);

		dialog.setMessage(getResources().getString(R.string.alert_create_export, v.getTag()));
		dialog.setCancelable(true);
		dialog.setPositiveButton(R.string.yes, new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {

				// show dialog
				showProgressDialog(getResources().getString(R.string.progress_export_title), getResources()
						.getString(R.string.progress_export_text));

				new ExportAsyncTask(exportType).execute();

				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(R.string.no, new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {

				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * FileSelectorDialog calls handleFile when the user picks a file, which is then shared.
	 * Picking a directory does nothing.
	 */
	OnHandleFileListener shareFileListener = new OnHandleFileListener(this) {

		@Override
		public void handleFile(String fileName, String path) {

			shareFile(new File(path, fileName));
		}

		@Override
		public void handleDir(String path) {
		}
	};

	/**
	 * The name filter matches the files ExportAsyncTask writes, which start with "fcstat_" and end
	 * in the export type.
	 */
	public void onOutputShareClick(View v) {

		new FileSelectorDialog(StatisticsActivity.this, FileOperation.SHARE, shareFileListener,
			FileUtils.getApplicationExportDir(getApplicationContext()), "fcstat_.*.csv|fcstat_.*.html", false, false).show();
	}

	/**
	 * The MIME type follows the file's extension, and the file reaches other apps as the URI from
	 * FileUtils.getUriForFile. The subject reads app name, export label and file name.
	 */
	private void shareFile(final File fileToShare) {

		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);

		if (fileToShare.getName().endsWith(".csv")) {
			shareIntent.setType("text/csv");
		} else if (fileToShare.getName().endsWith(".html")) {
			shareIntent.setType("text/html");
		} else {
			shareIntent.setType("application/octetstream");
		}

		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.stat_export)
			+ " " + fileToShare.getName());
		shareIntent.putExtra(Intent.EXTRA_STREAM, FileUtils.getUriForFile(this, fileToShare));

		startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_picker_title)));
	}

	/**
	 * Only one ProgressDialog is ever built. Later calls just change its title and message and
	 * show it again.
	 */
	private void showProgressDialog(String title, String message) {

		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setIndeterminate(false);
			dialog.setCancelable(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.show();
	}

	/**
	 * isShowing is checked so this can be called from both onPause and onPostExecute.
	 */
	private void dismissProgressDialog() {

		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onPause() {

		// Pausing removes the progress dialog but does not stop a running export. Its
		// onPostExecute still shows the toast later.
		dismissProgressDialog();

		BaseActivity.adPause(adView);

		super.onPause();
	}

	/**
	 * Export statistics to a file
	 *
	 */
	class ExportAsyncTask extends AsyncTask<String, Void, Void> implements StatisticsGeneratorCallback {

		/**
		 * File name where to save data
		 */
		String fileName = null;

		/**
		 * Export file file writer
		 */
		OutputStreamWriter myOutWriter = null;

		/**
		 * Computation result
		 */
		int result = -1;

		/**
		 * Export type
		 */
		String exportType;

		/**
		 * Constructor
		 *
		 * @param exportType
		 */
		public ExportAsyncTask(String exportType) {

			this.exportType = exportType;
		}

		@Override
		protected Void doInBackground(String... params) {

			try {

				Waiter waiter = new Waiter(0);
				// Both flags are false, so no views are touched on the worker thread.
				StatisticsHolder statHolder = getStatistics(false, false);

				Date date = new Date();

				// compute filename
				fileName = "fcstat_" + new SimpleDateFormat("yyMMdd_HHmmss").format(new Date()) + "." + exportType;

				// setup writers
				FileOutputStream outputStream = FileUtils.getFileForWriting(FileUtils.getApplicationExportDir(getApplicationContext()), fileName);
				// The writer must exist before either generator runs, because lineOutput writes
				// through it.
				myOutWriter = new OutputStreamWriter(outputStream);

				// generate csv
				if (exportType.equals("csv")) {

					new StatisticsCSVGenerator(this, StatisticsActivity.this).generateOutput(statHolder, date);
				}

				// generate html
				else if (exportType.equals("html")) {

					new StatisticsHTMLGenerator(this, StatisticsActivity.this).generateOutput(statHolder, date);
				}

				// close writers
				myOutWriter.close();
				outputStream.close();

				// force wait
				waiter.forceWait(2000);

				// Reached only when no step above threw, so a failed open, write or close leaves
				// result at -1.
				result = 0;

			} catch (Exception e) {

				Log.e("FuelAndCosts", "Error generating export: ", e);

				result = -1;
			} finally {

				// closes the file stream under it too; after the close above this does nothing
				if (myOutWriter != null) {
					try {
						myOutWriter.close();
					} catch (IOException e) {
					}
				}
			}

			return null;
		}

		/**
		 * Called by the generators once per output line. It adds a newline after each, so output
		 * lines are separated by "\n".
		 */
		@Override
		public void lineOutput(String line) throws IOException {

			myOutWriter.append(line);
			myOutWriter.append("\n");
		}

		@Override
		protected void onProgressUpdate(Void... values) {

			super.onProgressUpdate(values);
		}

		/**
		 * Runs on the UI thread after doInBackground. The success toast includes the generated
		 * file name.
		 */
		@Override
		protected void onPostExecute(Void unused) {

			dismissProgressDialog();

			if (result == 0) {

				Toast toast = Utils.getCustomToast(StatisticsActivity.this, R.drawable.accept, getResources().getString(R.string.msg_export_success, fileName));
				toast.show();
			} else {

				Toast toast = Utils.getCustomToast(StatisticsActivity.this, R.drawable.warning, getResources().getString(R.string.msg_export_error));
				toast.show();
			}
		}
	}

	/* DATE MANAGEMENT **************************************************** */

	public void onRangeFromClick(View v) {

		Button b = (Button) v;

		showDatePickerDialog(b);
	}

	public void onRangeToClick(View v) {

		Button b = (Button) v;

		showDatePickerDialog(b);
	}

	/**
	 * An empty button text leaves the picker without a preset date. The button's tag becomes the
	 * fragment tag that onDateSet later looks up.
	 */
	private void showDatePickerDialog(Button b) {

		Date selectedDate = null;

		String sDate = b.getText().toString();
		if (sDate.length() > 0) {
			selectedDate = Utils.parseDateFromString(getApplicationContext(), b.getText().toString());
		}

		DatePickerFragment newFragment = new DatePickerFragment(StatisticsActivity.this, selectedDate);
		newFragment.show(getSupportFragmentManager(), (String) b.getTag());
	}

	/**
	 * Finds which range is being edited by looking for a fragment tagged "fromDatePicker" or
	 * "toDatePicker". These must match the tags of the two range buttons.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {

		Date selectedDate = null;

		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

		try {
			// DatePicker months start at 0, so month 0 is parsed as 1 in the dd/MM/yyyy string. If
			// parsing fails the catch below leaves everything unchanged.
			selectedDate = sdf.parse(day + "/" + (month + 1) + "/" + year);

			boolean isFromDate = false;
			Button rangeButton = null;
			ImageView cancelIcon = null;

			FragmentManager fm = getSupportFragmentManager();
			Fragment fromDateDialog = fm.findFragmentByTag("fromDatePicker");
			if (fromDateDialog != null) {
				rangeButton = (Button) findViewById(R.id.buttonFrom);
				cancelIcon = (ImageView) findViewById(R.id.cancelButtonFrom);
				isFromDate = true;
			} else {
				Fragment toDateDialog = fm.findFragmentByTag("toDatePicker");
				if (toDateDialog != null) {
					rangeButton = (Button) findViewById(R.id.buttonTo);
					cancelIcon = (ImageView) findViewById(R.id.cancelButtonTo);
				}
			}

			if (rangeButton != null) {

				String sDate = Utils.getDateAsString(getApplicationContext(), selectedDate.getTime());

				// Statistics are recomputed only when the chosen date differs from the text
				// already on the button.
				if (!rangeButton.getText().toString().equals(sDate)) {

					rangeButton.setText(sDate);
					cancelIcon.setVisibility(View.VISIBLE);

					if (isFromDate) {
						prefs.setStatRangeFrom(selectedDate.getTime());
					} else {
						// The end limit is moved to the last millisecond of the chosen day (one
						// day forward, minus 1 ms), so events during that day stay in range.
						Calendar cal = Calendar.getInstance();
						cal.setTime(selectedDate);
						cal.add(Calendar.DATE, 1);
						cal.add(Calendar.MILLISECOND, -1);
						prefs.setStatRangeTo(cal.getTimeInMillis());
					}

					refreshStatistics();
				}
			}

		} catch (ParseException e) {
		}
	}

	/**
	 * Storing 0 marks the start limit as unset, which getStatistics treats the same as never set.
	 * INVISIBLE keeps the icon's space in the layout.
	 */
	public void onCancelRangeFromClick(View v) {

		Button rangeButton = (Button) findViewById(R.id.buttonFrom);
		ImageView cancelIcon = (ImageView) findViewById(R.id.cancelButtonFrom);

		rangeButton.setText(getResources().getString(R.string.label_stat_range_unset));
		cancelIcon.setVisibility(View.INVISIBLE);

		prefs.setStatRangeFrom(0);

		refreshStatistics();
	}

	/**
	 * Same as onCancelRangeFromClick, for the end limit.
	 */
	public void onCancelRangeToClick(View v) {

		Button rangeButton = (Button) findViewById(R.id.buttonTo);
		ImageView cancelIcon = (ImageView) findViewById(R.id.cancelButtonTo);

		rangeButton.setText(getResources().getString(R.string.label_stat_range_unset));
		cancelIcon.setVisibility(View.INVISIBLE);

		prefs.setStatRangeTo(0);

		refreshStatistics();
	}

	/* STATISTICS ********************************************************** */

	private StatisticsHolder getStatistics(boolean headersUpdate, boolean rangeDatesUpdate) {

		long statRangeFrom = prefs.getStatRangeFrom();
		long statRangeTo = prefs.getStatRangeTo();
		if (headersUpdate) {
			// statistics are retrieved, update range and header
			String sRangeFrom = getResources().getString(R.string.label_stat_range_unset);
			String sRangeTo = getResources().getString(R.string.label_stat_range_unset);

			if (statRangeFrom > 0) {
				sRangeFrom = Utils.getDateAsString(getApplicationContext(), statRangeFrom);
			}
			if (statRangeTo > 0) {
				sRangeTo = Utils.getDateAsString(getApplicationContext(), statRangeTo);
			}

			// update custom range buttons
			if (rangeDatesUpdate) {
				// update date range from (if set)
				if (statRangeFrom > 0) {
					Button rangeButton = (Button) findViewById(R.id.buttonFrom);
					rangeButton.setText(sRangeFrom);
					ImageView cancelIcon = (ImageView) findViewById(R.id.cancelButtonFrom);
					cancelIcon.setVisibility(View.VISIBLE);
				}

				// update date range to (if set)
				if (statRangeTo > 0) {
					Button rangeButton = (Button) findViewById(R.id.buttonTo);
					rangeButton.setText(sRangeTo);
					ImageView cancelIcon = (ImageView) findViewById(R.id.cancelButtonTo);
					cancelIcon.setVisibility(View.VISIBLE);
				}
			}

			// update header
			TextView tv = (TextView) findViewById(R.id.header1);
			tv.setText(new StringBuffer(getResources().getString(R.string.title_activity_statistics)).append(" ")
					.append(getResources().getString(R.string.label_stat_range_from)).append(sRangeFrom)
					.append(" - ").append(getResources().getString(R.string.label_stat_range_to)).append(sRangeTo).toString());
		}

		// A limit of 0 is passed through unchanged to the holder.
		StatisticsHolder holder = new StatisticsHolder(statRangeFrom, statRangeTo);
		holder.compute();

		return holder;
	}

	/**
	 * Rebuilds the list with a new adapter, updates the event count, and confirms with a toast.
	 * Called after each range change.
	 */
	private void refreshStatistics() {

		StatisticsHolder holder = getStatistics(true, false);

		LinkedList<StatisticsEntry> values = holder.retrieve(this);

		MySimpleArrayAdapter adapter = new MySimpleArrayAdapter(this, values);

		listView.setAdapter(adapter);

		eventCountText.setText(getResources().getString(R.string.label_event_count, holder.getTotalEvents()));

		Toast toast = Utils.getCustomToast(this, R.drawable.accept, getResources().getString(R.string.msg_stat_updated));

		toast.show();
	}

	/**
	 * Vehicle change
	 */
	@Override
	public void handleVehicleChange(long vehicleId) {
		
		// Delegates the vehicle switch to BaseActivity.changeVehicle with this activity.
		BaseActivity.changeVehicle(this, vehicleId);
	}
}
