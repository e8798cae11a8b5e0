/*
 * Runs each test against one in-memory database built from the shipped schema. A stub
 * ConnectionProvider hands out one shared connection, and the SQL trace window is opened once, so
 * every statement the tests run is written to its log and read back through its private text area.
 * One test drives a full window through connect and disconnect. The others build SqlStatement
 * objects directly and check result sets, out values, update counts and errors, and what the trace
 * shows for each. Tests share the database and the trace log, so rows inserted by one test stay
 * visible to the later ones.
 */
package se.daldatix.emdb.admin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static se.daldatix.emdb.admin.GuiTestUtil.clickLater;
import static se.daldatix.emdb.admin.GuiTestUtil.field;
import static se.daldatix.emdb.admin.GuiTestUtil.onEdt;
import static se.daldatix.emdb.admin.GuiTestUtil.waitFor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.junit.BeforeClass;
import org.junit.Test;

import se.daldatix.emdb.admin.ui.ConnectionDialog;

/** Connecting, running SQL and tracing it */
public class ConnectTest
{
	/**
	 * Set once before any test; the window test connects to this same database through the
	 * connection dialog.
	 */
	private static String				_url;
	/**
	 * Returns the same connection from both getConnection overloads whatever the commit flag, and
	 * keeps every warning in one list, since getWarningMessages ignores its argument.
	 */
	private static ConnectionProvider	_provider;

	@BeforeClass
	public static void createDatabase() throws Exception
	{
		_url = GuiTestUtil.createDatabase("connect");
		// The connection stays open for the whole class and is captured by the anonymous provider
		// below.
		Connection conn = DriverManager.getConnection(_url, "sa", "");
		List<DbMessage> messages = new ArrayList<>();
		_provider = new ConnectionProvider()
		{
			public boolean isConnected()                              { return true; }
			public Connection getConnection()                         { return conn; }
			public Connection getConnection(boolean commit)           { return conn; }
			public boolean isAutoCommitEnabledAtConnect()             { return true; }
			public void addWarningMessage(DbMessage dbm)              { messages.add(dbm); }
			public List<DbMessage> getWarningMessages(boolean empty)  { return messages; }
		};
		// Opened once before any test, so the log holds the statements of every test run so far;
		// the assertions therefore use contains rather than equality.
		onEdt(() -> SqlTraceWindow.getInstance().open());
	}

	/**
	 * Reads the whole log on the event thread, as the text area is a Swing component.
	 */
	private static String trace() throws Exception
	{
		return onEdt(() -> GuiTestUtil.<RSyntaxTextArea>field(SqlTraceWindow.getInstance(), "_log_txt").getText());
	}

	@Test
	public void connectShowsTheActiveVersionAndTracesTheSqlUntilDisconnect() throws Exception
	{
		// Returns only once Disconnect is enabled, so the connect and its first queries are done.
		EmdbAdmin app = GuiTestUtil.startConnected(_url);

		assertTrue(GuiTestUtil.<JMenuItem>field(app, "_disconnect_mi").isEnabled());
		String state = GuiTestUtil.<JLabel>field(field(app, "_statusBar"), "_connState_lbl").getText();
		assertTrue(state, state.startsWith("AutoCommit=true"));
		String version = GuiTestUtil.<JLabel>field(app, "_dbms_txt").getText();
		assertTrue(version, version.startsWith("Current View Version is: 1, name='Initial', status='Active', responsible='dbo'"));
		DataPanelAbstract versions = field(app, "_versions");
		// The versions table fills after the connect; the fresh database holds one version row.
		waitFor(() -> versions.getTable().getRowCount() == 1);

		String trace = trace();
		// Each parameter is traced with its position, direction, name, type and value; the connect
		// calls setViewVersion with a null id and the name 'A', and its out value 1 is traced
		// after the call.
		assertTrue(trace, trace.contains("{call setViewVersion(?, ?, ?)}\n-- 1: IN versionId INTEGER = null\n-- 2: IN name VARCHAR = 'A'"));
		assertTrue(trace, trace.contains("-- OUTPUT VALUE: 3: OUT selectedVersion INTEGER = 1"));
		assertTrue(trace, trace.contains("select * from Versions where versionId = ?\n-- 1: IN versionId INTEGER = 1\n-- EXEC TIME: "));

		// Clicked later on the event thread, then polled until the window reports it is no longer
		// connected.
		clickLater(field(app, "_disconnect_mi"));
		waitFor(() -> ! app.isConnected());
		assertEquals("Not Connected...", GuiTestUtil.<JLabel>field(app, "_dbms_txt").getText());
		assertTrue(((JFrame) app.getWindow()).getTitle().endsWith("Not Connected..."));
		// Disconnecting also empties the versions table.
		assertEquals(0, versions.getTable().getRowCount());
		onEdt(app.getWindow()::dispose);
	}

