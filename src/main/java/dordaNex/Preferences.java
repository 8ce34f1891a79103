/*
 * Builds and runs a tabbed Swing preferences window. Its widgets are edited freely, while a
 * parallel set of applied values, the new* fields, is what the rest of the program reads through
 * getters. OK and Apply copy widgets into the applied values with setNewsFromFields. Cancel,
 * window closing and the setters go the other way, writing applied values back into the widgets.
 * Fonts use two arrays, the edited tfCurrentTypefaces and the applied tfNewTypefaces. Colours use
 * a live palette, a deep-copied oldPalette and a rename log for undo. When saving preferences is
 * on, toJSON writes the applied values and the palette.
 */
package dordaNex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.InternationalFormatter;

import org.json.JSONWriter;

/**
 * Preferences window with six tabs:
 * 
 *  Files
 *  Graphics General
 *  Color Palette
 *  Events
 *  Connections
 *  Reports
 *
 * The default preferences can be reset by 
 * calling resetToDefaults() which sets the fields
 * to defaults and then calls setNewsFromFields().
 * The Defaults button sets only the fields; OK
 * or Apply then applies them.
 * 
 * Other classes read the applied preferences
 * through the get methods, which always return
 * the values last applied with OK or Apply, or
 * set through the set methods.
 * 
 * Colors are held in the palette. The palette is
 * edited directly, and oldPalette holds a deep copy
 * of it, taken in setNewsFromFields(), for Cancel
 * to return to.
 * 
 * To load a palette from a file, an empty palette
 * is created with createEmptyPalette(), filled through
 * getPalette(), and finished with updatePaletteAfterRead(),
 * which sorts it, updates the table and copies it
 * to oldPalette.
 * 
 * Cancel, or closing the window, restores the fields
 * from the last applied values.
 */
class Preferences extends JFrame implements ActionListener {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Palette names under which initDefaultPalette adds the default segment foreground, outer
	 * background start, outer background end and inner background colours, each with its own
	 * explicit RGBA value.
	 */
	public String defaultSegFG = "SegmentFG";
	public String defaultSegBGouterStart = "SegmentBGOuterStart";
	public String defaultSegBGouterEnd = "SegmentBGOuterEnd";
	public String defaultBGinner = "SegmentBGInner";
	
	private GraphicsEnvironment graphicsEnvironment = null;
	
	private JTabbedPane tabbedPane = new JTabbedPane();
	
	/**
	 * One border instance is shared by every titled group box in all tabs, so changing its colour
	 * or width here restyles all of them together.
	 */
	private LineBorder contentBorder = new LineBorder(Color.lightGray,3);

	// ----- Files tab -----
	
	private FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
	
	private JCheckBox savePrefsBox = new JCheckBox("Save Preferences", true);
	/**
	 * Applied value of savePrefsBox. It gates both whether toJSON writes anything and whether
	 * Apply marks the file as unsaved.
	 */
	private boolean newSavePrefsChoice = true;
	
	private JLabel logLabel = new JLabel("File open/convert logging");
	private JRadioButton logAllButton = new JRadioButton("All");
	private JRadioButton logErrorsButton = new JRadioButton("Errors only");
	private JCheckBox logToConsoleBox = new JCheckBox("and to console");
	private ButtonGroup logGroup = new ButtonGroup();
	/**
	 * Applied log choices. True in newLogAll stands for the All button and false for Errors only,
	 * and setFieldsFromCurrent selects the matching radio button from it.
	 */
	private boolean newLogAll;
	private boolean newLogToConsole;
	
	private JTextField iconsDirField = new JTextField(30);
	/**
	 * Applied icons folder. The Browse button writes it at once as well as into the field, and
	 * setNewsFromFields re-reads it from the field text on every apply, so text typed into the
	 * field is what gets applied.
	 */
	private String newIconsPath = "";		
	
	// ------ General Settings for graphics, fonts etc Tab -----

	private String[] fonts; 						//array with available font families
	
	/**
	 * Sizes offered in the size box, as strings in the same order as its items. A typeface size
	 * not in the list, for example 13, finds no match in getIndexOfSize, so the box shows index 0,
	 * size 8.
	 */
	private static final String[] fontSizes = 
			{"8","9","10","11","12","14","16","18","20","22","24","26","28","36","48","72"}; 
	
	/**
	 * Display names for the font-selection box. Position i here must match the index constants
	 * below and slot i of both typeface arrays, which all have seven entries.
	 */
	private String[] tfObjects = {"Timeline Names",
			                      "Timeline Segments",
			                      "Timeline Ages",
			                      "Event Names",
			                      "Untimed Event Names",
	                              "Connection Names",
	                              "Time Axis"};
	
	private static final int timelineNamesIdx = 0;			// font index of timeline name
	private static final int timelineSegmentsIdx = 1;		// font index of timeline segment
	private static final int timelineAgesIdx = 2;			// font index of timeline age
	private static final int eventNamesIdx = 3;				// font index of timed event labels
	private static final int untimedIdx = 4;				// font index of untimed event names
	private static final int connectionIdx = 5;				// font index of connection names
	private static final int timeAxisIdx = 6;				// font index of time axis labels
	
	private int tfCurrentObject = 0;						// object for which typeface is selected for inspection/editing

	private int tfNewObject = 0;							// selected object saved when preferences are applied
	
	/**
	 * Typefaces as edited in the Fonts box. An edit replaces a slot with a new Typeface rather
	 * than changing the object in it, so a Typeface shared with tfNewTypefaces after an array copy
	 * is never altered by editing.
	 */
	private Typeface[] tfCurrentTypefaces = { new Typeface("Serif", 12, true, false),
			                                  new Typeface("SansSerif", 10, false, false),
			                                  new Typeface("SansSerif", 10, false, false),
			                                  new Typeface("Serif", 12, true, false),
			                                  new Typeface("Serif", 14, true, false),
	                                          new Typeface("Serif", 12, false, false),
	                                          new Typeface("SansSerif", 12, true, true)};
	
	/**
	 * Applied typefaces, read by the getters and by toJSON. The array starts as seven nulls. The
	 * constructor fills it from tfCurrentTypefaces, and setNewsFromFields copies the references
	 * over again on each apply.
	 */
	private Typeface[] tfNewTypefaces = new Typeface[7];
	
	private String tfSampleText = "ABCDEFGHIJKLMNOPQRSTUVWXYZ\nabcdefghijklmnopqrstuvwxyz\n0123456789.";

	/**
	 * Its items are the tfObjects names, so the selected index is the typeface slot being edited.
	 */
	private JComboBox<String> generalFontObjectBox = new JComboBox<String>(tfObjects);
	private JComboBox<String> generalFontsBox = new JComboBox<String>();					// Fonts combo box
	private JComboBox<String> generalSizeBox = new JComboBox<String>(fontSizes);
	
	private JCheckBox generalBoldBox = new JCheckBox("Bold");								// name style checkbox
	private JCheckBox generalItalicBox = new JCheckBox("Italic");							// name style checkbox
	private JTextArea generalFontSample = new JTextArea(tfSampleText);						// fontsample 
	
	/**
	 * Default outer margin in pixels for all four sides, and the inner margin of text boxes. Both
	 * the spinner start values and setFieldsToDefaults use them.
	 */
	private static final int defaultMargin = 50;
	private static final int defaultMarginInner = 2;
	
	/**
	 * Margin spinners run 0 to 500 in steps of 1, and the inner margin below runs 0 to 50. The
	 * models hold Integers, which the (Integer) casts in setNewsFromFields rely on.
	 */
	private SpinnerModel spinnerModelMarginLeft = new SpinnerNumberModel(defaultMargin,0,500,1);
	private SpinnerModel spinnerModelMarginRight = new SpinnerNumberModel(defaultMargin,0,500,1);
	private SpinnerModel spinnerModelMarginTop = new SpinnerNumberModel(defaultMargin,0,500,1);
	private SpinnerModel spinnerModelMarginBottom = new SpinnerNumberModel(defaultMargin,0,500,1);
	private JSpinner spinnerMarginLeft = new JSpinner(spinnerModelMarginLeft);
	private JLabel marginLabelLeft = new JLabel("Left",SwingConstants.LEFT);
	private int newMarginLeft = defaultMargin;
	private JSpinner spinnerMarginRight = new JSpinner(spinnerModelMarginRight);
	private JLabel marginLabelRight = new JLabel("Right",SwingConstants.LEFT);
	private int newMarginRight = defaultMargin;
	private JSpinner spinnerMarginTop = new JSpinner(spinnerModelMarginTop);
	private JLabel marginLabelTop = new JLabel("Top",SwingConstants.LEFT);
	private int newMarginTop = defaultMargin;
	private JSpinner spinnerMarginBottom = new JSpinner(spinnerModelMarginBottom);
	private JLabel marginLabelBottom = new JLabel("Bottom",SwingConstants.LEFT);
	private int newMarginBottom = defaultMargin;
	private SpinnerModel spinnerModelMarginInner = new SpinnerNumberModel(defaultMarginInner,0,50,1);
	private JLabel marginLabelInner = new JLabel("Textbox inner");
	private JSpinner spinnerTextMarginInner = new JSpinner(spinnerModelMarginInner);
	private int newMarginInner = defaultMarginInner;
	
	private JCheckBox showRowNosBox = new JCheckBox("Show Row Numbers",true);			// show row numbers to left of graphic
	private JCheckBox optimiseRowsBox = new JCheckBox("Optimise Row Usage",true);		// reposition events to start in first available row
	
	/**
	 * The X gap spinner accepts 0 to 365 and the Y gap spinner 0 to 100. The defaults 1 and 5 are
	 * written as literals here, in newRowMinXGap and newRowMinYGap, and in setFieldsToDefaults, so
	 * changing a default means changing all of those places.
	 */
	private SpinnerModel spinnerRowMinXGapModel = new SpinnerNumberModel(1,0,365,1); 	
	private JSpinner spinnerRowMinXGap = new JSpinner(spinnerRowMinXGapModel);			// minimum gap in X between events in a row Default:1 day
	private JLabel spinnerRowMinXGapLabel = new JLabel("Minimum X Gap");				
	
	private SpinnerModel spinnerRowMinYGapModel = new SpinnerNumberModel(5,0,100,1);	
	private JSpinner spinnerRowMinYGap = new JSpinner(spinnerRowMinYGapModel);			// minimum gap in Y between rows Default:5 pixels
	private JLabel spinnerRowMinYGapLabel = new JLabel("Minimum Y Gap");
	
	private boolean newShowRowNos = true;								// preset preference choice
	private boolean newOptimiseRows = true;								// preset preference choice
	private int newRowMinXGap = 1;										// preset preference choice
	private int newRowMinYGap = 5;										// preset preference choice
	
	private PaletteColorPanel paletteColorPanel;			// Palette/PaletteTable wrapper
	/**
	 * defaultPalette is built once by initDefaultPalette and is only ever copied from, so
	 * resetting never hands out its own entries for editing.
	 */
	private Palette defaultPalette;							// Default colour palette 		
	/**
	 * newPalette is replaced, not cleared, by resetPalette, createEmptyPalette and Cancel, so a
	 * reference obtained from getPalette before one of those calls no longer points at the live
	 * palette afterwards.
	 */
	private Palette newPalette = new Palette();				// New colour palette
	private Palette oldPalette = new Palette();				// Old colour palette for Cancel to return to
	private ArrayList<String[]> colorRenames = new ArrayList<String[]>();	// {old, new} names since the last apply, for Cancel to undo
	
	// ----- Events Tab -----

	private static final int defaultLineThickness = 1;
	
	/**
	 * Both thickness spinners run 1 to 100, so no line width can be set to zero from the window.
	 */
	private SpinnerModel spinnerModelTlThickness = new SpinnerNumberModel(defaultLineThickness,1,100,1);
	private SpinnerModel spinnerModelEvThickness = new SpinnerNumberModel(defaultLineThickness,1,100,1);
	
	private JLabel tlThicknessLabel = new JLabel("Timeline line thickness:",SwingConstants.LEFT);
	private JSpinner spinnerTlThickness = new JSpinner(spinnerModelTlThickness);
	private int newTlThickness = defaultLineThickness;
	
	private JCheckBox tlShowAgesBox = new JCheckBox("Show Ages on Timelines", true);
	/**
	 * Held as a boxed Boolean, unlike the other choices. It is only ever assigned from isSelected
	 * or from a boolean setter argument, so it never holds null.
	 */
	private Boolean newTlShowAgesChoice = true;
	
	private JLabel evThicknessLabel = new JLabel("Event line thickness:",SwingConstants.LEFT);
	private JSpinner spinnerEvThickness = new JSpinner(spinnerModelEvThickness);
	private int newEvThickness = defaultLineThickness;

	private JCheckBox stackEventsBox = new JCheckBox("Stack Timeline-Events",true);
	private boolean newStackEvents = true;
	
	// ----- Connections Tab -----
	
	// Default wave and helix parameters -------
	
	private static final int defaultWaveAmplitude = 5;
	private static final int defaultWaveLength = 10;
	private static final int defaultHelixAmplitude = 5;
	private static final int defaultHelixPitch = 10;
	
	// Default Bezier curve control point proportions
	
	private static final double defaultBezCtrlX = 0.10;
	private static final double defaultBezCtrlY = 0.20;
	
	// Default line patterns
	
	private static final int defaultDotMark = 1;
	private static final int defaultDotGap = 5;
	
	private static final int defaultDashMark = 10;
	private static final int defaultDashGap = 10;
	
	private static final int defaultDotDashMark1 = 1;
	private static final int defaultDotDashGap1 = 5;
	private static final int defaultDotDashMark2 = 10;
	private static final int defaultDotDashGap2 = 10;
	
