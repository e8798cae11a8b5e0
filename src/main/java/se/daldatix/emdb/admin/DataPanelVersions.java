/*
 * Tab listing the Versions table, reloaded on tab selection while connected. Its only action
 * button, Change, passes the selected row's versionId to the owner's setViewVersion.
 */
package se.daldatix.emdb.admin;

import se.daldatix.emdb.admin.ui.ResultSetTableModel;

/**
 * Lists the versions ('Versions'). Change makes the selected version the current view version.
 */
public class DataPanelVersions
extends DataPanelAbstract
{
	private static final long serialVersionUID = 1L;

	public static final String NAME = "Versions";

	public DataPanelVersions(EmdbAdmin owner)
	{
		super(owner, NAME, true);
	}

	@Override
	public boolean showChangeButton()
	{
		return true;
	}

	@Override
	public void actionChange()
	{
		int vrow = getTable().getSelectedRow();
		if (vrow < 0)
			return;

		ResultSetTableModel model = (ResultSetTableModel) getTable().getModel();
		// The view row is converted to a model row because sorting can reorder the view. The id
		// text is parsed as an int.
		_owner.setViewVersion(Integer.parseInt(model.getValueAsString(getTable().convertRowIndexToModel(vrow), "versionId", false)));
	}

	@Override
	public SqlStatement getTableDataSqlStatement()
	{
		return new SqlStatement(SqlStatement.Type.PREPARED, "select * from Versions");
	}
}
