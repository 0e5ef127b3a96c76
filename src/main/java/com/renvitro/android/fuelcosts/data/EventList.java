package com.renvitro.android.fuelcosts.data;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;

import com.renvitro.android.fuelcosts.R;
import com.renvitro.android.fuelcosts.exception.OperationFailedException;
import com.renvitro.android.fuelcosts.tools.Constants;
import com.renvitro.android.fuelcosts.tools.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 *  This class serves as main data carrier & organizer for events (refuels, services, ...)
 *  The loaded events are kept in static state.
 */
public class EventList implements CSVReadCallback {

	/**
	 * Keyed by event type 0, 1 and 2. After sort() each list is newest first, and code below reads
	 * index 0 as the latest event.
	 */
	private static SparseArray<LinkedList<Event>> eventMap = new SparseArray<LinkedList<Event>>();
	private static boolean initialized = false;
	private SparseArray<LinkedList<Event>> readerEventMap = null;
	
	/**
	 * Orders newest first: descending timestamp, then descending odo. Equal entries return 0, so
	 * the stable sort keeps their relative order.
	 */
	public static Comparator<Event> sortComparator = new Comparator<Event>() {
        @Override
        public int compare(Event lhs, Event rhs) {
        	if(rhs.getTimestamp() != lhs.getTimestamp()) {
	            return rhs.getTimestamp() > lhs.getTimestamp() ? 1 : -1;
        	} else {
        		if(rhs.getOdo() != lhs.getOdo()) {
			        return rhs.getOdo() > lhs.getOdo() ? 1 : -1;
        		} else {
        			//We can not differentiate now,  entries seem the same
        			return 0;
        		}
        	}
        }
    };
    
    static {
		//Fill map with an empty list per event type (0, 1, 2)
        eventMap.put(Event.EVENT_TYPE_REFUEL, new LinkedList<Event>());
    	eventMap.put(Event.EVENT_TYPE_SERVICE, new LinkedList<Event>());
        eventMap.put(Event.EVENT_TYPE_OTHER, new LinkedList<Event>());
   }
     
    /**
     * The map given here receives every row read through readCSVLine.
     */
    public EventList(SparseArray<LinkedList<Event>> map) {
    	readerEventMap = map;
    }    
    
    /**
     * Inits the event list
     * 
     * @param vehicleIndex the index of the vehicle in the storage to be loaded as current vehicle - or -1 if none is to be loaded
     * @param hardInit 'true' to reload all events from the storage even if the list is already initialized; with 'false' an already initialized list is kept as it is (including changes)
     */
	public static boolean init(Context ctx, long vehicleIndex, boolean hardInit) {
		
		//if ('soft' init(by return or rotation) and list' loaded) do NOT reload
		if(initialized && !hardInit) {
			// A soft init keeps the in-memory lists as they are, including changes not yet
			// reloaded.
			return true;
		}
		
        //Clear list 
        eventMap.put(Event.EVENT_TYPE_REFUEL, new LinkedList<Event>());
        // Fresh lists are put rather than cleared, so lists obtained earlier through getList keep
        // their old contents.
        eventMap.put(Event.EVENT_TYPE_SERVICE, new LinkedList<Event>());
        eventMap.put(Event.EVENT_TYPE_OTHER, new LinkedList<Event>());
		
        FileStorage st = new FileStorage(ctx);
        EventList el = new EventList(eventMap);

        //If NO vehicle to be loaded, DO NOT load events!
        if(vehicleIndex != Constants.VEHICLE_UNDEFINED) {
        	try {
        		// el is the read callback, so rows land in eventMap itself.
        		st.readEvents(el, vehicleIndex);
        	} catch(OperationFailedException e) {
         	   // The lists may hold a partial read here. Leaving initialized false makes the next
         	   // soft init reload.
         	   initialized = false;
         	   return false;
        	}
        	// Rows are appended in file order, so sorting is needed before index 0 means "latest".
        	sort();
        }        
        initialized = true;
        return true;
	}

