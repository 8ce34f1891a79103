package dordaNex;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.json.JSONWriter;

/**
 * Writes the model as JSON. The writer is static, so all instances share one open file. Open it
 * with OpenFileForWrite or CreateOutFile before calling writeJSONdata.
 */
class OutputFile {
    private static BufferedWriter jsonBuffer = null;  // buffer used to write the JSON to disc
    private static JFrame mainFrame;

    public OutputFile(){

    }

    public boolean OpenFileForWrite(File jsonFile, cdGUI mainGUI){
        try {
            // FileWriter truncates an existing file and uses the platform default charset.
            FileWriter jsonWriter=new FileWriter(jsonFile);
            jsonBuffer = new BufferedWriter(jsonWriter);
            return true;
        } catch (IOException e) {
            // mainFrame is set only on error paths, so a dialog shown without an earlier error may
            // have a null parent.
            mainFrame = mainGUI.getMainWindow();
            JOptionPane.showMessageDialog(mainFrame, "Output File: IO Exception opening file for write");
        }
        return false;
    }

    public static boolean CreateOutFile(File outFile, cdGUI mainGUI){
        try {
            if (!outFile.exists()){
                outFile.createNewFile();  // creates file if there isn't one, ignored if present
            }
            FileWriter jsonWriter=new FileWriter(outFile);
            jsonBuffer = new BufferedWriter(jsonWriter);
            return true;
        }
        catch (IOException e) {
            mainFrame = mainGUI.getMainWindow();
            JOptionPane.showMessageDialog(mainFrame, "Output File: IO Exception creating output file");
        }
        return false;
    }

    public boolean writeJSONdata(EventData eventDataIn, ConnectionData connectionDataIn,
                                 cdGUI mainGUI){
        // jsonBuffer must already be open; it is closed at the end of this method.
        JSONWriter cdJSONWriter = new JSONWriter(jsonBuffer); // Create JSONWriter that uses jsonBuffer

        try (BufferedWriter out = jsonBuffer) {
            // Layout: {"CDdata":{"programVersion":{...}, preferences, "intro":{...}, events,
            // connections, rows, "filters":[...], HTML dialog}}.
            cdJSONWriter.object(); // object to hold everything
            cdJSONWriter.key("CDdata"); // name the object and then fill it in
                cdJSONWriter.object();
                // write out program version info for future reference
                cdJSONWriter.key("programVersion").object().key("version").value(mainGUI.getProgramMajorVersion())
                        .key("timestamp").value((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " with "+mainGUI.getProgramName()+" version "+mainGUI.getProgramVersion()));
                cdJSONWriter.endObject();
                // write out preferences so model can reset them when loaded - if preference selected
                if (mainGUI.getPreferences().getSavePrefsChoice()) {
                    mainGUI.getPreferences().toJSON(cdJSONWriter);
                }
                // write out intro and technical details
                cdJSONWriter.key("intro").object().key("introduction").value(Utils.encodeEscapes(mainGUI.getIntroText()))
                         .key("techDetails").value(Utils.encodeEscapes(mainGUI.getTechText()));
                cdJSONWriter.endObject(); // end intro object
                // write out chosen event definitions
                eventDataIn.writeEventsToJSON(cdJSONWriter, mainGUI);
                // write out connection matrix
                connectionDataIn.toJSON(cdJSONWriter, mainGUI);
                // write out row definitions for connection matrix. 
                mainGUI.getRowData().toJSON(cdJSONWriter);
                // write out any saved filters from this model
                SavedFilterData ourFilters = mainGUI.getSavedFilterData();
                // With no filters the "filters" key is left out entirely, so readers must treat a
                // missing key as empty.
                if (ourFilters != null && ourFilters.getNumFilters() > 0) {  // if no filters, don't write a filters object
                    cdJSONWriter.key("filters").array();
                    // for each one, call its method which knows how to write out all its fields
                    for (int i = 0; i < ourFilters.getNumFilters(); i++) {
                        Filter tmpFilter = ourFilters.getSavedFilterByIndex(i);
                        tmpFilter.toJSON(cdJSONWriter);
                    }
                    cdJSONWriter.endArray();
                }
                // write out details from the HTML dialog
                mainGUI.getHTMLDialog().toJSON(cdJSONWriter);
            // Each endObject must match an earlier object(), otherwise JSONWriter throws.
            cdJSONWriter.endObject(); // end CDdata object
            cdJSONWriter.endObject(); // end object holding everything
        
            // BufferedWriter holds the text until flush, and the try closes it, however the
            // writing ends, to release the file.
            out.flush(); // this actually writes it to disc
      }  catch (IOException e) {
              mainFrame = mainGUI.getMainWindow();
              JOptionPane.showMessageDialog(mainFrame, "Output File: IO Exception closing JSON file");
              return false;
      }

       JOptionPane.showMessageDialog(mainFrame, "Output File: Data written to file");
       // Set only after the file was flushed and closed without error.
       mainGUI.setFileSaved(true);
       return true;
    }
}
