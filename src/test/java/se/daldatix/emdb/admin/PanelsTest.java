/*
 * Connects one window for the whole class to an in-memory database seeded with an app host, a grid
 * host, a DBMS host, a system using all three, and a second version, then drives the tabs as a
 * user would: selecting a tab loads it, rows are selected, buttons clicked, and the dialogs they
 * open are found with waitForWindow and filled through their private fields. Cell values are read
 * from the table model by column name, so sorting or moved columns do not change which cell a test
 * compares. The tests share the database and the window, so each add test removes its rows again,
 * and the versions test switches the current version back to 1 at its end.
 */
package se.daldatix.emdb.admin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static se.daldatix.emdb.admin.GuiTestUtil.clickLater;
import static se.daldatix.emdb.admin.GuiTestUtil.field;
import static se.daldatix.emdb.admin.GuiTestUtil.onEdt;
import static se.daldatix.emdb.admin.GuiTestUtil.waitFor;
import static se.daldatix.emdb.admin.GuiTestUtil.waitForWindow;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.junit.BeforeClass;
import org.junit.Test;

import se.daldatix.emdb.admin.ui.GTabbedPane;
import se.daldatix.emdb.admin.ui.ResultSetTableModel;
import se.daldatix.emdb.admin.utils.Configuration;
import se.daldatix.emdb.admin.utils.ImageLabel;

/** The six tabs and the add, change and remove dialogs, in a connected window */
public class PanelsTest
{
	/**
	 * Started once, connected through the connection dialog, and shared by every test.
	 */
	private static EmdbAdmin	_app;
	/**
	 * A second connection to the same database, used to seed rows and to read stored pictures
	 * outside the program.
	 */
	private static Connection	_conn;

	@BeforeClass
	public static void connect() throws Exception
	{
		String url = GuiTestUtil.createDatabase("panels");
		_conn = DriverManager.getConnection(url, "sa", "");
		Statement stmnt = _conn.createStatement();
		// Positional inserts, so the values follow the schema's column order.
		stmnt.execute("insert into Resources_App values ('app1', 'apphost', 8080)");
		stmnt.execute("insert into Resources_Grid values ('grid1', 'gridhost', 9090)");
		stmnt.execute("insert into Resources_Dbms values ('db1', 'dbhost', 5000, 'SAP', '16')");
		// Sys1 uses app1 and db1, which is why removing db1 fails later on.
		stmnt.execute("insert into Systems (systemName, description, resourceApp, resourceDbms) values ('Sys1', 'First', 'app1', 'db1')");
		stmnt.execute("insert into SystemGrid values ('Sys1', 'grid1')");
		// Status 'P' is shown as 'Planed' once this version is made current.
		stmnt.execute("insert into Versions (versionId, name, status, responible) values (2, 'Next', 'P', 'ops')");
		_app = GuiTestUtil.startConnected(url);
	}

	/** Selects the tab as a user does, which loads it */
	private static <T> T selectTab(String title, String panelField) throws Exception
	{
		GTabbedPane tabs = field(_app, "_tabPane");
		// Setting the index fires the tab pane's listeners as a click would, which loads the panel
		// that is then read from the window's field.
		onEdt(() -> tabs.setSelectedIndex(tabs.indexOfTab(title)));
		return field(_app, panelField);
	}

	/**
	 * Gives the cells as strings in model row order, so an index into this list is a model row,
	 * not a view row.
	 */
	private static List<String> values(DataPanelAbstract panel, String column)
	{
		ResultSetTableModel model = (ResultSetTableModel) panel.getTable().getModel();
		List<String> values = new ArrayList<>();
		for (int r = 0; r < model.getRowCount(); r++)
			values.add(model.getValueAsString(r, column, false));
		return values;
	}

	/** Selects the row whose column has the value, then clicks the button */
	private static void selectAndClick(DataPanelAbstract panel, String column, String value, String button) throws Exception
	{
		onEdt(() ->
		{
			// Model row to view row, as the table selection works on view rows.
			int vrow = panel.getTable().convertRowIndexToView(values(panel, column).indexOf(value));
			panel.getTable().setRowSelectionInterval(vrow, vrow);
		});
		// Clicked later, because the button opens a modal dialog that would block this thread.
		clickLater(field(panel, button));
	}

