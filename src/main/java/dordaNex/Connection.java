/*
 * Models one line between two events: it holds references to the source and destination Event, the
 * dates where each end sits on a timeline, the drawing style, and where the name labels go, plus
 * state that drawing fills in (name bounds, click path, selection). Its ID is built from the two
 * events' current names and the index through makeID, and ConnectionData uses that ID for lookup
 * and sorting. The timeline-point methods turn the early dates and the source or destination icon
 * into a code for where the line attaches. toJSON writes one JSON object per connection, leaving
 * out keys for dates that are absent.
 */
package dordaNex;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONWriter;

// --------------------------------------------------------------------
// Connection class: a line drawn from a source event to a destination
// event
// --------------------------------------------------------------------
//   Attributes:
//     String index: tells apart connections between the same two events
//     String name: text shown at either end (may be empty)
//     String color: palette colour name
//     Event sourceEvent, destEvent: the events joined
//     CnDates dates: dates on a source or destination timeline (null when the
//       connection joins the timeline at its icon or name)
//     LineType lineType, DashType dashType: how the line is drawn
//     boolean arrowForward, arrowBack: arrow heads at destination and source
//     boolean curve: drawn as a Bezier curve with control point bezCtrlX, bezCtrlY
//       (fractions of the line length in the line's own frame)
//     boolean showAtSrc, showAtDst: show the name at the source/destination end
//     Point2D posNameSource, posNameDestination: name offsets from the line ends
//     Rectangle2D boundsNameSource, boundsNameDestination: bounds of the drawn names
//     Path2D clickPath: the path last drawn, for click detection
//     boolean srcNameSelected, dstNameSelected: the name at that end is selected;
//       a selected connection is drawn highlighted

class Connection 
{
	// --------------------------------------------------------------------
	// Line and dash types
	// --------------------------------------------------------------------
	enum LineType { DIRECT, WAVY, HELIX }
	enum DashType { PLAIN, DASH, DOT, DOT_DASH }

	// --------------------------------------------------------------------
	// Dates of a connection's ends on timelines
	// --------------------------------------------------------------------
	static class CnDates
	{
		/**
		 * A null early date is all that timelinePoint checks to send an end to the icon or name
		 * instead of a date; the late dates are only copied to JSON.
		 */
		private LocalDate srcEarly;
		private LocalDate srcLate;
		private LocalDate dstEarly;
		private LocalDate dstLate;

		/**
		 * Dates are stored as given, with no check that the early date comes before the late one.
		 */
		CnDates(LocalDate se, LocalDate sl, LocalDate de, LocalDate dl)
		{
			srcEarly = se;
			srcLate = sl;
			dstEarly = de;
			dstLate = dl;
		}

		public LocalDate getSrcEarlyDate() 
		{
			return srcEarly;
		}

		public LocalDate getSrcLateDate() 
		{
			return srcLate;
		}

		public LocalDate getDstEarlyDate() 
		{
			return dstEarly;
		}

		public LocalDate getDstLateDate() 
		{
			return dstLate;
		}
	}

	// --------------------------------------------------------------------
	// Attributes
	// --------------------------------------------------------------------
	private String index;
	private String name;
	private String color;
	private Event sourceEvent;
	private Event destEvent;
	/**
	 * The constructor always creates this object, even when all four dates are null, so toJSON and
	 * timelinePoint read it without a null test.
	 */
	private CnDates dates;
	private LineType lineType;
	private DashType dashType;
	private boolean arrowForward;
	private boolean arrowBack;
	private boolean curve;
	private double bezCtrlX;
	private double bezCtrlY;
	private boolean showAtSrc;
	/**
	 * toJSON calls getX and getY on both name positions, so these must be set before the
	 * connection is written.
	 */
	private Point2D posNameSource;
	private boolean showAtDst;
	private Point2D posNameDestination;
	private String description;
	private List<Link> links;
	private TagList tags;
	private boolean isShown;						// when display filter is active
	private boolean srcNameSelected;				// name at the source is selected
	private boolean dstNameSelected;				// name at the destination is selected
	private Rectangle2D boundsNameSource;			// bounds of the names drawn
	private Rectangle2D boundsNameDestination;
	private Path2D clickPath;						// path of the line drawn

