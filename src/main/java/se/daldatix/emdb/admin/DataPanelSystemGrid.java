/*
 * Tab listing every row of the view v_SystemGrid; the true passed to super reloads it when the tab
 * is selected while connected.
 */
package se.daldatix.emdb.admin;

/**
 * Lists the systems' grid hosts ('v_SystemGrid').
 */
public class DataPanelSystemGrid
extends DataPanelAbstract
{
	private static final long serialVersionUID = 1L;

	public static final String NAME = "System Grid";

	public DataPanelSystemGrid(EmdbAdmin owner)
	{
		super(owner, NAME, true);
	}

	@Override
	public SqlStatement getTableDataSqlStatement()
	{
		return new SqlStatement(SqlStatement.Type.PREPARED, "select * from v_SystemGrid");
	}
}
