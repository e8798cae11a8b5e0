/*
 * Tab listing every row of the view v_Resources_App; the true passed to super reloads it when the
 * tab is selected while connected.
 */
package se.daldatix.emdb.admin;

/**
 * Lists the application hosts ('v_Resources_App').
 */
public class DataPanelAppHosts
extends DataPanelAbstract
{
	private static final long serialVersionUID = 1L;

	public static final String NAME = "App Hosts";

	public DataPanelAppHosts(EmdbAdmin owner)
	{
		super(owner, NAME, true);
	}

	@Override
	public SqlStatement getTableDataSqlStatement()
	{
		return new SqlStatement(SqlStatement.Type.PREPARED, "select * from v_Resources_App");
	}
}
