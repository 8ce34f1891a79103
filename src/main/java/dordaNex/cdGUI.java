/*
 * Builds the main window and runs the program's top-level flow: menus dispatch to opening, saving,
 * converting, reports and dialogs. Opening a file resets the model state, reads the file, rebuilds
 * the TimePanel and recomputes the view range. The window keeps the shared state other classes
 * reach through its getters. The RowData object is emptied in place, while the saved filters and
 * the input reader are replaced for each file. setRange widens the data range for the pixel
 * margins, and panLimits sizes the TimePanel to the viewport and repaints it together with the
 * axis.
 */
package dordaNex;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The program's start and main window. It holds the preferences, the open model (through the
 * InputFileJSON returned by getInput), its rows, saved filters and tags, and the windows that
 * work on them, and shows the TimePanel in a scroll pane with the XAxis under it. The view is
 * the whole date range of the model, worked out by setRange.
 */
class cdGUI extends JFrame {

	private static final long serialVersionUID = 1L;

	// --------------------------------------------------------------------
	// Attributes
	// --------------------------------------------------------------------
	private final String programName = "dordaNex";
	private final String programVersion = "9.0";
	private final String programMajorVersion = "09";	// two characters: FileConverter writes "// Version 09"
	private final int nTicks = 10;						// intervals on the time axis

	private Preferences preferences;
	private RowData rowData;
	private SavedFilterData savedFilterData;
	private TagList masterTags;
	private InputFileJSON input;
	private FilterEditor filterEditor;
	private HTMLDialog htmlDialog;
	private ExportDialog exportDialog;
	private Find find;
	private RowEditor rowEditor;

	private TimePanel timePanel;
	private JScrollPane timeScrollPane;
	private XAxis xAxis;

	private String introText = "";
	private String techText = "";
	private String openFile = "";
	/**
	 * Set to false by other code through setFileSaved; opening a file sets it back to true, and it
	 * decides whether unsavedWorkMayGo asks.
	 */
	private boolean fileSaved = true;

	private LocalDate rangeStart;						// first date of the data, widened by the margins
	private LocalDate rangeEnd;							// last date of the data, widened by the margins

