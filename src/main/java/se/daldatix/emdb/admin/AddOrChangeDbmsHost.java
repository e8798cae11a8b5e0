/*
 * Edits one row of Resources_Dbms through five text fields that follow the order of COLUMNS.
 * setFields copies the selected table row into the fields and keeps its resource name. Update and
 * delete use that kept name as the key, so a row whose name was edited is still found.
 * getProblemText checks the name and the port, and doInsert, doUpdate and doDelete each build a
 * prepared statement and hand it to executeChange.
 */
package se.daldatix.emdb.admin;

import java.awt.Window;
import java.sql.Types;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import se.daldatix.emdb.admin.ui.GTable;
import se.daldatix.emdb.admin.utils.StringUtil;

/**
 * Adds, changes or removes a DBMS host ('Resources_Dbms').
 */
public class AddOrChangeDbmsHost extends AddOrChangeAbstract {
	private static final long serialVersionUID = 1L;

	/**
	 * Table column names, given to setFields in the same order as the text fields it fills.
	 */
	private static final String[] COLUMNS = { "resourceName", "hostname", "portNum", "vendor", "version" };

	private JTextField _resourceName_txt	= new JTextField(30);
	private JTextField _hostname_txt		= new JTextField(30);
	private JTextField _portNum_txt			= new JTextField(8);
	private JTextField _vendor_txt			= new JTextField(30);
	private JTextField _version_txt			= new JTextField(30);

	/** The resource name of the row to change or remove */
	private String _origResourceName = null;

	/**
	 * The text fields get their values only after super(...) returns, so init() comes after it and
	 * anything it reaches in this class sees them set.
	 */
	public AddOrChangeDbmsHost(Window owner, ConnectionProvider connProvider, OpType opType) {
		super("DBMS host", owner, connProvider, opType);
		init();
	}

	@Override
	public JPanel createPanel() {
		// Two layout columns: the labels, then the fields, which grow and fill the width.
		JPanel panel = new JPanel(new MigLayout("insets 0 0 0 0", "[][grow, fill]", ""));
		String[] labels = { "Resource name", "Host name", "Port", "Vendor", "Version" };
		JTextField[] fields = { _resourceName_txt, _hostname_txt, _portNum_txt, _vendor_txt, _version_txt };
		for(int f = 0; f < fields.length; f++) {
			panel.add(new JLabel(labels[f]), "");
			panel.add(fields[f], "wrap");
			// For a delete the fields are read-only, so the loaded values can only be confirmed.
			fields[f].setEditable(!isDelete());
		}
		validateOnEdit(fields);
		return panel;
	}

	@Override
	public void setFields(GTable table, int vrow) {
		// A negative result ends the method before the original name is kept.
		if(setFields(table, vrow, COLUMNS, _resourceName_txt, _hostname_txt, _portNum_txt, _vendor_txt, _version_txt) < 0) return;
		// Kept apart from the field because the user may edit the name; doUpdate and doDelete find
		// the row by this value.
		_origResourceName = _resourceName_txt.getText();
	}

	@Override
	public String getProblemText() {
		if(StringUtil.isNullOrBlank(_resourceName_txt.getText())) return "The resource name must be given.";
		// A blank port is allowed. Otherwise only 1 to 9 digits pass: "5000" passes, while "-1"
		// and "50.0" fail. Nine digits keep the value at most 999999999, inside the int range.
		if(!StringUtil.isNullOrBlank(_portNum_txt.getText()) && !_portNum_txt.getText().matches("\\d{1,9}")) return "The port must be a whole number.";
		return null;
	}

	/** Adds the five columns' values, in the order of {@link #COLUMNS} */
	private void addValueParams(SqlStatement stmnt) {
		stmnt.addParam(SqlStatementParam.createInParam("resourceName", Types.VARCHAR, getStringValue(_resourceName_txt)));
		stmnt.addParam(SqlStatementParam.createInParam("hostname",     Types.VARCHAR, getStringValue(_hostname_txt)));
		stmnt.addParam(SqlStatementParam.createInParam("portNum",      Types.INTEGER, getIntegerValue(_portNum_txt)));
		stmnt.addParam(SqlStatementParam.createInParam("vendor",       Types.VARCHAR, getStringValue(_vendor_txt)));
		stmnt.addParam(SqlStatementParam.createInParam("version",      Types.VARCHAR, getStringValue(_version_txt)));
	}

	@Override
	public boolean doInsert() {
		SqlStatement stmnt = new SqlStatement(SqlStatement.Type.PREPARED,
				"insert into Resources_Dbms (resourceName, hostname, portNum, vendor, version) values (?, ?, ?, ?, ?)");
		addValueParams(stmnt);
		return executeChange(stmnt);
	}

	@Override
	public boolean doUpdate() {
		SqlStatement stmnt = new SqlStatement(SqlStatement.Type.PREPARED,
				"update Resources_Dbms set resourceName = ?, hostname = ?, portNum = ?, vendor = ?, version = ? where resourceName = ?");
		addValueParams(stmnt);
		// Bound last, matching the where clause's '?' after the five values from addValueParams.
		stmnt.addParam(SqlStatementParam.createInParam("origResourceName", Types.VARCHAR, _origResourceName));
		return executeChange(stmnt);
	}

	@Override
	public boolean doDelete() {
		// Deletes by the name as loaded, not by what the field now holds.
		SqlStatement stmnt = new SqlStatement(SqlStatement.Type.PREPARED, "delete from Resources_Dbms where resourceName = ?");
		stmnt.addParam(SqlStatementParam.createInParam("resourceName", Types.VARCHAR, _origResourceName));
		return executeChange(stmnt);
	}
}
