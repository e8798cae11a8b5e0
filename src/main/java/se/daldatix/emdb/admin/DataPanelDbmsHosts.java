/*
 * Lists DBMS host resources in a table and opens an AddOrChangeDbmsHost dialog to add, change or
 * remove one. Each action builds a dialog with the matching OpType, fills it from the selected row
 * for change and remove, opens it modally, refreshes the panel only when it returns OK, and then
 * disposes it. The query left-joins systems, so a host shows once per system using it, or once
 * with no system, and a constant separator column is shaded gray.
 */
package se.daldatix.emdb.admin;

import java.awt.Color;
import java.awt.Component;

import org.jdesktop.swingx.decorator.ColorHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;

public class DataPanelDbmsHosts extends DataPanelAbstract {
	private static final long serialVersionUID = 1L;

	/**
	 * The name of the data this data panel are presenting.<br>
	 * Could be used when logging/printing information about this data panel.<br>
	 * Could be used in dialogs for indicating the working operation.<br> 
	 */
	public static final String NAME = "DBMS Hosts";

	public DataPanelDbmsHosts(EmdbAdmin owner) {
		super(owner, NAME, true);
	}
	
	public boolean showAddButton() {
		return true;
	}
	
	public boolean showChangeButton() {
		return true;
	}

	public boolean showRemoveButton() {
		return true;
	}
	
	public void actionAdd() {
		AddOrChangeAbstract dialog = new AddOrChangeDbmsHost(_owner.getWindow(), getConnectionProvider(), AddOrChangeAbstract.OpType.INSERT);
		if(dialog.open() == AddOrChangeAbstract.OK) {
			refreshDbRowCount(); // the number of rows in the database has changed
			refreshTableData();
		}
		// open() returns once the dialog is hidden, by Cancel or by a successful OK, so dispose
		// runs on both paths.
		dialog.dispose();
	}

	public void actionChange() {
		AddOrChangeAbstract dialog = new AddOrChangeDbmsHost(_owner.getWindow(), getConnectionProvider(), AddOrChangeAbstract.OpType.UPDATE);
		int vrow 		= getTable().getSelectedRow();
		dialog.setFields( getTable() , vrow);
		if(dialog.open() == AddOrChangeAbstract.OK) {
			// Only the table data is refreshed, because an update leaves the row count unchanged.
			refreshTableData();
		}
		dialog.dispose();
	}

	public void actionRemove() {
		AddOrChangeAbstract dialog 	= new AddOrChangeDbmsHost(_owner.getWindow(), getConnectionProvider(), AddOrChangeAbstract.OpType.DELETE);
		int vrow 					= getTable().getSelectedRow();
		dialog.setFields( getTable() , vrow);
		
		if(dialog.open() == AddOrChangeAbstract.OK) {
			refreshDbRowCount(); // the number of rows in the database has changed
			refreshTableData();
		}
		dialog.dispose();
	}
	
	
	@Override
	protected void init() {
		ResultSetTable rst = getTable();
		rst.addHighlighter( new ColorHighlighter(
				new HighlightPredicate() {
					// Compares model column indexes, so the shading stays on the separator column
					// even after the user moves columns.
					public boolean isHighlighted(Component renderer, ComponentAdapter adapter) {
						// Highlight the 'separator' column
						if(adapter.convertColumnIndexToModel(adapter.column) == adapter.getColumnIndex("separator")) return true;
						
						return false;
					}
				},
				Color.LIGHT_GRAY, null)
				);
		
	}
	
	@Override
	public SqlStatement getTableDataSqlStatement() {
		// The name = expression column aliases and the dbo owner prefix follow the Transact-SQL
		// dialect.
		SqlStatement stmnt = new SqlStatement(SqlStatement.Type.LANGUAGE, "select \n"
				+ "   r.resourceName \n"
				+ "   , r.hostname \n"
				+ "   , r.portNum \n"
				+ "   , r.vendor \n"
				+ "   , r.version \n"
				+ "   , separator = '>>> usage >>>' \n"
				+ "   , usedBySystem  = s.systemName \n"
				+ "from dbo.v_Resources_Dbms r  \n" 
				+ "     left outer join dbo.v_Systems s on (r.resourceName = s.resourceDbms) \n");
	
		return stmnt;

	}
	
}
