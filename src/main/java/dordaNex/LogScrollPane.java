package dordaNex;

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

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Log window that builds an HTML log in logBuffer. New lines reach the pane only when endLog
 * copies the buffer into it.
 */
class LogScrollPane extends JFrame {
    private static final long serialVersionUID = 1L;
    private cdGUI ourGUI;
    private JFrame ourFrame;

    private JButton exportButton = new JButton("Export"); // Button to export log to a file
    private String exportButtonTip = "Export log to an html file.";
    private JButton printButton = new JButton("Print");     // Button to print log
    private String printButtonTip = "Print the log. Note the number of pages is not available in the print dialog.";

    private JButton closeButton = new JButton("Close");     // Button to close window
    private String closeButtonTip = "Close the log.";
    private String currentExportDir = ""; // directory user selected last time exporting log
    private JEditorPane logPane;        // editorpane to hold the log
    private String logBuffer;           // String to put error and event messages
    private BufferedWriter outBuffer = null;

    private String newOverwriteDialog = "New output file already exists. Do you want to overwrite it?";

    private String errorStyleBegin = "<p class=\"red\">";
    private String warningStyleBegin ="<p class =\"orange\">";
    private String convertedStyleBegin = "<p class=\"green\">";
    private String okStyleBegin = "<p class=\"black\">";
    private String styleEnd = "</p>";

    private String head = "<html><head><meta charset=\"UTF-8\"><title>Open File Log</title>"; //  html beginning tag
    /**
     * Zero paragraph margin and padding keep log lines stacked without blank space between them.
     */
    private String styles = "<style type=\"text/css\">\n\tp{margin: 0px 0px 0px 0px; padding: 0px 0px 0px 0px;}\n\t.red{color:red;}\n .black{color:black}\n .green{color:green}\n .orange{color:orange}\n</style>";
    private String body = "<body style=\"font-size:10pt;\">";
    private String endHTML = "</body>\n</html>";
    private FlowLayout flowLayoutCenter = new FlowLayout(FlowLayout.CENTER);

    public enum lineType {
        OK,
        ERROR,
        WARNING,
        CONVERTED
    }