	@Test
	public void wrongPasswordShowsTheErrorAndKeepsTheDialogOpen() throws Exception
	{
		ConnectionDialog dialog = onEdt(() -> new ConnectionDialog(null));
		// Shown with invokeLater because setVisible blocks this thread while a modal dialog is
		// open; fillConnectionDialog then finds it among the showing windows.
		SwingUtilities.invokeLater(() -> dialog.setVisible(true));
		GuiTestUtil.fillConnectionDialog(_url, "wrong");

		// The login error comes as a message dialog on top of the connection dialog, which must
		// still be showing afterwards.
		String msg = GuiTestUtil.closeMessageDialog();
		assertTrue(msg, msg.contains("Wrong user name or password"));
		assertTrue(dialog.isShowing());

		clickLater(field(dialog, "_cancel_but"));
		waitFor(() -> ! dialog.isShowing());
		// Cancel leaves the connection type at 0.
		assertEquals(0, dialog.getConnectionType());
	}

	@Test
	public void callableProcedureNameBecomesACallWithoutTheOracleCursor() throws Exception
	{
		// Gives the system a two-byte picture that the call below reads back by systemId 1.
		_provider.getConnection().createStatement().execute("insert into Systems (systemName, picture) values ('Pictured', X'0102')");
		SqlStatement stmnt = new SqlStatement(SqlStatement.Type.CALLABLE, "getSystemPicture");
		stmnt.addParam(SqlStatementParam.createInParam("systemId", Types.INTEGER, 1));
		// The cursor parameter is added, yet the traced call below has one placeholder: a bare
		// procedure name becomes a call with only the other parameters.
		stmnt.addParam(SqlStatementParam.createOracleResultSetParam("a_cursor"));

		try (ResultSet rs = stmnt.executeQuery(_provider))
		{
			rs.next();
			assertArrayEquals(new byte[] { 1, 2 }, rs.getBytes(1));
		}
		assertTrue(trace().contains("{call getSystemPicture(?)}\n-- 1: IN systemId INTEGER = 1\n"));
	}

	@Test
	public void outValueIsReadAfterTheCall() throws Exception
	{
		// Here the call text is given whole, with a null literal in the middle, so its two
		// placeholders take the two parameters in the order they were added.
		SqlStatement stmnt = new SqlStatement(SqlStatement.Type.CALLABLE, "{call setViewVersion(?, null, ?)}");
		stmnt.addParam(SqlStatementParam.createInParam("versionId", Types.INTEGER, 1));
		stmnt.addParam(SqlStatementParam.createOutParam("selectedVersion", Types.INTEGER));
		stmnt.execute(_provider, null);
		assertEquals(1, stmnt.getParameterValue("selectedVersion"));

		stmnt = new SqlStatement(SqlStatement.Type.CALLABLE, "{call setViewVersion(?, null, ?)}");
		stmnt.addParam(SqlStatementParam.createInParam("versionId", Types.INTEGER, 99));
		stmnt.addParam(SqlStatementParam.createOutParam("selectedVersion", Types.INTEGER));
		stmnt.execute(_provider, null);
		// Version 99 does not exist, so the out value read after the call is null, where version 1
		// gave 1.
		assertNull(stmnt.getParameterValue("selectedVersion"));
	}

	@Test
	public void updateCountIsTraced() throws Exception
	{
		SqlStatement stmnt = new SqlStatement(SqlStatement.Type.PREPARED, "insert into Resources_App (resourceName, portNum) values (?, ?)");
		stmnt.addParam(SqlStatementParam.createInParam("resourceName", Types.VARCHAR, "counted"));
		stmnt.addParam(SqlStatementParam.createInParam("portNum", Types.INTEGER, 80));
		stmnt.execute(_provider, null);

		// The affected row count is traced on the line right after the last parameter.
		assertTrue(trace().contains("-- 2: IN portNum INTEGER = 80\n-- >>>>> ROWS Affected = 1 <<<<< --"));
	}

	@Test
	public void failingStatementThrowsAndIsTracedWithItsDecodedChain() throws Exception
	{
		SqlStatement stmnt = new SqlStatement(SqlStatement.Type.LANGUAGE, "select * from NoSuchTable");
		try
		{
			// A statement on a missing table must throw; reaching fail means it returned normally.
			stmnt.execute(_provider, null);
			fail("no exception");
		}
		catch (SQLException e)
		{
			// The trace decodes the error as "Msg", the vendor error code, the SQLState and the
			// text.
			assertTrue(trace(), trace().contains("Decoded message: \nMsg " + e.getErrorCode() + ", SQLState 42S02: Table \"NoSuchTable\" not found"));

			// Chains a second exception whose text holds HTML signs: getSqlMessages puts the
			// separator after each message in the chain and escapes the text, so "<b>" comes out
			// as "&lt;b&gt;".
			e.setNextException(new SQLException("second <b>", "S1000", 7));
			String html = SqlStatement.getSqlMessages(e, "<br>");
			assertTrue(html, html.endsWith("<br>Msg 7, SQLState S1000: second &lt;b&gt;<br>"));
		}
	}
}
