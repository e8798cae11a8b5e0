package se.daldatix.emdb.admin.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class DbUtils
{
	private static Logger _logger = Logger.getLogger(DbUtils.class);

	/** @return true when the product is one of the names */
	public static boolean isProductName(String product, String... names)
	{
		// A null product, such as from failed metadata reading, matches nothing. The match is
		// exact and case-sensitive.
		if (product == null)
			return false;
		for (String name : names)
			if (product.equals(name))
				return true;
		return false;
	}

	/** The JDBC transaction state of a connection, as the status bar shows it */
	public static class JdbcConnectionStateInfo
	{
		public boolean	_autocommit		= true;
		/**
		 * These defaults stay when reading the state fails.
		 */
		public int		_isolationLevel	= Connection.TRANSACTION_NONE;

		public String getIsolationLevelStr()
		{
			switch (_isolationLevel)
			{
			case Connection.TRANSACTION_READ_UNCOMMITTED: return "READ_UNCOMMITTED";
			case Connection.TRANSACTION_READ_COMMITTED:   return "READ_COMMITTED";
			case Connection.TRANSACTION_REPEATABLE_READ:  return "REPEATABLE_READ";
			case Connection.TRANSACTION_SERIALIZABLE:     return "SERIALIZABLE";
			// Covers TRANSACTION_NONE and any driver-specific value.
			default:                                      return "NONE";
			}
		}
	}

	public static JdbcConnectionStateInfo getJdbcConnectionStateInfo(Connection conn)
	{
		JdbcConnectionStateInfo csi = new JdbcConnectionStateInfo();
		try
		{
			csi._autocommit     = conn.getAutoCommit();
			csi._isolationLevel = conn.getTransactionIsolation();
		}
		catch (SQLException e)
		{
			_logger.warn("Problems getting the JDBC connection state. Caught: " + e);
		}
		return csi;
	}

	/** The Transact-SQL servers answer from @@tranchained, the others from the driver */
	public static boolean getAutoCommit(Connection conn, String product)
	throws SQLException
	{
		// @@tranchained 0 means unchained mode, which counts as autocommit. A missing row gives
		// false. SQL Server is not in this list, so it is answered by the driver.
		if (isProductName(product, "Adaptive Server Enterprise", "SQL Anywhere", "Sybase IQ"))
			return "0".equals(queryString(conn, "select @@tranchained"));
		return conn.getAutoCommit();
	}

	public static String getOracleCharset(Connection conn)
	{
		return getStringValue(conn, "select value from NLS_DATABASE_PARAMETERS where parameter = ?", "NLS_CHARACTERSET");
	}

	public static String getOracleSortorder(Connection conn)
	{
		return getStringValue(conn, "select value from NLS_DATABASE_PARAMETERS where parameter = ?", "NLS_SORT");
	}

	public static String getDb2Charset(Connection conn)
	{
		return getStringValue(conn, "select value from SYSIBMADM.DBCFG where name = ?", "codeset");
	}

	public static String getDb2Sortorder(Connection conn)
	{
		return getStringValue(conn, "select value from SYSIBMADM.DBCFG where name = ?", "collate_info");
	}

	/**
	 * @return the first column of the first row as text, or null (logged) when the query fails or finds nothing
	 */
	public static String getStringValue(Connection conn, String sql, Object... params)
	{
		try
		{
			return queryString(conn, sql, params);
		}
		catch (SQLException e)
		{
			// The SQL is logged, the parameter values are not.
			_logger.warn("Problems executing '" + sql + "'. Caught: " + e);
			return null;
		}
	}

	/** @return the first column of the first row as trimmed text, or null when there is none */
	public static String queryString(Connection conn, String sql, Object... params)
	throws SQLException
	{
		try (PreparedStatement stmnt = conn.prepareStatement(sql))
		{
			// Parameters bind by position, from 1, in the order given.
			for (int p = 0; p < params.length; p++)
				stmnt.setObject(p + 1, params[p]);
			try (ResultSet rs = stmnt.executeQuery())
			{
				// Only the first row is read; any further rows are ignored. SQL NULL gives null.
				String val = rs.next() ? rs.getString(1) : null;
				return val == null ? null : val.trim();
			}
		}
	}
}
