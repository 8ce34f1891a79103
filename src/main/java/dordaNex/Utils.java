/*
 * Gathers static helpers used across the program: date formatters and bounds, colour parsing, a
 * shared blank icon, setting a Graphics2D font from a Typeface, escape coding for JSON texts, and
 * builders for the HTML summary report. The HTML builders put caller text in unescaped and escape
 * only attribute values. Anchors and internal links are tied together by running names through
 * noSpace on both sides. No state is kept apart from the lazily created default icon.
 */
package dordaNex;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.time.LocalDate;
import java.time.chrono.IsoChronology;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.ResolverStyle;
import java.time.format.SignStyle;
import java.time.temporal.ChronoField;
import java.util.Locale;

import javax.swing.ImageIcon;

// --------------------------------------------------------------------
// Utils class: static helpers shared by the readers, writers, diagram and report
// --------------------------------------------------------------------
//   Dates in files are ISO style year-month-day, e.g. 1066-10-14. Years are proleptic ISO years,
//   so 1 BC is year 0 and 2 BC is -1 (e.g. -0043-03-15); years past 9999 carry a plus sign.

class Utils 
{
	// --------------------------------------------------------------------
	// Dates
	// --------------------------------------------------------------------
	/**
	 * Reads dates in data files: year-month-day, e.g. 1066-10-14, -0500-01-01 or +12000-06-30.
	 * Parsing is lenient about digits only: 800-3-5 reads as 0800-03-05. Impossible dates such as
	 * 2001-02-29 are refused. Formats as dayFormatterOut does.
	 */
	static final DateTimeFormatter dayFormatter = new DateTimeFormatterBuilder()
			.parseLenient()
			.appendValue(ChronoField.YEAR, 4, 10, SignStyle.EXCEEDS_PAD)
			.appendLiteral('-')
			.appendValue(ChronoField.MONTH_OF_YEAR, 2)
			.appendLiteral('-')
			.appendValue(ChronoField.DAY_OF_MONTH, 2)
			.toFormatter(Locale.ENGLISH)
			.withChronology(IsoChronology.INSTANCE)
			.withResolverStyle(ResolverStyle.STRICT);

	/**
	 * Writes dates to data files, e.g. 1066-10-14, 0800-03-05, -0500-01-01, +12000-06-30; all of
	 * these dayFormatter reads back.
	 */
	static final DateTimeFormatter dayFormatterOut = DateTimeFormatter.ISO_LOCAL_DATE;

	/**
	 * Time axis labels on two lines, day and month over the year, e.g. "14 Oct" over "1066 AD".
	 * The era keeps the axis free of a year 0, as the year lines are: ISO year 0 shows as 1 BC.
	 */
	static final DateTimeFormatter dayFormatterAxis = DateTimeFormatter.ofPattern("d MMM\ny G", Locale.ENGLISH);

	/**
	 * Bounds for date searches: every date in a model lies between them. They are also the range
	 * of a model without timed events, so they are kept far enough inside LocalDate's own limits
	 * for the view to be widened by its margins.
	 */
	static final LocalDate minDate = LocalDate.of(-999999, 1, 1);
	/**
	 * LocalDate itself reaches from year -999999999 to 999999999, so these bounds leave wide room
	 * for the margins.
	 */
	static final LocalDate maxDate = LocalDate.of(999999, 12, 31);

	// --------------------------------------------------------------------
	// Colours, icons and fonts
	// --------------------------------------------------------------------
	// method for reading a colour written as "#rrggbb" or "#rrggbbaa" (Palette.getColorHex); null when invalid
	static Color colorFromString(String s)
	{
		// The whole string must match: a hash, six hex digits and optionally two more, in either
		// case; anything else, null included, returns null.
		if (s == null || !s.matches("#[0-9A-Fa-f]{6}([0-9A-Fa-f]{2})?"))
			return null;
		// Color(int) takes the low 24 bits as RGB with full opacity, so a seven-character string
		// ends here as an opaque colour.
		Color c = new Color(Integer.parseInt(s.substring(1, 7), 16));
		if (s.length() == 7)
			return c;
		// The last two digits become alpha; example: "#00000080" gives black with alpha 128.
		return new Color(c.getRed(), c.getGreen(), c.getBlue(), Integer.parseInt(s.substring(7), 16));
	}

	private static ImageIcon defaultIcon = null;	// made on first use, then shared

	// method for the blank placeholder icon drawn for events without an icon of their own
	static ImageIcon getDefaultIcon()
	{
		// A new BufferedImage starts with all pixels zero, which in ARGB is fully transparent, so
		// the icon is an empty 16 by 16 square.
		if (defaultIcon == null)
			defaultIcon = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
		return defaultIcon;
	}

	// method for setting a graphics context's font from a typeface
	static void setFontFromTypeface(Graphics2D g2d, Typeface t)
	{
		g2d.setFont(t.getTypefaceAsFont());
	}

