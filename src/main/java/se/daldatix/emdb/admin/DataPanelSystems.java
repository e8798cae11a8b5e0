package se.daldatix.emdb.admin;

//=====================================================================
/**
 * This displays a JTable for the 'v_Systems' view.
 */
public class DataPanelSystems
extends DataPanelAbstract
{

	private static final long serialVersionUID = 1L;

	public static final String NAME = "Systems";

	public DataPanelSystems(EmdbAdmin owner)
	{
		super(owner, NAME, true);
	}

	@Override
	public boolean showAddButton()
	{
		return true;
	}
	
	@Override
	public boolean showChangeButton()
	{
		return true;
	}
	
	@Override
	public boolean showRemoveButton()
	{
		return true;
	}

	@Override
	public boolean showTableToolTipCheckbox()
	{
		return true;
	}
	
	/**
	 * A dialog result of OK means the user confirmed. Only then are the row count and table data
	 * refreshed. The dialog is disposed on every path.
	 */
	@Override
	public void actionAdd()
	{
		AddOrChangeAbstract dialog = new AddOrChangeSystem(_owner.getWindow(), getConnectionProvider(), AddOrChangeAbstract.OpType.INSERT);
		if (dialog.open() == AddOrChangeAbstract.OK)
		{
			refreshDbRowCount();
			refreshTableData();
		}

		dialog.dispose();
	}

	@Override
	public void actionChange()
	{
		AddOrChangeAbstract dialog = new AddOrChangeSystem(_owner.getWindow(), getConnectionProvider(), AddOrChangeAbstract.OpType.UPDATE);

		// getSelectedRow returns a view index, or -1 when nothing is selected. It is passed to
		// setFields as is.
		int vrow = getTable().getSelectedRow();
		dialog.setFields(getTable(), vrow);

		if (dialog.open() == AddOrChangeAbstract.OK)
		{
			// No new rows, so don't update db-rowcount
			refreshTableData();
		}
		
		dialog.dispose();
	}

	@Override
	public void actionRemove()
	{
		AddOrChangeAbstract dialog = new AddOrChangeSystem(_owner.getWindow(), getConnectionProvider(), AddOrChangeAbstract.OpType.DELETE);
		int vrow = getTable().getSelectedRow();
		dialog.setFields(getTable(), vrow);

		if (dialog.open() == AddOrChangeAbstract.OK)
		{
			// A removed row changes the count, so the count is refreshed as well as the data.
			refreshDbRowCount();
			refreshTableData();
		}

		dialog.dispose();
	}

	@Override
	public SqlStatement getTableDataSqlStatement()
	{
		// -----------------------------------------------------------
		// Filter variables, not used yet
		// -----------------------------------------------------------
		String fname = null;
		String lname = null;
		Integer pictureType = null;

		// -----------------------------------------------------------
		// Select all rows from the view
		// -----------------------------------------------------------
		SqlStatement stmnt = new SqlStatement(SqlStatement.Type.PREPARED, "select * from v_Systems");

		return stmnt;
	}

}
