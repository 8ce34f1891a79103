package dordaNex;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.MonthDay;
import java.time.Period;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class TimePanel extends JPanel {
	private static final long serialVersionUID = 1L;
	
	private final Color exportBackground = Color.WHITE;
	
	private final Color graphicBackground	  = new Color(250,250,250);		// panel background colour for time diagram
	
	private final int untimedXgap = 5;									// x gap between untimed event names
	private final int untimedYgap = 10;									// y gap between untimed event names
	
	private	int		untimedAreaHeight;									// total height of untimed event names

	private int		minEventDistanceBelow = 5;							// MAGIC NUMBER! Used as minimum gap
																		// between bottom of timeline row and
																		// top of generic event icons
	private int		emptyRowHeight = 20;								// MAGIC NUMBER!! 
																		// Height to add for rows with no events

	private	double	segmentAscent;										// Actual height of text for a single character		
	private int 	segmentAscentInt;									// Note this may not be an integer!!
	private	double	segmentDescent;										// Max Descent of a character from baseline					
	private int 	segmentDescentInt;									// Note this may not be an integer!!
	private	double	segmentHeight;										// Line spacing for text					
	private int 	segmentHeightInt;									// Note this may not be an integer!!

	private int 	xAxisHeight;										// Height of x Axis in pixels	
	private	int 	maxSegLine;											// Maximum line number for a timeline listed
	private int 	maxYscreen;											//	Bottom y coordinate of last event on screen (scrolled positoned absolutely)
	private boolean screenEnabled = true;								// Screen can be disabled temporarily to prevent repainting while multiple operations are carried out

	private cdGUI 	ourGUI;		 										// main GUI instance
	private	Graphics2D g2dScreen;	
	private boolean	rowLabelsChoice;									// Default choice of displaying of ordinal position of events in rows
	
	// Variables for wave lines
	
	private int		waveAmplitude		= 5;							// height of wave
	private	int 	wavelength			= 10;							// width of one wave	(2*pi)
	private int 	waveSteps			= 20;							// number of points for one half wavelength (min 1!)
	/**
	 * Sized once from the initial waveSteps of 20. prepareSineWave writes waveSteps entries, so
	 * waveSteps cannot grow past this size.
	 */
	private	double	halfWave1[] 		= new double[waveSteps];		// positive y coordinates for 1st half wave (add x coordinate to these)
	private	double	halfWave2[] 		= new double[waveSteps];		// negative y coordinates for 2nd half wave (next coordinates = next item in this array)
	
	// Variables for helix lines
	
	private	double	helixAmplitude		= 5;							// helix height (radius)
	private	int		helixPitch			= 10;							// horizontal distance for one loop
	private	int		helixSteps			= 30;							// Number of steps around a complete circle
	
	/**
	 * Sized once from the initial helixSteps of 30. prepareHelix writes helixSteps entries.
	 */
	private double	circleX[] 			= new double[helixSteps];		// x coordinates for one loop (add x coordinate to these)
	private double	circleY[] 			= new double[helixSteps];		// y coordinates relative to top of circle (y coordinate is y)
	/**
	 * Replaced by prepareHelix with helixPitch / 2π every time preferences are loaded.
	 */
	private double	pFactor 			= helixPitch * helixAmplitude / (2 * Math.PI);	// xValue = (Amplitude * sin(angle)) + (pFactor * angle)
	/**
	 * Set to helixPitch by prepareHelix, which the constructor runs through loadPreferences.
	 */
	private double 	helixDX				= 0.0;							// horizontal distance for one loop

	// Variables for curves
	
	private double	bezCtrlX = 0.1;										// * distance between x values of the two points is the distance of the control point from base
	private double	bezCtrlY = 0.2;										// * distance between y values of the two points is the distance of the control point from base
	
	// Variables for arrows
	
	private	int arrowLength 			= 20;
	private int arrowTail			 	= 5;
	private int arrowHWidth			 	= 6;
	
	// Timeline variables
	
	private boolean showAges			= true;							// Show event ages on line	
	/**
	 * Replaced by the timeline-name line height on each paint and export when ages are shown.
	 */
	private int ageTickHeight			= 10;							// Height from top of timeline to top of age tick
	private int bracketHeight			= 10;							// Height of event start, end and dashed lines
	
	// Find variables
	
	private int highlightWidth			= 50;							// screen highlight for found introductions, general events and timeline events
	/**
	 * Computed once from the initial bracketHeight: 2·10 + 4 = 24.
	 */
	private	int	highlightHeight			= (bracketHeight * 2) + 4;

	private int 	panelWidth			= 1000;							// A width is required to initialise the panel
	
	private int 	marginLeft; 
	private	int 	marginRight;
	private	int 	marginTop;
	private	int 	marginBottom;
	
	private final  int 	xAxisTickLength;

	private int 	nTicks;												// number of intervals between axis tick marks
	private Find.Found	foundItem 		= null;							// item currently highlighted
	private boolean foundCnSrc			= true;							// If found item is a connection, is it flashing source or destination?
																		// Depends whether previous item was connection at same source or target
	private final	RowData 			rowData;						//	Ourdata with row collection
	private final	ConnectionData		connectionData;					// Ourdata with connection collection
	
	private Preferences prefs;
	
	 
    TimePanel(cdGUI mainGUI, ConnectionData connectionDataIn, int nTicks) {
    	super();
		ourGUI = mainGUI;
		// Before layout getWidth() is 0, so panelWidth normally keeps 1000 until setWidth is
		// called.
		if (this.getWidth() != 0) panelWidth = this.getWidth();
		xAxisTickLength = 20;
		connectionData = connectionDataIn;
		this.nTicks = nTicks;
		prefs = ourGUI.getPreferences();
		// loadPreferences also fills the wave and helix tables that drawing needs.
		loadPreferences(ourGUI); 
		rowData = ourGUI.getRowData();
		FontMetrics metrics = prefs.getTimeAxisMetrics();
		// Computed here so that getXaxisHeight has a value before the first paint.
		xAxisHeight = (metrics.getHeight() * 2) + xAxisTickLength + metrics.getDescent() + 1;

    }
	
	/**
	 * Renders the diagram to an image and writes it as one file (layout 0) or as numbered tiles
	 * (layout 1). Layout 2 only reports that it is not implemented. Drawing is done in 72-dpi
	 * units, and Graphics2D scales them to pixels.
	 */
	public void export(int layout, boolean xAxisPerPage, boolean splitRows, 
			int dpi, int imageWidthPx, int imageHeightPx, LocalDate startDate, int rangeDays,  
			File exportFileIn, String fileType, boolean print) {
		
		ourGUI.setViewPortTop();
		
		File exportFile = exportFileIn;
		
		double scale = 1.0;
		
		// Example: 300 dpi gives a scale of about 4.17, so a 2480 px wide image is drawn 595 units
		// wide (basicWidth). Without print the scale is 1 and units are pixels.
		if (print) scale = dpi/72.0;
		Graphics2D g2dExport = null;
		
		BufferedImage exportImage = null;
		BufferedImage xAxisImage = null;
	
		int basicWidth = (int) Math.round(imageWidthPx / scale);
		// The height comes from maxYscreen, the value found by the last screen paint, and
		// finalHeight is that height scaled to pixels until the image height replaces it.
		int basicHeight = maxYscreen;
		
		int finalWidth = imageWidthPx;
		int finalHeight = (int) Math.round(scale * basicHeight);
		int scaledXAxisHeight =  (int) Math.round(scale * xAxisHeight); 
		
		int pageCounter = 1;
		
		ourGUI.getExportDialog().setWorking("Exporting");
		ourGUI.setViewportTopLeft();
		switch(layout) {
		case 1:											// ============= TILE ======================
		case 0:  										// ============= SAME AS GUI ==============					
	
			String biggerPages = "";

			// IMPORTANT !!! When export method is called the preferences need recalculating
		
			prefs = ourGUI.getPreferences();
			loadPreferences(ourGUI);
			
			LocalDate endDate = startDate.plusDays(rangeDays);
			
			// Set show ages flag before calling drawDate as drawData itself looks at this setting
			
			if(prefs.getTimelineShowAgesChoice()) ageTickHeight = prefs.getTlNameMetrics().getHeight();

			// Need to  do an initial drawing to find total height of diagram!
			// (so JPanel dimensions can be set as background for export image) 

			exportImage = new BufferedImage(finalWidth, 100, BufferedImage.TYPE_INT_RGB);
			// This first pass only measures. Its 100-unit image is discarded, but it returns the
			// diagram height and stores the positions that the real pass reuses.
			g2dExport = initialiseImage(exportImage, finalWidth, 100, scale);
	
			int maxHeight = drawData(g2dExport, startDate, endDate, basicWidth, -1); 
			// The height is at least 100 units, so a nearly empty diagram still yields an image.
			maxHeight = Math.max(maxHeight, 100);
			
			// Add height of time axis at bottom (text height plus gap)
			
			FontMetrics metrics = prefs.getTimeAxisMetrics();		
			maxHeight += metrics.getHeight();
		
			// Scale image height & recreate with full height to do actual drawing
			int scaledMaxHeight = (int) Math.ceil(maxHeight * scale);	
			finalHeight = scaledMaxHeight;
			exportImage = new BufferedImage(finalWidth, scaledMaxHeight, BufferedImage.TYPE_INT_RGB);
			// The real pass clears to the export background again, so nothing from the measuring
			// pass remains.
			g2dExport = initialiseImage(exportImage, finalWidth, scaledMaxHeight, scale);
					
	        
			// Draw the diagram !!!!!!!!!!!!!!!!!!
			
	        drawData(g2dExport, startDate, endDate, basicWidth, scaledMaxHeight);

			// Draw the year lines
			
			drawYearLines(g2dExport, startDate, endDate, basicWidth, maxHeight, false);		// don't add margin to export!
	        
			String[] xAxis = createXAxis(startDate, endDate);
											
			// Draw x axis image
			
			xAxisImage = new BufferedImage(finalWidth, scaledXAxisHeight, BufferedImage.TYPE_INT_RGB);
			// The axis is drawn on its own image so that each tile can have a copy appended.
			Graphics2D xAxis2d = xAxisImage.createGraphics();
			// The axis uses the same scale as the diagram, so its ticks line up with the diagram
			// above.
			xAxis2d.scale(scale, scale);
			xAxis2d.setColor(exportBackground);
			xAxis2d.fillRect(0, 0, finalWidth,  scaledXAxisHeight);
	
			// inHeight is the unscaled axis height, so the ticks start at the top of this image.
			drawXAxis(xAxis2d, xAxis, basicWidth, xAxisHeight, false);							// don't add margin to export!
			
			xAxis2d.dispose();

			//---------------- Draw all rows onto one long image ---------------------------
			
			// NOTE: All coordinate values below are registered against the unscaled image
			// Graphics above are set to draw on a scaled image with no need to scale any points, Java-2D takes care of all that!
			
			switch(layout )	{
			
			// -----------------------------------------------------------
			// ================== Options for same as GUI ================
			
			case 0:  
			
				// Combine diagram and x axis images into a single bufferedImage
		
				exportImage = appendXAxis(exportImage, xAxisImage);
				
				// Finally write the image to the selected file
				
				try {
					if (!ImageIO.write(exportImage, fileType, exportFile)){
						JOptionPane.showMessageDialog(this, "TimePanel write export image: No writer for image type ");
					}
					
				} catch (IOException io) {
					JOptionPane.showMessageDialog(this, "Error writing export image file " + exportFile.getAbsolutePath() + " Error: " + io);
					ourGUI.getExportDialog().setWorking("Export failed");
					repaint();
					return;
				}	
				
				pageCounter++;
				
				break;				// <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
				
			// -------------------------------------------------------
			// ================== Options for tile ===================
			
			case 1: 
				
				pageCounter = 1; 
				
				String exportPath = exportFile.getAbsolutePath();
				// Tile names are built by splitting the path at its last dot, so "diagram.png" gives
				// "diagram_1.png", "diagram_2.png" and so on. ExportDialog gives every file name
				// an extension, so the last dot is in the file name.
				int lastDot = exportPath.lastIndexOf('.');
				String[] pathParts = {exportPath.substring(0, lastDot), exportPath.substring(lastDot + 1)};
				
				// splitRows true cuts pages every pageHeight pixels; the else branch cuts at row
				// tops.
				if (splitRows) {
					
					// Split image into vertical strips based on export height - don't take rows into account!
				
					int currentY = 0;
					int pageHeight = imageHeightPx;					// This is the complete height of the page - used for rows or fixed upper limit 
					
					// Calculate a smaller size for image slices if xAxis is printed on each slice
					
					if (xAxisPerPage) pageHeight -= scaledXAxisHeight; 
	
					boolean lastPage = false;
					
					// Create image for this page - a subset of the total image
					
					while (currentY < finalHeight) {
						
						BufferedImage pageImage = new BufferedImage(finalWidth, pageHeight, BufferedImage.TYPE_INT_RGB);
						
						if(currentY + pageHeight >= finalHeight) {		// This is the last page - may be less than full height!
							pageHeight = finalHeight - currentY ;		// reduce the remaining part of page height
							lastPage = true;
						}
						
						// getSubimage shares pixels with exportImage. The slice is copied into a
						// new image only when the axis is appended.
						pageImage = exportImage.getSubimage(0, currentY, finalWidth, pageHeight);
						// The axis goes under every page when xAxisPerPage is set, otherwise only
						// under the last page.
						if(xAxisPerPage || lastPage) {
							pageImage = appendXAxis(pageImage, xAxisImage);
						}
						String newPath = pathParts[0] + "_" + String.valueOf(pageCounter) + "." + pathParts[1];
						exportFile = new File(newPath);

				    	try {
				    		ourGUI.getExportDialog().setWorking("Exporting " + newPath);
				    		if (!ImageIO.write(pageImage, fileType, exportFile)){
								JOptionPane.showMessageDialog(this, "TimePanel write export image: No writer for image type ");
							}
		
						} catch (IOException io) {
							JOptionPane.showMessageDialog(this, "Error writing export image file " + exportFile.getAbsolutePath() + " Error: " + io);
							ourGUI.getExportDialog().setWorking("Export failed");
							repaint();
							return;
						}
			
						
						currentY += pageHeight;
						
						pageCounter++;
						
					}
			
				
				// ------------------------------------------------------------------
				// ================== TILE BY ROWS ==================================
					
				} else {
				
				// ------------------------------------------------------------------		
					
					// Split image into horizontal strips at row boundaries
					
					int pageHeight = imageHeightPx;
					
					// Calculate a smaller size for image slices if xAxis is printed on each slice
					
					if (xAxisPerPage) pageHeight -= scaledXAxisHeight; 
	                                         
					int pageStart = 0;					// Start coordinate for 1st page
					int pageEnd = pageHeight;			// End coordinate  for 1st page
			
				    // Row 0 starts the first page, so the scan begins at row 1. Each row top was
				    // set by the export drawing pass and is scaled to pixels here.
				    for (int r = 1; r < rowData.getSize(); r++) {
						 Row currentRow = rowData.getRowByIndex(r);
					      if (currentRow.isShown()) {
							    int rowY = (int) Math.round(rowData.getRowByIndex(r).getRowY() * scale);
							        
				    		    System.out.println("Loop Row " + r + " Y " + rowY + " pStart " + pageStart + " pEnd " + pageEnd + " pNo." + pageCounter);
				    		    
							    
						     // When a row starts at or past the page end, the page is cut at the
						     // previous row's top, so that row starts the next page. A single row
						     // taller than pageHeight gives a page taller than requested, and its
						     // number is collected in biggerPages for the final message.
						     if (rowY >= pageEnd) {
						    	
						    	 // End current page at the top of the previous row
						    	 
						    	 pageEnd = (int) Math.round(rowData.getRowByIndex(r-1).getRowY() * scale);						    	 
			
						    	 // Create an image to hold this page
						    	 
						    	 if ((pageEnd - pageStart) > pageHeight) biggerPages += pageCounter + " ";
						    	 BufferedImage pageImage = new BufferedImage(finalWidth, (pageEnd - pageStart), BufferedImage.TYPE_INT_RGB);
						    	 
						    	 // Copy slice of diagram to final page image
					    		 
								pageImage = exportImage.getSubimage(0, pageStart, finalWidth, pageEnd - pageStart);							

								if(xAxisPerPage) {
									pageImage = appendXAxis(pageImage, xAxisImage);
								}
								
								// Write the image to file
								
								String newPath = pathParts[0] + "_" + String.valueOf(pageCounter) + "." + pathParts[1];
								exportFile = new File(newPath);

						    	try {
						    		ourGUI.getExportDialog().setWorking("Exporting " + newPath);
						    		if (!ImageIO.write(pageImage, fileType, exportFile)){
										JOptionPane.showMessageDialog(this, "TimePanel write export image: No writer for image type ");
									}
				
								} catch (IOException io) {
									JOptionPane.showMessageDialog(this, "Error writing export image file " + exportFile.getAbsolutePath() + " Error: " + io);
									ourGUI.getExportDialog().setWorking("Export failed");
									repaint();
									return;
								}
					
								
								// add new start and new end bounds for the next page and move to the next page
								
				    		 	pageStart = pageEnd;																			// start from top of next (unwritten) row
				    		 	pageEnd = pageStart + pageHeight;
							
								pageCounter++;
								
				    		 	System.out.println("Wrote Row " + r + " Y " + rowY + " pStart " + pageStart + " pEnd " + pageEnd + " pNo." + pageCounter);

				    		 	
						     }
					      }
				    }
	
				    // Add the final rectangle for the remaining lower part of the diagram!
				    	if ((pageStart) < finalHeight) {
					     
				    	 // Whatever lies below the last cut becomes the final page, and it always
				    	 // gets the axis.
				    	 pageEnd = finalHeight;
				    	 
				    	 System.out.println("Row last  pStart " + pageStart + " pEnd " + pageEnd + " pNo." + pageCounter);
				    	 
				    	 BufferedImage pageImage = new BufferedImage(finalWidth, (pageEnd - pageStart), BufferedImage.TYPE_INT_RGB);
					
				    	 pageImage = exportImage.getSubimage(0, pageStart, finalWidth, pageEnd - pageStart);
				    	 // Last image always adds the xAxis
				    	 pageImage = appendXAxis(pageImage, xAxisImage);
				    	 if(pageImage.getHeight() > pageHeight) {
				    		 biggerPages += pageCounter + " ";
				    		
				    	 }
						 String newPath = pathParts[0] + "_" + String.valueOf(pageCounter) + "." + pathParts[1];
				    	 exportFile = new File(newPath);

				    	try {
				    		ourGUI.getExportDialog().setWorking("Exporting " + newPath);
				    		if (!ImageIO.write(pageImage, fileType, exportFile)){
								JOptionPane.showMessageDialog(this, "TimePanel write export image: No writer for image type ");
							}
	
						} catch (IOException io) {
							JOptionPane.showMessageDialog(this, "Error writing export image file " + exportFile.getAbsolutePath() + " Error: " + io);
							ourGUI.getExportDialog().setWorking("Export failed");
							repaint();
							return;
						}
			
						
						
						pageCounter++;
	
				    }
	
				}
			    
			   break;				// <<<<<<<<<<<<<<<<<< END OF TILE EXPORT <<<<<<<<<<<<<<<<<<<<
			   
			// =========================================================
			// ======================= Options for full  ===============
			   
			case 2: 
				break;
				
			// =========================================================	
			default: 
				JOptionPane.showMessageDialog(this, "Export called with invalid layout " + String.valueOf(layout));
				ourGUI.getExportDialog().setWorking("Export failed");
				
			} 	// end of switch layout <<<<<<<<<<<<<<<<<<
				
			if(!biggerPages.equals("")) {
				biggerPages = " The following pages are taller: " + biggerPages; 
			}
			
			// pageCounter starts at 1 and is incremented after each write, so pageCounter - 1
			// files were written.
			ourGUI.getExportDialog().setWorking("Export done " + String.valueOf(pageCounter - 1) + " pages." + biggerPages);
			repaint();
			break;
			
		// =========================================================	
		// ======================= Options for full  ===============	
				
		case 2: 
			JOptionPane.showMessageDialog(this,  "Full Diagram - Not implemented yet");
			ourGUI.getExportDialog().setWorking("Export failed");
			break;
			
		// =========================================================
			
		default: 
			JOptionPane.showMessageDialog(this, "Export called with invalid layout " + String.valueOf(layout));
			ourGUI.getExportDialog().setWorking("Export failed");
		} 			// <<<<<<<<<< MAIN SWITCH OF LAYOUT CHOICE
	
		
	}  // <<<<<<<<<<<<<<<<< END OF EXPORT METHOD <<<<<<<<<<<<<<<<<<<
	
	/**
	 * The scale maps drawing units to pixels, so the drawing code never scales coordinates itself.
	 * The background fill runs after scaling but with pixel sizes, so it covers the whole image
	 * whenever scale is 1 or more.
	 */
	private Graphics2D initialiseImage(BufferedImage img, int w, int h, double scaling) {
		
        Graphics2D g2d = img.createGraphics();
    
        g2d.scale(scaling, scaling);								// This is the scaling of x and y coordinates - NOT the final pixel width or height!
    
        g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
        g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);

        g2d.setColor(exportBackground);
        
        g2d.fillRect(0,  0, w, h);
        
        return g2d;
        
	
	}
	
	/**
	 * Stacks image2 under image1 with a 1 px gap. The width is image1's, so a wider image2 is cut
	 * off. The gap row is never painted and keeps the new TYPE_INT_RGB image's initial black.
	 */
	private BufferedImage appendXAxis(BufferedImage image1, BufferedImage image2){	
		int totalHeight = (image1.getHeight() + image2.getHeight()) + 1;
	    BufferedImage totalImage = new BufferedImage(image1.getWidth(), totalHeight, BufferedImage.TYPE_INT_RGB);
	    Graphics2D g2D = totalImage.createGraphics();
	    g2D.drawImage(image1, null, 0, 0);
	    g2D.drawImage(image2, null,0,(image1.getHeight() + 1));
	    g2D.dispose();
	    return totalImage;
	}

	
	@Override
	public Dimension getPreferredSize() {
       
		// maxYscreen is 0 until the first paint has run.
		return new Dimension (panelWidth, maxYscreen);			// Note DO NOT USE getHeight as initially == 0
    }
 
	@Override
    protected void paintComponent(Graphics g) {
		if(!screenEnabled) return;
		
		super.paintComponent(g);	
		
		// Preferences are reread on every paint, so changes apply without rebuilding the panel.
		loadPreferences(ourGUI);
        
        FontMetrics metrics = prefs.getTimeAxisMetrics();
        // Two label lines, the tick, one descent and 1 px: a 15 px line with descent 4 gives 30 +
        // 20 + 4 + 1 = 55. The separate axis component is then revalidated so that its height
        // follows.
        xAxisHeight = (metrics.getHeight() * 2) + xAxisTickLength + metrics.getDescent() + 1 ;
		ourGUI.getXAxis().revalidate();
		ourGUI.getXAxis().repaint();
		
		LocalDate newStartDate = ourGUI.getViewStartDate();
		
		LocalDate newEndDate = newStartDate.plusDays(ourGUI.getViewRangeDays());
	
		if(prefs.getTimelineShowAgesChoice()) ageTickHeight = prefs.getTlNameMetrics().getHeight();

		g2dScreen = (Graphics2D) g;
        g2dScreen.setColor(graphicBackground);  
        g2dScreen.fillRect(0,  0, panelWidth, this.getHeight());
        
        // The clip excludes the margins and the vertical scroll bar. Its top adds the scroll
        // value, so the clip follows the visible part of the panel as it scrolls.
        g2dScreen.clipRect(marginLeft, ourGUI.getTimeScrollPane().getVerticalScrollBar().getValue() + marginTop, 
        		panelWidth - marginLeft - marginRight - ourGUI.getTimeScrollPane().getVerticalScrollBar().getWidth(),
        		ourGUI.getTimeScrollPane().getHeight() - marginTop);
        
	    // -1 marks screen drawing. The returned height is kept in maxYscreen for getPreferredSize
	    // and as the height basis for export.
	    maxYscreen = drawData(g2dScreen, newStartDate, newEndDate, panelWidth - ourGUI.getTimeScrollPane().getVerticalScrollBar().getWidth(), -1);
    }						// end of paint component 

 
	/**
	 * Returns nTicks + 1 labels, one per tick, so nTicks must be positive. The day step is integer
	 * divided before it becomes a double: 365 days over 10 ticks gives 36, so the last label is
	 * 360 days after the start.
	 */
	public String[] createXAxis(LocalDate startDate, LocalDate endDate) {												
		
		// Decide what dates to put on axis - based on start, end and divide into nTicks segments
	
		String[] axis = new String[nTicks  + 1];
		
		double increment = ChronoUnit.DAYS.between(startDate, endDate) / nTicks;
		
		LocalDate axisDate = startDate;
		
		for (int i = 0; i < nTicks + 1; i++) {
			axis[i] = Utils.dayFormatterAxis.format(axisDate);
			axisDate = axisDate.plusDays(Math.round(increment));
		}
		
	    return axis;
	} // end of createXAxis
    
	/**
	 * The tick spacing is also integer divided: 900 px over 11 labels gives 90. Each label starts
	 * a quarter of its width left of its tick. y is the top of the ticks, xAxisHeight above the
	 * bottom, less marginBottom when withMargin is set. xAxisHeight is reassigned here from the
	 * current metrics.
	 */
	public void drawXAxis(Graphics2D g2d, String[] xAxis, int inWidth, int inHeight, boolean withMargin) {	
        
		int margin = 0;
		if(withMargin) margin = marginBottom;
		
		int width = inWidth - marginLeft - marginRight;

		double pixelGap = width / (xAxis.length - 1);
        
	    int x = marginLeft;
	    int x1 = x;										// save left
        
	    FontMetrics metrics = prefs.getTimeAxisMetrics();
	    xAxisHeight = (metrics.getHeight() * 2) + xAxisTickLength + metrics.getDescent() + 1 ;

	    int y = inHeight - margin - xAxisHeight + 1;
	    
		g2d.setColor(Color.BLACK);
		
        Utils.setFontFromTypeface(g2d, prefs.getTimeAxisTypeface());
  
        g2d.setStroke(new BasicStroke(2.0F));
        
	    for(int i = 0; i < xAxis.length; i++) {
		    g2d.drawLine(x,  y, x, y + xAxisTickLength); 
		    int labelX = x - (metrics.stringWidth(xAxis[i])/4);
		    int labelY = y + xAxisTickLength + metrics.getHeight();
			 ArrayList<String> lines = splitString(xAxis[i]);
			 drawSplitString(g2d, metrics, lines, labelX, labelY, true);
		    x = (int) (x + pixelGap);
	    }
	    
	    // x has moved one gap past the last tick, so the baseline ends at the last tick.
	    g2d.drawLine(x1, y, x - (int) pixelGap, y); 		// draw horizontal line underneath marks
	} // end of drawXAxis
	
	/**
	 * Splits on a real newline or on the two characters backslash and n, so names typed with "\n"
	 * also break. String.split drops trailing empty pieces, so a name ending in a newline gets no
	 * blank last line.
	 */
	private ArrayList<String> splitString(String text) {
		ArrayList<String> linesOut = new ArrayList<String>();
		for(String line: text.split("\\\\n|\n")) {
			linesOut.add(line);
		}
		
		return linesOut;
	}
	
	/**
	 * When draw is true, draws one line per entry, each a line height below the last, starting at
	 * baseline yIn. Either way it returns the block's bounds: top at yIn - height + descent,
	 * height of all lines, and the width of the line with the most characters as measured by
	 * metrics. With draw false it only measures.
	 */
	private Rectangle2D drawSplitString(Graphics g, FontMetrics metrics, ArrayList<String> text, int xIn, int yIn, boolean draw) {
	
		 String longest = "";
		 double width = 0.0;
		 int nextY = yIn;
			
		 for(int i = 0; i < text.size(); i++) {
			 if(draw) g.drawString(text.get(i), xIn, nextY);
			 nextY += metrics.getHeight();
			 if(text.get(i).length() > longest.length()) longest = text.get(i);
		 }
		
		 width = metrics.getStringBounds(longest, g).getWidth();
		 return new Rectangle2D.Double(xIn, yIn - metrics.getHeight() + metrics.getDescent(), (int) width, metrics.getHeight() * text.size());
	} // end of drawSplitString
	
	/**
	 * Draws a grey vertical line and a label at the start of each marked year in view. Over 11
	 * years the step becomes round(years / 11), so 40 years give a step of 4, while 15 years still
	 * give a step of 1. The first line is at the first year start on or after startDate.
	 */
	public void drawYearLines(Graphics2D g2d, LocalDate startDate, LocalDate endDate, int inWidth, int inHeight, boolean withMargin) {
			
			int margin = 0;
			if(withMargin) margin = marginBottom;
		
			MonthDay startMD = MonthDay.from(startDate);
			MonthDay endMD =  MonthDay.from(endDate);
			
			if (	startDate.getYear() != endDate.getYear() || 
					(startDate.getYear() == endDate.getYear() && 
					((startMD.isAfter(MonthDay.of(1,1)) || startMD.equals(MonthDay.of(1, 1))) &&
					((endMD.isBefore(MonthDay.of(12,31)) || endMD.equals(MonthDay.of(12, 31)))))) ) {
		
				long years = ChronoUnit.YEARS.between(startDate, endDate);

				if (years == 0) years = 1;
				
				long yearsToMark = years;
				if(years > 11) yearsToMark = 11;
				long yearInc = Math.round((double) years / yearsToMark);
				
				LocalDate currentYear = LocalDate.of(startDate.getYear(), 1, 1);
				if (currentYear.isBefore(startDate)) currentYear = currentYear.plusYears(1);

		        Utils.setFontFromTypeface(g2d, prefs.getTimeAxisTypeface());
		   
		        g2d.setStroke(new BasicStroke(1.0F));
									
				g2d.setColor(new Color(0.6f, 0.6f, 0.6f, 0.6f));	
	
				for( ; !(currentYear.isAfter(endDate)); currentYear = currentYear.plusYears(yearInc)) {
					long days1 = ChronoUnit.DAYS.between(startDate, currentYear);
					
					int width = inWidth - marginLeft - marginRight;
					double pxPerDay = (double) width / ChronoUnit.DAYS.between(startDate, endDate);
				
					int yearX = marginLeft + (int) Math.round(days1 * pxPerDay);
					g2d.drawLine(yearX, marginTop, yearX , inHeight - margin);
					int intYear = currentYear.getYear();
					// LocalDate counts a year 0. Shifting non-positive years down shows ISO year 0
					// as -1 and -1 as -2, so no label reads 0.
					if(intYear <= 0) intYear--;
					g2d.drawString(String.valueOf(intYear), yearX, inHeight - margin - 5);
				}
			}
	 } // end of drawYearLines
	

	
	/**
	 * Draws, in this order: untimed names, rows with their timelines, segments and events,
	 * connections, untimed name boxes, and the found highlight. It returns the height below the
	 * last row, including the row gap. Besides drawing, it stores positions and name bounds on
	 * events, segments, rows and connections. Connection ends and hit tests read those values, so
	 * rows must be drawn before connections. exportHeight is -1 for the screen; otherwise it is
	 * the image height used to clamp curve control points.
	 */
	private int drawData(Graphics2D g2d, LocalDate startDate, LocalDate endDate, int inWidth, int exportHeight) {
		
		
		// Returns the total height, excluding x axis does not include JScrollPane height, which added to size in time axis panel
		 
		int maxY = 0;
		
		//-------------- draw the timelines --------------
        
		int x =  marginLeft;								// to allow margin on l.h. side of JPanel
		int y =  marginTop;
		
		int width = inWidth - marginLeft - marginRight;
		
		// Example: 900 px over 365 days gives about 2.47 px per day, so a date 100 days into the
		// view lands 247 px right of the left margin.
		double pxPerDay = ((double) width / ChronoUnit.DAYS.between(startDate, endDate));
		 
        Palette ourPalette = ourGUI.getPreferences().getPalette();
        
        List<Event> untimedEventList = ourGUI.getInput().getEventData().getListOfUntimedEvents(true);
        
        untimedAreaHeight = 0;
        
        
        // Untimed names flow left to right from the top margin and wrap when the next box would
        // pass inWidth - marginLeft. Each line is as tall as its tallest name. Only positions and
        // bounds are set here; the boxes are drawn after the connections.
        if (untimedEventList.size() > 0 )  {
        	          
            Utils.setFontFromTypeface(g2d, prefs.getUntimedNameTypeface());
       
            FontMetrics metrics = prefs.getUntimedNameMetrics();
            
            g2d.setStroke(new BasicStroke(1.0F));
          
           	int textBoxInnerMargin = prefs.getMarginInner();
           		
			int rightEdgeX = inWidth - marginLeft;
			int untimedX = marginLeft + textBoxInnerMargin;				// relative coord for using in component
			int untimedY = marginTop + metrics.getAscent() + (2 * textBoxInnerMargin);
		
			EventData.sortEventsBySequence(untimedEventList);
			
			boolean anyShown = false;
				
			int maxUntimedHeight = 0;
			
			for(int i = 0; i < untimedEventList.size(); i++) {
			
       			Event ev = untimedEventList.get(i);
       			
       			if(ev.isShown()) {
       				anyShown = true;
       				int evNameHeight = 0;
       				int evNameWidth = 0;
			
       				ArrayList<String> nameLines = splitString(ev.getName());
       				   				
       				evNameHeight = metrics.getHeight() * nameLines.size();
       				Rectangle2D eventNameSize = drawSplitString(g2d, metrics, nameLines, 0, 0, false /* don't draw */);
       				evNameWidth = (int) Math.round(eventNameSize.getWidth());
           			if((untimedX + evNameWidth + untimedXgap + (2 * textBoxInnerMargin)) > rightEdgeX) {
           				untimedY =  untimedY + maxUntimedHeight + untimedYgap;
           				untimedX = marginLeft + textBoxInnerMargin;
           				maxUntimedHeight = 0;
           			}
           			
           			maxUntimedHeight = Math.max(maxUntimedHeight, evNameHeight);
           			
           			Rectangle2D eventNameBounds = new Rectangle2D.Double(untimedX, untimedY, eventNameSize.getWidth(), eventNameSize.getHeight());
           			
           			ev.setNameBounds(eventNameBounds);
           			// The stored position is the box's horizontal centre and a point below the
           			// baseline. The untimed drawing further down uses this y as the text baseline.
           			ev.setPosition(untimedX + (evNameWidth / 2) + textBoxInnerMargin, untimedY + metrics.getDescent() + textBoxInnerMargin);
           			
           			untimedX = untimedX + evNameWidth + untimedXgap + (2 * textBoxInnerMargin);

       		}
      
       		}   // end of for untimed events
			
			
			if(anyShown) {
				// Height of the untimed block, including its last line and the inner margin. Rows
				// start below it.
				untimedAreaHeight = untimedY + maxUntimedHeight  - marginTop + textBoxInnerMargin + 2;
			
				y += untimedAreaHeight;
					
			}
        }
    
		//=======================================================================================
		// ==================== Row Loop =========================================================
		//=======================================================================================

		for (int currentRowIdx = 0; currentRowIdx < rowData.getSize(); currentRowIdx++) {     
		      
 		    Row currentRow = rowData.getRowByIndex(currentRowIdx);
 		    currentRow.setNameBounds(null);		// set again below only where the row number is drawn
	        // A row is skipped only when the filter is on, empty rows are hidden, and the row is
	        // not shown.
	        if (!ourGUI.getFilterEditor().isFilterOn() || !ourGUI.getFilterEditor().isHideEmptyRows() || currentRow.isShown()) {
			     int nextRowYInc = 0;
			    
			     // The row top is recorded before the space above the row is added. Tile export
			     // cuts pages at these values.
			     currentRow.setRowY(y);
			     // Move down to allow room for annotations about top of row
			     
			     y += currentRow.rowMaxHeightAbove(prefs);
			     // Write row number in left margin at top of row
			     if(rowLabelsChoice) {
			    	 String rowLabelString = String.valueOf(currentRowIdx + 1);
			    	 
			         Utils.setFontFromTypeface(g2d, prefs.getTimeAxisTypeface());
			         
			         g2d.setStroke(new BasicStroke(1.0F));
			         
			         FontMetrics metrics = prefs.getTimeAxisMetrics();
			         Rectangle2D rowNameBounds = metrics.getStringBounds(rowLabelString, g2d);
			       
			         int rowH = (int) Math.round(rowNameBounds.getHeight());
			         int rowW = (int) Math.round(rowNameBounds.getWidth());
	            	 int rowX =  marginLeft;
	            	 int rowY = y + rowH;
	            	 g2d.setColor(new Color(0.6f, 0.6f, 0.6f, 1.0f)); 
	            	 g2d.drawString(rowLabelString, rowX, rowY);
            	 
	            	 rowNameBounds.setRect(rowNameBounds.getX() + rowX, rowNameBounds.getY() + rowY, rowW, rowH);
	            	 currentRow.setNameBounds(rowNameBounds);
			     }
			     
			     //-------------------------------------------------------------------------------------
				 // ================= Event Loop Over ALL Events IN THIS ROW =========================
				 //-------------------------------------------------------------------------------------
			     
			     List<Event> eventsOfRow = currentRow.getEvents();
				 int maxGenEvIconHeight = 0;
				 
			     if ((eventsOfRow != null) && (eventsOfRow.size() != 0)) {
			       
					 int tlHeight = prefs.getTimelineThickness();
					 // The integer division happens before round, so a thickness of 5 gives a half
					 // of 2.
					 int tlHalfHeight = Math.round(tlHeight/2);
			         float tlHeightFloat = (float) tlHeight;
			       			         
			         BasicStroke tlStroke = new BasicStroke(tlHeightFloat);
			   
			         g2d.setStroke(tlStroke);
			         
			         long daysToEarlyStart = 0;
			         int pxToEarlyStart = 0;
			         long daysToLateStart = 0;
			         int pxToLateStart = 0;
			         int pxToRealStart = 0;
			         
			         long daysToLateEnd = 0;
			         int pxToLateEnd = 0;
			         int pxToRealEnd = 0;
			       
			        // ==========  EVENT (TIMELINE OR GENERAL) LOOP (FOR LOOP ) ===========
						   
			    	int tlMaxYinc = 0;
					   
					int maxEventNameY = 0;
					   
			    	for(int i = 0; i < eventsOfRow.size(); i++) {		
			    		tlMaxYinc = 0;
			    		maxEventNameY = 0;
			   		    Event event = eventsOfRow.get(i);
			   	
			   		    // ------------------ Timeline --------------------------
					    
					    if(event.getEventType().equals(CommonData.EventType.TIMELINE)) {
					    	
					    	if(event.isShown()) {
						    	int tlTopY = y - tlHalfHeight;
						    	int tlBottomY = y + tlHalfHeight;
						    	// Ages are written one timeline-name line above the timeline's top
						    	// edge.
						    	int ageY = tlTopY - prefs.getTlNameMetrics().getHeight();
							    
						    	 // ................... Early Start Position ......................
		
						    	 LocalDate tlEarlyStartDate = event.getDates().getEarlyStartDate();
						    	 daysToEarlyStart = ChronoUnit.DAYS.between(startDate, tlEarlyStartDate);

						    	 pxToEarlyStart = x + (int) Math.round(daysToEarlyStart * pxPerDay);
						    	 pxToRealStart = pxToEarlyStart;
						    	 
		  			             // ..................... Late Start Position .......................
						       
						    	 LocalDate lateStartDate = event.getDates().getLateStartDate();
		
						    	 if(lateStartDate != null) {
		
						    		 daysToLateStart = ChronoUnit.DAYS.between(startDate, lateStartDate);
	
						    		 pxToLateStart = x + (int) Math.round(daysToLateStart * pxPerDay);
	
						    		 pxToRealStart = pxToLateStart;
						    	 }
						    	 
						    		
			  			         // .................... Early End Posiiton ............................
						    	 
						    	 LocalDate earlyEndDate = event.getDates().getEarlyEndDate();
		
						    	 long daysToEarlyEnd = ChronoUnit.DAYS.between(startDate, earlyEndDate);
						    	 int pxToEarlyEnd = x + (int) Math.round(daysToEarlyEnd * pxPerDay);
						    	 pxToRealEnd = pxToEarlyEnd;
						    	 
			  			         // .................... Late End Posiiton ............................
						    	 
						    	 LocalDate lateEndDate = event.getDates().getLateEndDate();
	
						    	 if(lateEndDate != null) {
						    		 daysToLateEnd = ChronoUnit.DAYS.between(startDate, lateEndDate);
						    		 pxToLateEnd = x + (int) Math.round(daysToLateEnd * pxPerDay);
						    		 pxToRealEnd = pxToLateEnd;
						    	 }
							    	
						    	 // ....................... Display the timeline..................
	
						    	  // ............... Draw the start and end icons (if any).............
	
						    	  String text = event.getName();  
							    	  
						    	  int startIconWidth = 0;
						    	  int startIconHeight = 0;
						    	  if(event.getIcon() != null) {
									startIconWidth = event.getIcon().getIconWidth();
									startIconHeight = event.getIcon().getIconHeight();
						    	  }
						    	  int endIconHeight = 0;
						    	  if(event.getEndIcon() != null) {
						    		  endIconHeight = event.getEndIcon().getIconHeight();
						    	  }
									    	  
						    	  Utils.setFontFromTypeface(g2d, prefs.getTlNameTypeface());
						    	  FontMetrics metrics = prefs.getTlNameMetrics();
									    	  
						    	  g2d.setColor(ourPalette.getColorByName(event.getColor()));
					   
		
						    	  // .......... Draw the timeline name ...........

						    	  int tlNameX = marginLeft;
									    	 
						    	  LocalDate tmpEndDate = earlyEndDate;
						    	  if(lateEndDate != null) tmpEndDate = lateEndDate;
		
						    	  if (!(tmpEndDate.isBefore(startDate))) {	// don't bother drawing it if it's off screen
	
							    	  // A timeline starting before the view keeps its name at the
							    	  // left margin. Otherwise the name starts half a start icon
							    	  // right of the real start.
							    	  if (!(tlEarlyStartDate.isBefore(startDate))) {
								    	  tlNameX = pxToRealStart + (startIconWidth / 2);
							    	  }
							    	  
							    	  // The baseline is set so the descent sits on the timeline's
							    	  // top edge, with the leading added back.
							    	  int tlNameY = tlTopY - metrics.getDescent()  + metrics.getLeading();
						    		  g2d.drawString(text,  tlNameX, tlNameY);
						    		  
		
						        	  Rectangle2D tlNameBounds = metrics.getStringBounds(text, g2d);
						        	  tlNameBounds.setRect(tlNameBounds.getX() + tlNameX, tlNameBounds.getY() + tlNameY, 
						        	  tlNameBounds.getWidth(), tlNameBounds.getHeight());
						        	  
						        	  event.setNameBounds(tlNameBounds);
						    	  }
						    	  
						    	  // ........... Draw main timeline .............

						    	  if(lateStartDate == null) {
						    		  g2d.setStroke(tlStroke);
						    		  g2d.drawLine(pxToEarlyStart, y, pxToEarlyEnd, y);
						    	  } else {
						    		  // dotted line for early marks back, then line joining the early and late positions
		
						    		  g2d.setStroke(tlStroke);
						    		  // With a late start the solid line begins there. The dashed
						    		  // part from early to late start is drawn after the icon.
						    		  g2d.drawLine(pxToLateStart, y, pxToEarlyEnd, y);
						    	  }
						    	  	
						    	  if(event.getIcon() != null) {
					    				// The start icon sits to the left of the early start,
					    				// centred vertically on the line.
					    				event.getIcon().paintIcon(this, g2d, pxToEarlyStart - startIconWidth, y - (startIconHeight / 2));
					    				tlMaxYinc = Math.max(tlMaxYinc, startIconHeight /2);
					    		  }
		
						          if(lateStartDate != null) {
							          float dash2[] = {2.0f, 0.0f, 2.0f};
							          BasicStroke dashed = new BasicStroke(tlHeightFloat, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1.0f, dash2, 2f);
							    	  g2d.setStroke(dashed);
							    	  g2d.drawLine(pxToEarlyStart, y, pxToLateStart, y);
						          }

		         				  // ............... Draw ages if wanted ..................
		    	
		    			    	  if(showAges) {
		    			    		  
		    			    		  Color tmpColor = g2d.getColor();
		    			    		  g2d.setColor(ourPalette.getColorByName(event.getColor()));
		    			    		  
							    	  Utils.setFontFromTypeface(g2d, prefs.getTlAgeTypeface());
							    	  metrics = prefs.getTlAgeMetrics();
		
							    	  g2d.setStroke(new BasicStroke(1.0f));
		
							    	  g2d.drawLine(pxToEarlyEnd, ageY, pxToEarlyEnd, tlTopY);
		
							    	  // Period.getYears counts whole years only, so a span one day
							    	  // short of ten years gives 9.
							    	  int tmpAge = Period.between(tlEarlyStartDate, earlyEndDate).getYears();
							    	  
							    	  String ageString = String.valueOf(tmpAge);
							    	  int ageNameX = pxToEarlyEnd - (metrics.stringWidth(ageString)/2);	
					        		  g2d.drawString(ageString, ageNameX, ageY);
					        		  
					        		  g2d.setColor(tmpColor);
		    			    	  }
		    			    	  
						         // ................. draw End Icon (if any) .................
		
						          if(event.getEndIcon() != null) {
					    				event.getEndIcon().paintIcon(this, g2d, pxToRealEnd, y - (endIconHeight / 2));
					    				tlMaxYinc = Math.max(tlMaxYinc, endIconHeight /2);
					    				
					    		   } 	
		
						          if(lateEndDate != null) {
							          float dash2[] = {2.0f, 0.0f, 2.0f};
							          BasicStroke dashed = new BasicStroke(tlHeightFloat, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1.0f, dash2, 2f);
							    	  g2d.setStroke(dashed);
							    	  g2d.drawLine(pxToEarlyEnd, y, pxToLateEnd, y);
						          }
						          
		
						          // The stored timeline position is the early start on the centre
						          // line. adjustJoin shifts it to the start icon when needed.
						          event.setPosition(pxToEarlyStart, y);
		
						          // ---------------- Draw segments -----------------------------
		
				               	  SegmentList tlSegments = event.getTlSegmentList();
		
						          // Reset for each timeline. Event placement further down reads
						          // maxSegLine from this timeline's segments, so segments must be
						          // drawn before its events.
						          maxSegLine = 0; //  There are no segments drawn yet!
		
						    	  metrics = prefs.getTlSegmentMetrics();
		
						    	  segmentHeight = metrics.getHeight();
						          segmentHeightInt = (int) Math.round(segmentHeight);
		
						          segmentAscent =  metrics.getAscent();
								  segmentAscentInt = (int) Math.round(segmentAscent);		
										    		  
								  segmentDescent = metrics.getDescent();
								  segmentDescentInt = (int) Math.round(segmentDescent);
								  		    		  
						          if (tlSegments != null) {
						        	  
						    		  Utils.setFontFromTypeface(g2d, prefs.getTlSegmentTypeface());
						    		  for(int j = 0; j <tlSegments.getNumberOfSegments(); j++) {
		
						    			 Segment tmpSeg = tlSegments.getASegment(j);
		
						        		 maxSegLine = Math.max(maxSegLine, tmpSeg.getLine());
		
						        		 // Segment lines are 1-based and spaced by the ascent, not
						        		 // the full height. With ascent 11, segment line 3 starts
						        		 // 22 px below the timeline's bottom edge.
						        		 int segY = tlBottomY + (segmentAscentInt * (tmpSeg.getLine() - 1));
						        		 			        				
						            	 LocalDate earlySegStartDate = tmpSeg.getDates().getEarlyStartDate();
						            	 daysToEarlyStart = ChronoUnit.DAYS.between(startDate, earlySegStartDate);
						 
						            	 pxToEarlyStart = x + (int) Math.round(daysToEarlyStart * pxPerDay);
						            	 pxToRealStart = pxToEarlyStart;
						            	 
						            	 LocalDate lateSegStartDate = tmpSeg.getDates().getLateStartDate();	
		
						            	  if(lateSegStartDate != null) {
		
						            		 daysToLateStart = ChronoUnit.DAYS.between(startDate, lateSegStartDate);
		
						            		 pxToLateStart = x + (int) Math.round(daysToLateStart * pxPerDay);
	
						            		 pxToRealStart = pxToLateStart;
						            	 }
		
						                 LocalDate earlySegEndDate = tmpSeg.getDates().getEarlyEndDate();
		
						            	 daysToEarlyEnd = ChronoUnit.DAYS.between(startDate, earlySegEndDate);
	
						            	 pxToEarlyEnd = x + (int) Math.round(daysToEarlyEnd * pxPerDay);	
						            	 pxToRealEnd = pxToEarlyEnd;
		
						                 LocalDate lateSegEndDate = tmpSeg.getDates().getLateEndDate();
		
						            	 if(lateSegEndDate != null) {
		
						            		 daysToLateEnd = ChronoUnit.DAYS.between(startDate, lateSegEndDate);
		
						            		 pxToLateEnd = x + (int) Math.round(daysToLateEnd * pxPerDay);
		
						            		 pxToRealEnd = pxToLateEnd;
						            	 }
										    	 
						                 // ........................ Draw segment start and end lines ........................
											 
						                 g2d.setStroke(new BasicStroke(1.0F));
						                 
						    			  	if(lateSegStartDate != null) {									// Line is different colour!
						    			  		Color bgStartColor = prefs.getPalette().getColorByName(tmpSeg.getColorOuterStart());
				
						    			  		Color bgEndColor = prefs.getPalette().getColorByName(tmpSeg.getColorOuterEnd());	
		
						    			  		Color[] gradStartColors = { bgStartColor, bgEndColor};
						    			  		
						    					// Cannot have start and end gradient points the same!
						    					
						    					if(pxToLateStart == pxToEarlyStart) pxToLateStart++;
						    					
		
						    			  		Point2D gradStart = new Point2D.Float(pxToEarlyStart, segY);
							    				Point2D gradEnd = new Point2D.Float(pxToLateStart, segY);
		
							    				float[] gradDistance = {0.0f, 1.0f};
		
							    				// LinearGradientPaint throws
							    				// IllegalArgumentException when its two points are
							    				// equal, which a zero-pixel span would give. That is
							    				// why the late x is moved on by one above.
							    				LinearGradientPaint startGradient = new LinearGradientPaint(
						                                gradStart, gradEnd, gradDistance, gradStartColors);
		
							    				g2d.setPaint(startGradient);
		
						    			  		// The gradient fills the uncertain start span.
						    			  		// Without a late start, only a vertical line marks
						    			  		// the start.
						    			  		g2d.fill(new Rectangle2D.Double(pxToEarlyStart, segY + 1, pxToLateStart - pxToEarlyStart, segmentHeight));
												    	 
						    			  	} else {
				
						    			  		g2d.setColor(ourPalette.getColorByName(tmpSeg.getColorOuterStart()));
							    				g2d.drawLine(pxToEarlyStart, segY  + 1, pxToEarlyStart, segY + segmentHeightInt);									    	 
						    			  	}
				            	    
						    			  	if(showAges) {

						    			  		Utils.setFontFromTypeface(g2d, prefs.getTlAgeTypeface());
						    			  		metrics = prefs.getTlAgeMetrics();
										    		
							        		  int tmpAge = Period.between(tlEarlyStartDate, earlySegStartDate).getYears(); 

							        		  String ageString = String.valueOf(tmpAge);
							        		  int ageNameX = pxToEarlyStart - (metrics.stringWidth(ageString)/2);	
				
							        		  // Age 0, a segment starting within the timeline's
							        		  // first year, gets no tick or label.
							        		  if(tmpAge != 0) {
							        			  g2d.setColor(ourPalette.getColorByName(tmpSeg.getColorFG()));
							        			  g2d.setStroke(new BasicStroke(1.0f));
							        			  g2d.drawLine(pxToEarlyStart, ageY, pxToEarlyStart, y);				// line from top to bottom
				
							        			  g2d.drawString(ageString, ageNameX, ageY);
							        		  }
						            	  }
					            	  
						            	  g2d.setStroke(new BasicStroke(1.0F));
						            	 		            	    
						    			  	if(lateSegEndDate != null) {
		
						    			  		Color bgStartColor = prefs.getPalette().getColorByName(tmpSeg.getColorOuterStart());
												
						    			  		Color bgEndColor = prefs.getPalette().getColorByName(tmpSeg.getColorOuterEnd());	
		
						    			  		float[] gradLateDistance = {0.0f, 1.0f};
						    			  		// The colours are reversed here, so both uncertain
						    			  		// spans show the outer start colour at their outer
						    			  		// edge and the outer end colour where they meet the
						    			  		// solid fill.
						    			  		Color[] gradEndColors = {bgEndColor, bgStartColor};
									    
						    					// Cannot have start and end gradient points the same!
						    					
						    					if(pxToLateEnd == pxToEarlyEnd) pxToLateEnd++;

						    			  		Point2D gradStart = new Point2D.Float(pxToEarlyEnd, segY);
							    				Point2D gradEnd = new Point2D.Float(pxToLateEnd, segY);					    
	
							    				LinearGradientPaint endGradient = new LinearGradientPaint(gradStart, gradEnd, gradLateDistance, gradEndColors);
		
							    				g2d.setPaint(endGradient);
		
						    			  		g2d.fill(new Rectangle2D.Double(pxToEarlyEnd, segY + 1, pxToLateEnd - pxToEarlyEnd, segmentHeight));
		
						    			  	} else {
											    	 
						    			  		g2d.setColor(ourPalette.getColorByName(tmpSeg.getColorOuterStart()));
						    			  		g2d.drawLine(pxToEarlyEnd, segY, pxToEarlyEnd, segY + segmentHeightInt);							    		
							    	 
						    			  	}
		
						    			  if(showAges) {
	
						    			  	g2d.setColor(ourPalette.getColorByName(tmpSeg.getColorFG()));
						    			  	
						    			  	Utils.setFontFromTypeface(g2d, prefs.getTlAgeTypeface());
						    			  	metrics = prefs.getTlAgeMetrics();
		
						    			  	g2d.setStroke(new BasicStroke(1.0f));
						    			  	g2d.drawLine(pxToEarlyEnd, ageY, pxToEarlyEnd, y);
											    		 
						        		  int tmpAge = Period.between(tlEarlyStartDate, earlySegEndDate).getYears();
		
						        		  String ageString = String.valueOf(tmpAge);
						        		  int ageNameX = pxToEarlyEnd - (metrics.stringWidth(ageString)/2);	
		
						        		  if(tmpAge != 0) {
						        			  
						        			  g2d.drawString(ageString, ageNameX, ageY);
								    		  
						        		  }
						        	  	}
						    		
						    			// .................. draw segment fill colour ..........................
						    		  
						        	    g2d.setColor(ourPalette.getColorByName(tmpSeg.getColorInner()));
						        	  
						        	    // The solid fill runs from the real start to the early
						        	    // end. The late-end span was already filled by its
						        	    // gradient.
						        	    g2d.fill(new Rectangle2D.Double(pxToRealStart, segY + 1, pxToEarlyEnd - pxToRealStart, segmentHeight));
		
						        	    // Select font, set FontMetrics and draw the segment name centred horizontally and vertically
						        	    
						    			Utils.setFontFromTypeface(g2d, prefs.getTlSegmentTypeface());
						    			metrics = prefs.getTlSegmentMetrics();
						    		    		
						    			int segNameX = pxToRealStart + Math.round((pxToEarlyEnd - pxToRealStart) / 2) - (metrics.stringWidth(tmpSeg.getText())/2);
						    			int segNameY = segY + 1 + metrics.getAscent();
						    			
						    			g2d.setStroke(new BasicStroke(1.0F));
						    			Rectangle2D segNameBounds = metrics.getStringBounds(tmpSeg.getText(), g2d);
		
						    			segNameBounds.setRect(segNameBounds.getX() + segNameX, segNameBounds.getY() + segNameY, 
						    							segNameBounds.getWidth(), segNameBounds.getHeight());
									    			
						    			tmpSeg.setNameBounds(segNameBounds);
									    			
						    			// The name bounds are filled with the inner colour first,
						    			// so text wider than the segment still sits on the segment
						    			// colour. These bounds are also stored for hit testing and
						    			// the found highlight.
						    			g2d.fill(segNameBounds);
		
						    			// Draw name in FG colour over the top
									    			 
						    			g2d.setColor(ourPalette.getColorByName(tmpSeg.getColorFG()));
						    			
						    			g2d.drawString(tmpSeg.getText(), segNameX, segNameY);
						    			   
						    		  }		// end of segments for loop
		
						    		  // Space the segments need below the timeline: one ascent per
						    		  // line plus one descent, e.g. 11·3 + 3 = 36.
						    		  tlMaxYinc = Math.max(tlMaxYinc, segmentAscentInt * maxSegLine + segmentDescentInt);
			    			
				    			  }	// end of segment 
		
							    	 // ========================= >>> Draw events on this timeline< =========================
							    	 
		                             EventData events = event.getTlEventList();
							    	 		
							    	 // Draw events in reverse list order
						    	  
							    	 if (events != null) {
		
							        	 float eventWidth = prefs.getEventThickness();
		
							     		 BasicStroke eventStroke = new BasicStroke(eventWidth);
							     		 g2d.setStroke(eventStroke);
							        	 
							        	 List<Rectangle2D> evBoundsList = new ArrayList<Rectangle2D>();
							        	 
						                 // With stacking on, entries earlier in the list are
						                 // placed last, so they are the ones pushed below later
						                 // entries.
						                 for	(int j = events.getNumberOfEventsOnly() - 1; j >= 0; j--) {														// Now draw events
						                	
						              	    Event tmpEvent = events.getEventByIndex(j);
					              	    
						              	    if(tmpEvent.isShown()) {
		
							                   	 Event tmpTimeline = tmpEvent.getEventTimeline();
							                   	    
							                       Integer pxToEventEarlyStart = 0;
							                   	   Integer pxToEventEarlyEnd = null;
							                   	   Integer pxToEventLateEnd = null;
							                   	   Integer pxToEventLateStart = null;
							                   	   Integer pxToEventRealEnd = null;
		
							                   	   pxToEventEarlyStart = dateToPx(startDate, tmpEvent.getDates().getEarlyStartDate(), pxPerDay, x);
							                   	   if (tmpEvent.getDates().getLateStartDate() != null) {
							                   		   pxToEventLateStart = dateToPx(startDate, tmpEvent.getDates().getLateStartDate(), pxPerDay, x);
							                   	   }
							                   	   
							                   	   if (tmpEvent.getDates().getEarlyEndDate() != null) {
	
							                   		   pxToEventEarlyEnd = dateToPx(startDate, tmpEvent.getDates().getEarlyEndDate(), pxPerDay, x);
							                   	   }
	
							                   	   if (tmpEvent.getDates().getLateEndDate() != null) {	
							                   		   
							                   	       pxToEventLateEnd = dateToPx(startDate, tmpEvent.getDates().getLateEndDate(), pxPerDay, x);
							                   	   }
	
							                   	   pxToEventRealEnd = dateToPx(startDate, tmpEvent.getDates().getRealEndDate(), pxPerDay, x);
							                   	   							                   	   
							                   	   // Icon and name are centred midway between the early
							                   	   // start and the real end.
							                   	   int pxToEventMid = pxToEventEarlyStart + ((pxToEventRealEnd - pxToEventEarlyStart) / 2); 
							                   	   							                   	   
							                   	   
							               // ...... Calculate height of image (if any else default)
							                   	   
									               int eventY = y + bracketHeight/2;  										// One half bracket height below timeline
									               // eventY starts half a bracket below the row line,
									               // or at the owning timeline's stored position when
									               // there is one.
									               if (tmpTimeline != null) eventY = tmpTimeline.getPositionY();			// Event is attached to a timeline
							                   	   
							                   	   int ih = 0;
							                       int iw = 0;
										   	   
							                   	   if (tmpEvent.getIcon() != null) {
										    		   ih = tmpEvent.getIcon().getIconHeight();
										    		   iw = tmpEvent.getIcon().getIconWidth();	
							                   	   } else {
								    				   ih = Utils.getDefaultIcon().getIconHeight();
								    				   iw = Utils.getDefaultIcon().getIconWidth();
							                   	   }
							                    
		// ................. Set font, calc name & icon dimensions, horizontal x value of start pos and vertical y 
	
									   	   		   metrics = prefs.getEventNameMetrics();  	
	
									   	   	       int evNameHeight = 0;
									   	   	       
									   	   	       ArrayList<String> nameLines = splitString(tmpEvent.getName());
									   	   		   Rectangle2D nameBoundsSize = drawSplitString(g2d, metrics, nameLines, 0, 0, false /* don't draw */);
	
									   	   		   evNameHeight = (int) nameBoundsSize.getHeight();
									   	   		   
									   	   		   int evNameDescent = metrics.getDescent();
									   	   		   
									   	   		   // ------------- Get maximum y pos for any segment on source timeline -----------
									   	   		   
									   	   		   int eventDistanceBelow = prefs.getTimelineThickness() + (segmentHeightInt * maxSegLine);
									   	   		   
									   	   		   // Events clear the timeline and all its segment
									   	   		   // lines, or at least minEventDistanceBelow plus half
									   	   		   // a bracket. Thickness 4 with 2 segment lines of 14
									   	   		   // px gives 32.
									   	   		   eventY += Math.max(eventDistanceBelow, minEventDistanceBelow + (bracketHeight / 2));

									   	   		   
									   	   		   int eventIconY = eventY + bracketHeight/2; 		// One half bracket height below timeline
									   	   		   int eventNameY = eventY + ih + bracketHeight/2 + Math.round(metrics.getAscent());
									               int	eventNameX = pxToEventMid - (int) Math.round(nameBoundsSize.getWidth() / 2.0);
									     
									   	   		   
									               Rectangle2D.Double eventNameBounds = 
									        		   new Rectangle2D.Double(eventNameX, eventNameY, nameBoundsSize.getWidth(), nameBoundsSize.getHeight());

									   	               maxEventNameY = Math.max (maxEventNameY, eventNameY + ((int) nameBoundsSize.getHeight()));
									   	               
							        		// .........................>>>>>> Move event below others
									               
														    	if  (prefs.getStackEvents()) {
							                         
														    	double eventBoxX = (int) Math.min(eventNameBounds.getX(), pxToEventEarlyStart);
														    	double eventBoxY = eventY - bracketHeight;
														    	double eventBoxW = (int) Math.max(eventNameBounds.getWidth(), pxToEventRealEnd - pxToEventEarlyStart) + 1;
														    	// The box covers the bracket, icon and name, and is
														    	// as wide as the name or the bracket, whichever is
														    	// wider. Stacking compares these boxes.
														    	double eventBoxH = bracketHeight + ih + evNameHeight + evNameDescent + 1 ;
		 
														    	Rectangle2D eventBoxBounds = new Rectangle2D.Double(eventBoxX, eventBoxY, eventBoxW, eventBoxH);
																
														    	// This loop body runs once; setting k to -1 below
														    	// handles rescanning.
														    	for(boolean done = false; !done; done = true) {
																
														    		for(int k = 0; k < evBoundsList.size(); k++) {
														    				
														    			if(eventBoxBounds.intersects(evBoundsList.get(k))) {
		
														    					// overlap, may be partial or complete!
														    					
														    					double yInc = evBoundsList.get(k).getY() + evBoundsList.get(k).getHeight() - eventBoxBounds.getY() + 1;
														    					// On overlap the box moves to 1 px below the box it
														    					// hit. Example: another box at y 100 with height 40
														    					// and this box's top at 120 give yInc 21 and a new
														    					// top of 141. Setting k to -1 rescans from the first
														    					// box, because the move can create an overlap with a
														    					// box already checked. Every move is downward, so
														    					// the scan ends.
														    					eventY += yInc; 
														    					eventNameY += yInc;
														    					eventIconY += yInc;
														    					
													        		        	eventNameBounds.setRect(eventNameBounds.getX(), eventNameBounds.getY() + yInc, 
													        		        			eventNameBounds.getWidth(), eventNameBounds.getHeight());
		
														    					eventBoxBounds.setRect(eventBoxBounds.getX(), eventBoxBounds.getY() + yInc, 
													        		        			eventBoxBounds.getWidth(), eventBoxBounds.getHeight());
																				
																				// rescan all earlier boxes from the first one
																				k = -1;
		
														    			}
														    				
														    			maxEventNameY = Math.max (maxEventNameY, eventNameY + evNameDescent);
														    		}
																	
														    	}
																
														    	// Boxes are recorded only when stacking is on. Later
														    	// events are compared with those already placed on
														    	// this timeline.
														    	evBoundsList.add(eventBoxBounds);					    	
														    }

						              		// ...................... Draw each event .............................
											   	                   	   
						                   	   g2d.setColor(ourPalette.getColorByName(tmpEvent.getColor()));
		
						                   	   drawEventBracket(g2d, eventWidth, pxToEventEarlyStart, pxToEventLateStart, 
								    				  pxToEventEarlyEnd, pxToEventLateEnd, eventY);  

						                   	   if (tmpEvent.getIcon() != null) {		
										    		   tmpEvent.getIcon().paintIcon(this, g2d, pxToEventMid - (iw / 2), eventIconY);
	
						                   	   } else {
								    			   Utils.getDefaultIcon().paintIcon(this, g2d, pxToEventMid - (iw / 2), eventIconY);
	
						                   	   }

					             	  		   // Record the centre of the icon for use in drawing connections
										    	 
						                   	   tmpEvent.setPosition(pxToEventMid, eventIconY);
									    		   
						                   	   if(showAges) {
											    			Color tmpColor = g2d.getColor();

						                   		   Utils.setFontFromTypeface(g2d, prefs.getTlAgeTypeface());
											    		   metrics = prefs.getTlAgeMetrics();
										    		   g2d.setColor(ourPalette.getColorByName(tmpEvent.getColor()));
										    		   g2d.setStroke(new BasicStroke(1.0f));
											    		   g2d.drawLine(pxToEventMid, ageY, pxToEventMid, y);
											    		   int tmpAge = 0;
											    		   
											    		   // The age is the years from the timeline start to
											    		   // the event start, plus half the event's own span in
											    		   // whole years. An event starting 12 years in and
											    		   // lasting 5 gives 12 + 2 = 14.
											    		   tmpAge += Period.between(tmpTimeline.getDates().getEarlyStartDate(), tmpEvent.getDates().getEarlyStartDate()).getYears();
											    		   
											    		   if(tmpEvent.getDates().getEarlyEndDate() != null) {
											    			   tmpAge += Period.between(tmpEvent.getDates().getEarlyStartDate(), tmpEvent.getDates().getRealEndDate()).getYears() /2 ;			
											    		   }
		
											    		   if(tmpAge != 0) {
											    			   String ageString = String.valueOf(tmpAge);
					
			        		        						   int ageNameX = pxToEventMid - (metrics.stringWidth(ageString)/2);
			
			        		        						   g2d.drawString(ageString, ageNameX, ageY);
		
											    		   	}
											    			g2d.setColor(tmpColor);
										    		   }
		
											    	   g2d.setColor(ourPalette.getColorByName(tmpEvent.getColor()));
										    		   Utils.setFontFromTypeface(g2d, prefs.getEventNameTypeface());
											    		   metrics = prefs.getEventNameMetrics(); 	
		
						        		       Rectangle2D finalEvBounds = drawSplitString(g2d, metrics, nameLines, eventNameX, eventNameY, true);
		                                              
											    	   tmpEvent.setNameBounds(finalEvBounds);
		                 
							                   }	// end of if(tmpEvent.isShown())
						                 } // end of events loop
							    	 } // end of if(events != null)
						    } // end of if(event is shown)

							// The row grows to fit the deepest of the icons, segment lines and
							// event names below the row line.
							nextRowYInc = Math.max(nextRowYInc, tlMaxYinc);
		
							// Adjust row Y inc for event names
	         		
							nextRowYInc = Math.max(nextRowYInc, maxEventNameY - y);

					    } // end of if(event is timeline
				        else { 			// General Event
				        	
				        	// ========================= >>> Draw a general event <<<<< =========================
					    	
				        	if(event.isShown()) {
				        		
	    			      // ...................... Get Event Details for drawing and screen refresh..................
	
				        		float eventWidth = prefs.getEventThickness();
	
				        		BasicStroke eventStroke = new BasicStroke(eventWidth);
				        		g2d.setStroke(eventStroke);

				        		Integer pxToEventEarlyStart = 0;
				        		Integer pxToEventLateStart = null;
				        		Integer pxToEventEarlyEnd = null;
				        		Integer pxToEventLateEnd = null;
				        		Integer pxToEventRealEnd = null;
									    
				        		pxToEventEarlyStart = dateToPx(startDate, event.getDates().getEarlyStartDate(), pxPerDay, x);
				        		if (event.getDates().getLateStartDate() != null) {
				        			pxToEventLateStart = dateToPx(startDate, event.getDates().getLateStartDate(), pxPerDay, x);
				        		}

				        		if (event.getDates().getEarlyEndDate() != null) {
				        			pxToEventEarlyEnd = dateToPx(startDate, event.getDates().getEarlyEndDate(), pxPerDay, x);
				        		}

				        		if (event.getDates().getLateEndDate() != null) {	
				        			pxToEventLateEnd = dateToPx(startDate, event.getDates().getLateEndDate(), pxPerDay, x);
				        		}

				        		pxToEventRealEnd = dateToPx(startDate, event.getDates().getRealEndDate(), pxPerDay, x);

				        		int pxToEventMid = pxToEventEarlyStart + ((pxToEventRealEnd - pxToEventEarlyStart) / 2); 
			 
				        		int eventY = y;
				        		int ih;
				        		int iw;
				        		   
				        		// General events hang half a bracket below the row line, while
				        		// eventY stays on the line for the bracket.
				        		int eventIconY = y + bracketHeight/2; 		// One half bracket height below timeline
				        		
				        		g2d.setColor(ourPalette.getColorByName(event.getColor()));
				        		
				        		if (event.getIcon() != null) {
				        			ih = event.getIcon().getIconHeight();
				        			iw = event.getIcon().getIconWidth();
				        			event.getIcon().paintIcon(this, g2d, pxToEventMid - iw / 2, eventIconY);
				        		} else {
				        			ih = Utils.getDefaultIcon().getIconHeight();
				        			iw = Utils.getDefaultIcon().getIconWidth();				        			
				        			Utils.getDefaultIcon().paintIcon(this, g2d, pxToEventMid - iw / 2 , eventIconY);
				        		}
				        		
				        		event.setPosition(pxToEventMid, eventIconY);
									    
				        		g2d.setColor(ourPalette.getColorByName(event.getColor()));
								    
				        		drawEventBracket(g2d, eventWidth, pxToEventEarlyStart, pxToEventLateStart, 
				        				pxToEventEarlyEnd, pxToEventLateEnd, eventY);

				        		g2d.setColor(ourPalette.getColorByName(event.getColor()));
				        		
				        		Utils.setFontFromTypeface(g2d, prefs.getEventNameTypeface());
				        		
				        		FontMetrics metrics = prefs.getEventNameMetrics(); 

				        		ArrayList<String> textLines = splitString(event.getName());
				        		
				        		Rectangle2D textBoundSize = drawSplitString(g2d, metrics, textLines, 0, 0, false /* don't draw */);
				        		  
				        		int eventNameX = pxToEventMid - (int) Math.round(textBoundSize.getWidth() / 2.0);
									    
				        		// The name baseline is the ascent plus 2 px below the icon's
				        		// bottom.
				        		int eventNameY = eventIconY + ih + metrics.getAscent() + 2;
				        		  
				        		Rectangle2D textBoundRect = drawSplitString(g2d, metrics, textLines, eventNameX, eventNameY, true);
				        		textBoundRect.setRect(eventNameX, eventNameY - metrics.getAscent(), textBoundSize.getWidth(), textBoundSize.getHeight());

				        		event.setNameBounds(textBoundRect);
							      
				        		// Height below the line that this event needs, used to grow the
				        		// row.
				        		maxGenEvIconHeight = Math.max(maxGenEvIconHeight, 
				        				ih + bracketHeight/2 + (int) textBoundRect.getHeight());
				        	 	
				        	}		// if shown
					      
					    } // end of General event NOT timeline event
				    	 
			    	} // end of event loop
				
			    } // end of NOT empty row   
			    
	            // Rows with no events still take emptyRowHeight, so they remain visible.
	            if(eventsOfRow == null || eventsOfRow.size() == 0) {
	            	y += emptyRowHeight;
	            }  // end of Empty row

	            nextRowYInc = Math.max(nextRowYInc, maxGenEvIconHeight);
	            
	            // maxY includes the minimum row gap below the last row, and it is what drawData
	            // returns.
	            maxY = y + nextRowYInc + prefs.getRowMinYGap();
			    y += prefs.getTimelineThickness() + nextRowYInc;
				     
		      } 	// end of if(row is shown)
		    } // end of row loop

		//--------------- Set preferred Size for time axis panel to strech the ScrollPane ---------------
			
			int fullRangeWidth = (int) (pxPerDay * ChronoUnit.DAYS.between(ourGUI.getRangeStart(), ourGUI.getRangeEnd())) + (marginLeft + marginRight);
			this.setPreferredSize(new Dimension (fullRangeWidth, maxY));
			
		
		//------------------ ++++++++ Draw Connections +++++++++++++ ----------------------
	
		int[] sourcePos = null;
		int[] destPos = null;
		double x1 = 0.0;
		double y1 = 0.0;
		double x2 = 0.0;
		double y2 = 0.0;
		 
	    if(!ourGUI.getFilterEditor().isHideConnections()) {
	    	
	    	List<Connection> connections = connectionData.getConnections();
		
	    	for(int i = 0; i < connections.size(); i++) {				// Looop over all of the connections
			 	    		
	    		Connection tmpConnection = connections.get(i);
	    	
	    		if(tmpConnection.isShown()) {
	    			// A connection is drawn when either end is timed, shown and on screen. An
	    			// untimed end never qualifies it on its own.
	    			if((tmpConnection.getSourceEvent().getEventType() != CommonData.EventType.UNTIMED
	    				&& isTimelineOnScreen(tmpConnection.getSourceEvent(), startDate, endDate) 
									&& tmpConnection.getSourceEvent().isShown())
	    				|| (tmpConnection.getDestEvent().getEventType() != CommonData.EventType.UNTIMED
	    					&& isTimelineOnScreen(tmpConnection.getDestEvent(), startDate, endDate) 
									&& tmpConnection.getDestEvent().isShown())) {
	    		
						g2d.setColor(ourPalette.getColorByName(tmpConnection.getColor()));
	        
						BasicStroke cnStroke = new BasicStroke(1.0F);
		 	  
						Connection.DashType dashType = tmpConnection.getDashType();
		   
					// .................. Choose dash style ..................
	        
						BasicStroke dashStroke = new BasicStroke(1.0F);
		        
						switch(dashType) {
		        	
							case PLAIN: 
								dashStroke = new BasicStroke(1.0F);
								break;
		            	
							case DOT:
		           	
								float dots[] = {prefs.getNewDotMark(), prefs.getNewDotGap()};
								dashStroke = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1.0f, dots, 0f);
			                break;
			                			                        	
							case DASH:
		            	
								float dashes[] = {prefs.getNewDashMark(), prefs.getNewDashGap()};
								dashStroke = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1.0f, dashes, 0f);
			                break;
		                
							case DOT_DASH:
					  	
								float dotDashes[] = {prefs.getNewDotDashMark1(), prefs.getNewDotDashGap1(), 
										prefs.getNewDotDashMark2(), prefs.getNewDotDashGap2()};
			                
								dashStroke = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1.0f, dotDashes, 0f);
			                break; 
	            
							default: JOptionPane.showMessageDialog(ourGUI, "TimePanel: Invalid Dash Type " + dashType);
								break;
						} 

		            	// Determine source location
	            
						Path2D srcBracket = null;
						
						if(!(tmpConnection.getSourceEvent().getEventType().equals(CommonData.EventType.TIMELINE))) {
							
							Event sourceEvent = tmpConnection.getSourceEvent(); 				

            // -------------------- Find event at source of connection ---------------------
        	
	            			sourcePos = sourceEvent.getPosition();
						
				            x1 = sourcePos[0];
				            y1 = sourcePos[1];
        
		            	}  else {																// source position is at timeline
			
		            		// srcPoint 0 joins at the start icon, 1 at a date on the timeline, and
		            		// 2 at the name.
		            		int srcPoint = tmpConnection.getSourceTimelinePoint();
				                                
		 	           		switch(srcPoint) {
			
							case 0:
								
					            // Start at event icon
					            
								x1 = tmpConnection.getSourceEvent().getPosition()[0];
								y1 = tmpConnection.getSourceEvent().getPosition()[1];
					            
								break;

							case 1:
								
            	// Start at timeline segment
							            	
								LocalDate srcEarly = tmpConnection.getDates().getSrcEarlyDate();
								LocalDate srcLate = tmpConnection.getDates().getSrcLateDate();

								long eDays = ChronoUnit.DAYS.between(startDate, srcEarly);
								
								x1 = x + (int) Math.round(eDays * pxPerDay);
								y1 =  tmpConnection.getSourceEvent().getPosition()[1];
								
								if(showAges) {
									Color tmpColor = g2d.getColor();
									drawAge(g2d, ourPalette.getColorByName(tmpConnection.getColor()), 
											x1, y1, Period.between(tmpConnection.getSourceEvent().getDates().getEarlyStartDate(), srcEarly).getYears());
									g2d.setColor(tmpColor);
								}
								boolean above = false;		// default direction of bracket
								
								if(srcLate != null) {
									long lDays = ChronoUnit.DAYS.between(startDate, srcLate);
									int xl = x + (int) Math.round(lDays * pxPerDay);

									int yOffset = bracketHeight;
				        		
									// For a late date, a bracket spans the early to late date on
									// the side facing the other end. It opens above when the
									// destination's stored y is higher on screen. The join point
									// then moves to the middle of the bracket's bar.
									y2 = tmpConnection.getDestEvent().getPosition()[1];
									
									if(y2 < y1) {
										above = true;
										yOffset = -yOffset;
									}
									
									srcBracket = prepareTlBracket(x1, xl, y1, bracketHeight, above);
									x1 = x1 + ((xl - x1) / 2.0);
									y1 = y1 + yOffset;
								}

								break;
		   
							case 2:
								
	            	// Start at bottom left of timeline name
					            	
								x1 = tmpConnection.getSourceEvent().getNameBounds().getX();
								y1 = tmpConnection.getSourceEvent().getNameBounds().getY();
								// Half a name line. The short stub runs left from the name's left
								// edge at mid-height, and the connection joins at its far end.
								int yOffset = prefs.getTlNameMetrics().getHeight() / 2;
					            
					            // draw short line to the left of the timeline name
					            
								Shape l =  new Line2D.Double(x1, y1 + yOffset, x1 - yOffset, y1 + yOffset);
					            g2d.draw(l);
					            
								x1 = x1 - yOffset;
								y1 = y1 + yOffset;
					            
								break;		
	            	
							default: 
								
								JOptionPane.showMessageDialog(ourGUI, "TimePanel: Invalid Source Point on timeline " + String.valueOf(srcPoint));
		 	           		}			// end of switch (srcPoint)
		            
		            	}			// end of else on timeline
				            
/* ----------------- DEST ------------------------ */
				
				Path2D dstBracket = null;
				
	            if(!(tmpConnection.getDestEvent().getEventType().equals(CommonData.EventType.TIMELINE))) {
					
	            	Event destEvent = tmpConnection.getDestEvent(); 				
					
					// ----------------- Find event at destination of connection ---------------------
		            
		            destPos = destEvent.getPosition();
					            
		            x2 = destPos[0];
		            y2 = destPos[1];				            
		            
	            } else {
	            	
 	// ---------------- Destination at timeline --------------------------------
	            	
	            	int dstPoint = tmpConnection.getDestTimelinePoint();
	 	           		                                		
	 	           		switch(dstPoint) {
		
	 	           			case 0:
						            
				// --------------------- Destination at event icon -------------------------
				            
	 	           				x2 = tmpConnection.getDestEvent().getPosition()[0];
	 	           				y2 = tmpConnection.getDestEvent().getPosition()[1];
  		            
	 	           				break;

	 	           			case 1:								
	    	// -------------------- Destination at timeline segment ------------------------
            	            	
	 	           				LocalDate dstEarly = tmpConnection.getDates().getDstEarlyDate();
	 	           				LocalDate dstLate = tmpConnection.getDates().getDstLateDate();
  					
	 	           				long eDays = ChronoUnit.DAYS.between(startDate, dstEarly);
  	       		
	 	           				x2 = x + (int) Math.round(eDays * pxPerDay);
	 	           				y2 =  tmpConnection.getDestEvent().getPosition()[1];
	 	           				
	 	           				if(showAges) {
	 	           					Color tmpColor = g2d.getColor();
	 	           					drawAge(g2d, ourPalette.getColorByName(tmpConnection.getColor()), x2, y2,
	 	           							Period.between(tmpConnection.getDestEvent().getDates().getEarlyStartDate(), dstEarly).getYears());
	 	           					g2d.setColor(tmpColor);
	 	           				}
            			            			            	
	 	           				if (dstLate != null) {
	 	           					
	 	           					long lDays = ChronoUnit.DAYS.between(startDate, dstLate);
	 	           					int xl = x + (int) Math.round(lDays * pxPerDay);

	 	           					boolean above = false;
	 	           					int yOffset = bracketHeight;
					        		
	 	           					// Same rule as at the source, but using y1, which may already
	 	           					// have been moved to a bracket.
	 	           					if(y1 < y2) {
	 	           						above = true;
	 	           						yOffset = -yOffset;
	 	           					}
					        		
	 	           					dstBracket = prepareTlBracket(x2, xl, y2, bracketHeight, above);
					        		
	 	           					x2 = x2 + ((xl - x2) / 2.0);
	 	           					y2 = y2 + yOffset;
	        		
	 	           				}
  		            		
	 	           				break;
  		   
	 	           			case 2: 
								
								// -------------------- Destination at timeline name ---------------------------------
	    	            	
								x2 = tmpConnection.getDestEvent().getNameBounds().getX();
								y2 = tmpConnection.getDestEvent().getNameBounds().getY();
								int yOffset = prefs.getTlNameMetrics().getHeight() / 2;
					            
					            // draw short line to the left of the timeline name
					            
								Shape l =  new Line2D.Double(x2, y2 + yOffset, x2 - yOffset, y2 + yOffset);
					            g2d.draw(l);
					            
								x2 = x2 - yOffset;
								y2 = y2 + yOffset;
					            
								break;
  	                
	 	           			default:JOptionPane.showMessageDialog(ourGUI, "TimePanel: Invalid Destination Point on timeline " + String.valueOf(dstPoint));
	            	
	 	           		} // 	end of switch dstPoint
	            	
	            } // end of destination on timeline

		            // ----------------------------- Draw the Connection ---------------------------

		            g2d.setStroke(cnStroke);
		            
		            if (srcBracket != null) g2d.draw(srcBracket);
		            if (dstBracket != null) g2d.draw(dstBracket);
					     
		            Path2D.Double linePath = new Path2D.Double();
		            
		            // --------------- Prepare Arrows -----------------------
		            
		            Point2D.Double bezTransformedCtrlPoint = new Point2D.Double();
		            Point2D.Double arrowLineEnd = new Point2D.Double();
		            Point2D.Double arrowLineStart = new Point2D.Double();    
		            
		            Path2D.Double arrowPathFwd = new Path2D.Double();
		            Path2D.Double arrowPathBck = new Path2D.Double();
		            
		            // Ends without an arrow still get a straight stub of the same length, so the
		            // main line always meets one.
		            if(tmpConnection.getArrowForward()) {
		            	arrowPathFwd = prepareArrow();
		            } else {
		            	// Just a line
		            	arrowPathFwd.moveTo(-arrowTail - arrowLength, 0.0);
		            	arrowPathFwd.lineTo(0.0, 0.0);       
		            }
		            
		            if(tmpConnection.getArrowBack()) {
		            	arrowPathBck = prepareArrow();
		            } else {
		            	// Just a line
		            	arrowPathBck.moveTo(-arrowTail - arrowLength, 0.0);
		            	arrowPathBck.lineTo(0.0, 0.0);       
		            }
		            
		            // ----------- Move end points to edge of icon ---------
					
					double dx =  x2 - x1;
					double dy = y2 - y1;
					double lineLength = Math.sqrt((dx * dx) + (dy * dy));

					int eventPointSrc ;
					
					if(tmpConnection.getCurve()) {
						bezCtrlX = tmpConnection.getBezCtrlX();
						bezCtrlY = tmpConnection.getBezCtrlY();
							
						// The stored control values are fractions of the line length in the line's
						// own frame. On a 200 px horizontal line from (100,100), (0.5, 0.2)
						// becomes (200, 140).
						bezTransformedCtrlPoint = pointTransform(bezCtrlX, bezCtrlY, x1, y1, x2, y2, lineLength);
							
						double leftX = marginLeft; 											// x coordinate of left edge
						double rightX = width + marginLeft;									// x coordinate of right edge
							
							// Determine bounds of screen in y direction
							
						Rectangle2D view = ourGUI.getViewPort().getViewRect();
						
						double topY = view.getMinY() + marginTop;
						double bottomY = view.getMaxY();
							
						if(exportHeight != -1) {											// exporting and all image is in portrait mode
							topY = marginTop;
							bottomY = exportHeight;
						}
							
						// The control point is clamped into the drawing area: the visible viewport
						// on screen, or the image when exporting. From here on bezCtrlX and
						// bezCtrlY hold the clamped panel point, which the plain curve below uses.
						bezCtrlX = Math.max(bezTransformedCtrlPoint.getX(), leftX);
						bezCtrlX = Math.min(bezCtrlX, rightX);
							
						bezCtrlY = Math.max(bezTransformedCtrlPoint.getY(), topY);
						bezCtrlY = Math.min(bezCtrlY, bottomY);
							
						bezTransformedCtrlPoint = new Point2D.Double(bezCtrlX, bezCtrlY);

						// For curves the end faces the control point, since that is the direction
						// in which the curve leaves.
						eventPointSrc = eventDirection(new Point2D.Double(x1, y1), 
								bezTransformedCtrlPoint, true);
							
					} else {
							eventPointSrc = eventDirection(new Point2D.Double(x1, y1), 
									new Point2D.Double (x2,y2), true);
					}

					Point2D.Double movedPoint = adjustJoin(tmpConnection, false, true, eventPointSrc, x1,  y1);
				
					x1 = movedPoint.getX();
					y1 = movedPoint.getY();
					
					int eventPointDst;
						
					if(tmpConnection.getCurve()) {
						eventPointDst = eventDirection(	bezTransformedCtrlPoint, new Point2D.Double (x2,y2), false);
					} else {
						// For a straight line the destination direction uses x1,y1 after the
						// source end has already been moved.
						eventPointDst = eventDirection(	new Point2D.Double(x1, y1), new Point2D.Double (x2,y2), false);
					}

					movedPoint = adjustJoin(tmpConnection, false, false, eventPointDst, x2,  y2);

					x2 = movedPoint.getX();
					y2 = movedPoint.getY();

	// -----------------------------------Draw Line and Arrows Transform the arrow to be parallel to the line start and end ----------------				
		            if(tmpConnection.getCurve()) {

		            	arrowLineEnd.setLocation(x2, y2);

		            	Path2D.Double transformedForwArrowPath = pathTransform(arrowPathFwd, bezTransformedCtrlPoint.getX(), 
						           bezTransformedCtrlPoint.getY(), x2, y2, x2, y2);
			            
			            g2d.draw(transformedForwArrowPath);
			            g2d.fill(transformedForwArrowPath);

		            	// The main line stops arrowLength + arrowTail before each end, where the
		            	// arrow or stub begins; with 20 and 5 it is cut back 25 px. On curves it
		            	// is cut back toward the control point.
		            	arrowLineEnd = pointTransform(arrowLength + arrowTail, 0.0, x2, y2, bezTransformedCtrlPoint.getX(), bezTransformedCtrlPoint.getY(), null);

		            	arrowLineStart.setLocation(x1, y1);

		            	Path2D.Double transformedBackArrowPath = pathTransform(arrowPathBck, bezTransformedCtrlPoint.getX(), 
						           bezTransformedCtrlPoint.getY(), x1, y1, x1, y1);
			            
			            g2d.draw(transformedBackArrowPath);
		            	
		            	arrowLineStart = pointTransform(arrowLength + arrowTail, 0.0, x1, y1, bezTransformedCtrlPoint.getX(), bezTransformedCtrlPoint.getY(), null);
		            	
		            } else {		// NOT curved line

		            	arrowLineEnd.setLocation(x2, y2);
					            
			            Path2D.Double transformedForwArrowPath = pathTransform(arrowPathFwd, x1, y1, x2, y2, x2, y2);
			            
			            g2d.draw(transformedForwArrowPath);
			            g2d.fill(transformedForwArrowPath);

		            	arrowLineEnd = pointTransform(arrowLength + arrowTail, 0.0, x2, y2, x1, y1, null);

		            	arrowLineStart.setLocation(x1, y1);
					            
			            Path2D.Double transformedBackArrowPath = pathTransform(arrowPathBck, x2, y2, x1, y1, x1, y1);
			            
			            g2d.draw(transformedBackArrowPath);
			            
		            	arrowLineStart = pointTransform(arrowLength + arrowTail, 0.0, x1, y1, x2, y2, null);
		            	
		            }		// end of NOT curve (straight line) 
			            
	// ************** If you try to fill an open Path Java will close it with a straight line to the start without warning!
					            
			        double arrowLineX1 = arrowLineStart.getX();
				    double arrowLineY1 = arrowLineStart.getY();
				    double arrowLineX2 = arrowLineEnd.getX();
				    double arrowLineY2 = arrowLineEnd.getY();
					            				            
	//--------------------------------- Draw main line (wavy, helical plain ) --------------------------
					    
		            g2d.setStroke(dashStroke);							// May be changed to highlight below
	 
					// Selection or a find match replaces the dash pattern with a solid 3 px line.
					if(tmpConnection.getSrcNameSelected() || tmpConnection.getDstNameSelected() || 
							(foundItem != null && 
							foundItem.getType().equals("connection") && 
							foundItem.getName().equals(tmpConnection.getNiceID().toLowerCase()) ) ) {
						
						g2d.setStroke(new BasicStroke(3.0f));			// Highlight the connection (3 px) if found or selected
						            
					} else {
						
						g2d.setStroke(dashStroke);						// reset dash line if not found
					}
		            
					switch(tmpConnection.getLineType()) {
					            
	// ---------------------------------------------- Wavy -----------------------------------------------------------
	                
						case WAVY:
									                    
							Path2D wavePath = new Path2D.Double();
					            
							if (tmpConnection.getCurve()) {
								wavePath = drawCurveWave(arrowLineX1, arrowLineY1, arrowLineX2, arrowLineY2, bezTransformedCtrlPoint);
							} else {
								wavePath = drawStraightWave(arrowLineX1, arrowLineY1, arrowLineX2, arrowLineY2);
							}
											        	
							g2d.draw(wavePath);
							// The drawn path is kept on the connection for click detection.
							tmpConnection.setClickPath(wavePath);
							break;

	// ------------------------------------------- Helical ------------------------------------
						                
						case HELIX:
						            	
							Path2D helixPath = new Path2D.Double(); 
							
							if(tmpConnection.getCurve()) {
								helixPath = drawCurveHelix(arrowLineX1, arrowLineY1, arrowLineX2, arrowLineY2, bezTransformedCtrlPoint);
							} else {
								helixPath = drawStraightHelix(arrowLineX1, arrowLineY1, arrowLineX2, arrowLineY2);
							}

						    g2d.draw(helixPath);
						    tmpConnection.setClickPath(helixPath);
						            
						    break;

	// ---------------------------------------- Plain ---------------------------------------------
							            
						default: if (tmpConnection.getCurve()) {
									linePath.reset();
									linePath.moveTo(arrowLineX1, arrowLineY1);
						            linePath.quadTo(bezCtrlX, bezCtrlY, arrowLineX2, arrowLineY2);
						            g2d.draw(linePath); 
						            tmpConnection.setClickPath(linePath);
						            
								} else {
									linePath = new Path2D.Double(new Line2D.Double(arrowLineX1, arrowLineY1, arrowLineX2, arrowLineY2)); 
									g2d.draw(new Line2D.Double(arrowLineX1, arrowLineY1, arrowLineX2, arrowLineY2));
									tmpConnection.setClickPath(linePath);
									          	
								} 
					}       	
						            
					if(!(ourGUI.getFilterEditor().isHideCnNames())) {
			        	  
						if (tmpConnection.getShowAtSrc()) {
		
			        		Utils.setFontFromTypeface(g2d, prefs.getConnectionTypeface());
			        		FontMetrics metrics = prefs.getConnectionMetrics();
							 
			     		   	String cnName = Utils.decodeEscapes(tmpConnection.getName());
							
			        		ArrayList<String> cnNameLines = splitString(cnName);

			        		// The name sits at a stored offset from the trimmed line end, and
			        		// nameY is a baseline.
			        		double nameX = arrowLineX1 + tmpConnection.getPosNameSource().getX();
		        			double nameY = arrowLineY1 + tmpConnection.getPosNameSource().getY() + metrics.getDescent() ;
	    	        	
		        			Rectangle2D cnNameBounds = drawSplitString(g2d, metrics, cnNameLines, (int) nameX, (int) nameY, true);
	        		    
							if(tmpConnection.getSrcNameSelected() || 
									(foundItem != null && 
									 foundItem.getType().equals("connection") &&
									 foundItem.getName().equals(tmpConnection.getNiceID().toLowerCase()) ) ) {
	                			
								g2d.setStroke(new BasicStroke(2.0f));			// Highlight the connection name if found or selected (2px)
			                 			            
							} else {
								
								  g2d.setStroke(new BasicStroke(1.0f));			// normal border in same colour
								 
							}
								 
							int nameHeight = (int) cnNameBounds.getHeight();
							int nameWidth = (int) cnNameBounds.getWidth();
							
							int textBoxInnerMargin = prefs.getMarginInner();

							int boundsX = (int) Math.round(nameX - textBoxInnerMargin);
							// The box top is the baseline minus the ascent and the inner margin.
							int boundsY = (int) Math.round(nameY - textBoxInnerMargin - metrics.getAscent());
							int boundsW = (int) Math.round(nameWidth + (2 * textBoxInnerMargin));
							int boundsH = (int) Math.round(nameHeight + (2 * textBoxInnerMargin));
	        				
							double centreX = boundsX + (boundsW/2);
							double centreY = boundsY + (boundsH/2);
	        				
	        			    g2d.drawRect(boundsX, boundsY, boundsW, boundsH);

	            		   	tmpConnection.setBoundsNameSource(new Rectangle2D.Double(boundsX, boundsY, boundsW, boundsH));

	    // ----------------- Draw line from near edge of box to join line ---------------------------------
	            		   	
					            eventPointSrc = eventDirection(new Point2D.Double((int) arrowLineX1, (int) arrowLineY1), 
						   			  new Point2D.Double(centreX, centreY), false);
					            
					            // adjustJoin reads the bounds stored just above, so they must be
					            // set before this call.
					            Point2D.Double movedSrc = adjustJoin(tmpConnection, true, true, eventPointSrc, centreX, centreY);
					            
								double movedX = movedSrc.getX();
								double movedY = movedSrc.getY();
					           
								g2d.drawLine((int) movedX, (int) movedY, (int) arrowLineX1, (int) arrowLineY1);
						} // end if showsAtSource  	
						      
						if (tmpConnection.getShowAtDst()) {

				        	Utils.setFontFromTypeface(g2d, prefs.getConnectionTypeface());
				        	FontMetrics metrics = prefs.getConnectionMetrics();
									
				    	    String cnName = Utils.decodeEscapes(tmpConnection.getName());
				        	
				    	    ArrayList<String> cnNameLines = splitString(cnName);
									
				        	double nameX = arrowLineX2 + tmpConnection.getPosNameDestination().getX();
				       		double nameY = arrowLineY2 + tmpConnection.getPosNameDestination().getY() + metrics.getDescent() ;
	            	
				       		Rectangle2D cnNameBounds = drawSplitString(g2d, metrics, cnNameLines, (int) nameX, (int) nameY, true);
	            		    		
							if(tmpConnection.getDstNameSelected() || 
								(foundItem != null && foundItem.getType().equals("connection") &&
								foundItem.getName().equals(tmpConnection.getNiceID().toLowerCase()) ) ) {
			                			
								g2d.setStroke(new BasicStroke(2.0f));			// Highlight the connection name if found or selected (2px)
			                 			            
							} else {
								g2d.setStroke(new BasicStroke(1.0f));			// normal border in same colour						            	
							}
									 
							int nameHeight = (int) cnNameBounds.getHeight();
							int nameWidth = (int) cnNameBounds.getWidth();
							
							int textBoxInnerMargin = prefs.getMarginInner();
							
							int boundsX = (int) Math.round(nameX - textBoxInnerMargin);
							int boundsY = (int) Math.round(nameY - textBoxInnerMargin - metrics.getAscent());
							int boundsW = (int) Math.round(nameWidth + (2 * textBoxInnerMargin));
							int boundsH = (int) Math.round(nameHeight + (2 * textBoxInnerMargin));
	            				
							double centreX = boundsX + (boundsW/2);
							double centreY = boundsY + (boundsH/2);
	            				
						    g2d.drawRect(boundsX, boundsY, boundsW, boundsH);
						      
						    tmpConnection.setBoundsNameDestination(new Rectangle2D.Double(boundsX, boundsY, boundsW, boundsH));
		        			    
				// ---------------- Draw line from far edge of box to join line -------------------------------------------------------------
		            		   	
					       	eventPointDst = eventDirection(new Point2D.Double((int) arrowLineX2, (int) arrowLineY2), 
							   			   new Point2D.Double(centreX, centreY), false);

						    Point2D.Double movedDst = adjustJoin(tmpConnection, true, false, eventPointDst, centreX, centreY);
							           
							double movedX = movedDst.getX();
							double movedY = movedDst.getY();
							           
						    g2d.drawLine((int) movedX, (int) movedY, (int) arrowLineX2, (int) arrowLineY2);
							
						} // end if ShowsAtDestination
						         
					} //-------------------------------- End of final if for connection name	-----------------------------------		      
							        
	    } 	//	-------------------------------- end of check for timelines in range -----------------------------------
			        
	    } // end of if tmpConnection isShown
			        
 	   } 	// end of connection loop

    } 		// end of if hide connection 
    
	