	/**
	 * Amplitude and helix pitch run 1 to 100 in steps of 1. Wavelength runs 2 to 100 in steps of
	 * 2, so the arrows move through even values such as 8, 10, 12 from the default 10.
	 */
	private SpinnerModel spinnerModelWaveAmp = new SpinnerNumberModel(defaultWaveAmplitude,1,100,1);
	private SpinnerModel spinnerModelWaveLen = new SpinnerNumberModel(defaultWaveLength,2,100,2);		// Wavelength must be even number
	private SpinnerModel spinnerModelHelixAmp = new SpinnerNumberModel(defaultHelixAmplitude,1,100,1);
	private SpinnerModel spinnerModelHelixPitch = new SpinnerNumberModel(defaultHelixPitch,1,100,1);
	
	private JLabel waveAmpLabel = new JLabel("Amplitude:",SwingConstants.LEFT);
	private JSpinner spinnerWaveAmp = new JSpinner(spinnerModelWaveAmp);
	private JLabel waveLengthLabel = new JLabel("Wavelength:",SwingConstants.LEFT);
	private JSpinner spinnerWaveLength = new JSpinner(spinnerModelWaveLen);
	
	private JLabel helixAmpLabel = new JLabel("Amplitude:",SwingConstants.LEFT);
	private JSpinner spinnerHelixAmp = new JSpinner(spinnerModelHelixAmp);
	private JLabel helixPitchLabel = new JLabel("Helix Pitch:",SwingConstants.LEFT);
	private JSpinner spinnerHelixPitch = new JSpinner(spinnerModelHelixPitch);
	
	/**
	 * Mark and gap lengths for the three dash styles each run 1 to 100, so no pattern can have a
	 * zero-length mark or gap. The dot-dash style uses two mark/gap pairs, numbered 1 and 2.
	 */
	private SpinnerModel spinnerModelDotMark = new SpinnerNumberModel(defaultDotMark,1,100,1);
	private SpinnerModel spinnerModelDotGap = new SpinnerNumberModel(defaultDotGap,1,100,1);
	private SpinnerModel spinnerModelDashMark = new SpinnerNumberModel(defaultDashMark,1,100,1);
	private SpinnerModel spinnerModelDashGap = new SpinnerNumberModel(defaultDashGap,1,100,1);
	private SpinnerModel spinnerModelDotDashMark1 = new SpinnerNumberModel(defaultDotDashMark1,1,100,1);
	private SpinnerModel spinnerModelDotDashGap1 = new SpinnerNumberModel(defaultDotDashGap1,1,100,1);
	private SpinnerModel spinnerModelDotDashMark2 = new SpinnerNumberModel(defaultDotDashMark2,1,100,1);
	private SpinnerModel spinnerModelDotDashGap2 = new SpinnerNumberModel(defaultDotDashGap2,1,100,1);
	
	private JLabel markLabel1 = new JLabel("Mark", SwingConstants.CENTER);
	private JLabel gapLabel1 = new JLabel("Gap", SwingConstants.CENTER);
	private JLabel markLabel2 = new JLabel("Mark", SwingConstants.CENTER);
	private JLabel gapLabel2 = new JLabel("Gap", SwingConstants.CENTER);
	
	private JLabel dotLabel = new JLabel("Dot:", SwingConstants.RIGHT);
	private JLabel dashLabel = new JLabel("Dash:", SwingConstants.RIGHT);
	private JLabel dotDashLabel = new JLabel("Dot-Dash:", SwingConstants.RIGHT);	
	
	private JSpinner spinnerDotMark = new JSpinner(spinnerModelDotMark);
	private JSpinner spinnerDotGap = new JSpinner(spinnerModelDotGap);
	private JSpinner spinnerDashMark = new JSpinner(spinnerModelDashMark);
	private JSpinner spinnerDashGap = new JSpinner(spinnerModelDashGap);
	
	private JSpinner spinnerDotDashMark1 = new JSpinner(spinnerModelDotDashMark1);
	private JSpinner spinnerDotDashGap1 = new JSpinner(spinnerModelDotDashGap1);
	private JSpinner spinnerDotDashMark2 = new JSpinner(spinnerModelDotDashMark2);
	private JSpinner spinnerDotDashGap2 = new JSpinner(spinnerModelDotDashGap2);
	
	private int newDotMark = defaultDotMark;
	private int newDotGap = defaultDotGap;
	private int newDashMark = defaultDashMark;
	private int newDashGap = defaultDashGap;
	private int newDotDashMark1 = defaultDotDashMark1;
	private int newDotDashGap1 = defaultDotDashGap1;
	private int newDotDashMark2 = defaultDotDashMark2;
	private int newDotDashGap2 = defaultDotDashGap2;
	
	// Default arrowhead parameters ---------
	
	private static final int defaultArrowLength = 10;
	private static final int defaultArrowTail = 5;			// tail length
	private static final int defaultArrowWidth = 3;			// half width
	
	/**
	 * Arrow spinners run 1 to 50. Because the width value is a half width, the default 3 gives an
	 * arrow twice that, 6, across.
	 */
	private SpinnerModel spinnerModelArrowLength = new SpinnerNumberModel(defaultArrowLength,1,50,1);
	private SpinnerModel spinnerModelArrowTail = new SpinnerNumberModel(defaultArrowTail,1,50,1);
	private SpinnerModel spinnerModelArrowHWidth = new SpinnerNumberModel(defaultArrowWidth,1,50,1);
	
	private JLabel arrowLengthLabel = new JLabel("Arrow Length");
	private JSpinner spinnerArrowLength = new JSpinner(spinnerModelArrowLength);
	
	private JLabel arrowTailLabel = new JLabel("Arrow Tail Length");
	private JSpinner spinnerArrowTail = new JSpinner(spinnerModelArrowTail);
	
	private JLabel arrowWidthLabel = new JLabel("Half Arrow Width");
	private JSpinner spinnerArrowWidth = new JSpinner(spinnerModelArrowHWidth);
	
	private int newArrowLength = defaultArrowLength;
	private int newArrowTail = defaultArrowTail;
	private int newArrowWidth = defaultArrowWidth;

	// Default Bezier curved lines --------
	
	private JCheckBox bezCheckBox = new JCheckBox("Curved Lines");
	private JLabel bezCtrlXLabel = new JLabel("B\u00e9zier Control Point X:",SwingConstants.LEFT);
	private JLabel bezCtrlYLabel = new JLabel("B\u00e9zier Control Point Y:",SwingConstants.LEFT);
	/**
	 * The formatter factories for these fields are set in the constructor. setNewsFromFields reads
	 * their values back with a Double cast.
	 */
	private JFormattedTextField bezCtrlXField = new JFormattedTextField();
	private JFormattedTextField bezCtrlYField = new JFormattedTextField();
	
	private int newWaveAmplitude = defaultWaveAmplitude;
	private int newWaveLength = defaultWaveLength;
	private int newHelixAmplitude = defaultHelixAmplitude;
	private int newHelixPitch = defaultHelixPitch;
	
	private boolean newBezCurveChoice = false;			// preset preference choice
	private double newBezCtrlX = defaultBezCtrlX;
	private double newBezCtrlY = defaultBezCtrlY;

	// ----- Reports Tab -----
	
	// Summary Report
	private JCheckBox rptSummaryIntro = new JCheckBox("Introduction");
    private JCheckBox rptSummaryDescription = new JCheckBox("Description");
    private JCheckBox rptSummaryUntimed = new JCheckBox("Untimed Events");
    private JCheckBox rptSummaryLinks = new JCheckBox("Links");
    private JCheckBox rptSummaryTags = new JCheckBox("Tags");
    private JCheckBox rptSummaryIcons = new JCheckBox("Icons");
    private JCheckBox rptSummaryTlEventList = new JCheckBox("Timeline Event List");
    private JCheckBox rptSummaryConnections = new JCheckBox("Connections");
    private JCheckBox rptSummaryStats = new JCheckBox("Statistics");
    private JCheckBox rptSummaryOmitEmpty = new JCheckBox("Omit Empty Titles");
    private JCheckBox rptSummaryFilter = new JCheckBox("Apply Filter");
    
    // Cross-Reference Report
    private JCheckBox rptXrefColours = new JCheckBox("Colours");
    private JCheckBox rptXrefIcons = new JCheckBox("Icons");
    
    // Missing MetaData Report data group
    private JCheckBox rptMissingDescription = new JCheckBox("Description");
    private JCheckBox rptMissingLinks = new JCheckBox("Links");
    private JLabel rptMissingCnNameLabel = new JLabel("Connection Name");
    private JCheckBox rptMissingCnName = new JCheckBox("Name");
    private JCheckBox rptMissingTags = new JCheckBox("Tags");
    /**
     * Tag threshold for the Missing MetaData report, from 0 to 10. Its spinner is enabled only
     * while rptMissingTags is ticked.
     */
    private SpinnerModel spinnerModelMissingCnTags = new SpinnerNumberModel(0,0,10,1);
	private JSpinner rptMissingCnTagsSpinner = new JSpinner(spinnerModelMissingCnTags);
	private JLabel rptMissingCnTagsLabel = new JLabel("Tags <");
    private JCheckBox rptMissingStats = new JCheckBox("Statistics");
    
    // Stored preferences
    
    private boolean newSummaryIntro;
    private boolean newSummaryDescription;
    private boolean newSummaryUntimed;
    private boolean newSummaryLinks;
    private boolean newSummaryTags;
    private boolean newSummaryIcons;
    private boolean newSummaryTlEventList;
    private boolean newSummaryConnections;
    private boolean newSummaryStats;
    private boolean newSummaryOmitEmpty;
    private boolean newSummaryFilter;
    private boolean newXrefColours;
    private boolean newXrefIcons;
    private boolean newMissingDescription;
    private boolean newMissingLinks;
    private boolean newMissingTags;
    private boolean newMissingCnName;
    private int newMissingCnTags;
    private boolean newMissingStats;
    
	// ----- Other variables -----
	
	private JButton buttonOK = new JButton("OK");				// OK button
	private JButton buttonApply = new JButton("Apply");			// Apply button
	private JButton buttonCancel = new JButton("Cancel");		// Cancel button
	private JButton buttonDefaults = new JButton("Defaults");	// Defaults button
	
	/**
	 * Names this window in a form the anonymous listeners can use as a dialog parent, since inside
	 * them "this" refers to the listener.
	 */
	private JFrame prefsFrame = this;
	
	private cdGUI ourGUI;										// back reference to main window

	// ===== Constructor to set data and build dialog =====
	
