/*
 * Converts data files in place to the current program file format, keeping a timestamped backup of
 * each original. The constructor makes the backup directory once for a run; convertAFile then
 * handles one file at a time: copy it to the backup folder, stream its lines through a temporary
 * file with the header rewritten and connect lines reshaped, and let tidyUp replace the original
 * only when no errors were counted for that file. Every message goes through log, which feeds a
 * shared log window and keeps per-file and per-run error totals.
 */
package dordaNex;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.swing.JFrame;

import dordaNex.LogScrollPane.lineType;

class FileConverter extends JFrame {
	
	private static final long serialVersionUID = 1L;


	private String backupDirString;
	private Path backupDirPath;
	private String backupFileString;
	private File inFile;
	private Path inFilePath;
	private String inFileString;
	private String inFileDirString;
	private BufferedReader inReader;
	
	private int inFileVersion;

	private File tmpFile;
	private Path tmpFilePath;
	private int programFileVersion;
	
	/**
	 * Static, so one writer is shared by all converter instances; each convertAFile call replaces
	 * it and tidyUp closes it.
	 */
	private static BufferedWriter outBuffer = null;
	
	private Integer inLineNo = 0;
	/**
	 * Field separator read from each file's first line; the pipe is only the starting value.
	 */
	private String sep = "|";

	private cdGUI ourGUI;
	private Preferences ourPrefs;
	
	private LogScrollPane loggingScrollPane;
	
	private int errorCount = 0;
	private int runErrorCount = 0;	// errors in every file of this run
	
	/**
	 * Throws FileConverterException if the program major version is not an integer or the backup
	 * directory cannot be created; the log window is opened first so those failures are shown.
	 */
	FileConverter(cdGUI mainGUI, String rootIn) throws FileConverterException {
		ourGUI = mainGUI;
		ourPrefs = ourGUI.getPreferences();
		inFileDirString = rootIn;
		loggingScrollPane = new LogScrollPane(ourGUI);
		loggingScrollPane.setVisible(true);
		loggingScrollPane.setSize(600, 600);
		try {
			programFileVersion = Integer.parseInt(ourGUI.getProgramMajorVersion());
		}
		catch (NumberFormatException e) {
			log(lineType.ERROR, "Error in program major version\n");
			throw new FileConverterException("Bad major version of program.");
		}
		
		String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		
		// The directory name carries the run's start time to the second, and createDirectory fails
		// if that name already exists.
		backupDirPath = Paths.get(rootIn, "preConvert_"+timestamp);
		backupDirString = backupDirPath.toString(); 
		log(lineType.OK, "Creating backup directory " + backupDirString + ".\n");
		try {
			Files.createDirectory(backupDirPath);
		} catch (UnsupportedOperationException | IOException e) {
			log(lineType.ERROR,
					"Could not create backup directory " + backupDirPath  + " error: " + e + "\n");
			throw new FileConverterException("Error creating backup directory " + e);
		}
	}

