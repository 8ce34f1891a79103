/*
 * Reads a separator-delimited text file line by line and builds the model from it: preferences,
 * saved filters, rows, events, timeline segments, connections, tags and HTML export settings. The
 * first line fixes the one-character field separator, and the first field of each later line picks
 * a handler in one large switch. Each handler checks the field count and parses its fields,
 * logging problems to a log window instead of stopping the read. The log helper adds each error to
 * a per-line counter and a per-file counter; handlers that reset the per-line counter build
 * nothing when any of their fields logged an error. Lines that name events or connections only
 * find items created by earlier lines, so order in the file matters; after the loop the events are
 * sorted by start and handed to the GUI's input object.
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
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import dordaNex.CommonData.EventType;
import dordaNex.Connection.DashType;
import dordaNex.Connection.LineType;
import dordaNex.FilterEditor.Logic;
import dordaNex.FilterEditor.Operation;

/**
 * Holds the state of one read. The event and connection collections are created with the instance
 * and readDataFile does not clear them, so a second read on the same instance adds to what the
 * first one built. The preferences, row data, saved filters and master tag list belong to the GUI
 * and are changed in place.
 */
class InputFileCSV extends JFrame {
	private static final long serialVersionUID = 1L;
	private String fileName;
	/**
	 * Reader over the file, opened by readDataFile and closed in its finally block.
	 */
	private BufferedReader in ;
	/**
	 * Number of the line last read, counting from 1 for the separator line. It is an Integer so
	 * that toString can be called while building messages.
	 */
	private Integer inLineNo = 0;
	/**
	 * Total errors counted by log during the current read; it is reported at the end and decides
	 * whether the log window is closed.
	 */
	private int errorCount = 0;
	/**
	 * The palette, event, segment and connect handlers set this to 0 before their checks; log adds
	 * every counted error to it, so a nonzero value after the checks means this line produced an
	 * error and its object is not built.
	 */
	private int lineErrors = 0;							// checked by some processors
	/**
	 * Count of accepted prefs lines; if it is still 0 after the read, the save-preferences choice
	 * is switched off.
	 */
	private int prefsCount = 0;
	/**
	 * Log window created by readDataFile once the separator line is valid. log writes through it,
	 * so no log call may happen before it exists; the earlier failures use dialogs instead.
	 */
	private LogScrollPane loggingScrollPane;

	/**
	 * Set by the first accepted palette line of a read so createEmptyPalette runs once per read;
	 * later palette lines add to that palette.
	 */
	private boolean colorFound = false;	
	/**
	 * Field separator, the tenth character of the first line of the file.
	 */
	private String sep = "|";
	/**
	 * Set to this instance by the constructor and returned by getOpenInputFile.
	 */
	private InputFileCSV currentDataFile;
	private JFrame mainFrame;
	private cdGUI ourGUI;
	/**
	 * Events read so far; every event, segment, description, link, tag and connection line looks
	 * its events up by name here.
	 */
	private EventData ourEventData = new EventData();
	/**
	 * Connections read so far, keyed by the ID built from source event name, index and destination
	 * event name.
	 */
	private ConnectionData connections = new ConnectionData();
	/**
	 * Filter under construction between a filterstart line and its filterend line; filtercont and
	 * filterend compare their name field with its name.
	 */
	private Filter filter;
	/**
	 * Stage count declared by the filterstart line; filterend saves the filter only when the
	 * number of accepted filtercont lines equals it.
	 */
	private int expectedNumFilters;
	private int actualNumFilters;
	private Preferences ourPrefs;
	/**
	 * Replaced in the constructor by the GUI's master list; every tag from eventtags and
	 * connecttags lines is added to it as well as to its own event or connection.
	 */
	private TagList masterTagList = new TagList();
	
	/**
	 * Returns this instance, since the constructor stores this in the field.
	 */
	public InputFileCSV getOpenInputFile() {
		return currentDataFile;
	}
	
	
	/**
	 * Takes the main window for dialogs, and the preferences and master tag list from the GUI. The
	 * read writes into those shared objects directly, and initialiseList is called on the tag list
	 * before any file is read.
	 */
	InputFileCSV (cdGUI mainGUI) {
		currentDataFile = this;
		mainFrame = mainGUI.getMainWindow();
		ourGUI = mainGUI;
		ourPrefs = ourGUI.getPreferences();
		masterTagList = ourGUI.getMasterTags();
		masterTagList.initialiseList();		
	}

