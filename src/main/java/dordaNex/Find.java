/*
 * Searches the drawn diagram for a text and boxes each match in turn. find lowercases the trimmed
 * text and collects matches in a fixed order: untimed events, general events, timeline events,
 * timelines, segments of shown timelines, connections, then the introduction. It then shows the
 * first match. findNext steps through that list and wraps around. It redoes the search whenever
 * the field text or the TimePanel has changed since the last search ran. show hands a match to the
 * TimePanel through setFound and scrolls to it. It also remembers the match, so that repeated
 * connection finds alternate between the two ends.
 */
package dordaNex;

import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

// --------------------------------------------------------------------
// Find: finds items of the diagram by name and boxes them in red
// --------------------------------------------------------------------
//   Attributes:
//     cdGUI ourGUI: reference to the main GUI
//     JTextField findField: the text to find
//     List<Found> matches: every match of the last search, in the order they are shown
//     int current: index of the match shown
//     Found lastFound, boolean lastCnSrc: the item handed last to TimePanel and, for a
//         connection, whether its source end was flashed

class Find extends JFrame {
	private static final long serialVersionUID = 1L;

	// ---- Found: one match, of a type that TimePanel.drawData switches on ----
	static class Found {
		private String type;		// untimed, introduction, general_event, timeline_event, connection, timeline, segment
		private String name;		// the lower-cased text that matched
		private Object item;		// the Event, Segment or Connection, or the introduction text

		Found(String type, String name, Object item) {
			this.type = type;
			this.name = name;
			this.item = item;
		}
		String getType() {
			return type;
		}
		String getName() {
			return name;
		}
		Object getItem() {
			return item;
		}
	}

	// ---- Attributes ----
	private cdGUI ourGUI;												// reference to the main GUI
	JTextField findField = new JTextField(25);							// package-private so that a test can fill it
	private JButton findButton = new JButton("Find");
	private JButton nextButton = new JButton("Next");
	private JButton closeButton = new JButton("Close");

	private List<Found> matches = new ArrayList<>();
	/**
	 * Index into matches of the match now shown; each new search resets it to 0.
	 */
	private int current = 0;
	private String searchedText = null;									// text of the last search
	private TimePanel searchedPanel = null;								// a new file gets a new TimePanel, and a new search
	private Found lastFound = null;
	/**
	 * true when the source end of the last connection was flashed; it only means something while
	 * lastFound is a connection.
	 */
	private boolean lastCnSrc = true;

	// ---- Constructor ----
	Find(cdGUI mainGUI) {
		super("Find");
		ourGUI = mainGUI;
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		getContentPane().setLayout(new FlowLayout(FlowLayout.LEFT));
		add(new JLabel("Find:"));
		add(findField);
		add(findButton);
		add(nextButton);
		add(closeButton);
		findField.addActionListener(e -> findNext());
		findButton.addActionListener(e -> find(findField.getText()));
		nextButton.addActionListener(e -> findNext());
		closeButton.addActionListener(e -> {
			// Clears the found item before hiding, so that no box stays drawn on the panel.
			ourGUI.getTimePanel().setFound(null, true);
			setVisible(false);
		});
		pack();
		setLocationRelativeTo(ourGUI);
	}

	// ---- Methods ----

