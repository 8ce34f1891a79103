/*
 * Builds a window of export settings and hands them to TimePanel.export. The layout radio buttons
 * choose between one image (0) and tiles (1), and enableTileFields turns the tile-only inputs on
 * or off to match. Each time the window is shown it takes the width from the viewport and clears
 * the progress text. doExport checks that a file name is given, adds the chosen extension when the
 * name has none, and passes every setting along with the GUI's view start date and range. During
 * the export, TimePanel.export reports progress through setWorking.
 */
package dordaNex;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.filechooser.FileNameExtensionFilter;

// --------------------------------------------------------------------
// Export dialog: asks for the settings of an image export and runs it
// --------------------------------------------------------------------
//   Attributes:
//     cdGUI ourGUI: reference to the main GUI
//     JRadioButton layoutScreen / layoutTiles: one image as on screen (0) or tiles (1)
//     JCheckBox xAxisPerPageBox: time axis under each tile
//     JCheckBox splitRowsBox: tiles cut at the page height, not at row tops
//     JCheckBox printBox: scale the drawing by dpi / 72
//     JSpinner dpi, width and height spinners: the image size in pixels
//     JComboBox fileTypeBox: png or jpg
//     JTextField fileField: the export file
//     JLabel workingLabel: progress text sent by TimePanel.export

class ExportDialog extends JFrame {
	private static final long serialVersionUID = 1L;

	// ---- Attributes ----
	private cdGUI ourGUI;													// reference to the main GUI

	// The inputs are package-private so that a test can fill them before doExport()
	JRadioButton layoutScreen = new JRadioButton("One image as on screen", true);
	JRadioButton layoutTiles = new JRadioButton("Tiles of the page height", false);
	private ButtonGroup layoutGroup = new ButtonGroup();
	JCheckBox xAxisPerPageBox = new JCheckBox("Time axis on each page", true);
	// Checked: tiles are cut every page height; unchecked: tiles are cut at row tops
	JCheckBox splitRowsBox = new JCheckBox("Split rows (cut at the page height, not at row tops)", false);
	JCheckBox printBox = new JCheckBox("Print scaling (dpi / 72)", false);

	/**
	 * From 36 to 1200 dpi, default 72; with print scaling on, 144 dpi gives a factor of 144 / 72 =
	 * 2.
	 */
	JSpinner dpiSpinner = new JSpinner(new SpinnerNumberModel(72, 36, 1200, 1));
	JSpinner widthSpinner = new JSpinner(new SpinnerNumberModel(1000, 100, 30000, 10));
	/**
	 * The default page height of 842 pixels is used only when tiles are chosen, because
	 * enableTileFields disables it otherwise.
	 */
	JSpinner heightSpinner = new JSpinner(new SpinnerNumberModel(842, 100, 30000, 10));

	JComboBox<String> fileTypeBox = new JComboBox<>(new String[] {"png", "jpg"});
	JTextField fileField = new JTextField(30);
	private JButton browseButton = new JButton("Browse");

	private JButton exportButton = new JButton("Export");
	private JButton closeButton = new JButton("Close");
	JLabel workingLabel = new JLabel(" ");							// progress text of the export

