/*
 * Loads a saved chart from a UTF-8 JSON file and pushes its contents into the GUI's shared state:
 * preferences, palette, intro texts, events and timelines, connections, saved filters, rows and
 * HTML export settings. readDataFile walks the top-level CDdata object section by section, hands
 * each event entry to readJSONEvent, and sends every problem through log, which writes it to a
 * LogScrollPane and adds to both errorCount and the per-item lineErrors counter. Timelines are
 * read before all other events so that timeline events and, later, connections can find them by
 * name. A JSONException from any required key aborts the whole read with a dialog naming the
 * section being parsed. After a successful read, events and each timeline's own event list are
 * sorted by start.
 */
package dordaNex;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import dordaNex.CommonData.EventType;
import dordaNex.Connection.DashType;
import dordaNex.Connection.LineType;
import dordaNex.FilterEditor.Logic;
import dordaNex.FilterEditor.Operation;

/**
 * Parse the contents of the data input file in JSON format
 */
class InputFileJSON extends JFrame {

	/**
	 * JFrame is Serializable, so a version id is declared; the suppression silences the warning
	 * for a field that nothing reads.
	 */
	@SuppressWarnings("unused")
    private static final long serialVersionUID = 1L;

    /**
     * Reader over the input file, opened in readDataFile and closed there in the finally block
     * whatever the outcome.
     */
    private BufferedReader in;
    /**
     * Count of logged problems for the whole file. It is reset at the start of each readDataFile
     * and reported in the closing log line, and a nonzero count keeps the log window open.
     */
    private int errorCount = 0;
    /**
     * Problems logged for the current connection or segment only. It is zeroed before each of
     * those items and checked before building them, so any message whose logLine result is nonzero
     * stops that one item from being created while reading goes on.
     */
    private int lineErrors = 0;
    /**
     * Number of settings sub-objects found in the file; if it stays zero, saving of preferences is
     * switched off after the read.
     */
    private int prefsCount = 0;
    /**
     * Log window created fresh for each read; log writes straight into it, so log must not run
     * before readDataFile has created it.
     */
    private LogScrollPane loggingScrollPane;

    /**
     * Parent window for the dialogs shown when the read fails outright.
     */
    private JFrame mainFrame;

    /**
     * Source of the shared preferences, row data, tag list, saved filter store and dialogs that
     * this reader fills.
     */
    private cdGUI ourGUI;
    /**
     * Path most recently passed to readDataFile, used to open the input stream.
     */
    private String fileName;

    // Events defined in the input file
    private EventData ourEventData;
    // Connections defined in the input file
    private ConnectionData ourConnections;

    // Row information
    private RowData ourRowData;

    // Other user preferences with main data
    private Preferences ourPrefs;
    // Master List of tags from all possible sources
    private TagList masterTagList;

    /**
     * Events and connections start as fresh, empty containers owned by this reader. The tag list
     * created here is at once replaced by the GUI's master tag list, so tags found while reading
     * land in the GUI's shared list, and initialiseList is applied to that shared list every time
     * a reader is built.
     */
    InputFileJSON (cdGUI mainGUI) {
        this.ourEventData = new EventData();
        this.ourConnections = new ConnectionData();
        this.masterTagList = new TagList();
        this.mainFrame = mainGUI.getMainWindow();
        this.ourGUI = mainGUI;
        this.ourPrefs = ourGUI.getPreferences();
        this.masterTagList = ourGUI.getMasterTags();
        this.masterTagList.initialiseList();
   }

    /**
     * Returns the live container rather than a copy, so callers see and can change what was read.
     */
    public EventData getEventData() {
        return this.ourEventData;
    }

    /**
     * Builds a new EventData and adds every event of d to it in index order. The Event objects
     * themselves are shared with d; only the container is new, so later additions to d do not
     * appear here.
     */
    public void setEventData (EventData d) {
        ourEventData = new EventData();
        for (int i = 0; i < d.getTotalNumberOfEvents(); i++) {
            ourEventData.addEvent(d.getEventByIndex(i));
        }
    }

    /**
     * Delegates to the event data, passing the false argument through unchanged.
     */
    public List<Event> getTimelines() {
        return this.ourEventData.getListOfTimelines(false);
    }

    public List<Event> getEvents() {
      return this.ourEventData.getListOfEventsOnly(false);
    }


    public ConnectionData getConnections () {
        return this.ourConnections;
    }

    /**
     * Same pattern as setEventData: a fresh ConnectionData holding the same Connection objects as
     * c, in c's index order.
     */
    public void setConnections (ConnectionData c) {
        ourConnections = new ConnectionData ();
        for (int i=0; i<c.getNumberOfConnections(); i++) {
            ourConnections.addConnection(c.getConnection(i));
        }
    }