	// File processing
	public Boolean readDataFile(String inFileName) {
		// Returns false for a blank name, a bad first line or an IO error, and true otherwise,
		// even when data lines logged errors; those are only counted and shown in the log window.
		// The name must not be null, as equals is called on it.
		fileName = inFileName;
		// Checked before the log window exists, so the problem is shown in a dialog.
		if (fileName.equals("")) {
			JOptionPane.showMessageDialog(mainFrame, "InputFile: read called with blank file name!");
			return false;
		}
		String line = " ";
		// Counters and the palette flag are reset for each read, so a new palette is started by
		// the first palette line of each file.
		inLineNo = 0;	
		errorCount = 0;
		prefsCount = 0;
		colorFound = false;
		// Rows are held by the GUI; event lines insert rows into it and add events to them
		// directly.
		RowData ourRowData = ourGUI.getRowData();
		try {
			in = new BufferedReader(new InputStreamReader(
					new FileInputStream(fileName), "UTF8") );
			// The first line must be exactly ten characters: the word Separator followed by the
			// separator itself. For example "Separator|" gives the separator "|", while
			// "Separator" alone or "Separator||" is rejected.
			line = in.readLine();		// first line should be Separator
			if (line == null || line.isEmpty() || line.length() != 10 ||
					!line.startsWith("Separator")) {
				JOptionPane.showMessageDialog(mainFrame, 
						"First line of input file must be Separator; or Separator, etc.");
				return false;
			}
			// The tenth character, index 9, is the separator used to split every later line.
			sep = line.substring(9, 10);
			inLineNo++;
			// The log window is opened only after the first line passes, so each successful start
			// of a read opens a new one.
			loggingScrollPane = new LogScrollPane(ourGUI);
			loggingScrollPane.setVisible(true);
			loggingScrollPane.setSize(600, 600);
			log(LogScrollPane.lineType.OK, "\n<br><br> Opening file " + inFileName + "\n");
			// Each pass reads one line, splits it and dispatches on its first field; a handler
			// that finds a problem logs it and leaves the rest of the file to be read.
			while ((line = in.readLine()) != null  ) {
				inLineNo++;
				// Blank and comment lines still advance the line number, so reported numbers match
				// the file.
				if (line.trim().length() <= 0) continue;		// blank line
				if (line.trim().startsWith("//")) continue;		// comment line
				// Pattern.quote makes split take sep as itself, even a regex metacharacter such as
				// "|". The limit -1 keeps trailing empty fields, so "eventlink|A|" gives three
				// parts. Every field-count check below depends on trailing blank fields being counted.
				String[] parts = line.split(Pattern.quote(sep), -1);

				// A line without the separator splits into one field, so it has no command data
				// and is skipped with an error.
				if (parts.length < 2) 							// have checked Separator on first line
				{
					log(LogScrollPane.lineType.ERROR, "***  No data in line " + inLineNo.toString() + "\n");
					continue;
				}
				// Every data line is echoed to the log with its number before its own messages.
				log(LogScrollPane.lineType.OK, inLineNo + " " + line + "\n");
				// The command is lower-cased with the English locale, so "Event" and "EVENT" both
				// match "event"; the prefs key in the second field is matched exactly as written.
				String cmd = parts[0].toLowerCase(Locale.ENGLISH);
				// Index of the field being read; handlers set it before each field they use.
				int partIdx;
				switch (cmd) {
				// Preferences lines are dispatched again on their second field. Each accepted one
				// counts toward prefsCount; a line with the wrong field count changes nothing.
				case "prefs":
					switch (parts[1]) {
					case "reports":
						// Nineteen fields: "prefs", "reports" and seventeen values in fields 2 to
						// 18, all booleans except field 17, which is a number.
						if (parts.length != 19) {
							log(LogScrollPane.lineType.ERROR, "***  Wrong number of words for "
									 + parts[0] + sep + parts[1] + " in line " + inLineNo.toString() +"\n");
							break;
						}
						partIdx = 2;
						// parseBoolean logs a bad value and returns false, so a bad field still
						// sets its preference to false and the remaining fields are still read.
						ourPrefs.setSummaryDescription(parseBoolean(parts[partIdx], "*** Invalid boolean for summary description in line "
										 + inLineNo + "\n"));
						partIdx = 3;
						ourPrefs.setSummaryUntimed(parseBoolean(parts[partIdx], "*** Invalid boolean for summary untimed events in line "
										 + inLineNo + "\n"));
						partIdx = 4;
						ourPrefs.setSummaryLinks(parseBoolean(parts[partIdx], "*** Invalid boolean for summary links in line "
										 + inLineNo + "\n"));
						partIdx = 5;
						ourPrefs.setSummaryTags(parseBoolean(parts[partIdx], "*** Invalid boolean for summary tags in line "
										 + inLineNo + "\n"));
						partIdx = 6;
						ourPrefs.setSummaryIcons(parseBoolean(parts[partIdx], "*** Invalid boolean for summary icons in line "
										 + inLineNo + "\n"));
						partIdx = 7;
						ourPrefs.setSummaryTlEventList(parseBoolean(parts[partIdx], "*** Invalid boolean for summary timeline event list in line "
										 + inLineNo + "\n"));
						partIdx = 8;
						ourPrefs.setSummaryConnections(parseBoolean(parts[partIdx], "*** Invalid boolean for summary connections in line "
										 + inLineNo + "\n"));
						partIdx = 9;
						ourPrefs.setSummaryStats(parseBoolean(parts[partIdx], "*** Invalid boolean for summary statistics in line "
										 + inLineNo + "\n"));
						partIdx = 10;
						ourPrefs.setSummaryOmitEmpty(parseBoolean(parts[partIdx], "*** Invalid boolean for summary omit empty in line "
										 + inLineNo + "\n"));
						partIdx = 11;
						ourPrefs.setSummaryFilter(parseBoolean(parts[partIdx], "*** Invalid boolean for summary filter in line "
										 + inLineNo + "\n"));
						partIdx = 12;
						ourPrefs.setXrefColours(parseBoolean(parts[partIdx], "*** Invalid boolean for cross-reference colours in line "
										 + inLineNo + "\n"));
						partIdx = 13;
						ourPrefs.setXrefIcons(parseBoolean(parts[partIdx], "*** Invalid boolean for cross-reference icons in line "
								 + inLineNo + "\n"));
						partIdx = 14;
						ourPrefs.setMissingDescription(parseBoolean(parts[partIdx], 
										 "*** Invalid boolean for missing description in line " + inLineNo + "\n"));
						partIdx = 15;
						ourPrefs.setMissingLinks(parseBoolean(parts[partIdx], "*** Invalid boolean for missing links in line "
										 + inLineNo + "\n"));
						partIdx = 16;
						ourPrefs.setMissingTags(parseBoolean(parts[partIdx], "*** Invalid boolean for missing tags in line "
										 + inLineNo + "\n"));
						partIdx = 17;
						// A value that is not an integer is logged and stored as 0.
						ourPrefs.setMissingCnTags(parseInteger(parts[partIdx], "*** Invalid number for missing tags in line "
										 + inLineNo + "\n"));
						partIdx = 18;
						ourPrefs.setMissingStats(parseBoolean(parts[partIdx], "*** Invalid boolean for missing statistics in line "
										 + inLineNo + "\n"));
						prefsCount++;
						break;
					case "segments" :
						// Six fields: font name, size, bold and italic, the same layout as the
						// age, time-axis and untimed lines.
						if (parts.length != 6) {
							log(LogScrollPane.lineType.ERROR,"***  Wrong number of words for "
									 + parts[0] + sep + parts[1] + " in line " + inLineNo.toString() +"\n");
						} else {
							partIdx = 2;
							String font = parts[partIdx];
							partIdx = 3;
							int size = parseInteger(parts[partIdx], "*** Invalid font size in line " + inLineNo +"\n");
							partIdx = 4;
							boolean bold = parseBoolean(parts[partIdx], "*** Invalid boolean for bold in line " + inLineNo +"\n");
							partIdx = 5;
							boolean italic = parseBoolean(parts[partIdx], "*** Invalid boolean for italic in line " + inLineNo +"\n");
							// The typeface is built from the four fields and stored in the
							// preferences, then its font metrics are measured through the GUI and
							// set on the same object.
							Typeface tmpTypeface = new Typeface(font, size, bold, italic);
							ourPrefs.setTlSegmentTypeface(tmpTypeface);
							FontMetrics metrics = ourGUI.getFontMetrics(tmpTypeface.getTypefaceAsFont());
							tmpTypeface.setMetrics(metrics);
							prefsCount++;
						}
						break;
					case "iconspath" :
						// A wrong field count is logged here. A line with more fields is still read
						// and counts toward prefsCount; one without the path field is ignored.
						if (parts.length != 3) {
							log(LogScrollPane.lineType.ERROR,"***  Wrong number of words for "
									 + parts[0] + sep + parts[1] + " in line " + inLineNo +"\n");
							if (parts.length < 3) break;
						}
						partIdx = 2;
						String iconsDir =  parts[partIdx];
						// A blank path field leaves the icons path unchanged. A path naming
						// nothing on disk is only a warning and stores an empty path, so
						// iconFromFile falls back to the icons folder in the user's home.
						if (!parts[partIdx].equals("") && !parts[partIdx].isBlank() && !parts[partIdx].isBlank()) {
							File f = new File(iconsDir);
							if (!f.exists()) {
								log(LogScrollPane.lineType.WARNING,"***  Icons directory " + iconsDir + " in line " + inLineNo +" does not exist\n");
								iconsDir = "";
							}	
							ourPrefs.setIconsPath(iconsDir);
						}
						prefsCount++;
						break;
					// Same layout as the segments line; sets the typeface used for ages.
					case "age" :
						if (parts.length != 6) {
							log(LogScrollPane.lineType.ERROR,"***  Wrong number of words for "
									 + parts[0] + sep + parts[1] + " in line " + inLineNo.toString() +"\n");
						} else {
							partIdx = 2;
							String font = parts[partIdx];
							partIdx = 3;
							int size = parseInteger(parts[partIdx], "*** Invalid font size in line " + inLineNo +"\n");
							partIdx = 4;
							boolean bold = parseBoolean(parts[partIdx], "*** Invalid boolean for bold in line " + inLineNo +"\n");
							partIdx = 5;
							boolean italic = parseBoolean(parts[partIdx], "*** Invalid boolean for italic in line " + inLineNo +"\n");
							Typeface tmpTypeface = new Typeface(font, size, bold, italic);
							ourPrefs.setTlAgeTypeface(tmpTypeface);
							FontMetrics metrics = ourGUI.getFontMetrics(tmpTypeface.getTypefaceAsFont());
							tmpTypeface.setMetrics(metrics);
							prefsCount++;
						}
						break;
					// Same layout as the segments line; sets the time-axis typeface.
					case "timeaxis" :
						if (parts.length != 6) {
							log(LogScrollPane.lineType.ERROR,"***  Wrong number of words for "
									 + parts[0] + sep + parts[1] + " in line " + inLineNo +"\n");
						} else {
							partIdx = 2;
							String font = parts[partIdx];
							partIdx = 3;
							int size = parseInteger(parts[partIdx], "*** Invalid font size in line " + inLineNo +"\n");
							partIdx = 4;
							boolean bold = parseBoolean(parts[partIdx], "*** Invalid boolean for bold in line " + inLineNo +"\n");
							partIdx = 5;
							boolean italic = parseBoolean(parts[partIdx], "*** Invalid boolean for italic in line " + inLineNo +"\n");
							Typeface tmpTypeface = new Typeface(font, size, bold, italic);
							ourPrefs.setTimeAxisTypeface(tmpTypeface);
							FontMetrics metrics = ourGUI.getFontMetrics(tmpTypeface.getTypefaceAsFont());
							tmpTypeface.setMetrics(metrics);
							prefsCount++;
						}	
						break;
					case "timeline" :
						// Eight fields: the four typeface fields, then timeline thickness in field
						// 6 and the show-ages boolean in field 7.
						if (parts.length != 8) {
							log(LogScrollPane.lineType.ERROR,"***  Wrong number of words for "
									 + parts[0] + sep + parts[1] + " in line " + inLineNo +"\n");
						} else {
							partIdx = 2;
							String font = parts[partIdx];
							partIdx = 3;
							int size = parseInteger(parts[partIdx], "*** Invalid font size in line " + inLineNo +"\n");
							partIdx = 4;
							boolean bold = parseBoolean(parts[partIdx], "*** Invalid boolean for bold in line " + inLineNo +"\n");
							partIdx = 5;
							boolean italic = parseBoolean(parts[partIdx], "*** Invalid boolean for italic in line " + inLineNo +"\n");
							Typeface tmpTypeface = new Typeface(font, size, bold, italic);
							ourPrefs.setTlNameTypeface(tmpTypeface);
							FontMetrics metrics = ourGUI.getFontMetrics(tmpTypeface.getTypefaceAsFont());
							tmpTypeface.setMetrics(metrics);
							partIdx = 6;
							int th = parseInteger(parts[partIdx], "*** Invalid thickness in line " + inLineNo +"\n");
							ourPrefs.setTimelineThickness(th);
							partIdx = 7;
							ourPrefs.setTimelineShowAgesChoice(parseBoolean(parts[partIdx], 
											 "*** Invalid boolean for show ages in line " + inLineNo +"\n"));
							prefsCount++;
						}	
						break;
					case "event" :
						// Seven fields: the four typeface fields, then the event thickness in
						// field 6. This is the event key of a prefs line, not the top-level event
						// command.
						if (parts.length != 7) {
							log(LogScrollPane.lineType.ERROR,"***  Wrong number of words for "
									 + parts[0] + sep + parts[1] + " in line " + inLineNo.toString() +"\n");
						} else {
							partIdx = 2;
							String font = parts[partIdx];
							partIdx = 3;
							int size = parseInteger(parts[partIdx], "*** Invalid font size in line " + inLineNo +"\n");
							partIdx = 4;
							boolean bold = parseBoolean(parts[partIdx], "*** Invalid boolean for bold in line " + inLineNo +"\n");
							partIdx = 5;
							boolean italic = parseBoolean(parts[partIdx], "*** Invalid boolean for italic in line " + inLineNo +"\n");
							Typeface tmpTypeface = new Typeface(font, size, bold, italic);
							ourPrefs.setEventNameTypeface(tmpTypeface);
							FontMetrics metrics = ourGUI.getFontMetrics(tmpTypeface.getTypefaceAsFont());
							tmpTypeface.setMetrics(metrics);
							partIdx = 6;
							int th = parseInteger(parts[partIdx], "*** Invalid thickness in line " + inLineNo + "\n");
							ourPrefs.setEventThickness(th);
							prefsCount++;
						}	
						break;
					case "connection" :
						// Twenty-one fields: the four typeface fields, twelve integers in fields 6
						// to 17 for wave, helix, dot, dash and dot-dash sizes, the
						// curved-connection boolean in field 18 and the two Bezier control values
						// as doubles in fields 19 and 20.
						if (parts.length != 21) {
							log(LogScrollPane.lineType.ERROR,"***  Wrong number of words for "
									 + parts[0] + sep + parts[1] + " in line " + inLineNo.toString() +"\n");
						} else {
							partIdx = 2;
							String font = parts[partIdx];
							partIdx = 3;
							int size = parseInteger(parts[partIdx], "*** Invalid font size in line " + inLineNo +"\n");
							partIdx = 4;
							boolean bold = parseBoolean(parts[partIdx], "*** Invalid boolean for bold in line " + inLineNo +"\n");
							partIdx = 5;
							boolean italic = parseBoolean(parts[partIdx], "*** Invalid boolean for italic in line " + inLineNo +"\n");
							Typeface tmpTypeface = new Typeface(font, size, bold, italic);
							ourPrefs.setConnectionTypeface(tmpTypeface);
							FontMetrics metrics = ourGUI.getFontMetrics(tmpTypeface.getTypefaceAsFont());
							tmpTypeface.setMetrics(metrics);
							partIdx = 6;
							ourPrefs.setWaveAmplitude(parseInteger(parts[partIdx], "*** Invalid amplitude in line " + inLineNo + "\n"));
							partIdx = 7;
							ourPrefs.setWaveLength(parseInteger(parts[partIdx], "*** Invalid wave length in line " + inLineNo + "\n"));
							partIdx = 8;
							ourPrefs.setHelixAmplitude(parseInteger(parts[partIdx], "*** Invalid helix amplitude in line " + inLineNo + "\n"));
							partIdx = 9;
							ourPrefs.setHelixPitch(parseInteger(parts[partIdx], "*** Invalid helix pitch in line " + inLineNo + "\n"));
							partIdx = 10;
							ourPrefs.setNewDotMark(parseInteger(parts[partIdx], "*** Invalid dot mark in line " + inLineNo + "\n"));
							partIdx = 11;
							ourPrefs.setNewDotGap(parseInteger(parts[partIdx], "*** Invalid dot gap in line " + inLineNo + "\n"));
							partIdx = 12;
							ourPrefs.setNewDashMark(parseInteger(parts[partIdx], "*** Invalid dash mark in line " + inLineNo + "\n"));
							partIdx = 13;
							ourPrefs.setNewDashGap(parseInteger(parts[partIdx], "*** Invalid dash gap in line " + inLineNo + "\n"));
							partIdx = 14;
							ourPrefs.setNewDotDashMark1(parseInteger(parts[partIdx], "*** Invalid dot-dash mark 1 in line " + inLineNo + "\n"));
							partIdx = 15;
							ourPrefs.setNewDotDashGap1(parseInteger(parts[partIdx], "*** Invalid dot-dash gap 1 in line " + inLineNo + "\n"));
							partIdx = 16;
							ourPrefs.setNewDotDashMark2(parseInteger(parts[partIdx], "*** Invalid dot-dash mark 2 in line " + inLineNo + "\n"));
							partIdx = 17;
							ourPrefs.setNewDotDashGap2(parseInteger(parts[partIdx], "*** Invalid dot-dash gap 2 in line " + inLineNo + "\n"));
							partIdx = 18;
							ourPrefs.setCurveConnectionsChoice (parseBoolean(parts[partIdx], 
											 "Invalid boolean for curved connections in line " + inLineNo + "\n"));
							partIdx = 19;
							ourPrefs.setBezierCtrlX(parseDouble(parts[partIdx], "*** Invalid Bezier Control X in line " + inLineNo  + "\n"));
							partIdx = 20;
							ourPrefs.setBezierCtrlY(parseDouble(parts[partIdx], "*** Invalid Bezier Control Y in line " + inLineNo  + "\n"));
							prefsCount++;
						}	
						break;
					case "untimed" :
						// Same layout as the segments line; sets the typeface for untimed event
						// names.
						if (parts.length != 6) {
							log(LogScrollPane.lineType.ERROR,"***  Wrong number of words for "
									 + parts[0] + sep + parts[1] + " in line " + inLineNo.toString() +"\n");
						} else {
							partIdx = 2;
							String font = parts[partIdx];
							partIdx = 3;
							int size = parseInteger(parts[partIdx], "*** Invalid font size in line " + inLineNo +"\n");
							partIdx = 4;
							boolean bold = parseBoolean(parts[partIdx], "*** Invalid boolean for bold in line " + inLineNo +"\n");
							partIdx = 5;
							boolean italic = parseBoolean(parts[partIdx], "*** Invalid boolean for italic in line " + inLineNo +"\n");
							Typeface tmpTypeface = new Typeface(font, size, bold, italic);
							ourPrefs.setUntimedNameTypeface(tmpTypeface);
							FontMetrics metrics = ourGUI.getFontMetrics(tmpTypeface.getTypefaceAsFont());
							tmpTypeface.setMetrics(metrics);
							prefsCount++;
						}
						break;
					case "palette" :
						// Reset here so only errors from this palette line decide whether its
						// color is added.
						lineErrors = 0;
						// Four fields: "prefs", "palette", color name and color text. A blank
						// name, blank color or color text that Utils.colorFromString cannot read
						// is logged, and the color is not added, though the line still counts
						// toward prefsCount.
						if (parts.length != 4) {
							log(LogScrollPane.lineType.ERROR,"***  Wrong number of words for "
									 + parts[0] + " in line " + inLineNo.toString() +"\n");
						} else {
							partIdx = 2;
							if (parts[partIdx].isEmpty() || parts[partIdx].equals(""))
								log(LogScrollPane.lineType.ERROR,"***  Palette color name is blank in line " + inLineNo.toString() +"\n");
							String paletteColorName = parts[partIdx];
							partIdx = 3;
							if (parts[partIdx].equals("") || parts[partIdx].isEmpty())
								log(LogScrollPane.lineType.ERROR,"***  No palette color in line " + inLineNo.toString() + "\n");			
							Color paletteColor = Utils.colorFromString(parts[partIdx]);
							if (paletteColor == null)
								log(LogScrollPane.lineType.ERROR,"***  Invalid palette color in line " + inLineNo.toString() + "\n");
							// The first palette line of a read empties the palette before adding
							// to it, so the file's palette lines replace what the preferences
							// held.
							if (!colorFound) {
								ourPrefs.createEmptyPalette();
								colorFound = true;
							}
							// lineErrors = 0 every line -- checks for problems above
							if (lineErrors == 0) {
								ourPrefs.getPalette().addColorToPalette(
										new PaletteColor(paletteColorName, paletteColor));
							}
							prefsCount++;
						}
						break;
					case "rows" :
						// Six fields: show-numbers and optimise booleans, then the minimum X and Y
						// gaps as integers.
						if (parts.length != 6) {
							log(LogScrollPane.lineType.ERROR,"***  Wrong number of words for "
									 + parts[0] + sep + parts[1] + " in line " + inLineNo +"\n");
						} else {
							partIdx = 2;
							boolean showNumbers = parseBoolean(parts[partIdx], "*** Invalid boolean for show numbers in line " + inLineNo + "\n");
							partIdx = 3;
							boolean optimise = parseBoolean(parts[partIdx], "*** Invalid boolean for optimise in line " + inLineNo + "\n");
							partIdx = 4;
							int minXGap = parseInteger(parts[partIdx], "*** Invalid minimum X Gap in line " + inLineNo + "\n");
							partIdx = 5;
							int minYGap = parseInteger(parts[partIdx], "*** Invalid minimum Y Gap in line " + inLineNo + "\n");
							ourPrefs.setRowPreferences(showNumbers, optimise, minXGap, minYGap);
							prefsCount++;
						}
						break;
					case "margins" :
						// Seven fields with margins left, right, top, bottom and inner in fields 2
						// to 6, each an integer, 0 when invalid.
						if (parts.length != 7) {
							log(LogScrollPane.lineType.ERROR,"***  Wrong number of words for "
									 + parts[0] + sep + parts[1] + " in line " + inLineNo +"\n");
						} else {
							partIdx = 2;
							int margin = parseInteger(parts[partIdx], "*** Invalid number in margin left in line " + inLineNo + "\n");
							ourPrefs.setMarginLeft(margin);
							partIdx = 3;
							margin = parseInteger(parts[partIdx], "*** Invalid number in margin right in line " + inLineNo + "\n");
							ourPrefs.setMarginRight(margin);
							partIdx = 4;
							margin = parseInteger(parts[partIdx], "*** Invalid number in margin top in line " + inLineNo + "\n");
							ourPrefs.setMarginTop(margin);
							partIdx = 5;
							margin = parseInteger(parts[partIdx], "*** Invalid number in margin bottom in line " + inLineNo + "\n");
							ourPrefs.setMarginBottom(margin);
							partIdx = 6;
							margin = parseInteger(parts[partIdx], "*** Invalid number in margin bottom in line " + inLineNo + "\n");
							ourPrefs.setMarginInner(margin);						
							prefsCount++;
						}
						break;
					case "saveprefs" :
						// accepted but ignored
						break;
					// Unknown prefs keys are logged and the line is skipped without counting
					// toward prefsCount.
					default:
						log(LogScrollPane.lineType.ERROR,
								"*** Invalid Preference ignored " + parts[1] + " in line " + inLineNo.toString() +"\n");
						break;
					}					
					// Ends the prefs case of the outer switch; the breaks above only leave the
					// inner switch.
					break;

				// Only the second field is used, so text containing the separator keeps just the
				// part before it; the same holds for techdetails.
				case "introduction" 	: 
					ourGUI.setIntroText(parts[1]);
					break;
				case "techdetails" 	: 
					ourGUI.setTechText(parts[1]);
					break;
				case "filterstart" :
					// Eight fields: name, four booleans (show no tags, show timelines, hide
					// connections, hide empty rows), the expected number of stages and a
					// description. A blank name is logged and no new filter is started.
					if (parts.length != 8) {
						log(LogScrollPane.lineType.ERROR,"***  Wrong number of words for "
								 + parts[0] + sep + parts[1] + " in line " + inLineNo +"\n");
					} else {
						partIdx = 1;
						if ((parts[partIdx].isEmpty()) || parts[partIdx].equals("")) {
							log(LogScrollPane.lineType.ERROR,"***  Filter name is blank in line "
									 + inLineNo.toString() +"\n");
						} else {
							filter = new Filter();
							filter.setName(parts[partIdx]);
							partIdx = 2;
							filter.setShowNoTags(parseBoolean(parts[partIdx], "*** Invalid boolean for show no tags in line " + inLineNo + "\n"));
							partIdx = 3;
							filter.setShowTimelines(parseBoolean(parts[partIdx], 
									 "*** Invalid boolean for show timelines in line " + inLineNo + "\n"));
							partIdx = 4;
							filter.setHideConnections(parseBoolean(parts[partIdx], 
									 "*** Invalid boolean for hide connections in line " + inLineNo + "\n"));
							partIdx = 5;															
							filter.setHideEmptyRows(parseBoolean(parts[partIdx], 
									 "*** Invalid boolean for hide empty rows in line " + inLineNo + "\n"));
							partIdx = 6;
							expectedNumFilters = parseInteger(parts[partIdx], "*** Invalid number of filters in line " + inLineNo + "\n");
							partIdx = 7;
							filter.setDescription(parts[partIdx]);
							// Starts the stage count for this filter; each accepted filtercont
							// line adds one.
							actualNumFilters = 0;
						}
					} 
					break;
				case "filtercont" :
					// Six fields; field 2 must equal the name of the filter started by the last
					// filterstart line, and no stage is added when it does not.
					if (parts.length != 6) {
						log(LogScrollPane.lineType.ERROR,"***  Wrong number of words for "
								 + parts[0] + sep + parts[1] + " in line " + inLineNo +"\n");
					} else {
						partIdx = 2;
						if (!filter.getName().equals(parts[partIdx]) ) {
							log(LogScrollPane.lineType.ERROR,"***  Filter component name does not match filter name in line " + inLineNo.toString() +"\n");
						} else {
							partIdx = 3;
							Logic lgc = null;
							Operation op;
							try {
								// valueOf needs the exact name of a Logic constant, with the same
								// case. An unknown name is logged and the break leaves the command
								// switch, so the stage is not added.
								lgc = Logic.valueOf(parts[partIdx]);
							} catch (IllegalArgumentException e) {
								log(LogScrollPane.lineType.ERROR,"***  Filter component logic not valid in line " + inLineNo.toString() +"\n");
								break;
							}
							partIdx = 4;
							try {
								// Same exact-name rule for the Operation constant.
								op = Operation.valueOf(parts[partIdx]);							
							} catch (IllegalArgumentException e) {
								log(LogScrollPane.lineType.ERROR,"***  Filter component operation not valid in line " + inLineNo.toString() +"\n");
								break;
							}
							partIdx = 5;
							TagList taglist = new TagList();
							taglist.setTagListFromString(parts[partIdx]);
							// * at this point parts[partIdx] is the argdata (tag list) for this component of Filter
							filter.addStageSaved(lgc, op, taglist);
							actualNumFilters++;
						}
					}
					break;
				case "filterend" :
					// Two fields. The filter is saved only if its name matches and the stage count
					// agrees; for example a filterstart declaring 3 followed by two good
					// filtercont lines gives 2 against 3, so the filter is logged and not saved.
					if (parts.length != 2) {
						log(LogScrollPane.lineType.ERROR,"***  Wrong number of words for "
								 + parts[0] + sep + parts[1] + " in line " + inLineNo +"\n");
					} else {
						partIdx = 1;
						if (!filter.getName().equals(parts[partIdx]) ) {
							log(LogScrollPane.lineType.ERROR,
									"***  Filter end name does not match filter name in line " + inLineNo.toString() +"\n");
						} else if (actualNumFilters != expectedNumFilters) {
							log(LogScrollPane.lineType.ERROR,"***  Filter end wrong number of filters in line " + inLineNo.toString() +"\n");
						} else {
							SavedFilterData theData = ourGUI.getSavedFilterData();
							theData.addSavedFilter(filter);
						}
					} 
					break;
				case "row"	: 		
					// Three fields: row index and keep-row-empty boolean. Only existing rows, 0 to
					// size minus 1, are accepted, and rows are created by event lines, so a row
					// line must come after the events that create its row.
					if (parts.length != 3) {
						log(LogScrollPane.lineType.ERROR,"***  Wrong number of words for "
								 + parts[0] + sep + parts[1] + " in line " + inLineNo +"\n");
					} else {
						partIdx = 1;
						int idx = parseInteger(parts[partIdx], "*** Invalid row index in line " + inLineNo + "\n");
						if (idx < 0 || idx >= ourRowData.getSize()) {
							log(LogScrollPane.lineType.ERROR,"***  Row data for non-existent row " + parts[partIdx]
									 + " in line " + inLineNo.toString() + "\n");
						} else {
							partIdx = 2;
							boolean keepEmpty = parseBoolean(parts[partIdx], "*** Invalid boolean for keep row empty in line " + inLineNo + "\n");
							ourRowData.getRowByIndex(idx).setKeepRowEmpty(keepEmpty);
						}
					}
					break;
				case "event"	: 		
					// Thirteen fields: type, name, color, four dates, start icon, end icon,
					// timeline name, row or sequence number, and first-fit.
					if (parts.length != 13) {
						log(LogScrollPane.lineType.ERROR,"***  Wrong number of words for "
								 + parts[0] + " in line " + inLineNo +"\n");
					} else {
						// Reset so the check before building the event sees only this line's
						// errors.
						lineErrors = 0;
						partIdx = 1;
						EventType eType = null;
						// The type is upper-cased with the English locale, so "timeline" and
						// "Timeline" are accepted. An unknown type is logged and the break leaves
						// the command switch, skipping every other check.
						switch (parts[partIdx].toUpperCase(Locale.ENGLISH)) {
						case "TIMELINE":
							eType = EventType.TIMELINE;
							break;
						case "TIMELINE_EVENT":
							eType = EventType.TIMELINE_EVENT;
							break;
						case "UNTIMED":
							eType = EventType.UNTIMED;
							break;
						case "GENERAL_EVENT":
							eType = EventType.GENERAL_EVENT;
							break;
						default :
							log(LogScrollPane.lineType.ERROR,"*** Invalid event type in line " + inLineNo +"\n");
						}
						if (eType == null) break;
						partIdx = 2;
						// A blank name is logged; once counted in lineErrors, the event is not
						// built.
						if ((parts[partIdx].isEmpty()) || parts[partIdx].equals(""))
							log(LogScrollPane.lineType.ERROR,"***  Event Name is blank in line " + inLineNo.toString() +"\n");
						// The name must not match any event already read, since later lines find
						// events by name only; a repeat is logged.
						String eName = parts[partIdx];
						// check event name is unique
						if (ourEventData.getEventByName(eName) != null)
							log(LogScrollPane.lineType.ERROR,"***  Event name must be unique in line " + inLineNo.toString() + "\n");
						partIdx = 3;
						String eColor = parts[partIdx];
						// A color missing from the palette is a warning, and the event uses the
						// name of the palette's first color instead.
						if (!ourPrefs.getPalette().paletteColorExists(eColor)) {
							log(LogScrollPane.lineType.WARNING,"*** Event color " + parts[partIdx] + " in line " + inLineNo.toString() + " not found in palette\n");
							eColor = ourPrefs.getPalette().getColorName(0);
						}
						LocalDate eStartDate = null;
						LocalDate lStartDate = null;
						LocalDate eEndDate = null;
						LocalDate lEndDate = null;
						ImageIcon startIcon = null;
						ImageIcon endIcon = null;
						Event eTl = null;
						boolean firstFit = false;
						int sequenceNo = 0;
						// Untimed events skip fields 4 to 10 and 12, so they get no dates, icons,
						// timeline reference or first-fit value.
						if (eType != EventType.UNTIMED) {							
							partIdx = 4;
							eStartDate = null;
							try {
								// The early start date is required for every type except untimed;
								// an empty or unreadable field both leave it null and are logged.
								eStartDate = LocalDate.parse(parts[partIdx], Utils.dayFormatter);
							} catch (DateTimeParseException f) {
								eStartDate = null;
							}
							if (eStartDate == null)
								log(LogScrollPane.lineType.ERROR, "***  Invalid event early start date in line " + inLineNo.toString() + "\n");
							partIdx = 5;
							lStartDate = null;
							// blank late start date allowed
							if (parts[partIdx] != null && !parts[partIdx].isEmpty()) {
								try {
									lStartDate = LocalDate.parse(parts[partIdx], Utils.dayFormatter);
								} catch (DateTimeParseException f) {
									lStartDate = null;
								}
								if (lStartDate == null)
									log(LogScrollPane.lineType.ERROR, "***  Invalid event late start date in line " + inLineNo.toString() + "\n");
							}
							// The early end date is optional: a blank field leaves it null with no
							// message, and only an unreadable one is logged. The late end date
							// below works the same way.
							partIdx = 6;
							eEndDate = null;
							if (parts[partIdx] != null && !parts[partIdx].isEmpty()) {
								try {
									eEndDate = LocalDate.parse(parts[partIdx], Utils.dayFormatter);
								} catch (DateTimeParseException f) {
									eEndDate = null;
								}
								if (eEndDate == null)
									log(LogScrollPane.lineType.ERROR, "***  Invalid event early end date in line " + inLineNo.toString() + "\n");
							}
							partIdx = 7;
							lEndDate = null;
							if (parts[partIdx] != null && !parts[partIdx].isEmpty()) {
								try {
									lEndDate = LocalDate.parse(parts[partIdx], Utils.dayFormatter);
								} catch (DateTimeParseException f) {
									lEndDate = null;
								}
								if (lEndDate == null)
									log(LogScrollPane.lineType.ERROR, "***  Invalid event late end date in line " + inLineNo.toString() + "\n");
							}
							partIdx = 8;
							// A blank field asks for the icons directory itself, which
							// iconFromPathString rejects, so startIcon is null and no error is
							// logged because the field is blank.
							startIcon = iconFromFile(parts[partIdx]);
							if ((!parts[partIdx].isBlank()) && startIcon == null) {
								log(LogScrollPane.lineType.ERROR, "*** Invalid icon in line " + inLineNo +"\n");
							}
							partIdx = 9;
							// Only timelines read an end icon; field 9 is ignored for the other
							// types.
							if (eType.equals(EventType.TIMELINE)) {
								endIcon = iconFromFile(parts[partIdx]);
								if ((!parts[partIdx].isBlank()) && endIcon == null) {
									log(LogScrollPane.lineType.ERROR, "*** Invalid icon in line " + inLineNo +"\n");
								}
							}
							partIdx = 10;
							// Only timeline events read a timeline name, and it must name an event
							// read on an earlier line.
							if (eType.equals(EventType.TIMELINE_EVENT)) {
								eTl = ourEventData.getEventByName(parts[partIdx]);
								if (eTl == null)
									log(LogScrollPane.lineType.ERROR, 
											"***  Timeline reference in line " + inLineNo.toString() + " not found\n");
							}
							partIdx = 12;
							// blank first fit leaves the default
							if (!parts[partIdx].equals("")) {
								// This uses Boolean.parseBoolean, not the parseBoolean helper, so
								// any value other than "true" in any case gives false without a
								// message.
								firstFit = Boolean.parseBoolean(parts[partIdx]);
							}
							// The date-order checks compare only pairs where both dates are
							// present. For example, a late start one day before the early start is
							// logged and the event is not built.
							if (lStartDate != null && eStartDate != null && lStartDate.isBefore(eStartDate))
								log(LogScrollPane.lineType.ERROR,"***  Event late start date is before early start in line " + inLineNo.toString() + "\n");
							if (lEndDate != null && eEndDate != null) {
								if (eEndDate != null && lEndDate.isBefore(eEndDate))
									log(LogScrollPane.lineType.ERROR,"***  Event late end date is before early end in line " + inLineNo.toString() + "\n");
							}
							if (eEndDate != null && eStartDate != null  && eEndDate.isBefore(eStartDate))
								log(LogScrollPane.lineType.ERROR,"***  Event end date is before start in line " + inLineNo.toString() + "\n");
							if (eEndDate != null && lStartDate != null  && (lStartDate != null) && eEndDate.isBefore(lStartDate))
								log(LogScrollPane.lineType.ERROR,"***  Event end date is before late start in line " + inLineNo.toString() + "\n");
						}
						// An untimed event's field 11 is its sequence number; blank leaves 0.
						if (eType == EventType.UNTIMED && !parts[11].isEmpty()) {
							partIdx = 11;
							sequenceNo = parseInteger(parts[partIdx], "*** Invalid sequence number in line " + inLineNo +"\n");
						}
						// do not process further if any error flagged in this event line
						if (lineErrors == 0) {
							// The event is built only when the line logged no error; the untimed
							// type passes null for every date, icon and timeline.
							Event tmpEvent = new Event(eType, eName, eColor, 0, 
									eStartDate, lStartDate, eEndDate, lEndDate, startIcon, endIcon, eTl);
							// Timelines and general events go on the row given in field 11, and -1
							// means a new row after the last one. With 3 rows and -1, the index
							// becomes 3 and one row is inserted; with 2 rows and 5, rows 2 to 5
							// are inserted and the event goes on row 5.
							if (eType.equals(EventType.TIMELINE) || eType.equals(EventType.GENERAL_EVENT)) {
								partIdx = 11;
								int evRowIdx = parseInteger(parts[partIdx], "*** Invalid row in line " + inLineNo +"\n");
								if (evRowIdx == -1) evRowIdx = ourRowData.getSize();
								// make sure preceding rows filled
								for (int i = ourRowData.getSize(); i <= evRowIdx; i++) {
									ourRowData.insertRow(new Row(), i);
								}
								ourRowData.addEventToRow(tmpEvent, ourPrefs.getRowMinXGap(), evRowIdx);	
							}
							if (eType.equals(EventType.TIMELINE_EVENT)) {
								// Timeline events go into their timeline's own event list, created
								// on the first one, and point back to the timeline.
								if (eTl.getTlEventList() == null) {
									eTl.setTlEventList(new EventData());
								}
								eTl.getTlEventList().addEvent(tmpEvent);
								tmpEvent.setEventTimeline(eTl);
							}						
							// Untimed events carry the sequence number read from field 11, or 0
							// when it was blank.
							if (eType.equals(EventType.UNTIMED)) {							
								tmpEvent.setSequenceNo(sequenceNo);											
							}
							tmpEvent.setFirstFit(firstFit);
							// Every built event, of any type, is also added to the main event list
							// so later lines can find it by name.
							ourEventData.addEvent(tmpEvent);
						}
					}
					break;
				case "segment" :
					// Reset before the field count check, so only this line's errors decide
					// whether the segment is built.
					lineErrors = 0;
					// Nine fields: timeline name, text, color, early and late start, early and
					// late end, and segment line number.
					if (parts.length != 9) {
						log(LogScrollPane.lineType.ERROR,"***  Wrong number of words for segment "
								 + parts[0] + " in line " + inLineNo.toString() +"\n");
					} else {
						// Timeline 
						partIdx = 1;
						// The name must belong to an event already read whose type is TIMELINE;
						// anything else is logged and the segment is skipped.
						Event segTimeline = ourEventData.getEventByName(parts[partIdx]);
						if (segTimeline == null)
							log(LogScrollPane.lineType.ERROR,"***  Timeline reference from segment " + parts[partIdx]
									 + " in line " + inLineNo.toString() + " not found\n");
						else if (!segTimeline.getEventType().equals(EventType.TIMELINE))
							log(LogScrollPane.lineType.ERROR,"***  Timeline reference from segment " + parts[partIdx]
									 + " in line " + inLineNo.toString() + " is not a timeline\n");
						else { 
							// text
							partIdx = 2;
							String tmpSegText = parts[partIdx];
							// A blank segment text is logged, which stops the segment from being
							// built.
							if ((parts[partIdx].isEmpty()) || parts[partIdx].equals(""))
								log(LogScrollPane.lineType.ERROR, "***  Segment has no name in line " + inLineNo.toString() + "\n");
							// color
							partIdx = 3;
							String tmpSegColor = parts[partIdx];
							// Colors missing from the palette become the palette's first color, as
							// for events.
							if (!ourPrefs.getPalette().paletteColorExists(tmpSegColor)) {
								log(LogScrollPane.lineType.WARNING,"*** Segment color " + parts[partIdx] + " in line " + inLineNo.toString() + " not found in palette\n");
								tmpSegColor = ourPrefs.getPalette().getColorName(0);
							} 
							partIdx = 4;
							LocalDate segEStartDate = null;
							try {
								// Early start and early end are required; the late dates are
								// optional and a blank one stays null.
								segEStartDate = LocalDate.parse(parts[partIdx], Utils.dayFormatter);
							} catch (DateTimeParseException f) {
								segEStartDate = null;
							}
							if (segEStartDate == null) {
								// segment start date must be present
								log(LogScrollPane.lineType.ERROR, 
										"***  Invalid segment earliest start date in line " + inLineNo.toString() + "\n");
								segEStartDate = LocalDate.of(1000, 1, 1);
							}
							// optional latest start date
							partIdx = 5;
							LocalDate segLStartDate = null;
							if (parts[partIdx] != null && !parts[partIdx].isEmpty()) {
								try {
									segLStartDate = LocalDate.parse(parts[partIdx], Utils.dayFormatter);
								} catch (DateTimeParseException f) {
									segLStartDate = null;
								}
								if (segLStartDate == null) {
									log(LogScrollPane.lineType.ERROR, "***  Invalid segment latest start date in line " + inLineNo.toString() + "\n");
									segLStartDate = LocalDate.of(1000, 1, 1);
								}
							}
							partIdx = 6;
							LocalDate segEEndDate = null;
							try {
								segEEndDate = LocalDate.parse(parts[partIdx], Utils.dayFormatter);
							} catch (DateTimeParseException f) {
								segEEndDate = null;
							}
							if (segEEndDate == null) {
								log(LogScrollPane.lineType.ERROR, "***  Invalid segment earliest end date in line " + inLineNo.toString() + "\n");
								segEEndDate = LocalDate.of(1000, 1, 1);
							}
							// optional latest end date
							partIdx = 7;
							LocalDate segLEndDate = null;
							if (parts[partIdx] != null && !parts[partIdx].isEmpty()) {
								try {
									segLEndDate = LocalDate.parse(parts[partIdx], Utils.dayFormatter);
								} catch (DateTimeParseException f) {
									segLEndDate = null;
								}
								if (segLEndDate == null) {
									log(LogScrollPane.lineType.ERROR, "***  Invalid timeline latest end date in line " + inLineNo.toString() + "\n");
									segLEndDate = LocalDate.of(1000, 1, 1);
								}
							}
							partIdx = 8;
							// A blank line-number field leaves 1; an invalid one is logged and
							// stored as 0.
							int segLine = 1;
							if (!parts[partIdx].equals("") && !parts[partIdx].isEmpty()) {
								segLine = parseInteger(parts[partIdx], "*** Invalid segment line number in line " + inLineNo +"\n");
							}
							// Each order check only runs when both of its dates are set.
							if (segLStartDate != null && segEStartDate != null && segLStartDate.isBefore(segEStartDate))
								log(LogScrollPane.lineType.ERROR,"***  Segment late start date is before early start in line " + inLineNo.toString() + "\n");
							if (segLEndDate != null && segEEndDate != null) {
								if (segLEndDate.isBefore(segEEndDate))
									log(LogScrollPane.lineType.ERROR,"***  Segment late end date is before early end in line " + inLineNo.toString() + "\n");
							}
							if (segEEndDate != null && segEStartDate != null  && segEEndDate.isBefore(segEStartDate))
								log(LogScrollPane.lineType.ERROR,"***  Segment end date is before start in line " + inLineNo.toString() + "\n");
							// do not process further if any error flagged in this event line
							if (lineErrors == 0) {
							    // Built only when the line logged no error. The timeline's segment
							    // list is created with the first segment added to it.
							    Segment newSegment = new Segment(ourPrefs, segTimeline, tmpSegText, tmpSegColor, "", "", "",
										segEStartDate, segLStartDate, segEEndDate, segLEndDate, segLine);
							    if (segTimeline.getTlSegmentList() == null) {
							    	SegmentList newSegmentList = new SegmentList(segTimeline);
							    	segTimeline.setTlSegmentList(newSegmentList);
							    }
								segTimeline.getTlSegmentList().addSegment(newSegment);
							}
						}
					}
					break;
				case "eventdescription" :
					// Three fields: event name and description. A description holding the
					// separator splits into more fields and the whole line is rejected.
					if (parts.length != 3) {
						log(LogScrollPane.lineType.ERROR,"***  Wrong number of words for "
								 + parts[0] + sep + parts[1] + " in line " + inLineNo +"\n");
					} else {
						partIdx = 1;
						Event descEvent = ourEventData.getEventByName(parts[partIdx]);
						if (descEvent == null) {
							log(LogScrollPane.lineType.ERROR,"***  Event reference from Description " + parts[partIdx]
									 + " in line " + inLineNo.toString() + " not found\n");
						} else {
							partIdx = 2;
							descEvent.setDescription(parts[2]);
						}
					}
					break;			
				case "eventlink" :
					// Four fields: event name, link text and URL, with text and URL both
					// non-blank.
					if (parts.length != 4) {
						log(LogScrollPane.lineType.ERROR,"***  Wrong number of words for " + parts[0] + sep
								+ parts[1] + " in line " + inLineNo +"\n");
					} else {
						partIdx = 1;
						Event linkEvent = ourEventData.getEventByName(parts[partIdx]);
						if (linkEvent == null) {
							log(LogScrollPane.lineType.ERROR,"***  Event reference from Link " + parts[partIdx]
									 + " in line " + inLineNo.toString() + " not found\n");
						} else {
							partIdx = 2;
							if ((parts[partIdx].isEmpty()) || parts[partIdx].equals("")) {
								log(LogScrollPane.lineType.ERROR,"***  Link text is blank in line " + inLineNo.toString() +"\n");
							} else {
								String text = parts[partIdx];
								partIdx = 3;
								if ((parts[partIdx].isEmpty()) || parts[partIdx].equals("")) {
									log(LogScrollPane.lineType.ERROR,"***  Link URL is blank in line " + inLineNo.toString() +"\n");
								} else {
									String url = parts[partIdx];
									try {
										// The URL is checked by going from URI to URL and back.
										// The check only logs; the link is added to the event in
										// either case.
										URI testURI = new URI(url);
										URL testURL = testURI.toURL();
										testURI = testURL.toURI();
									} catch (URISyntaxException urie) {
										log(LogScrollPane.lineType.ERROR,"*** Invalid URI in line " + inLineNo +"\n");
									} catch (MalformedURLException urle) {
										log(LogScrollPane.lineType.ERROR,"*** Invalid URL in line " + inLineNo +"\n");
									}
									linkEvent.getLinks().add(new Link(text, url));								
								}
							}
						}
					}
					break;
				case "eventtags" :
					// Three fields: event name and tag names separated by spaces.
					if (parts.length != 3) {
						log(LogScrollPane.lineType.ERROR,"***  Wrong number of words for " + parts[0] + sep
								+ parts[1] + " in line " + inLineNo +"\n");
					} else {
						partIdx = 1;
						Event tagEvent = ourEventData.getEventByName(parts[partIdx]);
						if (tagEvent == null) {
							log(LogScrollPane.lineType.ERROR,"***  Event reference from tag " + parts[partIdx]
									 + " in line " + inLineNo.toString() + " not found\n");
						} else {
							partIdx = 2;
							if ((parts[partIdx].isEmpty()) || parts[partIdx].equals("")) {
								log(LogScrollPane.lineType.ERROR,"***  Tags are blank in line " + inLineNo.toString() +"\n");
							} else {
								TagList evTags = tagEvent.getTags();
								// tags are separated by single spaces
								String[] tagNames;
								// Each piece is added to the event's tags and the master list; for
								// example "red blue" adds the two tags red and blue to both.
								tagNames = parts[partIdx].split(" ", -1);
								for (int i = 0; i < tagNames.length; i++) {
									evTags.addTag(tagNames[i]);
									// add to master list
									masterTagList.addTag(tagNames[i]);
								}
							}
						}
					}
					break;
				case "connect" :
					// Twenty-three fields: index, name, color, source event, source early and late
					// dates, destination event, destination early and late dates, line type, dash
					// type, arrow-to, arrow-from and curve booleans, two Bezier doubles, then
					// show-name-at-source with its X and Y, and show-name-at-destination with its
					// X and Y.
					if (parts.length != 23) {
						log(LogScrollPane.lineType.ERROR,"***  Wrong number of words for " + parts[0] + sep
								+ parts[1] + " in line " + inLineNo +"\n");
					} else {
						// Reset so the build step below sees only this line's errors.
						lineErrors = 0;
						Event cSourceEvent = null;
						LocalDate cSrcEarlyDate = null; 
						LocalDate cSrcLateDate = null;
						Event cDestEvent = null;
						LocalDate cDstEarlyDate = null;
						LocalDate cDstLateDate = null;
						LineType cLineType = null;
						DashType cDashType = null;
						Double cBezCtrlX = 0.1;
						Double cBezCtrlY = 0.2;
						partIdx = 1;
						String cIndex = parts[partIdx];
						partIdx = 2;
						String cName = parts[partIdx];
						partIdx = 3;
						String cColor = parts[partIdx];
						// A color missing from the palette is a warning and the palette's first
						// color is used instead.
						if (!ourPrefs.getPalette().paletteColorExists(cColor)) {
							log(LogScrollPane.lineType.WARNING,"*** Connection color " + parts[partIdx] + " in line " + inLineNo.toString() + " not found in palette\n");
							cColor = ourPrefs.getPalette().getColorName(0);
						} 
						partIdx = 4;
						// Source and destination events are required and must already be read; a
						// blank or unknown name is logged.
						if (!parts[partIdx].isEmpty() && !parts[partIdx].equals("")) {
							cSourceEvent = ourEventData.getEventByName(parts[partIdx]);
							if (cSourceEvent == null) {
								log(LogScrollPane.lineType.ERROR,"***  Source Event reference in line " 
										+ inLineNo.toString() + " not found\n");
							} 
						} else
							log(LogScrollPane.lineType.ERROR,"***  Source Event is blank in line " + inLineNo.toString() +"\n");
						partIdx = 5;
						// The four connection dates are optional; a blank one stays null and only
						// an unreadable one is logged.
						if (!parts[partIdx].isEmpty() && !parts[partIdx].equals("")) {
							try {
								cSrcEarlyDate = LocalDate.parse(parts[partIdx], Utils.dayFormatter);
							} catch (DateTimeParseException f) {
								cSrcEarlyDate = null;
							}
							if (cSrcEarlyDate == null)
								log(LogScrollPane.lineType.ERROR,"***  Invalid source early start date in line " + inLineNo.toString() +"\n");
						}
						partIdx = 6;
						if (!parts[partIdx].isEmpty() && !parts[partIdx].equals("")) {
							try {
								cSrcLateDate = LocalDate.parse(parts[partIdx], Utils.dayFormatter);
							} catch (DateTimeParseException f) {
								cSrcLateDate = null;
							}
							if (cSrcLateDate == null)
								log(LogScrollPane.lineType.ERROR,"***  Invalid source late start date in line " + inLineNo.toString() +"\n");
						}
						partIdx = 7;
						if (!parts[partIdx].isEmpty() && !parts[partIdx].equals("")) {
							cDestEvent = ourEventData.getEventByName(parts[partIdx]);
							if (cDestEvent == null) {
								log(LogScrollPane.lineType.ERROR,"***  Destination Event reference in line " 
										+ inLineNo.toString() + " not found\n");
							} 
						} else
							log(LogScrollPane.lineType.ERROR,"***  Destination Event is blank in line " + inLineNo.toString() +"\n");
						partIdx = 8;
						if (!parts[partIdx].isEmpty() && !parts[partIdx].equals("")) {
							try {
								cDstEarlyDate = LocalDate.parse(parts[partIdx], Utils.dayFormatter);
							} catch (DateTimeParseException f) {
								cDstEarlyDate = null;
							}
							if (cDstEarlyDate == null)
								log(LogScrollPane.lineType.ERROR,"***  Invalid destination early start date in line " + inLineNo.toString() +"\n");
						}
						partIdx = 9;
						if (!parts[partIdx].isEmpty() && !parts[partIdx].equals("")) {
							try {
								cDstLateDate = LocalDate.parse(parts[partIdx], Utils.dayFormatter);
							} catch (DateTimeParseException f) {
								cDstLateDate = null;
							}
							if (cDstLateDate == null)
								log(LogScrollPane.lineType.ERROR,"***  Invalid destination late start date in line " + inLineNo.toString() +"\n");
						}
						partIdx = 10;
						// Line and dash types must be written exactly in upper case; anything else
						// is logged and leaves the type null.
						switch (parts[partIdx]) {
						case "DIRECT":
							cLineType = Connection.LineType.DIRECT;
							break;
						case "WAVY":
							cLineType = Connection.LineType.WAVY;
							break;
						case "HELIX":
							cLineType = Connection.LineType.HELIX;
							break;
						default :
							log(LogScrollPane.lineType.ERROR,"***  Invalid line type in line " + inLineNo.toString() +"\n");
						}
						partIdx = 11;
						switch (parts[partIdx]) {
						case "PLAIN":
							cDashType = Connection.DashType.PLAIN;
							break;
						case "DASH":
							cDashType = Connection.DashType.DASH;
							break;
						case "DOT":
							cDashType = Connection.DashType.DOT;
							break;
						case "DOT_DASH":
							cDashType = Connection.DashType.DOT_DASH;
							break;
						default : 
							log(LogScrollPane.lineType.ERROR,"***  Invalid dash type in line " + inLineNo.toString() +"\n");
						}
						partIdx = 12;
						Boolean cArrowTo = parseBoolean(parts[partIdx], "*** Invalid boolean for arrow forward in line " + inLineNo +"\n");
						partIdx = 13;
						Boolean cArrowFrom = parseBoolean(parts[partIdx], "*** Invalid boolean for arrow back in line " + inLineNo +"\n");
						partIdx = 14;
						Boolean cCurve = parseBoolean(parts[partIdx], "***  Invalid boolean for Curve in line " + inLineNo.toString() +"\n");
						partIdx = 15;
						// These two parses replace the starting Bezier values, and an invalid
						// field stores 0.
						cBezCtrlX = parseDouble(parts[partIdx], "*** Invalid Bezier Control X in line " + inLineNo  + "\n");
						partIdx = 16;
						cBezCtrlY = parseDouble(parts[partIdx], "*** Invalid Bezier Control Y in line " + inLineNo  + "\n");
						partIdx = 17;
						Boolean cShowNamesAtSrc = parseBoolean(parts[partIdx], "*** Invalid boolean for show name at source" + inLineNo.toString() +"\n");
						partIdx = 18;
						double srcX = 0.d;
						// Blank name positions stay at 0; the four position fields only parse when
						// filled.
						if (!parts[partIdx].equals("") && !parts[partIdx].isEmpty()) {
							srcX = parseDouble(parts[partIdx], "*** Invalid source name X position in line " + inLineNo  + "\n");
						}
						partIdx = 19;
						double srcY = 0.d;
						if (!parts[partIdx].equals("") && !parts[partIdx].isEmpty()) {
							srcY = parseDouble(parts[partIdx], "*** Invalid source name Y position in line " + inLineNo  + "\n");
						}
						Point2D.Double srcPos = new Point2D.Double(srcX, srcY);
						partIdx = 20;
						Boolean cShowNamesAtDst = parseBoolean(parts[partIdx], "*** Invalid boolean for show name at destination" + inLineNo.toString() +"\n");
						partIdx = 21;
						double dstX = 0.d;
						if (!parts[partIdx].equals("") && !parts[partIdx].isEmpty()) {
							dstX = parseDouble(parts[partIdx], "*** Invalid destination name X position in line " + inLineNo  + "\n");
						}
						partIdx = 22;
						double dstY = 0.d;
						if (!parts[partIdx].equals("") && !parts[partIdx].isEmpty()) {
							dstY = parseDouble(parts[partIdx], "*** Invalid destination name Y position in line " + inLineNo  + "\n");
						}
						Point2D.Double dstPos = new Point2D.Double(dstX, dstY);
						// The early and late dates are compared only when both are present on the
						// same end of the connection.
						if (cSrcLateDate != null && cSrcEarlyDate != null && cSrcLateDate.isBefore(cSrcEarlyDate)) 
							log(LogScrollPane.lineType.ERROR,"***  Connection source late date is before early date " + inLineNo.toString() +"\n");
						if (cDstLateDate != null && cDstEarlyDate != null && cDstLateDate.isBefore(cDstEarlyDate)) 
							log(LogScrollPane.lineType.ERROR,"***  Connection destination late date is before early date " + inLineNo.toString() +"\n");
						// do not process further if any error flagged in this event line
						if (lineErrors == 0) {
							// no connection with same Source Event name, Index and Destination Event name
							if (connections.getConnectionByID(Connection.makeID(cSourceEvent.getName(), cIndex, cDestEvent.getName())) != null) 
								log(LogScrollPane.lineType.ERROR,"***  Connection with the same ID already exists from " 
										+ cSourceEvent.getName() + " and " + cDestEvent.getName() + " in line "+ inLineNo.toString() +"\n");
							// A second check, because the duplicate-ID message above raises
							// lineErrors; the connection is built and stored only when the line
							// still has no error.
							if (lineErrors == 0) {	
								Connection newConnection = new Connection(cIndex, cName ,cColor, cSourceEvent, cSrcEarlyDate, cSrcLateDate,
										cDestEvent, cDstEarlyDate, cDstLateDate, cLineType, cDashType, cArrowTo,cArrowFrom, cCurve,
										cBezCtrlX, cBezCtrlY, cShowNamesAtSrc, srcPos, cShowNamesAtDst, dstPos);
								connections.addConnection(newConnection);
							}
						}
					}
					break;
				case "connectdescription" : 
					// At least five fields. Fields 1 to 3 give source event name, index and
					// destination event name, the same parts connect uses for the ID, and field 4
					// is the description; any later fields are ignored.
					if (parts.length < 5) {
						log(LogScrollPane.lineType.ERROR,"***  Wrong number of words for " + parts[0] + sep
								+ parts[1] + " in line " + inLineNo +"\n");
					} else {
						partIdx = 1;
						String cnId = Connection.makeID(parts[partIdx], parts[partIdx + 1], parts[partIdx + 2]);
						Connection ourCn = connections.getConnectionByID(cnId);
						if (ourCn == null) {
							log(LogScrollPane.lineType.ERROR,"***  Connection reference " + cnId
									+ " for Description in line " + inLineNo.toString() + " not found\n");
						} else {
							partIdx = 4;
							ourCn.setDescription(parts[partIdx]);
						}
					}
					break;
				case "connectlink" :
					// Six fields: the three ID parts, then link text and URL. The URL check only
					// logs; the link is added in either case.
					if (parts.length != 6) {
						log(LogScrollPane.lineType.ERROR,"***  Wrong number of words for " + parts[0] + sep
								+ parts[1] + " in line " + inLineNo +"\n");
					} else {
						partIdx = 1; 
						String cnId = Connection.makeID(parts[partIdx], parts[partIdx + 1], parts[partIdx + 2]);
						Connection ourCn = connections.getConnectionByID(cnId);
						if (ourCn == null) {
							log(LogScrollPane.lineType.ERROR,"***  Connection reference " + cnId
									+ " for Link in line " + inLineNo.toString() + " not found\n");
						} else {
							partIdx = 4;
							if ((parts[partIdx].isEmpty()) || parts[partIdx].equals("")) {
								log(LogScrollPane.lineType.ERROR,"***  Link text is blank in line " + inLineNo.toString() +"\n");
							} else {
								String text = parts[partIdx];
								partIdx = 5;
								if ((parts[partIdx].isEmpty()) || parts[partIdx].equals("")) {
									log(LogScrollPane.lineType.ERROR,"***  Link URL is blank in line " + inLineNo.toString() +"\n");
								} else {
									String url = parts[partIdx];
									try {
										URI testURI = new URI(url);
										URL testURL = testURI.toURL();
										testURI = testURL.toURI();
									} catch (URISyntaxException urie) {
										log(LogScrollPane.lineType.ERROR,"*** Invalid URI in line " + inLineNo +"\n");
									} catch (MalformedURLException urle) {
										log(LogScrollPane.lineType.ERROR,"*** Invalid URL in line " + inLineNo +"\n");
									}
									ourCn.getLinks().add(new Link(text, url));
								}
							}
						}
					}
					break;
				case "connecttags" :
					// Five fields: the three ID parts and space-separated tag names, added to the
					// connection and the master list as for events.
					if (parts.length != 5) {
						log(LogScrollPane.lineType.ERROR,"***  Wrong number of words for " + parts[0] + sep
								+ parts[1] + " in line " + inLineNo +"\n");
					} else {
						partIdx = 1;
						String cnId = Connection.makeID(parts[partIdx], parts[partIdx + 1], parts[partIdx + 2]);
						Connection ourCn = connections.getConnectionByID(cnId);
						partIdx = 4;
						if (ourCn == null) {
							log(LogScrollPane.lineType.ERROR,"***  Connection reference " + cnId + " for tags "
									+ parts[partIdx] + " in line " + inLineNo.toString() + " not found\n");
						} else {
							if ((parts[partIdx].isEmpty() || parts[partIdx].equals(""))) {
								log(LogScrollPane.lineType.ERROR,"***  Tags are blank in line " + inLineNo.toString() +"\n");
							} else {
								TagList cnTags = ourCn.getTags();
								String[] tagNames;
								tagNames = parts[partIdx].split(" ", -1);
								for (int i = 0; i < tagNames.length; i++) {
									cnTags.addTag(tagNames[i]);
									masterTagList.addTag(tagNames[i]);
								}
							}
						}
					}
					break;
				case "exporthtml" :
					// Four fields: HTML output directory, the subdirectories boolean and the page
					// width, each passed to the GUI's HTML dialog.
					if (parts.length != 4) {
						log(LogScrollPane.lineType.ERROR,"***  Wrong number of words for " + parts[0] + sep
								+ parts[1] + " in line " + inLineNo +"\n");
					} else {
						partIdx = 1;
						String htmlDir = parts[partIdx];
						ourGUI.getHTMLDialog().setHTMLPrimaryPath(htmlDir);
						partIdx = 2;
						boolean subdirs = parseBoolean(parts[partIdx], "***  Invalid boolean for HTML Subdirectories in line " + inLineNo.toString() + "\n");
						ourGUI.getHTMLDialog().setHTMLSubdirs(subdirs);
						partIdx = 3;
						int width = parseInteger(parts[partIdx], "*** Invalid HTML width in line " + inLineNo + "\n");
						ourGUI.getHTMLDialog().setHTMLWidth(width);
					}
					break;
				// Unknown commands are logged with the lower-cased command and the line is
				// skipped.
				default :
					log(LogScrollPane.lineType.ERROR,"*** Invalid line command: " + cmd + " in line "
							 + inLineNo.toString() +"\n");
					break;
				}
			} 		// while line=readline != null

			// Runs after every line is read, so it sees every typeface set by prefs lines.
			ourPrefs.setFontFields(); // pick up font details
			// if no preferences stored, don't save anything
			if (prefsCount == 0 ) {
				ourPrefs.setSavePrefsChoice(false);
			}
		} catch (IOException e) {
			JOptionPane.showMessageDialog(mainFrame, "Input File: IO Exception reading file: " + e.getMessage());
			return false;
		} finally {
			// The finally block closes the reader on every exit path, including the early return
			// after a bad first line.
			try { if (in != null) in.close();
			} catch (IOException f) {
				JOptionPane.showMessageDialog(mainFrame, "Input File: IO Exception closing input file");
				return false;
			}
			try { if (in != null) in.close();
			} catch (IOException f) {
				JOptionPane.showMessageDialog(mainFrame, "Input File: IO Exception closing input file");
				return false;
			}
		}
		// Reached only when the read finished; the summary counts every error logged during it.
		log(LogScrollPane.lineType.OK, "Completed with " + errorCount + " errors.\n");
		loggingScrollPane.endLog();
	    // The log window is closed only when logging is turned off in the preferences and the read
	    // had no errors; otherwise it stays open for the user.
	    if (!ourPrefs.getLogChoice() && errorCount == 0)
	    	loggingScrollPane.dispose();
		// sort events as read
		ourEventData.sortEventsByStart();
		// sort events in timelines as read - may not be contiguous
		for (int i = 0; i < ourEventData.getTotalNumberOfEvents(); i++) {
			// Timeline events can appear anywhere in the file, so each timeline's own list is
			// sorted after the read as well as the main list.
			Event event = ourEventData.getEventByIndex(i);
			if (event.getEventType() == EventType.TIMELINE_EVENT) {
				if (event.getEventTimeline().getTlEventList() != null)
					event.getEventTimeline().getTlEventList().sortEventsByStart();
			}
		}
		// The finished events and connections are handed to the GUI's input object.
		ourGUI.getInput().setEventData(ourEventData);
		ourGUI.getInput().setConnections(connections);
		// Runs after all lines, so every palette line has been applied first.
		ourPrefs.updatePaletteAfterRead();
		return true;
	}       // end process file
	
