package tsqlstub;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the Transact-SQL server that EMDB Admin is written for; no such server runs here.
 * <p>
 * A JDBC driver for URLs <code>jdbc:tsql:&lt;rest&gt;</code>: it opens the embedded H2 database
 * <code>jdbc:h2:&lt;rest&gt;</code> in MSSQLServer mode, puts the session in schema <code>dbo</code>,
 * and rewrites the Transact-SQL select-list item <code>name = expression</code> at the top level
 * of the SQL text it is handed into <code>expression AS name</code>. Everything else goes to H2
 * as it is, and the product name reported stays H2's.
 */
public class TsqlDriver
implements Driver
{
	public static final String URL_PREFIX = "jdbc:tsql:";
	private static final String H2_SETTINGS = ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE";

	/** Methods whose first String argument is SQL text */
	private static final Set<String> SQL_METHODS = Set.of("execute", "executeQuery", "prepareStatement", "prepareCall");
	/** Words that end a select list at the top level */
	private static final Set<String> LIST_END = Set.of("from", "into", "where", "union", "except", "intersect", "group", "order", "having");
	/** name = expression, the name plain or quoted, the '=' not part of a comparison */
	private static final Pattern ALIAS_ITEM = Pattern.compile("(\\s*)(\\w+|\\[[^\\]]*\\]|\"[^\"]*\")\\s*=(?![=<>])\\s*(.*?)(\\s*)", Pattern.DOTALL);

	static
	{
		try
		{
			DriverManager.registerDriver(new TsqlDriver());
		}
		catch (SQLException e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public boolean acceptsURL(String url)
	{
		return url != null && url.startsWith(URL_PREFIX);
	}

	@Override
	public Connection connect(String url, Properties info)
	throws SQLException
	{
		if ( ! acceptsURL(url) )
			return null;

		Connection conn = new org.h2.Driver().connect("jdbc:h2:" + url.substring(URL_PREFIX.length()) + H2_SETTINGS, info);
		try (Statement stmnt = conn.createStatement())
		{
			stmnt.execute("CREATE SCHEMA IF NOT EXISTS dbo");
			stmnt.execute("SET SCHEMA dbo");
		}
		return (Connection) wrap(Connection.class, conn);
	}

	/** A proxy that rewrites the SQL text handed to the target, and wraps the Statements it creates */
	private static Object wrap(Class<?> iface, Object target)
	{
		return Proxy.newProxyInstance(TsqlDriver.class.getClassLoader(), new Class<?>[] { iface }, (proxy, method, args) ->
		{
			if (args != null && args.length > 0 && args[0] instanceof String && SQL_METHODS.contains(method.getName()))
				args[0] = rewrite((String) args[0]);
			try
			{
				Object ret = method.invoke(target, args);
				if ("createStatement".equals(method.getName()))
					return wrap(Statement.class, ret);
				return ret;
			}
			catch (InvocationTargetException e)
			{
				throw e.getCause();
			}
		});
	}

	/** Rewrites every top-level select-list item 'name = expression' into 'expression AS name' */
	public static String rewrite(String sql)
	{
		List<int[]> items = new ArrayList<>();
		// Only items at parenthesis depth 0 are rewritten, so a 'name = expression' item inside a
		// subquery reaches H2 unchanged, while Transact-SQL accepts that form in nested select
		// lists as well.
		int depth = 0;
		int itemStart = -1;
		int len = sql.length();
		for (int i = 0; i < len; i++)
		{
			char c = sql.charAt(i);
			int skipTo = -2;
			if      (c == '\'' || c == '"') skipTo = sql.indexOf(c, i + 1);
			else if (c == '[')              skipTo = sql.indexOf(']', i + 1);
			else if (sql.startsWith("--", i)) skipTo = sql.indexOf('\n', i);
			else if (sql.startsWith("/*", i)) skipTo = sql.indexOf("*/", i + 2) + 1;

			if (skipTo != -2)
				i = skipTo < 0 ? len : skipTo;
			else if (c == '(')
				depth++;
			else if (c == ')')
				depth--;
			else if (depth == 0 && c == ',' && itemStart >= 0)
			{
				items.add(new int[] { itemStart, i });
				itemStart = i + 1;
			}
			else if (depth == 0 && Character.isLetter(c) && (i == 0 || ! isWordChar(sql.charAt(i - 1))))
			{
				int end = i;
				while (end < len && isWordChar(sql.charAt(end)))
					end++;
				String word = sql.substring(i, end).toLowerCase();
				if (itemStart >= 0 && LIST_END.contains(word))
				{
					items.add(new int[] { itemStart, i });
					itemStart = -1;
				}
				if ("select".equals(word))
					itemStart = end;
				i = end - 1;
			}
		}
		if (itemStart >= 0)
			items.add(new int[] { itemStart, len });

		// replace from the end, so the offsets of earlier items stay valid
		StringBuilder sb = new StringBuilder(sql);
		for (int k = items.size() - 1; k >= 0; k--)
		{
			int[] item = items.get(k);
			Matcher m = ALIAS_ITEM.matcher(sql.substring(item[0], item[1]));
			if (m.matches())
				sb.replace(item[0], item[1], m.group(1) + m.group(3) + " AS " + m.group(2) + m.group(4));
		}
		return sb.toString();
	}

	private static boolean isWordChar(char c)
	{
		return Character.isLetterOrDigit(c) || c == '_' || c == '@' || c == '#' || c == '$';
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
	{
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion()
	{
		return 1;
	}

	@Override
	public int getMinorVersion()
	{
		return 0;
	}

	@Override
	public boolean jdbcCompliant()
	{
		return false;
	}

	@Override
	public Logger getParentLogger()
	throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}
}