	private static void add(Event evt, SparseArray<LinkedList<Event>> map) {
        // map must hold a list for the event's type. Any type other than 0, 1 or 2 gives a null
        // list here.
        LinkedList<Event> eventsList = map.get(evt.getType());
        // The max is taken over all lists of the given map, which may be a separate reader map.
        // The first event gets 1, since an empty map yields 0.
        evt.setIndex(getMaxIndex(map) + 1);
        eventsList.add(evt);
	}
	
	/**
	 * Returns the live list, not a copy, or null for an unknown type.
	 */
	public static LinkedList<Event> getList(int eventType) {
        return eventMap.get(eventType);		
	}
	
	public static SparseArray<LinkedList<Event>> getEventMap() {
        return eventMap;		
	}

	private SparseArray<LinkedList<Event>> getReaderEventMap() {
        return readerEventMap;		
	}
	
	/**
	 * Reads one vehicle into a separate map and leaves eventMap's contents alone. Returns null if
	 * the read fails.
	 */
	public static SparseArray<LinkedList<Event>> getEventMap(Context ctx, long vehicleIndex) {
        FileStorage st = new FileStorage(ctx);
        SparseArray<LinkedList<Event>> map = new SparseArray<LinkedList<Event>>();
        map.put(Event.EVENT_TYPE_REFUEL, new LinkedList<Event>());
        map.put(Event.EVENT_TYPE_SERVICE, new LinkedList<Event>());
        map.put(Event.EVENT_TYPE_OTHER, new LinkedList<Event>());
        EventList el = new EventList(map);
        
    	try {
    		st.readEvents(el, vehicleIndex);
    	} catch(OperationFailedException e) {
     	   return null;
    	}
        return el.getReaderEventMap();

	}
	
	/**
	 * Returns event with given index and type
	 * @param index event index
	 * @return event (null if not found)
	 */
	public static Event get(long index, int eventType) {
		
		// eventType must be 0, 1 or 2; otherwise evtList is null.
		LinkedList<Event> evtList = eventMap.get(eventType);
        
        for(Event evt : evtList) {
			if(evt.getIndex()==index) {
				return evt;
			}
		}
		return null;
	}
	
	/**
	 * Returns the highest odo value available
	 * @return max odo value
	 */
	public static long getMaxOdo() {
		
		long g = getMaxOdo(Event.EVENT_TYPE_REFUEL);
		long s = getMaxOdo(Event.EVENT_TYPE_SERVICE);
		long e = getMaxOdo(Event.EVENT_TYPE_OTHER);
		
		// Stays 0 when no list has an odo reading.
		long max = 0;
		if(g>s) {
			max = g;
		} else {
			max = s;
		}
		if(e>max) {
			max = e;
		}
	
		return max;
	}
	
	/**
	 * Returns the highest available event index
	 * @return max event index
	 */
	public static long getMaxIndex() {
		return getMaxIndex(eventMap);
	}

	private static long getMaxIndex(SparseArray<LinkedList<Event>> map) {
		long max = 0;
		for(int i=0; i<map.size(); i++) {
			for(Event e : map.valueAt(i)) {
				max = Utils.getMax(max, e.getIndex());
			}
		}
		return max;
	}
	
	/**
	 * "Max" relies on newest-first order: it returns the newest odo that is not -1 (no reading),
	 * or 0 if there is none.
	 */
	public static long getMaxOdo(int eventType) {
		long leastOdo = 0;
		LinkedList<Event> evtList = eventMap.get(eventType);
        
        //Skip entries without data - if possible get distance from 1st record 
        for(int i=0; i<evtList.size(); i++) {
        	if(evtList.get(i).getOdo()!=Constants.ODO_UNDEFINED) {
        		return evtList.get(i).getOdo();
        	}
        }
		return leastOdo;
	}
	
	public static long getMaxIndex(int eventType) {
		LinkedList<Event> evtList = eventMap.get(eventType);
		long max = 0;
        
        for(int i=0; i<evtList.size(); i++) {
        	if(max<evtList.get(i).getIndex()) {
        		max = evtList.get(i).getIndex();
        	}
        }
		return max;
	}
	