	// --------------------------------------------------------------------
	// Constructor
	// --------------------------------------------------------------------
	cdGUI() {
		super();
		setTitle(programName + " " + programVersion);

		masterTags = new TagList();
		preferences = new Preferences(this);
		rowData = new RowData();
		savedFilterData = new SavedFilterData();
		// The InputFileJSON is made before newTimePanel, which asks it for the connections.
		input = new InputFileJSON(this);
		filterEditor = new FilterEditor(this);
		htmlDialog = new HTMLDialog();
		exportDialog = new ExportDialog(this);
		find = new Find(this);

		rangeStart = LocalDate.now().withDayOfYear(1);	// an empty model shows the current year
		rangeEnd = rangeStart.plusYears(1);

		// The scroll pane and the XAxis must exist before newTimePanel, which puts the panel into
		// the pane and, through panLimits, repaints the axis.
		timeScrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		xAxis = new XAxis(this);
		newTimePanel();
		getContentPane().add(timeScrollPane, BorderLayout.CENTER);
		getContentPane().add(xAxis, BorderLayout.SOUTH);
		// Every resize of the scroll pane refits the diagram's width through panLimits.
		timeScrollPane.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				panLimits();
			}
		});

		setJMenuBar(createMenus());

		// With DO_NOTHING_ON_CLOSE the close button only reaches the listener below, so
		// exitProgram can ask about unsaved changes before the process ends.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				exitProgram();
			}
		});
		setSize(1200, 800);
	}

	public static void main(String[] args) {
		// The window is built on the Swing event dispatch thread, as Swing components should be.
		SwingUtilities.invokeLater(() -> new cdGUI().setVisible(true));
	}

	// --------------------------------------------------------------------
	// Menus
	// --------------------------------------------------------------------
	private JMenuBar createMenus() {
		JMenuBar menuBar = new JMenuBar();

		JMenu fileMenu = new JMenu("File");
		addItem(fileMenu, "Open…", e -> chooseFileToOpen());
		addItem(fileMenu, "Save", e -> saveFile(false));
		addItem(fileMenu, "Save As…", e -> saveFile(true));
		addItem(fileMenu, "Export Image…", e -> exportDialog.setVisible(true));
		addItem(fileMenu, "Convert Files…", e -> convertFiles());
		fileMenu.addSeparator();
		addItem(fileMenu, "Exit", e -> exitProgram());
		menuBar.add(fileMenu);

		JMenu editMenu = new JMenu("Edit");
		addItem(editMenu, "Preferences…", e -> preferences.setVisible(true));
		addItem(editMenu, "Find…", e -> find.setVisible(true));
		addItem(editMenu, "Filter…", e -> filterEditor.setVisible(true));
		menuBar.add(editMenu);

		JMenu reportsMenu = new JMenu("Reports");
		addItem(reportsMenu, "Summary Report", e -> new ReportSummary(this));
		menuBar.add(reportsMenu);

		return menuBar;
	}

	private void addItem(JMenu menu, String text, java.awt.event.ActionListener action) {
		JMenuItem item = new JMenuItem(text);
		// Each action runs inside a catch of Throwable, so any error from a menu command becomes a
		// dialog with its stack trace instead of escaping into the event thread.
		item.addActionListener((ActionEvent e) -> {
			try {
				action.actionPerformed(e);
			} catch (Throwable unforeseen) {
				JOptionPane.showMessageDialog(this, "Unhandled Error!\n" + displayError(unforeseen));
			}
		});
		menu.add(item);
	}

	// --------------------------------------------------------------------
	// File handling
	// --------------------------------------------------------------------
	private void chooseFileToOpen() {
		// Refusing the discard question leaves the open model untouched.
		if (!unsavedWorkMayGo())
			return;
		JFileChooser chooser = new JFileChooser(chooserFolder());
		chooser.setFileFilter(new FileNameExtensionFilter("Model files (csv, json)", "csv", "json"));
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			openFile(chooser.getSelectedFile());
	}

	// the open file's folder, or the user's home folder when no file is open
	private String chooserFolder() {
		return openFile.equals("") ? System.getProperty("user.home") : new File(openFile).getParent();
	}

	/**
	 * Reads a .json file through InputFileJSON or any other file through InputFileCSV, both of
	 * which hand the model to getInput(). Rows, saved filters and tags start empty for each file.
	 */
	void openFile(File f) {
		// The row editor holds indexes into the old rows, so it is closed before they go.
		if (rowEditor != null)
			rowEditor.dispose();
		// Rows are removed from the front until none remain, keeping the same RowData object that
		// other windows were given.
		while (rowData.getSize() > 0)
			rowData.removeRow(0);
		savedFilterData = new SavedFilterData();
		introText = "";
		techText = "";
		input = new InputFileJSON(this);		// also empties the master tag list
		// A name ending in .json, in any case, goes to the JSON reader; every other name, csv or
		// not, goes to the CSV reader.
		if (f.getName().toLowerCase().endsWith(".json"))
			input.readDataFile(f.getAbsolutePath());
		else
			new InputFileCSV(this).readDataFile(f.getAbsolutePath());
		// A CSV file also becomes openFile, so a later Save asks for a .json name.
		openFile = f.getAbsolutePath();
		fileSaved = true;
		filterEditor.applyFilter(null);
		// The TimePanel is rebuilt after reading so that it takes the new reader's connections;
		// setRange then fits the view to the new data and panLimits sizes the panel.
		newTimePanel();
		setTitle(programName + " " + programVersion + " - " + f.getName());
		setRange();
		panLimits();
	}

	/**
	 * Save writes to the open .json file; a model from any other file, or Save As, asks for one.
	 */
	private void saveFile(boolean askName) {
		File target = new File(openFile);
		// Example: with model.csv open, Save opens the chooser; with nothing open, openFile is
		// empty, so Save asks too.
		if (askName || !openFile.toLowerCase().endsWith(".json")) {
			JFileChooser chooser = new JFileChooser(chooserFolder());
			chooser.setFileFilter(new FileNameExtensionFilter("JSON model files", "json"));
			if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
				return;
			target = chooser.getSelectedFile();
			// A chosen name without .json gets it appended, so the written file always reopens
			// through the JSON reader.
			if (!target.getName().toLowerCase().endsWith(".json"))
				target = new File(target.getPath() + ".json");
			// The overwrite question is asked only here; Save on the open .json file replaces it
			// without asking.
			if (target.exists() && JOptionPane.showConfirmDialog(this, "File " + target.getName()
					+ " already exists. Do you want to overwrite it?", "Save", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
				return;
		}
		saveTo(target);
	}

	boolean saveTo(File target) {
		OutputFile out = new OutputFile();
		// Either failure returns false before openFile or the title changes, so a failed Save As
		// keeps the old file name.
		if (!out.OpenFileForWrite(target, this))
			return false;
		if (!out.writeJSONdata(input.getEventData(), input.getConnections(), this))
			return false;
		openFile = target.getAbsolutePath();
		setTitle(programName + " " + programVersion + " - " + target.getName());
		return true;
	}

	/**
	 * Asks before unsaved changes are dropped; true when they may go.
	 */
	private boolean unsavedWorkMayGo() {
		if (fileSaved)
			return true;
		return JOptionPane.showConfirmDialog(this, "The model has unsaved changes. Discard them?",
				"Unsaved changes", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	private void exitProgram() {
		if (unsavedWorkMayGo()) {
			dispose();
			System.exit(0);
		}
	}

	private void convertFiles() {
		JFileChooser chooser = new JFileChooser(chooserFolder());
		chooser.setDialogTitle("Convert data files");
		chooser.setMultiSelectionEnabled(true);
		chooser.setFileFilter(new FileNameExtensionFilter("CSV data files", "csv"));
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			convertFiles(chooser.getSelectedFiles());
	}

	/**
	 * Converts the chosen files, all in one folder, with one FileConverter.
	 */
	void convertFiles(File[] files) {
		// An empty array does nothing, and no converter is made.
		if (files.length == 0)
			return;
		try {
			FileConverter converter = new FileConverter(this, files[0].getParent());
			for (File f : files)
				converter.convertAFile(f);
			// The log is ended once, after the last file.
			converter.getLogScrollPane().endLog();
		} catch (FileConverterException e) {
			JOptionPane.showMessageDialog(this, "Convert Files: " + e.getMessage());
		}
	}

	// --------------------------------------------------------------------
	// Diagram and view
	// --------------------------------------------------------------------
	/**
	 * The TimePanel keeps the connections it is given, so each model gets a new one.
	 */
	private void newTimePanel() {
		// The listener is attached to each new panel, since the panel is replaced for every model.
		timePanel = new TimePanel(this, input.getConnections(), nTicks);
		timePanel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Rows are tested top to bottom, and only the first row that reports the click
				// gets an editor.
				for (int i = 0; i < rowData.getSize(); i++) {
					if (rowData.getRowByIndex(i).isClickedRow(e.getX(), e.getY())) {
						openRowEditor(i);
						break;
					}
				}
			}
		});
		timeScrollPane.setViewportView(timePanel);
		panLimits();
	}

	/**
	 * At most one row editor is open, because the previous one is disposed first.
	 */
	private void openRowEditor(int row) {
		if (rowEditor != null)
			rowEditor.dispose();
		rowEditor = new RowEditor(this, row, rowData);
		rowEditor.setVisible(true);
	}

	/**
	 * The range is the data's first and last date, widened so that the pixel margins that
	 * EventData asks for (icon and name widths) fit inside the view.
	 */
	public void setRange() {
		EventData data = input.getEventData();
		DateAndWidth start = data.getEarliestStartDate();
		DateAndWidth end = data.getLatestEndDateWidth();
		// Example: with no events, or a start that is not before the end, the method returns
		// early, so an empty model keeps the current year set in the constructor.
		if (data.getTotalNumberOfEvents() == 0 || !start.getDate().isBefore(end.getDate()))
			return;		// no timed events: keep the range
		int width = timePanel.getWidth() - preferences.getMarginLeft() - preferences.getMarginRight();
		// When the panel's width less the margins is not positive, the frame's width stands in.
		if (width <= 0)
			width = getWidth() - preferences.getMarginLeft() - preferences.getMarginRight();
		long days = ChronoUnit.DAYS.between(start.getDate(), end.getDate());
		// At least half the width is kept for the data, so large icon and name margins cannot
		// shrink it to zero or below. Example: width 1000, margins of 50 and 150, and 800 days
		// give a dataWidth of 800 and 1.0 day per pixel, so the range grows by 50 days before and
		// 150 after.
		int dataWidth = Math.max(width - start.getWidth() - end.getWidth(), width / 2);
		double daysPerPx = (double) days / dataWidth;
		rangeStart = start.getDate().minusDays(Math.round(start.getWidth() * daysPerPx));
		rangeEnd = end.getDate().plusDays(Math.round(end.getWidth() * daysPerPx));
	}

	/**
	 * The diagram fills the width of the viewport, as the view always shows the whole range.
	 */
	public void panLimits() {
		if (timePanel == null)
			return;
		// TimePanel leaves the vertical scroll bar's width out of what it draws on
		int w = timeScrollPane.getWidth() - timeScrollPane.getInsets().left - timeScrollPane.getInsets().right;
		// Before layout the scroll pane's width can be 0, so the width is set only when it is
		// positive.
		if (w > 0)
			timePanel.setWidth(w);
		// revalidate lets the scroll pane take up the new size, and the axis is repainted too so
		// its ticks follow.
		timePanel.revalidate();
		timePanel.repaint();
		xAxis.repaint();
	}

	public void setViewPortTop() {
		JViewport vp = timeScrollPane.getViewport();
		vp.setViewPosition(new Point(vp.getViewPosition().x, 0));
	}

	public void setViewportTopLeft() {
		timeScrollPane.getViewport().setViewPosition(new Point(0, 0));
	}

	public LocalDate getRangeStart() {
		return rangeStart;
	}

	public LocalDate getRangeEnd() {
		return rangeEnd;
	}

	public LocalDate getViewStartDate() {
		// The view always starts at the range start, as the whole range is shown.
		return rangeStart;
	}

	public int getViewRangeDays() {
		return (int) ChronoUnit.DAYS.between(rangeStart, rangeEnd);
	}

	// --------------------------------------------------------------------
	// Accessors
	// --------------------------------------------------------------------
	public JFrame getMainWindow() {
		return this;
	}

	public Preferences getPreferences() {
		return preferences;
	}

	public RowData getRowData() {
		return rowData;
	}

	public SavedFilterData getSavedFilterData() {
		return savedFilterData;
	}

	public TagList getMasterTags() {
		return masterTags;
	}

	public InputFileJSON getInput() {
		return input;
	}

	public FilterEditor getFilterEditor() {
		return filterEditor;
	}

	public HTMLDialog getHTMLDialog() {
		return htmlDialog;
	}

	public ExportDialog getExportDialog() {
		return exportDialog;
	}

	public TimePanel getTimePanel() {
		return timePanel;
	}

	public JScrollPane getTimeScrollPane() {
		return timeScrollPane;
	}

	public JViewport getViewPort() {
		return timeScrollPane.getViewport();
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public String getIntroText() {
		return introText;
	}

	public void setIntroText(String text) {
		introText = text;
	}

	public String getTechText() {
		return techText;
	}

	public void setTechText(String text) {
		techText = text;
	}

	public String getOpenFile() {
		return openFile;
	}

	public void setFileSaved(boolean saved) {
		fileSaved = saved;
	}

	public String getProgramName() {
		return programName;
	}

	public String getProgramVersion() {
		return programVersion;
	}

	public String getProgramMajorVersion() {
		return programMajorVersion;
	}

	/**
	 * Text for an error dialog: the exception and its stack trace.
	 */
	public String displayError(Throwable t) {
		StringWriter trace = new StringWriter();
		// printStackTrace writes the exception's own text first, then one line per frame, followed
		// by any causes.
		t.printStackTrace(new PrintWriter(trace));
		return trace.toString();
	}
}
