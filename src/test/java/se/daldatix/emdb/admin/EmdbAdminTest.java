/*
 * Drives the program through main, with System.out captured to check what the command line prints,
 * and then through real windows. One test starts with a temporary settings file, changes a
 * preference and the window size, exits, and starts again from the same file to see both restored.
 * Another undocks a tab into its own window and checks that closing that window docks the same
 * component back.
 */
package se.daldatix.emdb.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static se.daldatix.emdb.admin.GuiTestUtil.clickLater;
import static se.daldatix.emdb.admin.GuiTestUtil.field;
import static se.daldatix.emdb.admin.GuiTestUtil.onEdt;
import static se.daldatix.emdb.admin.GuiTestUtil.waitFor;
import static se.daldatix.emdb.admin.GuiTestUtil.waitForWindow;

import java.awt.Component;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.daldatix.emdb.admin.ui.GTabbedPane;

/** The start of the program, its command line, menus and settings file */
public class EmdbAdminTest
{
	/**
	 * A fresh folder for each test, so the settings file of one run does not leak into another.
	 */
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	/**
	 * Output is captured with auto-flush, and System.out is restored in the finally block even
	 * when main throws, so a failing call does not leave later tests printing into the buffer.
	 */
	private static String runMain(String... args) throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try
		{
			EmdbAdmin.main(args);
		}
		finally
		{
			System.setOut(out);
		}
		return buf.toString();
	}

	@Test
	public void commandLinePrintsVersionUsageAndErrors() throws Exception
	{
		assertTrue(runMain("--version").contains("Version: " + Version.getVersionStr()));

		String help = runMain("--help");
		assertTrue(help, help.contains("--tmpConfig <arg>") && help.contains("--config <arg>") && help.contains("--version"));

		// A bare argument and an unknown dash option give different messages, both followed by the
		// usage text.
		String unknownArg = runMain("bogus");
		assertTrue(unknownArg, unknownArg.contains("Unknown options: bogus") && unknownArg.contains("usage: "));

		String unknownOption = runMain("-x");
		assertTrue(unknownOption, unknownOption.contains("Unrecognized option: -x") && unknownOption.contains("usage: "));
	}

	@Test
	public void startsNotConnectedAndKeepsPreferencesAndWindowSizeOverARestart() throws Exception
	{
		String saveFile = new File(_tmp.getRoot(), "save.properties").getPath();
		// main returns while the window is still being shown, hence the wait below.
		runMain("--tmpConfig", saveFile);
		EmdbAdmin app = EmdbAdmin.getInstance();
		JFrame frame = (JFrame) app.getWindow();
		waitFor(frame::isShowing);

		assertTrue(frame.getTitle(), frame.getTitle().endsWith("Not Connected..."));
		JMenuBar menuBar = frame.getJMenuBar();
		assertEquals("File", menuBar.getMenu(0).getText());
		assertEquals("View", menuBar.getMenu(1).getText());
		assertTrue(menuBar.getMenu(1).isVisible());
		// The Tools menu exists but stays hidden while none of its items are visible.
		assertFalse("Tools has no visible item", menuBar.getMenu(2).isVisible());
		assertEquals(6, ((GTabbedPane) field(app, "_tabPane")).getTabCount());
		assertEquals("Not Connected", ((JLabel) field(field(app, "_statusBar"), "_serverName_lbl")).getText());
		assertEquals("Not Connected...", field(field(app, "_watermark"), "_textSave"));

		clickLater(field(app, "_sqlTrace_mi"));
		waitForWindow(SqlTraceWindow.class);

		clickLater(field(app, "_preferences_mi"));
		PreferencesDialog prefs = waitForWindow(PreferencesDialog.class);
		// Unticked and saved with OK; the restart below must read it back as unticked.
		onEdt(() -> ((JCheckBox) field(prefs, "_blankToNull_chk")).setSelected(false));
		clickLater(field(prefs, "_ok_but"));
		waitFor(() -> ! prefs.isShowing());

		// File > Exit; the window is only disposed, so that the tests' JVM goes on
		onEdt(() ->
		{
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			// The width of 900 is what the restarted window must come back with.
			frame.setSize(900, 700);
		});
		clickLater(field(app, "_exit_mi"));
		// Waits until the frame is disposed before starting again from the same settings file.
		waitFor(() -> ! frame.isDisplayable());

		runMain("--tmpConfig", saveFile);
		EmdbAdmin restarted = EmdbAdmin.getInstance();
		waitFor(() -> restarted.getWindow().isShowing());
		assertEquals(900, restarted.getWindow().getWidth());
		// A new preferences dialog reads the setting as the restarted program has it.
		assertFalse(GuiTestUtil.<JCheckBox>field(new PreferencesDialog(null), "_blankToNull_chk").isSelected());
		onEdt(restarted.getWindow()::dispose);
	}

	@Test
	public void tabIsUndockedIntoAWindowAndDockedBackWhenItCloses() throws Exception
	{
		// Built directly, without main, so no settings file is involved.
		EmdbAdmin app = onEdt(() -> new EmdbAdmin(WindowType.JFRAME));
		GTabbedPane tabs = field(app, "_tabPane");
		Component appHosts = tabs.getComponentAt(tabs.indexOfTab(EmdbAdmin.TAB_APP_HOSTS));

		// The tab's component moves into its own frame, titled with the tab name.
		onEdt(() -> tabs.unDockTab(EmdbAdmin.TAB_APP_HOSTS));
		assertTrue(app.isTabUnDocked(EmdbAdmin.TAB_APP_HOSTS));
		JFrame window = (JFrame) SwingUtilities.getWindowAncestor(appHosts);
		assertEquals(EmdbAdmin.TAB_APP_HOSTS, window.getTitle());

		// Sends the event the close button would send; the component must come back into the tab
		// pane as the very same object.
		onEdt(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
		waitFor(() -> ! app.isTabUnDocked(EmdbAdmin.TAB_APP_HOSTS));
		assertSame(appHosts, tabs.getComponentAt(tabs.indexOfTab(EmdbAdmin.TAB_APP_HOSTS)));
		onEdt(app.getWindow()::dispose);
	}
}