	/**
	 * Returns true when the whole file was read through; false means the file was refused or
	 * stopped early. Every exit path, including the successful one, goes through tidyUp, which
	 * closes the streams and removes the temp file.
	 */
	boolean convertAFile(File inFileArg) {
		String inLine, outLine;
		String cmd;
		
		inFile = inFileArg;
		inFilePath = inFile.toPath();
		inFileString = inFile.getAbsolutePath();
		backupFileString = backupDirString +  File.separator + inFilePath.getFileName();
		Path backupFilePath = Paths.get(backupFileString);
		log(lineType.OK, "\n<br><br> Converting file " + inFileString + "\n");
		log(lineType.OK, "Copying file " + inFileString + " to " + backupFileString + "\n");
		try {
			// This copy does not overwrite, so a file of the same name already in this run's
			// backup folder stops conversion of that file.
			Files.copy(inFilePath, backupFilePath);
		} catch (UnsupportedOperationException | IOException e) {
			log(lineType.ERROR,"Error copying input file " + inFile.getAbsolutePath() + " exception " + e +"\n");
			log(lineType.ERROR,"File not processed.\n");
			tidyUp();
			loggingScrollPane.endLog();
			return false;
		}
		

		
		// Create empty temporary file for output and create output buffer to that file
		
		log(lineType.OK, "Creating tmp file.\n");
		try {
			// The temp file is created in the run's root directory rather than the system temp
			// folder.
			tmpFile = File.createTempFile("out", null, new File(inFileDirString));
			tmpFilePath= tmpFile.toPath();
			log(lineType.OK,"tmp file " + tmpFile + " created\n");
		} catch (IllegalArgumentException |  IOException e) {
			log(lineType.ERROR,"Output File: IO Exception " + e + " creating tmp file for write " +  "\n");
			log(lineType.ERROR,"File not processed.\n");
			tidyUp();
			loggingScrollPane.endLog();
			return false;

		}

		log(lineType.OK,"Creating writer for tmp file " + tmpFile + "\n");
		try {
			Writer w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmpFile),
					StandardCharsets.UTF_8));
			outBuffer = new BufferedWriter(w);
		} catch (IOException e2) {
			log(lineType.ERROR,"Output File: IO Exception opening file for write " + "\n");
			log(lineType.ERROR,"File not processed.\n");
			tidyUp();
			loggingScrollPane.endLog();
			return false;

		}

		inLine = " "; outLine="";
		// Line number and per-file error count restart here for each file, while runErrorCount
		// keeps accumulating across the run.
		inLineNo = 0;
		errorCount = 0;
		
		// Read input file and copy lines to output file

		
		log(lineType.OK,"Reading separator from " + inFile.getAbsolutePath() +  "\n");

			try {
				inReader = new BufferedReader(
						new InputStreamReader(new FileInputStream(inFile), "UTF8"));
				// Process first line
				inLine = inReader.readLine();
				// The first line must be exactly ten characters, "Separator" followed by the one
				// separator character; "Separator;" gives ";".
				if (inLine == null || inLine.isEmpty() || inLine.length() != 10
						|| !inLine.startsWith("Separator")) {
					log(lineType.ERROR,"First line of input file must be Separator; or Separator, etc.\n");
					log(lineType.ERROR,"File not processed.\n");
					tidyUp();
					loggingScrollPane.endLog();
					return false;			
				}
				
				sep = inLine.substring(9, 10);
				inLineNo++;
				log(lineType.OK,inLineNo +  " " + inLine + "\n");
				// The separator line is copied unchanged to the output.
				if (!writeDataLine(inLine)) {
					log(lineType.ERROR,"Error writing Separator.\n");
					log(lineType.ERROR,"File not processed.\n");
					tidyUp();
					loggingScrollPane.endLog();
					return false;
				}
			
				
				// Process second line (version)
				
				log(lineType.OK,"Reading version from " + inFile.getAbsolutePath() + "\n");
				inLine = inReader.readLine();
				inLineNo++;
				// "// Version " is 11 characters; the number after it, spaces trimmed, is the version.
				if (inLine == null || inLine.isEmpty() || inLine.length() < 12
						|| !inLine.startsWith("// Version ")) {
					log(lineType.ERROR,"Second line must be Version.\n");
					log(lineType.ERROR,"File not processed.\n");
					tidyUp();
					loggingScrollPane.endLog();
					return false;			
				}
				
				// For "// Version 3" this yields "3"; text that does not parse as an integer
				// refuses the file.
				String inFileVersionString = inLine.substring(11).trim();
				try {
					inFileVersion = Integer.parseInt(inFileVersionString);
				}
				catch (NumberFormatException e2) {
					log(lineType.ERROR,"Error in file version number\n");
					log(lineType.ERROR,"File not processed.\n");
					tidyUp();
					loggingScrollPane.endLog();
					return false;			
				}
				log(lineType.OK,inLineNo +  " " + inLine + "\n");
				// The output header always carries the program's major version; the comparison
				// against the file version comes only after this line is written.
				outLine = "// Version " + ourGUI.getProgramMajorVersion();
				if (!writeDataLine(outLine)) {
					tidyUp();
					loggingScrollPane.endLog();
					return false;
				}
				// Files in a newer format than the program are refused; equal or older versions
				// carry on.
				if (inFileVersion > programFileVersion) {		
					log(lineType.ERROR,"File version "+inFileVersionString +"is higher that current program version" 
							+ ourGUI.getProgramMajorVersion() + "\n");		
					log(lineType.ERROR,"File not processed.\n");
					tidyUp();
					loggingScrollPane.endLog();
					return false;
				}
				
				String tmpTimestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(new Date()) + " with " + ourGUI.getProgramName()
						+ " version " + ourGUI.getProgramVersion();
			
				// Adds a comment line recording the source version and when and by which program
				// version the file was converted.
				outLine = "// File converted from version " + inFileVersion  + " at " + tmpTimestamp;
				
				if (!writeDataLine(outLine)) {
					tidyUp();
					loggingScrollPane.endLog();
					return false;
				}
				
				while ((inLine = inReader.readLine()) != null) {
					inLineNo++;
						
					log(lineType.OK,inLineNo +  " " + inLine + "\n");
					// Blank lines and comment lines pass through untouched.
					if (inLine.trim().length() <= 0 || inLine.trim().startsWith("//")) {
						outLine=inLine;
					}
					else {
						// Quoting the separator makes characters such as "|" literal instead of
						// regex syntax, and the limit of -1 keeps trailing empty fields so the
						// field counts below stay exact.
						String[] parts = inLine.split(Pattern.quote(sep),-1);
						// A line with no separator ends the read loop; the rest of the file is not
						// read and tidyUp follows.
						if (parts.length < 2) {
							log(lineType.ERROR,"No data in line " + inLineNo.toString() + "\n");
							break;
						}
					
						// Lowercasing with English rules keeps command matching independent of the
						// default locale.
						cmd = parts[0].toLowerCase(Locale.ENGLISH);
						switch (cmd) {
						case "connect":
							// Only connect lines with exactly 18 fields are rewritten.
							if (parts.length != 18) {
								log(lineType.ERROR,"connection line not of length 18.");
							} else {
								// The rewritten line keeps fields 0 and 1, drops field 2, replaces
								// field 3, a position from 1 to 6, with six true/false flags where
								// only the flag at that position is true, then appends fields 4 to
								// 17 unchanged, 22 fields in all. A position of 3 gives false,
								// false, true, false, false, false.
								outLine = parts[0];//cmd
								outLine = outLine + sep + parts[1];//name									
								int cNamePos;
			
								// Text that is not a number logs the message and becomes 0, which
								// lands in the default case below.
								cNamePos = parseInteger(parts[3],"*** Invalid position value in line " + inLineNo + "\n");
								switch (cNamePos) {
								case 1:
									outLine = outLine + sep + "true" + sep + "false" + sep + "false" + sep + "false"+ sep + "false" + sep + "false";
									break;
								case 2:
									outLine = outLine + sep + "false" + sep + "true" + sep + "false" + sep + "false"+ sep + "false" + sep + "false";
									break;
								case 3:
									outLine = outLine + sep + "false" + sep + "false" + sep + "true" + sep + "false"+ sep + "false" + sep + "false";
									break;
								case 4:
									outLine = outLine + sep + "false" + sep + "false" + sep + "false" + sep + "true"+ sep + "false" + sep + "false";
									break;
								case 5:
									outLine = outLine + sep + "false" + sep + "false" + sep + "false" + sep + "false"+ sep + "true" + sep + "false";
									break;
								case 6:
									outLine = outLine + sep + "false" + sep + "false" + sep + "false" + sep + "false"+ sep + "false" + sep + "true";
									break;
								default:
									log(lineType.ERROR,"Converter: Invalid Connection Name Position " + cNamePos);
									break;
								}

								
								for (int j = 4; j < 18; j++) {
									outLine = outLine + sep + parts[j];							
								}
								log(lineType.CONVERTED, inLineNo +  " " + outLine + "\n");
							}
							break;
						// Any remaining conversions required should be added here
						default:
							// Every other command is copied as read.
							outLine = inLine;
						}
					}
					// A failed write ends this file; this exit calls tidyUp but not endLog.
					if (!writeDataLine(outLine)) {
						tidyUp();
						return false;
					}
				}
			} catch (IOException e) {
				log(lineType.ERROR,"Input File: IO Exception reading file: " +  e.getMessage() + "\n");
				tidyUp();
				loggingScrollPane.endLog();
				return false;
			}

			
		// Tidy up
		tidyUp();

		log(lineType.OK, "Completed" + inFileString + " with " + errorCount + " errors.\n");
		
		// The log window stays open when the logging preference is set or any file of the run had an error.
		if (!ourPrefs.getLogChoice()  && (runErrorCount == 0)) {
			loggingScrollPane.dispose();
		}
		return true;
	}

	
	/**
	 * Closes the reader and writer, copies the temp file over the input only when this file's
	 * error count is zero, and always tries to delete the temp file. Failures in these steps are
	 * logged rather than thrown.
	 */
	private void tidyUp() {
		try {
			log(lineType.OK,"Closing input Reader.\n");
			if (inReader != null)
				inReader.close();
		} catch (IOException f) {
			log(lineType.ERROR,"Input File: IO Exception closing input file\n");
		}
		
		log(lineType.OK,"Closing output Writer\n");
		if (outBuffer != null) {
			try {
				outBuffer.flush(); 
				outBuffer.close();
			} catch (IOException e) {
				log(lineType.ERROR,"Output File: IO Exception closing output file\n");
			}
		}
		
		log(lineType.OK,"Copying file " + backupFileString + " to " + inFileString +  "\n");
		// With errors the input file is left as it was; the backup copy exists either way.
		if (errorCount == 0) {
			try {
				Files.copy(tmpFilePath, inFilePath, StandardCopyOption.REPLACE_EXISTING);
			} catch (UnsupportedOperationException | IOException e) {
				log(lineType.ERROR,"Error copying tmp file " + tmpFile.getAbsolutePath()
						 +" to input file " + inFile.getAbsolutePath() + "exception" + e+ "\n");
			}		
		}
		else {
			log(lineType.ERROR,"Errors were found, original file unchanged.\n");
		}
		log(lineType.OK,"Deleting temporary file " + tmpFilePath + "\n");
		try {
			if (tmpFilePath != null)
				Files.deleteIfExists(tmpFilePath);
		} catch (IOException e) {
			log(lineType.ERROR,"Could not delete tmp file " + tmpFilePath  +".\n");
		}
	}


	
	/**
	 * Appends "\n" whatever the platform. An encoding exception is printed and still counts as
	 * success; any other I/O failure ends the log and returns false.
	 */
	private boolean writeDataLine(String line)  {
		try {
			outBuffer.write(line+"\n");
		} catch (UnsupportedEncodingException e) {
			System.out.println(e.getMessage());
		} catch (IOException g) {
			log(lineType.ERROR,"Output File: IO Exception writing data file\n");
			loggingScrollPane.endLog();
			return false;
		}
		return true;
	}

	/**
	 * Returns 0 for unparsable text after logging the given message.
	 */
	private int parseInteger(String in, String errorMsg) {
		try {
			return Integer.parseInt(in);
		} catch (NumberFormatException e) {
			log(lineType.ERROR, errorMsg);
			return 0;
		}
	}
	

	/**
	 * logLine returns how many errors the line adds; that number goes into both the file and run
	 * totals, and any error makes the window visible.
	 */
	private void log(lineType type, String msg) {
		int newErrors;
		newErrors = loggingScrollPane.logLine(type, msg);
		errorCount += newErrors;	
		runErrorCount += newErrors;
		if (newErrors > 0) loggingScrollPane.setVisible(true);	// again, if an earlier clean file closed it
	}
	
	public LogScrollPane getLogScrollPane() {
		return loggingScrollPane;
	}

	
}
