package se.daldatix.emdb.admin;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import se.daldatix.emdb.admin.SqlStatementParam.Mode;
import se.daldatix.emdb.admin.ui.ResultSetTableModel;
import se.daldatix.emdb.admin.utils.DbUtils;
import se.daldatix.emdb.admin.utils.StringUtil;
import se.daldatix.emdb.admin.utils.SwingUtils;

/**
 * An SQL statement with its parameters, run on a {@link ConnectionProvider}'s connection. It keeps
 * every result set, the update counts and the OUT values, and writes each execution to the
 * {@link SqlTraceWindow} while there is one.
 */
public class SqlStatement
{
	private static Logger _logger = Logger.getLogger(SqlStatement.class);

	/**
	 * LANGUAGE runs a plain Statement, PREPARED a PreparedStatement and CALLABLE a CallableStatement.
	 * A CALLABLE sql is a JDBC call escape, used as written, or a bare procedure name, which becomes
	 * <code>{call name(?, ...)}</code> with one '?' for each parameter that applies.
	 */
	public enum Type { LANGUAGE, PREPARED, CALLABLE };

	/** The connections whose DBMS output is switched on */
	private static Map<Connection, Boolean>	_dbmsOutputOn	= Collections.synchronizedMap(new WeakHashMap<>());

	private Type						_type;
	private String						_sql;
	/**
	 * The order of the parameters is the order of the placeholders.
	 */
	private List<SqlStatementParam>		_params			= new ArrayList<>();
	private List<ResultSetTableModel>	_resultSets		= new ArrayList<>();

	public SqlStatement(Type type, String sql)
	{
		_type = type;
		_sql  = sql;
	}

	public void addParam(SqlStatementParam param)
	{
		_params.add(param);
	}

	public String getSql()
	{
		return _sql;
	}

	public int getResultSetCount()
	{
		return _resultSets.size();
	}

	public ResultSetTableModel getResultSet(int index)
	{
		return _resultSets.get(index);
	}

	/** @return the value of the named parameter: for an OUT parameter, what the last execution gave */
	public Object getParameterValue(String name)
	{
		// The first parameter with the name wins. An unknown name also gives null.
		for (SqlStatementParam param : _params)
			if (param.getName().equals(name))
				return param.getValue();
		return null;
	}

	/** The parameters that apply on the product: the Oracle result-set parameter only on Oracle */
	private List<SqlStatementParam> getParams(String productName)
	{
		boolean oracle = DbUtils.isProductName(productName, "Oracle");
		List<SqlStatementParam> params = new ArrayList<>();
		for (SqlStatementParam param : _params)
			if (oracle || param.getMode() != Mode.ORACLE_RESULT_SET)
				params.add(param);
		return params;
	}

	private String getSqlText(List<SqlStatementParam> params)
	{
		if (_type != Type.CALLABLE || _sql.trim().startsWith("{"))
			return _sql;
		// For example "getSystemPicture" with one parameter becomes "{call getSystemPicture(?)}";
		// with none, "{call getSystemPicture()}".
		return "{call " + _sql.trim() + "(" + String.join(", ", Collections.nCopies(params.size(), "?")) + ")}";
	}

	private Statement prepare(Connection conn, String sql, List<SqlStatementParam> params)
	throws SQLException
	{
		if (_type == Type.LANGUAGE)
			return conn.createStatement();

		PreparedStatement stmnt = _type == Type.CALLABLE ? conn.prepareCall(sql) : conn.prepareStatement(sql);
		for (int p = 0; p < params.size(); p++)
		{
			SqlStatementParam param = params.get(p);
			// Every non-IN parameter is only registered, never given a value, and needs a CALLABLE
			// statement, or the cast throws ClassCastException. JDBC indexes start at 1.
			if (param.getMode() != Mode.IN)
				((CallableStatement) stmnt).registerOutParameter(p + 1, param.getSqlType());
			else if (param.getValue() == null)
				stmnt.setNull(p + 1, param.getSqlType());
			else
				stmnt.setObject(p + 1, param.getValue(), param.getSqlType());
		}
		return stmnt;
	}

