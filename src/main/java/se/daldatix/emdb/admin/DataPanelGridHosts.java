/*
 * Tab listing every row of the view v_Resources_Grid; the true passed to super reloads it when the
 * tab is selected while connected.
 */
package se.daldatix.emdb.admin;

/**
 * Lists the grid hosts ('v_Resources_Grid').
 */
public class DataPanelGridHosts
extends DataPanelAbstract
{
	private static final long serialVersionUID = 1L;

	public static final String NAME = "Grid Hosts";

	public DataPanelGridHosts(EmdbAdmin owner)
	{
		super(owner, NAME, true);
	}

	@Override
	public SqlStatement getTableDataSqlStatement()
	{
		return new SqlStatement(SqlStatement.Type.PREPARED, "select * from v_Resources_Grid");
	}
}
