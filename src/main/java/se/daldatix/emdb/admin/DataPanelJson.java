/*
 * Shows, in a syntax-highlighted editor, the JSON text that a stored procedure returns for the
 * current view version. actionRefresh gets the callable statement from getTableDataSqlStatement
 * and runs it with a progress display. It then joins the first column of every row of the first
 * result set, formats the joined text and puts it in the editor. The add, change and remove
 * buttons are turned off, and any failure, including an empty result, ends in an error dialog.
 */
package se.daldatix.emdb.admin;

import java.sql.Types;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;

import se.daldatix.emdb.admin.ui.ResultSetTableModel;
import se.daldatix.emdb.admin.utils.JsonUtils;

public class DataPanelJson extends DataPanelAbstract {

	private static final long	serialVersionUID		= 1L;

	public static final String	NAME					= "JSON Output";

	// ----------------------------------------
	// Display/GUI variables
	// ----------------------------------------
	private RSyntaxTextArea		_json_txt;
	private RTextScrollPane		_json_scr;

	public DataPanelJson(EmdbAdmin owner)
	{
		super(owner, NAME, true);
		localInit();
	}

	private void localInit()
	{
		// ------------------------------------------------------------------
		// Init GUI Components
		// ------------------------------------------------------------------
		_json_txt = new RSyntaxTextArea();
		// JSON highlighting plus code folding lets objects and arrays in long output be collapsed.
		_json_txt.setSyntaxEditingStyle("text/json");
		_json_txt.setCodeFoldingEnabled(true);

		_json_scr = new RTextScrollPane(_json_txt);

		// ------------------------------------------------------------------
		// Now, position the components
		// ------------------------------------------------------------------
		add(_json_scr, "grow, push");
	}

	/**
	 * No row-editing buttons are offered; this panel only shows text.
	 */
	@Override
	public boolean showAddButton()
	{
		return false;
	}

	@Override
	public boolean showChangeButton()
	{
		return false;
	}

	@Override
	public boolean showRemoveButton()
	{
		return false;
	}

	@Override
	public SqlStatement getTableDataSqlStatement()
	{
		// The two placeholders are bound in the order the parameters are added below: status
		// first, then version.
		SqlStatement stmnt = new SqlStatement(SqlStatement.Type.CALLABLE, "{call getGridCfgAsJson(?, ?)}");

		// Parameter: String 'inStatus':
		stmnt.addParam(SqlStatementParam.createInParam("inStatus", Types.VARCHAR, "P"));

		// Parameter: integer 'version':
		stmnt.addParam(SqlStatementParam.createInParam("version", Types.INTEGER, EmdbAdmin.getCurrentViewVersion()));

		return stmnt;
	}

	@Override
	public void actionRefresh()
	{
		// ------------------------------------------------------------------
		// Get and setup the SQL Statement for the DB
		// ------------------------------------------------------------------
		SqlStatement sqlStmnt = getTableDataSqlStatement();

		try
		{
			// ------------------------------------------------------------------
			// Execute the stored procedure
			// ------------------------------------------------------------------
			sqlStmnt.executeWithGuiProgress(getConnectionProvider(), getOwner());

			// ------------------------------------------------------------------
			// No ResultSet is an error
			// ------------------------------------------------------------------
			int rsCount = sqlStmnt.getResultSetCount();
			if (rsCount == 0)
				throw new Exception("No ResultSet was produced by the SQL Statement.");

			// ----------------------------
			// Get table model, and concatenate the JSON rows
			// ----------------------------
			ResultSetTableModel rstm = sqlStmnt.getResultSet(0);
			StringBuilder jsonContent = new StringBuilder();
			// Rows are joined with no separator, so JSON split over rows is rebuilt exactly: rows
			// '{"a":' and '1}' become '{"a":1}' before formatting.
			for (int r = 0; r < rstm.getRowCount(); r++)
			{
				jsonContent.append(rstm.getValueAt(r, 0));
			}
			_json_txt.setText(JsonUtils.format(jsonContent.toString()));
			// Moves the view back to the top of the new text.
			_json_txt.setCaretPosition(0);

			// ------------------------------------------------------------------
			// Show warning messages from the DB
			// ------------------------------------------------------------------
			SqlStatement.showWarningMessages(getConnectionProvider(), getOwner(), "Warning messages from db for: " + getName());
		}
		catch (Throwable ex)
		{
			// Catches Throwable, so the explicit no-result-set exception and any runtime error
			// land in the same dialog.
			SqlStatement.showErrorMessage(ex, sqlStmnt, _owner.getWindow(), "Getting " + getName() + " information <b>failed.</b>");
		}

	}
}
