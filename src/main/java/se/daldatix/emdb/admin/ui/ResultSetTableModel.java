package se.daldatix.emdb.admin.ui;

import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * All the rows of a ResultSet, read when the model is created. The column names are the labels.
 */
public class ResultSetTableModel
extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;

	private List<String>	_colNames	= new ArrayList<>();
	private List<String>	_colTypes	= new ArrayList<>();
	private List<String>	_colClasses	= new ArrayList<>();
	private List<Object[]>	_rows		= new ArrayList<>();

	public ResultSetTableModel(ResultSet rs)
	throws SQLException
	{
		ResultSetMetaData md = rs.getMetaData();
		int cols = md.getColumnCount();
		// JDBC columns are numbered from 1 and the row array from 0, hence c + 1 below.
		for (int c = 1; c <= cols; c++)
		{
			// The label, not the name, so a column alias becomes the header.
			_colNames  .add(md.getColumnLabel(c));
			_colTypes  .add(getJdbcTypeName(md.getColumnType(c)) + " (" + md.getColumnTypeName(c) + ")");
			_colClasses.add(md.getColumnClassName(c));
		}

		// Every row is read into memory at once. The ResultSet is not closed here.
		while (rs.next())
		{
			Object[] row = new Object[cols];
			for (int c = 0; c < cols; c++)
				row[c] = rs.getObject(c + 1);
			_rows.add(row);
		}
	}

	private static String getJdbcTypeName(int type)
	{
		try
		{
			// JDBCType.valueOf throws for vendor type numbers; those are shown as the bare number.
			return JDBCType.valueOf(type).getName();
		}
		catch (IllegalArgumentException e)
		{
			return Integer.toString(type);
		}
	}

	@Override
	public int getRowCount()
	{
		return _rows.size();
	}

	@Override
	public int getColumnCount()
	{
		return _colNames.size();
	}

	@Override
	public String getColumnName(int column)
	{
		return _colNames.get(column);
	}

	/** @return the value, or the text "(NULL)" where it is SQL NULL */
	@Override
	public Object getValueAt(int row, int column)
	{
		Object val = _rows.get(row)[column];
		// NULL becomes display text here only; getValueAsString reads the stored value and returns
		// null for it.
		return val == null ? "(NULL)" : val;
	}

	public String getToolTipTextForTableHeader(int column)
	{
		if (column < 0 || column >= getColumnCount())
			return null;
		return "<html>"
			+ "<b>Column:</b> "     + _colNames.get(column)   + "<br>"
			+ "<b>JDBC Type:</b> "  + _colTypes.get(column)   + "<br>"
			+ "<b>Java Class:</b> " + _colClasses.get(column) + "</html>";
	}

	/**
	 * @param caseSensitive not used: the column name is matched ignoring case
	 * @return the value as text, or null where the value is NULL or the row or column is not there
	 */
	public String getValueAsString(int row, String columnName, boolean caseSensitive)
	{
		if (row < 0 || row >= getRowCount())
			return null;
		for (int c = 0; c < getColumnCount(); c++)
		{
			// When labels repeat, the first matching column wins.
			if (_colNames.get(c).equalsIgnoreCase(columnName))
			{
				Object val = _rows.get(row)[c];
				return val == null ? null : val.toString();
			}
		}
		return null;
	}
}