	/** 
	 * Returns a list of event type descriptions containing unique data for autocomplete.
	 * 
	 * @return unique descriptions
	 */
	public static String[] getTypeListForAutocomplete(int eventType) {
		
		LinkedList<Event> evtList = eventMap.get(eventType);
		LinkedList<String> s = new LinkedList<String>();
        
        if(evtList.size() > 0) {
	        for(int i=0; i<evtList.size(); i++) {
	        	String evtTypeDescr = evtList.get(i).getTypeDescr();
	        	// Duplicates are dropped case-sensitively, and the result is sorted
	        	// alphabetically.
	        	if(evtTypeDescr != null && evtTypeDescr.length() > 0 && !s.contains(evtList.get(i).getTypeDescr())) {
	        		s.add(evtList.get(i).getTypeDescr());
	        	}
	        }
        }
        Collections.sort(s);
        return s.toArray(new String[s.size()]);

	}
	
	/** 
	 * Returns the latest occurrence (timestamp) of an event, based only on provided type.
	 * 
	 * @return timestamp of latest occurrence
	 */
	public static long getTypeLastOccurrence(int eventType, String typeName) {
		
		LinkedList<Event> evtList = eventMap.get(eventType);
		// Returns 0 when nothing matches. The match ignores case, unlike the autocomplete lists.
		long latest = 0;
        
        if(evtList.size() > 0) {
	        for(int i=0; i<evtList.size(); i++) {
	        	String evtTypeDescr = evtList.get(i).getTypeDescr();
	        	if(evtTypeDescr != null && evtTypeDescr.length() > 0 && evtTypeDescr.equalsIgnoreCase(typeName)) {
	        		latest = Utils.getMax(latest, evtList.get(i).getTimestamp());
	        	}
	        }
        }
        return latest;
	}
	
	/** 
	 * Returns the latest occurrence (timestamp) of an event, based only on provided gas station.
	 * 
	 * @return timestamp of latest occurrence
	 */
	public static long getGasStationLastOccurrence(int eventType, String gasStation) {
		
		LinkedList<Event> evtList = eventMap.get(eventType);
		long latest = 0;
        
        if(evtList.size() > 0) {
	        for(int i=0; i<evtList.size(); i++) {
	        	String evtGasStation = evtList.get(i).getGasStation();
	        	if(evtGasStation != null && evtGasStation.length() > 0 && evtGasStation.equalsIgnoreCase(gasStation)) {
	        		latest = Utils.getMax(latest, evtList.get(i).getTimestamp());
	        	}
	        }
        }
        return latest;
	}
	
	/** 
	 * Returns a list of gas stations (refuel) containing unique data for autocomplete.
	 * 
	 * @return unique descriptions
	 */
	public static String[] getGasStationsForAutocomplete() {
		
		LinkedList<Event> evtList = eventMap.get(Event.EVENT_TYPE_REFUEL);
		LinkedList<String> s = new LinkedList<String>();
        
        if(evtList.size() > 0) {
	        for(int i=0; i<evtList.size(); i++) {
	        	String gs = evtList.get(i).getGasStation();
	        	if(gs != null && gs.length() > 0 && !s.contains(evtList.get(i).getGasStation())) {
	        		s.add(evtList.get(i).getGasStation());
	        	}
	        }
        }
        Collections.sort(s);
        return s.toArray(new String[s.size()]);

	}

	/**
	 * Returns the suggested value for the odometer reading when adding a new refuel
	 * 
	 * @return odo reading suggested
	 */
	public static long getOdoTipForRefuel() {
        // Index 0 is the newest refuel. Example: odo 1500 newest and 1000 before gives a tip of
        // 1500 + 500 = 2000.
        LinkedList<Event> evtList = eventMap.get(Event.EVENT_TYPE_REFUEL);
        
        if(evtList.size()==0) {
        	//No refuels so far, so return 0 odo
        	return 0;
        } else if(evtList.size()==1 && evtList.get(0).getOdo() != Constants.ODO_UNDEFINED) {
        	//Only one refuel so far, return its odo reading
        	return (evtList.get(0).getOdo());
        } else if(evtList.size() > 1 && evtList.get(0).getOdo() != Constants.ODO_UNDEFINED && evtList.get(1).getOdo() != Constants.ODO_UNDEFINED) {
        	//Add next; simply compute tip from last two odo readings and add that delta
        	// current + (current - prev)
        	return (evtList.get(0).getOdo() + (evtList.get(0).getOdo() - evtList.get(1).getOdo()));
        } else {
			// Reached when one of the two newest refuels has no odo (-1), or a single refuel lacks
			// one.
			return getMaxOdo(Event.EVENT_TYPE_REFUEL);
        }
	}
	