	/** @return the trace window, after the SQL and the parameters are written to it, or null */
	private static SqlTraceWindow traceStart(String productName, String sql, List<SqlStatementParam> params)
	{
		if ( ! SqlTraceWindow.hasInstance() )
			return null;

		SqlTraceWindow trace = SqlTraceWindow.getInstance();
		trace.setDatabaseProductName(productName);
		trace.addSql(sql);
		for (int p = 0; p < params.size(); p++)
			trace.addParam(p + 1, params.get(p));
		trace.startTimer();
		return trace;
	}

	/**
	 * Runs the statement and keeps its result sets and OUT values. The update counts go to the
	 * trace window, the warnings to the provider's messages.
	 * 
	 * @throws SQLException when the statement fails
	 */
	public void execute(ConnectionProvider connProvider, Component owner)
	throws SQLException
	{
		// Cleared first, so a failed run leaves no result sets from the previous one.
		_resultSets.clear();

		Connection conn = connProvider.getConnection();
		String productName = conn.getMetaData().getDatabaseProductName();
		List<SqlStatementParam> params = getParams(productName);
		String sql = getSqlText(params);
		SqlTraceWindow trace = traceStart(productName, sql, params);

		try (Statement stmnt = prepare(conn, sql, params))
		{
			// A PreparedStatement must run through execute(): JDBC forbids execute(String) on it.
			boolean hasRs = stmnt instanceof PreparedStatement ? ((PreparedStatement) stmnt).execute() : stmnt.execute(sql);

			// The OUT values are read first, while the first result is still open: some drivers
			// (H2) hand them from its row.
			for (int p = 0; p < params.size(); p++)
			{
				SqlStatementParam param = params.get(p);
				if (param.getMode() == Mode.IN)
					continue;
				param.setValue(((CallableStatement) stmnt).getObject(p + 1));
				if (trace != null)
					trace.addParamAfterExec(p + 1, param);
			}

			// Results end when there is no result set and the update count is -1. Each ResultSet
			// is closed once it is copied into a model.
			for (;; hasRs = stmnt.getMoreResults())
			{
				if (hasRs)
				{
					try (ResultSet rs = stmnt.getResultSet())
					{
						_resultSets.add(new ResultSetTableModel(rs));
						putWarningMessages(connProvider, null, rs);
					}
					continue;
				}
				int rowCount = stmnt.getUpdateCount();
				if (rowCount < 0)
					break;
				if (trace != null)
					trace.addRowcount(rowCount);
			}

			// Statement warnings are read after all results are consumed.
			putWarningMessages(connProvider, owner, stmnt);
			readDbmsOutput(connProvider, conn, productName);
		}
		catch (SQLException ex)
		{
			if (trace != null)
				trace.addException(ex);
			// The result sets read before the failure stay in _resultSets.
			throw ex;
		}
		finally
		{
			// The time is reported after both success and failure.
			if (trace != null)
				trace.reportTime(_type.toString());
		}
	}