// ---------------------------------------- Draw the untimed events --------------------------------------------------	
	
	if (untimedEventList.size() > 0 )  {
		          
	    Utils.setFontFromTypeface(g2d, prefs.getUntimedNameTypeface());
	   
	    FontMetrics metrics = prefs.getUntimedNameMetrics();
	    
	    g2d.setStroke(new BasicStroke(1.0F));
	   
	   	// Untimed boxes are drawn after the connections, so their white fill covers connection
	   	// lines that end under them.
	   	for(int i = 0; i < untimedEventList.size(); i++) {
		   				
	   		Event ev = untimedEventList.get(i);
	   		
	   		if(ev.isShown()) {
	   		
	   			Rectangle2D evNameBounds = ev.getNameBounds();
	   			
	   			int untimedX = (int) evNameBounds.getX() + 1;
 		
	   			// The stored position y is used as the text baseline here, matching the offset set
	   			// during layout.
	   			int untimedY = ev.getPositionY();
	   			
	   			int evNameWidth = (int) evNameBounds.getWidth();
	   			int evNameHeight = (int) evNameBounds.getHeight();

	   			// Draw borderbox
   			
	   			int textBoxInnerMargin = prefs.getMarginInner();
	   	   			
	   			g2d.setColor(Color.WHITE);
	   			g2d.fillRect(untimedX - textBoxInnerMargin, untimedY - metrics.getAscent() - textBoxInnerMargin,
	   					evNameWidth + (2 * textBoxInnerMargin), evNameHeight + (2 * textBoxInnerMargin));
		   			
	   			g2d.setColor(ourPalette.getColorByName(ev.getColor()));
	   			
	   			g2d.drawRect(untimedX - textBoxInnerMargin, untimedY - metrics.getAscent() - textBoxInnerMargin,
   					evNameWidth + (2 * textBoxInnerMargin), evNameHeight + (2 * textBoxInnerMargin));

       			ArrayList<String> lines = splitString(ev.getName());
       			
       			drawSplitString(g2d, metrics, lines, untimedX, ev.getPositionY(), true);
    
	   		}
	   	}
    }
  
