/*
 * Lists the stored vehicles and lets the user act on each through a context menu opened from the
 * row's label icon: make it the selected vehicle, edit it, remove it or export its events. The
 * adapter reads the list from VehicleList, highlighting the row whose index equals the selected
 * vehicle index, and each label icon's tag carries the vehicle index that the context menu
 * callbacks read back. After a selection change or a deletion, events are reinitialised for the
 * selected vehicle when needed and the adapter is notified so rows redraw. If no vehicle exists on
 * creation, a dialog offers to open the add form.
 */
package com.renvitro.android.fuelcosts;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvitro.android.fuelcosts.data.EventList;
import com.renvitro.android.fuelcosts.data.ScheduledEventList;
import com.renvitro.android.fuelcosts.data.Vehicle;
import com.renvitro.android.fuelcosts.data.VehicleList;
import com.renvitro.android.fuelcosts.exception.OperationFailedException;
import com.renvitro.android.fuelcosts.tools.Constants;
import com.renvitro.android.fuelcosts.tools.CustomDialog;
import com.renvitro.android.fuelcosts.tools.Utils;
import com.renvitro.android.fuelcosts.vehicle.OnVehicleChangeListener;

import java.util.List;

public class VehiclesActivity extends BaseActivity implements OnVehicleChangeListener {

  ListView listView;
  Preferences preferences;
  ProgressDialog progressDialog = null;

  /**
   * Inflates a new row for every position without reusing convertView, then binds name, details,
   * icons, background and note from the vehicle at that position.
   */
  public class MySimpleArrayAdapter extends ArrayAdapter<Vehicle> {
    private final Context context;
    private final List<Vehicle> actionItems;

