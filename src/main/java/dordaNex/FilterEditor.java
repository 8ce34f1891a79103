/*
 * Lets the user pick one of the open model's saved filters, or "None", and applies it by setting
 * the shown flag of every event, connection and row, then having cdGUI recompute its range and
 * repaint. applyFilter stores the filter and rebuilds the choice list. It then marks events, then
 * timelines, connections and rows in that order, since timelines and rows are judged from the
 * events already marked. passes folds a filter's stages over one item's tags, using matches for
 * each stage's test. The drawing code asks isFilterOn and the hide flags, which all read
 * appliedFilter and so answer false while no filter is applied.
 */
package dordaNex;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

// --------------------------------------------------------------------
// Filter Editor: user interface for applying one of the model's saved filters, or none
// --------------------------------------------------------------------
//   Attributes:
//     cdGUI ourGUI: reference to the main GUI
//     Filter appliedFilter: the filter now applied, null when none is
//     JComboBox<String> filterChoice: "None" then the names of the saved filters
//     JTextArea descriptionArea: the description of the chosen filter
//     JLabel appliedLabel: the name of the applied filter
//
//   A filter's stages are worked through in order over an item's tags. Before the first stage
//   every item is shown; each stage tests its tags against the item's tags (Operation) and joins
//   that test to the result so far (Logic).

class FilterEditor extends JFrame
{
	// how a stage's test joins the result so far
	enum Logic
	{
		AND,	// shown so far and the stage matches
		OR,		// shown so far or the stage matches
		NOT		// shown so far and the stage does not match
	}

	// how a stage's tags are tested against an item's tags
	enum Operation
	{
		ALL,	// the item has every tag of the stage
		ANY		// the item has at least one tag of the stage
	}

	// --------------------------------------------------------------------
	// Attributes
	// --------------------------------------------------------------------
	private static final long serialVersionUID = 1L;

	private cdGUI ourGUI;							// reference to the main GUI
	/**
	 * Holds the very object from the saved filter list, so fillChoice can find it again by
	 * identity rather than by name.
	 */
	private Filter appliedFilter = null;			// the applied filter, null for none

	private JComboBox<String> filterChoice = new JComboBox<String>();
	private JTextArea descriptionArea = new JTextArea(4, 30);
	private JLabel appliedLabel = new JLabel("Applied: None");
	private JButton applyButton = new JButton("Apply");
	private JButton closeButton = new JButton("Close");

	// --------------------------------------------------------------------
	// Constructor
	// --------------------------------------------------------------------
	FilterEditor(cdGUI mainGUI)
	{
		super("Filter");
		ourGUI = mainGUI;

		// the saved filters belong to the open model, so the list is rebuilt each time the window
		// is shown and each time a filter is applied (cdGUI applies none after opening a file);
		// not when the window comes to the front, which would undo the user's choice
		addComponentListener
		(
				new ComponentAdapter()
				{
					public void componentShown(ComponentEvent e)
					{
						// fillChoice resets the list and the description to the applied filter;
						// pack then resizes the window for the longest filter name.
						fillChoice();
						pack();
					}
				}
		);

		descriptionArea.setEditable(false);
		descriptionArea.setLineWrap(true);
		descriptionArea.setWrapStyleWord(true);

		// This also fires while fillChoice empties and refills the list, so the description
		// follows every change of selection.
		filterChoice.addActionListener(e -> showDescription());
		// Choosing an entry only shows its description; nothing is applied until this button is
		// pressed.
		applyButton.addActionListener(e -> applyFilter(getChosenFilter()));
		closeButton.addActionListener(e -> setVisible(false));

		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(new JLabel("Saved filter:"));
		top.add(filterChoice);

		JScrollPane descPane = new JScrollPane(descriptionArea);
		descPane.setBorder(BorderFactory.createTitledBorder("Description"));

		JPanel bottom = new JPanel(new FlowLayout(FlowLayout.LEFT));
		bottom.add(appliedLabel);
		bottom.add(applyButton);
		bottom.add(closeButton);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(descPane, BorderLayout.CENTER);
		getContentPane().add(bottom, BorderLayout.SOUTH);
		// Until the window is first shown, this is the only entry, so the list matches the
		// "Applied: None" label.
		filterChoice.addItem("None");
		pack();
	}

	// --------------------------------------------------------------------
	// Methods
	// --------------------------------------------------------------------

	// the answers for the applied filter, read when the diagram is drawn
	public boolean isFilterOn()
	{
		return appliedFilter != null;
	}
	public boolean isHideConnections()
	{
		// Without an applied filter nothing is hidden, so each of these flags falls back to false.
		return appliedFilter != null && appliedFilter.isHideConnections();
	}
	public boolean isHideCnNames()
	{
		return appliedFilter != null && appliedFilter.isHideCnNames();
	}
	public boolean isHideEmptyRows()
	{
		return appliedFilter != null && appliedFilter.isHideEmptyRows();
	}

