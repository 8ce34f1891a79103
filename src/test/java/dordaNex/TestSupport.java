/*
 * A daemon thread queues answerDialogs on the event thread every 100 ms. A test can therefore
 * press a button whose modal dialog blocks inside onEdt and still get an answer, because the modal
 * dialog's own event loop runs queued tasks. The static fields are shared between test code and
 * that thread, and start resets them and disposes all windows. Each test therefore sets answer and
 * chooseFile just before the action that shows a dialog. Other helpers find components in window
 * trees, open test models with generated icons, check Export buttons and check open file handles.
 */
package dordaNex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Starts the program as main does and answers its modal dialogs: a JOptionPane is answered with
 * {@link #answer} and its message kept in {@link #messages}; a JFileChooser is given
 * {@link #chooseFile}, or cancelled when that is null. A folder is given as a user gives one: typed
 * into the name field and the approve button pressed.
 */
final class TestSupport {

	/**
	 * Appended to on the event thread and read by test threads, hence the synchronized list.
	 */
	static final List<String> messages = Collections.synchronizedList(new ArrayList<>());
	/**
	 * volatile because the test thread writes these and the event thread reads them.
	 */
	static volatile int answer = JOptionPane.YES_OPTION;
	static volatile File chooseFile;

	static {
		// Runs for the life of the JVM. As a daemon it does not keep the test run from ending.
		Thread closer = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(100);
					// answerDialogs touches Swing components, so it runs on the event thread
					// rather than on this thread.
					SwingUtilities.invokeLater(TestSupport::answerDialogs);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		closer.setDaemon(true);
		closer.start();
	}

	private TestSupport() {
	}

	private static void answerDialogs() {
		for (Window w : Window.getWindows()) {
			// Only showing modal dialogs are answered; report and log windows are left alone.
			if (!(w instanceof JDialog) || !w.isShowing() || !((JDialog) w).isModal())
				continue;
			JOptionPane pane = find(w, JOptionPane.class);
			JFileChooser chooser = find(w, JFileChooser.class);
			if (pane != null) {
				// The message is recorded before answering. String.valueOf turns a non-string or
				// null message into text.
				messages.add(String.valueOf(pane.getMessage()));
				// Setting the value is what closes a dialog built by JOptionPane, and the value
				// chosen becomes the shown method's result.
				pane.setValue(answer);
			} else if (chooser != null) {
				if (chooseFile == null) {
					chooser.cancelSelection();
				} else if (chooseFile.isDirectory()) {
					// A folder is typed and approved as a user would do, so the chooser's own
					// handling of a typed folder runs instead of a selection being returned.
					find(chooser, JTextField.class).setText(chooseFile.getPath());
					button(chooser, chooser.getUI().getApproveButtonText(chooser)).doClick();
				} else {
					// Both selections are set, so the file is there whichever getter the calling
					// code reads.
					if (chooser.isMultiSelectionEnabled())
						chooser.setSelectedFiles(new File[] { chooseFile });
					chooser.setSelectedFile(chooseFile);
					chooser.approveSelection();
				}
			}
		}
	}

	static <T extends Component> T find(Component c, Class<T> type) {
		return find(c, type, t -> true);
	}

	/** The first component of a type under a window or panel that passes the test, or null. */
	static <T extends Component> T find(Component c, Class<T> type, Predicate<T> test) {
		// Depth first, testing a component before its children, so the first match in that order
		// is returned.
		if (type.isInstance(c) && test.test(type.cast(c)))
			return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type, test);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The button with this text under a window or panel, or null. */
	static JButton button(Component c, String text) {
		return find(c, JButton.class, b -> text.equals(b.getText()));
	}

	/** Clicks a button on the event thread. */
	static void click(Component c, String text) {
		// The button must exist. A missing one throws on the event thread, and onEdt rethrows that
		// as a RuntimeException.
		onEdt(() -> button(c, text).doClick());
	}

	/** The first open window of a type, or null. */
	static <T extends Window> T window(Class<T> type) {
		// getWindows still lists disposed windows, so only displayable ones count.
		return onEdt(() -> {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isDisplayable())
					return type.cast(w);
			return null;
		});
	}

	/** Runs on the event thread and waits for the result. */
	static <T> T onEdt(Callable<T> job) {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Throwable> error = new AtomicReference<>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					result.set(job.call());
				} catch (Throwable t) {
					error.set(t);
				}
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		if (error.get() != null)
			throw new RuntimeException(error.get());
		return result.get();
	}

	static void onEdt(Runnable job) {
		onEdt(() -> {
			job.run();
			return null;
		});
	}

	/** The main window, as main opens it. */
	static cdGUI start() {
		// Resets the shared answers and messages, so nothing from an earlier test carries over.
		closeAll();
		messages.clear();
		answer = JOptionPane.YES_OPTION;
		chooseFile = null;
		return onEdt(() -> {
			cdGUI gui = new cdGUI();
			gui.setVisible(true);
			return gui;
		});
	}

	/** Starts the program with the test icons and opens a copy of a test model. */
	static cdGUI open(String resource, Path dir) throws IOException {
		return open(resource, dir, true);
	}

	/** As open, with the resource copied first or left as it stands in dir. */
	static cdGUI open(String resource, Path dir, boolean copyFirst) throws IOException {
		cdGUI gui = start();
		File icons = makeIcons(dir);
		// The icon path is set before the model is read, so the icon names in the model resolve to
		// the generated images.
		onEdt(() -> gui.getPreferences().setIconsPath(icons.getPath()));
		// With copyFirst false, the file already in dir is opened as it stands, e.g. the copy that
		// openFull extended.
		File model = copyFirst ? copy(resource, dir) : dir.resolve(resource).toFile();
		onEdt(() -> gui.openFile(model));
		paint(gui);
		return gui;
	}

	/** Paints the diagram now, so positions and name bounds are set. */
	static void paint(cdGUI gui) {
		onEdt(() -> {
			// paintImmediately paints synchronously, so positions and bounds are set when onEdt
			// returns.
			gui.getTimePanel().paintImmediately(gui.getTimePanel().getVisibleRect());
			gui.getXAxis().paintImmediately(gui.getXAxis().getVisibleRect());
		});
	}

	static File copy(String resource, Path dir) throws IOException {
		File target = dir.resolve(resource).toFile();
		try (InputStream in = TestSupport.class.getResourceAsStream(resource)) {
			// REPLACE_EXISTING lets a resource be copied again over a file an earlier step left in
			// dir.
			Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return target;
	}

	/** The icons that the test models name, 24 pixels square. */
	static File makeIcons(Path dir) throws IOException {
		File icons = dir.resolve("icons").toFile();
		icons.mkdirs();
		for (String name : new String[] { "ship", "anchor", "storm", "coin" }) {
			// Each icon is a blue circle on a transparent background. The graphics object is
			// disposed before the image is written.
			BufferedImage img = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.BLUE);
			g.fillOval(0, 0, 24, 24);
			g.dispose();
			ImageIO.write(img, "png", new File(icons, name + ".png"));
		}
		return icons;
	}

	/**
	 * Presses an export button and gives its file chooser a folder; true when the chooser opened
	 * the folder, and it is cancelled then.
	 */
	static boolean exportOpensFolder(Component c, File folder) throws InterruptedException {
		// Set before the click, so the dialog thread finds the folder when the chooser appears.
		chooseFile = folder;
		// invokeLater is used instead of onEdt because the click blocks in the modal chooser. A
		// chooser given a folder stays open, so onEdt would never return.
		SwingUtilities.invokeLater(() -> button(c, "Export").doClick());
		Callable<File> shown = () -> {	// the folder of the chooser on screen, or null
			for (Window w : Window.getWindows())
				if (w.isShowing() && find(w, JFileChooser.class) != null)
					return find(w, JFileChooser.class).getCurrentDirectory();
			return null;
		};
		boolean opened = false;
		// Polls every 50 ms for up to 5 seconds until the chooser on screen shows the folder as
		// its current directory.
		for (long end = System.currentTimeMillis() + 5000; !opened && System.currentTimeMillis() < end; Thread.sleep(50))
			opened = folder.equals(onEdt(shown));
		// With no file set, the dialog thread cancels the chooser on its next pass; the loop then
		// waits until no chooser is showing.
		chooseFile = null;
		while (onEdt(shown) != null)
			Thread.sleep(50);
		return opened;
	}

	/**
	 * The Export button of a report or log window: a folder chosen is opened, not written to, and a
	 * write onto a full disk is told to the user and leaves the file closed.
	 */
	static void exportOpensFolderAndTellsOfAFullDisk(Component c, File folder) throws Exception {
		assertTrue(exportOpensFolder(c, folder));
		// No message at all means opening the folder neither wrote a file nor reported an error.
		assertEquals(List.of(), messages);
		File full = new File("/dev/full");
		chooseFile = full;
		click(c, "Export");
		assertTrue(messages.contains("Output File: IO Exception writing file No space left on device"), messages.toString());
		assertFalse(isOpen(full));
	}

	/** Whether this process holds the file open (Linux). */
	static boolean isOpen(File f) throws IOException {
		// Each entry in /proc/self/fd links to a file this process holds open, and the canonical
		// file resolves that link.
		for (File fd : new File("/proc/self/fd").listFiles())
			if (fd.getCanonicalFile().equals(f))
				return true;
		return false;
	}

	/** The text of every open log window. */
	static String logText() {
		// Joins the editor text of every displayable log window, in the order getWindows lists
		// them.
		return onEdt(() -> {
			StringBuilder text = new StringBuilder();
			for (Window w : Window.getWindows())
				if (w instanceof LogScrollPane && w.isDisplayable())
					text.append(find(w, JEditorPane.class).getText());
			return text.toString();
		});
	}

	/**
	 * Disposes every window known to the JVM, hidden ones included.
	 */
	static void closeAll() {
		onEdt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}
}
