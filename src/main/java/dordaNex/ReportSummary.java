package dordaNex;

import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterException;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.filechooser.FileNameExtensionFilter;

/************************************************************************************
 * This class builds a window showing a summary of the current file, which can
 * be exported to disk in HTML format.
/***********************************************************************************/
class ReportSummary extends JFrame {

  private static final long serialVersionUID = 1L;
  /**
   * This is used to be able to get preferences and other
   * functions from the main program.
   */
  private cdGUI ourGUI;

  /**
   * This is the main summary window.
   */
  private JFrame summaryFrame;
  
  /**
   * The contents of the HTML document in a String buffer.
   */
  private String buffer;
  /**
   * The UTF-8 charset declared here must match the encoding used when exporting.
   */
  private String head = "<html><head><meta charset=\"UTF-8\">\n<title>Cultural Dynamics Summary Report</title>";
  private String body = "<body style=\"font-size:10pt;\">";
  // Titles for various sections to be used for internal HTML navigation hypertext links
  private String headerIntroduction = "Introduction";
  /**
   * These titles feed only the contents links, as toc_ plus Utils.noSpace of the title. The
   * section headings below are written with their own literal text, so renaming one does not
   * rename the other.
   */
  private String headerUntimed = "Untimed Events";
  private String headerTimelines = "Timelines";
  private String headerEvents = "Events";
  private String headerConnections = "Connections";
  private String headerStatistics = "Statistics";

  //The flow layout for button panel.
  private FlowLayout flowLayoutCenter;

  // Used to track the number of certain objects. Note this
  // is the total number without filtering.
  private int numUntimed = 0;
  private int numTimelines = 0;
  private int numEvents = 0;
  private int numConnections = 0;
  
  /* *****************
   * Buttons
   * *****************/

  //Export.
  private JButton exportButton;
  private String exportButtonTip;
  //Print.
  private JButton printButton;
  private String printButtonTip;
  //Close.
  private JButton closeButton;
  private String closeButtonTip;
  
  /* ****************
   * File Dialogs
   * ****************/
  
  /**
   * Track the current export dir.
   */
  private String currentExportDir;
  
  /**
   * The output descriptor.
   */
  private BufferedWriter outBuffer = null;
  
  //File overwrite dialog.
  private String newOverwriteDialog;
  
