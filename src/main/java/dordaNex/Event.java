/*
 * Models one diagram item of any EventType, with its dates, icons, descriptive data and the
 * drawing state set by the diagram. A timeline event points to its timeline through eventTimeline,
 * and a timeline owns an EventData of its events and a SegmentList that start null until set.
 * toJSON writes one object per item, choosing keys by type: dates only when present, an end icon
 * only for timelines, a sequence number only for untimed events, a row index for timelines and
 * general events, and segments for timelines. Row indexes come from the GUI's RowData, and icon
 * names come from the preferences' icons path.
 */
package dordaNex;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import org.json.JSONWriter;

import dordaNex.CommonData.EventType;

// --------------------------------------------------------------------
// Event class: an item of the diagram: a timeline, an event on a
// timeline, a general event or an untimed event
// --------------------------------------------------------------------
//   Attributes:
//     EventType eventType: kind of item
//     String name: unique name of the item
//     String color: palette colour name
//     int sequenceNo: order of untimed events
//     Dates dates: the item's dates (all null for untimed events)
//     ImageIcon icon, endIcon: start icon and (timelines only) end icon, null when none
//     Event eventTimeline: the timeline that a timeline event lies on
//     EventData tlEventList: events on this timeline (timelines only)
//     SegmentList tlSegmentList: segments of this timeline (timelines only)
//     String description: free text, kept as written in the file
//     List<Link> links, TagList tags: the item's links and tags
//     boolean firstFit: place in the first row with room when laying out rows
//     boolean isShown: false while a filter hides the item
//     Rectangle2D nameBounds: bounds of the drawn name
//     int[] position: pixel point {x, y} where the item was drawn

class Event 
{
	// --------------------------------------------------------------------
	// Attributes
	// --------------------------------------------------------------------
	private EventType eventType;
	private String name;
	private String color;
	/**
	 * Written to JSON only for untimed events.
	 */
	private int sequenceNo;				// position among untimed events
	private Dates dates;
	private ImageIcon icon;				// start icon
	private ImageIcon endIcon;			// end icon of a timeline
	private Event eventTimeline;		// timeline of a timeline event
	/**
	 * Null until set, so code reading it on a timeline must allow for a timeline that has not had
	 * its list set.
	 */
	private EventData tlEventList;		// events on this timeline
	private SegmentList tlSegmentList;	// segments of this timeline
	private String description;
	private List<Link> links;
	private TagList tags;
	private boolean firstFit;
	private boolean isShown;			// when display filter is active
	private Rectangle2D nameBounds;		// bounds of the event's name
	/**
	 * getPosition returns this array itself, so setPosition's later writes show through any
	 * reference already taken.
	 */
	private int[] position;				// pixel position set when drawn

	// --------------------------------------------------------------------
	// Constructor
	// --------------------------------------------------------------------
	Event(EventType type, String nm, String col, int seq, LocalDate es, LocalDate ls, LocalDate ee, LocalDate le,
			ImageIcon ic, ImageIcon eic, Event tl)
	{
		eventType = type;
		name = nm;
		color = col;
		sequenceNo = seq;
		// The Dates object always exists, even for untimed events whose four dates are null.
		dates = new Dates(es, ls, ee, le);
		icon = ic;
		endIcon = eic;
		eventTimeline = tl;
		tlEventList = null;				// created by the readers when needed
		tlSegmentList = null;
		description = "";
		links = new ArrayList<Link>();
		tags = new TagList();
		firstFit = false;
		isShown = true;
		nameBounds = null;
		position = new int[] {0, 0};
	}

	// -------------
	// Maintenance
	// -------------
	// name
	public String getName() 
	{
		return name;
	}

	// colour
	public String getColor() 
	{
		return color;
	}

	public void setColor(String color) 
	{
		this.color = color;
	}

	// dates object
	public Dates getDates() 
	{
		return dates;
	}

	// description
	public String getDescription() 
	{
		return description;
	}

	public void setDescription(String description) 
	{
		this.description = description;
	}

	// type
	public EventType getEventType() 
	{
		return eventType;
	}

	// readable type name for reports
	public String getEventTypeAsName()
	{
		// The default branch returns the constant's own name, which is reached only if a constant
		// is added to EventType without a case here.
		switch (eventType)
		{
			case TIMELINE:
				return "Timeline";
			case TIMELINE_EVENT:
				return "Timeline Event";
			case GENERAL_EVENT:
				return "General Event";
			case UNTIMED:
				return "Untimed Event";
			default:
				return eventType.toString();
		}
	}

	// icons
	public ImageIcon getIcon() 
	{
		return icon;
	}

	public ImageIcon getEndIcon() 
	{
		return endIcon;
	}

	// live lists of links and tags
	public List<Link> getLinks() 
	{
		return links;
	}

	public TagList getTags() 
	{
		return tags;
	}

	// timeline of a timeline event
	public Event getEventTimeline() 
	{
		return eventTimeline;
	}

	public void setEventTimeline(Event eventTimeline) 
	{
		this.eventTimeline = eventTimeline;
	}

	// events on a timeline
	public EventData getTlEventList() 
	{
		return tlEventList;
	}

	public void setTlEventList(EventData tlEventList) 
	{
		this.tlEventList = tlEventList;
	}

	// segments of a timeline
	public SegmentList getTlSegmentList() 
	{
		return tlSegmentList;
	}

	public void setTlSegmentList(SegmentList tlSegmentList) 
	{
		this.tlSegmentList = tlSegmentList;
	}