	/**
	 * Returns the suggested value for the unit-price for fuel when adding a new refuel
	 * 
	 * @return unit price suggested
	 */
	public static double getUnitPriceTipForRefuel() {
        LinkedList<Event> evtList = eventMap.get(Event.EVENT_TYPE_REFUEL);
        
        if(evtList.size()==0) {
        	//No refuels so far, so return 0 unit price
        	return 0;
        } else {
        	// add last unit price
        	return (evtList.get(0).getPrice()/evtList.get(0).getVolume());
        }
	}
	
	@Override
	public void readCSVLine(List<String> values, long lineNumber) throws Exception {
		
		// Exactly 12 columns are required; column 11 is never read.
		if(values.size() != 12) {
			throw new Exception("Corrupted data at line " + lineNumber);
		}
		
		// Column 1 is the type and must be 0, 1 or 2, or add() fails on a null list.
		int eventType = Integer.parseInt(values.get(1));

		Event evt = new Event(eventType);
		
		// add() below replaces this stored index with max + 1.
		evt.setIndex(Long.valueOf(values.get(0)));
		evt.setVehicleIndex(Long.valueOf(values.get(2)));
		evt.setTypeDescr(CSVSerializable.csvDenormalize(values.get(3)));
		evt.setPrice(Double.valueOf(values.get(4)));
		evt.setVolume(Double.valueOf(values.get(5)));
		evt.setOdo(Long.valueOf(values.get(6)));
		evt.setTimestamp(Long.valueOf(values.get(7)));
		evt.setNote(CSVSerializable.csvDenormalize(values.get(8)));
		evt.setFullTank(Utils.getIntValueOrDefault(values.get(9), Constants.FULL_TANK_UNSET));
		evt.setGasStation(CSVSerializable.csvDenormalize(values.get(10)));
		
		// Goes into readerEventMap unsorted; init() sorts afterwards.
		add(evt, readerEventMap);
	}
	
	public static void add(Event evt, Activity activity) throws OperationFailedException {

		// The new max + 1 index is unique, so the rollback delete below removes only this event.
		add(evt, eventMap);
		// Sorted before writing, so index-0 consumers already see the new event.
		sort();
		
		try {
			writeEvent(activity.getApplicationContext(), evt);
		} catch(OperationFailedException e) {
			//Update events failed, remove from list and re-throw
			delete(evt.getIndex(), evt.getType());
			throw e;
		}
		
		// Shown only after the write succeeded.
		Utils.getCustomToast(activity, R.drawable.accept, activity.getResources().getString(R.string.msg_event_create_success)).show();
	}

	private static void writeStorage(Context ctx, long vehicleIndex) throws OperationFailedException {
		FileStorage f = new FileStorage(ctx);
		f.writeEvents(eventMap, vehicleIndex);
	}

	private static void writeEvent(Context ctx, Event evt) throws OperationFailedException {
		FileStorage f = new FileStorage(ctx);
		f.writeEvent(evt);
	}
	
	private static void deleteStorage(Context ctx, long vehicleIndex) throws OperationFailedException {
		
		FileStorage f = new FileStorage(ctx);
		try {
			f.removeEvents(vehicleIndex);
		} catch(OperationFailedException e) {
			throw e;
		}
			
	}
	
	private static void sort() {
		// get(i) looks up by key. This works because the keys are exactly 0, 1 and 2.
		for(int i=0; i<eventMap.size(); i++) {
			Collections.sort(eventMap.get(i), sortComparator);		
		}
	}
	
	public static void update(Event evt, Activity activity) throws OperationFailedException {

		// evt itself is not passed on: the whole vehicle's event set is rewritten from eventMap.
		// The event's vehicle index picks the target.
		writeStorage(activity.getApplicationContext(), evt.getVehicleIndex());
		// Timestamp or odo may have changed, so order is restored after the write.
		sort();

		Utils.getCustomToast(activity, R.drawable.accept, activity.getResources().getString(R.string.msg_event_data_update_success)).show();
	}
	