	// list "None" and the open model's saved filters, with the applied one chosen
	private void fillChoice()
	{
		SavedFilterData saved = ourGUI.getSavedFilterData();
		// Index 0 is "None", so saved filter i sits at list index i + 1. chosen stays 0 when the
		// applied filter is not among the saved ones, e.g. when it is null.
		int chosen = 0;
		// Removing and adding items fires the action listener, and showDescription copes with that
		// because getChosenFilter gives null for an index of -1 or 0.
		filterChoice.removeAllItems();
		filterChoice.addItem("None");
		for (int i = 0; i < saved.getNumFilters(); i++) {
			filterChoice.addItem(saved.getSavedFilterByIndex(i).getName());
			// The filters are compared by identity, so two filters with the same name are still
			// told apart.
			if (saved.getSavedFilterByIndex(i) == appliedFilter)
				chosen = i + 1;
		}
		filterChoice.setSelectedIndex(chosen);
		showDescription();
	}

	// the filter chosen in the list, null for "None"
	private Filter getChosenFilter()
	{
		int idx = filterChoice.getSelectedIndex();
		// The index is -1 when nothing is selected and 0 for "None"; both give null.
		if (idx <= 0)
			return null;
		return ourGUI.getSavedFilterData().getSavedFilterByIndex(idx - 1);
	}

	private void showDescription()
	{
		Filter f = getChosenFilter();
		descriptionArea.setText(f == null ? "" : f.getDescription());
	}

	// apply filter f (null for none) to the open model's events, connections and rows, then redraw
	void applyFilter(Filter f)
	{
		appliedFilter = f;
		appliedLabel.setText("Applied: " + (f == null ? "None" : f.getName()));
		// Rebuilds the list so that the applied filter is the chosen entry, e.g. "None" after
		// cdGUI applies none to a newly opened model.
		fillChoice();

		// Every event in the list gets a fresh flag from the filter, so nothing hidden by an
		// earlier filter stays hidden under a new one.
		List<Event> events = ourGUI.getInput().getEventData().getListOfAllEvents(false);
		for (Event ev : events)
			ev.setShown(passes(f, ev.getTags()));

		// a shown timeline event brings its timeline back when the filter asks for it
		if (f != null && f.isShowTimelines()) {
			for (Event ev : events) {
				// Runs only after every event has its new flag, so it sees the final state of the
				// timeline events. A timeline hidden by its own tags is shown again when one of
				// its events is shown.
				if (ev.getEventType() == CommonData.EventType.TIMELINE_EVENT && ev.isShown()
						&& ev.getEventTimeline() != null)
					ev.getEventTimeline().setShown(true);
			}
		}

		// connections are all hidden when the filter hides them, so the summary report leaves them out too
		for (Connection cn : ourGUI.getInput().getConnections().getConnections())
			cn.setShown(!isHideConnections() && passes(f, cn.getTags()));

		// a row is shown while it still has shown events
		RowData rows = ourGUI.getRowData();
		for (int i = 0; i < rows.getSize(); i++) {
			Row row = rows.getRowByIndex(i);
			// Without a filter every row is shown. With one, a row goes only by
			// isRowFilteredEmpty, which is asked after the events and connections have their new
			// flags.
			row.setShown(f == null || !row.isRowFilteredEmpty());
		}

		// The range and the pan limits are recomputed from the newly shown items before the panel
		// and the axis repaint.
		ourGUI.setRange();
		ourGUI.panLimits();
		ourGUI.getTimePanel().repaint();
		ourGUI.getXAxis().repaint();
	}

	// whether an item with these tags is shown by filter f
	private boolean passes(Filter f, TagList tags)
	{
		if (f == null)
			return true;
		// An untagged item skips the stages entirely and goes by showNoTags alone.
		if (tags.isEmpty())
			return f.isShowNoTags();

		// Example with stages OR ANY {a}, then NOT ANY {b}, and an item tagged {b}: start true; OR
		// gives true || false = true; NOT gives true && !true = false, so the item is hidden.
		// Because the start is true, a first stage joined by OR always leaves the result true.
		boolean result = true;			// everything is shown before the first stage
		for (int i = 0; i < f.getNumStages(); i++) {
			boolean match = matches(f.getStageOperation(i), f.getStageTags(i), tags);
			// There is no default case; each Logic constant has its own case.
			switch (f.getStageLogic(i)) {
				case AND: result = result && match; break;
				case OR:  result = result || match; break;
				case NOT: result = result && !match; break;
			}
		}
		return result;
	}

	// whether the item's tags pass one stage's test
	private boolean matches(Operation op, TagList stageTags, TagList itemTags)
	{
		// any starts false and all starts true, so a stage with no tags, or only blanks, gives
		// true under ALL and false under ANY.
		boolean any = false;
		boolean all = true;
		for (String t : stageTags.getList()) {
			if (t.isEmpty())		// a blank left by two spaces in the tag text
				continue;
			if (itemTags.tagExists(t))
				any = true;
			else
				all = false;
		}
		return op == Operation.ALL ? all : any;
	}

} // end of FilterEditor class
