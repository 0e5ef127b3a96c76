/*
 * Lists the scheduled events and walks the user through every event that is due, one dialog at a
 * time. onCreate binds a MySimpleArrayAdapter to the list from ScheduledEventList, then either
 * offers to add a first event or starts generateNotofications. That method asks for the next event
 * after an offset index and is called again from each dialog button and from the snooze listener,
 * until none is left and the list is refreshed. Each row's choice icon carries its event index as
 * a tag; the context menu turns it into the item ID, and the item order picks the action. onResume
 * reads the notificationStartup extra that onBackPressed checks.
 */
package com.renvitro.android.fuelcosts;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvitro.android.fuelcosts.data.EventList;
import com.renvitro.android.fuelcosts.data.NotifyAndSnozeDialog;
import com.renvitro.android.fuelcosts.data.OnHandleNotifySnoozeListener;
import com.renvitro.android.fuelcosts.data.ScheduledEvent;
import com.renvitro.android.fuelcosts.data.ScheduledEventList;
import com.renvitro.android.fuelcosts.data.Vehicle;
import com.renvitro.android.fuelcosts.data.VehicleList;
import com.renvitro.android.fuelcosts.exception.OperationFailedException;
import com.renvitro.android.fuelcosts.tools.Constants;
import com.renvitro.android.fuelcosts.tools.CustomDialog;
import com.renvitro.android.fuelcosts.tools.Utils;
import com.renvitro.android.fuelcosts.vehicle.OnVehicleChangeListener;

import java.util.Calendar;
import java.util.List;

public class SchedulerActivity extends BaseActivity implements OnVehicleChangeListener {

	/**
	 * Both refresh methods cast this list's adapter to BaseAdapter, which holds because onCreate
	 * installs a MySimpleArrayAdapter.
	 */
	ListView listView;
	
	Preferences preferences;		
	
	ProgressDialog progressDialog = null;
	
	/**
	 * Set from the intent extras in onResume; while true, onBackPressed also finishes this
	 * activity.
	 */
	boolean notificationStartup = false;
	
