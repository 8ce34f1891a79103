package dordaNex;

import java.awt.geom.Rectangle2D;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

// --------------------------------------------------------------------
// Cultural Dynamics Platform (CDP): Row object
// --------------------------------------------------------------------

// --------------------------------------------------------------------
// Row class: holds a row's events and its layout data
// --------------------------------------------------------------------
//   Attributes:
//     List<Event> events: data structure for all events, including timelines
//     boolean keepEmpty: flag stating whether this row should be kept empty when optimising the layout
//     Rectangle2D nameBounds: rectangle box that the row's name is drawn in

class Row 
{	
	// --------------------------------------------------------------------
	// Attributes
	// --------------------------------------------------------------------
	private List<Event>events;			// row's events
	/**
	 * Only ever set by setKeepRowEmpty; the row editor sets it back to false if the row holds any
	 * events.
	 */
	private boolean keepEmpty; 			// flag for whether this row should be kept empty during row optimisation
	
	private Rectangle2D nameBounds = null;			// co-ordinates of the row's name in pixels
	
	private int rowY;             		// pixel position of the row's baseline
	private int rowMaxHeight;     		// max height of the row above the baseline
	private boolean isShown;      		// when display filter is active
	
	// --------------------------------------------------------------------
	// Constructor
	// --------------------------------------------------------------------	
	public Row()
	{
		events = new ArrayList<Event>();
		keepEmpty = false;				// default this to false when newly-created row
		isShown = true;						// default this to true for new data structure
	}
	
	// ---------------------------------------------------------------
	// Mutators and accessors
	// ---------------------------------------------------------------
	
	// methods for row y-coordinate 
	public int getRowY()
	{
		return rowY;
	}
	public void setRowY(int rowY)
	{
		this.rowY = rowY;
	}
	
	// methods for row's maximum height above baseline
	public int getRowMaxHeight()
	{
		return rowMaxHeight;
	}
	public void setRowMaxHeight(int rowMaxHeight)
	{
		this.rowMaxHeight = rowMaxHeight;
	}
	
	// methods for row's isShown flag
	public boolean isShown()
	{
		return isShown;
	}
	public void setShown(boolean s)
	{
		this.isShown = s;
	}
	
	// methods for keepRowEmpty flag
	public boolean getKeepRowEmpty()
	{
		return keepEmpty;
	}
	public void setKeepRowEmpty(boolean newKeep)
	{
		keepEmpty = newKeep;
	}
	
	// determine whether this data structure contains any data
	public boolean isRowEmpty()
	{
		// Counts every event, including those hidden by the display filter; see isRowFilteredEmpty
		// for the filtered view.
		if (events.size()==0)
			return true;
		else
			return false;
	}
	
	// determine whether this row is empty due to filtering
	public boolean isRowFilteredEmpty()
	{	
		// Stays true when the row has no events at all, so an empty row also counts as
		// filtered-empty.
		boolean result = true;
		
		for (int i=0; i<getNumberOfEvents(); i++)
		{
			if (events.get(i).isShown())
				result = false;
		}
		
		return result;
	}
	
	// method for getting the row's events
	public List<Event> getEvents()
	{
		// Returns the live list, so changes made by the caller change this row.
		return events;
	}
	
	// method for returning amount of events in a row
	public int getNumberOfEvents()
	{
		return events.size();
	}
	
	// method for getting an event by its index
	public Event getEventByIndex (int idx)
	{
		return events.get(idx);
	}
	
	// method for removing an selected event object
	public void removeEvent(Event ev)
	{
		// remove event from list based on its object
		for (int i=0; i<getNumberOfEvents(); i++)
		{
			if (events.get(i).equals(ev))
			{
				events.remove(i);
			}
		}
	}
	
	// pixel co-ordinate of the row's name that will be drawn
	public Rectangle2D getNameBounds() {
		return nameBounds;
	}
	public void setNameBounds(Rectangle2D nameBounds) {
		this.nameBounds = nameBounds;
	}
	
	// method for returning earliest date in a row
	public LocalDate getEarliestDate()
	{
		// Starts at LocalDate.MAX so any real date replaces it; a row with no events returns
		// LocalDate.MAX, which sorts after every event.
		LocalDate result = LocalDate.MAX;
		
		for (int i=0; i<getNumberOfEvents(); i++)
		{
			Event tmpEv = getEventByIndex(i);
			if (result == null)
				result = tmpEv.getDates().getEarlyStartDate();
			else if (tmpEv.getDates().getEarlyStartDate().isBefore(result))
				result = tmpEv.getDates().getEarlyStartDate();
		}
		
		return result;
	}
	
	// method for calculating max height of rows
	public int rowMaxHeightAbove(Preferences prefs)
	{
		// The result is the largest of the minimum row gap, the timeline name and age heights and
		// half of each icon height, over shown events only. Example: gap 10, name 14, one 40-pixel
		// icon gives 20.
		int maxHeight = prefs.getRowMinYGap();		// initialise row height to minimum allowed
		int tlNameHeight = prefs.getTlNameMetrics().getHeight();
		int tlAgeHeight = 0;
		int maxTlIconHeight = 0;
		if (prefs.getTimelineShowAgesChoice())
			tlAgeHeight = prefs.getTlAgeMetrics().getHeight() * 2;
		
		Event tmpEv;		// temporary event object

		if (!(events == null || events.size()==0))
		{
			for (int j=0; j<events.size(); j++)
			{
				tmpEv = events.get(j);
				if (tmpEv.isShown())		// if this event isn't being filtered
				{
					if (tmpEv.getEventType().equals(CommonData.EventType.TIMELINE))		// if event is a timeline
					{		
						// revise the maximum icon size
						if (tmpEv.getIcon() != null)
							maxTlIconHeight =  Math.max(maxTlIconHeight, (tmpEv.getIcon().getIconHeight())/2);
						if (tmpEv.getEndIcon() != null)
							maxTlIconHeight =  Math.max(maxTlIconHeight, (tmpEv.getEndIcon().getIconHeight())/2);
						
						// revise the maximum height of the row
						maxHeight =  Math.max(maxHeight, tlNameHeight);
						// tlAgeHeight is 0 when ages are hidden, so this step then changes
						// nothing.
						maxHeight =  Math.max(maxHeight, tlAgeHeight);
						maxHeight =  Math.max(maxHeight, maxTlIconHeight);
					}	
					else	// event is not a timeline but a standalone event
					{
						int ih = 0;
						if (tmpEv.getIcon() != null)
							ih = tmpEv.getIcon().getIconHeight();
						else
							ih = Utils.getDefaultIcon().getIconHeight();
						if ((ih/2) > maxHeight)
							maxHeight = (ih/2);
					}
				}
			}
		}
		// Cached so getRowMaxHeight returns the last computed height without the preferences.
		rowMaxHeight = maxHeight;		// set the row's maximum height variable
		return maxHeight;
	}
	
	// method for checking if the row's name was clicked
	public boolean isClickedRow(double mouseX, double mouseY)
	{
		// nameBounds is null until setNameBounds is called, so a row whose name has not been drawn
		// is never hit.
		if ( (nameBounds != null) && (nameBounds.contains(mouseX, mouseY)) )
			return true;
		else
			return false;
	}
}
