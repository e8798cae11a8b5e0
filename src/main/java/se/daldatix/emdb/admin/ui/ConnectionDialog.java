/*
 * Collects a JDBC URL, username and password in a modal dialog and opens a connection through
 * DriverManager when OK is pressed. A successful connect stores the connection, sets the type to
 * CONN_TYPE_JDBC and hides the dialog, so the caller's setVisible(true) returns; a failure shows
 * the SQL messages and leaves the dialog open for another try. After the dialog closes, the caller
 * checks getConnectionType and then reads the connection, user, URL and metadata, which all come
 * from the stored connection.
 */
package se.daldatix.emdb.admin.ui;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

import se.daldatix.emdb.admin.SqlStatement;
import se.daldatix.emdb.admin.utils.DbUtils;
import se.daldatix.emdb.admin.utils.SwingUtils;

/**
 * Modal dialog that connects to a database through JDBC. A failing connect shows the error and
 * keeps the dialog open; Cancel leaves the connection type at 0.
 */
public class ConnectionDialog
extends JDialog
{
	private static final long	serialVersionUID	= 1L;
	private static Logger		_logger				= Logger.getLogger(ConnectionDialog.class);

	public static final int		CONN_TYPE_NONE		= 0;
	public static final int		CONN_TYPE_JDBC		= 1;

	private JTextField		_url_txt		= new JTextField(40);
	private JTextField		_user_txt		= new JTextField(20);
	private JPasswordField	_passwd_txt		= new JPasswordField(20);
	private JButton			_ok_but			= new JButton("OK");
	private JButton			_cancel_but		= new JButton("Cancel");

	private int				_connType		= CONN_TYPE_NONE;
	private Connection		_conn			= null;

	public ConnectionDialog(JFrame owner)
	{
		// The true makes the dialog modal, so setVisible(true) blocks the caller until connect()
		// or Cancel hides it.
		super(owner, "Connect", true);

		setLayout(new MigLayout("", "[][grow, fill]", ""));
		add(new JLabel("JDBC URL"), "");
		add(_url_txt, "wrap");
		add(new JLabel("Username"), "");
		add(_user_txt, "wrap");
		add(new JLabel("Password"), "");
		add(_passwd_txt, "wrap 15");
		add(_ok_but, "span, split, tag ok");
		add(_cancel_but, "tag cancel");

		_ok_but.addActionListener(e -> connect());
		_cancel_but.addActionListener(e -> setVisible(false));
		// Enter in any field presses OK, so it also runs connect().
		getRootPane().setDefaultButton(_ok_but);

		pack();
		setLocationRelativeTo(owner);
	}

	private void connect()
	{
		try
		{
			// Only the URL is trimmed; user and password are passed exactly as typed.
			_conn = DriverManager.getConnection(_url_txt.getText().trim(), _user_txt.getText(), new String(_passwd_txt.getPassword()));
			// Reached only when getConnection returned, so a failed attempt leaves both _conn and
			// the type unchanged.
			_connType = CONN_TYPE_JDBC;
			setVisible(false);
		}
		catch (SQLException ex)
		{
			// The dialog stays visible, so the user can correct the fields and press OK again.
			SwingUtils.showErrorMessage(this, "Connect failed",
				"<html>Connecting to <b>" + _url_txt.getText() + "</b> failed.<br><br>" + SqlStatement.getSqlMessages(ex, "<br>") + "</html>", ex);
		}
	}

	/** @return 0 when no connection was made, else a positive number */
	public int getConnectionType()
	{
		return _connType;
	}

	public Connection getConnection()
	{
		return _conn;
	}

	public String getUsername()
	{
		return _user_txt.getText();
	}

	public String getUrl()
	{
		return _url_txt.getText().trim();
	}

	/** One value from the connection's metadata */
	private interface MetaDataValue
	{
		String get(DatabaseMetaData md) throws SQLException;
	}

	/**
	 * A SQLException is logged and gives null; _conn must already be set, since getMetaData is
	 * called on it with no check.
	 */
	private String getMetaData(MetaDataValue value)
	{
		try
		{
			return value.get(_conn.getMetaData());
		}
		catch (SQLException e)
		{
			_logger.warn("Problems reading the metadata of the connection. Caught: " + e);
			return null;
		}
	}

	public String getDriverName()
	{
		return getMetaData(DatabaseMetaData::getDriverName);
	}

	public String getDriverVersion()
	{
		return getMetaData(DatabaseMetaData::getDriverVersion);
	}

	public String getDatabaseProductName()
	{
		return getMetaData(DatabaseMetaData::getDatabaseProductName);
	}

	public String getDatabaseProductVersion()
	{
		return getMetaData(DatabaseMetaData::getDatabaseProductVersion);
	}

	/**
	 * Matching is exact, and a null product name from failed metadata gives false.
	 */
	public boolean isDatabaseProduct(String productName)
	{
		return DbUtils.isProductName(getDatabaseProductName(), productName);
	}

	/** @return @@servername on the Transact-SQL products, else null */
	public String getDatabaseServerName()
	{
		// Only these four exact product names run the query; a null product name also gives null.
		if ( ! DbUtils.isProductName(getDatabaseProductName(), "Adaptive Server Enterprise", "SQL Anywhere", "Sybase IQ", "Microsoft SQL Server") )
			return null;
		return DbUtils.getStringValue(_conn, "select @@servername");
	}
}