    public LogScrollPane(cdGUI mainGUI){
        this.ourGUI = mainGUI;
        // The buffer opens the html, head and body tags. The body and html are closed only by
        // endLog.
        this.logBuffer=head+styles+"</head>"+body;  // starting HTML tags and header
        this.ourFrame=this;

        // The text/html type makes the pane render the red, orange, green and black classes set in
        // the styles.
        this.logPane = new JEditorPane("text/html",logBuffer); // html pane holding the log text
        this.logPane.setCaretPosition(0);
        this.logPane.setEditable(false);
        JScrollPane ourScrollPane = new JScrollPane (this.logPane); // User can scroll through the log
        this.ourFrame.setTitle("Error Log");

        JPanel buttonPanel = new JPanel(flowLayoutCenter);
        
        this.printButton.setToolTipText(this.printButtonTip);
        this.printButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
              try {
                // A null header and a page footer, so page 3 prints "Page - 3".
                LogScrollPane.this.logPane.print(null, new MessageFormat("Page - {0}"));
              } catch (PrinterException e) {
                JOptionPane.showMessageDialog(LogScrollPane.this.ourGUI,"Print: " + e.getMessage());
              }
            }
        });

        this.exportButton.setToolTipText(exportButtonTip);
        this.exportButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The first export starts in the user's home directory. Later exports start in the
                // folder of the last saved file.
                if (LogScrollPane.this.currentExportDir =="") LogScrollPane.this.currentExportDir = System.getProperty("user.home");
                JFileChooser expChooser = new JFileChooser(LogScrollPane.this.currentExportDir);
                int expChoice;
                expChooser.setDialogTitle("Save Report to text File");
                expChooser.setMultiSelectionEnabled (false);
                expChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                FileNameExtensionFilter filter = new FileNameExtensionFilter(
                        "Text files", "txt","log");
                    expChooser.setFileFilter(filter);
                    expChooser.setFileHidingEnabled (true);
                    // ask user for name of export file
                   expChoice = expChooser.showSaveDialog(LogScrollPane.this.ourGUI);
                   if (expChoice != JFileChooser.APPROVE_OPTION){
                       return;
                   }
                   File saveFile = expChooser.getSelectedFile();
                   // Remember this folder so the next export dialog opens there.
                   LogScrollPane.this.currentExportDir = saveFile.getParent();
                   int newOverwriteSelection;
                   if (saveFile.exists()){
                       newOverwriteSelection = JOptionPane.showConfirmDialog(LogScrollPane.this.ourGUI, 
                               LogScrollPane.this.newOverwriteDialog,
                               "That File Already Exists - overwrite it?", 
                               JOptionPane.YES_NO_OPTION,
                               JOptionPane.QUESTION_MESSAGE);
                       // Only an explicit No cancels. Yes, or closing the dialog, goes on to
                       // overwrite the file.
                       if (newOverwriteSelection == JOptionPane.NO_OPTION) return;
                   }
                   // now save it here
                   try {
                       saveFile.createNewFile();  // creates file if there isn't one, ignored if present
                       String path = saveFile.getAbsolutePath();
                       // Written as UTF-8 to match the charset meta tag in the head.
                       Writer outWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path),StandardCharsets.UTF_8));
                       LogScrollPane.this.outBuffer= new BufferedWriter(outWriter);
                      } catch (IOException ex) {
                          JOptionPane.showMessageDialog(LogScrollPane.this.ourGUI,"Output File: IO Exception opening file for write" + ex.getMessage());
                          return;
                      }
                    // Closing the outer writer, also on a failed write, closes the file stream beneath it.
                    try (Writer out = LogScrollPane.this.outBuffer) {
                        // Writes the pane's text, not logBuffer, so lines logged after the last
                        // endLog are left out.
                        out.write(LogScrollPane.this.logPane.getText());
                        out.flush();
                   } catch (Exception ex){
                       JOptionPane.showMessageDialog(LogScrollPane.this.ourGUI,"Output File: IO Exception writing file " + ex.getMessage());
                   }
            }
            
        });

        this.closeButton.setToolTipText(closeButtonTip);
        this.closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                LogScrollPane.this.ourFrame.dispose();
                }
        });
        
        buttonPanel.add(exportButton);
        buttonPanel.add(printButton);
        buttonPanel.add(closeButton);
        Box overallPanel = Box.createVerticalBox();
        overallPanel.add(ourScrollPane);
        overallPanel.add(buttonPanel);
        add(overallPanel);
    }

    /**
     * Add line to log
     * @param typeIn Type of line we're adding: see LineType enum
     *                 ERROR is for lines that are shown red
     *                 WARNING is for lines that are shown orange
     *                 CONVERTED is for lines that are shown green
     *                 OK is for all other lines, shown black and only logged if the log preference is set
     * @param msg   Message to add to log
     * @return int  1 for typeIn = ERROR and 0 otherwise
     */
    public int logLine(lineType typeIn, String msg) {
        // ERROR, WARNING and CONVERTED lines are always kept. OK lines are kept only when the log
        // preference is set.
        if (this.ourGUI.getPreferences().getLogChoice() || !typeIn.equals(lineType.OK)) {
            String tmp = "";
            switch (typeIn) {
                case ERROR:
                    tmp= this.errorStyleBegin+ msg + this.styleEnd;
                    break;
                case WARNING:
                    tmp= this.warningStyleBegin+ msg + this.styleEnd;
                    break;
                case CONVERTED:
                    tmp= this.convertedStyleBegin+ msg + this.styleEnd;
                    break;
                default:
                    tmp= this.okStyleBegin+ msg + this.styleEnd;
                    break;
            }
            // Appended to the buffer only; the pane shows it after endLog.
            this.logBuffer = this.logBuffer + tmp;
            this.logPane.setCaretPosition(this.logPane.getDocument().getLength());
            // The console gets the bare message, without the HTML tags and with no newline added.
            if (this.ourGUI.getPreferences().getLogToConsole()) System.out.print(msg); // log to stdout if preference selected
        }
        // Summing the return values across calls gives the number of error lines.
        if (typeIn.equals(lineType.ERROR)) return 1;
        return 0;
    }
    /**
     * Shows the log so far, closed off; later lines are shown by the next call.
     */
    public void endLog(){ // close off html string and redisplay
	    this.logPane.setText(this.logBuffer+this.endHTML);
    }
}
