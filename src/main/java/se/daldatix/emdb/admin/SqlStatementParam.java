package se.daldatix.emdb.admin;

import java.sql.JDBCType;

/**
 * One parameter of a {@link SqlStatement}: an IN value, an OUT value (set after execution), or an
 * Oracle result-set (cursor) parameter.
 */
public class SqlStatementParam
{
	/**
	 * IN carries a value from creation; OUT and ORACLE_RESULT_SET start with null, which setValue
	 * replaces after execution.
	 */
	public enum Mode { IN, OUT, ORACLE_RESULT_SET };

	/** Oracle's JDBC type for a cursor */
	public static final int ORACLE_CURSOR = -10;

	private String	_name;
	private int		_sqlType;
	private Object	_value;
	private Mode	_mode;

	private SqlStatementParam(String name, int sqlType, Object value, Mode mode)
	{
		_name    = name;
		_sqlType = sqlType;
		_value   = value;
		_mode    = mode;
	}

	public static SqlStatementParam createInParam(String name, int sqlType, Object value)
	{
		return new SqlStatementParam(name, sqlType, value, Mode.IN);
	}

	public static SqlStatementParam createOutParam(String name, int sqlType)
	{
		// The value stays null until setValue stores the result after execution.
		return new SqlStatementParam(name, sqlType, null, Mode.OUT);
	}

	/** An OUT cursor on Oracle; left out of the call on the other products */
	public static SqlStatementParam createOracleResultSetParam(String name)
	{
		return new SqlStatementParam(name, ORACLE_CURSOR, null, Mode.ORACLE_RESULT_SET);
	}

	public String getName()
	{
		return _name;
	}

	public int getSqlType()
	{
		return _sqlType;
	}

	public Object getValue()
	{
		return _value;
	}

	public void setValue(Object value)
	{
		_value = value;
	}

	public Mode getMode()
	{
		return _mode;
	}

	@Override
	public String toString()
	{
		// -10 is not a java.sql.Types value, so JDBCType.valueOf would throw
		// IllegalArgumentException for it. A cursor is therefore named here, not looked up.
		String type = _mode == Mode.ORACLE_RESULT_SET ? "CURSOR" : JDBCType.valueOf(_sqlType).getName();
		// A byte array shows only its length, for example "byte[16]". A String is quoted so that
		// an empty or blank value is visible. null shows as "null".
		String value = _value instanceof byte[] ? "byte[" + ((byte[]) _value).length + "]" : _value instanceof String ? "'" + _value + "'" : String.valueOf(_value);
		return _mode + " " + _name + " " + type + " = " + value;
	}
}