	// sequence number of untimed events
	public int getSequenceNo() 
	{
		return sequenceNo;
	}

	public void setSequenceNo(int sequenceNo) 
	{
		this.sequenceNo = sequenceNo;
	}

	// first fit flag
	public void setFirstFit(boolean firstFit) 
	{
		this.firstFit = firstFit;
	}

	// shown flag, cleared while a filter hides the event
	public boolean isShown() 
	{
		return isShown;
	}

	public void setShown(boolean s) 
	{
		this.isShown = s;
	}

	// bounds of the event's name
	public Rectangle2D getNameBounds() 
	{
		return nameBounds;
	}

	public void setNameBounds(Rectangle2D nameBounds) 
	{
		this.nameBounds = nameBounds;
	}

	// pixel position {x, y}
	public int[] getPosition() 
	{
		return position;
	}

	public int getPositionY() 
	{
		return position[1];
	}

	public void setPosition(int x, int y) 
	{
		position[0] = x;
		position[1] = y;
	}

	// method for writing event data to JSON string/file, with the keys InputFileJSON reads
	public void toJSON(JSONWriter writer, cdGUI mainGUI)
	{
		writer.object()
			.key("type").value(getEventType().name())
			.key("name").value(getName())
			.key("colour").value(getColor());

		// dates are written only when present; untimed events have none
		if (getDates().getEarlyStartDate() != null)
			writer.key("earliestStartDate").value(Utils.dayFormatterOut.format(getDates().getEarlyStartDate()));
		if (getDates().getLateStartDate() != null)
			writer.key("latestStartDate").value(Utils.dayFormatterOut.format(getDates().getLateStartDate()));
		if (getDates().getEarlyEndDate() != null)
			writer.key("earliestEndDate").value(Utils.dayFormatterOut.format(getDates().getEarlyEndDate()));
		if (getDates().getLateEndDate() != null)
			writer.key("latestEndDate").value(Utils.dayFormatterOut.format(getDates().getLateEndDate()));

		// icons are written as the name the reader looks up in the icons folder
		if (getIcon() != null && getIcon().getDescription() != null)
			writer.key("startIcon").value(iconName(getIcon(), mainGUI));
		// An end icon is written only for timelines, even if another type holds one.
		if (getEventType() == EventType.TIMELINE && getEndIcon() != null && getEndIcon().getDescription() != null)
			writer.key("endIcon").value(iconName(getEndIcon(), mainGUI));

		// firstFit is always written, as false unless setFirstFit was called.
		writer.key("firstFit").value(firstFit);

		if (getEventType() == EventType.UNTIMED)
			writer.key("untimedSequenceNo").value(getSequenceNo());

		// timelines and general events are placed in the row that holds them
		if (getEventType() == EventType.TIMELINE || getEventType() == EventType.GENERAL_EVENT)
			writer.key("row").value(rowIndex(mainGUI.getRowData()));

		// A timeline event with a null timeline gets no timeline key.
		if (getEventType() == EventType.TIMELINE_EVENT && getEventTimeline() != null)
			writer.key("timelineOfTimelineEvent").value(getEventTimeline().getName());

		// Tags are always written here, even when the list is empty.
		writer.key("tags").value(getTags().getTagsAsString())
			.key("description").value(getDescription());

		if (getLinks().size() > 0)
		{
			writer.key("links").array();
			for (int i=0; i<getLinks().size(); i++)
			{
				writer.object()
					.key("linkText").value(getLinks().get(i).getText())
					.key("linkURL").value(getLinks().get(i).getURL())
					.endObject();
			}
			writer.endArray();
		}

		// Each segment writes its own object into the array through its toJSON.
		if (getEventType() == EventType.TIMELINE && getTlSegmentList() != null 
				&& getTlSegmentList().getNumberOfSegments() > 0)
		{
			writer.key("segments").array();
			for (int i=0; i<getTlSegmentList().getNumberOfSegments(); i++)
				getTlSegmentList().getASegment(i).toJSON(writer, mainGUI);
			writer.endArray();
		}

		writer.endObject();
	}

	// method for finding the index of the row holding this event, -1 when no row holds it
	private int rowIndex(RowData rows)
	{
		// A timeline or general event that no row holds is written with row -1.
		for (int i=0; i<rows.getSize(); i++)
		{
			// The first row whose event list contains this event decides the index.
			if (rows.getRowByIndex(i).getEvents().contains(this))
				return i;
		}
		return -1;
	}

	// method for the icon's name as read: the readers keep the full path in the icon's
	// description, so the icons folder is removed from the front of it
	private String iconName(ImageIcon ic, cdGUI mainGUI)
	{
		// Only a non-null description is checked before this call, and the description is taken to
		// be the icon's file path.
		String path = ic.getDescription();
		String iconsDir = mainGUI.getPreferences().getIconsPath();
		// An empty preference falls back to an icons folder under the user's home directory.
		if (iconsDir.equals(""))
			iconsDir = System.getProperty("user.home") + File.separator + "icons";
		String prefix = iconsDir + File.separator;
		// With an icons folder of /data/icons, the path /data/icons/ships/boat.png gives
		// "ships/boat.png", keeping the subfolder.
		if (path.startsWith(prefix))
			return path.substring(prefix.length());
		// A path outside the icons folder, such as /elsewhere/boat.png, gives just "boat.png".
		return new File(path).getName();
	}

} // end class