	public String getFileName() {
		return fileName;
	}
	/**
	 * Keeps the part of the file name before its first dot, so "plan.v2.csv" gives "plan".
	 * fileName must already be set by readDataFile.
	 */
	public String getFileWoExt() {
		Path filePath = Paths.get(fileName);
		String fileWithoutFolder = filePath.getFileName().toString();
		String[] fileNameOnly = fileWithoutFolder.split("\\.");
		return fileNameOnly[0];
	}
	public EventData getEventData() {
		return ourEventData;
	}
	public List<Event> getTimelines() {
		return ourEventData.getListOfTimelines(false);
	}
	public List<Event> getEvents() {
		return ourEventData.getListOfEventsOnly(false);
	}
	public ConnectionData getConnections() {
		return connections;
	}
	/**
	 * Joins the icon name to the icons path from the preferences, or to an icons folder in the
	 * user's home when that path is empty, and returns null when no file is there.
	 */
	private ImageIcon iconFromFile(String name) {
		String iconPath = ourGUI.getPreferences().getIconsPath();
		if (iconPath.equals(""))
			iconPath = System.getProperty("user.home") + File.separator + "icons";
		iconPath = iconPath + File.separator + name;
		ImageIcon icon = iconFromPathString(iconPath);
		// Image.flush drops the image's loaded data, so it is fetched again from its file the next
		// time it is drawn.
		if (icon != null)
			icon.getImage().flush();
		return icon;	
	}
	