	/**
	 * Deletes event from eventMap & storage
	 * 
	 * @param evtIdx
	 */
	public static void delete(Context ctx, long evtIdx, int eventType, long vehicleIdx) throws OperationFailedException {
		// Memory is changed first. If the write throws, the event is already gone from eventMap.
		delete(evtIdx, eventType);
		writeStorage(ctx, vehicleIdx);
	}

	private static void delete(long evtIdx, int eventType) {
		LinkedList<Event> list = eventMap.get(eventType);
		Iterator<Event> itr = list.iterator();
		while(itr.hasNext()) {
			// Every event with this index is removed, not just the first.
			if(itr.next().getIndex()==evtIdx) {
				itr.remove();
			}
		}		
	}

	public static void deleteAll(Context ctx, long vehicleIndex) throws OperationFailedException {
		// Only storage is removed; eventMap keeps its events.
		deleteStorage(ctx, vehicleIndex);
	}
	
	public static int size() {
		// Assumes all three lists exist.
		return eventMap.get(Event.EVENT_TYPE_REFUEL).size() + eventMap.get(Event.EVENT_TYPE_SERVICE).size() + eventMap.get(Event.EVENT_TYPE_OTHER).size();
	}

	public static int size(int eventType) {
		LinkedList<Event> list = eventMap.get(eventType);
		// The only size method that tolerates a missing list.
		return (list != null ? list.size() : 0);
	}