	// --------------------------------------------------------------------
	// Escapes for texts in JSON files
	// --------------------------------------------------------------------
	/**
	 * Turns a backslash into two backslashes and a newline, carriage return or tab into \n, \r or
	 * \t, so a text of several lines is stored as one line. decodeEscapes undoes it.
	 */
	static String encodeEscapes(String s)
	{
		if (s == null)
			return null;
		StringBuilder out = new StringBuilder();
		// Example: the text a, newline, b becomes the four characters a \ n b; a literal backslash
		// followed by n becomes \\n, which decodes back to a backslash and n rather than a
		// newline.
		for (int i=0; i<s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
			case '\\': out.append("\\\\"); break;
			case '\n': out.append("\\n"); break;
			case '\r': out.append("\\r"); break;
			case '\t': out.append("\\t"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Turns \n, \r, \t and two backslashes back into a newline, carriage return, tab and one
	 * backslash. A backslash before any other character is kept as it is.
	 */
	static String decodeEscapes(String s)
	{
		if (s == null)
			return null;
		StringBuilder out = new StringBuilder();
		for (int i=0; i<s.length(); i++)
		{
			char c = s.charAt(i);
			// The i + 1 check means a backslash as the last character is copied as it is.
			if (c == '\\' && i + 1 < s.length())
			{
				char next = s.charAt(i + 1);
				switch (next)
				{
				// i++ with continue skips the escaped character so it is not copied again.
				case '\\': out.append('\\'); i++; continue;
				case 'n': out.append('\n'); i++; continue;
				case 'r': out.append('\r'); i++; continue;
				case 't': out.append('\t'); i++; continue;
				// Any other pair falls through, so the backslash is copied alone and the next
				// character is handled on the next pass.
				default: break;
				}
			}
			out.append(c);
		}
		return out.toString();
	}

	// --------------------------------------------------------------------
	// HTML for the summary report
	// --------------------------------------------------------------------
	// The report is shown in a JEditorPane (HTML 3.2), so anchors are <a name=...> and internal
	// links are href="#name". Text passed in is HTML already and is not escaped; only attribute
	// values are.

	// method for the style element placed in the report's head
	static String getHTMLstyles()
	{
		return "<style type=\"text/css\">\n"
				+ "body { font-family: sans-serif; }\n"
				+ "h1 { font-size: 18pt; }\n"
				+ "h2 { font-size: 15pt; margin-top: 14px; }\n"
				+ "h3 { font-size: 12pt; margin-top: 10px; }\n"
				+ "h4 { font-size: 10pt; margin-top: 6px; margin-bottom: 2px; }\n"
				+ "p { margin-top: 2px; margin-bottom: 2px; }\n"
				+ "p.indent { margin-left: 20px; }\n"
				+ "a.anchor { color: black; text-decoration: none; }\n"
				+ "</style>\n";
	}

	static String makeH1(String text)
	{
		return "<h1>" + text + "</h1>\n";
	}

	/**
	 * A section heading that is also the target of the contents link "toc_" + noSpace(text).
	 */
	static String makeH2(String text)
	{
		// Example: makeH2("Key Events") gives an anchor named toc_KeyEvents around the visible
		// text Key Events.
		return "<h2>" + namedAnchor("toc_" + noSpace(text), text) + "</h2>\n";
	}

	static String makeH3(String text)
	{
		return "<h3>" + text + "</h3>\n";
	}

	static String makeH4(String text)
	{
		return "<h4>" + text + "</h4>\n";
	}

	static String makeP(String text)
	{
		return "<p>" + text + "</p>\n";
	}

	static String makePindent(String text)
	{
		return "<p class=\"indent\">" + text + "</p>\n";
	}

	/**
	 * An item's name that is also the target of the links to prefix + noSpace(name), e.g.
	 * makeAnchor("ev_", "Old Port") is the target of makeIntLink("ev_OldPort", ...).
	 */
	static String makeAnchor(String prefix, String name)
	{
		// The visible text is flattened onto one line, while the anchor name only loses its white
		// space.
		return namedAnchor(prefix + noSpace(name), flatline(name));
	}

	/**
	 * A connection's text that is also the target of the links to noSpace(anchor).
	 */
	static String makeCnAnchor(String anchor, String text)
	{
		return namedAnchor(noSpace(anchor), text);
	}

	// method for a link to an anchor in the report; target is the anchor's name without "#"
	static String makeIntLink(String target, String text)
	{
		return "<a href=\"#" + escapeAttribute(target) + "\">" + text + "</a>";
	}

	// method for a link to a page outside the report
	static String makeExtLink(String url, String text)
	{
		return "<a href=\"" + escapeAttribute(url) + "\">" + text + "</a>";
	}

	// method for removing all white space, as anchor names hold none
	static String noSpace(String s)
	{
		// Runs of any white space, newlines included, vanish; "Old  Port" becomes "OldPort".
		return s.replaceAll("\\s+", "");
	}

	/**
	 * Puts a name of several lines on one line: a newline, or the two characters \ and n that
	 * the diagram also breaks names at, becomes a space.
	 */
	static String flatline(String s)
	{
		// The pattern matches a literal backslash-n pair or a newline with an optional carriage
		// return before it; a lone carriage return is left in place.
		return s.replaceAll("\\\\n|\\r?\\n", " ");
	}

	// method for an anchor around text: name for the JEditorPane, and the same id for browsers
	private static String namedAnchor(String name, String text)
	{
		String n = escapeAttribute(name);
		// The escaped name is written twice, as name and id, so both lookups find the same anchor.
		return "<a class=\"anchor\" name=\"" + n + "\" id=\"" + n + "\">" + text + "</a>";
	}

	// method for escaping a value put between double quotes in a tag
	private static String escapeAttribute(String s)
	{
		// Ampersands are replaced first so the entities added by the later steps are not escaped
		// again; example: a"b becomes a&quot;b, not a&amp;quot;b.
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

} // end of Utils class