    /**
     * Returns true when parsing reached the end, even if individual items were logged and skipped;
     * returns false for a blank name, an I/O failure or any JSONException. Settings are applied
     * first, so fonts, palette and row gaps are in place before the events and connections that
     * use them are read.
     */
    public Boolean readDataFile(String inFileName) {
        this.fileName = inFileName;
        // A blank name is rejected before any other state is touched, although the fileName field
        // has already been overwritten.
        if (inFileName.equals("")) {
            JOptionPane.showMessageDialog(this.mainFrame,
            "InputFile: read called with blank file name!");
            return false;
        }
        // Both counters are per read; lineErrors is instead reset per item further down.
        this.errorCount = 0;
        this.prefsCount = 0;
        // Holds the name of the section being parsed so the JSONException dialog can say where a
        // required key was missing or mistyped; each section sets it before reading.
        String tryingObject = "";
        // Row data is fetched from the GUI on every read, so events are placed into the rows the
        // GUI currently owns.
        this.ourRowData = ourGUI.getRowData();

        // UTF-8 decoding is fixed here and does not depend on the platform's default charset.
        try {
            in = new BufferedReader(
                    new InputStreamReader(
                            new FileInputStream(fileName), "UTF8"));

            // The log window must exist before the first log call, because log writes directly
            // into it.
            loggingScrollPane =  new LogScrollPane (ourGUI);
            loggingScrollPane.setVisible(true);
            loggingScrollPane.setSize(600, 600);

            log(LogScrollPane.lineType.OK, "\n<br><br> Opening file " + inFileName + "\n");

            // The tokener parses the whole stream into one object tree. A syntax error anywhere
            // surfaces as a JSONException before any section is applied, while tryingObject is
            // still empty.
            JSONTokener cdToken = new JSONTokener(in);
            JSONObject cdJSONObject = new JSONObject(cdToken);

            // Start of CDData object
            tryingObject = "CDdata";
            // CDdata is the only mandatory top-level key: getJSONObject throws if it is absent,
            // ending the read. Every other section is fetched with an opt call and skipped when
            // missing.
            JSONObject cdDataJSONObject = cdJSONObject.getJSONObject("CDdata");

            tryingObject = "settings";
            // The whole settings block is optional; without it, all preferences keep their current
            // values.
            JSONObject settings = cdDataJSONObject.optJSONObject("settings");
            if (settings != null) {
                tryingObject = "settingsIconsPath";
                // Once settings exists, the icons path key is required. getString throws when it
                // is missing, which aborts the entire read, not only this setting.
                String iconsDir = settings.getString("settingIconsPath");
                // An empty path leaves the icons preference untouched and is not counted. A path
                // that does not exist is logged as a warning and stored as empty, which makes
                // iconFromFile fall back to the icons folder under the user's home directory.
                if (!iconsDir.equals("")) {
                    File directory = new File(iconsDir);
                    if (!directory.exists()) {
                        log (LogScrollPane.lineType.WARNING, "***  Icons directory " + iconsDir + "in JSON object " + iconsDir + " does not exist\n" );
                        iconsDir = "";
                    }
                    ourPrefs.setIconsPath(iconsDir);
                    prefsCount++;
                }

                tryingObject = "margins";
                // Each margin is read as a string with a default. A missing key yields the default
                // (10, or 2 for inner), while a non-numeric value logs an error and becomes 0
                // through parseInteger.
                JSONObject settingMargins = settings.optJSONObject("settingMargins");
                if (settingMargins != null) {
                    int margin = parseInteger (settingMargins.optString("left","10"), "*** Invalid number in margin left in JSON object left margin " + settingMargins + "\n" );
                    ourPrefs.setMarginLeft(margin);
                    margin = parseInteger (settingMargins.optString("right","10"), "*** Invalid number in margin right in JSON object right margin " + settingMargins + "\n" );
                    ourPrefs.setMarginRight(margin);
                    margin = parseInteger (settingMargins.optString("top","10"), "*** Invalid number in margin top in JSON object top margin " + settingMargins + "\n" );
                    ourPrefs.setMarginTop(margin);
                    margin = parseInteger (settingMargins.optString("bottom","10"), "*** Invalid number in margin bottom in JSON object bottom margin " + settingMargins + "\n" );
                    ourPrefs.setMarginBottom(margin);
                    margin = parseInteger (settingMargins.optString("inner","2"), "*** Invalid number in margin bottom in JSON object inner margin" + settingMargins + "\n" );
                    ourPrefs.setMarginInner(margin);
                    prefsCount++;
                }

                tryingObject = "settingTimeline";
                JSONObject settingTimelines = settings.optJSONObject("settingTimeline");
                if (settingTimelines != null) {
                    String font = settingTimelines.optString("font","serif");
                    int size = parseInteger(settingTimelines.optString("size","10"), "*** Invalid font size in JSON object " + settingTimelines + "\n");
                    boolean bold = parseBoolean ( settingTimelines.optString("bold", "false"), "*** Invalid boolean for bold in JSON object " + settingTimelines + "\n");
                    boolean italic = parseBoolean ( settingTimelines.optString("italic", "false"), "*** Invalid boolean for italic in JSON object " + settingTimelines + "\n");
                    // The Typeface is handed to preferences before its metrics are set. Because
                    // the same object is stored, the metrics computed from the GUI afterwards are
                    // visible through preferences too. The same pattern repeats in each font
                    // section below.
                    Typeface tmpTypeface = new Typeface (font, size, bold, italic);
                    ourPrefs.setTlNameTypeface(tmpTypeface);
                    FontMetrics metrics = ourGUI.getFontMetrics(tmpTypeface.getTypefaceAsFont());
                    tmpTypeface.setMetrics(metrics);

                    int thickness = parseInteger(settingTimelines.optString("thickness","1"), "*** Invalid thickness in JSON object " + settingTimelines + "\n");
                    ourPrefs.setTimelineThickness(thickness);

                    // An absent key yields true through the optString default. Only text other
                    // than true or false falls to parseBoolean's false.
                    ourPrefs.setTimelineShowAgesChoice(parseBoolean (settingTimelines.optString("showAges","true"), "*** Invalid boolean for show ages in JSON object " + settingTimelines + "\n"));

                    prefsCount++;
                }

                tryingObject = "settingSegment";
                // The segment, age, event, untimed, connection and time-axis sections each read
                // font name, size, bold and italic with the same defaults: serif, 10, not bold,
                // not italic.
                JSONObject settingSegments = settings.optJSONObject("settingSegment");
                if (settingSegments != null) {
                    String font = settingSegments.optString("font","serif");
                    int size = parseInteger(settingSegments.optString("size","10"), "*** Invalid font size in JSON object " + settingSegments + "\n");
                    boolean bold = parseBoolean ( settingSegments.optString("bold", "false"), "*** Invalid boolean for bold in JSON object " + settingSegments + "\n");
                    boolean italic = parseBoolean ( settingSegments.optString("italic", "false"), "*** Invalid boolean for italic in JSON object " + settingSegments + "\n");
                    Typeface tmpTypeface = new Typeface (font, size, bold, italic);
                    ourPrefs.setTlSegmentTypeface(tmpTypeface);
                    FontMetrics metrics = ourGUI.getFontMetrics(tmpTypeface.getTypefaceAsFont());
                    tmpTypeface.setMetrics(metrics);
                    prefsCount++;
                }

                tryingObject = "settingAges";
                JSONObject settingTlAge = settings.optJSONObject("settingAges");
                if (settingTlAge != null) {
                    String font = settingTlAge.optString("font","serif");
                    int size = parseInteger(settingTlAge.optString("size","10"), "*** Invalid font size in JSON object " + settingTlAge + "\n");
                    boolean bold = parseBoolean ( settingTlAge.optString("bold", "false"), "*** Invalid boolean for bold in JSON object " + settingTlAge + "\n");
                    boolean italic = parseBoolean ( settingTlAge.optString("italic", "false"), "*** Invalid boolean for italic in JSON object " + settingTlAge + "\n");
                    Typeface tmpTypeface = new Typeface (font, size, bold, italic);
                    ourPrefs.setTlAgeTypeface(tmpTypeface);
                    FontMetrics metrics = ourGUI.getFontMetrics(tmpTypeface.getTypefaceAsFont());
                    tmpTypeface.setMetrics(metrics);
                    prefsCount++;
                }

                tryingObject = "settingEvents";
                JSONObject settingEvents = settings.optJSONObject("settingEvents");
                if (settingEvents != null) {
                    String font = settingEvents.optString("font","serif");
                    int size = parseInteger(settingEvents.optString("size","10"), "*** Invalid font size in JSON object " + settingEvents + "\n");
                    boolean bold = parseBoolean ( settingEvents.optString("bold", "false"), "*** Invalid boolean for bold in JSON object " + settingEvents + "\n");
                    boolean italic = parseBoolean ( settingEvents.optString("italic", "false"), "*** Invalid boolean for italic in JSON object " + settingEvents + "\n");
                    Typeface tmpTypeface = new Typeface (font, size, bold, italic);
                    ourPrefs.setEventNameTypeface(tmpTypeface);
                    FontMetrics metrics = ourGUI.getFontMetrics(tmpTypeface.getTypefaceAsFont());
                    tmpTypeface.setMetrics(metrics);

                    int thickness = parseInteger(settingEvents.optString("thickness","1"), "*** Invalid thickness in JSON object " + settingEvents + "\n");
                    ourPrefs.setEventThickness(thickness);

                    // Event stacking defaults to true when the key is missing.
                    boolean stack = parseBoolean ( settingEvents.optString("stackEvents", "true"), "*** Invalid boolean for stack events in JSON object " + settingEvents + "\n");
                    ourPrefs.setStackEvents(stack);
                    prefsCount++;
                }

                tryingObject = "settingUntimedEvents";
                JSONObject settingUntimed = settings.optJSONObject("settingUntimedEvents");
                if (settingUntimed != null) {
                    String font = settingUntimed.optString("font","serif");
                    int size = parseInteger(settingUntimed.optString("size","10"), "*** Invalid font size in JSON object " + settingUntimed + "\n");
                    boolean bold = parseBoolean ( settingUntimed.optString("bold", "false"), "*** Invalid boolean for bold in JSON object " + settingUntimed + "\n");
                    boolean italic = parseBoolean ( settingUntimed.optString("italic", "false"), "*** Invalid boolean for italic in JSON object " + settingUntimed + "\n");
                    Typeface tmpTypeface = new Typeface (font, size, bold, italic);
                    ourPrefs.setUntimedNameTypeface(tmpTypeface);
                    FontMetrics metrics = ourGUI.getFontMetrics(tmpTypeface.getTypefaceAsFont());
                    tmpTypeface.setMetrics(metrics);
                    prefsCount++;
                }

                tryingObject = "settingConnections";
                JSONObject settingConnections = settings.optJSONObject("settingConnections");
                if (settingConnections != null) {
                    String font = settingConnections.optString("font","serif");
                    int size = parseInteger(settingConnections.optString("size","10"), "*** Invalid font size in JSON object " + settingConnections + "\n");
                    boolean bold = parseBoolean ( settingConnections.optString("bold", "false"), "*** Invalid boolean for bold in JSON object " + settingConnections + "\n");
                    boolean italic = parseBoolean ( settingConnections.optString("italic", "false"), "*** Invalid boolean for italic in JSON object " + settingConnections + "\n");
                    Typeface tmpTypeface = new Typeface (font, size, bold, italic);
                    ourPrefs.setConnectionTypeface(tmpTypeface);
                    FontMetrics metrics = ourGUI.getFontMetrics(tmpTypeface.getTypefaceAsFont());
                    tmpTypeface.setMetrics(metrics);

                    // Wave, helix, dot, dash and arrow sizes are integers, each with its own
                    // default. Each bad value logs its own error and becomes 0, and the remaining
                    // values are still read.
                    ourPrefs.setWaveAmplitude(parseInteger(settingConnections.optString("waveAmplitude","5"), "*** Invalid amplitude in JSON object " + settingConnections + "\n"));
                    ourPrefs.setWaveLength(parseInteger (settingConnections.optString("waveLength","10"), "*** Invalid wave length in JSON object " + settingConnections + "\n"));
                    ourPrefs.setHelixAmplitude(parseInteger(settingConnections.optString("helixAmplitude","5"), "*** Invalid helix amplitude in JSON object " + settingConnections + "\n"));
                    ourPrefs.setHelixPitch(parseInteger (settingConnections.optString("helixPitch","10"), "*** Invalid helix pitch in JSON object " + settingConnections + "\n"));
                    ourPrefs.setNewDotMark(parseInteger (settingConnections.optString("dotMark","1"), "*** Invalid dot mark in JSON object " + settingConnections + "\n"));
                    ourPrefs.setNewDotGap(parseInteger (settingConnections.optString("dotGap","5"), "*** Invalid dot gap in JSON object " + settingConnections + "\n"));
                    ourPrefs.setNewDashMark(parseInteger (settingConnections.optString("dashMark","10"), "*** Invalid dash mark in JSON object " + settingConnections + "\n"));
                    ourPrefs.setNewDashGap(parseInteger (settingConnections.optString("dashGap","10"), "*** Invalid dash gap in JSON object " + settingConnections + "\n"));
                    ourPrefs.setNewDotDashMark1(parseInteger (settingConnections.optString("dotDashMark1","1"), "*** Invalid dot-dash mark 1 in JSON object " + settingConnections + "\n"));
                    ourPrefs.setNewDotDashGap1(parseInteger (settingConnections.optString("dotDashGap1","5"), "*** Invalid dot-dash gap 1 in JSON object " + settingConnections + "\n"));
                    ourPrefs.setNewDotDashMark2(parseInteger (settingConnections.optString("dotDashMark2","10"), "*** Invalid dot-dash mark 2 in JSON object " + settingConnections + "\n"));
                    ourPrefs.setNewDotDashGap2(parseInteger (settingConnections.optString("dotDashGap2","10"), "*** Invalid dot-dash gap 2 in JSON object " + settingConnections + "\n"));
                    ourPrefs.setArrowLength(parseInteger (settingConnections.optString("arrowLength","8"), "*** Invalid arrow length in JSON Object " + settingConnections + "\n"));
                    ourPrefs.setArrowTail(parseInteger (settingConnections.optString("arrowTail","3"), "*** Invalid arrow tail in JSON Object " + settingConnections + "\n"));
                    ourPrefs.setArrowWidth (parseInteger (settingConnections.optString("arrowWidth","3"), "*** Invalid arrow width in JSON Object " + settingConnections + "\n"));

                    ourPrefs.setCurveConnectionsChoice(parseBoolean (settingConnections.optString("curvedLines", "false"),"Invalid boolean for curved connections in JSON object "  + settingConnections + "\n"));

                    // The Bezier control factors are the only fractional settings and go through
                    // parseDouble. Their defaults are 0.5 and 0.2, and a bad value logs an error
                    // and becomes 0.0.
                    ourPrefs.setBezierCtrlX(parseDouble (settingConnections.optString("bezierX", "0.5"), "*** Invalid Bezier Control X in JSON object " + settingConnections + "\n"));
                    ourPrefs.setBezierCtrlY(parseDouble (settingConnections.optString("bezierY", "0.2"), "*** Invalid Bezier Control Y in JSON object " + settingConnections + "\n"));
                    prefsCount++;
                }

                tryingObject = "settingTimeAxis";
                JSONObject settingTimeAxis = settings.optJSONObject("settingTimeAxis");
                if (settingTimeAxis != null) {
                    String font = settingTimeAxis.optString("font","serif");
                    int size = parseInteger(settingTimeAxis.optString("size","10"), "*** Invalid font size in JSON object " + settingTimeAxis + "\n");
                    boolean bold = parseBoolean ( settingTimeAxis.optString("bold", "false"), "*** Invalid boolean for bold in JSON object " + settingTimeAxis + "\n");
                    boolean italic = parseBoolean ( settingTimeAxis.optString("italic", "false"), "*** Invalid boolean for italic in JSON object " + settingTimeAxis + "\n");
                    Typeface tmpTypeface = new Typeface (font, size, bold, italic);
                    ourPrefs.setTimeAxisTypeface(tmpTypeface);
                    FontMetrics metrics = ourGUI.getFontMetrics(tmpTypeface.getTypefaceAsFont());
                    tmpTypeface.setMetrics(metrics);
                    prefsCount++;
                 }

                tryingObject = "settingReports";
                JSONObject settingReports = settings.optJSONObject("settingReports");
                if (settingReports != null) {
                    // Every report flag defaults to true, except missingConnectionName, which
                    // defaults to false.
                    ourPrefs.setSummaryIntro(parseBoolean (settingReports.optString("summaryIntroduction", "true"), "*** Invalid boolean for summary introduction in JSON object " + settingReports + "\n"));
                    ourPrefs.setSummaryDescription(parseBoolean (settingReports.optString("summaryDescription", "true"), "*** Invalid boolean for summary description in JSON object " + settingReports + "\n"));
                    ourPrefs.setSummaryUntimed(parseBoolean (settingReports.optString("summaryUntimedEvents", "true"), "*** Invalid boolean for summary untimed events in JSON object " + settingReports + "\n"));
                    ourPrefs.setSummaryLinks (parseBoolean (settingReports.optString("summaryLinks", "true"), "*** Invalid boolean for summary links in JSON object " + settingReports + "\n"));
                    ourPrefs.setSummaryTags(parseBoolean (settingReports.optString("summaryTags", "true"), "*** Invalid boolean for summary tags in JSON object " + settingReports + "\n"));
                    ourPrefs.setSummaryIcons(parseBoolean (settingReports.optString("summaryIcons", "true"), "*** Invalid boolean for summary icons in JSON object " + settingReports + "\n"));
                    ourPrefs.setSummaryTlEventList(parseBoolean(settingReports.optString("summaryTimelineEventList", "true"), "*** Invalid boolean for summary timeline event list in JSON object " + settingReports + "\n"));
                    ourPrefs.setSummaryConnections(parseBoolean(settingReports.optString("summaryConnections", "true"), "*** Invalid boolean for summary connections in JSON object " + settingReports + "\n"));
                    ourPrefs.setSummaryStats(parseBoolean(settingReports.optString("summaryStatistics", "true"), "*** Invalid boolean for summary statistics in JSON object " + settingReports + "\n"));
                    ourPrefs.setSummaryOmitEmpty(parseBoolean(settingReports.optString("summaryOmitEmpty", "true"), "*** Invalid boolean for summary omit empty in JSON object " + settingReports + "\n"));
                    ourPrefs.setSummaryFilter(parseBoolean(settingReports.optString("summaryFilter", "true"), "*** Invalid boolean for summary filter in JSON object " + settingReports + "\n"));
                    ourPrefs.setXrefColours(parseBoolean(settingReports.optString("xRefColours", "true"), "*** Invalid boolean for cross-reference colours in JSON object " + settingReports + "\n"));
                    ourPrefs.setXrefIcons(parseBoolean(settingReports.optString("xRefIcons", "true"), "*** Invalid boolean for cross-reference icons in JSON object " + settingReports + "\n"));

                    ourPrefs.setMissingDescription(parseBoolean(settingReports.optString("missingDescription", "true"), "*** Invalid boolean for missing description in JSON object " + settingReports + "\n"));
                    ourPrefs.setMissingLinks(parseBoolean(settingReports.optString("missingLinks", "true"), "*** Invalid boolean for missing links in JSON object " + settingReports + "\n"));
                    ourPrefs.setMissingTags(parseBoolean(settingReports.optString("missingTags", "true"), "*** Invalid boolean for missing tags in JSON object " + settingReports + "\n"));
                    ourPrefs.setMissingCnName(parseBoolean(settingReports.optString("missingConnectionName", "false"), "*** Invalid boolean for missing connection name in JSON object " + settingReports + "\n"));
                    // Unlike its neighbours, the missing connection tags setting is an integer,
                    // defaulting to 1.
                    ourPrefs.setMissingCnTags(parseInteger(settingReports.optString("missingConnectionTags", "1"), "*** Invalid number for missing connection tags in JSON object " + settingReports + "\n"));
                    ourPrefs.setMissingStats(parseBoolean(settingReports.optString("missingStatistics", "true"), "*** Invalid boolean for missing statistics in JSON object " + settingReports + "\n"));

                    prefsCount++;
                }

                tryingObject = "settingRows";
                JSONObject settingRows = settings.optJSONObject("settingRows");
                if (settingRows != null) {
                    boolean showNumbers = parseBoolean (settingRows.optString("showRowNumbers", "true"), "*** Invalid boolean for show numbers in JSON object " + settingRows + "\n");
                    boolean optimiseRows = parseBoolean (settingRows.optString("optimiseRows", "true"), "*** Invalid boolean for optimise rows in JSON object " + settingRows + "\n");
                    // Both gaps are integers defaulting to 5. They are stored together with the
                    // two flags in a single call.
                    int minimumXGap = parseInteger (settingRows.optString("minimumXGap", "5"), "*** Invalid boolean for minimum X gap in JSON object " + settingRows + "\n");
                    int minimumYGap = parseInteger (settingRows.optString("minimumYGap", "5"), "*** Invalid boolean for minimum Y gap in JSON object " + settingRows + "\n");
                    ourPrefs.setRowPreferences(showNumbers, optimiseRows, minimumXGap, minimumYGap);
                    prefsCount++;
                }

                tryingObject = "settingPaletteColour";
                // The existing palette is cleared only once, when the first colour entry is met. A
                // file with no palette entries keeps the current palette, and a file with entries
                // replaces it entirely instead of merging.
                boolean colorFound = false;
                JSONArray palette = new JSONArray(settings.optJSONArray("settingPaletteColour"));
                if (palette != null) {
                    for (int i=0; i<palette.length(); i++) {
                        JSONObject c = palette.getJSONObject(i);
                        String paletteColorName = c.optString("name");
                        // Entries are read with optString, so a missing name or colour gives an
                        // empty string. The colour text is converted by Utils.colorFromString.
                        String color = c.optString("colourRGB");
                        Color paletteColor = Utils.colorFromString(color);

                        if (!colorFound) {
                            ourPrefs.createEmptyPalette();
                            colorFound = true;
                        }
                        ourPrefs.getPalette().addColorToPalette(new PaletteColor(paletteColorName, paletteColor));
                    }
                }
            }

            tryingObject = "intro";
            // The intro text and technical details are optional. Each string is run through
            // Utils.decodeEscapes before it is given to the GUI.
            JSONObject introObject = cdDataJSONObject.optJSONObject("intro");
            if (introObject != null) {
                tryingObject = "introduction";
                ourGUI.setIntroText(Utils.decodeEscapes(introObject.optString("introduction")));
                tryingObject = "techDetails";
                ourGUI.setTechText(Utils.decodeEscapes(introObject.optString("techDetails")));
            }

            // Read all the events
            tryingObject = "events";
            JSONArray events = new JSONArray(cdDataJSONObject.optJSONArray("events"));

            if (events != null) {
                // First pass: only TIMELINE entries. getString throws if an entry has no type,
                // aborting the read. Timelines must exist before the second pass, because timeline
                // events look up their timeline by name through getEventByName when they are read.
                for (int i=0; i<events.length(); i++) {
                    JSONObject ev = events.getJSONObject(i);
                    String eTypeString = ev.getString("type");
                    if (eTypeString.toUpperCase(Locale.ENGLISH).equals("TIMELINE")) {
                        readJSONEvent(ev);
                    }
                }

                // Now others - can be events on timelines
                for (int i=0; i<events.length(); i++) {
                    // Second pass: every non-timeline entry, in file order. Thanks to the first
                    // pass, a TIMELINE_EVENT listed before its timeline still finds it.
                    JSONObject ev = events.getJSONObject(i);
                    Object typeValue = ev.get("type");
                    if (!typeValue.toString().toUpperCase(Locale.ENGLISH).equals("TIMELINE")) {
                        readJSONEvent(ev);
                    }
                }
            }

            tryingObject = "connections";
            JSONArray connections = new JSONArray(cdDataJSONObject.optJSONArray("connections"));
            if (connections!= null) {
                // Connections are read after all events, because source and destination are
                // resolved by name against the events already loaded.
                for (int i=0; i<connections.length(); i++) {
                    JSONObject cn = connections.getJSONObject(i);
                    // Reset for each connection, so that only this connection's own problems
                    // decide whether it is built.
                    this.lineErrors = 0;
                    // The index is required as an integer and kept as text, since makeID and the
                    // Connection constructor take it as a String.
                    String cIndex = String.valueOf(cn.getInt("index"));
                    if (cIndex == null) {
                        log (LogScrollPane.lineType.WARNING, "*** Invalid Connection index " + cIndex + "in JSON object " + cn + " not found in palette\n" );
                    }
                    String cName = cn.getString("name");
                    String cColor = cn.getString("colour");
                    // A colour name missing from the palette is logged as a warning and replaced
                    // by the palette's first colour name.
                    if (!ourPrefs.getPalette().paletteColorExists(cColor)) {
                        log (LogScrollPane.lineType.WARNING, "*** Connection color " + cColor + "in JSON object " + cn + " not found in palette\n" );
                        cColor = ourPrefs.getPalette().getColorName(0);
                    }

                    Event cSourceEvent = null;
                    // Source and destination names are required keys. A blank or unknown name is
                    // logged as an error and leaves the event null, and the connection is only
                    // built below while lineErrors is still zero.
                    String src = cn.getString("sourceEvent");
                    if (src != null && !src.isEmpty() && !src.equals("")) {
                        cSourceEvent = ourEventData.getEventByName(src);
                        if (cSourceEvent == null) {
                            log (LogScrollPane.lineType.ERROR, "***  Source Event reference " + src + " in JSON object " + cn + " not found\n");
                        }
                    } else {
                        log (LogScrollPane.lineType.ERROR, "***  Source Event is blank in JSON object " + cn + "\n");
                    }


                    LocalDate cSrcEarlyDate = null;
                    // All four optional dates follow the same rule. Absent or empty means null,
                    // which is no bound. Text that Utils.dayFormatter cannot parse is logged as an
                    // error and also left null.
                    String sED = cn.optString("sourceEarlyDate");
                    if (sED != null && !sED.isEmpty() && !sED.equals("")) {
                        try {
                            cSrcEarlyDate = LocalDate.parse(sED, Utils.dayFormatter);
                        } catch (DateTimeParseException f) {
                            cSrcEarlyDate = null;
                        }
                        if (cSrcEarlyDate == null) {
                            log (LogScrollPane.lineType.ERROR, "***  Invalid source early start date " + sED + " in JSON object " + cn + "\n");
                        }
                    }
                    LocalDate cSrcLateDate = null;
                    String sLD = cn.optString("sourceLateDate");
                    if (sLD != null && !sLD.isEmpty() && !sLD.equals("")) {
                        try {
                            cSrcLateDate = LocalDate.parse(sLD, Utils.dayFormatter);
                        } catch (DateTimeParseException f) {
                            cSrcLateDate = null;
                        }
                        if (cSrcLateDate == null) {
                            log (LogScrollPane.lineType.ERROR, "***  Invalid source late start date " + sLD + " in JSON object " + cn + "\n");
                        }
                    }
                    Event cDestEvent = null;
                    String dst = cn.getString("destinationEvent");
                    if (dst != null && !dst.isEmpty() && !dst.equals("")) {
                        cDestEvent = ourEventData.getEventByName(dst);
                        if (cDestEvent == null) {
                            log (LogScrollPane.lineType.ERROR, "***  Destination Event reference " + dst + " in JSON object " + cn + " not found\n");
                        }
                    } else {
                        log (LogScrollPane.lineType.ERROR, "***  Destination Event is blank in JSON object " + cn + "\n");
                    }

                    LocalDate cDstEarlyDate = null;
                    String dED = cn.optString("destinationEarlyDate");
                    if (dED != null && !dED.isEmpty() && !dED.equals("")) {
                        try {
                            cDstEarlyDate = LocalDate.parse(dED, Utils.dayFormatter);
                        } catch (DateTimeParseException f) {
                            cDstEarlyDate = null;
                        }
                        if (cDstEarlyDate == null) {
                            log (LogScrollPane.lineType.ERROR, "***  Invalid destination early start date " + dED + " in JSON object " + cn + "\n");
                        }
                    }
                    LocalDate cDstLateDate = null;
                    String dLD = cn.optString("destinationLateDate");
                    if (dLD != null && !dLD.isEmpty() && !dLD.equals("")) {
                        try {
                            cDstLateDate = LocalDate.parse(dLD, Utils.dayFormatter);
                        } catch (DateTimeParseException f) {
                            cDstLateDate = null;
                        }
                        if (cDstLateDate == null) {
                            log (LogScrollPane.lineType.ERROR, "***  Invalid destination late start date " + dLD + " in JSON object " + cn + "\n");
                        }
                    }

                    LineType cLineType = null;
                    String lt = cn.getString("lineType");
                    // Line and dash types must match the enum constant names exactly, in upper
                    // case. Any other text is logged and leaves the value null.
                    switch (lt) {
                        case "DIRECT": cLineType = LineType.DIRECT; break;
                        case "WAVY" : cLineType = LineType.WAVY; break;
                        case "HELIX" : cLineType = LineType.HELIX; break;
                        default : log (LogScrollPane.lineType.ERROR, "***  Invalid line type " + lt + " in JSON object " + cn + "\n" );
                    }

                    DashType cDashType = null;
                    String dt = cn.getString("dashType");
                    switch (dt) {
                        case "PLAIN" : cDashType = DashType.PLAIN; break;
                        case "DOT" : cDashType = DashType.DOT; break;
                        case "DASH" : cDashType = DashType.DASH; break;
                        case "DOT_DASH" : cDashType = DashType.DOT_DASH; break;
                        default : log (LogScrollPane.lineType.ERROR, "***  Invalid dash type " + dt + " in JSON object " + cn + "\n" );
                    }

                    // The arrow, curve and label flags and the positions are required. getBoolean
                    // and getDouble throw when a key is absent or cannot be converted, ending the
                    // whole read instead of skipping this connection.
                    Boolean cArrowForward = cn.getBoolean("arrowForward");
                    Boolean cArrowBack = cn.getBoolean("arrowBack");

                    Boolean cCurve = cn.getBoolean("curve");
                    double cBezCtrlX = cn.getDouble("bezierCtrlX");
                    double cBezCtrlY = cn.getDouble("bezierCtrlY");

                    Boolean cShowAtSrc = cn.getBoolean("showAtSource");
                    double srcX = cn.getDouble("srcPosX");
                    double srcY = cn.getDouble("srcPosY");
                    Point2D.Double cSrcPos = new Point2D.Double(srcX, srcY);

                    Boolean cShowAtDst = cn.getBoolean("showAtDestination");
                    double dstX = cn.getDouble("dstPosX");
                    double dstY = cn.getDouble("dstPosY");
                    Point2D.Double cDstPos = new Point2D.Double(dstX, dstY);

                    // Each ordering check runs only when both dates exist, so a missing early or
                    // late date skips the comparison entirely.
                    if (cSrcLateDate != null && cSrcEarlyDate != null && cSrcLateDate.isBefore(cSrcEarlyDate)) {
                        log (LogScrollPane.lineType.ERROR, "***  Connection source late date is before early date in " + cn + "\n");
                    }

                    if (cDstLateDate != null && cDstEarlyDate != null && cDstLateDate.isBefore(cDstEarlyDate)) {
                        log (LogScrollPane.lineType.ERROR, "***  Connection destination late date is before early date  in" + cn + "\n");
                    }

                    Connection newConnection = null;

                    if (this.lineErrors == 0) {
                        // A connection whose ID, made from source name, index and destination
                        // name, already exists is rejected, and the second lineErrors check sees
                        // the error just logged. For example, two entries from A to B that both
                        // have index 1 produce the same ID, so only the first is kept.
                        if (ourConnections.getConnectionByID(Connection.makeID(cSourceEvent.getName(), cIndex, cDestEvent.getName())) != null) {
                            log (LogScrollPane.lineType.ERROR, "***  Connection with the same ID already exists from " + cSourceEvent.getName() +" and " + cDestEvent.getName() + "in JSON object "  + cn + "\n");
                        }

                        // Keep checking if errors found
                        if (this.lineErrors == 0) {
                            // All parsed values go to the constructor at once. Tags, description
                            // and links are attached to the stored object afterwards, so they are
                            // added after addConnection.
                            newConnection = new Connection(cIndex, cName, cColor,
                                        cSourceEvent, cSrcEarlyDate, cSrcLateDate,
                                        cDestEvent,cDstEarlyDate, cDstLateDate,
                                        cLineType, cDashType,
                                        cArrowForward, cArrowBack,
                                        cCurve, cBezCtrlX, cBezCtrlY,
                                        cShowAtSrc, cSrcPos,
                                        cShowAtDst, cDstPos);
                            ourConnections.addConnection(newConnection);

                            String tagsRaw = cn.optString("tags");
                            if (tagsRaw != null && !tagsRaw.isBlank() && !tagsRaw.isEmpty()) {
                                TagList cnTags = newConnection.getTags();
                                // Tags are space separated and go into both the connection's own
                                // list and the master list. split with limit -1 keeps empty
                                // strings, so "a  b" yields a, an empty entry and b, each passed
                                // to addTag as it stands.
                                String[] tags = tagsRaw.split(" ", -1);
                                if (tags != null) {
                                    for (int j=0; j<tags.length; j++) {
                                        cnTags.addTag(tags[j]);
                                        masterTagList.addTag(tags[j]);
                                    }
                                }
                            }

                            // The description key is read with a capital D here; optString returns
                            // an empty string when it is absent.
                            newConnection.setDescription(cn.optString("Description"));

                            // Store Links
                            JSONArray linksArray = cn.optJSONArray("links");
                            if (linksArray != null) {
                                for (int j=0; j<linksArray.length(); j++) {
                                    JSONObject linkObject = linksArray.getJSONObject(j);
                                    String text = linkObject.getString("linkText");
                                    String url = linkObject.getString("linkURL");

                                    // The URI-to-URL-to-URI round trip only validates the address.
                                    // A bad one is logged, but the link is still added below with
                                    // the original text.
                                    try {
                                        URI testURI = new URI(url);
                                        URL testURL = testURI.toURL();
                                        testURI = testURL.toURI();
                                    } catch (URISyntaxException urie) {
                                        log (LogScrollPane.lineType.ERROR, "*** Invalid URI " + url + " in JSON object " + cn + "\n");
                                    } catch (MalformedURLException urle) {
                                        log (LogScrollPane.lineType.ERROR, "*** Invalid URL " + url + " in JSON object " + cn + "\n");
                                    }

                                    newConnection.getLinks().add(new Link(text, url));
                                }

                            }
                        }

                    }

                }
            }

            tryingObject = "filters";
            JSONArray filters = new JSONArray(cdDataJSONObject.optJSONArray("filters"));
            // Every key of a saved filter is required. Each filter is passed to the GUI's saved
            // filter store after all its stages are read.
            for (int i=0; i<filters.length(); i++) {
                JSONObject filterJ = filters.getJSONObject(i);
                Filter filter = new Filter();
                filter.setName(filterJ.getString("name"));
                filter.setShowNoTags(filterJ.getBoolean("showNoTags"));
                filter.setShowTimelines(filterJ.getBoolean("showTimelinsOfEvents"));
                filter.setHideConnections(filterJ.getBoolean("hideConnections"));
                filter.setHideCnNames(filterJ.getBoolean("hideConnectionNames"));
                filter.setHideEmptyRows(filterJ.getBoolean("hideEmptyRows"));
                filter.setDescription(filterJ.getString("description"));
                JSONArray stages = new JSONArray(filterJ.getJSONArray("stages"));
                for (int j=0; j<stages.length(); j++) {
                    JSONObject stage = stages.getJSONObject(j);
                    Logic logic;
                    Operation op;
                    try {
                        // Logic and operation must equal enum constant names exactly. An unknown
                        // value logs an error and skips just that stage, leaving the rest of the
                        // filter intact.
                        logic = Logic.valueOf(stage.getString("logic"));
                        op = Operation.valueOf(stage.getString("operation"));
                    } catch (IllegalArgumentException e) {
                        log (LogScrollPane.lineType.ERROR, "*** Invalid filter logic or operation in JSON object " + stage + "\n");
                        continue;
                    }
                    TagList taglist = new TagList();
                    // The stage's tags string is turned into a TagList by setTagListFromString.
                    taglist.setTagListFromString(stage.getString("tags"));
                    filter.addStageSaved(logic, op, taglist);
                }

                // Find the saved filter store
                SavedFilterData theData = ourGUI.getSavedFilterData();
                theData.addSavedFilter(filter);

            }

            tryingObject = "rows";
            JSONArray rows = new JSONArray(cdDataJSONObject.optJSONArray("rows"));
            // Row data grows but never shrinks to the number of row entries. With 3 existing rows
            // and 5 entries, 2 rows are appended; with 6 existing rows, rowsToAdd is negative and
            // nothing is added. Each entry's keepEmpty flag is then applied to the row at its
            // rowIndex.
            if (rows.length() > 0) {
                int rowsToAdd = rows.length() - ourRowData.getSize();
                for (int i=0; i<rowsToAdd; i++) {
                    ourRowData.appendRow(new Row());
                }
                for (int i=0; i<rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    int idx = row.getInt("rowIndex");
                    // An index at or past the current size is logged and ignored; the other
                    // entries are still applied.
                    if (idx >= ourRowData.getSize()) {
                        log (LogScrollPane.lineType.ERROR, "*** Invalid row index " + idx + " in object " + rows + " for " + ourRowData.getSize() + " existing rows.\n");
                    } else {
                        boolean keepEmpty = row.getBoolean("keepEmpty");
                        ourRowData.getRowByIndex(idx).setKeepRowEmpty(keepEmpty);
                    }
                }
            } else {
                // An empty rows array is reported as an error but does not stop the read.
                log (LogScrollPane.lineType.ERROR, "*** rows object is empty " + rows + "\n");
            }

            tryingObject = "exportHTML";
            JSONObject export = cdDataJSONObject.optJSONObject("exportHTML");
            // The export block is optional, but once present its folder, subdirs and width keys
            // are all required.
            if (export != null) {
                String folder = export.getString("folder");
                ourGUI.getHTMLDialog().setHTMLPrimaryPath(folder);

                Boolean subs = export.getBoolean("subdirs");
                ourGUI.getHTMLDialog().setHTMLSubdirs(subs);

                Integer width = export.getInt("width");
                ourGUI.getHTMLDialog().setHTMLWidth(width);
            }

            // These post-read steps on preferences run only when parsing reached the end of
            // CDdata; on a JSONException they are skipped.
            ourPrefs.setFontFields();

            // When the file contributed no settings section at all, the save-preferences choice is
            // switched off.
            if (this.prefsCount == 0) {
                ourPrefs.setSavePrefsChoice(false);
            }
            ourPrefs.updatePaletteAfterRead();

        } catch(IOException e) {
            // A failure returns false before the log summary and the sorting, leaving whatever was
            // already loaded in place and the log window open.
            JOptionPane.showMessageDialog(this.mainFrame,
                    "Input File: IO Exception reading JSON file: " + e.getMessage());
            return false;
        } catch(JSONException e) {
            JOptionPane.showMessageDialog(this.mainFrame,
                    "Input File: IO Exception reading JSON file: " + e.getMessage() + " JSON-Object " + tryingObject);
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException f) {
                JOptionPane.showMessageDialog(this.mainFrame,
                    "Input File: IO Exception closing JSON input file" +
                            f.getMessage());
                return false;
            }

        }