	private static void setText(Object dialog, String field, String text) throws Exception
	{
		onEdt(() -> GuiTestUtil.<JTextField>field(dialog, field).setText(text));
	}

	private static byte[] storedPicture(String systemName) throws Exception
	{
		// Reads the stored bytes straight from the database, bypassing the program, to compare
		// them with the file.
		ResultSet rs = _conn.createStatement().executeQuery("select picture from Systems where systemName = '" + systemName + "'");
		rs.next();
		return rs.getBytes(1);
	}

	@Test
	public void eachTabListsWhatTheDatabaseHolds() throws Exception
	{
		assertTrue(values(selectTab(EmdbAdmin.TAB_VERSIONS, "_versions"), "name").contains("Next"));
		// The Systems tab holds two tables, the systems and the grid hosts of the system.
		selectTab(EmdbAdmin.TAB_SYSTEMS, "_systemsPanel");
		assertTrue(values(field(_app, "_systems"), "systemName").contains("Sys1"));
		assertEquals("gridhost", values(field(_app, "_systemGrid"), "hostname").get(0));
		assertTrue(values(selectTab(EmdbAdmin.TAB_APP_HOSTS, "_appHosts"), "hostname").contains("apphost"));
		assertTrue(values(selectTab(EmdbAdmin.TAB_GRID_HOSTS, "_gridHosts"), "resourceName").contains("grid1"));

		selectTab(EmdbAdmin.TAB_JSON_OUTPUT, "_jsonOutput");
		String json = GuiTestUtil.<RSyntaxTextArea>field(field(_app, "_jsonOutput"), "_json_txt").getText();
		// The JSON tab is pretty-printed with two-space indents, the app host nested as an object
		// and the grid hosts as an array.
		assertTrue(json, json.startsWith("{\n  \"version\": "));
		assertTrue(json, json.contains("\"systemName\": \"Sys1\",\n      \"description\": \"First\",\n      \"app\": {\n        \"resourceName\": \"app1\""));
		assertTrue(json, json.contains("\"gridHosts\": [\n        {\n          \"resourceName\": \"grid1\""));
	}

	@Test
	public void systemIsAddedWithAPictureChangedKeepingItAndRemoved() throws Exception
	{
		DataPanelAbstract systems = selectTab(EmdbAdmin.TAB_SYSTEMS, "_systems");
		File picture = File.createTempFile("picture", ".png");
		// A black 30 by 40 PNG to attach as the picture.
		ImageIO.write(new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB), "png", picture);

		clickLater(field(systems, "_add_but"));
		AddOrChangeSystem add = waitForWindow(AddOrChangeSystem.class);
		// The add dialog opens with OK disabled and the reason given, until a system name is
		// filled in.
		assertFalse(GuiTestUtil.<JButton>field(add, "_ok").isEnabled());
		assertEquals("The system name must be given.", GuiTestUtil.<JLabel>field(add, "_problemDesc").getText());
		setText(add, "_systemName_txt", "Sys2");
		setText(add, "_resourceDbms_txt", "db1");
		onEdt(() ->
		{
			JTextField path = field(add, "_picture_txt");
			path.setText(picture.getPath());
			// Enter in the path field loads the picture; only then does OK become enabled.
			path.postActionEvent();
		});
		assertTrue(GuiTestUtil.<JButton>field(add, "_ok").isEnabled());
		clickLater(field(add, "_ok"));
		waitFor(() -> values(systems, "systemName").contains("Sys2"));
		assertArrayEquals(Files.readAllBytes(picture.toPath()), storedPicture("Sys2"));

		selectAndClick(systems, "systemName", "Sys2", "_change_but");
		AddOrChangeSystem change = waitForWindow(AddOrChangeSystem.class);
		assertEquals("db1", GuiTestUtil.<JTextField>field(change, "_resourceDbms_txt").getText());
		// The change dialog shows the stored picture.
		assertNotNull("shows the stored picture", GuiTestUtil.<ImageLabel>field(change, "_picture_ilbl").getIcon());
		setText(change, "_description_txt", "Second");
		clickLater(field(change, "_ok"));
		waitFor(() -> values(systems, "description").contains("Second"));
		// Changing only the description keeps the stored picture byte for byte.
		assertArrayEquals(Files.readAllBytes(picture.toPath()), storedPicture("Sys2"));