    public MySimpleArrayAdapter(Context context, List<Vehicle> pActionItems) {
      super(context, R.layout.activity_vehicles, pActionItems);
      this.context = context;
      actionItems = pActionItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      LayoutInflater inflater = (LayoutInflater) context
              .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View rowView = inflater.inflate(R.layout.vehicle_item, parent, false);
      TextView textView = (TextView) rowView.findViewById(R.id.textView);
      TextView detailsView = (TextView) rowView.findViewById(R.id.textView1);
      TextView noteView = (TextView) rowView.findViewById(R.id.textView2);

      Vehicle item = actionItems.get(position);
      textView.setText(item.getName());

      StringBuffer details = new StringBuffer();
      details.append(item.getBrand());
      details.append(" ");
      details.append(item.getModel());
      // The plate is appended only when non-empty, giving for example "Brand Model, AB123" versus
      // "Brand Model".
      if ((item.getRegPlate() != null) && (item.getRegPlate().length() > 0)) {
        details.append(", ");
        details.append(item.getRegPlate());
      }
      detailsView.setText(details.toString());

      ImageView imgView = (ImageView) rowView.findViewById(R.id.icon);
      ImageView imgLabelView = (ImageView) rowView.findViewById(R.id.icon1);

      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inDither = true;

      // The selected vehicle gets the highlighted icon variant, the coloured choice label and a
      // semi-transparent blue background; every other row gets the grey variants and the default
      // background.
      if (VehicleList.getSelectedVehicleIndex() == item.getIndex()) {
        imgView.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), Vehicle.getVehicleIcon(true, item.getIconId()), options));
        imgLabelView.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.choice, options));
        Utils.setCustomItemBackgroud(getContext(), 0, rowView, R.color.app_blue_semitransparent);
      }
      else {
        imgView.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), Vehicle.getVehicleIcon(false, item.getIconId()), options));
        imgLabelView.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.choice_grey, options));
        Utils.setCustomItemBackgroud(getContext(), rowView);
      }

      // The vehicle index is stored on the label view so onCreateContextMenu can recover which
      // vehicle was tapped; it must be a Long because that callback unboxes the tag as one.
      imgLabelView.setTag(Long.valueOf(item.getIndex()));
      imgLabelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              openContextMenu(v);
            }
          });

      // Registered on each getView call so the newly inflated label can open the context menu that
      // its click listener requests.
      VehiclesActivity.this.registerForContextMenu(imgLabelView);

      if ((item.getNote() != null) && (item.getNote().length() > 0)) {
        noteView.setText(item.getNote());
      }
      else {
        noteView.setText("");
      }

      return rowView;
    }
  }

  /**
   * Handed to the base activity in onCreate as the add action; it forwards to onVehicleAddClick.
   */
  View.OnClickListener addClickListener = new View.OnClickListener() {
    @Override
      public void onClick(View v) {
        onVehicleAddClick(v);
      }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState, R.layout.activity_vehicles,
            R.string.title_activity_vehicles, this, true, addClickListener);

    listView = (ListView) findViewById(R.id.itemList);
    ListAdapter adapter = new MySimpleArrayAdapter(this, VehicleList.getVehicleList());
    listView.setAdapter(adapter);
    preferences = Preferences.getInstance(getApplicationContext());

    // With no vehicles the list would be empty, so the user is offered the add form right away.
    if (VehicleList.isEmpty()) {
      offerVehicleAdd();
    }
  }

  /** Called when the user clicks the Back button */
  public void onBackButtonClick(View view)
  {
    finish();
  }

  @Override
  public void onPause() {
    super.onPause();

    if ((progressDialog != null) && (progressDialog.isShowing())) {
      progressDialog.dismiss();
    }
  }

  public void offerVehicleAdd() {
    final CustomDialog dialog = new CustomDialog(this);
    dialog.setMessage(R.string.alert_add_vehicle_if_none_exists);
    dialog.setCancelable(true);

    // set button actions
    dialog.setPositiveButton(R.string.yes, new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(VehiclesActivity.this, VehicleAddActivity.class);
                VehiclesActivity.this.startActivity(intent);
            }
        });

    dialog.setNegativeButton(R.string.no, new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    dialog.show();
  }

  /** Called when the user clicks the Add button */
  public void onVehicleAddClick(View view)
  {
    Intent intent = new Intent(this, VehicleAddActivity.class);
    startActivity(intent);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    // The tag set in getView identifies the vehicle; each menu item's id carries that same index
    // cast to int, and its order carries the position in the menu_vehicle_action array.
    long itemIndex = (Long) v.getTag();
    Vehicle vehicle = VehicleList.get(itemIndex);
    menu.setHeaderTitle(getResources().getString(R.string.label_menu_vehicle_action));
    String[] menuItems = getResources().getStringArray(R.array.menu_vehicle_action);
    // Entry 0 is skipped when the vehicle is already selected, but the other items keep their
    // array position as order, so onContextItemSelected still maps order 1 to edit, 2 to remove
    // and 3 to export.
    for (int i = 0; i < menuItems.length; i++) {
      if (i == 0) {
        if (vehicle.getIndex() == VehicleList.getSelectedVehicleIndex())
          continue;
      }
      menu.add(0, (int) itemIndex, i, menuItems[i]);
    }
  }

   @Override
   public boolean onContextItemSelected(MenuItem item) {
    // The item id is the vehicle index set in onCreateContextMenu; the action is chosen by the
    // order, not by the id.
    Vehicle vehicle = VehicleList.get(item.getItemId());
    switch (item.getOrder()) {
    case 0:
      onContextItemMakeSelected(vehicle);
      break;
    case 1:
      onContextItemEdit(vehicle.getIndex());
      break;
    case 2:
      offerVehicleRemove(vehicle.getIndex());
      break;
    case 3:
      onExportEvents(vehicle.getIndex());
      break;
    }
    return true;
  }

  public void onContextItemMakeSelected(Vehicle vehicle)
  {
    // After the selection changes, events are reloaded for the new selected vehicle, then the rows
    // redraw to move the highlight and the header is updated.
    VehicleList.changeSelected(this, vehicle, true);
    EventList.init(getApplicationContext(), VehicleList.getSelectedVehicleIndex(), true);

    listView=(ListView)findViewById(R.id.itemList);
    refreshVehicleListView();
    updateHeader(this);
  }

  public void onContextItemEdit(long vehicleIndex)
  {
    Bundle b = new Bundle();
    b.putLong("vehicleIndex", vehicleIndex);

    // start VehicleAddActivity passing the vehicle index
    Intent intent = new Intent(this, VehicleAddActivity.class);
    intent.putExtras(b);
    startActivity(intent);
  }

  public void onExportEvents(long vehicleIndex)
  {
    Bundle b = new Bundle();
    b.putLong("vehicleIndex", vehicleIndex);
    // The action code tells DataActivity to export the events of the passed vehicle.
    b.putInt("vehicleAction", Constants.VEHICLE_ACTION_EXPORT);

    Intent intent = new Intent(this, DataActivity.class);
    intent.putExtras(b);
    startActivity(intent);
  }

  public void offerVehicleRemove(final long vehicleIndex) {

    final CustomDialog dialog = new CustomDialog(this);
    dialog.setMessage(R.string.alert_delete_vehicle);
    dialog.setCancelable(true);

    // set button actions
    dialog.setPositiveButton(R.string.delete, new View.OnClickListener() {
            public void onClick(View v) {
              dialog.dismiss();
              try {
                  // The returned flag decides whether events must be reloaded for a new selected
                  // vehicle; the vehicle's events and scheduled events are deleted after the
                  // vehicle itself.
                  boolean isChanged = VehicleList.delete(vehicleIndex, VehiclesActivity.this);

                  Utils.getCustomToast(VehiclesActivity.this, R.drawable.accept,
                                       getResources().getString(R.string.msg_vehicle_delete_success)).show();

                  EventList.deleteAll(getApplicationContext(), vehicleIndex);
                  ScheduledEventList.deleteAll(getApplicationContext(), vehicleIndex);

                  if (isChanged)
                    EventList.init(getApplicationContext(), VehicleList.getSelectedVehicleIndex(), true);

                  updateHeader(VehiclesActivity.this);
              }
              catch (OperationFailedException e) {
                  String msg = getResources().getString(R.string.msg_vehicle_delete_error) + e.getLocalizedMessage();
                  Utils.getCustomToast(VehiclesActivity.this, R.drawable.warning, msg).show();
              }
              // Runs after both success and failure so the rows are redrawn from the current list
              // either way.
              refreshVehicleListView();
          }
        });

    dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }
        });

    dialog.show();
}

  private void refreshVehicleListView() {
    BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onBackPressed() {
    // return to Main activity and clear the stack
    Intent intent = new Intent(this, MainActivity.class);
    // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing MainActivity in the task
    // instead of stacking a new copy over this screen.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  public void handleVehicleChange(long newVehicleIndex) {
    // A vehicle switch notified through OnVehicleChangeListener is passed on to the base
    // activity's changeVehicle with this activity as context.
    changeVehicle(this, newVehicleIndex);
  }
}