//------------------------------------------------ Flash found item --------------------------------------------------
	
	if (foundItem != null) {
		// Default highlight size. The introduction case leaves it at the origin.
		Rectangle2D foundHighlight = new Rectangle2D.Float(0.0f, 0.0f, highlightWidth, highlightHeight);
			
		Connection tmpCn;
		Event tmpEvent;
		Segment tmpSeg;
			
		switch(foundItem.getType()) {
				
			case "untimed":
				tmpEvent = (Event) foundItem.getItem();
				foundHighlight.setRect(tmpEvent.getNameBounds().getX() - 2.0,
							tmpEvent.getNameBounds().getY() - 6.0,
							tmpEvent.getNameBounds().getWidth() + 6.0,
							tmpEvent.getNameBounds().getHeight() + 6.0) ;
				break;
				
			case "introduction":
				break;
				
			case "general_event":
			case "timeline_event":
				
				tmpEvent = (Event) foundItem.getItem();
				foundHighlight.setRect(tmpEvent.getNameBounds().getX() - 2.0,
						tmpEvent.getNameBounds().getY() - 2.0,
						tmpEvent.getNameBounds().getWidth() + 4.0,
						tmpEvent.getNameBounds().getHeight() + 4.0);
				break;
	
			case "connection":
				
				tmpCn = (Connection) foundItem.getItem();
				if(foundCnSrc) {
					if(!(tmpCn.getSourceEvent().getEventType().equals(CommonData.EventType.TIMELINE))) {

						foundHighlight.setRect(tmpCn.getSourceEvent().getNameBounds().getX() - 2.0,
							tmpCn.getSourceEvent().getNameBounds().getY() - 2.0,
							tmpCn.getSourceEvent().getNameBounds().getWidth() + 4.0,
							tmpCn.getSourceEvent().getNameBounds().getHeight() + 4.0);
					} else {
		// - Source is on timeline
						if (tmpCn.getSourceTimelinePoint() == 1) {			// timeline segment
						
							LocalDate srcEarly = tmpCn.getDates().getSrcEarlyDate();
							LocalDate srcLate = tmpCn.getDates().getSrcLateDate();
	
							long eDays = ChronoUnit.DAYS.between(startDate, srcEarly);
							
							// Offset from the view start without the margin; marginLeft is added
							// when the rectangle is set. For a bracketed date the box is centred
							// on the bracket's middle.
							x1 = (int) Math.round(eDays * pxPerDay);
							
							if(srcLate != null) {
								long lDays = ChronoUnit.DAYS.between(startDate, srcLate);
								int xl = (int) Math.round(lDays * pxPerDay);
								x1 = x1 + ((xl - x1) / 2.0);
							}
							
							// Vertically centred on the timeline's stored y.
							y1 =  tmpCn.getSourceEvent().getPosition()[1] - (highlightHeight / 2);
								
							foundHighlight.setRect(marginLeft + x1 - (highlightWidth / 2),
									y1,
									highlightWidth, highlightHeight);
							} else {
								// Highlight timeline name if on timeline name
								foundHighlight.setRect(
											tmpCn.getSourceEvent().getNameBounds().getX() - 2.0,
											tmpCn.getSourceEvent().getNameBounds().getY() - 2.0,
											tmpCn.getSourceEvent().getNameBounds().getWidth() + 4.0,
											tmpCn.getSourceEvent().getNameBounds().getHeight() + 4.0);
							}
						} 	//	- End of else on timeline name
					} else {
		// - dest flag
						if(!(tmpCn.getDestEvent().getEventType().equals(CommonData.EventType.TIMELINE))) {

								foundHighlight.setRect(tmpCn.getDestEvent().getNameBounds().getX() - 2.0,
									tmpCn.getDestEvent().getNameBounds().getY() - 2.0,
									tmpCn.getDestEvent().getNameBounds().getWidth() + 4.0,
									tmpCn.getDestEvent().getNameBounds().getHeight() + 4.0);
						} else {
							
							if (tmpCn.getDestTimelinePoint() == 1) {			// timeline segment
							
								LocalDate dstEarly = tmpCn.getDates().getDstEarlyDate();
								LocalDate dstLate = tmpCn.getDates().getDstLateDate();
	
								long eDays = ChronoUnit.DAYS.between(startDate, dstEarly);
								
								x1 = (int) Math.round(eDays * pxPerDay);
								
								if(dstLate != null) {
									long lDays = ChronoUnit.DAYS.between(startDate, dstLate);
									int xl = (int) Math.round(lDays * pxPerDay);
									x1 = x1 + ((xl - x1) / 2.0);
								}
								
								y1 =  tmpCn.getDestEvent().getPosition()[1] - (highlightHeight / 2);
								
								foundHighlight.setRect(marginLeft + x1 - (highlightWidth / 2),
										y1,
										highlightWidth, highlightHeight);
							} else {
								
								// highlight timeline name
								
								foundHighlight = (Rectangle2D) tmpCn.getDestEvent().getNameBounds().clone();
								foundHighlight.setRect(tmpCn.getDestEvent().getNameBounds().getX() - 2.0,
									tmpCn.getDestEvent().getNameBounds().getY() - 2.0,
									tmpCn.getDestEvent().getNameBounds().getWidth() + 4.0,
									tmpCn.getDestEvent().getNameBounds().getHeight() + 4.0);
								}
						}
					}
			
			break;
				
			case "timeline":
				tmpEvent = (Event) foundItem.getItem();
				foundHighlight.setRect(tmpEvent.getNameBounds().getX() - 2.0,
						tmpEvent.getNameBounds().getY() - 2.0,
						tmpEvent.getNameBounds().getWidth() + 4.0,
						tmpEvent.getNameBounds().getHeight() + 4.0);
				break;
				
			case "segment":
				tmpSeg = (Segment) foundItem.getItem();
				foundHighlight.setRect(tmpSeg.getNameBounds().getX() - 2.0,
						tmpSeg.getNameBounds().getY() - 2.0,
						tmpSeg.getNameBounds().getWidth() + 4.0,
						tmpSeg.getNameBounds().getHeight() + 4.0);
				break;
				
			default:
				JOptionPane.showMessageDialog(ourGUI, "TimePanel: Invalid found item type " + foundItem.getType() + " Name: " + foundItem.getName());
				break;
		
		} // end of switch on type
		         
		g2d.setColor(Color.RED);
	    g2d.setStroke(new BasicStroke(2.0f));
	    g2d.draw(foundHighlight);
  
	} // end of found Item draw
        	
	return maxY;	
	
	} // end of drawData

