package se.daldatix.emdb.admin.utils;

import java.awt.Component;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * Queries of the Transact-SQL servers (ASE, SQL Anywhere, IQ, SQL Server). A query that fails is
 * logged and gives a neutral value: null, 0 or false.
 */
public class AseConnectionUtils
{
	private static Logger _logger = Logger.getLogger(AseConnectionUtils.class);

	/** @return true when the connection is there and open (guiMsg and owner are not used) */
	public static boolean isConnectionOk(Connection conn, boolean guiMsg, Component owner)
	{
		try
		{
			// This only checks that the connection is open locally; the server is not asked.
			return conn != null && ! conn.isClosed();
		}
		catch (SQLException e)
		{
			return false;
		}
	}

	public static String getAseVersionStr(Connection conn)
	{
		return DbUtils.getStringValue(conn, "select @@version");
	}

	/** @return the version as an integer, for example 15700 for 15.7, or 0 */
	public static int getAseVersionNumber(Connection conn)
	{
		// A null result or non-numeric text gives 0.
		return toInt(DbUtils.getStringValue(conn, "select @@version_as_integer"));
	}

	public static boolean hasRole(Connection conn, String role)
	{
		// Any positive result counts as holding the role. A failed query gives null, so false.
		return toInt(DbUtils.getStringValue(conn, "select proc_role(?)", role)) > 0;
	}

	/**
	 * @param addNetType not used
	 * @param stripDomain not used
	 * @return the listeners' addresses from master..syslisteners, separated by ", ", or null
	 */
	public static String getListeners(Connection conn, boolean addNetType, boolean stripDomain, Component owner)
	{
		StringBuilder sb = new StringBuilder();
		try (Statement stmnt = conn.createStatement(); ResultSet rs = stmnt.executeQuery("select address_info from master..syslisteners"))
		{
			while (rs.next())
				sb.append(sb.length() > 0 ? ", " : "").append(rs.getString(1).trim());
			return sb.toString();
		}
		catch (SQLException e)
		{
			_logger.warn("Problems getting the listeners. Caught: " + e);
			return null;
		}
	}

	public static String getAseCharset(Connection conn)
	{
		return DbUtils.getStringValue(conn, "select name from master..syscharsets where id = (select value from master..sysconfigures where config = 131)");
	}

	public static String getAseSortorder(Connection conn)
	{
		return DbUtils.getStringValue(conn, "select name from master..syscharsets where id = (select value from master..sysconfigures where config = 123)");
	}

	public static String getClientCharsetId(Connection conn)
	{
		return DbUtils.getStringValue(conn, "select @@client_csid");
	}

	public static String getClientCharsetName(Connection conn)
	{
		return DbUtils.getStringValue(conn, "select @@client_csname");
	}

	public static String getClientCharsetDesc(Connection conn)
	{
		return DbUtils.getStringValue(conn, "select description from master..syscharsets where id = @@client_csid");
	}

	public static String getAsaCharset(Connection conn)
	{
		return DbUtils.getStringValue(conn, "select db_property('CharSet')");
	}

	public static String getAsaSortorder(Connection conn)
	{
		return DbUtils.getStringValue(conn, "select db_property('Collation')");
	}

	/** The transaction state of an ASE (or SQL Server) session */
	public static class ConnectionStateInfo
	{
		public int _tranCount	= 0;
		public int _tranChained	= 0;
		public int _lockCount	= 0;
		/** @@transtate, -1 when it was not read */
		public int _tranState	= -1;

		private static final String[] TRAN_STATE_DESC = {
			"TRAN_IN_PROGRESS: A transaction is in progress.",
			"TRAN_SUCCEED: The last transaction succeeded.",
			"STMT_ABORT: The last statement aborted, the transaction is still in progress.",
			"TRAN_ABORT: The transaction aborted and was rolled back."
		};

		public boolean isTranStateUsed()
		{
			return _tranState >= 0;
		}

		/** @return true after an aborted statement or transaction */
		public boolean isNonNormalTranState()
		{
			// 2 and 3 are STMT_ABORT and TRAN_ABORT in TRAN_STATE_DESC.
			return _tranState == 2 || _tranState == 3;
		}

		public String getTranStateDescription()
		{
			// Values outside the table are shown as the raw number.
			if (_tranState < 0 || _tranState >= TRAN_STATE_DESC.length)
				return "@@transtate = " + _tranState;
			return TRAN_STATE_DESC[_tranState];
		}
	}

	/**
	 * @param getTranState also read @@tranchained, @@transtate and the locks held (ASE), else only @@trancount
	 */
	public static ConnectionStateInfo getAseConnectionStateInfo(Connection conn, boolean getTranState)
	{
		ConnectionStateInfo csi = new ConnectionStateInfo();
		// The column order must match the getInt indexes 1 to 4 below.
		String sql = getTranState
			? "select @@trancount, @@tranchained, @@transtate, (select count(*) from master..syslocks where spid = @@spid)"
			: "select @@trancount";
		try (Statement stmnt = conn.createStatement(); ResultSet rs = stmnt.executeQuery(sql))
		{
			// No row, or a failed query, returns the defaults: counts 0 and _tranState -1.
			if (rs.next())
			{
				csi._tranCount = rs.getInt(1);
				if (getTranState)
				{
					csi._tranChained = rs.getInt(2);
					csi._tranState   = rs.getInt(3);
					csi._lockCount   = rs.getInt(4);
				}
			}
		}
		catch (SQLException e)
		{
			_logger.warn("Problems getting the connection state. Caught: " + e);
		}
		return csi;
	}

	private static int toInt(String str)
	{
		try
		{
			return str == null ? 0 : Integer.parseInt(str);
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}
}
