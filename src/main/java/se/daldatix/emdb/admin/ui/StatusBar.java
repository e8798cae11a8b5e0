/*
 * Shows one row: the server label, a separator, a connection-state label taking the spare width,
 * and a line:column label. The caller sets the server label with setServerInfo or resets it with
 * setNotConnected, and fills the state label from either JDBC or ASE state info. Both state
 * setters first turn "Not Connected" into "Connected", so a state is never shown beside the
 * not-connected text. ServerInfo holds the server facts and renders the ones that have a value as
 * the server label's tooltip.
 */
package se.daldatix.emdb.admin.ui;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import net.miginfocom.swing.MigLayout;

import se.daldatix.emdb.admin.utils.AseConnectionUtils;
import se.daldatix.emdb.admin.utils.DbUtils;

/**
 * The line below the window's panels: the server connected to, its transaction state, and a
 * line/column field.
 */
public class StatusBar
extends JPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * setConnected compares the label with this text to tell whether a server name has been set.
	 */
	public static final String NOT_CONNECTED_STR = "Not Connected";

	private JLabel _serverName_lbl	= new JLabel(NOT_CONNECTED_STR);
	private JLabel _connState_lbl	= new JLabel();
	private JLabel _atLineCol_lbl	= new JLabel("1:1");

	/** What is known of the server connected to */
	public static class ServerInfo
	{
		/**
		 * _srvName becomes the label text, while toHtml shows _serverName and leaves _srvName out.
		 */
		public String _srvName, _productName, _productVersion, _serverName, _user, _url, _sysListeners;
		public String _srvCharset, _srvSortorder, _clientCharsetId, _clientCharsetName, _clientCharsetDesc;

		public ServerInfo(String srvName, String productName, String productVersion, String serverName, String user, String url,
				String sysListeners, String srvCharset, String srvSortorder, String clientCharsetId, String clientCharsetName, String clientCharsetDesc)
		{
			_srvName           = srvName;
			_productName       = productName;
			_productVersion    = productVersion;
			_serverName        = serverName;
			_user              = user;
			_url               = url;
			_sysListeners      = sysListeners;
			_srvCharset        = srvCharset;
			_srvSortorder      = srvSortorder;
			_clientCharsetId   = clientCharsetId;
			_clientCharsetName = clientCharsetName;
			_clientCharsetDesc = clientCharsetDesc;
		}

		/** @return the fields that have a value, one per line, in HTML */
		public String toHtml()
		{
			// The row order here is the tooltip order; a null value drops its row, so a server
			// with no charset facts shows only the lines that are set.
			String[][] rows = {
				{ "Server", _serverName }, { "Product", _productName }, { "Version", _productVersion }, { "User", _user },
				{ "URL", _url }, { "Listeners", _sysListeners }, { "Server charset", _srvCharset }, { "Server sortorder", _srvSortorder },
				{ "Client charset id", _clientCharsetId }, { "Client charset", _clientCharsetName }, { "Client charset description", _clientCharsetDesc } };
			StringBuilder sb = new StringBuilder("<html>");
			for (String[] row : rows)
				if (row[1] != null)
					sb.append("<b>").append(row[0]).append(":</b> ").append(row[1]).append("<br>");
			return sb.append("</html>").toString();
		}
	}

	public StatusBar()
	{
		super(new MigLayout("insets 1 3 1 3", "", ""));
		add(_serverName_lbl, "");
		add(new JSeparator(JSeparator.VERTICAL), "growy");
		// growx and pushx give this label all the spare width, which keeps the line:column label
		// at the right edge.
		add(_connState_lbl, "growx, pushx");
		// hidemode 3 makes the hidden label take no space at all.
		add(_atLineCol_lbl, "hidemode 3");
	}

	public void setNotConnected()
	{
		// The tooltips are cleared too, so details of the last server do not linger.
		_serverName_lbl.setText(NOT_CONNECTED_STR);
		_serverName_lbl.setToolTipText(null);
		_connState_lbl.setText("");
		_connState_lbl.setToolTipText(null);
	}

	public void setServerInfo(ServerInfo srvInfo)
	{
		// For srvName "PROD" and user "sa" the label reads "PROD (sa)"; a null user gives just
		// "PROD". The state label is left as it was.
		_serverName_lbl.setText(srvInfo._srvName + (srvInfo._user == null ? "" : " (" + srvInfo._user + ")"));
		_serverName_lbl.setToolTipText(srvInfo.toHtml());
	}

	/** A connection state is given only while connected */
	private void setConnected()
	{
		// Only the placeholder is replaced; a name set by setServerInfo stays.
		if (NOT_CONNECTED_STR.equals(_serverName_lbl.getText()))
			_serverName_lbl.setText("Connected");
	}

	public void setJdbcConnectionStateInfo(DbUtils.JdbcConnectionStateInfo csi)
	{
		setConnected();
		// For example "AutoCommit=true, Isolation=READ_COMMITTED".
		_connState_lbl.setText("AutoCommit=" + csi._autocommit + ", Isolation=" + csi.getIsolationLevelStr());
		_connState_lbl.setToolTipText("The JDBC state of the connection");
	}

	public void setAseConnectionStateInfo(AseConnectionUtils.ConnectionStateInfo csi)
	{
		setConnected();
		String text = "@@trancount=" + csi._tranCount + ", @@tranchained=" + csi._tranChained + ", locks=" + csi._lockCount;
		// The description is added only when @@transtate was read, that is when the state was
		// fetched with getTranState true; otherwise tranchained and locks show their default 0.
		_connState_lbl.setText(csi.isTranStateUsed() ? text + ", " + csi.getTranStateDescription() : text);
		_connState_lbl.setToolTipText("The transaction state of the session");
	}

	public void setVisibleAtLineCol(boolean visible)
	{
		_atLineCol_lbl.setVisible(visible);
	}
}