// -------------------------------------- Prepare to draw a sine wave ----------------------------------------------
	
	private void prepareSineWave(int amp, int len) {
		// Fills halfWave1[] and halfWave2[] arrays with amplitude * sin (increment)
	    
		double increment = Math.PI / len;
		
		// t steps by π/len, so entry i is amp·sin(iπ/len) and one array spans half a sine period.
		// Example: with len 20 and amp 5, entry 10 is 5 and entry 5 is about 3.54. halfWave2 is
		// the mirror image, so alternating the two arrays gives a full wave. len must not exceed
		// the array length, which is fixed at construction.
		double t = 0;

		for ( int i = 0; i < len; i++) {
			halfWave1[i] = amp * Math.sin(t);
			halfWave2[i] = -halfWave1[i];
			t = t + increment;
		}
		
		// Ensure last elements = 0 so each half wave ends on the axis
		
		halfWave1[len - 1] = 0.0;
		// Without the zeroing above, the last entry would be amp·sin(19π/20), about 0.78 for amp
		// 5, and the next half wave would start with a jump to 0.
		halfWave2[len - 1] = 0.0;
	}
	
// -------------------------------- Set circle x and y coordinates ------------------------------------
	
	private void prepareHelix(double amp) {
		
		// Fills circleX[] and circleY[] arrays with coordinates for one loop of the helix
		 
		double increment = (2 * Math.PI) / helixSteps;
		
		// Here pFactor is the pitch spread over one turn. Pitch 10 gives about 1.59 px per radian,
		// so after a full 2π turn x has advanced exactly one pitch.
		pFactor = helixPitch / (2 * Math.PI);		// distance travelled in x direction during 1 radian
			
		double t = 0;
		
	    // Each step traces a circle of radius amp that is pulled forward by pFactor·t. y =
	    // amp·cos(t) - amp starts at 0, reaches -2·amp at t = π, and returns. Example: with amp 5,
	    // pitch 10 and 30 steps, step 15 (t = π) has x = 5 and y = -10.
	    for ( int i = 0; i < helixSteps; i++) {
	    	
	    	 circleX[i] = (amp * Math.sin(t)) + (pFactor * t);
			
	    	 circleY[i] = (amp * Math.cos(t)) - amp;
	    	
	    	 t = t + increment;
		}
	    
		// Ensure last point ends exactly one pitch along, on the axis
		
		circleX[helixSteps - 1] = helixPitch;				
		circleY[helixSteps - 1] = 0;
		
		// helixDX is the horizontal advance of one loop and equals helixPitch. The helix drawing
		// code divides line lengths by it to count loops.
		helixDX = circleX[helixSteps - 1];
	    
	 }