        // The reader is closed once more after the finally block; a failure here also shows a
        // dialog and returns false.
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException f) {
            JOptionPane.showMessageDialog(this.mainFrame,
                "Input File: IO Exception closing input file" +
                        f.getMessage());
            return false;
        }

        // The log window is kept only if the user chose to keep logs or if errors were counted.
        log(LogScrollPane.lineType.OK, "Completed with " + errorCount + " errors.\n");
        loggingScrollPane.endLog();
        if (!ourPrefs.getLogChoice() && errorCount == 0) {
            loggingScrollPane.dispose();
        }

        // Events are sorted by start only after everything is loaded. Then each timeline event's
        // timeline has its own event list sorted as well.
        ourEventData.sortEventsByStart();
        for (int i=0; i<ourEventData.getTotalNumberOfEvents(); i++) {
            Event event = ourEventData.getEventByIndex(i);
            if (event.getEventType() == EventType.TIMELINE_EVENT
                && event.getEventTimeline().getTlEventList() != null) {
                event.getEventTimeline().getTlEventList().sortEventsByStart();
            }
        }

        return true;
    }

    /**
     * Builds one Event from its JSON entry and registers it. Timelines and general events are
     * placed into rows; tags, links and, for timelines, segments are attached. The event is then
     * added to the event data and, for a timeline event, to its timeline's own list. An unknown
     * type or an unparseable earliest start returns without adding anything. Other date problems
     * are only logged, and the event is still created. Missing required keys throw JSONException
     * up to readDataFile.
     */
    private void readJSONEvent (JSONObject ev) {

        EventType eType = null;

        String eTypeString = ev.getString("type");
        switch (eTypeString.toUpperCase(Locale.ENGLISH)) {
            case "TIMELINE" : eType = EventType.TIMELINE; break;
            case "TIMELINE_EVENT" : eType = EventType.TIMELINE_EVENT; break;
            case "GENERAL_EVENT" : eType = EventType.GENERAL_EVENT; break;
            case "UNTIMED" : eType = EventType.UNTIMED; break;
            default : log (LogScrollPane.lineType.ERROR, "*** Invalid event type in JSON object " + ev + "\n");
        }
        // Nothing is created for an unknown type; the error has already been logged.
        if (eType == null) return;

        String eName = ev.getString("name");

        String eColor = ev.getString("colour");
        // An unknown colour name falls back to the palette's first colour and is logged as a
        // warning.
        if (!ourPrefs.getPalette().paletteColorExists(eColor)) {
            log (LogScrollPane.lineType.WARNING, "*** Event color " + eColor + " in JSON object " + ev + " not found in palette\n" );
            eColor = ourPrefs.getPalette().getColorName(0);
        }

        LocalDate eStartDate = null;
        // Every type except UNTIMED needs a parseable earliest start. The key is required, since
        // getString throws when it is absent, and a bad value ends this event with no further
        // checks.
        if (!eType.equals(EventType.UNTIMED)) {
            try {
                eStartDate = LocalDate.parse(ev.getString("earliestStartDate"), Utils.dayFormatter);
            } catch (DateTimeParseException f) {
                eStartDate = null;
            }
            if (eStartDate == null) {
                log (LogScrollPane.lineType.ERROR, "***  Invalid event early start date in JSON object " + ev + "\n");
                return;
            }
        }
        LocalDate lStartDate = null;
        // The other three dates are optional: empty means no bound, and a bad value is logged and
        // left null.
        String lSD = ev.optString("latestStartDate");
        if (lSD != null && !lSD.isEmpty()) {
            try {
                lStartDate = LocalDate.parse(lSD, Utils.dayFormatter);
            } catch (DateTimeParseException f) {
                lStartDate = null;
            }
            if (lStartDate == null) {
                log (LogScrollPane.lineType.ERROR, "***  Invalid event late start date in JSON object " + ev + "\n");
            }
        }
        LocalDate eEndDate = null;
        String eED = ev.optString("earliestEndDate");
        if (eED != null && !eED.isEmpty()) {
            try {
                eEndDate = LocalDate.parse(eED, Utils.dayFormatter);
            } catch (DateTimeParseException f) {
                eEndDate = null;
            }
            if (eEndDate == null) {
                log (LogScrollPane.lineType.ERROR, "***  Invalid event early end date in JSON object " + ev + "\n");
            }
        }
        LocalDate lEndDate = null;
        String lED = ev.optString("latestEndDate");
        if (lED != null && !lED.isEmpty()) {
            try {
                lEndDate = LocalDate.parse(lED, Utils.dayFormatter);
            } catch (DateTimeParseException f) {
                lEndDate = null;
            }
            if (lEndDate == null) {
                log (LogScrollPane.lineType.ERROR, "***  Invalid event late end date in JSON object " + ev + "\n");
            }
        }

        ImageIcon sIcon = null;
        String iconRaw = ev.optString("startIcon");
        // A start icon that cannot be found is only a warning and leaves the icon null. Only
        // timelines read an end icon.
        if (iconRaw != null && !iconRaw.isBlank() && !iconRaw.isEmpty()) {
            sIcon = iconFromFile(iconRaw);
            if (sIcon == null) {
                log (LogScrollPane.lineType.WARNING, "*** Invalid start icon in JSON object " + ev + "\n");
            }

        }
        ImageIcon eIcon = null;
        if (eType.equals(EventType.TIMELINE)) {
            iconRaw = ev.optString("endIcon");
            if (iconRaw != null && !iconRaw.isBlank() && !iconRaw.isEmpty()) {
                eIcon = iconFromFile(iconRaw);
                if (eIcon == null) {
                    log (LogScrollPane.lineType.WARNING, "*** Invalid end icon in JSON object " + ev + "\n");
                }
            }
        }

        // Boolean.parseBoolean treats anything other than true, in any letter case, as false
        // without logging, unlike the parseBoolean helper.
        boolean firstFit = Boolean.parseBoolean(ev.optString("firstFit", "false"));

        // These ordering checks only log. readJSONEvent does not consult lineErrors when building
        // the event, so an event with inconsistent dates is still created.
        if (lStartDate != null && eStartDate != null
            && lStartDate.isBefore(eStartDate)) {
            log (LogScrollPane.lineType.ERROR, "***  Event late start date is before early start in JSON object " + ev + "\n");
        }
        if (lEndDate != null && eEndDate != null
            && eEndDate != null && lEndDate.isBefore(eEndDate)) {
            log (LogScrollPane.lineType.ERROR, "***  Event late end date is before early end in JSON object " + ev + "\n");
        }

        if (eEndDate != null && eStartDate != null
            && eEndDate.isBefore(eStartDate)) {
            log (LogScrollPane.lineType.ERROR, "***  Event end date is before start in JSON object " + ev + "\n");
        }
        if (eEndDate != null && lStartDate != null
            && lStartDate != null && eEndDate.isBefore(lStartDate)) {
            log (LogScrollPane.lineType.ERROR, "***  Event end date is before late start in JSON object " + ev + "\n");
        }

        Event tmpEvent = new Event(eType, eName, eColor,
            0, eStartDate, lStartDate, eEndDate, lEndDate,
            sIcon, eIcon, null);
        int sequenceNo = 0;

        // Only UNTIMED events read the required untimedSequenceNo, which is applied after
        // construction.
        if (eType == EventType.UNTIMED) {
            sequenceNo = ev.getInt("untimedSequenceNo");
            if (eType.equals(EventType.UNTIMED)) {
                tmpEvent.setSequenceNo(sequenceNo);
            }
        }

        tmpEvent.setFirstFit(firstFit);

        // Timelines and general events occupy rows; timeline events and untimed events do not. A
        // missing row key gives an empty string, which parseInteger logs and turns into row 0.
        if (eType.equals(EventType.TIMELINE) || eType.equals(EventType.GENERAL_EVENT)) {
            int evRowIdx = parseInteger (ev.optString("row"), "*** Invalid row in JSON object " + ev + "\n");

            // A row of -1 places the event in a new row at the end
            if (evRowIdx == -1) {
                evRowIdx = ourRowData.getSize();
            }
            // Rows are inserted until the target index exists. With 3 rows and row 5, rows are
            // inserted at 3, 4 and 5. A row of -1 became 3 above, so exactly one row is inserted
            // at 3.
            for (int j=ourRowData.getSize(); j<=evRowIdx; j++) {
                ourRowData.insertRow(new Row(), j);
            }
            ourRowData.addEventToRow(tmpEvent, ourPrefs.getRowMinXGap(), evRowIdx);
        }

        TagList evTags = tmpEvent.getTags();
        // Tags are split on single spaces with empty entries kept. The isEmpty test only skips the
        // case of no tags at all, where split would return one empty string.
        String[] tags = ev.optString("tags").split(" ", -1);
        if (!ev.optString("tags").isEmpty()) {
            for (int j=0; j<tags.length; j++) {
                evTags.addTag(tags[j]);
                masterTagList.addTag(tags[j]);
            }
        }

        tmpEvent.setDescription(ev.optString("description"));

        // Store Links
        JSONArray linksArray = ev.optJSONArray("links");
        // Each link is validated by the URI and URL round trip and logged if bad, but it is always
        // stored.
        if (linksArray != null) {
            for (int j=0; j<linksArray.length(); j++) {
                JSONObject linkObject = linksArray.getJSONObject(j);
                String text = linkObject.getString("linkText");
                String url = linkObject.getString("linkURL");

                try {
                    URI testURI = new URI(url);
                    URL testURL = testURI.toURL();
                    testURI = testURL.toURI();
                } catch (URISyntaxException urie) {
                    log (LogScrollPane.lineType.ERROR, "*** Invalid URI in JSON object " + linksArray + "\n");
                } catch (MalformedURLException urle) {
                    log (LogScrollPane.lineType.ERROR, "*** Invalid URL in JSON object " + linksArray + "\n");
                }

                tmpEvent.getLinks().add(new Link(text, url));
            }
        }

        // Segments
        if (eType.equals(EventType.TIMELINE)) {
            JSONArray segmentsArray = ev.optJSONArray("segments");
            if (segmentsArray != null) {
                for (int j=0; j<segmentsArray.length(); j++) {
                    JSONObject segmentObject = segmentsArray.getJSONObject(j);
                    // lineErrors is reset for each segment, so event-level problems above do not
                    // block segments, and one bad segment does not block the next.
                    this.lineErrors = 0;
                    String tmpSegText = segmentObject.getString("text");
                    String tmpSegFG = segmentObject.getString("colour");
                    // Segment colours may be empty. Only a non-empty name missing from the palette
                    // is replaced by the palette's first colour.
                    if (!tmpSegFG.equals("") && (!ourPrefs.getPalette().paletteColorExists(tmpSegFG))) {
                        log (LogScrollPane.lineType.WARNING, "*** Segment foreground color " + tmpSegFG + "in JSON object " + segmentObject + " not found in palette\n" );
                        tmpSegFG = ourPrefs.getPalette().getColorName(0);
                    }
                    String tmpSegBGouterStart = segmentObject.optString("colourBGouterStart");
                    if (!tmpSegBGouterStart.equals("") && (!ourPrefs.getPalette().paletteColorExists(tmpSegBGouterStart))) {
                        log (LogScrollPane.lineType.WARNING, "*** Segment outer background start color " + tmpSegBGouterStart + "in JSON object " + segmentObject + " not found in palette\n" );
                        tmpSegBGouterStart = ourPrefs.getPalette().getColorName(0);
                    }
                    String tmpSegBGouterEnd = segmentObject.optString("colourBGouterEnd");
                    if (!tmpSegBGouterEnd.equals("") && (!ourPrefs.getPalette().paletteColorExists(tmpSegBGouterEnd))) {
                        log (LogScrollPane.lineType.WARNING, "*** Segment outer background end color " + tmpSegBGouterEnd + "in JSON object " + segmentObject + " not found in palette\n" );
                        tmpSegBGouterEnd = ourPrefs.getPalette().getColorName(0);
                    }
                    String tmpSegBGinner = segmentObject.optString("colourBGinner");
                    if (!tmpSegBGinner.equals("") && (!ourPrefs.getPalette().paletteColorExists(tmpSegBGinner))) {
                        log (LogScrollPane.lineType.WARNING, "*** Segment inner background color " + tmpSegBGinner + "in JSON object " + segmentObject + " not found in palette\n" );
                        tmpSegBGinner = ourPrefs.getPalette().getColorName(0);
                    }

                    // Earliest start and earliest end are required keys. Unparseable text is
                    // logged and replaced by a fixed fallback date, so the comparisons below have
                    // a value. The logged error also feeds lineErrors, which decides below whether
                    // the segment is created.
                    LocalDate segEStartDate = null;
                    try {
                        segEStartDate = LocalDate.parse(segmentObject.getString("earliestStartDate"), Utils.dayFormatter);
                    } catch (DateTimeParseException f) {
                        segEStartDate = null;
                    }
                    if (segEStartDate == null) {
                        log (LogScrollPane.lineType.ERROR, "***  Invalid segment earliest start date in JSON object " + segmentObject + "\n");
                        segEStartDate = LocalDate.of(1000, 1, 1);
                    }
                    LocalDate segLStartDate = null;
                    String segLSD = segmentObject.optString("latestStartDate");
                    if (segLSD != null && !segLSD.isEmpty()) {
                        try {
                            segLStartDate = LocalDate.parse(segLSD, Utils.dayFormatter);
                        } catch (DateTimeParseException f) {
                            segLStartDate = null;
                        }
                        if (segLStartDate == null) {
                            log (LogScrollPane.lineType.ERROR, "***  Invalid segment latest start date in JSON object " + segmentObject + "\n");
                            segLStartDate = LocalDate.of(1000, 1, 1);
                        }
                    }

                    String segEED = segmentObject.getString("earliestEndDate");
                    LocalDate segEEndDate = null;
                    try {
                        segEEndDate = LocalDate.parse(segEED, Utils.dayFormatter);
                    } catch (DateTimeParseException f) {
                        segEEndDate = null;
                    }
                    if (segEEndDate == null) {
                        log (LogScrollPane.lineType.ERROR, "***  Invalid segment earliest end date in JSON object " + segmentObject + "\n");
                        segEEndDate = LocalDate.of(1010, 1, 1);
                    }

                    LocalDate segLEndDate = null;
                    String segLED = segmentObject.optString("latestEndDate");
                    if (segLED != null && !segLED.isEmpty()) {
                        try {
                            segLEndDate = LocalDate.parse(segLED, Utils.dayFormatter);
                        } catch (DateTimeParseException f) {
                            segLEndDate = null;
                        }
                        if (segLEndDate == null) {
                            log (LogScrollPane.lineType.ERROR, "***  Invalid timeline latest end date in JSON object " + segmentObject + "\n");
                            segLEndDate = LocalDate.of(1000, 1, 1);
                        }
                    }
                    int segLine = 1;
                    // The line number defaults to 1 when absent; a non-numeric value logs an error
                    // and becomes 0.
                    String tmpLine = segmentObject.optString("line", "1");
                    if (!tmpLine.equals("") && !tmpLine.isEmpty()) {
                        segLine = parseInteger (tmpLine, "*** Invalid segment line number in JSON object " + segmentObject + "\n" );
                    }

                    if (segLStartDate != null && segEStartDate != null && segLStartDate.isBefore(segEStartDate)) {
                        log (LogScrollPane.lineType.ERROR, "***  Segment late start date is before early start in JSON object " + segmentObject + "\n");
                    }
                    if (segLEndDate != null && segEEndDate != null && segLEndDate.isBefore(segEEndDate)) {
                        log (LogScrollPane.lineType.ERROR, "***  Segment late end date is before early end in JSON object " + segmentObject + "\n");
                    }

                    if (segEEndDate != null && segEStartDate != null && segEEndDate.isBefore(segEStartDate)) {
                        log (LogScrollPane.lineType.ERROR, "***  Segment end date is before start in JSON object " + segmentObject + "\n");
                    }

                    // The segment list is created on the first accepted segment, so a timeline
                    // with no accepted segments keeps a null list.
                    if (this.lineErrors == 0) {
                        Segment newSegment = new Segment(ourPrefs, tmpEvent, tmpSegText, tmpSegFG, tmpSegBGouterStart, tmpSegBGouterEnd, tmpSegBGinner, segEStartDate, segLStartDate, segEEndDate, segLEndDate, segLine);
                        if (tmpEvent.getTlSegmentList() == null) {
                            SegmentList newSegmentList = new SegmentList(tmpEvent);
                            tmpEvent.setTlSegmentList(newSegmentList);
                        }
                        tmpEvent.getTlSegmentList().addSegment(newSegment);
                    }

                }
            }
        }

        // Add the event (not yet as a timeline event) to the overall event data
        ourEventData.addEvent(tmpEvent);

        // A timeline event is first added to the overall event data, then linked to the timeline
        // named by its required timelineOfTimelineEvent key. If no such timeline exists, the event
        // is removed again. Otherwise it joins the timeline's own EventData, created on first use,
        // and records its timeline.
        if (eType.equals(EventType.TIMELINE_EVENT)) {
            Event eTl = ourEventData.getEventByName(ev.getString("timelineOfTimelineEvent"));
            if (eTl == null) {
                log (LogScrollPane.lineType.ERROR, "***  Timeline reference in JSON object " + ev + " not found\n");
                ourEventData.deleteEvent(tmpEvent);
            } else {
                if (eTl.getTlEventList() == null) {
                    eTl.setTlEventList(new EventData());
                }
                eTl.getTlEventList().addEvent(tmpEvent);
                tmpEvent.setEventTimeline(eTl);
            }
        }

    }

    /**
     * Read in a icon image file
     *
     * @param name			The name of the icon file
     * @return the          An icon created from it.
     */
    private ImageIcon iconFromFile (String name) {
        // Icon names are resolved against the icons preference, or against the icons folder in the
        // user's home directory when that preference is empty.
        String iconPath = ourGUI.getPreferences().getIconsPath();
        if (iconPath.equals("")) {
            iconPath = System.getProperty("user.home") + File.separator + "icons";
        }
        iconPath = iconPath + File.separator + name;
        ImageIcon icon = iconFromPathString (iconPath);
        if (icon != null) {
            // Flushing the image releases its reconstructable data, so it is rebuilt from the
            // source when next needed.
            icon.getImage().flush();
        }
        return icon;
    }

    /**
     * Read in a icon image file
     *
     * @param path			The path of the file
     * @return the          An icon created from it.
     */
    public static ImageIcon iconFromPathString (String path) {
        // Returns null when the path does not exist or is a directory; otherwise the icon keeps
        // its path as its description. This method does not check whether the file holds a
        // readable image.
        File f = new File(path);
        ImageIcon result = null;
        if (f.exists() && !f.isDirectory()) {
            ImageIcon icon = new ImageIcon (path);
            icon.setDescription(path);
            result = icon;
        }
        return result;
    }

    /**
     * Add a message and optional error to the logging text pane
     * @param type					Type of error string to write before message in a colour based on the type
     * @param msg					The message to log
     */
    private void log (LogScrollPane.lineType type, String msg) {
        // logLine decides how many errors a message counts for. That number feeds both the
        // whole-file total and the current item's lineErrors, which gates the creation of
        // connections and segments.
        int newErrors = this.loggingScrollPane.logLine(type, msg);
        this.lineErrors += newErrors;
        this.errorCount += newErrors;
    }

    /**
     * Returns 0, after logging errorMsg, for text that is not a base-ten int, including an empty
     * string. A caller therefore cannot tell a bad value from a real 0.
     */
    private int parseInteger (String text, String errorMsg) {
        int result;
        try {
            result = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            result = 0;
            log (LogScrollPane.lineType.ERROR, errorMsg);
        }
        return result;
    }

    /**
     * Works like parseInteger for doubles; a null text is also caught and gives 0.0.
     */
    private double parseDouble (String text, String errorMsg) {
        double result;
        try {
            result = Double.parseDouble(text);
        } catch (NumberFormatException|NullPointerException e) {
            result = 0;
            log (LogScrollPane.lineType.ERROR, errorMsg);
        }
        return result;
    }

    /**
     * Accepts true or false in any letter case; anything else logs errorMsg and yields false.
     */
    private boolean parseBoolean (String text, String errorMsg) {
        boolean result = false;
        if (!(text.toLowerCase().equals("true") || text.toLowerCase().equals("false"))) {
            log(LogScrollPane.lineType.ERROR, errorMsg);
        } else {
            Boolean b = Boolean.valueOf(text);
            if (b != null) {
                result = b.booleanValue();
            } else {
                log (LogScrollPane.lineType.ERROR, errorMsg);
            }
        }

        return result;
    }
}