  /************************************************************************************
   * The constructor for this class. It initializes all the widgets, builds the
   * report and shows the window.
  /***********************************************************************************/
  ReportSummary(cdGUI mainGUI) {

    /* ******************
     * Set Values.
     * ******************/

    exportButton = new JButton("Export");
    exportButtonTip = "Export report to an html file.";

    printButton = new JButton("Print");
    printButtonTip = "Print the summary report. Note the number of pages is not available in the print dialog.";

    closeButton = new JButton("Close");
    closeButtonTip = "Close the summary.";

    //Flow Layouts.
    flowLayoutCenter = new FlowLayout(FlowLayout.CENTER);

    ourGUI = mainGUI; // To be able to get program name and version.

    // Empty until the first export. The export handler then replaces it with the user's home
    // directory.
    currentExportDir = "";

    newOverwriteDialog = "New output file already exists. Do you want to overwrite it?";

    //Set the main window pointer and give the window a name.
    summaryFrame = this;
    
    //Set the frame title.
    summaryFrame.setTitle("Summary Report of "+ourGUI.getOpenFile());

    // Make the report in HTML into a string buffer.
    buffer = getSummaryHTML();
    // The pane renders the same string that the export button writes, so the saved file is exactly
    // the HTML built here and not the pane's own re-serialised text. Nothing rebuilds the string
    // while this window is open.
    final JEditorPane htmlPane = new JEditorPane("text/html", buffer);

    /* *************************************************************************************
     * Add hot link support for URLs. Internal links scroll the pane, others
     * are opened in the desktop browser.
     * ************************************************************************************/
    htmlPane.addHyperlinkListener(new HyperlinkListener() {   
     public void hyperlinkUpdate(HyperlinkEvent hle) {
        // Only clicks act; the entered and exited events sent while hovering over a link are
        // ignored.
        if (HyperlinkEvent.EventType.ACTIVATED.equals(hle.getEventType())) {
          // getDescription gives the href as written, which is how in-page links such as #ev_x are
          // recognised. scrollToReference takes the name without the leading #, hence the
          // substring.
          String ref = hle.getDescription();
          if (ref != null && ref.startsWith("#")) {
            ref = ref.substring(1);
            htmlPane.scrollToReference(ref);
          } else {
            try {
              // getDesktop throws UnsupportedOperationException where desktop integration is
              // unavailable. That, and any failure to browse, ends in the catch below with no
              // message shown to the user.
              Desktop desktop = java.awt.Desktop.getDesktop( );
              desktop.browse( hle.getURL( ).toURI( ) ); 
            } 
            catch (Exception ex) { 
              ex.printStackTrace(); 
            }
         }
       }
     }
    }); 


    /* **************************************************************************
     * Make the report viewable in scrollable window.
     * *************************************************************************/
    JScrollPane summaryScrollPane = new JScrollPane(htmlPane);

    // Setting the text leaves the caret where insertion ended. Moving it to 0 makes the window
    // open at the top of the report.
    htmlPane.setCaretPosition(0); //scroll to top
    // Must stay non-editable: JEditorPane fires hyperlink events only while it is not editable, so
    // without this the listener above would never run and no link in the report could be followed.
    htmlPane.setEditable(false);

    /* ***************************************************************************
     * Make the button panel with a Flow Layout so buttons can shrink to fit.
     * ***************************************************************************/
    final JPanel buttonPanel = new JPanel(flowLayoutCenter);
    
    /* ***************************************************************************
     * Print Button
     * ***************************************************************************/
    printButton.setToolTipText(printButtonTip);
    printButton.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent print) {

        // print shows the system print dialog and prints the rendered pane, so the output matches
        // the screen. A cancelled dialog returns false rather than throwing, and that result is
        // not checked.
        try {
          // No header; the footer shows the page number.
          htmlPane.print(null, new MessageFormat("Page - {0}"));

        } catch (PrinterException e) {
          JOptionPane.showMessageDialog(ourGUI, "Print: " + e.getMessage());
        }

      }//end actionPerformed
    });    

    /* ***************************************************************************
     * Export Button and its Dialogs
     * ***************************************************************************/
    // Hit the export button and interact with dialog.
    exportButton.setToolTipText(exportButtonTip);
    exportButton.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {

        //Set the current export directory to the last export
        //directory used by the user, or the home directory if
        //the user hasn't yet exported anything this invocation
        //of the program.
        if(currentExportDir == "") {
          currentExportDir = System.getProperty("user.home");
        }

        JFileChooser expChooser = new JFileChooser(currentExportDir);
        expChooser.setDialogTitle("Save Report to HTML File");
        expChooser.setMultiSelectionEnabled(false);
        expChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        // The filter only narrows what the dialog lists. No extension is added, so a name typed as
        // report is saved without .html.
        FileNameExtensionFilter filter = new FileNameExtensionFilter(
            "HTML files", "htm", "html");
        expChooser.setFileFilter(filter);
        expChooser.setFileHidingEnabled(true);

        //Handle the approve and cancel buttons for the dialog.
        int expChoice;
        // The dialog is parented to the main window, not to this summary frame.
        expChoice = expChooser.showSaveDialog(ourGUI);

        if(expChoice != JFileChooser.APPROVE_OPTION) {
          return; // No Save File, so just return.
        }

        // Save where the user picked so it is still in memory when the dialog
        // is gone.
        File saveFile = expChooser.getSelectedFile();
        // Remembered for the next export from this window only. A new ReportSummary starts from
        // the home directory again.
        currentExportDir = saveFile.getParent();

        if(saveFile.exists()) {

          int newOverwriteSelection = JOptionPane.showConfirmDialog(
              ourGUI, newOverwriteDialog, 
              "That File Already Exists - overwrite it?",
              JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

          // Only an explicit No stops the export. Closing the prompt returns CLOSED_OPTION, and
          // the existing file is then overwritten.
          if(newOverwriteSelection == JOptionPane.NO_OPTION) {
            return;
          }
        }

        /* *********************************************************
         * Note the JAVA BufferedWriter is far quicker than
         * writing out single characters. When created, we 
         * package the output stream writer with BufferedWriter
         * to improve performance.
         * ***********************************************************/
        try {
          // createNewFile returns false for an existing file, and the result is not used; the
          // stream below truncates that file anyway.
          saveFile.createNewFile();
          String path = saveFile.getAbsolutePath();
          // The encoding must match the UTF-8 meta charset in head, or browsers will misread
          // non-ASCII names and descriptions. FileOutputStream truncates an existing file, which
          // is why the overwrite prompt has to come before this point.
          Writer outWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path),
              StandardCharsets.UTF_8));
          // Closing outBuffer closes the writers it wraps and the file stream beneath them.
          outBuffer = new BufferedWriter(outWriter);

        } catch(IOException ex) {

          // Failures to open the file are reported in a dialog and stop the export, as are
          // failures while writing, below.
          JOptionPane.showMessageDialog(ourGUI, "Output File: IO Exception opening file for write" +
              ex.getMessage());
          return;
        }
        //Now, write out the buffer.
        try (Writer out = outBuffer) {
          out.write(buffer);
          out.flush();

        } catch(Exception ex) {
          JOptionPane.showMessageDialog(ourGUI, "Output File: IO Exception writing file " + ex.getMessage());
        }

        return;

      } // end of actionPerformed
    }); //end of export button listener and its code


    /* **************************************************************
     * Close Button.
     * *************************************************************/
    closeButton.setToolTipText(closeButtonTip);
    closeButton.addActionListener( new ActionListener() {
      public void actionPerformed( final ActionEvent close ) {

        // Leave without writing or taking action on anything.
        summaryFrame.dispose();

        return;
      }//end actionPerformed
    });

    /**************************************************************
     *Place the Buttons and the Scrollpane onto the panel.
     *************************************************************/
    Box overallPanel;
    overallPanel = Box.createVerticalBox();

    buttonPanel.add(exportButton);
    buttonPanel.add(printButton);
    buttonPanel.add(closeButton);

    overallPanel.add(summaryScrollPane);
    overallPanel.add(buttonPanel);
    this.add(overallPanel);

    this.setVisible(true);
    this.setSize(600, 600);

  } //end of constructor

  /************************************************************************
   * getSummaryHTML Function.
   * 
   * This function is the heart of the summary report. It is called once to 
   * create the report. It goes through the sections of the report, in turn, 
   * to create the report. A huge "if-then" mess taking account of all 
   * possible combinations of objects and attributes.
  /***********************************************************************/  
  
  public String getSummaryHTML () {
    
    String htmlBuffer = "";
    
    // Begin the document.
    htmlBuffer += head;

    //Add in std style info here.
    htmlBuffer += Utils.getHTMLstyles();
    
    htmlBuffer += "</head>";

    // Begin the body.
    htmlBuffer += body;
    
    String tmpTimestamp;
    // Taken once, when the report is built, using the JVM's default time zone. An export made
    // later still writes this time, not the time of the export.
    tmpTimestamp = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date())
            +" with "+ourGUI.getProgramName()+" version "+ourGUI.getProgramVersion();
    
    htmlBuffer += Utils.makeH1("Summary Report");
    
    // Report the file name:
    htmlBuffer += "For file " + ourGUI.getOpenFile() + "<br>";
    
    // Report the date and time:
    htmlBuffer += "File written at " + tmpTimestamp + "<br>";
    
   // Get the main event list. 
    EventData allEvents = ourGUI.getInput().getEventData();
    

    String tmp;
    
    // Get a list of untimed events.
    List<Event> untimedList;  
    untimedList = allEvents.getListOfShownUntimedEvents(true);
    
    // ********************
    // Do the contents.
    // ********************

    htmlBuffer += Utils.makeH2("Contents");

    // Intro is shown when the option is set and it exists or omitting empty stuff is off.
    if (ourGUI.getPreferences().getSummaryIntro() &&
            (!ourGUI.getIntroText().equals("")||
            (ourGUI.getIntroText().equals("")&&
            (!ourGUI.getPreferences().getSummaryOmitEmpty())))) {

      // The link appears when the intro option is on and either the text is non-empty or omit
      // empty is off. For example, an empty intro with omit empty on gives neither this link nor
      // the section.
      htmlBuffer += Utils.makeIntLink("toc_"+Utils.noSpace(headerIntroduction),
              headerIntroduction)+"<br>\n";
    } //endif intro.

    // Untimed Events:
    // Only report this if there are untimed events to report.
    if (untimedList.size() != 0) {
      // Same test as the Untimed Events section below, so this contents entry exists only when
      // that section does.
      htmlBuffer += Utils.makeIntLink("toc_"+Utils.noSpace(headerUntimed), headerUntimed)+"<br>\n";
    } // endif number of untimed events > 0
    
    // Timelines.
    // Always report, even if none exist.
    htmlBuffer += Utils.makeIntLink("toc_"+Utils.noSpace(headerTimelines), headerTimelines)+"<br>\n";
    
    // Events.
    htmlBuffer += Utils.makeIntLink("toc_"+Utils.noSpace(headerEvents), headerEvents)+"<br>\n";

    // Connections, when that section is written.
    if (ourGUI.getPreferences().getSummaryConnections()) {
      htmlBuffer += Utils.makeIntLink("toc_"+Utils.noSpace(headerConnections), headerConnections)+"<br>\n";
    }

    // Statistics, when that section is written.
    if (ourGUI.getPreferences().getSummaryStats()) {
      htmlBuffer += Utils.makeIntLink("toc_"+Utils.noSpace(headerStatistics), headerStatistics)+"<br>\n";
    }

    // Intro is shown when the option is set and it exists or omitting empty stuff is off.
    if (ourGUI.getPreferences().getSummaryIntro() &&
            (!ourGUI.getIntroText().equals("")||
            (ourGUI.getIntroText().equals("")&&
            (!ourGUI.getPreferences().getSummaryOmitEmpty())))) {

      // This condition repeats the one in the contents, so the link and the section it targets
      // appear together. Keep both in step.
      htmlBuffer += Utils.makeH2("Introduction");
      // Do escape decoding
      tmp = Utils.decodeEscapes(ourGUI.getIntroText());
      // Replace newlines with HTML break.
      tmp = tmp.replace("\n", "<br>");
      htmlBuffer += tmp;
    } //endif intro.

    /* ***************************************************************************
     * Untimed Events.
     * Note this loops over all untimed events and writes out everything about them
     * as appropriate.
     * ***************************************************************************/
    if (untimedList.size() != 0) {  // Only do this if we have untimed events to report.
      htmlBuffer += Utils.makeH2("Untimed Events");

      // Only the untimed list is sorted here. Timelines and events keep the order their getters
      // return.
      EventData.sortEventsBySequence(untimedList);
      // Assigned only inside this branch, so with no untimed events the count keeps its initial 0.
      // It counts the whole list, before the per-event shown check below.
      numUntimed = untimedList.size();

      // Loop over all untimed events.
      for (int i = 0; i < untimedList.size(); i++) {
        Event ourEv = untimedList.get(i);

        // Check if the event is shown. We show it if not filtering or when
        // it exists and filtering.
        if (ourEv.isShown() || !ourGUI.getPreferences().getSummaryFilter()) {
          // The ev_ prefix must match the ev_ targets built by connection, timeline-event and
          // parent-timeline links. Changing one without the others breaks the in-page jumps.
          htmlBuffer += Utils.makeH3("Untimed: "+Utils.makeAnchor("ev_", ourEv.getName()));

          // Description shown when option is set and omit empty is off,
          // or when description is non-empty.
          if (ourGUI.getPreferences().getSummaryDescription() &&
                  (!ourEv.getDescription().equals("") ||
                  (ourEv.getDescription().equals("") &&
                  (!ourGUI.getPreferences().getSummaryOmitEmpty())))) {
            
            tmp = Utils.decodeEscapes(ourEv.getDescription());
            // Replace newlines with HTML break.
            tmp = tmp.replace("\n", "<br>");
            htmlBuffer += Utils.makeH4("Description");
            htmlBuffer += Utils.makeP(tmp);
          } // endif description.


          // Links shown when option is set and omit empty is off,
          // or when the number of links is non-zero.
          if (ourGUI.getPreferences().getSummaryLinks() &&
                  (ourEv.getLinks().size() != 0||
                  (ourEv.getLinks().size() == 0 &&
                  (!ourGUI.getPreferences().getSummaryOmitEmpty())))) {

            htmlBuffer += Utils.makeH4("Links");

            for (int j = 0; j < ourEv.getLinks().size(); j++) {
              htmlBuffer += Utils.makeP("Text: " + ourEv.getLinks().get(j).getText());
              htmlBuffer += Utils.makePindent("URL:" + Utils.makeExtLink(ourEv.getLinks().get(j).getURL(),
                      ourEv.getLinks().get(j).getURL()));
            } // end for loop on links.
          } // endif links.

          // Tags shown when option is set and omit empty is off,
          // or when the number of tags is non-zero.
          if (ourGUI.getPreferences().getSummaryTags() &&
                  (ourEv.getTags().getSize() != 0 ||
                  (ourEv.getTags().getSize() == 0 &&
                  (!ourGUI.getPreferences().getSummaryOmitEmpty())))) {
            
            htmlBuffer += Utils.makeH4("Tags");

            String[] tagsArray = ourEv.getTags().getTagsAsArray();
            tmp = "";
            for (int j = 0; j < tagsArray.length; j++) {
              // Each tag is prefixed with a space, so tags a and b give " a b". An empty tag set
              // gives an empty paragraph, which is reached only when omit empty is off.
              tmp = tmp +" "+tagsArray[j];
            } // end for loop on tags.

            htmlBuffer += Utils.makeP(tmp);
          } // endif tags.

          // Connections shown when option is set and omit empty is off, or when
          // the number of connections is non-zero.
          if (ourGUI.getPreferences().getSummaryConnections()) {
            Connection ourCn;
            ConnectionData connections = ourGUI.getInput().getConnections();

            // Before printing everything, we first just count connections
            // to see if we have any and then only print the section if:
            // omit empty is off or there is at least one connection.
            int numConnections = 0;
            // The local numConnections above hides the field of the same name; the field is set
            // only in the Connections section. Counting is skipped when omit empty is off, because
            // the heading is printed regardless and the count is never read.
            if (ourGUI.getPreferences().getSummaryOmitEmpty()) {

              for (int k = 0; k < connections.getNumberOfConnections(); k++) {
                ourCn = connections.getConnection(k);
                if (ourCn.getDestEvent().getName().equals(ourEv.getName()) ||
                    ourCn.getSourceEvent().getName().equals(ourEv.getName())) 
                {
                  numConnections++;
                } // endif we have a connection to count

              } //end for loop to learn connection count

            } // endif doing the count.

            // Now, print everything out if omit empty is off or there is at least one.
            if (!ourGUI.getPreferences().getSummaryOmitEmpty() ||
                    numConnections != 0) {
              htmlBuffer += Utils.makeH4("Connections");

              // Sorted by name before each per-event listing, so connections appear alphabetically
              // under each event. The Connections section sorts by ID again before its own loop.
              connections.sortConnectionsByName();

              for (int k = 0; k < connections.getNumberOfConnections(); k++) {
                ourCn = connections.getConnection(k);
                String cnTarget = "";
                String srcTarget = "";
                String srcName = "";
                String dstName = "";
                String dstTarget = "";

                // The From and To checks are independent. A connection whose source and
                // destination are both this event prints one line of each.
                if (ourCn.getSourceEvent().equals(ourEv)) { // From
                  srcName = ourEv.getName();
                  dstName = ourCn.getDestEvent().getName();
                  dstTarget = "ev_" + dstName;
                  cnTarget = "cn_" + ourCn.getID();
                  // cn_ plus the ID must build the same target as the anchor made in the
                  // Connections section, so this link jumps to that connection's entry.
                  htmlBuffer += Utils.makeP(Utils.makeIntLink(Utils.noSpace(cnTarget), ourCn.getNiceID()) +
                          " To " +
                          ourCn.getDestEvent().getEventTypeAsName() +
                          ": " +
                          Utils.makeIntLink(Utils.noSpace(dstTarget),
                          Utils.flatline(dstName)));
                }

                if (ourCn.getDestEvent().equals(ourEv)) { // To
                  srcName = ourCn.getSourceEvent().getName();
                  dstName = ourEv.getName();
                  srcTarget = "ev_" + srcName;
                  cnTarget = "cn_" + ourCn.getID();
                  htmlBuffer += Utils.makeP(Utils.makeIntLink(Utils.noSpace(cnTarget), ourCn.getNiceID()) +
                          " From " +
                          ourCn.getSourceEvent().getEventTypeAsName() +
                          ": " +
                          Utils.makeIntLink(Utils.noSpace(srcTarget), Utils.flatline(srcName)));
                }


              } //end for loop on connections.

            } //endif we got stuff.

          } // endif connections.

        } // endif ourEv is shown, or filtering is off.

      } // end for loop on events.

    } //endif we have untimed events to report.

    /* **********************************************************************
     * Timelines
     * **********************************************************************/
    

    
    htmlBuffer += Utils.makeH2("Timelines");

    List<Event> timelineList = allEvents.getListOfTimelines(true);
    Event ourTl;

    numTimelines = timelineList.size();
    for (int i = 0; i < numTimelines; i++) {
      ourTl = timelineList.get(i);

      // Check if the event is shown. We show it if not filtering or when
      // it exists and filtering.
      if (ourTl.isShown() || !ourGUI.getPreferences().getSummaryFilter()) {
        htmlBuffer += Utils.makeH3("Timeline: "+Utils.makeAnchor("ev_", ourTl.getName()));

        // Dates will always be present.
        if (ourTl.getDates().getLateStartDate() == null) {
          // A null late start means one exact start date. Otherwise the earliest and latest starts
          // are printed as a range. Timelines always print an end line as well, unlike events
          // below.
          htmlBuffer += Utils.makeP("Start: " + Utils.dayFormatter.format(ourTl.getDates().getEarlyStartDate()));
        } else {
          htmlBuffer += Utils.makeP("Earliest Start: "
                    +Utils.dayFormatter.format(ourTl.getDates().getEarlyStartDate())
                    +" Latest Start: "+Utils.dayFormatter.format(ourTl.getDates().getLateStartDate()));
        } // endif

        if (ourTl.getDates().getLateEndDate() == null) {
          htmlBuffer += Utils.makeP("End:" + Utils.dayFormatter.format(ourTl.getDates().getEarlyEndDate()));
        } else {
          htmlBuffer += Utils.makeP("Earliest End: "
                    +Utils.dayFormatter.format(ourTl.getDates().getEarlyEndDate())
                    +" Latest End: "+Utils.dayFormatter.format(ourTl.getDates().getLateEndDate()));
        } // endif
        
        /* ************************************************************************
         * Timeline Segments.
         * Note this is output irrespective of user preferences.
         * ************************************************************************/
        if (ourTl.getTlSegmentList() != null) { // Only do if we have stuff.
          // A non-null list with no segments still gets this heading, with nothing under it.
          htmlBuffer += Utils.makeH3("Segments: " );
          // Go through the list of segments. Loop over segments
          // outputting info as we go.
          SegmentList ourSegs = ourTl.getTlSegmentList();
          
          for (int j=0; j<ourSegs.getNumberOfSegments();j++) {
            Segment seg = ourSegs.getASegment(j);
            htmlBuffer += Utils.makeP(seg.getText()); // text is mandatory.
            
            if(seg.getDates().getLateStartDate() == null) {
              htmlBuffer += Utils.makePindent("Start: "
                      +Utils.dayFormatter.format(seg.getDates().getEarlyStartDate()));
            } else {
              htmlBuffer += Utils.makePindent("Earliest Start: "
                      +Utils.dayFormatter.format(seg.getDates().getEarlyStartDate())
                      +" Latest Start: "+Utils.dayFormatter.format(seg.getDates().getLateStartDate()));
            } // endif
            if (seg.getDates().getLateEndDate() == null) {
              htmlBuffer += Utils.makePindent("End:"
                      +Utils.dayFormatter.format(seg.getDates().getEarlyEndDate()));
            } else {
              htmlBuffer += Utils.makePindent("Earliest End: "
                      +Utils.dayFormatter.format(seg.getDates().getEarlyEndDate())
                      +" Latest End: "
                      +Utils.dayFormatter.format(seg.getDates().getLateEndDate()));
            } // endif
          } // end for loop.
        } // end if on segments.
        

        if (ourGUI.getPreferences().getSummaryDescription() &&
                (!ourTl.getDescription().equals("") ||
                (ourTl.getDescription().equals("") &&
                (!ourGUI.getPreferences().getSummaryOmitEmpty())))) {

          // Do escape decoding
          tmp = Utils.decodeEscapes(ourTl.getDescription());
          // Replace newlines with HTML break.
          tmp = tmp.replace("\n", "<br>");
          htmlBuffer += Utils.makeH4("Description");
          htmlBuffer += Utils.makeP(tmp);
        } // endif description.

        if (ourGUI.getPreferences().getSummaryLinks() &&
                (ourTl.getLinks().size() != 0 ||
                (ourTl.getLinks().size() == 0 &&
                (!ourGUI.getPreferences().getSummaryOmitEmpty())))) {
          htmlBuffer += Utils.makeH4("Links");

          for (int j = 0; j < ourTl.getLinks().size(); j++) {
             htmlBuffer += Utils.makeP("Text: " + ourTl.getLinks().get(j).getText());

            htmlBuffer += Utils.makePindent("URL:" + Utils.makeExtLink(ourTl.getLinks().get(j).getURL(),
                    ourTl.getLinks().get(j).getURL()));
          } // end for loop on links.
        } // endif links.

        // Icons. User can define if report or not.
        if (ourGUI.getPreferences().getSummaryIcons() &&
                ((ourTl.getIcon() != null || ourTl.getEndIcon() != null) ||
                (ourTl.getIcon() == null && ourTl.getEndIcon() == null &&
                (!ourGUI.getPreferences().getSummaryOmitEmpty())))) {
          // Reached when either icon exists, or when neither does and omit empty is off; in that
          // last case only the heading is printed. With just a start icon, only the Start line
          // follows.
          htmlBuffer += Utils.makeH4("Icons");

          // Start icon.
          if (ourTl.getIcon() != null) {
            htmlBuffer += Utils.makeP("Start: " + ourTl.getIcon().getDescription());
          } // endif start icon.

          // End icon.
          if (ourTl.getEndIcon() != null) {
            htmlBuffer += Utils.makeP("End: " + ourTl.getEndIcon().getDescription());
          } // endif end icon.

        } // endif we are reporting icons.

        // Tags shown when option is set and omit empty is off,
        // or when the number of tags is non-zero.
        if (ourGUI.getPreferences().getSummaryTags() &&
                (ourTl.getTags().getSize() != 0 ||
                (ourTl.getTags().getSize() == 0 &&
                (!ourGUI.getPreferences().getSummaryOmitEmpty())))) {
          htmlBuffer += Utils.makeH4("Tags");
          String[] tagsArray = ourTl.getTags().getTagsAsArray();
          tmp = "";
          for (int j = 0; j < tagsArray.length; j++) {
            tmp = tmp +" "+tagsArray[j];
          } // end for loop on tags.

          htmlBuffer += Utils.makeP(tmp);
        } // endif tags.
        

        // Timeline events - conditional upon option
        // and omit empty.
        if (ourGUI.getPreferences().getSummaryTlEventList() &&
                (!ourGUI.getPreferences().getSummaryOmitEmpty() ||
                (ourTl.getTlEventList() !=null &&
                (ourTl.getTlEventList().getNumberOfEventsOnly() != 0)))) {
          // With omit empty off the heading appears even when the event list is null or empty. The
          // null check below then keeps the loop from running.
          htmlBuffer += Utils.makeH4("Timeline Events");
          
          if (ourTl.getTlEventList() !=null) {
            for (int j = 0; j < ourTl.getTlEventList().getNumberOfEventsOnly(); j++) {
              Event ourEv = ourTl.getTlEventList().getEventByIndex(j);

              String dstName = ourEv.getName();
              // noSpace is applied here while the target is built, whereas connection links apply
              // it inside the makeIntLink call. Either way the target must equal the anchor made
              // for that event.
              String dstTarget = "ev_" + Utils.noSpace(dstName);

              htmlBuffer += Utils.makeP(Utils.makeIntLink(dstTarget, dstName));
            } // end for loop on events.
          } // endif we found events.
        } // conditional on timeline event list stuff.


        // Connections shown when option is set and omit empty is off,
        // or when the number of connections is non-zero.
        if (ourGUI.getPreferences().getSummaryConnections()) {
          Connection ourCn;
          ConnectionData connections = ourGUI.getInput().getConnections();

          // Before printing everything, we first just count connections
          // to see if we have any and then only print the section if:
          // omit empty is off or there is at least one connection.
          int numConnections = 0;
          // As in the untimed section, this local count hides the field and only matters when omit
          // empty is on.
          if (ourGUI.getPreferences().getSummaryOmitEmpty()) {

            for (int j = 0; j < connections.getNumberOfConnections(); j++) {
              ourCn = connections.getConnection(j);
              if (ourCn.getDestEvent().getName().equals(ourTl.getName()) ||
                  ourCn.getSourceEvent().getName().equals(ourTl.getName())) 
              {
                numConnections++;
              } // endif we have a connection to count

            } //end for loop to learn connection count

          } // endif doing the count.
         
          // Now, print everything out if omit empty is off or there is at least one.
          if (!ourGUI.getPreferences().getSummaryOmitEmpty() ||
                  numConnections != 0) {
            htmlBuffer += Utils.makeH4("Connections");

            connections.sortConnectionsByName();
            for (int j = 0; j < connections.getNumberOfConnections(); j++) {
              ourCn = connections.getConnection(j);
              String cnTarget = "";
              String srcTarget = "";
              String srcName = "";
              String dstTarget = "";
              String dstName = "";

              if (ourCn.getSourceEvent().equals(ourTl)) { // From
                srcName = ourTl.getName();
                dstName = ourCn.getDestEvent().getName();
                dstTarget = "ev_" + dstName;
                cnTarget = "cn_" + ourCn.getID();
                htmlBuffer += Utils.makeP(Utils.makeIntLink(Utils.noSpace(cnTarget), ourCn.getNiceID()) +
                        " To " + ourCn.getDestEvent().getEventTypeAsName() + ": " +
                        Utils.makeIntLink(Utils.noSpace(dstTarget), Utils.flatline(dstName)));
              }

              if (ourCn.getDestEvent().equals(ourTl)) { // To
                srcName = ourCn.getSourceEvent().getName();
                dstName = ourTl.getName();
                srcTarget = "ev_" + srcName;
                cnTarget = "cn_" + ourCn.getID();
                htmlBuffer += Utils.makeP(Utils.makeIntLink(Utils.noSpace(cnTarget), ourCn.getNiceID()) +
                        " From " + ourCn.getSourceEvent().getEventTypeAsName() + ": " +
                        Utils.makeIntLink(Utils.noSpace(srcTarget), Utils.flatline(srcName)));

              }
            } //end for loop on connections.

          } //endif we got stuff.

        } // endif connections.

      }// endif Timeline is shown or not filtering check.
    }//end for loop on timelines.

    /* ***************************************************
     * Events
     * ***************************************************/
    
    htmlBuffer += Utils.makeH2("Events");
    List<Event> eventsList = allEvents.getListOfEventsOnly(true);
    Event ourEv;
    numEvents = eventsList.size();
    for (int i = 0; i < numEvents; i++) {
      ourEv = eventsList.get(i);

      // Check if the event is shown. We show it if not filtering or when
      // it exists and filtering.
      if (ourEv.isShown() || !ourGUI.getPreferences().getSummaryFilter()) {
        String   parentTimeline = "";
        // If required, determine the parent of this Event.
        if (ourEv.getEventType().equals(CommonData.EventType.TIMELINE_EVENT)) {
          // For this type the parent is read without a null check, so every TIMELINE_EVENT must
          // carry its timeline.
          String srcName = ourEv.getEventTimeline().getName();
          String srcTarget = "ev_"+srcName;
          parentTimeline = " in Timeline  "+ Utils.makeIntLink(Utils.noSpace(srcTarget), srcName);
        }

        // parentTimeline is appended after makeH3 returns, so the "in Timeline" link follows the
        // heading rather than sitting inside it.
        htmlBuffer += Utils.makeH3(ourEv.getEventTypeAsName() + ": "+Utils.makeAnchor("ev_", ourEv.getName()))
                +parentTimeline;

        // Dates will always be present.
        if (ourEv.getDates().getLateStartDate() == null) {
          htmlBuffer += Utils.makeP("Start: " + Utils.dayFormatter.format(ourEv.getDates().getEarlyStartDate()));
        } else {
          htmlBuffer += Utils.makeP("Earliest Start: " +
                  Utils.dayFormatter.format(ourEv.getDates().getEarlyStartDate()) +
                  " Latest Start: " + Utils.dayFormatter.format(ourEv.getDates().getLateStartDate()));
        } // endif
        
        // Do we have an end date?
        if (ourEv.getDates().getEarlyEndDate() != null) { // Yes.
          if (ourEv.getDates().getLateEndDate() == null) {
            htmlBuffer += Utils.makeP("End:" + Utils.dayFormatter.format(ourEv.getDates().getEarlyEndDate()));
          } else {
            htmlBuffer += Utils.makeP("Earliest End: " +
                    Utils.dayFormatter.format(ourEv.getDates().getEarlyEndDate()) +
                    " Latest End: " + Utils.dayFormatter.format(ourEv.getDates().getLateEndDate()));
          } // endif
        } // endif checking if dates exist.


        // Icon.  User can define if report or not.
        if (ourGUI.getPreferences().getSummaryIcons() &&
                ((ourEv.getIcon() != null) ||
                (ourEv.getIcon() == null &&
                (!ourGUI.getPreferences().getSummaryOmitEmpty())))) {

          // Events report only their start icon; timelines above also report an end icon.
          htmlBuffer += Utils.makeH4("Icon");

          // Start icon.
          if (ourEv.getIcon() != null) {
            htmlBuffer += Utils.makeP("Start: " + ourEv.getIcon().getDescription());
          } // endif 
        } // endif we are reporting icons.
        
        // Tags shown when option is set and omit empty is off,
        // or when the number of tags is non-zero.
        if (ourGUI.getPreferences().getSummaryTags() &&
                (ourEv.getTags().getSize() != 0 ||
                (ourEv.getTags().getSize() == 0 &&
                (!ourGUI.getPreferences().getSummaryOmitEmpty())))) {
          htmlBuffer += Utils.makeH4("Tags");

          String[] tagsArray = ourEv.getTags().getTagsAsArray();
          tmp = "";
          for (int j = 0; j < tagsArray.length; j++) {
            tmp = tmp +" "+tagsArray[j];
          } // end for loop on tags.

          htmlBuffer += Utils.makeP(tmp);
        } // endif tags.

        
        if (ourGUI.getPreferences().getSummaryDescription() &&
                (!ourEv.getDescription().equals("") ||
                (ourEv.getDescription().equals("") &&
                (!ourGUI.getPreferences().getSummaryOmitEmpty())))) {
          
          // Do escape decoding
          tmp = Utils.decodeEscapes(ourEv.getDescription());
          // Replace newlines with HTML break.
          tmp = tmp.replace("\n", "<br>");
          htmlBuffer += Utils.makeH4("Description");
          htmlBuffer += Utils.makeP(tmp);
        } // endif description.

        if (ourGUI.getPreferences().getSummaryLinks() &&
                (ourEv.getLinks().size() != 0 ||
                (ourEv.getLinks().size() == 0 &&
                (!ourGUI.getPreferences().getSummaryOmitEmpty())))) {

          htmlBuffer += Utils.makeH4("Links");

          for (int j = 0; j < ourEv.getLinks().size(); j++) {
            htmlBuffer += Utils.makeP("Text: " +
                    ourEv.getLinks().get(j).getText());

            htmlBuffer += Utils.makePindent("URL: " +
                    Utils.makeExtLink(ourEv.getLinks().get(j).getURL(),
                            ourEv.getLinks().get(j).getURL()));
            
          } // end for loop on links.
        } // endif links.

          
        
        // Connections shown when option is set and omit empty is off,
        // or when the number of connections is non-zero.
        if (ourGUI.getPreferences().getSummaryConnections()) {
          Connection ourCn;
          ConnectionData connections = ourGUI.getInput().getConnections();

          // Before printing everything, we first just count connections
          // to see if we have any and then only print the section if:
          // omit empty is off or there is at least one connection.
          int numConnections = 0;
          // As in the sections above, this local count hides the field and is only read when omit
          // empty is on.
          if (ourGUI.getPreferences().getSummaryOmitEmpty()) {

            for (int k = 0; k < connections.getNumberOfConnections(); k++) {
              ourCn = connections.getConnection(k);
              if (ourCn.getDestEvent().getName().equals(ourEv.getName()) ||
                  ourCn.getSourceEvent().getName().equals(ourEv.getName())) 
              {
                numConnections++;
              } // endif we have a connection to count

            } //end for loop to learn connection count

          } // endif doing the count.

          // Now, print everything out if omit empty is off or there is at least one.
          if (!ourGUI.getPreferences().getSummaryOmitEmpty() ||
                  numConnections != 0) {
            htmlBuffer += Utils.makeH4("Connections");

            connections.sortConnectionsByName();

            for (int k = 0; k < connections.getNumberOfConnections(); k++) {
              ourCn = connections.getConnection(k);
              String cnTarget = "";
              String srcTarget = "";
              String srcName = "";
              String dstName = "";
              String dstTarget = "";

              if (ourCn.getSourceEvent().equals(ourEv)) { // From
                srcName = ourEv.getName();
                dstName = ourCn.getDestEvent().getName();
                dstTarget = "ev_" + dstName;
                cnTarget = "cn_" + ourCn.getID();
                htmlBuffer += Utils.makeP(Utils.makeIntLink(Utils.noSpace(cnTarget), ourCn.getNiceID()) +
                        " To " +
                        ourCn.getDestEvent().getEventTypeAsName() +
                        ": " +
                        Utils.makeIntLink(Utils.noSpace(dstTarget),
                        Utils.flatline(dstName)));
              } // endif Event is source.

              if (ourCn.getDestEvent().equals(ourEv)) { // To
                srcName = ourCn.getSourceEvent().getName();
                dstName = ourEv.getName();
                srcTarget = "ev_" + srcName;
                cnTarget = "cn_" + ourCn.getID();
                htmlBuffer += Utils.makeP(Utils.makeIntLink(Utils.noSpace(cnTarget), ourCn.getNiceID()) +
                        " From " + ourCn.getSourceEvent().getEventTypeAsName() + ": " +
                        Utils.makeIntLink(Utils.noSpace(srcTarget), Utils.flatline(srcName)));
              }  // endif Event is destination.

            } //end for loop on connections.
          } //endif we got stuff.
        } // endif connections.
      } // endif Event is shown or we are not filtering.
    } //end for loop on Eventss.


    /* ***************************************************
     * Connections
     * Note this loops over all connections and writes out 
     * everything about them as appropriate. It is called 
     * only once, because all the pertinent info for a 
     * connection is listed. Only when connections are reported.
     * ***************************************************/
    if (ourGUI.getPreferences().getSummaryConnections()) {
      htmlBuffer += Utils.makeH2("Connections");
    }
    
    // Get the Connections.
    ConnectionData connections = ourGUI.getInput().getConnections();
    // Sorted by ID, so this section lists connections in ID order and replaces the name order left
    // by the per-event listings.
    connections.sortConnectionsByID();

   // Loop over all Connections.
    Connection ourCn;
    // This assignment sets the field, not the shadowing locals above. It is the total before the
    // shown check, as the statistics note says.
    numConnections = connections.getNumberOfConnections();
   
    for (int i = 0; i < numConnections; i++) {
      ourCn = connections.getConnection(i);

      // Check if the Connection is shown. We show it if not filtering or when
      // it exists and filtering, and only when connections are reported.
      if (ourGUI.getPreferences().getSummaryConnections() &&
              (ourCn.isShown() || !ourGUI.getPreferences().getSummaryFilter())) {

        // Use anchor to point to extended text box and/or start a new
        // section for printing a description.
        String anchor = "cn_";

        anchor += ourCn.getID();

        // Make the Connection heading.
        htmlBuffer += Utils.makeH3("Connection: " + Utils.makeCnAnchor(anchor, ourCn.getNiceID()));

        // Only do the name stuff if set or omit empty is turned off.
        if (!ourCn.getName().equals("") || !ourGUI.getPreferences().getSummaryOmitEmpty()) {
          htmlBuffer += "Name: " +Utils.flatline(ourCn.getName());
        } //endif name stuff to write or not omitting empty.

        // Note we remove whitespace from the anchor
        // because it is invalid there. This does
        // not happen in text with "flatline" because,
        // there, the name can contain space characters.
        String sourceText = (ourCn.getSourceEvent().getEventTypeAsName() + ": " +
                Utils.makeIntLink("ev_" + ourCn.getSourceEvent().getName().replaceAll("\\s+", ""),
                ourCn.getSourceEvent().getName()));
        htmlBuffer += Utils.makeP("From: "+sourceText);

        // If source is a timeline, and the desired point is the start
        // print the date in appropriate format.
        if (ourCn.getSourceEvent().getEventType().equals(CommonData.EventType.TIMELINE)) {
          if (ourCn.getSourceTimelinePoint() == 1) {
            if (ourCn.getDates().getSrcLateDate() == null) {
              htmlBuffer += Utils.makeP("Date: "+
                      Utils.dayFormatter.format(ourCn.getDates().getSrcEarlyDate()));
            } else {
              htmlBuffer += Utils.makeP("Earliest Start: "+
                      Utils.dayFormatter.format(ourCn.getDates().getSrcEarlyDate())
                      +" Latest Start: "+
                      Utils.dayFormatter.format(ourCn.getDates().getSrcLateDate()));
            } // endif
          } // endif we should print the source date.
        } // endif source is timeline

        // Destination event.
        // Note we remove whitespace from the anchor
        // because it is invalid there.
        String destinationText = (ourCn.getDestEvent().getEventTypeAsName() + ": " +
                Utils.makeIntLink("ev_" + ourCn.getDestEvent().getName().replaceAll("\\s+", ""),
                ourCn.getDestEvent().getName()));
        htmlBuffer += Utils.makeP("To: "+destinationText);

        // If destination is a timeline, and the desired point is the start
        // print the date in appropriate format.
        if (ourCn.getDestEvent().getEventType().equals(CommonData.EventType.TIMELINE)) {

          if (ourCn.getDestTimelinePoint() == 1) {
            if (ourCn.getDates().getDstLateDate() == null) {
              htmlBuffer += Utils.makeP("Date: "+
                      Utils.dayFormatter.format(ourCn.getDates().getDstEarlyDate()));
            } else {
              htmlBuffer += Utils.makeP("Earliest Start: "+
                      Utils.dayFormatter.format(ourCn.getDates().getDstEarlyDate())
                      +" Latest Start: "
                      +Utils.dayFormatter.format(ourCn.getDates().getDstLateDate()));
            }
          } //endif print destination date.  
        } // endif destination is a timeline

        // Tags shown when option is set and omit empty is off,
        // or when the number of tags is non-zero.
        if (ourGUI.getPreferences().getSummaryTags() &&
                (ourCn.getTags().getSize() != 0 ||
                (ourCn.getTags().getSize() == 0 &&
                (!ourGUI.getPreferences().getSummaryOmitEmpty())))) {
          htmlBuffer += Utils.makeH4("Tags");

          String[] tagsArray = ourCn.getTags().getTagsAsArray();
          tmp = "";
          for (int j = 0; j < tagsArray.length; j++) {
            tmp = tmp +" "+tagsArray[j];
          } // end for loop on tags.

          htmlBuffer += Utils.makeP(tmp);
        } // endif tags.

        
        /* **************************************************
         * Descriptions Section
         * Only do if it exists or we are not omitting empty.
         * **************************************************/
        if (ourGUI.getPreferences().getSummaryDescription() && 
                (!ourCn.getDescription().equals("")||
                (ourCn.getDescription().equals("")&& 
                (!ourGUI.getPreferences().getSummaryOmitEmpty())))) {

          // Do escape decoding
          tmp = Utils.decodeEscapes(ourCn.getDescription());
          // Replace newlines with HTML break.
          tmp = tmp.replace("\n", "<br>");
          htmlBuffer += Utils.makeH4("Description");
          htmlBuffer += Utils.makeP(tmp);
        } //endif we have it or are not omitting empty ones.

        // Links shown when option is set and omit empty is off,
        // or when the number of links is non-zero.
        if (ourGUI.getPreferences().getSummaryLinks() &&
                (ourCn.getLinks().size() != 0 ||
                (ourCn.getLinks().size() == 0 &&
                (!ourGUI.getPreferences().getSummaryOmitEmpty())))) {
          htmlBuffer += Utils.makeH4("Links");

          for (int j = 0; j < ourCn.getLinks().size(); j++) {
            htmlBuffer += Utils.makeP("Text: " + ourCn.getLinks().get(j).getText());

            htmlBuffer += Utils.makeP("URL: " + Utils.makeExtLink(ourCn.getLinks().get(j).getURL(),
                    ourCn.getLinks().get(j).getURL()));
            
          } // end for loop on links.
        } // endif links.

      } //endif shown or no filtering.

    } // end of the for loop beginning with "numConnections ="

    
    /* ***************************************************
     * Statistics section.
     * Only do if user has not requested omit stats.
     * ***************************************************/
    if (ourGUI.getPreferences().getSummaryStats()) {
      htmlBuffer += Utils.makeH2("Statistics");
      // Shown only when filtering is on, because only then can the listed items differ from these
      // totals.
      if (ourGUI.getPreferences().getSummaryFilter()) {
        htmlBuffer += "Note: numbers are unfiltered.<br>\n";
      }
      // These counts are filled in while the sections above are built, so this block must stay
      // after them.
      htmlBuffer += numUntimed + " untimed events.<br>\n";
      htmlBuffer += numTimelines + " timelines.<br>\n";

      htmlBuffer += numEvents + " events.<br>\n";

      htmlBuffer += connections.getNumberOfConnections() + " connections.<br>\n";

    } //endif stats.

    /* ***************************************************
     * End.
     * ***************************************************/

    htmlBuffer += Utils.makeH2("End of Summary Report");
    // Closes the body and html opened by head and body at the top.
    htmlBuffer += "</body></html>";

    // Return the data buffer.
    return htmlBuffer;
    
  } // end getSummaryHTML.
} // end of class ReportSummary