	/**
	 * Returns TRUE if at least <count> number of records exists AND all of the <count> latest are full tank
	 * 
	 * @return 
	 */
	public static boolean hasLastXFullTankRefuels(int count) {
		LinkedList<Event> list = eventMap.get(Event.EVENT_TYPE_REFUEL);
		// A count of 0 or less returns true.
		if(list == null || list.size() < count) {
			return false;
		}
		
		for(int i=0; i<count; i++) {
			// Only 0 counts as not full; any other value is full.
			if(list.get(i).getFullTank()==Constants.FULL_TANK_UNSET) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Returns list of fuel types (fuel name + nr of events) from events list
	 * 
	 * @return list of FuelTypeEntry elements
	 */
	public static List<FuelTypeEntry> getFuelTypesWithEventCount() {
		LinkedList<Event> list = eventMap.get(Event.EVENT_TYPE_REFUEL);
		
		if(list == null || list.size() == 0) {
			// Returns null, not an empty list, when there are no refuels.
			return null;
		}
		
		//Create map - using type name as key and fuel entry as value
		HashMap<String, FuelTypeEntry> fuelTypeMap = new HashMap<String, FuelTypeEntry>();

		//Populate map with FuelTypeEntry objects, using name as key
		for(Event evt : list) {
			// Events without a description share the null key, which HashMap allows. The returned
			// order is unspecified.
			FuelTypeEntry fte = fuelTypeMap.get(evt.getTypeDescr());
			if(fte == null) {
				// This is a new entry - add it
				FuelTypeEntry e = new FuelTypeEntry();
				e.setEventCount(1);
				e.setName(evt.getTypeDescr());
				fuelTypeMap.put(evt.getTypeDescr(), e);
			} else {
				//Inc event count
				fte.incEventCount(1);
			}
		}
		
		//Create list from map
		return new LinkedList<FuelTypeEntry>(fuelTypeMap.values());
	}
	
	/**
	 * Returns fuel type from last available refuel event
	 * 
	 * @return fuel type as String
	 */	
	public static String getFuelTypeFromLastEvent() {
		LinkedList<Event> list = eventMap.get(Event.EVENT_TYPE_REFUEL);
		
		if(list == null || list.size() == 0) {
			return null;
		}
		
		// The newest refuel, given the sort order.
		return list.get(0).getTypeDescr();
	}
	
	/**
	 * Replaces oldTypeDescr with newTypeDescr for all refuelevents with fuel type oldTypeDescr
	 * 
	 * @param activity - Activity where method was called from
	 * @param oldTypeDescr - old type description String, to be replaced with newTypeDescr
	 * @param newTypeDescr - new fuel type name
	 */	
	public static void updateFuelTypesInEvents(Activity activity, String oldTypeDescr, String newTypeDescr) throws OperationFailedException {
		LinkedList<Event> list = eventMap.get(Event.EVENT_TYPE_REFUEL);
		
		if(list == null || list.size() == 0) {
			return;
		}
		
		long vehicleIdx = Constants.VEHICLE_UNDEFINED;
		int changedCount = 0;
		
		for(Event evt : list) {
			// Ends as the last event's vehicle. This assumes every refuel in eventMap belongs to
			// one vehicle.
			vehicleIdx = evt.getVehicleIndex();
			//Change description if a) old type description and evt type description are both empty/null, or b) they are equal
			if( 
					(
							((oldTypeDescr == null) || (oldTypeDescr.length() == 0))
							&&
							((evt.getTypeDescr() == null) || (evt.getTypeDescr().length() == 0))
					)
				||
					(evt.getTypeDescr() != null && evt.getTypeDescr().equals(oldTypeDescr))
				) {
				evt.setTypeDescr(newTypeDescr);
				changedCount++;
			}
		}
		
		// Writes even when changedCount is 0.
		writeStorage(activity.getApplicationContext(), vehicleIdx);
		
		Utils.getCustomToast(activity, R.drawable.accept, activity.getResources().getString(R.string.msg_multiple_events_update_success, changedCount)).show();
	}

	/**
	 * Returns list of gas stations (station name + nr of events) from events list
	 * 
	 * @return list of GasStationEntry elements
	 */
	public static List<GasStationEntry> getGasStationsWithEventCount() {
		LinkedList<Event> list = eventMap.get(Event.EVENT_TYPE_REFUEL);
		
		if(list == null || list.size() == 0) {
			return null;
		}
		
		//Create map - using station name as key and gas station entry as value
		HashMap<String, GasStationEntry> gasStationMap = new HashMap<String, GasStationEntry>();

		//Populate map with GasStationEntry objects, using name as key
		for(Event evt : list) {
			// Events without a station share the null key. The returned order is unspecified.
			GasStationEntry gse = gasStationMap.get(evt.getGasStation());
			if(gse == null) {
				// This is a new entry - add it
				GasStationEntry e = new GasStationEntry();
				e.setEventCount(1);
				e.setName(evt.getGasStation());
				gasStationMap.put(evt.getGasStation(), e);
			} else {
				//Inc event count
				gse.incEventCount(1);
			}
		}
		
		//Create list from map
		return new LinkedList<GasStationEntry>(gasStationMap.values());
	}
	
	/**
	 * Replaces oldGasStation with newGasStation for all refuelevents for gas station oldGasStation
	 * 
	 * @param activity - Activity where method was called from
	 * @param oldGasStation - old gas station name, to be replaced with newGasStation
	 * @param newGasStation - new gas station name
	 */	
	public static void updateGasStationsInEvents(Activity activity, String oldGasStation, String newGasStation) throws OperationFailedException {
		LinkedList<Event> list = eventMap.get(Event.EVENT_TYPE_REFUEL);
		
		if(list == null || list.size() == 0) {
			return;
		}
		
		long vehicleidx = Constants.VEHICLE_UNDEFINED;
		int changedCount = 0;
		
		for(Event evt : list) {
			// Ends as the last event's vehicle, the same assumption as for fuel types.
			vehicleidx = evt.getVehicleIndex();
			//Change gas station if a) old gas station and evt gas station are both empty/null, or b) they are equal
			if( 
					(
						((oldGasStation == null) || (oldGasStation.length() == 0))
						&&
						((evt.getGasStation() == null) || (evt.getGasStation().length() == 0))
					)
				||
					(evt.getGasStation() != null && evt.getGasStation().equals(oldGasStation))
				) {
				evt.setGasStation(newGasStation);
				changedCount++;
			}
		}
		
		// Writes even when changedCount is 0.
		writeStorage(activity.getApplicationContext(), vehicleidx);
		
		Utils.getCustomToast(activity, R.drawable.accept, activity.getResources().getString(R.string.msg_multiple_events_update_success, changedCount)).show();
	}

}
