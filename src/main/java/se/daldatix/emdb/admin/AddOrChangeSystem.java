/*
 * Edits one row of Systems through four text fields and a picture, using picture widgets and
 * methods from the superclass. setFields fills the fields from the selected row, reads that row's
 * systemId and loads its stored picture. The systemId is the key for update and delete. An update
 * writes the picture only when getPicture returns one, so the SQL text and the parameter list are
 * built under the same condition.
 */
package se.daldatix.emdb.admin;

import java.awt.Window;
import java.sql.Types;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import se.daldatix.emdb.admin.ui.GTable;
import se.daldatix.emdb.admin.ui.ResultSetTableModel;
import se.daldatix.emdb.admin.utils.StringUtil;

/**
 * Adds, changes or removes a system ('Systems'), with its picture.
 */
public class AddOrChangeSystem extends AddOrChangeAbstract {
	private static final long serialVersionUID = 1L;

	/**
	 * Column names for the four text fields only; systemId is read apart because it has no field.
	 */
	private static final String[] COLUMNS = { "systemName", "description", "resourceApp", "resourceDbms" };

	private JTextField _systemName_txt		= new JTextField(30);
	private JTextField _description_txt		= new JTextField(30);
	private JTextField _resourceApp_txt		= new JTextField(30);
	private JTextField _resourceDbms_txt	= new JTextField(30);

	/** The id of the system to change or remove */
	private Integer _systemId = null;

	/**
	 * The text fields are set only after super(...) returns, so init() follows it.
	 */
	public AddOrChangeSystem(Window owner, ConnectionProvider connProvider, OpType opType) {
		super("System", owner, connProvider, opType);
		init();
	}

	@Override
	public JPanel createPanel() {
		// Three layout columns: label, field and the picture button. The text fields span the
		// second and third columns.
		JPanel panel = new JPanel(new MigLayout("insets 0 0 0 0", "[][grow, fill][]", ""));
		String[] labels = { "System name", "Description", "App resource", "DBMS resource" };
		JTextField[] fields = { _systemName_txt, _description_txt, _resourceApp_txt, _resourceDbms_txt };
		for(int f = 0; f < fields.length; f++) {
			panel.add(new JLabel(labels[f]), "");
			panel.add(fields[f], "span, wrap");
			// For a delete the fields are read-only.
			fields[f].setEditable(!isDelete());
		}
		// The picture label, text and button share one row, and the image label goes on the next
		// row after skipping the label column.
		panel.add(_picture_lbl, "");
		panel.add(_picture_txt, "");
		panel.add(_picture_but, "wrap");
		panel.add(_picture_ilbl, "skip, span, wrap");

		validateOnEdit(fields);
		return panel;
	}

	@Override
	public void setFields(GTable table, int vrow) {
		// mrow is a model row, because it is used below with the table's model. A negative value
		// ends the method.
		int mrow = setFields(table, vrow, COLUMNS, _systemName_txt, _description_txt, _resourceApp_txt, _resourceDbms_txt);
		if(mrow < 0) return;

		// The id comes back as text and is parsed; an empty or non-numeric value would throw
		// NumberFormatException.
		_systemId = Integer.valueOf(((ResultSetTableModel) table.getModel()).getValueAsString(mrow, "systemId", false));
		loadImage(getImageFromDb("getSystemPicture", "systemId", _systemId));
	}

	@Override
	public String getProblemText() {
		if(StringUtil.isNullOrBlank(_systemName_txt.getText())) return "The system name must be given.";
		return null;
	}

	/** Adds the four text columns' values, in the order of {@link #COLUMNS} */
	private void addValueParams(SqlStatement stmnt) {
		stmnt.addParam(SqlStatementParam.createInParam("systemName",   Types.VARCHAR, getStringValue(_systemName_txt)));
		stmnt.addParam(SqlStatementParam.createInParam("description",  Types.VARCHAR, getStringValue(_description_txt)));
		stmnt.addParam(SqlStatementParam.createInParam("resourceApp",  Types.VARCHAR, getStringValue(_resourceApp_txt)));
		stmnt.addParam(SqlStatementParam.createInParam("resourceDbms", Types.VARCHAR, getStringValue(_resourceDbms_txt)));
	}

	@Override
	public boolean doInsert() {
		SqlStatement stmnt = new SqlStatement(SqlStatement.Type.PREPARED,
				"insert into Systems (systemName, description, resourceApp, resourceDbms, picture) values (?, ?, ?, ?, ?)");
		addValueParams(stmnt);
		// Bound fifth, as VARBINARY, for the picture column.
		stmnt.addParam(SqlStatementParam.createInParam("picture", Types.VARBINARY, getPicture()));
		return executeChange(stmnt);
	}

	/** Without a newly loaded picture the stored one is kept */
	@Override
	public boolean doUpdate() {
		// With a new picture the SQL ends "resourceDbms = ?, picture = ? where systemId = ?",
		// which takes six parameters; without one it takes five.
		SqlStatement stmnt = new SqlStatement(SqlStatement.Type.PREPARED,
				"update Systems set systemName = ?, description = ?, resourceApp = ?, resourceDbms = ?"
				+ (getPicture() != null ? ", picture = ?" : "") + " where systemId = ?");
		addValueParams(stmnt);
		// Uses the same test as the SQL text, so the number of parameters matches the number of
		// '?'.
		if(getPicture() != null) stmnt.addParam(SqlStatementParam.createInParam("picture", Types.VARBINARY, getPicture()));
		stmnt.addParam(SqlStatementParam.createInParam("systemId", Types.INTEGER, _systemId));
		return executeChange(stmnt);
	}

	@Override
	public boolean doDelete() {
		// Deletes by the systemId read in setFields.
		SqlStatement stmnt = new SqlStatement(SqlStatement.Type.PREPARED, "delete from Systems where systemId = ?");
		stmnt.addParam(SqlStatementParam.createInParam("systemId", Types.INTEGER, _systemId));
		return executeChange(stmnt);
	}
}