	// --------------------------------------------------------------------
	// Constructor
	// --------------------------------------------------------------------
	Connection(String idx, String nm, String col,
			Event src, LocalDate srcEarly, LocalDate srcLate,
			Event dst, LocalDate dstEarly, LocalDate dstLate,
			LineType lt, DashType dt,
			boolean arrowFwd, boolean arrowBck,
			boolean crv, double bezX, double bezY,
			boolean showSrc, Point2D posSrc,
			boolean showDst, Point2D posDst)
	{
		index = idx;
		name = nm;
		color = col;
		sourceEvent = src;
		destEvent = dst;
		// Wrapping the four dates in one object means a connection to a timeline's icon still has
		// a CnDates, just with null dates inside.
		dates = new CnDates(srcEarly, srcLate, dstEarly, dstLate);
		lineType = lt;
		dashType = dt;
		arrowForward = arrowFwd;
		arrowBack = arrowBck;
		curve = crv;
		bezCtrlX = bezX;
		bezCtrlY = bezY;
		showAtSrc = showSrc;
		posNameSource = posSrc;
		showAtDst = showDst;
		posNameDestination = posDst;
		// A new connection starts with no description, links or tags, and is shown; the drawn
		// bounds and click path stay null until the connection is first drawn.
		description = "";
		links = new ArrayList<Link>();
		tags = new TagList();
		isShown = true;
		srcNameSelected = false;
		dstNameSelected = false;
		boundsNameSource = null;
		boundsNameDestination = null;
		clickPath = null;
	}

	// --------------------------------------------------------------------
	// Identity
	// --------------------------------------------------------------------
	// method for the key of a connection: source event name, index and destination event name
	static String makeID(String srcName, String index, String dstName)
	{
		// For example, source "Rome", index "1" and destination "Carthage" give "Rome_1_Carthage".
		return srcName + "_" + index + "_" + dstName;
	}

	public String getID()
	{
		// The ID is rebuilt on every call from the events' current names, so renaming an event
		// changes the IDs of all its connections.
		return makeID(sourceEvent.getName(), index, destEvent.getName());
	}

	// method for a readable id, e.g. "Rome to Carthage (1)"
	public String getNiceID()
	{
		return sourceEvent.getName() + " to " + destEvent.getName() + " (" + index + ")";
	}

	// -------------
	// Maintenance
	// -------------
	public String getName() 
	{
		return name;
	}

	public String getColor() 
	{
		return color;
	}

	public void setColor(String color) 
	{
		this.color = color;
	}

	public String getDescription() 
	{
		return description;
	}

