package se.daldatix.emdb.admin;

import java.awt.Window;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

import se.daldatix.emdb.admin.ui.ResultSetTableModel;

/**
 * A tab's panel: a row of buttons (Refresh, and Add, Change, Remove where the subclass shows them)
 * and the table that {@link #getTableDataSqlStatement()} loads. Subclasses add to the panel with
 * MigLayout constraints.
 */
public abstract class DataPanelAbstract
extends JPanel
{
	private static final long	serialVersionUID	= 1L;
	private static Logger		_logger				= Logger.getLogger(DataPanelAbstract.class);

	/** The table the row count is read from: the first one after 'from' in the table data SQL */
	private static final Pattern FROM_TABLE = Pattern.compile("(?is)\\bfrom\\s+([\\w.]+)");

	protected EmdbAdmin		_owner					= null;
	/** Selecting the tab reloads the panel */
	private boolean			_refreshOnTabSelected	= false;

	private JButton			_refresh_but			= new JButton("Refresh");
	private JButton			_add_but				= new JButton("Add...");
	private JButton			_change_but				= new JButton("Change...");
	private JButton			_remove_but				= new JButton("Remove...");
	private JCheckBox		_tableToolTip_chk		= new JCheckBox("Table tooltips", false);
	private JLabel			_dbRowCount_lbl			= new JLabel();

	/** Created, and added below the buttons, by the first call to getTable() */
	private ResultSetTable	_table					= null;

	/**
	 * @param refreshOnTabSelected selecting the tab reloads the panel (while connected)
	 */
	public DataPanelAbstract(EmdbAdmin owner, String name, boolean refreshOnTabSelected)
	{
		// The show*Button() methods are called from this constructor, before a subclass's own
		// fields are set, so overrides must not depend on them.
		super(new MigLayout("insets 3 3 3 3", "", ""));
		_owner = owner;
		_refreshOnTabSelected = refreshOnTabSelected;
		setName(name);

		JPanel buttons = new JPanel(new MigLayout("insets 0 0 0 0", "", ""));
		buttons.add(_refresh_but, "");
		if (showAddButton())    buttons.add(_add_but, "");
		if (showChangeButton()) buttons.add(_change_but, "");
		if (showRemoveButton()) buttons.add(_remove_but, "");
		if (showTableToolTipCheckbox()) buttons.add(_tableToolTip_chk, "gapleft 15");
		buttons.add(_dbRowCount_lbl, "gapleft 15");
		add(buttons, "growx, pushx, wrap");

		_refresh_but.addActionListener(e -> actionRefresh());
		_add_but    .addActionListener(e -> actionAdd());
		_change_but .addActionListener(e -> actionChange());
		_remove_but .addActionListener(e -> actionRemove());

		// The buttons stay off until onConnect().
		setButtonsEnabled(false);
	}

	private void setButtonsEnabled(boolean enabled)
	{
		_refresh_but.setEnabled(enabled);
		_add_but    .setEnabled(enabled);
		_change_but .setEnabled(enabled);
		_remove_but .setEnabled(enabled);
	}

	/** The owner's window */
	public Window getOwner()
	{
		return _owner.getWindow();
	}

	public ConnectionProvider getConnectionProvider()
	{
		return _owner;
	}

	public boolean showAddButton()            { return false; }
	public boolean showChangeButton()         { return false; }
	public boolean showRemoveButton()         { return false; }
	public boolean showTableToolTipCheckbox() { return false; }

	public void actionAdd()    {}
	public void actionChange() {}
	public void actionRemove() {}

	/** Refreshes the row count and the table */
	public void actionRefresh()
	{
		refreshDbRowCount();
		refreshTableData();
	}

	/** @return the statement that loads the table */
	public abstract SqlStatement getTableDataSqlStatement();

	/** A hook, called once the table exists */
	protected void init()
	{
	}

	/** @return the table, in a scroll pane below the buttons */
	public ResultSetTable getTable()
	{
		// _table is assigned before init() runs, so init() may call getTable() without creating a
		// second table.
		if (_table == null)
		{
			_table = new ResultSetTable(this);
			add(new JScrollPane(_table), "grow, push");
			revalidate();
			init();
		}
		return _table;
	}

	/** Loads the table from {@link #getTableDataSqlStatement()} */
	public void refreshTableData()
	{
		SqlStatement stmnt = getTableDataSqlStatement();
		try
		{
			// The modal progress dialog blocks until the statement is done.
			stmnt.executeWithGuiProgress(getConnectionProvider(), getOwner());
			if (stmnt.getResultSetCount() > 0)
				getTable().setModel(stmnt.getResultSet(0));
			getTable().packAll();

			SqlStatement.showWarningMessages(getConnectionProvider(), getOwner(), "Warning messages from db for: " + getName());
		}
		catch (Throwable ex)
		{
			// Throwable is caught, so errors are shown here too, not only SQL failures.
			SqlStatement.showErrorMessage(ex, stmnt, getOwner(), "Getting " + getName() + " information <b>failed.</b>");
		}
	}

	/** Sets the label with the number of rows the database holds for the panel */
	public void refreshDbRowCount()
	{
		Matcher m = FROM_TABLE.matcher(getTableDataSqlStatement().getSql());
		// Without a 'from' the label keeps its old text.
		if ( ! m.find() )
			return;

		try
		{
			// A table name cannot be a bound parameter, so it is concatenated into a LANGUAGE
			// statement.
			SqlStatement stmnt = new SqlStatement(SqlStatement.Type.LANGUAGE, "select count(*) from " + m.group(1));
			// With a null owner, warnings are only collected in the provider.
			stmnt.execute(getConnectionProvider(), null);
			// The count is the first column of the first row.
			_dbRowCount_lbl.setText("Rows in database: " + stmnt.getResultSet(0).getValueAt(0, 0));
		}
		catch (Exception ex)
		{
			_logger.warn("Problems getting the row count for " + getName() + ". Caught: " + ex);
			_dbRowCount_lbl.setText("");
		}
	}

	/** @return the cell's value while the tooltip check box is ticked, else null */
	public String getTableToolTipText(ResultSetTableModel model, int mrow, int mcol)
	{
		if ( ! _tableToolTip_chk.isSelected() )
			return null;
		Object val = model.getValueAt(mrow, mcol);
		return val == null ? null : val.toString();
	}

	public void onConnect()
	{
		setButtonsEnabled(true);
	}

	/** Empties the table */
	public void onDisconnect()
	{
		setButtonsEnabled(false);
		_dbRowCount_lbl.setText("");
		if (_table != null)
			_table.setModel(new DefaultTableModel());
	}

	/** Reloads the panel while connected */
	public void onTabSelected()
	{
		// Only panels built with refreshOnTabSelected reload, and only while connected.
		if (_refreshOnTabSelected && _owner.isConnected())
			actionRefresh();
	}
}