// ---------------------------- Draw straight wavy line ---------------------------------------------
	
	private Path2D drawStraightWave(double x1, double y1, double x2, double y2) {
		
		// Draw wave starting from center point
		
		double lineLength = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
		
// --------- Number of half waves is quotient of line lenth and wavelength (width) 
		
		int halfCycles = Math.max(1, (int) Math.floor(lineLength / (wavelength / 2.0)));
		
// ---------- Distance in x direction between each coordinate 	
		
		double xInc =  (wavelength / 2.0) / waveSteps;
		
		// The wave is built in the line's own frame (x along the line, y across it) and mapped
		// with pointTransform. Each half wave uses waveSteps points xInc apart, so it covers
		// wavelength/2 px. Example: length 103.4 with wavelength 10 gives halfCycles 20, xInc
		// 0.25, nPoints 103, remainder 103 % 20 = 3 and startLine 1, so the waves run from x = 1
		// to x = 101 before the closing lines. halfCycles is at least 1, so a line shorter than
		// half a wavelength still gets one half wave; that wave reaches past (x2,y2) before the
		// final lineTo returns to it.
		int nPoints = (int) lineLength;
		
// --------- Number of points NOT used by waves
		
		int remainder = (nPoints) % (halfCycles);
		
		int startLine = remainder / 2;
		
		Path2D path = new Path2D.Double();
		
		path.moveTo(x1, y1);

		Point2D.Double localPoint = new Point2D.Double(0.0, 0.0);
		Point2D.Double panelPoint = new Point2D.Double(0.0, 0.0);

		// Draw first line to start of first wave
		
		localPoint.setLocation(startLine, 0);
		panelPoint = pointTransform(localPoint.getX(), localPoint.getY(), x1, y1, x2, y2, null);
		        
			path.lineTo(panelPoint.getX(), panelPoint.getY());
		
	    double currentX = startLine;							// x value for current position adjusted for offset from x = 1
			
	    for (int i = 0; i < halfCycles; i++) {
				 
    		for (int j = 0; j < waveSteps; j++) {
	
    			if (i % 2 == 0) {					// 1st and all even numbered half waves are made from first array
	   
    				localPoint.setLocation(currentX, halfWave1[j]);
    				
    			} else {// 2nd and all odd nmbered half waves madee from 2nd array
    				
    				localPoint.setLocation(currentX, halfWave2[j]);
    			}
	    
			    panelPoint = pointTransform(localPoint.getX(), localPoint.getY(), x1, y1, x2, y2, null);
		            
			    path.lineTo(panelPoint.getX(), panelPoint.getY());
	            
			    currentX += xInc;
			}  // end of wave array loop (j)
			 	        	
		} // end of half waves no
	            
// Ensure ends with accurate coordinate
		
	    localPoint.setLocation(currentX, 0);
		panelPoint = pointTransform(localPoint.getX(), localPoint.getY(), x1, y1, x2, y2, null);
		        
		path.lineTo(panelPoint.getX(), panelPoint.getY());
		currentX += 1.0;
	            
	path.lineTo(x2, y2);
	
	return path;
	}

	/**
	 * The curve is cut into chords by approxBezier, and each chord gets whole half waves only.
	 * prevScaledPoint is the last point actually drawn, not the chord end, so each chord is
	 * measured from where the previous wave stopped. A chord shorter than half a wavelength draws
	 * nothing, and its length carries into the next chord. pos is kept across chords so the waves
	 * keep alternating sides.
	 */
	private Path2D drawCurveWave(double x1, double y1, double x2, double y2, Point2D.Double bezTransformedCtrlPoint) {
		
		// Make new version from course points found on curve and cover each segment with wave
		
		int coarsePointSpacing = wavelength/2;
		
		Path2D curvePath = new Path2D.Double();
		
		// The chord step is half a wavelength, integer divided, e.g. 5 px for wavelength 10.
		Point2D.Double[] pointsOnCurve = approxBezier(x1, y1, x2, y2, coarsePointSpacing, bezTransformedCtrlPoint);

		int nPoints = pointsOnCurve.length;
				
// ---------- Distance in x direction between each coordinate 	
		
		double xInc =  (wavelength / 2.0) / waveSteps;

		Point2D.Double currentPoint = new Point2D.Double(x1, y1);
		Point2D.Double currentScaledPoint = new Point2D.Double(x1, y1);
		Point2D.Double prevScaledPoint = new Point2D.Double(x1, y1);
		
		curvePath.moveTo(x1, y1);

        // Set up flag for direction of wave - true if in +ve y direction 

        boolean pos = true;
		
	    for (int i = 0; i < nPoints - 1; i++) {
	    
	    	// Calculate distance between the two points (distance between straight line ends)
	    	
	    	double segLength = Math.hypot(pointsOnCurve[i + 1].getX() - prevScaledPoint.getX(), 
	    			pointsOnCurve[i + 1].getY() - prevScaledPoint.getY());
        	
        	int halfCycles = (int) Math.floor(segLength / (wavelength / 2.0));
        
        	 // Loop thru' all whole waves
	    	
        	double currentX = 0;												// x value for current position adjusted for offset from x = 1
        
        	for (int j = 0; j < halfCycles; j++) {
        	
        		for (int k = 0; k < waveSteps; k++) {

        			if(pos) {
        				currentPoint.setLocation(currentX, halfWave1[k]);
        			} else {
        				currentPoint.setLocation(currentX, halfWave2[k]);
        			}
        			
        			currentScaledPoint = pointTransform(currentPoint.getX(), currentPoint.getY(), 
        					prevScaledPoint.getX(), prevScaledPoint.getY(), pointsOnCurve[i + 1].getX(), pointsOnCurve[i + 1].getY(), null);

        			curvePath.lineTo(currentScaledPoint.getX(), currentScaledPoint.getY());        			
        			currentX += xInc; 
        			
        		} // end of waveSteps
        		
	        	pos = !pos;										// toggle direction after each half wave
        		
        	} // end of loop filling segment
        	
	        prevScaledPoint = currentScaledPoint;

	    }	// end of points on curve loop
	
	// Fill last bit, with a straight line if shorter than a half wave
	
	    // calculate distance between the past last point used and the 'real' end point
    	
	    double segLength = Math.hypot(x2 - prevScaledPoint.getX(), y2 - prevScaledPoint.getY());
    	
	    // Closing part from the last wave point to the true end. Under half a wavelength it is a
	    // plain line; otherwise more half waves are drawn along it, followed by a line to (x2,y2).
	    if(segLength < (wavelength / 2.0)) {		// it's less than the length of the last wave used!
	    	
		    curvePath.lineTo(x2, y2);
	    	
	    } else {
    
	    	int halfCycles = (int) Math.floor(segLength / (wavelength / 2.0));
    
        // Loop thru' all whole waves
        	
	    	double currentX = 0;												// x value for current position adjusted for offset from x = 1
	    
	    	for (int j = 0; j < halfCycles; j++) {
	    	
	    		for (int k = 0; k < waveSteps; k++) {
	
	    			if(pos) {
	    				currentPoint.setLocation(currentX, halfWave1[k]);
	    			} else {
	    				currentPoint.setLocation(currentX, halfWave2[k]);
	    			}
	    			
	    			currentScaledPoint = pointTransform(currentPoint.getX(), currentPoint.getY(), 
	    					prevScaledPoint.getX(), prevScaledPoint.getY(), x2, y2, null);
	
	    			curvePath.lineTo(currentScaledPoint.getX(), currentScaledPoint.getY());        			
	    			currentX += xInc; 
	    			
	    		} // end of waveSteps
	    		
	        	pos = !pos;										// toggle direction after each half wave
	
	    	} // end of loop filling segment
	    	    	
	    	curvePath.lineTo(x2, y2);
	    
	    }
	    return curvePath;
	}
	
	/**
	 * Same layout as drawStraightWave, but with whole loops helixDX px wide. Coordinates are
	 * rounded to whole pixels in the local frame before mapping. Example: length 47 with pitch 10
	 * gives loops 4, remainder 47 % 4 = 3 and startLine 1.
	 */
	private Path2D drawStraightHelix(double x1, double y1, double x2, double y2) {
		
		
		// Scale the coordinates stored in circleX[] and circleY[] as required for the current line
		// Draw one circle before starting the next
				
		double lineLength = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
		
		// Use preset helix DX value

		int loops = (int) Math.floor(lineLength / helixDX);
			
		// A line shorter than one pitch still gets one loop, which extends past (x2,y2) before the
		// final line back.
		if (loops <= 0) loops = 1;  
				
		int nPoints = (int) lineLength;
				
		// --------- Number of points NOT used by loops
				
		int remainder = (nPoints) % (loops);
		
		int startLine = remainder / 2;
		
		Path2D path = new Path2D.Double();
		
		path.moveTo(x1, y1);

		Point2D.Double localPoint = new Point2D.Double(0.0, 0.0);
		Point2D.Double panelPoint = new Point2D.Double(0.0, 0.0);

		// Draw first line to start of first loop
				
		localPoint.setLocation(startLine, 0);
		panelPoint = pointTransform(localPoint.getX(), localPoint.getY(), x1, y1, x2, y2, null);
				        
		path.lineTo(panelPoint.getX(), panelPoint.getY());			            
		int loopStartX = startLine;							// X Value of start of next loop
					
		int currentX = 0; 
		int currentY = 0;
				 
		for (int i = 0; i < loops; i++) {
						 
			for (int j = 0; j < helixSteps; j++) {
				currentX = loopStartX + (int) Math.round(circleX[j]);
				currentY = (int) Math.round(circleY[j]);
											    
				localPoint.setLocation(currentX, currentY);
					    
				panelPoint = pointTransform(localPoint.getX(), localPoint.getY(), x1, y1, x2, y2, null);
					        
				path.lineTo(panelPoint.getX(), panelPoint.getY());
					            				                            
			}
			
			// The last table point is one pitch ahead on the axis, so the next loop starts exactly
			// one pitch further on.
			loopStartX = (int) Math.round(localPoint.getX());			 // set up X value of start of next helix
		}	        	
					            
		// Ensure ends with accurate coordinate
				
		localPoint.setLocation(currentX, 0);
		panelPoint = pointTransform(localPoint.getX(), localPoint.getY(), x1, y1, x2, y2, null);
						        
		path.lineTo(panelPoint.getX(), panelPoint.getY());
		currentX++;
					            
		path.lineTo(x2, y2);
			
		return path;
			
	} 
	
	/**
	 * Same chord scheme as drawCurveWave, with whole loops per chord. loopStartX restarts at 0 on
	 * every chord because each chord has its own frame anchored at prevScaledPoint.
	 */
	private Path2D drawCurveHelix(double x1, double y1, double x2, double y2,
			Point2D.Double bezTransformedCtrlPoint) {

		// Make new version from course points found on curve and cover each segment with loops
		
		int coarsePointSpacing = (int) Math.ceil(helixDX);							// The decimal portion of the loop width is rounded up
		Path2D curvePath = new Path2D.Double();
		
		// Chords are about one loop width long, with the width rounded up, e.g. pitch 10.3 gives
		// 11.
		Point2D.Double[] pointsOnCurve = approxBezier(x1, y1, x2, y2, coarsePointSpacing, bezTransformedCtrlPoint);

		int nPoints = pointsOnCurve.length;

		Point2D.Double currentPoint = new Point2D.Double(x1, y1);
		Point2D.Double currentScaledPoint = new Point2D.Double(x1, y1);
		Point2D.Double prevScaledPoint = new Point2D.Double(x1, y1);
		
		curvePath.moveTo(x1, y1);

		int currentX = 0; 
		int currentY = 0;
		 
        int loopStartX = 0;							// X Value of start of next loop
        
	    for (int i = 0; i < nPoints - 1; i++) {
	    
	    	// Calculate distance between the two points (distance between straight line ends)
 	    	
	    	double segLength = Math.hypot(pointsOnCurve[i + 1].getX() - prevScaledPoint.getX(), 
	    			pointsOnCurve[i + 1].getY() - prevScaledPoint.getY());
        		    	
	    	int loops = (int) Math.floor(segLength / helixDX);
	    	
	    	loopStartX = 0;
	    	
	    	for (int j = 0; j < loops; j++) {
	    		
	    		for (int k = 0; k < helixSteps; k++) {
	    			
	    			currentX = loopStartX + (int) Math.round(circleX[k]);
	    			currentY = (int) Math.round(circleY[k]);

	   // -------------------------- fill scaled points ----------------------------
					
	    			currentPoint.setLocation(currentX, currentY);
	    			currentScaledPoint = pointTransform(currentPoint.getX(), currentPoint.getY(), 
	    					prevScaledPoint.getX(), prevScaledPoint.getY(), pointsOnCurve[i + 1].getX(), pointsOnCurve[i + 1].getY(), null);

	    			// Add the point to the path
	    			
	    			curvePath.lineTo(currentScaledPoint.getX(), currentScaledPoint.getY());        			

	    			}
	    		// A circle is the same width as pitch!		
	    		loopStartX = (int) Math.round(currentPoint.getX());		
	    	}	// end of loops
    		 			
	        prevScaledPoint = currentScaledPoint;

	    }	// end of points on curve loop
	
	// Fill last bit, with a straight line if shorter than one loop
	
	    // calculate distance between the past last point used and the 'real' end point
    	
	    double segLength = Math.hypot(x2 - prevScaledPoint.getX(), y2 - prevScaledPoint.getY());
    	
	    if(segLength < helixDX) {		// it's less than the length of one loop!
	    	
		    curvePath.lineTo(x2, y2);
	    	
	    } else {
    
	    	int loops = (int) Math.floor(segLength / helixDX);
	    	if(loops <= 0) loops = 1;
	        	
		    	currentX = 0; 
		    	currentY = 0;
				 
		        loopStartX = 0;							// X Value of start of next loop
		        	    
		    	for (int j = 0; j < loops; j++) {
		    		
		    		for (int k = 0; k < helixSteps; k++) {
		    			
		    			currentX = loopStartX + (int) Math.round(circleX[k]);
		    			currentY = (int) Math.round(circleY[k]);
	
		    			currentPoint.setLocation(currentX, currentY);
		    			currentScaledPoint = pointTransform(currentPoint.getX(), currentPoint.getY(), 
		    					prevScaledPoint.getX(), prevScaledPoint.getY(), x2, y2, null);
	
		    			curvePath.lineTo(currentScaledPoint.getX(), currentScaledPoint.getY());       			
	
		    		}		// end of single helix loop for whole helix
		    		loopStartX = (int) Math.round(currentPoint.getX());		
		    	}
		    }
	    
  	    curvePath.lineTo(x2, y2);
	  
	    return curvePath;
	}
	
	

	/**
	 * Samples a quadratic Bezier by de Casteljau. For each t = i·div it takes matching points on
	 * the start-to-control and control-to-end arms and interpolates between them at the same t.
	 * div is min divided by the shorter arm, so that arm is stepped about min px at a time.
	 * Example: arms of 23 and 40 px with min 5 give div ≈ 0.217, nPoints 5, and t running from 0
	 * to 0.87. The end point itself is never in the array, so callers finish with their own line
	 * to (x2,y2).
	 */
	private Point2D.Double[] approxBezier(double x1, double y1, double x2, double y2, int min, Point2D.Double ctrl) {
		 
		// Find number and position of points on an approximate bezier curve
		// Change in length of connection in pixels for each line segment is min  
		
		double ctrlX = ctrl.getX();
		double ctrlY = ctrl.getY();
		
		Point2D.Double startPoint =  new Point2D.Double(x1, y1);
		Point2D.Double endPoint = new Point2D.Double(x2, y2);
		
		double ctrlLine1Length = Math.hypot(ctrlX - x1, ctrlY - y1);
		double ctrlLine2Length = Math.hypot(x2 - ctrlX, y2 - ctrlY);

		// Set number of divisions based on shortest ctrl line
		
		double shorterLine = Math.min(ctrlLine1Length, ctrlLine2Length);
		
		// Division value
		
		double div = min / shorterLine;
		
		// Find number of points
		
		int nPoints = (int) Math.ceil(shorterLine / min);
		
		// Make sure there is at least one point
		
		if(nPoints == 0) nPoints = 1;
		
		// When the control point sits on an end point, shorterLine is 0 and nPoints becomes 1. div
		// is then infinite, but the NaN points this gives for i = 0 are never read, because only
		// the start point is returned.
		Point2D.Double[] pointsOnLine1 = new Point2D.Double[nPoints];
		Point2D.Double[] pointsOnLine2 = new Point2D.Double[nPoints];
		Point2D.Double[] pointsOnCurve = new Point2D.Double[nPoints];
		
		// Calculate coordinates for each point
		
		for(int i = 0; i < nPoints; i++) {
			
			pointsOnLine1[i]= divLine(div * i, startPoint, ctrl);
			pointsOnLine2[i]= divLine(div * i, ctrl, endPoint);
			
		}

		// Divide the lines between matching points and store into curve array - p[0] is start point
		
		pointsOnCurve[0] = startPoint;
		
		// Index 0 is set directly to the start point, which is what t = 0 would give.
		for(int i = 1; i < nPoints; i++) {
			
			pointsOnCurve[i]= divLine(div * i, pointsOnLine1[i], pointsOnLine2[i]);
			
		}
			
    return pointsOnCurve;
        
	}
    
	/**
	 * Evaluates a quadratic Bezier from (0,0) through (ctrlX,ctrlY) to (1,0): x(t) = 2t(1-t)·ctrlX
	 * + t² and y(t) = 2t(1-t)·ctrlY. t steps by 0.01 until x reaches targetX. If x never reaches
	 * it, the loop ends just short of t = 1 and the result holds that x with y still 0.
	 */
	private Point2D.Double findY(double targetX, double ctrlX, double ctrlY)  {

		double x = 0.0;
		double y = 0.0;
		double inc = 0.01;
		
		for(double t = 0; t < 1 ; t += inc) {
			x = (2 * t * (1 - t) * ctrlX) + (t * t) ;
			if( x >= targetX) {
				y = (2 * t * (1 - t) * ctrlY);
				break;
			}	
		} 
		
		return new Point2D.Double(x, y);
	}

	/**
	 * Maps a point given in a frame whose origin is (x1,y1) and whose x axis runs towards (x2,y2)
	 * into panel coordinates: rotate by the line's angle, optionally scale, then translate. Local
	 * x is distance along the line and local y is offset across it. Example: for a line from
	 * (10,10) to (10,20) the angle is 90 degrees, so local (5,0) lands at (10,15) and local (0,3)
	 * lands at (7,10). A null scale leaves lengths unchanged.
	 */
	private Point2D.Double pointTransform(double myX, double myY, double x1, double y1, double x2, double y2, Double scale) {
		
		// transform coordinates of myX and myY to equivalent coordinates in new orientation

		double oldX = myX;		
		double oldY = myY;	
		
		double angleRad = Math.atan2(y2 - y1, x2 - x1);
		
		double cosAngle = Math.cos(angleRad);
		
		double sinAngle = Math.sin(angleRad);

		double newX = 0.0;
		double newY = 0.0;
		
		// [cos - sin]
		// [sin  cos] is the rotation matrix
		
		double a = cosAngle;
		double b = -sinAngle;
		double c = sinAngle;
		double d = cosAngle;
		
		// With a scale the local values act as fractions of that length. Scale 200 turns local
		// (0.5, 0.2) into a point 100 px along the line and 40 px across it.
		if(scale != null) {
			a *= scale;
			b *= scale;
			c *= scale;
			d *= scale;
		}
		
		newX = x1 + a * oldX + b * oldY;
		newY = y1 + c * oldX + d * oldY;

		return new Point2D.Double(newX, newY);
		
	}
	
	/**
	 * Reverses pointTransform for the same line. It removes the (x1,y1) origin, then multiplies by
	 * the inverse of the rotation. For a pure rotation ad - bc is cos² + sin² = 1, so determinantR
	 * is 1, or 1/scale. Example: with the vertical line above, panel point (10,15) maps back to
	 * local (5,0).
	 */
	private Point2D.Double inversePointTransform(double myX, double myY, double x1, double y1, double x2, double y2, Double scale) {
		
		// transform coordinates of myX and myY to equivalent coordinates in old orientation

		double oldX = myX;		
		double oldY = myY;	
		
		double angleRad = Math.atan2(y2 - y1, x2 - x1);
		
		double cosAngle = Math.cos(angleRad);
		
		double sinAngle = Math.sin(angleRad);

		double newX = 0.0;
		double newY = 0.0;
		
		// [a - b]
		// [c  d] is the old rotation matrix
		
		double a = cosAngle;
		double b = -sinAngle;
		double c = sinAngle;
		double d = cosAngle;
		
		oldX = oldX - x1;
		oldY = oldY - y1;
		
		double determinantR = 1.0 / ((a * d) - (b * c));
		
		if(scale != null) {
			determinantR = determinantR / scale;
 		}
		// Multiply inverse
		
		newX = determinantR * (( d * oldX) - (b * oldY));
		newY = determinantR * ((-c * oldX) + (a * oldY));

		return new Point2D.Double(newX, newY);
		
	}
	
	/**
	 * Works on a clone, so the template passed in is left as it was. The clone is rotated to the
	 * direction from (x1,y1) to (x2,y2) and its origin is moved to (x3,y3). Arrow templates point
	 * along +x with the tip at the origin, so the tip lands on (x3,y3), facing away from (x1,y1).
	 */
	private Path2D.Double pathTransform(Path2D.Double inPath, double x1, double y1, double x2, double y2, double x3, double y3) {
		
		// rotate entire path by the angle of the line, placing it at x3, y3
		
		double angleRad = Math.atan2(y2 - y1, x2 - x1);

		Path2D.Double resultPath = new Path2D.Double();
		
		AffineTransform ourTransform = new AffineTransform();
		// AffineTransform concatenates these calls, so the path is rotated about its own origin
		// first and then moved. Swapping the two calls would rotate the translation as well.
		ourTransform.translate(x3, y3);
		ourTransform.rotate(angleRad);
		
		resultPath = (Path2D.Double) inPath.clone();
		
		resultPath.transform(ourTransform);
		
		return resultPath;
		
	}

	/**
	 * Moves a connection end from the stored event position to the edge facing direction. Event
	 * positions are the top centre of the icon, so no move keeps the point on the top edge, moveY
	 * reaches the bottom edge, and moveY/2 reaches the middle. For general and timeline events,
	 * the three north cases use the name box below the icon instead. When doName is true, the name
	 * box for that end must already be stored. It is null when the name is not shown there, so
	 * callers only pass true inside the getShowAtSrc and getShowAtDst blocks.
	 */
	private Point2D.Double adjustJoin(Connection c, boolean doName, boolean asSource, int direction, double xIn, double yIn) {
		
		// Returns a point for start or finish coordinates of main line
		
		//	eg point on edge of event marker for source or destination if not name
		// or
		// sides of name box for name
		
		// start by defaulting result to the passed one - in case direction value is not valid!
		
		double x = xIn;
		double y = yIn;
		Event e = null;
		int tlPoint = 0;

		int moveX = 0;
		int moveY = 0;
		
		if (!doName) {
			
			if(asSource) {										// Main line source event
				e = c.getSourceEvent();
				tlPoint = c.getSourceTimelinePoint();
			} else {
				e = c.getDestEvent();							// Main line dest event
				tlPoint = c.getDestTimelinePoint();
			}
			
			int iconWidth = 0;
			int iconHeight = 0;
			
			if (e.getIcon() == null) {
				iconWidth = Utils.getDefaultIcon().getIconWidth();
				iconHeight = Utils.getDefaultIcon().getIconHeight();
			} else {
				iconWidth = e.getIcon().getIconWidth();
				iconHeight = e.getIcon().getIconHeight();
			}
			
			moveX = iconWidth / 2;
			moveY = iconHeight;
			
			// For a timeline joined at its icon, the stored position is the line start. The start
			// icon is drawn to the left of it and centred on the line, so these shifts move the
			// point to the icon's top centre. Other timeline points get no offset.
			if(e.getEventType().equals(CommonData.EventType.TIMELINE)) {
				if(tlPoint == 0) {								// at event icon
					x -=  iconWidth/2;
					y -= iconHeight/2;
					
				} else {
					moveX = 0;
					moveY = 0;
				}
			} 
			
			// Untimed events store a point below the name's baseline (descent plus inner margin).
			// This moves it up to about the top of the name text, and moveY then spans the box
			// height.
			if(e.getEventType().equals(CommonData.EventType.UNTIMED)) {
					y -=  e.getNameBounds().getHeight() + prefs.getMarginInner();
					moveX = (int) e.getNameBounds().getWidth() / 2;
					moveY = (int) e.getNameBounds().getHeight() + prefs.getUntimedNameMetrics().getDescent();
			} 
				
			switch(direction) {
					
				case 1:												// NorthEast
					
					if(e.getEventType().equals(CommonData.EventType.GENERAL_EVENT) || e.getEventType().equals(CommonData.EventType.TIMELINE_EVENT)) {
						x = e.getNameBounds().getMaxX();
						y = e.getNameBounds().getCenterY();
					} else {
						x += moveX;
						y += moveY;
					}
					break;
	
				case 2:												// North
					if(e.getEventType().equals(CommonData.EventType.GENERAL_EVENT) || e.getEventType().equals(CommonData.EventType.TIMELINE_EVENT)) {
						x = e.getNameBounds().getCenterX();
						y = e.getNameBounds().getMaxY();
					} else {
						y += moveY;
					}
					break;
					
				case 3:												// NorthWest
					
					if(e.getEventType().equals(CommonData.EventType.GENERAL_EVENT) || e.getEventType().equals(CommonData.EventType.TIMELINE_EVENT)) {
						x = e.getNameBounds().getX();
						y = e.getNameBounds().getCenterY();
					} else {
						x -= moveX;
						y += moveY;
					}
					break;
				
				case 4:												// West
					x -= moveX;
					y += moveY / 2;
					break;
					
				case 5:												// SouthWest
					x -= moveX;
					break;
					
				case 6:												// South
					break;
		            
				case 7:												// SouthEast
					x += moveX;
					break;
									
				case 8:												// East
					x += moveX;
					y += moveY / 2;
					break;
					
				default: System.out.println("TimePanel connection destination switch has bad source event point " + direction);
					break;
			} 
		} else {												// Draw as a name
		    
			Rectangle2D cnNameBounds = null;	
			
			if(asSource) {
					if(c.getShowAtSrc()) {
					cnNameBounds = c.getBoundsNameSource();
					}
			} 
			if(!asSource) {
					if(c.getShowAtDst()) {
					cnNameBounds = c.getBoundsNameDestination();
					}
			}
			
			switch(direction) {
				
			case 1:													// NorthEast
				x =  cnNameBounds.getMaxX();
				y = cnNameBounds.getMaxY();
				break;

			case 2:													// North
				x =  cnNameBounds.getCenterX();
				y = cnNameBounds.getMaxY();
				break;
				
			case 3:													// NorthWest
				x =  cnNameBounds.getX();
				y = cnNameBounds.getMaxY();
				break;
				
			case 4:													// West
				x = cnNameBounds.getMinX();
				y = cnNameBounds.getCenterY();
				break;
	            
			case 5:												// SouthWest
				x = cnNameBounds.getMinX();
				y = cnNameBounds.getMinY();
				break;
				
			case 6:												// South
				x = cnNameBounds.getCenterX();
				y = cnNameBounds.getMinY();
				break;
                
			case 7:												// SouthEast
				x = cnNameBounds.getMaxX();
				y = cnNameBounds.getMinY();
				break;	
				
			case 8:												// East
				x = cnNameBounds.getMaxX();
				y = cnNameBounds.getCenterY();
				break;

			default: System.out.println("TimePanel connection destination switch has bad source event point " + direction);
				break;
            
			 } 	// end of switch on direction for name
		} // end of name
		
		return new Point2D.Double(x, y);
	}
	
	/**
	 * Copies preference values into fields and rebuilds the wave and helix tables. It runs on
	 * every paint and export, so preference changes show on the next repaint. helixPitch must be
	 * read before prepareHelix, which uses it for pFactor and the last table point. bezCtrlX and
	 * bezCtrlY are reset here because drawData overwrites them with clamped control points.
	 */
	private void loadPreferences(cdGUI gui) {
		
		Preferences ourPrefs = gui.getPreferences();
		
		// Replaces the initial 20 with the row gap from preferences.
		emptyRowHeight = ourPrefs.getRowMinYGap();						// Height to add for rows with no events
		
		rowLabelsChoice = ourPrefs.getShowRowNosChoice();			// Default choice of displaying of ordinal position of events in rows
		
		marginLeft = ourPrefs.getMarginLeft();
																					
		marginRight = ourPrefs.getMarginRight();					
																
		marginTop = ourPrefs.getMarginTop();							
		marginBottom = ourPrefs.getMarginBottom();	
		
		showAges = ourPrefs.getTimelineShowAgesChoice();
		
		waveAmplitude = ourPrefs.getWaveAmplitude();	

		wavelength = ourPrefs.getWaveLength();	
	
		
	    // waveSteps is also the length of the halfWave arrays, so the whole table is refilled.
	    prepareSineWave(waveAmplitude, waveSteps);
		
	    helixAmplitude = ourPrefs.getHelixAmplitude();

		helixPitch = ourPrefs.getHelixPitch();
	
		prepareHelix(helixAmplitude);
		
		arrowLength = ourPrefs.getArrowLength();	
		
		arrowTail = ourPrefs.getArrowTail();	
		
		arrowHWidth =  ourPrefs.getArrowWidth();
	
	 	bezCtrlX = ourPrefs.getBezierCtrlX();
	 	
	 	bezCtrlY = ourPrefs.getBezierCtrlY();

	}
	
	/**
	 * Arrow template pointing along +x with the tip at the origin: a shaft from -(tail+length) to
	 * -length, then a triangle arrowLength long with a base of 2·arrowHWidth. Example: length 20,
	 * tail 5 and width 6 give a shaft from -25 to -20, barbs at (-20, ±6), and the tip at (0,0).
	 * The path ends back at the base centre, not at its start.
	 */
	private Path2D.Double prepareArrow() {

		Path2D.Double resultPath = new Path2D.Double();
		
		resultPath.moveTo( - arrowTail - arrowLength, 0.0);

        resultPath.lineTo(-arrowLength, 0.0);

		resultPath.lineTo(-arrowLength, arrowHWidth);

		resultPath.lineTo(0.0, 0.0);

		resultPath.lineTo(-arrowLength, - arrowHWidth);				

		resultPath.lineTo(-arrowLength, 0.0);

		return resultPath;
	}
	
	/**
	 * Three-sided bracket hanging h px below y between x1 and x2; with above set, it stands above
	 * y instead.
	 */
	private Path2D prepareTlBracket(double x1, double x2, double y, double h, boolean above){
		 		
		Path2D.Double bPath = new Path2D.Double();
		
		double height = h;
        
		if(above) height = -height;
        
		bPath.moveTo(x1, y);
	
		bPath.lineTo(x1, y + height);
		
		bPath.lineTo(x2, y + height);
		
		bPath.lineTo(x2, y);
		
		return bPath;
				
	}	
	
	/**
	 * mode is a bit set of the dates present: 1 early start (always), 2 late start, 4 early end, 8
	 * late end. The combinations drawn are 1, 3, 5, 7, 13 and 15. Any other, such as a late end
	 * without an early end (9), shows a message and draws nothing. Ticks are h px tall and centred
	 * on y, and spans between early and late dates use the dashed stroke. Every case puts the
	 * caller's stroke back before it ends.
	 */
	private void drawEventBracket(Graphics2D g2d, float thickness, Integer xES, Integer xLS, Integer xEE, Integer xLE, Integer y){
		
		float dash[] = {2.0f, 0.0f, 2.0f};
 
        BasicStroke solid = new BasicStroke(thickness);
 
        Stroke savedStroke = null;
        
        // Mode is a bit set of which dates are present (early start always)
        
        int mode = 1;
        if(xLS != null) mode += 2;
        if(xEE != null) mode += 4;
        if(xLE != null) mode += 8;
        
        
        int h = bracketHeight;
        
        BasicStroke dashed;

        
        switch(mode) {
        
//        =================================
// -------------- Only Early Start ------------------------------
//        ---------------------------
        	
        	case 1:
        	
        		Stroke savedStroke1 = g2d.getStroke();
        	
        		g2d.setStroke(solid);
           
        		g2d.drawLine(xES, y - (h / 2) , xES , y + (h / 2));
        		g2d.setStroke(savedStroke1);

        		break;
     
//        =================================
// ---------------- Early & Late Start -------------------------------
//        ---------------------------------
        		
			case 3:
			
				savedStroke = g2d.getStroke();
           	
				g2d.setStroke(solid);
            	
				g2d.drawLine(xES, y - (h / 2) , xES, y + (h / 2));
				g2d.drawLine(xLS, y - (h / 2), xLS, y + (h / 2));

	           	dashed = new BasicStroke(thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1.0f, dash, 2f);

	    		g2d.setStroke(dashed);
				g2d.drawLine(xES, y, xLS, y);
				g2d.setStroke(savedStroke);
				
			   break;
	            
		
//        =================================	            
// ---------------- Early Start And End   -------------------------------
//        ---------------------------------

			case 5:
		
				savedStroke = g2d.getStroke();
        	
				g2d.setStroke(solid);

				g2d.drawLine(xES, y - (h/ 2) , xES , y + (h / 2));
				g2d.drawLine(xES, y, xEE , y);
				g2d.drawLine(xEE, y - (h / 2) , xEE , y + (h / 2));
           		
				g2d.setStroke(savedStroke);
           		
				break;

	            
//	        =================================
//   ---------------------- Early start, late start and end -------------------------------
// ---------------------------------
	            
			case 7:

				savedStroke = g2d.getStroke();
	           	
				dashed = new BasicStroke(thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1.0f, dash, 2f);

				g2d.setStroke(dashed);
				g2d.drawLine(xES, y, xLS, y);
		                 
				g2d.setStroke(solid);
				g2d.drawLine(xLS, y, xEE, y);
		                
				g2d.setStroke(solid);
				
				g2d.drawLine(xES, y - (h / 2) , xES , y + (h / 2));
				g2d.drawLine(xLS, y - (h / 2) , xLS , y + (h / 2));
				g2d.drawLine(xEE, y - (h / 2) , xEE , y + (h / 2));
    
				g2d.setStroke(savedStroke);
	            	
				break;
            
// ---------------- Early Start & End, Late End ----------------------------
	           
			case 13:
		            
				savedStroke = g2d.getStroke();
            	
				g2d.setStroke(solid);

				g2d.drawLine(xES, y - (h / 2) , xES , y + (h / 2));
				g2d.drawLine(xEE, y - (h / 2) , xEE , y + (h / 2));
				g2d.drawLine(xLE, y - (h / 2) , xLE , y + (h / 2));
				
				g2d.drawLine(xES, y, xEE , y );
               	
				dashed = new BasicStroke(thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1.0f, dash, 2f);

				g2d.setStroke(dashed);
				g2d.drawLine(xEE, y, xLE , y );
				
				g2d.setStroke(savedStroke);

            	break;
	            
// ---------------------------- Complete bracket ----------------------------------
			
			case 15:

				savedStroke = g2d.getStroke();
            	
				g2d.setStroke(solid);
           	
				g2d.drawLine(xES, y - (h / 2) , xES , y + (h / 2));
				g2d.drawLine(xLS, y - (h / 2) , xLS , y + (h / 2));
				g2d.drawLine(xEE, y - (h / 2) , xEE , y + (h / 2));
				g2d.drawLine(xLE, y - (h / 2) , xLE , y + (h / 2));
        
				dashed = new BasicStroke(thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1.0f, dash, 2f);

				g2d.setStroke(dashed);
				g2d.drawLine(xES, y, xLS , y );
				g2d.setStroke(solid);
				g2d.drawLine(xLS, y, xEE , y );
				g2d.setStroke(dashed);
				g2d.drawLine(xEE, y, xLE , y );
        
				g2d.setStroke(savedStroke);
		        
				break;
				
			default: JOptionPane.showMessageDialog(ourGUI, "TimePanel: Invalid combination of start and end types for bracket mode " +String.valueOf(mode));
			
				break;
       	}		// end of switch (mode)
       
       return;
	}		//	end of draw event bracket
 