		selectAndClick(systems, "systemName", "Sys2", "_remove_but");
		// Remove opens the same dialog, and its OK confirms the removal.
		clickLater(field(waitForWindow(AddOrChangeSystem.class), "_ok"));
		waitFor(() -> ! values(systems, "systemName").contains("Sys2"));
	}

	@Test
	public void dbmsHostIsAddedChangedAndRemovedButNotWhileASystemUsesIt() throws Exception
	{
		DataPanelAbstract hosts = selectTab(EmdbAdmin.TAB_DBMS_HOSTS, "_dbmsHosts");
		int db1 = values(hosts, "resourceName").indexOf("db1");
		// The usedBySystem column names the system that uses each DBMS host.
		assertEquals("Sys1", values(hosts, "usedBySystem").get(db1));
		Color separator = GuiTestUtil.onEdt(() ->
		{
			ResultSetTable table = hosts.getTable();
			int vrow = table.convertRowIndexToView(db1);
			int vcol = table.convertColumnIndexToView(table.getColumn("separator").getModelIndex());
			// Cleared first, so the selection colour does not replace the background being
			// checked.
			table.clearSelection();
			return table.prepareRenderer(table.getCellRenderer(vrow, vcol), vrow, vcol).getBackground();
		});
		assertEquals(Color.LIGHT_GRAY, separator);

		clickLater(field(hosts, "_add_but"));
		AddOrChangeDbmsHost add = waitForWindow(AddOrChangeDbmsHost.class);
		setText(add, "_resourceName_txt", "db2");
		// "12x" is not a whole number, so the problem text shows and OK is disabled.
		setText(add, "_portNum_txt", "12x");
		assertEquals("The port must be a whole number.", GuiTestUtil.<JLabel>field(add, "_problemDesc").getText());
		assertFalse(GuiTestUtil.<JButton>field(add, "_ok").isEnabled());
		// Expects exactly 0.1, not the long binary expansion that new BigDecimal(0.1d) would give.
		assertEquals(new BigDecimal("0.1"), add.getBigDecimalValue(new JFormattedTextField(0.1d)));
		setText(add, "_portNum_txt", "1234");
		clickLater(field(add, "_ok"));
		waitFor(() -> values(hosts, "resourceName").contains("db2"));
		assertEquals("1234", values(hosts, "portNum").get(values(hosts, "resourceName").indexOf("db2")));
		// Two hosts, db1 and db2, however many rows per system the table shows.
		assertEquals("the hosts, not their rows per system", "Rows in database: 2", GuiTestUtil.<JLabel>field(hosts, "_dbRowCount_lbl").getText());

		selectAndClick(hosts, "resourceName", "db2", "_change_but");
		AddOrChangeDbmsHost change = waitForWindow(AddOrChangeDbmsHost.class);
		setText(change, "_hostname_txt", "newhost");
		clickLater(field(change, "_ok"));
		waitFor(() -> values(hosts, "hostname").contains("newhost"));

		// Removing db1 fails, since Sys1 still refers to it: the database error comes as a message
		// dialog, the remove dialog stays open, and the test cancels it.
		selectAndClick(hosts, "resourceName", "db1", "_remove_but");
		AddOrChangeDbmsHost removeUsed = waitForWindow(AddOrChangeDbmsHost.class);
		clickLater(field(removeUsed, "_ok"));
		String error = GuiTestUtil.closeMessageDialog();
		assertTrue(error, error.contains("Referential integrity constraint violation"));
		waitFor(removeUsed::isShowing);
		clickLater(field(removeUsed, "_cancel"));
		waitFor(() -> ! removeUsed.isShowing());

		selectAndClick(hosts, "resourceName", "db2", "_remove_but");
		clickLater(field(waitForWindow(AddOrChangeDbmsHost.class), "_ok"));
		waitFor(() -> ! values(hosts, "resourceName").contains("db2"));
		// The failed removal left db1 in place.
		assertTrue(values(hosts, "resourceName").contains("db1"));
	}

	@Test
	public void cellTooltipShowsTheValueOnlyWhileTickedAndHeaderTipNamesTheMovedColumn() throws Exception
	{
		DataPanelAbstract systems = selectTab(EmdbAdmin.TAB_SYSTEMS, "_systems");
		ResultSetTableModel model = (ResultSetTableModel) systems.getTable().getModel();
		int row = values(systems, "systemName").indexOf("Sys1");
		int col = systems.getTable().getColumn("description").getModelIndex();

		// No cell tooltip until the checkbox is ticked; doClick then turns it on.
		assertNull(systems.getTableToolTipText(model, row, col));
		onEdt(() -> GuiTestUtil.<JCheckBox>field(systems, "_tableToolTip_chk").doClick());
		assertEquals("First", systems.getTableToolTipText(model, row, col));

		String headerTip = onEdt(() ->
		{
			ResultSetTable table = systems.getTable();
			JTableHeader header = table.getTableHeader();
			// Moves the first column to place 2, asks the header for the tip at the first header
			// cell, moves the column back, and reads the text the table's tooltip helper kept
			// last.
			table.moveColumn(0, 2);
			Rectangle r = header.getHeaderRect(0);
			header.getToolTipText(new MouseEvent(header, MouseEvent.MOUSE_MOVED, 0, 0, r.x + 5, r.y + 5, 0, false));
			table.moveColumn(2, 0);
			return GuiTestUtil.<String>field(field(table, "_focusableTip"), "_lastText");
		});
		assertTrue(headerTip, headerTip.contains("<b>Column:</b> systemName<br>"));
	}

	@Test
	public void versionsChangeSwitchesTheCurrentViewVersion() throws Exception
	{
		DataPanelAbstract versions = selectTab(EmdbAdmin.TAB_VERSIONS, "_versions");
		JLabel label = field(_app, "_dbms_txt");

		selectAndClick(versions, "versionId", "2", "_change_but");
		// The status letter 'P' is shown as 'Planed'.
		waitFor(() -> label.getText().startsWith("Current View Version is: 2, name='Next', status='Planed', responsible='ops'"));
		assertEquals(2, EmdbAdmin.getCurrentViewVersion());

		// Switches back to version 1, which the other tests expect to be current.
		selectAndClick(versions, "versionId", "1", "_change_but");
		waitFor(() -> label.getText().startsWith("Current View Version is: 1, name='Initial', status='Active'"));
	}

	@Test
	public void timestampFormatShowsDatesWhileNullCellsReadNullInGrey() throws Exception
	{
		// Version 0 gets a history date, while versions 1 and 2 have none.
		_conn.createStatement().execute("insert into Versions (versionId, name, status, historyDate) values (0, 'Old', 'H', '2025-01-02 03:04:05')");
		Configuration conf = new Configuration(null);
		// A temporary configuration, searched first, sets the display format for Timestamp cells.
		conf.setProperty("ResultSetTable.cellRenderer.format.Timestamp", "yyyy/MM/dd HH:mm");
		Configuration.setInstance("USER_TEMP", conf);
		Configuration.setSearchOrder("USER_TEMP");
		DataPanelVersions versions = onEdt(() -> new DataPanelVersions(_app));
		ResultSetTable table = onEdt(versions::getTable);
		// Cleared right after the panel is built, yet the date below is still formatted: the panel
		// takes the format when it is created.
		conf.clear();

		SwingUtilities.invokeLater(versions::refreshTableData);
		// Three rows: versions 0, 1 and 2.
		waitFor(() -> table.getRowCount() == 3);
		int col = table.getColumn("historyDate").getModelIndex();
		JLabel date = onEdt(() -> (JLabel) table.prepareRenderer(table.getCellRenderer(0, col), 0, col));
		assertEquals("2025/01/02 03:04", date.getText());
		// Version 1 has no history date, so its cell reads "(NULL)" on a light grey background.
		JLabel nullCell = onEdt(() -> (JLabel) table.prepareRenderer(table.getCellRenderer(1, col), 1, col));
		assertEquals("(NULL)", nullCell.getText());
		assertEquals(new Color(240, 240, 240), nullCell.getBackground());
	}
}
