/*
 * Holds every event in one list and answers counts, filtered lists, name lookups, sorting and the
 * date span the events cover. The count and list methods filter on event type: general and
 * timeline events count as events, while timelines and untimed events are each counted and listed
 * on their own. The two date methods skip hidden and untimed events and return a date plus a
 * margin width taken from icons and name text. The JSON writer emits the whole list under one key,
 * and sorting by start or by name on the full list reorders the stored list itself, so later index
 * lookups see the new order.
 */
package dordaNex;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONWriter;

class EventData {

	private List<Event> allEvents;
	/**
	 * Together with compErr2, set by the start comparator on each call to the names of the pair
	 * being compared, so a failed sort can report the last two events it looked at.
	 */
	private static String compErr1;
	private static String compErr2;
	
	/**
	 * Orders untimed events before all others and treats any two untimed events as equal; dates
	 * are read only when both events are timed, and then the earlier early start date sorts first.
	 */
	private static class StartSorter implements Comparator<Event> { 
		/* 
		 * Compare by start date.
		 *  Untimed events go first, otherwise date comparison 
		 *
		 */
	
		public int compare(Event o1, Event o2) { 
			compErr1 = o1.getName();
			compErr2 = o2.getName();
			if (o1.getEventType().equals(CommonData.EventType.UNTIMED)
					&& o2.getEventType().equals(CommonData.EventType.UNTIMED)) return 0;
			if (o1.getEventType().equals(CommonData.EventType.UNTIMED)) return -1;
			if (o2.getEventType().equals(CommonData.EventType.UNTIMED)) return 1;
			return o1.getDates().getEarlyStartDate().compareTo(o2.getDates().getEarlyStartDate());
		}     
	};
	
	private static class SeqSorter implements Comparator<Event> { 
		/* 
		 * Compare by sequence no 
		 *
		 */
	
		public int compare(Event o1, Event o2) { 
		    return o1.getSequenceNo() - o2.getSequenceNo();
		}     
	};
	
	private static class NameSorter implements Comparator<Event> { 
		/* 
		 * Compare by name
		 *
		 */
	
		public int compare(Event o1, Event o2) { 
		    // Case is ignored, so "alpha" and "Alpha" compare equal and keep their relative order,
		    // since List.sort is stable.
		    return o1.getName().compareToIgnoreCase(o2.getName());
		}     
	};
	
	public EventData() {
		allEvents = new ArrayList<>();
	}

	public void addEvent( Event event) {
		allEvents.add(event);
	}
	
	public int getTotalNumberOfEvents() {
		if (allEvents == null)
			return 0;
		else
			return allEvents.size();
	}
	
	public int getNumberOfEventsOnly() {
		int number = 0;
		if (allEvents == null)
			return 0;
		for (Event event : allEvents) {
			if (event.getEventType().equals(CommonData.EventType.GENERAL_EVENT)
					|| event.getEventType().equals(CommonData.EventType.TIMELINE_EVENT)) {
				number ++;
			}
		}
		return number;

	}

	public int getNumberOfTimelines() {
		int number = 0;
		if (allEvents == null)
			return 0;
		for (Event event : allEvents) {
			if (event.getEventType().equals(CommonData.EventType.TIMELINE)) {
				number ++;
			}
		}
		return number;
	}
	public int getNumberOfUntimed() {
		int number = 0;
		if (allEvents == null)
			return 0;
		for (Event event : allEvents) {
			if (event.getEventType().equals(CommonData.EventType.UNTIMED)) {
				number ++;
			}
		}
		return number;
	}
	/**
	 * Collects general and timeline events into a new list; sorting, when asked, reorders that new
	 * list only.
	 */
	public List<Event> getListOfEventsOnly(boolean sort) {
		List<Event> result = new ArrayList<>();
		for (Event event : allEvents) {
			if (event.getEventType().equals(CommonData.EventType.GENERAL_EVENT)
					|| event.getEventType().equals(CommonData.EventType.TIMELINE_EVENT)) {
				result.add(event);
			}
		}
		if (sort)
			sortEventsByName(result);
		return result;
	}