/**
 * Draws nothing for age 0. Otherwise it draws a tick ageTickHeight px up from (x1,y1), with the
 * age centred on x1 and its baseline at the tick's top.
 */
private void drawAge(Graphics2D g2d, Color ageColor, double x1, double y1, int age) {
	
		if(age != 0) {
		Utils.setFontFromTypeface(g2d, prefs.getTlAgeTypeface());
		FontMetrics metrics = prefs.getTlAgeMetrics();
		
		g2d.setColor(ageColor);

		Shape tick = new Line2D.Double(x1, y1, x1, y1 - ageTickHeight);
		
		g2d.setStroke(new BasicStroke(1.0F));
		g2d.draw(tick);
		
		// use metrics to centre the text 
		
		String ageString = String.valueOf(age);
		
		int ageX = (int) Math.round(x1) - metrics.stringWidth(ageString)/2;
		int ageY = (int) Math.round(y1) - ageTickHeight; 

		g2d.drawString(ageString, ageX, ageY);
				}
}

	/**
	 * Picks the side of an end marker that faces the other end. Slopes are split at 0.5 and 2.0,
	 * about 26.6 and 63.4 degrees. Screen y grows downward. When the other end is lower on screen,
	 * a source gets 2, which adjustJoin turns into a move down by the icon height. When the other
	 * end is higher, the source gets 6, which leaves the point where it is. Source and destination
	 * get opposite codes for the same line. A zero-length line falls into the dx == 0 branch with
	 * dy = 0 and gives 2 for a source and 6 for a destination.
	 */
	private int eventDirection(Point2D.Double start, Point2D.Double end, boolean asSource) {

		// Directions: 1 NorthEast, 2 North, 3 NorthWest, 4 West, 5 SouthWest, 6 South, 7 SouthEast, 8 East
		
		int result = 1;
		
		double dx = end.getX() - start.getX();
		double dy = end.getY() - start.getY();
		
		// Connection may have zero length
		
		if (dx == 0) {
			// vertical line so no angle, just vertical direction
			
			if(dy < 0) {			// source is above event icon
				if(asSource) {
					result = 6;
				} else {
					result = 2;
				}
			} else {				// source is below event icon
				if(asSource) result = 2;
				else result = 6;
			} 
		} else {
			
			double dydx = dy / dx;
			
			if (dydx > (-0.5) && dydx <= 0.5) {
				
				if (dx < 0) {
	// source is to left of event icon
					if(asSource) result = 4;
					else result = 8;
				} else {		// source is to right of icon
					if(asSource) result = 8;
					else result = 4;
				}
			}  else if (dydx > 0.5 && dydx <= 2.0) {
		    	if (dx > 0) {

		    		// source is between 26 degrees & 64 degrees 
		    		if(asSource) result = 1;
		    		else result = 5;
		    	} else {
		    		if(asSource) result = 5;
		    		else result = 1;
		    	}
		   } else if (dydx >= -2.0 && dydx <= -0.5) {
			   if (dx < 0) {
			    	// source is down to right of icon
			    	if(asSource) result = 3;
			    	else result = 7;
			    } else {
			    	// source is up to left of icon
			    	if(asSource) result = 7;
			    	else result = 3;
			    }
			} else if ( dydx > 2.0 || dydx < -2.0) {
				if (dy > 0) { 
			    	// source is below of icon
			    	if(asSource) result = 2;
			    	else result = 6;
			    } else {
			    	// source is above icon
			    	if(asSource) result = 6;
			    	else result = 2;
			    }
			}
		}
		return result;
	}
	
	/**
	 * Example: a date 100 days after the view start, at 2.5 px per day with margin 20, gives 270.
	 */
	private Integer dateToPx(LocalDate ref, LocalDate date, double pxPerDay, int margin) {
		return margin + (int) Math.round(ChronoUnit.DAYS.between(ref, date) * pxPerDay);
	}
	
	private Point2D.Double divLine(double div, Point2D.Double start, Point2D.Double end) {
		double x = start.getX() + ((end.getX() - start.getX()) * div);
		double y = start.getY() + ((end.getY() - start.getY()) * div);
		return new Point2D.Double(x, y);
	}
	
	/**
	 * A timeline counts as on screen unless it ends before the view start or starts after the view
	 * end, so one touching either edge day counts.
	 */
	private boolean isTimelineOnScreen(Event tl, LocalDate screenStart, LocalDate screenEnd) {
	    
		LocalDate tmpEndDate = tl.getDates().getRealEndDate();
    	
   		if (tmpEndDate.isBefore(screenStart) || tl.getDates().getEarlyStartDate().isAfter(screenEnd)) {
			 return false;
		} else {
			return true;
		}
	}
    
    public void setWidth (int w) {
    	panelWidth = w;
    }
    
    /**
     * cnSrc selects which end of a found connection gets the highlight box. The repaint draws the
     * new highlight.
     */
    public void setFound(Find.Found f, boolean cnSrc) {
		
		foundItem = f;
		foundCnSrc = cnSrc;
		repaint();
		return;
	}
  
    public Color getExportBackground() {
    	return exportBackground;
    }
    public Color getGraphicBackground() {
    	return graphicBackground;
    } 
    public int getXaxisHeight() {
    	return xAxisHeight;
    }

    /**
     * While disabled, paintComponent returns before anything is drawn, not even the background.
     */
    public void setScreenEnabled(boolean enabled) {
    	screenEnabled = enabled;
    }
   
}