	// ---- Constructor ----
	ExportDialog(cdGUI mainGUI) {
		super("Export Image");
		ourGUI = mainGUI;
		// Hiding instead of disposing keeps the same window, and the settings typed in it, for the
		// next time it is shown.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

		// Each time the dialog is shown the width follows the current view
		addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				int w = ourGUI.getViewPort().getWidth();
				// A viewport narrower than 100 pixels, the spinner's minimum, leaves the previous
				// width in place.
				if (w >= 100) widthSpinner.setValue(w);
				workingLabel.setText(" ");
				enableTileFields();
			}
		});

		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
		FlowLayout flowLayoutLeft = new FlowLayout(FlowLayout.LEFT);

		// The ButtonGroup lets only one layout be selected at a time.
		layoutGroup.add(layoutScreen);
		layoutGroup.add(layoutTiles);
		JPanel layoutPanel = new JPanel(flowLayoutLeft);
		layoutPanel.add(new JLabel("Layout:"));
		layoutPanel.add(layoutScreen);
		layoutPanel.add(layoutTiles);
		add(layoutPanel);
		layoutScreen.addActionListener(e -> enableTileFields());
		layoutTiles.addActionListener(e -> enableTileFields());

		JPanel tilePanel = new JPanel(flowLayoutLeft);
		tilePanel.add(xAxisPerPageBox);
		tilePanel.add(splitRowsBox);
		add(tilePanel);

		JPanel sizePanel = new JPanel(flowLayoutLeft);
		sizePanel.add(new JLabel("Width px:"));
		sizePanel.add(widthSpinner);
		sizePanel.add(new JLabel("Page height px:"));
		sizePanel.add(heightSpinner);
		add(sizePanel);

		JPanel dpiPanel = new JPanel(flowLayoutLeft);
		dpiPanel.add(new JLabel("dpi:"));
		dpiPanel.add(dpiSpinner);
		dpiPanel.add(printBox);
		add(dpiPanel);

		JPanel filePanel = new JPanel(flowLayoutLeft);
		filePanel.add(new JLabel("Type:"));
		filePanel.add(fileTypeBox);
		filePanel.add(new JLabel("File:"));
		filePanel.add(fileField);
		filePanel.add(browseButton);
		add(filePanel);
		browseButton.addActionListener(e -> browse());

		JPanel buttonPanel = new JPanel(flowLayoutLeft);
		buttonPanel.add(exportButton);
		buttonPanel.add(closeButton);
		add(buttonPanel);

		// the progress text gets a row of its own, as wide as the window
		JPanel workingPanel = new JPanel(new BorderLayout());
		workingPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
		workingPanel.add(workingLabel, BorderLayout.CENTER);
		add(workingPanel);
		exportButton.addActionListener(e -> doExport());
		closeButton.addActionListener(e -> setVisible(false));

		// Sets the tile fields for the default one-image layout before the first showing.
		enableTileFields();
		pack();
		// Done after pack so that centring uses the window's final size.
		setLocationRelativeTo(ourGUI);
	}

	// ---- Methods ----

	// page settings only matter for tiles
	private void enableTileFields() {
		boolean tiles = layoutTiles.isSelected();
		xAxisPerPageBox.setEnabled(tiles);
		splitRowsBox.setEnabled(tiles);
		heightSpinner.setEnabled(tiles);
	}

	private void browse() {
		String type = (String) fileTypeBox.getSelectedItem();
		JFileChooser chooser = new JFileChooser();
		// The chooser opens on the file already typed in, when there is one.
		if (!fileField.getText().trim().equals("")) chooser.setSelectedFile(new File(fileField.getText().trim()));
		// The filter only narrows what the chooser lists; the chosen path is stored as picked, and
		// doExport adds the extension when it is missing.
		chooser.setFileFilter(new FileNameExtensionFilter(type + " image", type));
		if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			fileField.setText(chooser.getSelectedFile().getAbsolutePath());
		}
	}

	// what the Export button does
	void doExport() {
		String name = fileField.getText().trim();
		// With an empty name a message is shown and nothing is exported.
		if (name.equals("")) {
			JOptionPane.showMessageDialog(this, "Please give a file name for the export.");
			return;
		}
		String type = (String) fileTypeBox.getSelectedItem();
		File exportFile = new File(name);
		// A name without an extension gets the file type's (tiles are named from it)
		if (!exportFile.getName().contains(".")) exportFile = new File(name + "." + type);
		// The field shows the path actually used, extension included.
		fileField.setText(exportFile.getPath());

		int layout = layoutTiles.isSelected() ? 1 : 0;
		// The spinner values are Integers because each SpinnerNumberModel was built from int
		// arguments.
		ourGUI.getTimePanel().export(layout, xAxisPerPageBox.isSelected(), splitRowsBox.isSelected(),
				(Integer) dpiSpinner.getValue(), (Integer) widthSpinner.getValue(), (Integer) heightSpinner.getValue(),
				ourGUI.getViewStartDate(), ourGUI.getViewRangeDays(), exportFile, type, printBox.isSelected());
	}

	// progress text sent by TimePanel.export
	void setWorking(String text) {
		workingLabel.setText(text);
		// paintImmediately draws the label now instead of queueing a repaint, so the text appears
		// while the export is still running inside the Export button's handler.
		workingLabel.paintImmediately(workingLabel.getVisibleRect());
	}
}