	/**
	 * Unlike the other list methods this returns the stored list itself, and sorting by name
	 * reorders it in place, which changes what getEventByIndex returns afterwards.
	 */
	public List<Event> getListOfAllEvents(boolean sort) {
		if (sort)
			sortEventsByName(allEvents);
		return allEvents;
	}
	
	public List<Event> getListOfTimelines(boolean sort) {
		List<Event> result = new ArrayList<>();
		for (Event event : allEvents) {
			if (event.getEventType().equals(CommonData.EventType.TIMELINE)) {
				result.add(event);
			}
		}
		if (sort)
			sortEventsByName(result);
		return result;
	}

	public List<Event> getListOfUntimedEvents(boolean sort) {
		List<Event> result = new ArrayList<>();
		for (Event event : allEvents) {
			if (event.getEventType().equals(CommonData.EventType.UNTIMED)) {
				result.add(event);
			}
		}
		if (sort)
			sortEventsByName(result);
		return result;
	}
	
	public List<Event> getListOfShownUntimedEvents(boolean sort) {
		List<Event> result = new ArrayList<>();
		for (Event event : allEvents) {
			if (event.getEventType().equals(CommonData.EventType.UNTIMED) && event.isShown()) {
				result.add(event);
			}
		}
		if (sort)
			sortEventsByName(result);
		return result;
	}
	public Event getEventByIndex(int i) {
		return allEvents.get(i);
	}
	
	/**
	 * Exact, case-sensitive match; the first event in list order with that name wins, and null
	 * comes back when none matches.
	 */
	public Event getEventByName(String name) {
		for (Event event: allEvents) {
			if  (event.getName().equals(name)) {
				return event;
			}
		}
		return null;
	}

	public static void sortEventsBySequence(List<Event> events) {
		if (events == null || events.size() == 0)
			return;
		
		events.sort(new SeqSorter());			
	}

	private static void sortEventsByName(List<Event> events) {
		if (events == null || events.size() == 0)
			return;
		events.sort(new NameSorter());			
	}

	/**
	 * Reorders the stored list in place; any exception from the comparator is caught and printed
	 * with the names of the last compared pair instead of being rethrown.
	 */
	public void sortEventsByStart() {
		if (allEvents == null || allEvents.size() == 0)
			return;
		
		try {
			allEvents.sort(new StartSorter());
		}
		catch (Exception e) {
			System.out.println("Exception " + e.toString() + 
					"in sorting events by start" +
			" 1:" + compErr1 + " 2:" + compErr2);
					
		}
			
	}

	/**
	 * Scans shown, timed events for the earliest start; each time an event sets a new minimum, the
	 * width is rebuilt from that event alone as half the larger of its icon width and name width,
	 * plus 5. An icon 20 wide and a name 50 wide give max(10, 25) + 5 = 30. With no events the
	 * result is Utils.minDate and width 0.
	 */
	public DateAndWidth getEarliestStartDate() {
		LocalDate defaultStartDate = Utils.minDate;
		LocalDate minimumStartDate = Utils.maxDate;
		int w = 0;
		int textWidth = 0;
		if (allEvents == null || allEvents.size() == 0)
			return new DateAndWidth(defaultStartDate, w);
		
		for (Event event: allEvents) {
			if (!event.isShown() || event.getEventType() == CommonData.EventType.UNTIMED)
				continue;
			if (event.getDates().getEarlyStartDate().isBefore(minimumStartDate)) {
				minimumStartDate = event.getDates().getEarlyStartDate();
				w = 0;
				textWidth = 0;
				if (event.getIcon() != null) 
					w = event.getIcon().getIconWidth()/2;
				// Name width counts only for general and timeline events; a timeline contributes
				// just its icon.
				if ((event.getEventType() == CommonData.EventType.GENERAL_EVENT 
						|| event.getEventType() == CommonData.EventType.TIMELINE_EVENT)
						&& event.getNameBounds() != null)
					textWidth = (int) event.getNameBounds().getWidth();
				w = Math.max(w, textWidth/2);
				w = w + 5;
			}
			// Timeline segments can move the date earlier without changing the width, which stays
			// that of the event that last set the minimum from its own start.
			if (event.getEventType() == CommonData.EventType.TIMELINE
					&& event.isShown()
					&& event.getTlSegmentList() != null) {
				LocalDate earliestSegment = event.getTlSegmentList().getEarliestStartDate();
				if (minimumStartDate != null && earliestSegment != null 
						&& earliestSegment.isBefore(minimumStartDate)) {
					minimumStartDate = earliestSegment;
				}
			}
		}
		return new DateAndWidth(minimumStartDate, w);
	}
		