	Preferences(cdGUI mainGUI) {											// constructor

		// Builds every tab in turn, then sets the widgets to defaults and applies them, so every
		// new* field and both typeface arrays hold a consistent state before the window is first
		// shown. The palette is set up before paletteColorPanel exists, which is why resetPalette
		// checks for null.
		ourGUI = mainGUI;
		
		// Restore fields on window closing, revalidate on activation
		
		this.addWindowListener(
				new WindowAdapter() {
					// Closing the window by its frame button discards unapplied edits, just as
					// Cancel does. Hiding is left to the frame's close operation, which for a
					// JFrame is to hide by default.
					public void windowClosing(WindowEvent we) {
						setFieldsFromCurrent();
					}
					public void windowActivated(WindowEvent wa) {
					    // Lays the tabs out again each time the window becomes active.
					    prefsFrame.revalidate();
					}
				}
			);

		// Get available font families
		
		graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
		fonts = graphicsEnvironment.getAvailableFontFamilyNames();	// gets a list of all available font families
		generalFontsBox.setModel(new DefaultComboBoxModel<String>(fonts));
		
		// Set labels and combo boxes
		
		JLabel fontsLabel = new JLabel("Font:");
		JLabel styleLabel = new JLabel("Style:");
		JLabel sizeLabel = new JLabel("Size:");
		
		generalFontObjectBox.setActionCommand("ObjectBox");
		generalFontsBox.setActionCommand("FontsBox");
		generalSizeBox.setActionCommand("SizeBox");
		generalBoldBox.setActionCommand("BoldBox");
		generalItalicBox.setActionCommand("ItalicBox");
		
		// If the new typefaces are not yet set, copy the defaults and compute their metrics
		
		if (tfNewTypefaces[0] == null) {
			// Only references are copied, so each slot of both arrays then points to the same
			// Typeface object. The metrics set in the loop are therefore seen through both arrays.
			System.arraycopy(tfCurrentTypefaces, 0, tfNewTypefaces, 0, tfNewTypefaces.length);
			for (int i=0; i<tfNewTypefaces.length; i++) {
				FontMetrics metrics = getFontMetrics(tfNewTypefaces[i].getTypefaceAsFont());
				tfNewTypefaces[i].setMetrics(metrics);
			}
		}
		
		// ----- Files tab -----
		
		// Save Preferences checkbox  
		
		JPanel savePrefsPanel = new JPanel(flowLayout);
		savePrefsBox.setToolTipText("Save preferences in the output file.");
		savePrefsPanel.add(savePrefsBox);
		
		// Log all/errors, and console 
		
		logLabel.setToolTipText("Select whether to log all input lines or just the errors");
		logAllButton.setToolTipText("Log all input lines and errors in a log window");
		logErrorsButton.setToolTipText("Only log errors in a log window");
		logGroup.add(logAllButton);
		logGroup.add(logErrorsButton);
		// Errors only is the starting choice, so newLogAll is false after the first
		// setNewsFromFields.
		logErrorsButton.setSelected(true);								// preset choice
		
		logToConsoleBox.setToolTipText("Check this box to additionally write error logging to the java console.");
		logToConsoleBox.setSelected(false);								// preset choice
		
		JPanel logPanel = new JPanel(flowLayout);
		logPanel.add(logLabel);
		logPanel.add(logAllButton);
		logPanel.add(logErrorsButton);
		logPanel.add(logToConsoleBox);
		
		// Path to icons directory
		
		JPanel iconsPanel = new JPanel();
		iconsPanel.setLayout(flowLayout);
		
		String iconsTip = "Browse to preset the icons folder or edit it in the field.";
		JLabel iconsDirLabel = new JLabel("Icons Folder");
		iconsDirField.setToolTipText(iconsTip);
		iconsDirLabel.setToolTipText(iconsTip);
				
		JButton iconsBrowseButton = new JButton("Browse");
		iconsBrowseButton.setToolTipText(iconsTip);
		iconsBrowseButton.setPreferredSize(new Dimension(100,20));
		iconsBrowseButton.addActionListener(					
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						try {
							
							// Use current path as start point, if one has not been selected, try "icons" in home directory otherwise pick up home directory
							
							String iconBrowsePath = iconsDirField.getText();
							if (iconBrowsePath.equals("")) {
								iconBrowsePath = System.getProperty("user.home") + File.separator + "icons";
								File tmp = new File(iconBrowsePath);
								if (!tmp.exists()) {
									iconBrowsePath = System.getProperty("user.home");
								}
							}
						
							// Display icons directory selection dialog

							JFileChooser iconDirChooser = new JFileChooser(iconBrowsePath);
							iconDirChooser.setDialogTitle("Folder with Icons");
							iconDirChooser.setApproveButtonText("Select");
							// Only folders can be selected, so the chosen path names a folder
							// rather than a file.
							iconDirChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
							int iconDirChoice = iconDirChooser.showOpenDialog(prefsFrame);
							
							// Accept chosen icons dir and put it in the field

							if (iconDirChoice == JFileChooser.APPROVE_OPTION) {			// user said OK
								File chosenFile = iconDirChooser.getSelectedFile();
								// The chosen path goes into newIconsPath at once as well as into
								// the field, without waiting for Apply.
								newIconsPath = chosenFile.getAbsolutePath();
								iconsDirField.setText(newIconsPath);
							}

						} catch (Throwable unforeseen) {
							JOptionPane.showMessageDialog(ourGUI,
									"Preferences: Unhandled Error!\n" + ourGUI.displayError(unforeseen));
						}
					}
				} ); 

		iconsPanel.add(iconsDirLabel);
		iconsPanel.add(iconsDirField);
		iconsPanel.add(iconsBrowseButton);

		Box filesPanel = Box.createVerticalBox();
		TitledBorder filesTitle = new TitledBorder(contentBorder, "Files", TitledBorder.LEFT, TitledBorder.TOP);
		filesPanel.setBorder(filesTitle);
		filesPanel.add(savePrefsPanel);
		filesPanel.add(logPanel);
		filesPanel.add(iconsPanel);

		// ----- Graphics General tab -----

		// Box with options for font selection for various objects
		// First row: select the graphic item

		Box fontsPanel = Box.createVerticalBox();
		TitledBorder fontsTitle = new TitledBorder(contentBorder, "Fonts", TitledBorder.LEFT, TitledBorder.TOP);
		fontsPanel.setBorder(fontsTitle);
		
		JPanel generalObjectPanel = new JPanel();
		JLabel generalObjectLabel = new JLabel("Select font for:");
		generalObjectLabel.setToolTipText("Select the graphic item on which the fields below will act");
		generalFontObjectBox.setToolTipText("Select the graphic item on which the fields below will act");
		generalObjectPanel.add(generalObjectLabel);
		generalObjectPanel.add(generalFontObjectBox);
		
		// Second row: Font and size selection, bold and italic checkboxes
		
		JPanel generalFontPanel = new JPanel();
		// The sample starts in the font of slot 0, matching the object box, whose initial
		// selection is index 0.
		generalFontSample.setFont(tfCurrentTypefaces[0].getTypefaceAsFont());
		generalFontSample.setAlignmentX((float) 0.5);
		
		generalFontPanel.add(fontsLabel);
		generalFontPanel.add(generalFontsBox);
		generalFontPanel.add(sizeLabel);
		generalFontPanel.add(generalSizeBox);
		generalFontPanel.add(styleLabel);
		generalFontPanel.add(generalBoldBox);
		generalFontPanel.add(generalItalicBox);
		
		generalFontsBox.setToolTipText("Select the font for the above graphic item");
		generalSizeBox.setToolTipText("Select the size for the above graphic item");
		generalBoldBox.setToolTipText("Tick to make the above graphic item bold");
		generalItalicBox.setToolTipText("Tick to make the above graphic item italic");

		// Set initial selected values for font, size and bold and italic (from first group)
		
		String tmpFont = tfCurrentTypefaces[0].getFontAsString();
		int tmpFontIdx = getIndexOfString(fonts, tmpFont);
		generalFontsBox.setSelectedIndex(tmpFontIdx);
		
		int tmpSize = tfCurrentTypefaces[0].getSize();
		int tmpSizeIdx = getIndexOfSize(fontSizes, tmpSize);
		generalSizeBox.setSelectedIndex(tmpSizeIdx);
		
		generalBoldBox.setSelected(tfCurrentTypefaces[0].isBold());
		generalItalicBox.setSelected(tfCurrentTypefaces[0].isItalic());
		
		// Listeners
		
		generalFontObjectBox.addActionListener(this);		// update font etc in group when change occurs - has items from tfObjects
		generalFontsBox.addActionListener(this);			// update group when change occurs - has items from fontNames
		generalSizeBox.addActionListener(this);				// update group when change occurs - has items from fontSizes
		generalBoldBox.addActionListener(this);				// update group when change occurs - has items True/False
		generalItalicBox.addActionListener(this);			// update group when change occurs - has items True/False
		
		fontsPanel.add(generalObjectPanel);
		fontsPanel.add(generalFontPanel);
		
		fontsPanel.add(generalFontSample);
		
		// Fields with options for screen margins
		
		JPanel marginPanel = new JPanel(flowLayout);
		TitledBorder marginBorder = new TitledBorder(contentBorder, "Margins", TitledBorder.LEFT, TitledBorder.TOP);
		marginPanel.setBorder(marginBorder);
		
		marginPanel.add(marginLabelLeft);
		marginPanel.add(spinnerMarginLeft);
		marginPanel.add(marginLabelRight);
		marginPanel.add(spinnerMarginRight);
		marginPanel.add(marginLabelTop);
		marginPanel.add(spinnerMarginTop);
		marginPanel.add(marginLabelBottom);
		marginPanel.add(spinnerMarginBottom);
		marginPanel.add(marginLabelInner);
		marginPanel.add(spinnerTextMarginInner);
		
		spinnerMarginLeft.setToolTipText("Set the left margin in pixels");
		spinnerMarginRight.setToolTipText("Set the right margin in pixels");
		spinnerMarginTop.setToolTipText("Set the top margins in pixels");
		spinnerMarginBottom.setToolTipText("Set the bottom margin in pixels");
		spinnerTextMarginInner.setToolTipText("Set the inner margin of text boxes in pixels - Untimed Events and Connection Names");
		
		// Panel for Row Number preferences
		
		JPanel rowPanel = new JPanel(flowLayout);
		TitledBorder rowBorder = new TitledBorder(contentBorder, "Rows", TitledBorder.LEFT, TitledBorder.TOP);
		rowPanel.setBorder(rowBorder);
		
		showRowNosBox.setToolTipText("Show row numbers in the left margin"); 
		optimiseRowsBox.setToolTipText("Place new timelines and events in the first row where they will fit");
		
		spinnerRowMinXGap.setToolTipText("Minimum number of days between entries in the same row");
		spinnerRowMinXGapLabel.setToolTipText(spinnerRowMinXGap.getToolTipText());
		spinnerRowMinYGap.setToolTipText("Minimum number of vertical pixels between rows");
		spinnerRowMinYGapLabel.setToolTipText(spinnerRowMinYGap.getToolTipText());
	
		rowPanel.add(showRowNosBox);
		rowPanel.add(optimiseRowsBox);
		rowPanel.add(spinnerRowMinXGapLabel);
		rowPanel.add(spinnerRowMinXGap);
		rowPanel.add(spinnerRowMinYGapLabel);
		rowPanel.add(spinnerRowMinYGap);
		
		Box graphicsPanel = Box.createVerticalBox();
		graphicsPanel.add(fontsPanel);
		graphicsPanel.add(marginPanel);
		graphicsPanel.add(rowPanel);
		
		// ----- Color Palette Tab -----
		
		// Initialise default colour palette and the current palette to it
		
		initDefaultPalette();				// creates defaultPalette
		resetPalette();						// resets newPalette to a deep copy of defaultPalette and updates table
		
		// oldPalette gets its own copy, so edits to newPalette leave it untouched and ready for
		// Cancel.
		oldPalette = newPalette.copyPalette();
		
		// The panel is given the live palette object. Later replacements of newPalette reach the
		// panel only through updatePaletteTable.
		paletteColorPanel = new PaletteColorPanel(newPalette,null);
		
		paletteColorPanel.addTableListener(
				new MouseAdapter(){
					public void mouseClicked(MouseEvent me) {
						// A double click on a table row opens the same editor as the Edit button.
						if (me.getClickCount() == 2) {
							editActions();
						}
					}
				});
		
		// Set up buttons
		
		Box palettePanel = Box.createVerticalBox();
		JButton buttonPaletteNew = new JButton("New");
		buttonPaletteNew.setToolTipText("Add a new color to the palette");
		buttonPaletteNew.setPreferredSize(new Dimension(100,20));
		buttonPaletteNew.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// New passes null for the selected name and colour and true as the last
						// argument, where Edit passes the selection and false. The result is read
						// straight after the editor is constructed.
						PaletteEditor editor = new PaletteEditor(ourGUI,newPalette,null,null,true);
						if (editor.getResult().equals("OK")) {
							Color newColor = editor.getResultColor();
							String newName = editor.getResultName();
							// Both background checks only warn. The colour is still added even
							// when it equals a background colour.
							if (newColor.equals(ourGUI.getTimePanel().getGraphicBackground())) {
									JOptionPane.showMessageDialog(prefsFrame,
										"Preferences color " +
										newName +
										" is the same as the graphics background, so will not be visible.");
							}
							if (newColor.equals(ourGUI.getTimePanel().getExportBackground())) {
								JOptionPane.showMessageDialog(prefsFrame,
									"Preferences color " +
									newName +
									" is the same as the export background, so will not be visible.");
							}
							PaletteColor newPC = new PaletteColor(newName,newColor);
							// The table is rebuilt from the sorted palette, which keeps table row
							// positions equal to palette indexes. Edit and Delete rely on this
							// when they pass getSelectedColorIndex to the palette.
							newPalette.addColorToPalette(newPC);
							newPalette.sortPalette();
							paletteColorPanel.updatePaletteTable(newPalette,true,newName);							
						}
					}
		} );
	
		JButton buttonPaletteEdit = new JButton("Edit");
		buttonPaletteEdit.setToolTipText("Edit the selected color");
		buttonPaletteEdit.setPreferredSize(new Dimension(100,20));
		buttonPaletteEdit.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						editActions();	
					}
		} );
		
		JButton buttonPaletteDelete = new JButton("Delete");
		buttonPaletteDelete.setToolTipText("Delete this color from the palette");
		buttonPaletteDelete.setPreferredSize(new Dimension(100,20));
		buttonPaletteDelete.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						String inUseText = "";
						// Delete refuses in two cases: when the palette has one colour left, or
						// when the colour name is still used by any event, timeline segment or
						// connection. In the second case it lists those users instead of deleting.
						String deletingColor = paletteColorPanel.getSelectedColorName();

						if (newPalette.getSize() == 1) {
							JOptionPane.showMessageDialog(prefsFrame,
								"You cannot delete the last colour");
							return;
						}
							
						// Every event's colour is compared by name. For a timeline that has a
						// segment list, all four colours of each segment are also compared. For
						// example, a timeline whose second segment uses the colour as its inner
						// background adds one line naming that segment.
						EventData ourEventData = ourGUI.getInput().getEventData();
						for (int i=0; i<ourEventData.getTotalNumberOfEvents(); i++) {
							if (ourEventData.getEventByIndex(i).getColor().equals(deletingColor)) {
								inUseText = inUseText + "Event " + ourEventData.getEventByIndex(i).getName() + "\n";
							}
							if (ourEventData.getEventByIndex(i).getEventType().equals(CommonData.EventType.TIMELINE) &&
							    ourEventData.getEventByIndex(i).getTlSegmentList() != null) {
									SegmentList ourSegmentList = ourEventData.getEventByIndex(i).getTlSegmentList();
									for (int j=0; j<ourSegmentList.getNumberOfSegments(); j++) {
										if (ourSegmentList.getASegment(j).getColorFG().equals(deletingColor)) {
											inUseText = inUseText + "Segment foreground " + ourSegmentList.getASegment(j).getText() + " of timeline " + ourEventData.getEventByIndex(i).getName() + "\n";
										}
										if (ourSegmentList.getASegment(j).getColorOuterStart().equals(deletingColor)) {
											inUseText = inUseText + "Segment outer background start " + ourSegmentList.getASegment(j).getText() + " of timeline " + ourEventData.getEventByIndex(i).getName() + "\n";
										}
										if (ourSegmentList.getASegment(j).getColorOuterEnd().equals(deletingColor)) {
											inUseText = inUseText + "Segment outer background end " + ourSegmentList.getASegment(j).getText() + " of timeline " + ourEventData.getEventByIndex(i).getName() + "\n";
										}
										if (ourSegmentList.getASegment(j).getColorInner().equals(deletingColor)) {
											inUseText = inUseText + "Segment inner background " + ourSegmentList.getASegment(j).getText() + " of timeline " + ourEventData.getEventByIndex(i).getName() + "\n";
										}
									}
							}
						}
						
						ConnectionData ourConnections = ourGUI.getInput().getConnections();
						for (int i=0; i<ourConnections.getNumberOfConnections(); i++) {
							if (ourConnections.getConnection(i).getColor().equals(deletingColor)) {
								inUseText = inUseText + "Connection " + ourConnections.getConnection(i).getName() + "\n";
							}
						}
						
						// An empty list means nothing uses the colour, so it is removed by its
						// table index and the table is rebuilt with no name passed.
						if (!inUseText.equals("")) {
							inUseText = "The colour is in use in the following items. " +
						                "Either change their colours or delete them before deleting the colour from the palette.\n" + inUseText;
							JOptionPane.showMessageDialog(prefsFrame,inUseText);
						}else {
							newPalette.deleteColorByIndex(paletteColorPanel.getSelectedColorIndex());
							newPalette.sortPalette();
							paletteColorPanel.updatePaletteTable(newPalette,true,"");
						}
					}
			} );
		
		JPanel paletteButtonsPanel = new JPanel();
		paletteButtonsPanel.add(buttonPaletteNew);
		paletteButtonsPanel.add(buttonPaletteEdit);
		paletteButtonsPanel.add(buttonPaletteDelete);
	
		palettePanel.add(paletteColorPanel);
		palettePanel.add(paletteButtonsPanel);
	
		// ----- Events Tab -----
		
		Box eventsPanel = Box.createVerticalBox();
		TitledBorder eventTitle = new TitledBorder(contentBorder, "Events", TitledBorder.LEFT, TitledBorder.TOP);
		eventsPanel.setBorder(eventTitle);
		
		// Timeline thickness and show ages
		
		String tlThicknessTip = "Set the thickness of the timeline in pixels.";
		tlThicknessLabel.setToolTipText(tlThicknessTip);
		spinnerTlThickness.setToolTipText(tlThicknessTip);
		
		JPanel tlPanel = new JPanel();
		tlPanel.setLayout(flowLayout);
		
		tlPanel.add(tlThicknessLabel);
		tlPanel.add(spinnerTlThickness);
		tlPanel.add(tlShowAgesBox);
		
		// Event thickness and stack events
		
		String evThicknessTip = "Set the thickness of the line between event and timeline in pixels.";
		evThicknessLabel.setToolTipText(evThicknessTip);
		spinnerEvThickness.setToolTipText(evThicknessTip);
		
		JPanel evPanel = new JPanel();
		evPanel.setLayout(flowLayout);
		
		evPanel.add(evThicknessLabel);
		evPanel.add(spinnerEvThickness);
		
		stackEventsBox.setToolTipText("Stack timeline-events to avoid their names overlapping");
		evPanel.add(stackEventsBox);
		
		eventsPanel.add(tlPanel);
		eventsPanel.add(evPanel);
		
		// ----- Connections Tab -----
		
		Box connectionsPanel = Box.createVerticalBox();
		
		// Parameters for offset lines
		
		spinnerWaveAmp.setToolTipText("Amplitude in pixels of the wave connection");
		spinnerWaveLength.setToolTipText("Wavelength in pixels of the wave connection");
		
		JPanel wavePanel = new JPanel();
		TitledBorder waveTitle  = new TitledBorder(contentBorder, "Wave Parameters", TitledBorder.LEFT, TitledBorder.TOP);
		wavePanel.setBorder(waveTitle);
		wavePanel.setLayout(flowLayout);
		
		wavePanel.add(waveAmpLabel);
		wavePanel.add(spinnerWaveAmp);
		wavePanel.add(waveLengthLabel);
		wavePanel.add(spinnerWaveLength);
		
		spinnerHelixAmp.setToolTipText("Amplitude in pixels of the helix connection");
		spinnerHelixPitch.setToolTipText("Pitch in pixels of the helix connection");
		
		JPanel helixPanel = new JPanel();
		TitledBorder helixTitle  = new TitledBorder(contentBorder, "Helix Parameters", TitledBorder.LEFT, TitledBorder.TOP);
		helixPanel.setBorder(helixTitle);
		helixPanel.setLayout(flowLayout);
		
		helixPanel.add(helixAmpLabel);
		helixPanel.add(spinnerHelixAmp);
		helixPanel.add(helixPitchLabel);
		helixPanel.add(spinnerHelixPitch);
		
		Box waveHelixPanel = Box.createHorizontalBox();
		waveHelixPanel.add(wavePanel);
		waveHelixPanel.add(helixPanel);
		
		// Parameters for dot-dash lines
		
		spinnerDotMark.setToolTipText("Set the length of the mark for dotted lines");
		spinnerDotGap.setToolTipText("Set the length of the gap between dots for dotted lines");
		
		spinnerDashMark.setToolTipText("Set the length of the mark for dashed lines");
		spinnerDashGap.setToolTipText("Set the length of the gap between dashed for dashed lines");

		spinnerDotDashMark1.setToolTipText("Set the length of the dash mark for dot-dashed lines");
		spinnerDotDashGap1.setToolTipText("Set the length of the gap after dashes for dot-dashed lines");
		spinnerDotDashMark2.setToolTipText("Set the length of the dot mark for dot-dashed lines");
		spinnerDotDashGap2.setToolTipText("Set the length of the gap after dots for dot-dashed lines");
		
		// The grid is 4 rows by 5 columns. The first row holds Mark/Gap headers for two pairs. The
		// dot and dash rows use only the first pair and end in two blank cells, and the dot-dash
		// row uses both pairs. Cells fill left to right, so the add order below must stay as
		// written.
		JPanel dotDashPanel = new JPanel(new GridLayout(4,5,3,1));
		TitledBorder dotDashTitle  = new TitledBorder(contentBorder, "Dot-Dash Parameters", TitledBorder.LEFT, TitledBorder.TOP);
		dotDashPanel.setBorder(dotDashTitle);
		
		dotDashPanel.add(new JLabel(""));
		dotDashPanel.add(markLabel1);
		dotDashPanel.add(gapLabel1);
		dotDashPanel.add(markLabel2);
		dotDashPanel.add(gapLabel2);
		
		dotDashPanel.add(dotLabel);
		dotDashPanel.add(spinnerDotMark);
		dotDashPanel.add(spinnerDotGap);
		dotDashPanel.add(new JLabel(""));
		dotDashPanel.add(new JLabel(""));
		
		dotDashPanel.add(dashLabel);
		dotDashPanel.add(spinnerDashMark);
		dotDashPanel.add(spinnerDashGap);
		dotDashPanel.add(new JLabel(""));
		dotDashPanel.add(new JLabel(""));
		
		dotDashPanel.add(dotDashLabel);
		dotDashPanel.add(spinnerDotDashMark1);
		dotDashPanel.add(spinnerDotDashGap1);
		dotDashPanel.add(spinnerDotDashMark2);
		dotDashPanel.add(spinnerDotDashGap2);
		
		// Parameters for arrowheads and tail length
		
		spinnerArrowLength.setToolTipText("Length of arrows (excluding the tail)");
		spinnerArrowTail.setToolTipText("Length of arrow tail");
		spinnerArrowWidth.setToolTipText("Half the width of arrow");
		
		JPanel lineEndPanel = new JPanel();
		TitledBorder arrowTitle = new TitledBorder(contentBorder, "Arrow Parameters", TitledBorder.LEFT, TitledBorder.TOP);
		lineEndPanel.setBorder(arrowTitle);
		lineEndPanel.setLayout(flowLayout);

		lineEndPanel.add(arrowLengthLabel);
		lineEndPanel.add(spinnerArrowLength);
		lineEndPanel.add(arrowTailLabel);
		lineEndPanel.add(spinnerArrowTail);
		lineEndPanel.add(arrowWidthLabel);
		lineEndPanel.add(spinnerArrowWidth);
		
		// Enable/disable Control Points for Bezier Curves  
		// Initially disable the fields; they are enabled when the box is selected

		bezCheckBox.setSelected(false);							// initially set not to curve lines
		// The fields start disabled to match the unticked checkbox, and curveBoxLogic keeps them
		// in step afterwards.
		bezCtrlXField.setEnabled(false);
		bezCtrlYField.setEnabled(false);
		
		bezCheckBox.setToolTipText("Preset curved lines in new connections");
		bezCtrlXField.setToolTipText("Preset X control point in new connections");
		bezCtrlYField.setToolTipText("Preset Y control point in new connections");
		
		// Set up field width and preset values
		
		bezCtrlXField.setColumns(10);
		bezCtrlYField.setColumns(10);
		// The start values are set as boxed Doubles, and setNewsFromFields casts the field values
		// back with (Double).
		bezCtrlXField.setValue(defaultBezCtrlX);
		bezCtrlYField.setValue(defaultBezCtrlY);
		
		JPanel bezierPanel = new JPanel();
		TitledBorder bezierTitle = new TitledBorder(contentBorder, 
				                                    "B\u00e9zier Curve Presets for New Connections", 
				                                    TitledBorder.LEFT, TitledBorder.TOP);
		bezierPanel.setBorder(bezierTitle);
		bezierPanel.setLayout(flowLayout);
		bezierPanel.add(bezCheckBox);
		bezierPanel.add(bezCtrlXLabel);
		bezierPanel.add(bezCtrlXField);
		bezierPanel.add(bezCtrlYLabel);
		bezierPanel.add(bezCtrlYField);

		// Enable or disable the control point fields when the checkbox changes
		
		bezCheckBox.addItemListener(
				new ItemListener() {
					public void itemStateChanged(ItemEvent e) {
						curveBoxLogic();
					}
				} );		

		// Sets field formatter for control point X: a number with two decimals between 0 and 1000
		
		bezCtrlXField.setFormatterFactory(
				new JFormattedTextField.AbstractFormatterFactory() {
					@Override
					public JFormattedTextField.AbstractFormatter getFormatter(JFormattedTextField tf) {
						NumberFormat format = NumberFormat.getInstance();
						format.setMinimumFractionDigits(2);
						format.setMaximumFractionDigits(2);
						format.setRoundingMode(RoundingMode.HALF_UP);
						InternationalFormatter formatter = new InternationalFormatter(format);
						formatter.setAllowsInvalid(false);
						formatter.setMinimum(0.0);
						formatter.setMaximum(1000.0);
						return formatter;
					}
				} );
		
		// Sets field formatter for control point Y: a number with two decimals between 0 and 1000

		bezCtrlYField.setFormatterFactory(
				new JFormattedTextField.AbstractFormatterFactory() {
					@Override
					public JFormattedTextField.AbstractFormatter getFormatter(JFormattedTextField tf) {
						NumberFormat format = NumberFormat.getInstance();
						format.setMinimumFractionDigits(2);
						format.setMaximumFractionDigits(2);
						format.setRoundingMode(RoundingMode.HALF_UP);
						InternationalFormatter formatter = new InternationalFormatter(format);
						formatter.setAllowsInvalid(false);
						formatter.setMinimum(0.0);
						formatter.setMaximum(1000.0);
						return formatter;
					}
				} );
		
		connectionsPanel.add(waveHelixPanel);
		connectionsPanel.add(dotDashPanel);
		connectionsPanel.add(lineEndPanel);
		connectionsPanel.add(bezierPanel);
		
		// ----- Reports Tab -----
		
		// Tooltips
		
		rptSummaryIntro.setToolTipText("Include Introduction in Summary Report");
	    rptSummaryDescription.setToolTipText("Include Descriptions in Summary Report");
	    rptSummaryUntimed.setToolTipText("Include Untimed Events in Summary Report");
	    rptSummaryLinks.setToolTipText("Include Links in Summary Report");
	    rptSummaryTags.setToolTipText("Include Tags in Summary Report");
	    rptSummaryIcons.setToolTipText("Include Icons in Summary Report");
	    rptSummaryTlEventList.setToolTipText("Include list of Timeline-Events in Timelines in Summary Report");
	    rptSummaryConnections.setToolTipText("Include Connections in Summary Report");
	    rptSummaryStats.setToolTipText("Include statistics at end of Summar Report");
	    rptSummaryOmitEmpty.setToolTipText("Omit titles of empty fields in Summary Report");
	    rptSummaryFilter.setToolTipText("Apply the current filter to the Summary Report data");
	    rptXrefColours.setToolTipText("Include colours in the cross-reference report");
	    rptXrefIcons.setToolTipText("Include icons in the cross-reference report");
	    rptMissingDescription.setToolTipText("Include Descriptions in Missing MetaData Report");
	    rptMissingLinks.setToolTipText("Include Links in Missing MetaData Report");
	    rptMissingTags.setToolTipText("Include Tags in Missing MetaData Report");
	    String missingCnNameTip = "Include connection Names in Missing MetaData Report";
	    rptMissingCnNameLabel.setToolTipText(missingCnNameTip);
	    rptMissingCnName.setToolTipText(missingCnNameTip);
	    String missingCnTagsTip = "Include connections with less than this number of tags in Missing MetaData Report";
	    rptMissingCnTagsLabel.setToolTipText(missingCnTagsTip);
	    rptMissingCnTagsSpinner.setToolTipText(missingCnTagsTip);
	    rptMissingStats.setToolTipText("Include statistics at end of Missing MetaData Report");
		
		// Set initial report preferences
		
		rptSummaryIntro.setSelected(true);
		rptSummaryDescription.setSelected(true);
		rptSummaryUntimed.setSelected(true);
		rptSummaryLinks.setSelected(true);
		rptSummaryTags.setSelected(true);
		rptSummaryIcons.setSelected(true);
		rptSummaryTlEventList.setSelected(true);
		rptSummaryConnections.setSelected(true);
		rptSummaryStats.setSelected(true);
		rptSummaryOmitEmpty.setSelected(true);
		rptSummaryFilter.setSelected(false);
		rptXrefColours.setSelected(true);
		rptXrefIcons.setSelected(true);
		rptMissingDescription.setSelected(true);
		rptMissingLinks.setSelected(true);
		rptMissingCnName.setSelected(false);
		rptMissingTags.setSelected(true);
		// The threshold starts at 1, so by the spinner's tooltip only connections with no tags
		// fall under it by default.
		rptMissingCnTagsSpinner.setValue(1);
		rptMissingStats.setSelected(true);
		
		// Enable/disable Connection spinner according to Tags choice
		
		rptMissingTags.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (rptMissingTags.isSelected()) {
					rptMissingCnTagsSpinner.setEnabled(true);
				} else {
					rptMissingCnTagsSpinner.setEnabled(false);
				}					
			}
		});
		
		// Summary Report data group
		
		JPanel summaryPanel1 = new JPanel(flowLayout);
		
		summaryPanel1.add(rptSummaryIntro);
	    summaryPanel1.add(rptSummaryDescription);
	    summaryPanel1.add(rptSummaryUntimed);
	    summaryPanel1.add(rptSummaryLinks);
	    summaryPanel1.add(rptSummaryTags);
	    summaryPanel1.add(rptSummaryIcons);
	    summaryPanel1.add(rptSummaryTlEventList);
	    summaryPanel1.add(rptSummaryConnections);
		
	    JPanel summaryPanel2 = new JPanel(flowLayout);
	    
	    summaryPanel2.add(rptSummaryStats);
	    summaryPanel2.add(rptSummaryOmitEmpty);
	    summaryPanel2.add(rptSummaryFilter);
		
	    // Two flow rows sit in a one-column grid, so both rows get the same height.
	    JPanel summaryPanel = new JPanel(new GridLayout(2,1));
		TitledBorder summaryTitle = new TitledBorder(contentBorder, 
		                                             "Summary Report Content", 
		                                             TitledBorder.LEFT, TitledBorder.TOP);	
		summaryPanel.setBorder(summaryTitle);
		summaryPanel.add(summaryPanel1);
		summaryPanel.add(summaryPanel2);
				
		// Cross-Reference Report data group
		
		JPanel xRefPanel = new JPanel(flowLayout);
		TitledBorder xRefTitle = new TitledBorder(contentBorder, 
                                                  "Cross-Reference Report Content", 
                                                  TitledBorder.LEFT, TitledBorder.TOP);
		xRefPanel.setBorder(xRefTitle);
		
		xRefPanel.add(rptXrefColours);
		xRefPanel.add(rptXrefIcons);
		
		// Missing MetaData Report data group
	    
		JPanel missingPanel = new JPanel(flowLayout);
		TitledBorder missingTitle = new TitledBorder(contentBorder, 
                                                     "Missing Data Report Content", 
                                                     TitledBorder.LEFT, TitledBorder.TOP);
		missingPanel.setBorder(missingTitle);
	    missingPanel.add(rptMissingDescription);
	    missingPanel.add(rptMissingLinks);
	    missingPanel.add(rptMissingTags);
	    missingPanel.add(rptMissingCnNameLabel);
	    missingPanel.add(rptMissingCnName);
	    missingPanel.add(rptMissingCnTagsLabel);
	    missingPanel.add(rptMissingCnTagsSpinner);
	    missingPanel.add(rptMissingStats);
	    
		Box reportsPanel = Box.createVerticalBox();
		reportsPanel.add(summaryPanel);
		reportsPanel.add(xRefPanel);
		reportsPanel.add(missingPanel);
		
		// ===== Tab pane buttons panel and listeners =====

		buttonOK.setActionCommand("OKButton");
		buttonOK.setToolTipText("Apply the preferences and close window");
		buttonOK.setPreferredSize(new Dimension(100,20));
		
		buttonCancel.setActionCommand("CancelButton");
		buttonCancel.setToolTipText("Cancel all changes in all tabs");
		buttonCancel.setPreferredSize(new Dimension(100,20));
		
		buttonApply.setActionCommand("ApplyButton");
		buttonApply.setToolTipText("Apply the preferences and leave window open");
		buttonApply.setPreferredSize(new Dimension(100,20));
		
		buttonDefaults.setActionCommand("DefaultsButton");
		buttonDefaults.setToolTipText("Reset the fields to the defaults; OK or Apply applies them");
		buttonDefaults.setPreferredSize(new Dimension(100,20));
		
		buttonOK.addActionListener(this);
		buttonCancel.addActionListener(this);
		buttonApply.addActionListener(this);
		buttonDefaults.addActionListener(this);
		
		// ===== Set tabbed pane content and add to window content, then pack dialog. =====
		
		JPanel buttonsPanel = new JPanel();
		buttonsPanel.add(buttonOK);
		buttonsPanel.add(buttonCancel);
		buttonsPanel.add(buttonApply);
		buttonsPanel.add(buttonDefaults);
		
		tabbedPane.addTab("Files",                null, filesPanel,           "Input/Output file settings");
		tabbedPane.addTab("Graphics General",     null, graphicsPanel,        "General Settings for graphics");
		tabbedPane.addTab("Color Palette",        null, palettePanel,         "Color Palette for graphics");
		tabbedPane.addTab("Events",               null, eventsPanel,          "Settings for events");
		tabbedPane.addTab("Connections",          null, connectionsPanel,     "Settings for connections");
		tabbedPane.addTab("Reports",              null, reportsPanel,         "Settings for Reports");
		
		tabbedPane.setBorder(new EmptyBorder(10,10,10,10));	
		
		// Set default values and copy them to the newX fields
		
		setFieldsToDefaults();
		setNewsFromFields();
		
		// Set preferences window content and size

		add(tabbedPane,"Center");
		// The "Center" and "South" names place the tabs above the button row in the content pane's
		// default BorderLayout. pack then sizes the window to the preferred sizes of its contents.
		add(buttonsPanel,"South");
		setTitle("Preferences");
		pack();
	}

	// ===== Action Listener for the font fields and the OK, Apply and Cancel buttons =====
	
	@Override
	public void actionPerformed(ActionEvent e) {

		String cmd = e.getActionCommand();			// get commands associated with this event
													// Values are set in action commands when
													// appropriate objects are created.
		switch(cmd) {

		case "ObjectBox":
			
			// Selecting another item loads that item's edited typeface into the widgets. For
			// example, choosing Timeline Ages (index 2) shows SansSerif at size 10, which is size
			// box index 2, with neither bold nor italic.
			tfCurrentObject = generalFontObjectBox.getSelectedIndex();
			
			// Set fields in tab pane to new current values
			
			Typeface tfCurrentTypeface = tfCurrentTypefaces[tfCurrentObject];
			// Style first: the font and size boxes fire FontsBox and SizeBox, which read the style boxes
			generalBoldBox.setSelected(tfCurrentTypeface.isBold());
			generalItalicBox.setSelected(tfCurrentTypeface.isItalic());
			// Both lookups fall back to index 0. Setting the font box fires FontsBox, so a font
			// missing from the list is written into the edited typeface at once as the first
			// family.
			int fontIdx = getIndexOfItem(generalFontsBox,tfCurrentTypeface.getFontAsString()); 
			generalFontsBox.setSelectedIndex(fontIdx);
			int sizeIdx = getIndexOfItem(generalSizeBox,String.valueOf(tfCurrentTypeface.getSize()));
			generalSizeBox.setSelectedIndex(sizeIdx);
			generalFontSample.setFont(tfCurrentTypeface.getTypefaceAsFont());
		break;
		
		case "FontsBox":
		case "SizeBox":
		case "BoldBox":
		case "ItalicBox":
			
			// Any font widget change rebuilds the whole typeface for the selected item from all
			// four widgets and puts it into that item's slot. The Typeface previously there, which
			// tfNewTypefaces may share, is left unchanged. The box indexes map into fonts and
			// fontSizes because the boxes were built from those arrays in the same order.
			tfCurrentObject = generalFontObjectBox.getSelectedIndex();
			// The size string is parsed back to an int. For example, size box index 4 gives "12"
			// and so size 12.
			Typeface tmp = new Typeface(fonts[generalFontsBox.getSelectedIndex()],
					                    Integer.valueOf(fontSizes[generalSizeBox.getSelectedIndex()]),
					                    generalBoldBox.isSelected(),
					                    generalItalicBox.isSelected());
			tfCurrentTypefaces[tfCurrentObject] = tmp;
			generalFontSample.setFont(tmp.getTypefaceAsFont());
		break;
		
		// Any other listened-to action is one of the buttons pressed
		
		case "OKButton":
		case "ApplyButton":
			
			try {
				
				// Applying comes first, so the range, pan limits and repaints below read the new
				// values through the getters.
				setNewsFromFields();
				
				ourGUI.setRange();						  // update time range on X-Axis	
				ourGUI.panLimits();                       // update timePanel limits in ScrollPane
				
				TimePanel ourTimePanel = ourGUI.getTimePanel();
				
				// The redraw and the unsaved mark happen only when a time panel exists. Without
				// one, the values are still applied.
				if (ourTimePanel != null) {
					ourGUI.getXAxis().revalidate();
					ourGUI.getXAxis().repaint();
					ourTimePanel.revalidate();
					ourTimePanel.repaint();
					
				    if (newSavePrefsChoice) ourGUI.setFileSaved(false);		// mark file as not saved, but only if save prefs requested
				}
				
				// OK and Apply share every step. Only OK hides the window afterwards, and only if
				// nothing was thrown before this line.
				if (cmd.equals("OKButton")) this.setVisible(false);
				
			} catch (Throwable unforeseen) {
				JOptionPane.showMessageDialog(prefsFrame,
						"Unhandled Error!\n" + ourGUI.displayError(unforeseen));
			}

		break;
		
		case "CancelButton":
			// Rewrites every widget from the applied values and undoes palette edits and colour
			// renames before hiding the window.
			setFieldsFromCurrent();
			this.setVisible(false);
		break;
		
		case "DefaultsButton":
			// Only the widgets are reset. Nothing is applied until OK or Apply, and Cancel would
			// bring back the applied values.
			setFieldsToDefaults();
		break;
		
		default:
			// Reached only if a component using this listener carries an action command not
			// handled above.
			JOptionPane.showMessageDialog(prefsFrame,
					"Preferences listener called with unexpected action command " +
					cmd);
		break;
		}
	}
	
	// ===== Command handler when edit button pressed=====
	private void editActions() {

		// The old name is read before the editor opens, so the rename can be pushed to every item
		// using the colour and logged for Cancel. The null check covers an editor that produced no
		// result, in which case nothing changes.
		String oldName = paletteColorPanel.getSelectedColorName();
		PaletteEditor editor = new PaletteEditor(prefsFrame,
				                                 newPalette,
			                                     oldName,
			                                     paletteColorPanel.getSelectedPaletteColor(),
			                                     false);
		if (editor.getResult() != null && editor.getResult().equals("OK")) {
			Color newColor = editor.getResultColor();
			String newName = editor.getResultName();
			if (newColor.equals(ourGUI.getTimePanel().getGraphicBackground())) {
					JOptionPane.showMessageDialog(prefsFrame,
						"Preferences color " +
						newName +
						" is the same as the graphics background, so will not be visible.");
			}
			if (newColor.equals(ourGUI.getTimePanel().getExportBackground())) {
				JOptionPane.showMessageDialog(prefsFrame,
					"Preferences color " +
					newName +
					" is the same as the export background, so will not be visible.");
			}
			PaletteColor newPC = new PaletteColor(newName,newColor);
			// The new colour replaces the entry at the selected table index. The palette is then
			// resorted, since a new name can change its position.
			newPalette.replaceColorInPalette(newPC,paletteColorPanel.getSelectedColorIndex());
			newPalette.sortPalette();
			paletteColorPanel.updatePaletteTable(newPalette,true,newName);
			// Items are renamed immediately, before any Apply, and the pair logged next lets
			// setFieldsFromCurrent rename them back. An unchanged name still adds a pair, which
			// undoes as a rename of the name to itself.
			renameColor(oldName, newName);
			colorRenames.add(new String[] {oldName, newName});
		}
	}
	
	// ===== Rename a colour in the items that use it =====
	private void renameColor(String oldName, String newName) {
			
			// Rename the colour in any events and timeline segments using it
	
			EventData ourEventData = ourGUI.getInput().getEventData();
			// Every exact name match is replaced: the event colour, the four segment colours of
			// each timeline that has a segment list, and each connection colour. Calling this with
			// the two names swapped reverses a rename, which setFieldsFromCurrent uses.
			for (int i=0; i<ourEventData.getTotalNumberOfEvents(); i++) {
				if (ourEventData.getEventByIndex(i).getColor().equals(oldName)) {
					ourEventData.getEventByIndex(i).setColor(newName);
				}
				if (ourEventData.getEventByIndex(i).getEventType().equals(CommonData.EventType.TIMELINE) &&
				    ourEventData.getEventByIndex(i).getTlSegmentList() != null) {
						SegmentList ourSegmentList = ourEventData.getEventByIndex(i).getTlSegmentList();
						for (int j=0; j<ourSegmentList.getNumberOfSegments(); j++) {
							if (ourSegmentList.getASegment(j).getColorFG().equals(oldName)) {
								ourSegmentList.getASegment(j).setColorFG(newName);
							}
							if (ourSegmentList.getASegment(j).getColorOuterStart().equals(oldName)) {
								ourSegmentList.getASegment(j).setColorOuterStart(newName);
							}
							if (ourSegmentList.getASegment(j).getColorOuterEnd().equals(oldName)) {
								ourSegmentList.getASegment(j).setColorOuterEnd(newName);
							}
							if (ourSegmentList.getASegment(j).getColorInner().equals(oldName)) {
								ourSegmentList.getASegment(j).setColorInner(newName);
							}
						}
				}
			}
			
			// Update any connections using this colour
			
			ConnectionData ourConnections = ourGUI.getInput().getConnections();
			for (int i=0; i<ourConnections.getNumberOfConnections(); i++) {
				if (ourConnections.getConnection(i).getColor().equals(oldName)) {
					ourConnections.getConnection(i).setColor(newName);
				}
			}		
	}
	
	// ===== Update the stored preference values from the settings fields. =====
	
	private void setNewsFromFields() {
		// Copies every widget into its applied field, and the getters, toJSON and Cancel all read
		// the result. Font metrics are recomputed for all seven typefaces on each call. oldPalette
		// is replaced by a fresh copy of the live palette and the rename log is cleared, so a
		// later Cancel returns to this point.
		newLogAll = logAllButton.isSelected();
		newLogToConsole = logToConsoleBox.isSelected();
		newSavePrefsChoice = savePrefsBox.isSelected();
		newIconsPath = iconsDirField.getText();
		
		// References are copied, so afterwards each applied slot and its edited slot share one
		// Typeface until the next edit of that item replaces the edited slot.
		System.arraycopy(tfCurrentTypefaces, 0, tfNewTypefaces, 0, tfNewTypefaces.length);
		tfNewObject = tfCurrentObject;
		
		for (int i=0; i<tfNewTypefaces.length; i++) {
			// getFontMetrics is this window's own Component method. The metrics are stored in each
			// Typeface for the get...Metrics methods to return.
			FontMetrics metrics = getFontMetrics(tfNewTypefaces[i].getTypefaceAsFont());
			tfNewTypefaces[i].setMetrics(metrics);
		}
		
		// These casts need Integer values, which the int-based SpinnerNumberModels hold.
		newMarginLeft = (Integer) spinnerMarginLeft.getValue();
		newMarginRight = (Integer) spinnerMarginRight.getValue();
		newMarginTop = (Integer) spinnerMarginTop.getValue();
		newMarginBottom = (Integer) spinnerMarginBottom.getValue();
		newMarginInner = (Integer) spinnerTextMarginInner.getValue();
		newShowRowNos = showRowNosBox.isSelected();
		newOptimiseRows = optimiseRowsBox.isSelected();
		newRowMinXGap = (Integer) spinnerRowMinXGap.getValue();
		newRowMinYGap = (Integer) spinnerRowMinYGap.getValue();
		
		oldPalette = newPalette.copyPalette();
		colorRenames.clear();
		
		newTlThickness = (Integer) spinnerTlThickness.getValue();
		newTlShowAgesChoice = tlShowAgesBox.isSelected();
		newEvThickness = (Integer) spinnerEvThickness.getValue();
		newStackEvents = stackEventsBox.isSelected();
		
		newWaveAmplitude =  (Integer) spinnerWaveAmp.getValue();
		newWaveLength = (Integer) spinnerWaveLength.getValue();
		newHelixAmplitude = (Integer) spinnerHelixAmp.getValue();
		newHelixPitch = (Integer) spinnerHelixPitch.getValue();
		
		newDotMark = (Integer) spinnerDotMark.getValue();
		newDotGap = (Integer) spinnerDotGap.getValue();
		newDashMark = (Integer) spinnerDashMark.getValue();
		newDashGap = (Integer) spinnerDashGap.getValue();
		newDotDashMark1 = (Integer) spinnerDotDashMark1.getValue();
		newDotDashGap1 = (Integer) spinnerDotDashGap1.getValue();
		newDotDashMark2 = (Integer) spinnerDotDashMark2.getValue();
		newDotDashGap2 = (Integer) spinnerDotDashGap2.getValue();

		newArrowLength = (Integer) spinnerArrowLength.getValue();
		newArrowTail = (Integer) spinnerArrowTail.getValue();
		newArrowWidth = (Integer) spinnerArrowWidth.getValue();
		
		newBezCurveChoice = bezCheckBox.isSelected();
		// These casts need the field values to be Doubles.
		newBezCtrlX = (Double) bezCtrlXField.getValue();
		newBezCtrlY = (Double) bezCtrlYField.getValue();
		
		newSummaryIntro = rptSummaryIntro.isSelected();
		newSummaryDescription = rptSummaryDescription.isSelected();
		newSummaryUntimed = rptSummaryUntimed.isSelected();
		newSummaryLinks = rptSummaryLinks.isSelected();
		newSummaryTags = rptSummaryTags.isSelected();
		newSummaryIcons = rptSummaryIcons.isSelected();
		newSummaryTlEventList = rptSummaryTlEventList.isSelected();
		newSummaryConnections = rptSummaryConnections.isSelected();
		newSummaryStats = rptSummaryStats.isSelected();
		newSummaryOmitEmpty = rptSummaryOmitEmpty.isSelected();
		newSummaryFilter = rptSummaryFilter.isSelected();
		newXrefColours = rptXrefColours.isSelected();
		newXrefIcons = rptXrefIcons.isSelected();
		newMissingDescription = rptMissingDescription.isSelected();
		newMissingLinks = rptMissingLinks.isSelected();
		newMissingTags = rptMissingTags.isSelected();
		newMissingCnName = rptMissingCnName.isSelected();
		newMissingCnTags = (Integer) rptMissingCnTagsSpinner.getValue();
		newMissingStats = rptMissingStats.isSelected();
		
	}
	
	// ===== Set tab panel field values to default values. =====
	
	private void setFieldsToDefaults() {
		// Only the widgets change here, and the applied values wait for setNewsFromFields. The
		// palette is replaced by a copy of defaultPalette, while oldPalette keeps the last applied
		// copy for Cancel.
		savePrefsBox.setSelected(true);
		
		// Files Tab
		
		savePrefsBox.setSelected(true);
		iconsDirField.setText("");

		// Copy the stored typefaces back to the current ones

		System.arraycopy(tfNewTypefaces, 0, tfCurrentTypefaces, 0, tfNewTypefaces.length);
		// setFontFields repeats the array copy and then selects the stored object and its font,
		// size and style in the widgets.
		setFontFields();
		
		// Graphics Tab
		
		spinnerMarginLeft.setValue(defaultMargin);
		spinnerMarginRight.setValue(defaultMargin);
		spinnerMarginTop.setValue(defaultMargin);
		spinnerMarginBottom.setValue(defaultMargin);
		spinnerTextMarginInner.setValue(defaultMarginInner);
		showRowNosBox.setSelected(true);
		optimiseRowsBox.setSelected(true);
		spinnerRowMinXGap.setValue(1);
		spinnerRowMinYGap.setValue(5);
		
		resetPalette();
		
		spinnerTlThickness.setValue(defaultLineThickness);
			
		tlShowAgesBox.setSelected(true);
		spinnerEvThickness.setValue(defaultLineThickness);
		stackEventsBox.setSelected(true);
		
		spinnerWaveAmp.setValue(defaultWaveAmplitude);
		spinnerWaveLength.setValue(defaultWaveLength);
		
		spinnerHelixAmp.setValue(defaultHelixAmplitude);
		spinnerHelixPitch.setValue(defaultHelixPitch);
		
		// Curved lines are off by default. curveBoxLogic() below then sets the enablement of the
		// control point fields to match.
		bezCheckBox.setSelected(false);
		spinnerArrowLength.setValue(defaultArrowLength);
		spinnerArrowTail.setValue(defaultArrowTail);
		spinnerArrowWidth.setValue(defaultArrowWidth);
		// The checkbox's ItemListener already calls curveBoxLogic(), but only when the state
		// actually changes. This explicit call keeps the control point fields in step when the
		// box was already off.
		curveBoxLogic();
		bezCtrlXField.setValue(defaultBezCtrlX);
		bezCtrlYField.setValue(defaultBezCtrlY);
		
		// Reports Tab
	
		rptSummaryIntro.setSelected(true);
		rptSummaryDescription.setSelected(true);
		rptSummaryUntimed.setSelected(true);
		rptSummaryLinks.setSelected(true);
		rptSummaryTags.setSelected(true);
		rptSummaryIcons.setSelected(true);
		rptSummaryTlEventList.setSelected(true);
		rptSummaryConnections.setSelected(true);
		rptSummaryStats.setSelected(true);
		rptSummaryOmitEmpty.setSelected(true);
		rptSummaryFilter.setSelected(false);
		rptXrefColours.setSelected(true);
		rptXrefIcons.setSelected(true);
		rptMissingDescription.setSelected(true);
		rptMissingLinks.setSelected(true);
		rptMissingCnName.setSelected(false);
		rptMissingTags.setSelected(true);
		rptMissingCnTagsSpinner.setValue(1);
		rptMissingStats.setSelected(true);
	}
	
	// ===== Set tab panel field values from last saved values in setNewsFromFields(). =====
	
	private void setFieldsFromCurrent() {

		// Files Tab
		
		savePrefsBox.setSelected(newSavePrefsChoice);
		// Each radio button is set from newLogAll, one to true and the other to false, so the
		// group shows the applied choice.
		logAllButton.setSelected(newLogAll);
		logErrorsButton.setSelected(!newLogAll);
		logToConsoleBox.setSelected(newLogToConsole);
		iconsDirField.setText(newIconsPath);

		System.arraycopy(tfNewTypefaces, 0, tfCurrentTypefaces, 0, tfNewTypefaces.length);
		// This also reselects the item that was selected when preferences were last applied, held
		// in tfNewObject.
		setFontFields();
		
		spinnerMarginLeft.setValue(newMarginLeft);
		spinnerMarginRight.setValue(newMarginRight);
		spinnerMarginTop.setValue(newMarginTop);
		spinnerMarginBottom.setValue(newMarginBottom);
		spinnerTextMarginInner.setValue(newMarginInner);
		showRowNosBox.setSelected(newShowRowNos);
		optimiseRowsBox.setSelected(newOptimiseRows);
		spinnerRowMinXGap.setValue(newRowMinXGap);
		spinnerRowMinYGap.setValue(newRowMinYGap);
		
		// Edits made since the last apply are discarded, and the items get back the colour names
		// they had then. A fresh copy is taken so that later edits cannot alter oldPalette, which
		// stays the point Cancel returns to.
		newPalette = oldPalette.copyPalette();
		// Renames are undone newest first, so chains unwind in the right order. For example, after
		// Red was renamed to Crimson and then Crimson to Scarlet, items first go from Scarlet to
		// Crimson and then from Crimson to Red.
		for (int i = colorRenames.size() - 1; i >= 0; i--)
			renameColor(colorRenames.get(i)[1], colorRenames.get(i)[0]);
		colorRenames.clear();
		paletteColorPanel.updatePaletteTable(newPalette,true,"");
		paletteColorPanel.updatePaletteTable(newPalette,true,"");
		
		spinnerTlThickness.setValue(newTlThickness);
			
		tlShowAgesBox.setSelected(newTlShowAgesChoice);
		spinnerEvThickness.setValue(newEvThickness);
		stackEventsBox.setSelected(newStackEvents);
		
		spinnerWaveAmp.setValue(newWaveAmplitude);
		spinnerWaveLength.setValue(newWaveLength);
		
		spinnerHelixAmp.setValue(newHelixAmplitude);
		spinnerHelixPitch.setValue(newHelixPitch);
		
		spinnerDotMark.setValue(newDotMark);
		spinnerDotGap.setValue(newDotGap);
		spinnerDashMark.setValue(newDashMark);
		spinnerDashGap.setValue(newDashGap);
		spinnerDotDashMark1.setValue(newDotDashMark1);
		spinnerDotDashGap1.setValue(newDotDashGap1);
		spinnerDotDashMark2.setValue(newDotDashMark2);
		spinnerDotDashGap2.setValue(newDotDashGap2);
		
		bezCheckBox.setSelected(newBezCurveChoice);
		spinnerArrowLength.setValue(newArrowLength);
		spinnerArrowTail.setValue(newArrowTail);
		spinnerArrowWidth.setValue(newArrowWidth);
		curveBoxLogic();
		bezCtrlXField.setValue(newBezCtrlX);
		bezCtrlYField.setValue(newBezCtrlY);

		rptSummaryIntro.setSelected(newSummaryIntro);
	    rptSummaryDescription.setSelected(newSummaryDescription);
	    rptSummaryUntimed.setSelected(newSummaryUntimed);
	    rptSummaryLinks.setSelected(newSummaryLinks);
	    rptSummaryTags.setSelected(newSummaryTags);
	    rptSummaryIcons.setSelected(newSummaryIcons);
	    rptSummaryTlEventList.setSelected(newSummaryTlEventList);
	    rptSummaryConnections.setSelected(newSummaryConnections);
	    rptSummaryStats.setSelected(newSummaryStats);
	    rptSummaryOmitEmpty.setSelected(newSummaryOmitEmpty);
	    rptSummaryFilter.setSelected(newSummaryFilter);
	    rptXrefColours.setSelected(newXrefColours);
	    rptXrefIcons.setSelected(newXrefIcons);
	    rptMissingDescription.setSelected(newMissingDescription);
	    rptMissingLinks.setSelected(newMissingLinks);
	    rptMissingCnName.setSelected(newMissingCnName);
	    rptMissingTags.setSelected(newMissingTags);
	    rptMissingCnTagsSpinner.setValue(newMissingCnTags);
	    rptMissingStats.setSelected(newMissingStats);
		
	}
	
	// =====	Get the index of a string in a combo box =====
	
	private int getIndexOfItem(JComboBox<String> box, String item) {
		// Linear search by equals in which the first match wins. No match gives 0, the same as a
		// match on the first item, so callers cannot tell the two apart.
		int idx = 0;								// return first entry if not found
		for (int i=0;i<box.getItemCount();i++) {
			if (box.getItemAt(i).equals(item)) {
				idx = i;
				break;
			}
		}
		return idx;
	}
	
	/**
	 * The same search over a plain array, used with fonts. An unknown family name gives index 0.
	 */
	private int getIndexOfString(String[] names, String value) {
		int idx = 0;								// return first entry if not found
		for (int i=0;i<names.length;i++) {
			if (names[i].equals(value)) {
				idx = i;
				break;
			}
		}
		return idx;
	}

	/**
	 * Converts the size to a string before searching. For example, 14 becomes "14" and gives index
	 * 5, while 15 finds nothing and gives 0, the entry "8".
	 */
	private int getIndexOfSize(String[] sizes, int value) {
		int idx = 0;								// return first entry if not found
		String size = String.valueOf(value);
		for (int i=0;i<sizes.length;i++) {
			if (sizes[i].equals(size)) {
				idx = i;
				break;
			}
		}
		return idx;
	}

	// =====	Logic to set Connections: Bezier Curves GUI =====
	
	private void curveBoxLogic() {
		// Enable the control point fields only if the box is selected
		if (!bezCheckBox.isSelected()) {	
			bezCtrlXField.setEnabled(false);
			bezCtrlYField.setEnabled(false);
		} else {
			bezCtrlXField.setEnabled(true);
			bezCtrlYField.setEnabled(true);
		} 
	}
	
	// =====	Set all preferences to default values =====
	
	public void resetToDefaults() {
		// Public entry for a full reset: the widgets are set to defaults and then applied, so the
		// getters return the defaults at once without OK or Apply. It does not redraw anything
		// itself.
		setFieldsToDefaults();
		setNewsFromFields();
	}

	// =====	Initialise a default palette =====
	
	private void initDefaultPalette() {
		// Builds the fixed starting palette of twelve colours. Eight are named Java colours, and
		// four are segment colours stored under the default segment names with explicit RGBA
		// values, two of them with alpha 200. The palette is sorted once at the end, so its final
		// order comes from sortPalette rather than from the add order.
		defaultPalette = new Palette();
		Color newColor;
		String newName;
		
		newColor = Color.GRAY;
		newName = "A missing";
		defaultPalette.addColorToPalette(new PaletteColor(newName,newColor));
		
		newColor = Color.RED;
		newName = "Red";
		defaultPalette.addColorToPalette(new PaletteColor(newName,newColor));
		
		newColor = Color.BLACK;
		newName = "Black";
		defaultPalette.addColorToPalette(new PaletteColor(newName,newColor));
		
		newColor = Color.GREEN;
		newName = "Green";
		defaultPalette.addColorToPalette(new PaletteColor(newName,newColor));
		
		newColor = Color.BLUE;
		newName = "Blue";
		defaultPalette.addColorToPalette(new PaletteColor(newName,newColor));
			
		newColor = Color.DARK_GRAY;
		newName = "Dark Gray";
		defaultPalette.addColorToPalette(new PaletteColor(newName,newColor));
			
		newColor = Color.LIGHT_GRAY;
		newName = "Light Gray";
		defaultPalette.addColorToPalette(new PaletteColor(newName,newColor));
		
		newColor = Color.ORANGE;
		newName = "Orange";
		defaultPalette.addColorToPalette(new PaletteColor(newName,newColor));	
				
		newColor = new Color(0,0,0,255);
		newName = defaultSegFG;
		defaultPalette.addColorToPalette(new PaletteColor(newName,newColor));
		
		newColor = new Color(100,100,100,200);
		newName = defaultSegBGouterStart;
		defaultPalette.addColorToPalette(new PaletteColor(newName,newColor));
		
		newColor = new Color(200,200,200,200);
		newName = defaultSegBGouterEnd;
		defaultPalette.addColorToPalette(new PaletteColor(newName,newColor));
		
		newColor = new Color(230,230,230,255);
		newName = defaultBGinner;
		defaultPalette.addColorToPalette(new PaletteColor(newName,newColor));
		
		defaultPalette.sortPalette();
	}

	// =====	Reset new palette to the default =====
	
	public void resetPalette() {
		// Replaces the live palette with a fresh copy, so edits never reach defaultPalette. The
		// table is refreshed only once paletteColorPanel exists, which is not the case during the
		// constructor's first call.
		newPalette = defaultPalette.copyPalette();
		if (paletteColorPanel !=null)
		paletteColorPanel.updatePaletteTable(newPalette,true,"");
	}
	
	// =====	New palette is empty to accept a palette from a file =====
	
	public void createEmptyPalette() {
		// First step of loading a palette. The table and oldPalette are not touched here, so
		// updatePaletteAfterRead must follow once entries have been added through getPalette.
		newPalette = new Palette();
	}
	
	// =====	Get the new palette, e.g. to add an entry to it =====
	
	public Palette getPalette() {
		// Returns the live object, not a copy, so the caller's additions go straight into the
		// palette being edited. toJSON also writes this palette rather than the last applied one.
		return newPalette;
	}
	
	// =====	Update the palette table with the new palette =====
	
	public void updatePaletteAfterRead() {
		// Finishes a load: the palette is sorted and shown, then becomes the Cancel point with an
		// empty rename log, so Cancel returns to the loaded palette rather than to earlier edits.
		newPalette.sortPalette();
		paletteColorPanel.updatePaletteTable(newPalette,true,"");
		oldPalette = newPalette.copyPalette();
		colorRenames.clear();
	}
	
	// =====	Set font fields in tab pane from the stored typefaces =====
	
	public void setFontFields() {
		// the stored typefaces become the ones edited, so OK or Apply keeps those read from a file
		System.arraycopy(tfNewTypefaces, 0, tfCurrentTypefaces, 0, tfNewTypefaces.length);
		// The stored object index is restored first. Selecting it in the object box fires
		// ObjectBox, which loads that item's typeface into the widgets, and the lines below then
		// set the same values again from tfNewTypefaces.
		tfCurrentObject = tfNewObject;
		
		generalFontObjectBox.setSelectedIndex(tfCurrentObject);	
		
		String tmpFont = tfNewTypefaces[tfCurrentObject].getFontAsString();
		int tmpFontIdx = getIndexOfString(fonts, tmpFont);
		generalFontsBox.setSelectedIndex(tmpFontIdx);
		
		int tmpSize = tfNewTypefaces[tfCurrentObject].getSize();
		int tmpSizeIdx = getIndexOfSize(fontSizes, tmpSize);
		generalSizeBox.setSelectedIndex(tmpSizeIdx);
		
		generalBoldBox.setSelected(tfNewTypefaces[tfCurrentObject].isBold());
		generalItalicBox.setSelected(tfNewTypefaces[tfCurrentObject].isItalic());
	}
	
	// ===== Get Files tab preference fields ===== 
	
	public boolean getLogChoice() {return newLogAll;}
	public boolean getLogToConsole() {return newLogToConsole;}
	public boolean getSavePrefsChoice() { return newSavePrefsChoice; }
	/**
	 * Setters write both the applied field and the widget, so the new value is live at once and a
	 * later Cancel keeps it instead of reverting it.
	 */
	public void setSavePrefsChoice(boolean choice) { newSavePrefsChoice = choice; savePrefsBox.setSelected(choice); }
	public String getIconsPath() {return newIconsPath;}
	public void setIconsPath(String path) {newIconsPath = path; iconsDirField.setText(path); }
		
	// ===== Get Graphics preference fields =====

	public void setMarginLeft(int m) {				 newMarginLeft = m; spinnerMarginLeft.setValue(m); }
	public int getMarginLeft() {return newMarginLeft;}
	public void setMarginRight(int m) {newMarginRight = m; spinnerMarginRight.setValue(m); }
	public int getMarginRight() {return newMarginRight;}
	public void setMarginTop(int m) {newMarginTop = m; spinnerMarginTop.setValue(m); }
	public int getMarginTop() {return newMarginTop;}
	public void setMarginBottom(int m) {newMarginBottom = m; spinnerMarginBottom.setValue(m); }
	public int getMarginBottom() {return newMarginBottom;}
	public void setMarginInner(int m) {newMarginInner = m; spinnerTextMarginInner.setValue(m); }
	public int getMarginInner() {return newMarginInner;}
	public boolean getShowRowNosChoice() { return newShowRowNos; }
	public boolean getOptimiseRowsChoice() { return newOptimiseRows; }	
	public int getRowMinXGap() { return newRowMinXGap; }
	public int getRowMinYGap() { return newRowMinYGap; }
	/**
	 * Sets all four row preferences together, each applied value along with its widget.
	 */
	public void setRowPreferences(boolean show, boolean optimise, int minXGap, int minYGap) {
		newShowRowNos = show; showRowNosBox.setSelected(show);
		newOptimiseRows = optimise; optimiseRowsBox.setSelected(optimise);
		newRowMinXGap = minXGap; spinnerRowMinXGap.setValue(minXGap);
		newRowMinYGap = minYGap; spinnerRowMinYGap.setValue(minYGap);
	}

	// ===== Get Events preference fields =====

	public int getTimelineThickness() {return newTlThickness;}
	public void setTimelineThickness(int th) {newTlThickness = th; spinnerTlThickness.setValue(th); }
	public boolean getTimelineShowAgesChoice() {return newTlShowAgesChoice;}
	public void setTimelineShowAgesChoice(boolean a) {newTlShowAgesChoice = a; tlShowAgesBox.setSelected(a); }
	public int getEventThickness() {return newEvThickness;}
	public void setEventThickness(int th) {newEvThickness = th; spinnerEvThickness.setValue(th); }
	public boolean getStackEvents() { return newStackEvents; }
	public void setStackEvents(boolean stack) {newStackEvents = stack; stackEventsBox.setSelected(stack); }
	
	// ===== Get wave and helix parameters for connections =====
	
	public int getWaveAmplitude() { return newWaveAmplitude; }
	public void setWaveAmplitude(int a) {newWaveAmplitude = a; spinnerWaveAmp.setValue(a); }
	public int getWaveLength() { return newWaveLength; }
	public void setWaveLength(int l) {newWaveLength = l; spinnerWaveLength.setValue(l); }
	public int getHelixAmplitude() { return newHelixAmplitude; }
	public void setHelixAmplitude(int a) {newHelixAmplitude = a; spinnerHelixAmp.setValue(a); }
	public int getHelixPitch() { return newHelixPitch; }
	public void setHelixPitch(int p) {newHelixPitch = p; spinnerHelixPitch.setValue(p); }
	
	// ----- Bezier control parameters ------
	
	public double getBezierCtrlX() {return newBezCtrlX;}
	public void setBezierCtrlX(double b) {newBezCtrlX = b; bezCtrlXField.setValue(b); }
	public double getBezierCtrlY() {return newBezCtrlY;}
	public void setBezierCtrlY(double b) {newBezCtrlY = b; bezCtrlYField.setValue(b); }
	public boolean getCurveConnectionsChoice() {return newBezCurveChoice;}
	/**
	 * Also sets the enablement of the control point fields directly, since the checkbox's item
	 * listener runs only when its state actually changes.
	 */
	public void setCurveConnectionsChoice(boolean c) {newBezCurveChoice = c; bezCheckBox.setSelected(c); curveBoxLogic();}
	
	// ----- Arrowhead parameters -----
	
	public int getArrowLength() { return newArrowLength; }
	public void setArrowLength(int length) {newArrowLength = length; spinnerArrowLength.setValue(length); }
	public int getArrowTail() { return newArrowTail; }
	public void setArrowTail(int tail) {newArrowTail = tail; spinnerArrowTail.setValue(tail); }
	public int getArrowWidth() { return newArrowWidth; }
	public void setArrowWidth(int width) {newArrowWidth = width; spinnerArrowWidth.setValue(width); }
	
	// ----- Dot-dash parameters -----
	
	public int getNewDotMark() { return newDotMark; }
	public void setNewDotMark(int dotMark) {newDotMark = dotMark; spinnerDotMark.setValue(dotMark); }
	public int getNewDotGap() { return newDotGap; }
	public void setNewDotGap(int dotGap) {newDotGap = dotGap; spinnerDotGap.setValue(dotGap); }
	
	public int getNewDashMark() { return newDashMark; }
	public void setNewDashMark(int dashMark) {newDashMark = dashMark; spinnerDashMark.setValue(dashMark); }
	public int getNewDashGap() { return newDashGap; }
	public void setNewDashGap(int dashGap) {newDashGap = dashGap; spinnerDashGap.setValue(dashGap); }
	
	public int getNewDotDashMark1() { return newDotDashMark1; }
	public void setNewDotDashMark1(int dotdashMark) {newDotDashMark1 = dotdashMark; spinnerDotDashMark1.setValue(dotdashMark); }
	public int getNewDotDashGap1() { return newDotDashGap1; }
	public void setNewDotDashGap1(int dotdashGap) {newDotDashGap1 = dotdashGap; spinnerDotDashGap1.setValue(dotdashGap); }
	public int getNewDotDashMark2() { return newDotDashMark2; }
	public void setNewDotDashMark2(int dotdashMark) {newDotDashMark2 = dotdashMark; spinnerDotDashMark2.setValue(dotdashMark); }	
	public int getNewDotDashGap2() { return newDotDashGap2; }
	public void setNewDotDashGap2(int dotdashGap) {newDotDashGap2 = dotdashGap; spinnerDotDashGap2.setValue(dotdashGap); }	
	
	// ===== Get font preference fields =====

	// ===== Get timeline names =====

	public Typeface getTlNameTypeface() {
		// Font getters return the applied typeface at their index. Metrics getters return whatever
		// the Typeface holds, and in this class metrics are computed only in the constructor and
		// in setNewsFromFields.
		return tfNewTypefaces[timelineNamesIdx];
	}
	
	public FontMetrics getTlNameMetrics() {
		return tfNewTypefaces[timelineNamesIdx].getMetrics();
	}
	
	/**
	 * Typeface setters replace the applied slot only. The widgets and tfCurrentTypefaces stay as
	 * they are until setFontFields copies the applied array into them, and metrics for the new
	 * object are not computed here.
	 */
	public void setTlNameTypeface(Typeface t) { tfNewTypefaces[timelineNamesIdx] = t; }
	
	// ===== Get timeline segments =====

	public Typeface getTlSegmentTypeface() {
		return tfNewTypefaces[timelineSegmentsIdx];
	}
	
	public FontMetrics getTlSegmentMetrics() {
		return tfNewTypefaces[timelineSegmentsIdx].getMetrics();
	}
	
	public void setTlSegmentTypeface(Typeface t) { tfNewTypefaces[timelineSegmentsIdx] = t; }
	
	// ===== Get timeline ages =====

	public Typeface getTlAgeTypeface() {
		return tfNewTypefaces[timelineAgesIdx];
	}
	
	public FontMetrics getTlAgeMetrics() {
		return tfNewTypefaces[timelineAgesIdx].getMetrics();
	}
	
	public void setTlAgeTypeface(Typeface t) { tfNewTypefaces[timelineAgesIdx] = t; }
	
	// ===== Get event names =====

	public Typeface getEventNameTypeface() {
		return tfNewTypefaces[eventNamesIdx];
	}
	
	public FontMetrics getEventNameMetrics() {
		return tfNewTypefaces[eventNamesIdx].getMetrics();
	}
	
	public void setEventNameTypeface(Typeface t) { tfNewTypefaces[eventNamesIdx] = t; }
	
	// ===== Get untimed event names =====

	public Typeface getUntimedNameTypeface() {
		return tfNewTypefaces[untimedIdx];
	}
	
	public FontMetrics getUntimedNameMetrics() {
		return tfNewTypefaces[untimedIdx].getMetrics();
	}
	
	public void setUntimedNameTypeface(Typeface t) { tfNewTypefaces[untimedIdx] = t; }
		
	// ===== Get connection names =====
	
	public Typeface getConnectionTypeface() {
		return tfNewTypefaces[connectionIdx];
	}
	
	public void setConnectionTypeface(Typeface t) { tfNewTypefaces[connectionIdx] = t; }
	
	// ===== Get time axis names =====
	
	public Typeface getTimeAxisTypeface() {
		return tfNewTypefaces[timeAxisIdx];
	}
	
	/**
	 * This connection metrics getter sits among the time axis methods but reads the connection
	 * slot, index 5.
	 */
	public FontMetrics getConnectionMetrics() {
		return tfNewTypefaces[connectionIdx].getMetrics();
	}
	
	public FontMetrics getTimeAxisMetrics() {
		return tfNewTypefaces[timeAxisIdx].getMetrics();
	}
	
	public void setTimeAxisTypeface(Typeface t) { tfNewTypefaces[timeAxisIdx] = t; }
	
	// ===== Get summary report fields =====

	public boolean getSummaryIntro() {return newSummaryIntro;}
	/**
	 * Report setters, like the others, write the applied field and its checkbox together.
	 */
	public void setSummaryIntro(boolean intro) {newSummaryIntro = intro; rptSummaryIntro.setSelected(intro);}

	public boolean getSummaryDescription() {return newSummaryDescription;}
	public void setSummaryDescription(boolean x) {newSummaryDescription = x; rptSummaryDescription.setSelected(x);}

	public boolean getSummaryUntimed() {return newSummaryUntimed;}
	public void setSummaryUntimed(boolean x) {newSummaryUntimed = x; rptSummaryUntimed.setSelected(x);}

	public boolean getSummaryLinks() {return newSummaryLinks;}
	public void setSummaryLinks(boolean x) {newSummaryLinks = x; rptSummaryLinks.setSelected(x);}

	public boolean getSummaryTags() {return newSummaryTags;}
	public void setSummaryTags(boolean x) {newSummaryTags = x; rptSummaryTags.setSelected(x);}

	public boolean getSummaryIcons() {return newSummaryIcons;}
	public void setSummaryIcons(boolean x) {newSummaryIcons = x; rptSummaryIcons.setSelected(x);}

	public boolean getSummaryTlEventList() {return newSummaryTlEventList;}
	public void setSummaryTlEventList(boolean x) {newSummaryTlEventList = x; rptSummaryTlEventList.setSelected(x);}

	public boolean getSummaryConnections() {return newSummaryConnections;}
	public void setSummaryConnections(boolean x) {newSummaryConnections = x; rptSummaryConnections.setSelected(x);}

	public boolean getSummaryStats() {return newSummaryStats;}
	public void setSummaryStats(boolean x) {newSummaryStats = x; rptSummaryStats.setSelected(x);}

	public boolean getSummaryOmitEmpty() {return newSummaryOmitEmpty;}
	public void setSummaryOmitEmpty(boolean x) {newSummaryOmitEmpty = x; rptSummaryOmitEmpty.setSelected(x);}

	public boolean getSummaryFilter() {return newSummaryFilter;}
	public void setSummaryFilter(boolean x) {newSummaryFilter = x; rptSummaryFilter.setSelected(x);}
	
	// ===== Get cross-Reference report fields =====

	public boolean getXrefColour() {return newXrefColours;}
	public void setXrefColours(boolean x) {newXrefColours = x; rptXrefColours.setSelected(x);}

	public boolean getXrefIcons() {return newXrefIcons;}
	public void setXrefIcons(boolean x) {newXrefIcons = x; rptXrefIcons.setSelected(x);}
	
	// ===== Get missing MetaData report fields =====

	public boolean getMissingDescription() {return newMissingDescription;}
	public void setMissingDescription(boolean x) {
		newMissingDescription = x;
		rptMissingDescription.setSelected(x);
	}

	public boolean getMissingLinks() {return newMissingLinks;}
	public void setMissingLinks(boolean x) {
		newMissingLinks = x;
		rptMissingLinks.setSelected(x);
	}

	public boolean getMissingTags() {return newMissingTags;}
	/**
	 * Besides the field and checkbox, this sets the threshold spinner's enablement directly, since
	 * the checkbox listener runs only when its state actually changes.
	 */
	public void setMissingTags(boolean x) {newMissingTags = x; rptMissingTags.setSelected(x);
	
	// set connection tags value spinner sensitivity
		if (x) {
			rptMissingCnTagsSpinner.setEnabled(true);
		} else {
			rptMissingCnTagsSpinner.setEnabled(false);
		}
	}

	public boolean getMissingCnName() {return newMissingCnName;}
	public void setMissingCnName(boolean name) {
		newMissingCnName = name;
		rptMissingCnName.setSelected(name);
	}

	public int getMissingCnTags() {return newMissingCnTags;}
	/**
	 * The threshold is stored as given and shown in the spinner.
	 */
	public void setMissingCnTags(int x) {
		newMissingCnTags = x;
		rptMissingCnTagsSpinner.setValue(x);
	}
	
	public boolean getMissingStats() {return newMissingStats;}
	public void setMissingStats(boolean x) {newMissingStats = x; rptMissingStats.setSelected(x);}

	/**
	 * Writes the settings to the JSON document if saving preferences is selected,
	 * ending with an array of the palette colours.
	 * @param writer the JSON writer to append the settings to
	 */
	public void toJSON(JSONWriter writer) {
		// When saving preferences is off, nothing at all is written and the settings key is absent
		// from the output. Otherwise one settings object holds one object per group, keyed as
		// below, followed by the palette array.
		if (getSavePrefsChoice()) {
			writer.key("settings").object();

			// Values come from the applied fields through the getters, so unapplied widget edits
			// are not saved. The palette written at the end, however, is the live one.
			writer.key("settingIconsPath").value(getIconsPath());

			writer.key("settingMargins").object()
			.key("left").value(getMarginLeft())
			.key("right").value(getMarginRight())
			.key("top").value(getMarginTop())
			.key("bottom").value(getMarginBottom())
			.key("inner").value(getMarginInner())
			.endObject();

			// Each font group writes the family, size, bold and italic of its typeface. The
			// timeline, event and connection groups add their other settings alongside.
			writer.key("settingTimeline").object()
			.key("font").value(getTlNameTypeface().getFontAsString())
			.key("size").value(getTlNameTypeface().getSize())
			.key("bold").value(getTlNameTypeface().isBold())
			.key("italic").value(getTlNameTypeface().isItalic())
			.key("thickness").value(getTimelineThickness())
			.key("showAges").value(getTimelineShowAgesChoice())
			.endObject();
			writer.key("settingSegment").object()
			.key("font").value(getTlSegmentTypeface().getFontAsString())
			.key("size").value(getTlSegmentTypeface().getSize())
			.key("bold").value(getTlSegmentTypeface().isBold())
			.key("italic").value(getTlSegmentTypeface().isItalic())
			.endObject();
			writer.key("settingAges").object()
			.key("font").value(getTlAgeTypeface().getFontAsString())
			.key("size").value(getTlAgeTypeface().getSize())
			.key("bold").value(getTlAgeTypeface().isBold())
			.key("italic").value(getTlAgeTypeface().isItalic())
			.endObject();
			writer.key("settingEvents").object()
			.key("font").value(getEventNameTypeface().getFontAsString())
			.key("size").value(getEventNameTypeface().getSize())
			.key("bold").value(getEventNameTypeface().isBold())
			.key("italic").value(getEventNameTypeface().isItalic())
			.key("thickness").value(getEventThickness())
			.key("stackEvents").value(getStackEvents())
			.endObject();
			writer.key("settingUntimedEvents").object()
			.key("font").value(getUntimedNameTypeface().getFontAsString())
			.key("size").value(getUntimedNameTypeface().getSize())
			.key("bold").value(getUntimedNameTypeface().isBold())
			.key("italic").value(getUntimedNameTypeface().isItalic())
			.endObject();
			writer.key("settingConnections").object()
			.key("font").value(getConnectionTypeface().getFontAsString())
			.key("size").value(getConnectionTypeface().getSize())
			.key("bold").value(getConnectionTypeface().isBold())
			.key("italic").value(getConnectionTypeface().isItalic())
			.key("waveAmplitude").value(getWaveAmplitude())
			.key("waveLength").value(getWaveLength())
			.key("helixAmplitude").value(getHelixAmplitude())
			.key("helixPitch").value(getHelixPitch())
			.key("dotMark").value(getNewDotMark())
			.key("dotGap").value(getNewDotGap())
			.key("dashMark").value(getNewDashMark())
			.key("dashGap").value(getNewDashGap())
			.key("dotDashMark1").value(getNewDotDashMark1())
			.key("dotDashGap1").value(getNewDotDashGap1())
			.key("dotDashMark2").value(getNewDotDashMark2())
			.key("dotDashGap2").value(getNewDotDashGap2())
			.key("arrowLength").value(getArrowLength())
			.key("arrowTail").value(getArrowTail())
			.key("arrowWidth").value(getArrowWidth())
			.key("curvedLines").value(getCurveConnectionsChoice())
			.key("bezierX").value(getBezierCtrlX())
			.key("bezierY").value(getBezierCtrlY())
			.endObject();
			writer.key("settingTimeAxis").object()
			.key("font").value(getTimeAxisTypeface().getFontAsString())
			.key("size").value(getTimeAxisTypeface().getSize())
			.key("bold").value(getTimeAxisTypeface().isBold())
			.key("italic").value(getTimeAxisTypeface().isItalic())
			.endObject();
			// Report keys are spelled out in full and differ from the getter names, for example
			// summaryIntroduction for getSummaryIntro, so a reader of this JSON must use these
			// exact key strings.
			writer.key("settingReports").object()
			.key("summaryIntroduction").value(getSummaryIntro())
			.key("summaryDescription").value(getSummaryDescription())
			.key("summaryUntimedEvents").value(getSummaryUntimed())
			.key("summaryLinks").value(getSummaryLinks())
			.key("summaryTags").value(getSummaryTags())
			.key("summaryIcons").value(getSummaryIcons())
			.key("summaryTimelineEventList").value(getSummaryTlEventList())
			.key("summaryConnections").value(getSummaryConnections())
			.key("summaryStatistics").value(getSummaryStats())
			.key("summaryOmitEmpty").value(getSummaryOmitEmpty())
			.key("summaryFilter").value(getSummaryFilter())
			.key("xRefColours").value(getXrefColour())
			.key("xRefIcons").value(getXrefIcons())
			.key("missingDescription").value(getMissingDescription())
			.key("missingLinks").value(getMissingLinks())
			.key("missingTags").value(getMissingTags())
			.key("missingConnectionName").value(getMissingCnName())
			.key("missingConnectionTags").value(getMissingCnTags())
			.key("missingStatistics").value(getMissingStats())
			.endObject();

			writer.key("settingRows").object()
			.key("showRowNumbers").value(getShowRowNosChoice())
			.key("optimiseRows").value(getOptimiseRowsChoice())
			.key("minimumXGap").value(getRowMinXGap())
			.key("minimumYGap").value(getRowMinYGap())
			.endObject();

			// Each palette entry becomes an object holding its name and colourRGB, the latter as
			// given by getColorHex. Entries are written in palette order.
			Palette tmpPal = getPalette();
			writer.key("settingPaletteColour").array();
			for (int i = 0; i < tmpPal.getSize(); i++) {
				writer.object().key("name")
				.value(tmpPal.getColorName(i))
				.key("colourRGB")
				.value(tmpPal.getColorHex(i))
				.endObject();
			}
			writer.endArray();
			// Closes the settings object opened at the start. Every group above is closed by its
			// own endObject and the palette by endArray, so the writer ends at the nesting depth
			// it began at.
			writer.endObject();
		}
	}

}