	public void setDescription(String description) 
	{
		this.description = description;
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

	// shown flag, cleared while a filter hides the connection
	public boolean isShown() 
	{
		return isShown;
	}

	public void setShown(boolean s) 
	{
		this.isShown = s;
	}

	// events joined
	public Event getSourceEvent() 
	{
		return sourceEvent;
	}

	public Event getDestEvent() 
	{
		return destEvent;
	}

	// dates on the timelines
	public CnDates getDates() 
	{
		return dates;
	}

	// where a connection joins a timeline at its source or destination:
	// 1 at the given date, else 0 at the start icon, or 2 at the name when
	// the timeline has no start icon
	public int getSourceTimelinePoint()
	{
		// Only the early date decides the case: with a source early date of 1200-01-01 the result
		// is 1, whatever icon the source has.
		return timelinePoint(sourceEvent, dates.getSrcEarlyDate());
	}

	public int getDestTimelinePoint()
	{
		return timelinePoint(destEvent, dates.getDstEarlyDate());
	}

	private int timelinePoint(Event ev, LocalDate early)
	{
		// Worked cases: early date set gives 1; no early date but an icon gives 0; neither gives
		// 2.
		if (early != null)
			return 1;
		else if (ev.getIcon() != null)
			return 0;
		else
			return 2;
	}

	// line style
	public LineType getLineType() 
	{
		return lineType;
	}

	public DashType getDashType() 
	{
		return dashType;
	}

	public boolean getArrowForward() 
	{
		return arrowForward;
	}

	public boolean getArrowBack() 
	{
		return arrowBack;
	}

	public boolean getCurve() 
	{
		return curve;
	}

	public double getBezCtrlX() 
	{
		return bezCtrlX;
	}

	public double getBezCtrlY() 
	{
		return bezCtrlY;
	}

	// names at the ends
	public boolean getShowAtSrc() 
	{
		return showAtSrc;
	}

	public boolean getShowAtDst() 
	{
		return showAtDst;
	}

	public Point2D getPosNameSource() 
	{
		return posNameSource;
	}

	public Point2D getPosNameDestination() 
	{
		return posNameDestination;
	}

	public boolean getSrcNameSelected() 
	{
		return srcNameSelected;
	}

	public boolean getDstNameSelected() 
	{
		return dstNameSelected;
	}

	// bounds of the names drawn
	public Rectangle2D getBoundsNameSource() 
	{
		return boundsNameSource;
	}

	public void setBoundsNameSource(Rectangle2D boundsNameSource) 
	{
		this.boundsNameSource = boundsNameSource;
	}

	public Rectangle2D getBoundsNameDestination() 
	{
		return boundsNameDestination;
	}

	public void setBoundsNameDestination(Rectangle2D boundsNameDestination) 
	{
		this.boundsNameDestination = boundsNameDestination;
	}

	// path of the line drawn
	public void setClickPath(Path2D clickPath) 
	{
		this.clickPath = clickPath;
	}

	// method for writing connection data to JSON string/file, with the keys InputFileJSON reads
	public void toJSON(JSONWriter writer, cdGUI mainGUI)
	{
		// Opens the connection's object; the endObject at the end of this method must stay paired
		// with it.
		writer.object();
		// the reader takes the index as an int
		try {
			// An index of " 3 " is written as the number 3; an index that does not parse, such as
			// "a", is written as the string "a".
			writer.key("index").value(Integer.parseInt(index.trim()));
		} catch (NumberFormatException e) {
			writer.key("index").value(index);
		}
		writer.key("name").value(getName())
			.key("colour").value(getColor())
			.key("sourceEvent").value(getSourceEvent().getName());
		// Each date key is written only when that date exists, and is formatted with
		// Utils.dayFormatterOut.
		if (dates.getSrcEarlyDate() != null)
			writer.key("sourceEarlyDate").value(Utils.dayFormatterOut.format(dates.getSrcEarlyDate()));
		if (dates.getSrcLateDate() != null)
			writer.key("sourceLateDate").value(Utils.dayFormatterOut.format(dates.getSrcLateDate()));
		writer.key("destinationEvent").value(getDestEvent().getName());
		if (dates.getDstEarlyDate() != null)
			writer.key("destinationEarlyDate").value(Utils.dayFormatterOut.format(dates.getDstEarlyDate()));
		if (dates.getDstLateDate() != null)
			writer.key("destinationLateDate").value(Utils.dayFormatterOut.format(dates.getDstLateDate()));
		// The line and dash types are written by enum constant name, so renaming a constant
		// changes what is stored in files.
		writer.key("lineType").value(getLineType().name())
			.key("dashType").value(getDashType().name())
			.key("arrowForward").value(getArrowForward())
			.key("arrowBack").value(getArrowBack())
			.key("curve").value(getCurve())
			.key("bezierCtrlX").value(getBezCtrlX())
			.key("bezierCtrlY").value(getBezCtrlY())
			.key("showAtSource").value(getShowAtSrc())
			.key("srcPosX").value(getPosNameSource().getX())
			.key("srcPosY").value(getPosNameSource().getY())
			.key("showAtDestination").value(getShowAtDst())
			.key("dstPosX").value(getPosNameDestination().getX())
			.key("dstPosY").value(getPosNameDestination().getY());
		// the reader skips blank tags
		if (!getTags().isEmpty())
			writer.key("tags").value(getTags().getTagsAsString());
		// The description is always written, even when it is empty.
		writer.key("Description").value(getDescription());
		// The links array is written only when there is at least one link, and each link becomes
		// an object holding its text and URL.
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
		writer.endObject();
	}

} // end class
