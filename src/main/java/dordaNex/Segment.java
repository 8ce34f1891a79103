package dordaNex;

import java.awt.geom.Rectangle2D;
import java.time.LocalDate;

import org.json.JSONWriter;

// --------------------------------------------------------------------
// Cultural Dynamics Platform (CDP): Segment object
// --------------------------------------------------------------------

// --------------------------------------------------------------------
// Segment class: a segment of a timeline
// --------------------------------------------------------------------
//   Attributes:
//     Event timeline: reference to the timeline the segment belongs to
//     String text: segment text
//     String colorFG: segment foreground colour
//     String colorOuterStart: segment background colour at the start edge
//     String colorOuterEnd: segment background colour at the end edge
//     String colorInner: segment central colour
//     Dates dates: this segment's dates 
//     int line: line number on which this segment runs on the timeline background
//     Rectangle2D nameBounds: bounds of the segment's name for editor purposes

class Segment 
{	
	// --------------------------------------------------------------------
	// Attributes
	// --------------------------------------------------------------------
	private Event timeline;             // timeline on which the segment is located
	private String text;                // the segments text
	private String colorFG;             // colours of segments
	private String colorOuterStart;
	private String colorOuterEnd;
	private String colorInner;
	private Dates dates;                // dates for segments
	/**
	 * Index of the line on the timeline background that this segment is drawn on.
	 */
	private int line;	                // the line the segment is on
	
	private Rectangle2D nameBounds;		// bounds of the segment's name
	
	private SegmentEditor editor;

	// --------------------------------------------------------------------
	// Constructor
	// --------------------------------------------------------------------
	Segment(Preferences prefs, Event tl, String tx, String cfg, String cbgos, String cbgoe, String cbgi, LocalDate es, LocalDate ls, LocalDate ee, LocalDate le, int line)
	{
	    // initialise class attributes
		
		// parameter initialisation
		timeline = tl;
		// The text is stored as given, with no trimming or default.
		text = tx;
		
		// empty colour strings fall back to the preference defaults
		if (cfg.equals(""))
			colorFG = prefs.defaultSegFG; 
		else
			colorFG = cfg;
		
		// Each colour argument must be non-null; only an empty string selects the preference
		// default.
		if (cbgos.equals(""))
			colorOuterStart = prefs.defaultSegBGouterStart; 
		else
			colorOuterStart = cbgos;
		
		if (cbgoe.equals(""))
			colorOuterEnd = prefs.defaultSegBGouterEnd; 
		else
			colorOuterEnd = cbgoe;
		
		if (cbgi.equals(""))
			colorInner = prefs.defaultBGinner; 
		else
			colorInner = cbgi;
		
		dates = new Dates(es, ls, ee, le);

		this.line = line;
	}
	
    // -------------
	// Maintenance
	// -------------
	// text
	public String getText() 
	{
		return text;
	}

	public void setText(String text) 
	{
		this.text = text;
	}

	// plain text fg colour
	public String getColorFG() 
	{
		return colorFG;
	}

	public void setColorFG(String color) 
	{
		this.colorFG = color;
	}

	// outer start bg colour
	public String getColorOuterStart() 
	{
		return colorOuterStart;
	}

	public void setColorOuterStart(String colorOuterStart) 
	{
		this.colorOuterStart = colorOuterStart;
	}
	
	// outer end bg colour
	public String getColorOuterEnd() 
	{
		return colorOuterEnd;
	}

	public void setColorOuterEnd(String colorOuterEnd) 
	{
		this.colorOuterEnd = colorOuterEnd;
	}
	
	// inner bg colour
	public String getColorInner() 
	{
		return colorInner;
	}

	public void setColorInner(String colorInner) 
	{
		this.colorInner = colorInner;
	}
	
	// dates object
	public Dates getDates() 
	{
		return dates;
	}
	
	// line integer
	public void setLine(int l)
	{ 
		this.line = l;
	}
	public int getLine()
	{ 
		return line;
	}
	
	// bounds of the segment's name
	public Rectangle2D getNameBounds() {
		return nameBounds;
	}
	public void setNameBounds(Rectangle2D nameBounds) {
		this.nameBounds = nameBounds;
	}
	
	// method for checking if a segment was clicked
	public boolean isClickedSegment(double mouseX, double mouseY)
	{
		// nameBounds must have been set before this is called, as there is no null check here.
		if (nameBounds.contains(mouseX, mouseY))
			return true;
		else
			return false;
	}
	
	public Event getTimeline() 
	{
		return timeline;
	}
	
	public SegmentEditor getEditor() 
	{
		return editor;
	}

	public void setEditor(SegmentEditor editor) 
	{
		this.editor = editor;
	}
	
	// method for writing segment data to JSON string/file
	public void toJSON(JSONWriter writer, cdGUI mainGUI)
	{
		// The timeline is written by name only, so a reader can only match it to a timeline with
		// that same name.
		writer.object()
			.key("timeline").value(getTimeline().getName())
			.key("text").value(getText())
			.key("colour").value(getColorFG())
			.key("colourBGouterStart").value(getColorOuterStart())
			.key("colourBGouterEnd").value(getColorOuterEnd())
			.key("colourBGinner").value(getColorInner());
		// The earliest start date is always written and so must be non-null; the other three dates
		// are written only when present, so a missing key means no date.
		writer.key("earliestStartDate").value(Utils.dayFormatterOut.format(getDates().getEarlyStartDate()));
		if (getDates().getLateStartDate() != null)
			writer.key("latestStartDate").value(Utils.dayFormatterOut.format(getDates().getLateStartDate()));
		if (getDates().getEarlyEndDate() != null)
			writer.key("earliestEndDate").value(Utils.dayFormatterOut.format(getDates().getEarlyEndDate()));
		if (getDates().getLateEndDate() != null)
			writer.key("latestEndDate").value(Utils.dayFormatterOut.format(getDates().getLateEndDate()));
		// endObject closes the object opened at the start of this method.
		writer.key("line").value(getLine())
			.endObject();
	}

} // end class