	/**
	 * Returns null for a missing path or a directory. Otherwise an ImageIcon is built, and its
	 * description is set to the full path.
	 */
	private ImageIcon iconFromPathString(String path) {
		File f = new File(path);
		ImageIcon result = null;
		if (f.exists() && !f.isDirectory()) { 
			ImageIcon icon = new ImageIcon(path);
			icon.setDescription(path);
	        result = icon;
		}
		return result;
	}
	
	/**
	 * Whatever logLine returns for this message is added to both the line's and the file's error
	 * counts.
	 */
	private void log(LogScrollPane.lineType type, String msg) {
		int newErrors = loggingScrollPane.logLine(type, msg);
		lineErrors += newErrors;
		errorCount += newErrors;
	}
	
	/**
	 * Returns the parsed value, or logs the message and returns 0. Integer.parseInt does not trim,
	 * so " 12" and "12a" both log an error and give 0, as does a null text.
	 */
	private int parseInteger(String text, String errorMsg) {
		int result;
		try {
			result = Integer.parseInt(text);
		} catch (NumberFormatException f) {
			log(LogScrollPane.lineType.ERROR, errorMsg);
			result = 0;
		}
		return result;
	}
	
	/**
	 * Returns the parsed value, or logs the message and returns 0. Double.parseDouble ignores
	 * surrounding spaces, so " 1.5" gives 1.5, while "" or null is logged and gives 0.
	 */
	private double parseDouble(String text, String errorMsg) {
		double result;
		try {
			result = Double.parseDouble(text);
		} catch (NumberFormatException | NullPointerException f) {
			log(LogScrollPane.lineType.ERROR, errorMsg);
			result = 0.d;
		}
		return result;
	}
	
	/**
	 * Accepts only "true" or "false" in any case, so "TRUE" gives true and "yes" logs the message
	 * and gives false. The text must not be null, as toLowerCase is called on it.
	 */
	private boolean parseBoolean(String text, String errorMsg) {
		boolean result;
		if (!text.toLowerCase().equals("true") && !text.toLowerCase().equals("false")) {
			log(LogScrollPane.lineType.ERROR, errorMsg);
			result = false;
		} else {
			Boolean b = Boolean.valueOf(text);
			if (b == null) {
				log(LogScrollPane.lineType.ERROR, errorMsg);
				result = false;
			} else
				result = b;
		}
		return result;
	}
}