	// Finds every item holding the text and shows the first; returns it, or null when nothing is found
	Found find(String text) {
		// Keeps the field in step when find is called with text from elsewhere, so findNext
		// compares against the same text.
		if (!findField.getText().equals(text)) findField.setText(text);
		// Remembered untrimmed, because findNext compares it exactly with the field text.
		searchedText = text;
		searchedPanel = ourGUI.getTimePanel();
		matches.clear();
		current = 0;
		// Matching ignores case and surrounding spaces, e.g. "  Foo " finds "foobar".
		String lower = text.trim().toLowerCase();
		if (lower.equals("")) {
			// Clears the box of any earlier match before the prompt.
			searchedPanel.setFound(null, true);
			JOptionPane.showMessageDialog(this, "Please enter the text to find.");
			return null;
		}

		EventData eventData = ourGUI.getInput().getEventData();
		for (Event ev : eventData.getListOfUntimedEvents(false)) {
			addEvent(ev, "untimed", lower);
		}
		for (Event ev : eventData.getListOfEventsOnly(false)) {
			if (ev.getEventType().equals(CommonData.EventType.GENERAL_EVENT)) addEvent(ev, "general_event", lower);
		}
		for (Event ev : eventData.getListOfEventsOnly(false)) {
			if (ev.getEventType().equals(CommonData.EventType.TIMELINE_EVENT)) addEvent(ev, "timeline_event", lower);
		}
		List<Event> timelines = eventData.getListOfTimelines(false);
		for (Event tl : timelines) {
			addEvent(tl, "timeline", lower);
		}
		// A second pass, so that every timeline name is listed before any segment. Segments of
		// hidden timelines are skipped.
		for (Event tl : timelines) {
			SegmentList segments = tl.getTlSegmentList();
			if (segments == null || !tl.isShown()) continue;
			for (int i = 0; i < segments.getNumberOfSegments(); i++) {
				Segment seg = segments.getASegment(i);
				// only a drawn segment has name bounds to box
				if (seg.getNameBounds() != null && seg.getText().toLowerCase().contains(lower)) {
					matches.add(new Found("segment", seg.getText().toLowerCase(), seg));
				}
			}
		}
		for (Connection cn : ourGUI.getInput().getConnections().getConnections()) {
			String id = cn.getNiceID().toLowerCase();
			// Connections are matched on getNiceID, and only while they are shown.
			if (cn.isShown() && id.contains(lower)) matches.add(new Found("connection", id, cn));
		}
		String intro = ourGUI.getIntroText();
		// The introduction is one match however often the text occurs in it; show scrolls to the
		// top-left corner for it.
		if (intro.toLowerCase().contains(lower)) {
			matches.add(new Found("introduction", "introduction", intro));
		}

		if (matches.isEmpty()) {
			searchedPanel.setFound(null, true);
			JOptionPane.showMessageDialog(this, "Nothing found for \"" + text.trim() + "\".");
			return null;
		}
		return show(matches.get(0));
	}

	// Shows the next match, after the last one the first again; a new text is searched first
	Found findNext() {
		// A fresh search runs when there is nothing to step through, when the field was edited, or
		// when a new file has replaced the TimePanel.
		if (matches.isEmpty() || !findField.getText().equals(searchedText) || searchedPanel != ourGUI.getTimePanel()) {
			return find(findField.getText());
		}
		// Wraps around, e.g. with 3 matches, current 2 becomes (2 + 1) % 3 = 0.
		current = (current + 1) % matches.size();
		return show(matches.get(current));
	}

	// only shown events that were drawn (so have name bounds) can be boxed
	private void addEvent(Event ev, String type, String lower) {
		if (ev.isShown() && ev.getNameBounds() != null && ev.getName().toLowerCase().contains(lower)) {
			matches.add(new Found(type, ev.getName().toLowerCase(), ev));
		}
	}

	// Hands the match to TimePanel and scrolls the diagram to it
	private Found show(Found f) {
		boolean cnSrc = true;
		Rectangle2D bounds = null;
		switch (f.getType()) {
		case "connection":
			Connection cn = (Connection) f.getItem();
			// The end flashed last time: when it is this connection's source (the same connection
			// found again, or another one from the same source) the other end flashes
			if (lastFound != null && lastFound.getType().equals("connection")) {
				Connection lastCn = (Connection) lastFound.getItem();
				// lastEnd is the event flashed last time. Finding connection A→B twice flashes A,
				// then B, then A again, because the flashed end alternates.
				Event lastEnd = lastCnSrc ? lastCn.getSourceEvent() : lastCn.getDestEvent();
				if (lastEnd == cn.getSourceEvent()) cnSrc = false;
			}
			Event end = cnSrc ? cn.getSourceEvent() : cn.getDestEvent();
			bounds = end.getNameBounds();
			// When the end's name was not drawn, a 1x1 rectangle at the event's position gives
			// something to scroll to.
			if (bounds == null) bounds = new Rectangle(end.getPosition()[0], end.getPosition()[1], 1, 1);
			break;
		case "segment":
			bounds = ((Segment) f.getItem()).getNameBounds();
			break;
		case "introduction":
			bounds = new Rectangle(0, 0, 1, 1);
			break;
		default:
			bounds = ((Event) f.getItem()).getNameBounds();
		}
		// Recorded for every type of match, so any non-connection match between two connection
		// finds sends the next connection find back to its source end.
		lastFound = f;
		lastCnSrc = cnSrc;
		TimePanel panel = ourGUI.getTimePanel();
		panel.setFound(f, cnSrc);
		// getBounds gives the enclosing integer rectangle. grow(40, 40) widens each side by 40,
		// e.g. 100x20 at (200, 50) becomes 180x100 at (160, 10).
		Rectangle r = bounds.getBounds();
		r.grow(40, 40);			// room for the red box and the margin that the panel leaves undrawn
		panel.scrollRectToVisible(r);
		panel.repaint();
		return f;
	}
}