	/**
	 * Does what {@link #execute(ConnectionProvider, Component)} does, while a small progress dialog
	 * shows over the owner.
	 */
	public void executeWithGuiProgress(ConnectionProvider connProvider, Window owner)
	throws SQLException
	{
		JDialog progress = new JDialog(owner, "Executing", Dialog.ModalityType.APPLICATION_MODAL);
		// The user cannot close the dialog; only the worker's dispose does, on the event thread
		// through invokeLater.
		progress.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		bar.setString("Executing SQL...");
		bar.setStringPainted(true);
		progress.add(bar);
		progress.pack();
		progress.setLocationRelativeTo(owner);

		// the execution starts once the dialog is open, so it is always closed after it was shown
		Exception[] failure = new Exception[1];
		progress.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowOpened(WindowEvent e)
			{
				new Thread(() ->
				{
					try
					{
						// With a null owner the warnings are only collected, not shown.
						execute(connProvider, null);
					}
					catch (Exception ex)
					{
						failure[0] = ex;
					}
					finally
					{
						SwingUtilities.invokeLater(progress::dispose);
					}
				}, "executeWithGuiProgress").start();
			}
		});
		progress.setVisible(true);

		if (failure[0] instanceof SQLException)
			throw (SQLException) failure[0];
		if (failure[0] != null)
			throw (RuntimeException) failure[0];
	}

	/**
	 * @return the open ResultSet of the statement, which closes when the ResultSet is closed
	 */
	public ResultSet executeQuery(ConnectionProvider connProvider)
	throws SQLException
	{
		Connection conn = connProvider.getConnection();
		String productName = conn.getMetaData().getDatabaseProductName();
		List<SqlStatementParam> params = getParams(productName);
		String sql = getSqlText(params);
		SqlTraceWindow trace = traceStart(productName, sql, params);

		Statement stmnt = null;
		try
		{
			stmnt = prepare(conn, sql, params);
			// The last ORACLE_RESULT_SET parameter is the cursor. Elsewhere than Oracle, getParams
			// has removed it.
			int cursor = -1;
			for (int p = 0; p < params.size(); p++)
				if (params.get(p).getMode() == Mode.ORACLE_RESULT_SET)
					cursor = p + 1;

			ResultSet rs;
			if (cursor < 0)
				rs = ((PreparedStatement) stmnt).executeQuery();
			else
			{
				((PreparedStatement) stmnt).execute();
				rs = (ResultSet) ((CallableStatement) stmnt).getObject(cursor);
			}
			// The caller must close the returned ResultSet, which then closes the statement.
			stmnt.closeOnCompletion();
			return rs;
		}
		catch (SQLException ex)
		{
			if (trace != null)
				trace.addException(ex);
			if (stmnt != null)
				stmnt.close();
			throw ex;
		}
		finally
		{
			if (trace != null)
				trace.reportTime(_type.toString());
		}
	}

	/**
	 * Adds the SQLWarnings of each Statement, ResultSet or Connection as messages to the provider;
	 * {@link #showWarningMessages(ConnectionProvider, Component, String)} shows them.
	 */
	public static void putWarningMessages(ConnectionProvider connProvider, Component owner, Object... warningSources)
	{
		for (Object src : warningSources)
		{
			try
			{
				// A source of any other type, or null, gives no warnings.
				SQLWarning warning = src instanceof Statement  ? ((Statement)  src).getWarnings()
				                   : src instanceof ResultSet  ? ((ResultSet)  src).getWarnings()
				                   : src instanceof Connection ? ((Connection) src).getWarnings() : null;
				for (; warning != null; warning = warning.getNextWarning())
					connProvider.addWarningMessage(new DbMessageAsePrint(warning.getMessage()));
			}
			catch (SQLException e)
			{
				_logger.warn("Problems reading the warnings from the database. Caught: " + e);
			}
		}
	}

	/** Takes the provider's messages, and shows them in a dialog when there are any */
	public static void showWarningMessages(ConnectionProvider connProvider, Component owner, String title)
	{
		List<DbMessage> messages = connProvider.getWarningMessages(true);
		if (messages.isEmpty())
			return;

		StringBuilder sb = new StringBuilder("<html>");
		for (DbMessage msg : messages)
			sb.append(msg.toHtml()).append("<br>");
		SwingUtils.showWarnMessage(owner, title, sb.append("</html>").toString(), null);
	}

	/** Shows the message with the decoded error, and the statement's SQL and parameters */
	public static void showErrorMessage(Throwable ex, SqlStatement stmnt, Window owner, String htmlMsg)
	{
		// The fixed width makes the HTML text wrap.
		StringBuilder sb = new StringBuilder("<html><body style='width: 600px'>").append(htmlMsg).append("<br><br>");
		sb.append(ex instanceof SQLException ? getSqlMessages((SQLException) ex, "<br>") : StringUtil.escapeHtml(ex.toString()));
		if (stmnt != null)
		{
			// This shows the SQL as written, not the generated call escape. Parameters are
			// numbered over the full list, including any Oracle result-set parameter that was not
			// bound.
			sb.append("<br><b>SQL:</b><pre>").append(StringUtil.escapeHtml(stmnt._sql)).append("</pre>");
			for (int p = 0; p < stmnt._params.size(); p++)
				sb.append("Parameter ").append(p + 1).append(": ").append(StringUtil.escapeHtml(stmnt._params.get(p).toString())).append("<br>");
		}
		SwingUtils.showErrorMessage(owner, "Error", sb.append("</html>").toString(), ex);
	}

	/**
	 * Decodes the whole exception chain: error number, SQL state and text of each.
	 * 
	 * @param lineBreak what ends each message: null for a newline; with "&lt;br&gt;" the text is
	 *        escaped for HTML, and its own newlines become "&lt;br&gt;" too
	 */
	public static String getSqlMessages(SQLException ex, String lineBreak)
	{
		// Any other lineBreak leaves the text unescaped.
		boolean html = "<br>".equals(lineBreak);
		StringBuilder sb = new StringBuilder();
		// The chain follows getNextException(), not getCause().
		for (SQLException e = ex; e != null; e = e.getNextException())
		{
			String msg = "Msg " + e.getErrorCode() + ", SQLState " + e.getSQLState() + ": " + e.getMessage();
			sb.append(html ? StringUtil.escapeHtml(msg).replace("\n", "<br>") : msg).append(lineBreak == null ? "\n" : lineBreak);
		}
		return sb.toString();
	}

	/**
	 * Switches the server's DBMS output on or off: DBMS_OUTPUT on Oracle and DB2; the ASE family
	 * buffers it on the server, where it is read with DBMTK_GET_BUFFERED_OUTPUT while it is on.
	 * Other products have none, and nothing is done.
	 */
	public static void dbmsOutput(Connection conn, boolean on)
	throws SQLException
	{
		String productName = conn.getMetaData().getDatabaseProductName();
		if (DbUtils.isProductName(productName, "Oracle", "DB2/Linux"))
		{
			// The argument to enable is the buffer size.
			try (CallableStatement stmnt = conn.prepareCall(on ? "{call dbms_output.enable(1000000)}" : "{call dbms_output.disable}"))
			{
				stmnt.execute();
			}
		}
		else if ( ! DbUtils.isProductName(productName, "Adaptive Server Enterprise", "SQL Anywhere", "Sybase IQ") )
			return;

		// Only reached for the listed products. For the ASE family only the flag is recorded; no
		// server call is made.
		_dbmsOutputOn.put(conn, on);
		_logger.info("DBMS output is " + (on ? "on" : "off") + ".");
	}

	/** While the DBMS output is on, the lines it holds become messages of the provider */
	private static void readDbmsOutput(ConnectionProvider connProvider, Connection conn, String productName)
	{
		// An unknown connection counts as off.
		if ( ! Boolean.TRUE.equals(_dbmsOutputOn.get(conn)) )
			return;

		try
		{
			if (DbUtils.isProductName(productName, "Oracle", "DB2/Linux"))
			{
				try (CallableStatement stmnt = conn.prepareCall("{call dbms_output.get_line(?, ?)}"))
				{
					stmnt.registerOutParameter(1, Types.VARCHAR);
					stmnt.registerOutParameter(2, Types.INTEGER);
					// status 0 means a line was read
					for (stmnt.execute(); stmnt.getInt(2) == 0; stmnt.execute())
						connProvider.addWarningMessage(new DbMessageDbmsOutput(stmnt.getString(1), productName));
				}
				return;
			}
			try (CallableStatement stmnt = conn.prepareCall("{call DBMTK_GET_BUFFERED_OUTPUT}"); ResultSet rs = stmnt.executeQuery())
			{
				// Each row's first column is one line.
				while (rs.next())
					connProvider.addWarningMessage(new DbMessageDbmsOutput(rs.getString(1), productName));
			}
		}
		catch (SQLException e)
		{
			// Failures are only logged, so the statement's results are kept.
			_logger.warn("Problems reading the DBMS output. Caught: " + e);
		}
	}
}