	/**
	 * Handed to the base class onCreate; a click opens ScheduledEventActivity with no extras.
	 */
	View.OnClickListener addClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onScheduledEventAddClick(v);
		}
	};	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_scheduler, R.string.title_activity_scheduler, this, true, addClickListener);				
		
		listView = (ListView) findViewById(R.id.itemList);
		
		// The adapter keeps the list reference it is given here; later refreshes only call
		// notifyDataSetChanged and never hand it a new list.
		listView.setAdapter(new MySimpleArrayAdapter(this, ScheduledEventList.getScheduledEventList()));
		preferences = Preferences.getInstance(getApplicationContext());		
		
		// if no scheduled events present, offer to possibly add some, otherwise check, if notification(s) should be generated
		if (ScheduledEventList.isEmpty())
			offerEventAdd();
		else
			generateNotofications(-1, 0);		
	}

	
	/**
	 * When this activity resumes these intent extras are checked for possible startup from notification,
	 * depending on this flag the activity is finished when back button press is detected
	 * 
	 * The method <code>cancelNotification(this)</code> is used to clean up eventual present notification icon of this activity 
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A missing key reads as false; when there are no extras at all, the previous value is
			// kept.
			notificationStartup = extras.getBoolean("notificationStartup", false);
		} 
		
		// always cancel at startup any possible pending notification
		cancelNotification(this);
	}	
	
	/**
	 * This is the method, which is actually seeking for triggered events and reminds them
	 */
	private void generateNotofications(long offsetIndex, int level) {
		// Finds the next due event for the selected vehicle, using the current mileage from
		// EventList.getMaxOdo(). The offset is -1 on the first call and the index of the event
		// just handled on each later call. level is only incremented and passed on, never used to
		// stop the chain.
		ScheduledEvent event = ScheduledEventList.getNextEventToNotify(offsetIndex, VehicleList.getSelectedVehicleIndex(), EventList.getMaxOdo());
		
		if (event != null) {
			Vehicle vehicle = VehicleList.get(event.getVehicleIndex());
			final int levelFinal = level + 1; 
			
			String title = getResources().getString(R.string.alert_scheduled_event_title, 
					 											event.getAction());

			// An event may have only a mileage trigger or only a date trigger, so each undefined
			// value is shown with an "unset" label instead of being formatted.
			String labelOdo = (event.getOdo() == Constants.ODO_UNDEFINED) ? getResources().getString(R.string.label_odo_unset) : 
				                                       vehicle.getDistanceMetrics().getODOStringValue(event.getOdo());
			String labelTime = (event.getTimestamp() == Constants.TIME_UNDEFINED) ? getResources().getString(R.string.label_time_unset) : 
				                                              Utils.getDateAsString(getApplicationContext(), event.getTimestamp());
			
			StringBuffer message = new StringBuffer()
				.append(getResources().getString(R.string.label_odo) + ": " + labelOdo)
				.append("\n")
				.append(getResources().getString(R.string.label_date) + ": " + labelTime)
				.append("\n")
				.append(getResources().getString(R.string.label_vehicle) + ": " + vehicle.toFullString());

			final CustomDialog dialog = new CustomDialog(this);
			dialog.setMessage(message.toString());
			// The action text is inserted into the title resource and rendered through
			// Html.fromHtml.
			dialog.setTitle(Html.fromHtml(title));
			
			dialog.setIcon(R.drawable.warning_big);
			// The dialog cannot be cancelled, because only the three button handlers continue the
			// chain; a back-press dismissal would stop it with events still due.
			dialog.setCancelable(false);
			dialog.setTripleButton(true);
			// Snooze does not continue the chain here; CustomOnHandleNotifySnoozeListener calls
			// generateNotofications after the snooze or its cancel, with the same incremented
			// level.
			dialog.setPositiveButton(R.string.snooze, new View.OnClickListener() {
				public void onClick(View v) {
					NotifyAndSnozeDialog nasd = new NotifyAndSnozeDialog(SchedulerActivity.this,  
																		 new CustomOnHandleNotifySnoozeListener(event, levelFinal),
																		 1,
																		 ScheduledEvent.SCHEDULED_EVENT_STATUS_SNOOZING,
																		 false,
																		 null);					
					nasd.show(); 
					dialog.cancel();
				}
			});
			dialog.setNegativeButton(R.string.dismiss, new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// The chain goes on to the next event whether the dismiss succeeds or
						// throws; only the toast differs.
						ScheduledEventList.dismiss(getApplicationContext(), event.getIndex()); 
						Utils.getCustomToast(SchedulerActivity.this, R.drawable.accept, 
								getResources().getString(R.string.msg_scheduled_event_dismiss_success)).show();
					} catch (OperationFailedException e) {			
						Utils.getCustomToast(SchedulerActivity.this, R.drawable.warning, 
								getResources().getString(R.string.msg_scheduled_event_dismiss_error)).show();
					}			
					dialog.cancel();
					generateNotofications(event.getIndex(), levelFinal);	
				}
			});

			dialog.setNeutralButton(R.string.delete, new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// As with dismiss, the next event is shown even when deletion fails.
						ScheduledEventList.delete(getApplicationContext(), event.getIndex());
						Utils.getCustomToast(SchedulerActivity.this, R.drawable.accept, 
								getResources().getString(R.string.msg_scheduled_event_delete_success)).show();
					} catch (OperationFailedException e) {				
						Utils.getCustomToast(SchedulerActivity.this, R.drawable.warning, 
								getResources().getString(R.string.msg_scheduled_event_delete_error)).show();
					}
					dialog.cancel();	
					generateNotofications(event.getIndex(), levelFinal);	
				}
			});

			dialog.show();		
		} else {
			// no more notifications exists, so do at least a refresh of the visual list
			refreshListView();
		}
	}
	
	public void onBackButtonClick(View view) {
		finish();
	}		
	
	public void onPause() {
		super.onPause();
		// Only a dialog that is currently showing is dismissed when the activity pauses.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}
	
	/*
	 * If no scheduled events are present, offers to add some 
	 */
	public void offerEventAdd() {
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setMessage(R.string.alert_add_scheduled_event_if_none_exists);
		dialog.setCancelable(true);
		dialog.setPositiveButton(R.string.yes, new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
				Intent intent = new Intent(SchedulerActivity.this, ScheduledEventActivity.class);									
				startActivity(intent);
			}						
		});
		dialog.setNegativeButton(R.string.no, new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		dialog.show();							
	}	
	
	public void onScheduledEventAddClick(View view) {
		Intent intent = new Intent(SchedulerActivity.this, ScheduledEventActivity.class);									
		startActivity(intent);
	}
	
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		
		menu.setHeaderTitle(getResources().getString(R.string.label_menu_scheduled_event_action));
		
		// The tag is the Long set on the choice icon in getView, so this unboxing cast depends on
		// getView tagging every icon.
		long eventIndex = (Long) v.getTag();
					
		ScheduledEvent event = ScheduledEventList.get(eventIndex);

		String[] menuItems = getResources().getStringArray(R.array.menu_scheduled_event_action);
		
		// The order i is the position in the action array, which onContextItemSelected reads as 0
		// edit, 1 delete, 2 dismiss, 3 clone. The item ID carries the event index cast to int. For
		// a dismissed event, only delete (1) and clone (3) are added.
		for (int i = 0; i<menuItems.length; i++) {
			// edit is only shown for pending and snoozing events
			if (i == 0 ) {
				if (event.getStatus() == ScheduledEvent.SCHEDULED_EVENT_STATUS_PENDING || 
				    event.getStatus() == ScheduledEvent.SCHEDULED_EVENT_STATUS_SNOOZING) {
					menu.add(0, (int) eventIndex, i, menuItems[i]);
				}
			} else if (i == 2 ) {
				// dismiss
				if (event.getStatus() != ScheduledEvent.SCHEDULED_EVENT_STATUS_DISMISSED)
					menu.add(0, (int) eventIndex, i, menuItems[i]);
			} else { 
				// default for delete and clone
				menu.add(0, (int) eventIndex, i, menuItems[i]);
			}
		}
	}
	
	public boolean onContextItemSelected(MenuItem item) {
		// The int item ID set in onCreateContextMenu is used again as the event index.
		ScheduledEvent event = ScheduledEventList.get(item.getItemId());
		
		// The order, not the ID, picks the action, because the ID already holds the event index.
		switch (item.getOrder()) {
		case 0:
			onContextItemEdit(event.getIndex());
			break;
		case 1:
			offerEventRemove(event.getIndex());
			break;
		case 2:
			offerEventDismiss(event.getIndex());
			break;			
		case 3:
			onContextItemClone(event.getIndex()); 
			break;
		default:
			break;		
		}
		
		return true;		
	}

	/**
	 * Only eventIndex is passed, without eventClone, so the editor opens on the existing event.
	 */
	public void onContextItemEdit(long eventIndex) {
		Bundle bundle = new Bundle();

		bundle.putLong("eventIndex", eventIndex);
		
		Intent intent = new Intent(SchedulerActivity.this, ScheduledEventActivity.class);	
		intent.putExtras(bundle);		
		startActivity(intent);						
	}	
	

	public void onContextItemClone(long eventIndex) {
		Bundle bundle = new Bundle();	
		
		bundle.putLong("eventIndex", eventIndex);
		// eventClone tells the editor to prefill from this event instead of editing it.
		bundle.putBoolean("eventClone", true);
		
		Intent intent = new Intent(SchedulerActivity.this, ScheduledEventActivity.class);	
		intent.putExtras(bundle);	
		
		startActivity(intent);								
	}	
	
	public void offerEventRemove(final long index) {
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setMessage(R.string.alert_delete_scheduled_event);
		dialog.setCancelable(true);
		dialog.setPositiveButton(R.string.delete, new View.OnClickListener() {
			public void onClick(View v) {
				// The confirm dialog closes before the delete, and the list is refreshed whether
				// the delete succeeded or failed.
				dialog.cancel();
				try {
					ScheduledEventList.delete(getApplicationContext(), index);
					Utils.getCustomToast(SchedulerActivity.this, R.drawable.accept, 
							getResources().getString(R.string.msg_scheduled_event_delete_success)).show();
				} catch (OperationFailedException e) {					
					Utils.getCustomToast(SchedulerActivity.this, R.drawable.warning, 
							getResources().getString(R.string.msg_scheduled_event_delete_error)).show();
				}
				refreshEventListView();
			}
		});
		
		dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		dialog.show();				
	}	
	
	/**
	 * Same flow as offerEventRemove, but it dismisses the event and keeps it in the list.
	 */
	public void offerEventDismiss(final long index) {
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setMessage(R.string.alert_dismiss_scheduled_event);
		dialog.setCancelable(true);
		dialog.setPositiveButton(R.string.yes, new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
				try {
					ScheduledEventList.dismiss(getApplicationContext(), index); 
					Utils.getCustomToast(SchedulerActivity.this, R.drawable.accept, 
							getResources().getString(R.string.msg_scheduled_event_dismiss_success)).show();
				} catch (OperationFailedException e) {				
					Utils.getCustomToast(SchedulerActivity.this, R.drawable.warning, 
							getResources().getString(R.string.msg_scheduled_event_dismiss_error)).show();
				}
				refreshEventListView();
			}
		});
		
		dialog.setNegativeButton(R.string.no, new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		dialog.show();				
	}	
	
	
	private void refreshEventListView() {
		final BaseAdapter baseAdapter = (BaseAdapter) listView.getAdapter();
		baseAdapter.notifyDataSetChanged();		
	}
	
	/**
	 * This method preempt the default BACK button behaviour: the activity is finished in case it was
	 * started via a notification, and the main activity is brought to the top.
	 */
	public void onBackPressed() {
		// finish() does not end this method: MainActivity is started in both cases, and
		// super.onBackPressed is never called. FLAG_ACTIVITY_CLEAR_TOP brings an existing
		// MainActivity to the front by clearing the activities above it.
		if (notificationStartup) {
			finish(); 
		}
		
		Intent intent = new Intent(SchedulerActivity.this, MainActivity.class);			
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);				
		
		startActivity(intent); 
	}	
	
	private void refreshListView() {
		final BaseAdapter baseAdapter = (BaseAdapter) listView.getAdapter();
		baseAdapter.notifyDataSetChanged();		
	}	

	@Override
	protected void onStart() {
		super.onStart();
		// the list may have changed in another screen meanwhile
		refreshListView();
	}	
	
	/**
	 * Keeps the event and chain level from the notification dialog so that a snooze, a failed
	 * snooze or a cancel all resume the chain after this event.
	 */
	public class CustomOnHandleNotifySnoozeListener implements OnHandleNotifySnoozeListener {

		ScheduledEvent event;
		int level;
		
		public CustomOnHandleNotifySnoozeListener(ScheduledEvent event, int level) {
			this.event = event;
			this.level = level;
		}
		
		@Override
		public void handleNotifySnooze(int days) {
			try {
				Calendar calendar = ScheduledEventList.snooze(getApplicationContext(), event.getIndex(), days); 
				// A one-day snooze is shown as "tomorrow"; any other length shows the date from
				// the returned Calendar.
				String dateString = (days == 1) ? getResources().getString(R.string.label_date_tomorrow) : 
					                                          Utils.getDateAsString(SchedulerActivity.this, calendar.getTimeInMillis());
				Utils.getCustomToast(SchedulerActivity.this, R.drawable.accept, 
						getResources().getString(R.string.msg_scheduled_event_snooze_success, dateString)).show();						
			} catch (OperationFailedException e) {			
				Utils.getCustomToast(SchedulerActivity.this, R.drawable.warning, 
						getResources().getString(R.string.msg_scheduled_event_snooze_error)).show();
			}
			generateNotofications(event.getIndex(), level);				
		}

		@Override
		public void handleCancel() {		
			generateNotofications(event.getIndex(), level);				
		}
	}	
	
	/**
	 * Scheduled events list adapter 
	 */
	public class MySimpleArrayAdapter extends ArrayAdapter<ScheduledEvent> {
		private final Context context;
		private final List<ScheduledEvent> actionItems;

		public MySimpleArrayAdapter(Context context, List<ScheduledEvent> actionItems) {
			super(context, R.layout.activity_scheduler, actionItems);
			this.context = context;
			this.actionItems = actionItems;
		}

		/**
		 * A new row is inflated on every call; it shows the action, the mileage and date triggers,
		 * the vehicle, the note when it is not empty, a status icon and the choice icon that opens
		 * the context menu.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.scheduled_event_item, parent, false);
			TextView textView = (TextView) rowView.findViewById(R.id.text);
			TextView textView1 = (TextView) rowView.findViewById(R.id.text1);
			TextView textView2 = (TextView) rowView.findViewById(R.id.text2);
			TextView textView3 = (TextView) rowView.findViewById(R.id.text_note);

			ScheduledEvent event = actionItems.get(position);
			
			Vehicle vehicle = VehicleList.get(event.getVehicleIndex());
			
			String labelOdo = (event.getOdo() == Constants.ODO_UNDEFINED) ? getResources().getString(R.string.label_odo_unset) : 
				                                       vehicle.getDistanceMetrics().getODOStringValue(event.getOdo());
			String labelTime = (event.getTimestamp() == Constants.TIME_UNDEFINED) ? getResources().getString(R.string.label_time_unset) : 
				                                              Utils.getDateAsString(getApplicationContext(), event.getTimestamp());
	
			textView.setText(event.getAction());
			textView1.setText(new StringBuffer()
										.append(getContext().getResources().getString(R.string.label_odo) + ": " + labelOdo)
										.append(", ")
										.append(getContext().getResources().getString(R.string.label_date) + ": " + labelTime)
										.toString());
										
			textView2.setText(VehicleList.get(event.getVehicleIndex()).toFullString());
			if (event.getNote() != null && event.getNote().length() > 0) {
				textView3.setText(event.getNote());
				textView3.setVisibility(View.VISIBLE);
			} else {
				textView3.setVisibility(View.GONE);
			}			
			
			ImageView img = (ImageView) rowView.findViewById(R.id.icon);
			ImageView img1 = (ImageView) rowView.findViewById(R.id.icon1);	
			
			BitmapFactory.Options options = new BitmapFactory.Options(); 						
			options.inDither = true;
			
			Bitmap background = null;
			
			// status icon
			switch (event.getStatus()) {
				case ScheduledEvent.SCHEDULED_EVENT_STATUS_PENDING:
					background = BitmapFactory.decodeResource(getContext().getResources(),
	                        R.drawable.calendar, options);
					img.setImageBitmap(background);
				    break;
				case ScheduledEvent.SCHEDULED_EVENT_STATUS_DISMISSED:
					background = BitmapFactory.decodeResource(getContext().getResources(),
	                        R.drawable.calendar_green, options);
					img.setImageBitmap(background);
				    break;

				case ScheduledEvent.SCHEDULED_EVENT_STATUS_SNOOZING:
					background = BitmapFactory.decodeResource(getContext().getResources(),
	                        R.drawable.calendar_red, options);
					img.setImageBitmap(background);
					break;					
			}				
			
			background = BitmapFactory.decodeResource(getContext().getResources(),
                    R.drawable.choice, options);
			img1.setImageBitmap(background);	
			
			// The event index stored here is what onCreateContextMenu reads back to find the
			// event.
			img1.setTag(event.getIndex());
			img1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openContextMenu(v);
				}
			});			
			
			// The icon must be registered for a context menu, or openContextMenu in the click
			// listener would show nothing for it.
			registerForContextMenu(img1);
			
			Utils.setCustomItemBackgroud(getContext(), rowView);								
			
			return rowView;
		}
	}	
	
	@Override
	public void handleVehicleChange(long vehicleIndex) {
		changeVehicle(this, vehicleIndex);
	}
	
	// Guard method - cancel existing notification registered under the parameter context.
	// The scheduled events notification uses the ID NOTIFICATION_ID_ALARM.
	public static void cancelNotification(Context context) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(Constants.NOTIFICATION_ID_ALARM);		
	}	
	
}