	/**
	 * Mirror of the start search using the real end date, but widths are full rather than halved:
	 * a timeline uses its end icon, a general or timeline event the larger of its icon and name
	 * width, then 5 is added. A general event with icon 16 and name 40 yields 45. With no events
	 * the result is Utils.maxDate and width 0.
	 */
	public DateAndWidth getLatestEndDateWidth() {
		LocalDate defaultEndDate = Utils.maxDate;
		LocalDate  maximumEndDate = Utils.minDate;
		
		int w = 0;
		int textWidth = 0;
		
		if (allEvents == null || allEvents.size() == 0)
			return new DateAndWidth(defaultEndDate, w);
				
		for (Event event: allEvents) {
			if (!event.isShown() || event.getEventType() == CommonData.EventType.UNTIMED)
				continue;
			if (event.getDates().getRealEndDate().isAfter(maximumEndDate) ) {
				maximumEndDate = event.getDates().getRealEndDate();
				w = 0;
				textWidth = 0;
				if (event.getEventType()== CommonData.EventType.TIMELINE 
						&& event.getEndIcon() != null) {
					w = event.getEndIcon().getIconWidth();
				}
				else if (event.getEventType()== CommonData.EventType.GENERAL_EVENT
						|| event.getEventType()== CommonData.EventType.TIMELINE_EVENT)
					if (event.getIcon() != null) {
						w = event.getIcon().getIconWidth();
					}
				if ((event.getEventType() == CommonData.EventType.GENERAL_EVENT 
						|| event.getEventType() == CommonData.EventType.TIMELINE_EVENT)
						&& event.getNameBounds() != null) 
					textWidth = (int) (event.getNameBounds().getWidth());
				w = Math.max(w, textWidth);
				w = w + 5;
			}
			if (event.getEventType() == CommonData.EventType.TIMELINE && event.getTlSegmentList() != null) {
				LocalDate latestSegment = event.getTlSegmentList().getLatestEndDate();
				if (latestSegment != null && latestSegment.isAfter(maximumEndDate) ) {
					maximumEndDate = latestSegment;
				}
			}	
		}
		return new DateAndWidth(maximumEndDate, w);
	}
		
	/**
	 * Returns whether the event was in the list; List.remove matches by equals and removes only
	 * the first match.
	 */
	public Boolean deleteEvent(Event thisEvent) {
			return allEvents.remove(thisEvent);
	}

	/**
	 * Writes nothing, not even the key, when there are no events; otherwise each event writes
	 * itself into the "events" array in stored list order.
	 */
	public void writeEventsToJSON(JSONWriter writer, cdGUI mainGUI) {
		int i;
		List<Event> events = this.getListOfAllEvents(false);
		
		if (events == null || events.size() == 0)
			return;
		
		writer.key("events").array();
		for (i=0; i < events.size(); i++) {
			events.get(i).toJSON(writer,mainGUI);
		}
		writer.endArray();	
	}
}
