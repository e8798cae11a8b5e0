/*
 * Runs a Swing administration client that connects to one database over JDBC and shows its data in
 * six tabs (Versions, Systems, App Hosts, Grid Hosts, DBMS Hosts, JSON Output). main parses the
 * command line, and the CommandLine constructor sets up the configuration files and logging,
 * builds a windowed instance through the WindowType constructor and opens its window. Menu items
 * and toolbar buttons send action commands to actionPerformed, which connects, disconnects, opens
 * dialogs and then refreshes the enabled state of the controls and the watermark. After a connect,
 * the instance collects server details, selects the initial view version through a stored
 * procedure and tells each tab panel through onConnect. The panels use this instance as their
 * ConnectionProvider, so getConnection, the warning list and the current view version are shared
 * state between them.
 */
package se.daldatix.emdb.admin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.log4j.Logger;

import se.daldatix.emdb.admin.ui.AbstractComponentDecorator;
import se.daldatix.emdb.admin.ui.ConnectionDialog;
import se.daldatix.emdb.admin.ui.GTabbedPane;
import se.daldatix.emdb.admin.ui.MultiLineLabel;
import se.daldatix.emdb.admin.ui.ResultSetTableModel;
import se.daldatix.emdb.admin.ui.StatusBar;
import se.daldatix.emdb.admin.utils.AseConnectionUtils;
import se.daldatix.emdb.admin.utils.Configuration;
import se.daldatix.emdb.admin.utils.DbUtils;
import se.daldatix.emdb.admin.utils.Logging;
import se.daldatix.emdb.admin.utils.StringUtil;
import se.daldatix.emdb.admin.utils.SwingUtils;

/**
 * Holds a single open JDBC Connection plus the window that shows it. It acts as the ActionListener
 * for its own menus and buttons, and as the ConnectionProvider that every tab panel is built with.
 */
public class EmdbAdmin
	implements ActionListener, ConnectionProvider
{

	/**
	 * Shared log4j logger, also used by the shutdown hook and the inner Watermark class.
	 */
	private static Logger _logger = Logger.getLogger(EmdbAdmin.class);

	/**
	 * Set only by the WindowType constructor, so it points at the most recently built windowed
	 * instance; it stays null until one is built.
	 */
	private static EmdbAdmin _instance = null;


	
	/**
	 * Used as the label text, the title suffix and the watermark whenever there is no connection.
	 */
	private static final String NOT_CONNECTED_STR = "Not Connected...";

	/**
	 * Read once at class load from the APPL_NAME system property; when that property is unset the
	 * value is "DemoClient".
	 */
	public static final String APP_NAME 					= System.getProperty("APPL_NAME", "DemoClient");
	/**
	 * Every preference key below starts with this prefix, so the saved settings group under one
	 * namespace.
	 */
	public static final String PROPKEY_APP_PREFIX 			= "DemoClient.";
	
	/**
	 * Preference that setWatermark reads on every call; when false, an open transaction clears the
	 * watermark instead of describing the transaction.
	 */
	public static final String PROPKEY_showExtErrInfo    	= PROPKEY_APP_PREFIX + "view.show.extended.error.info";
	public static final boolean DEFAULT_showExtErrInfo   	= true;

	/**
	 * Preference that action_dbmsOutput reads each time it runs, both right after connect and
	 * after the preferences dialog closes with OK.
	 */
	public static final String PROPKEY_enableDbmsOutput  	= PROPKEY_APP_PREFIX + "view.enable.dbms.output";
	public static final boolean DEFAULT_enableDbmsOutput 	= true;

	/**
	 * Minimum number of milliseconds between two liveness queries made by getConnection(boolean).
	 */
	public static final String PROPKEY_connCheckTimeout 	= PROPKEY_APP_PREFIX + "connection.check.timeout";
	/**
	 * Two seconds: a getConnection call less than 2000 ms after the last check returns the
	 * connection without running a query.
	 */
	public static final long   DEFAULT_connCheckTimeout 	= 2000;


	/**
	 * Action commands: the values set on menu items and toolbar buttons, which actionPerformed
	 * compares against.
	 */
	public static final String ACTION_CONNECT         		= "CONNECT";
	public static final String ACTION_DISCONNECT      		= "DISCONNECT";
	public static final String ACTION_OPEN_SQL_TRACE  		= "OPEN_SQL_TRACE";
	public static final String ACTION_SAVE_PROPS      		= "SAVE_PROPS";
	public static final String ACTION_DBMS_OUTPUT     		= "DBMS_OUTPUT";
	public static final String ACTION_OPEN_PREFERENCES		= "OPEN_PREFERENCES";
	public static final String ACTION_EXIT            		= "EXIT";


	/**
	 * Tab titles, used both when the tabs are added and when a selection is dispatched to a panel,
	 * so the two uses must stay equal.
	 */
	public static final String TAB_VERSIONS    				= "Versions";
	public static final String TAB_SYSTEMS    				= "Systems";
	public static final String TAB_APP_HOSTS				= "App Hosts";
	public static final String TAB_GRID_HOSTS				= "Grid Hosts";
	public static final String TAB_DBMS_HOSTS				= "DBMS Hosts";
	public static final String TAB_JSON_OUTPUT				= "JSON Output";


	/**
	 * The one live connection; null means not connected. action_connect sets it from the dialog,
	 * while action_disconnect, close and a failed refreshStatusBar set it back to null.
	 */
	private Connection                          _conn                   = null;
	/**
	 * Chooses how setComponentVisibility fills the title and status bar: 1 uses the server name, 4
	 * uses the URL, and -1 (the start value, and the value after disconnect) gives neither.
	 */
	private int                                 _connType               = -1;

	/**
	 * Only the ASE-type state is read by setWatermark to warn about open transactions and held
	 * locks.
	 */
	private AseConnectionUtils.ConnectionStateInfo _aseConnectionStateInfo  	= null;
	private DbUtils.JdbcConnectionStateInfo        _jdbcConnectionStateInfo  	= null;

	/**
	 * Horizontal split pane whose divider location is saved by saveWinProps and restored by
	 * openTheWindow.
	 */
	private JSplitPane							_splitPane				= new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	private GTabbedPane							_tabPane				= null;

	/**
	 * Root panel with zero insets; it docks the tab area in the center and the status bar at the
	 * south edge.
	 */
	private JPanel     							_mainPane				= new JPanel(new MigLayout("insets 0 0 0 0"));
	private JPanel          					_baseDemoPanel			= null;
	private StatusBar							_statusBar				= new StatusBar();

	/**
	 * Replaced in the constructor by the toolbar title label; setCurrentViewVersion later
	 * overwrites its text with the selected view version.
	 */
	private JLabel    							_toolbar_lbl            = new JLabel();
	private JLabel								_dbms_lbl				= new JLabel();
	/**
	 * Label under the tabs: shows the product version after connect, the view version details
	 * after a version is chosen, and the not-connected text after disconnect.
	 */
	private MultiLineLabel						_dbms_txt				= new MultiLineLabel(NOT_CONNECTED_STR);

	/**
	 * Tab panels created in createTabPane; they receive onConnect, onDisconnect and onTabSelected
	 * from this class.
	 */
	protected DataPanelAbstract					_versions				= null;
	protected DataPanelAbstract					_systems				= null;
	/**
	 * The system grid panel is not a tab of its own; it sits inside _systemsPanel next to
	 * _systems, and only the split panel gets the lifecycle calls.
	 */
	protected DataPanelAbstract					_systemGrid				= null;
	protected SplitPanelAbstract				_systemsPanel			= null;
	protected DataPanelAbstract					_appHosts				= null;
	protected DataPanelAbstract					_gridHosts				= null;
	protected DataPanelAbstract					_dbmsHosts				= null;
	protected DataPanelAbstract					_jsonOutput				= null;

	/**
	 * 0 before or after a connection, -1 once connected, and the ASE version number only when the
	 * connected product is ASE.
	 */
	private int  								_srvVersion             = 0;
	/**
	 * Connection details collected in action_connect and passed to the status bar in
	 * setComponentVisibility; action_disconnect clears all of them back to null.
	 */
	private String                              _connectedDriverName        = null;
	private String                              _connectedDriverVersion     = null;
	private String                              _connectedToProductName     = null;
	private String                              _connectedToProductVersion  = null;
	private String                              _connectedToServerName      = null;
	private String 	                            _connectedToSysListeners    = null;
	private String                              _connectedSrvCharset        = null;
	private String                              _connectedSrvSortorder      = null;
	private String                              _connectedAsUser            = null;
	private String                              _connectedWithUrl           = null;
	private String                              _connectedClientCharsetId   = null;
	private String                              _connectedClientCharsetName = null;
	private String                              _connectedClientCharsetDesc = null;
	
	/**
	 * Autocommit state read from the server on connect; when that read fails it is assumed to be
	 * true.
	 */
	private boolean                             _autoCommitEnabledAtConnect = true;

	/**
	 * Time of the last successful liveness query; starting at 0 means the first getConnection call
	 * always runs one, because the elapsed time is the whole epoch count.
	 */
	private long                                _connCheckLastTime          = 0;
	/**
	 * Read once when the object is built, so a later change to the preference does not affect an
	 * instance that already exists.
	 */
	private long                                _connCheckTimeout           = Configuration.getCombinedConfiguration()
			.getLongProperty(PROPKEY_connCheckTimeout, DEFAULT_connCheckTimeout);	


	/**
	 * The window that is actually shown; exactly one of _jframe and _jdialog is non-null and is
	 * the same object as this field.
	 */
	private Window window     = null;
	private JFrame _jframe    = null;
	private JDialog _jdialog  = null;

	
	/**
	 * Start of every window title; setSrvInTitle appends the server or URL to it.
	 */
	private String _titlePrefix = null;
	/**
	 * Chooses how the window is created and whether the menu bar, toolbar and properties saving
	 * are active.
	 */
	private WindowType          _windowType             = null;

	/**
	 * Toolbar buttons register this object as their listener, so clicks go through actionPerformed
	 * like the matching menu items do.
	 */
	private JButton    _connect_but		= SwingUtils.makeToolbarButton(Version.class, "connect_16.png",    ACTION_CONNECT,  		EmdbAdmin.this, "Connect to a DBMS",							 		"Connect");
	private JButton    _disconnect_but	= SwingUtils.makeToolbarButton(Version.class, "disconnect_16.png", ACTION_DISCONNECT, 		EmdbAdmin.this, "Close the DBMS Connection",                           "Disconnect");

	/**
	 * Menu bar and toolbar are filled and attached only for the CMDLINE_JFRAME window type.
	 */
	private JMenuBar   _main_mb       = new JMenuBar();
	private JToolBar   _toolbar       = new JToolBar();

	private JMenu      _file_m       = new JMenu ("File");
	private JMenuItem  _connect_mi   = new JMenuItem("Connect..."); 
	private JMenuItem  _disconnect_mi= new JMenuItem("Disconnect"); 
	private JMenuItem  _exit_mi      = new JMenuItem ("Exit"); 

	private JMenu      _view_m       = new JMenu ("View");
	private JMenuItem  _sqlTrace_mi  = new JMenuItem("SQL Trace...");
	private JMenuItem  _preferences_mi  = new JMenuItem("Preferences...");

	private JMenu      _tools_m                      = new JMenu ("Tools");
	/**
	 * Added to the Tools menu and then hidden, so hideMenuIfNoneIsVisible can hide the whole Tools
	 * menu.
	 */
	private JMenuItem  _toolDummy_mi                 = new JMenuItem("Dummy entry"); 


	//--------------------------------------------------------------------
	//-- BEGIN: instance & constructors
	//--------------------------------------------------------------------

		public static EmdbAdmin getInstance()
		{
			// Returns null until a WindowType constructor has run.
			return _instance;
		}
		public static boolean hasInstance()
		{
			// True once any windowed instance has been built; the value never goes back to false.
			if (_instance != null)
				return true;
			return false;
		}
	

		/**
		 * Command-line start-up path: resolves the property files, sets the USER_TEMP
		 * configuration and logging, sets the look and feel, then builds a separate CMDLINE_JFRAME
		 * instance and opens its window; the instance being built here only serves as the
		 * launcher.
		 */
		public EmdbAdmin(CommandLine cmd)
		throws Exception
		{
			// -------------------------------------------------------------------------
			// Setup app store directory and name of configuration file
			// -------------------------------------------------------------------------
			Version.setAppName(APP_NAME);
			
			// Uses mkdir, so only the last directory level is created; the message prints only
			// when that creation succeeds.
			File appStoreDir = new File(Version.APP_STORE_DIR);
			if( !appStoreDir.exists() && appStoreDir.mkdir() )
			{
				System.out.println("Creating directory '"+appStoreDir+"' to hold various files for "+Version.getAppName());
			}
			
			// Both file names can be overridden with system properties before the command-line
			// options are applied.
			String CONFIG_FILE_NAME     = System.getProperty("CONFIG_FILE_NAME",     "emdbAdmin.properties");
			String TMP_CONFIG_FILE_NAME = System.getProperty("TMP_CONFIG_FILE_NAME", "emdbAdmin.save.properties");

			
			// -------------------------------------------------------------------------
			// Set configuration Filenames
			//  - first look for system property APP_HOME
			//  - then: STORE & TEMP
			//  - lastly: default
			// -------------------------------------------------------------------------
			  String APP_HOME             = System.getProperty("APP_HOME");

			  // Default properties file: APP_HOME/emdbAdmin.properties when APP_HOME is set,
			  // otherwise the bare name, which resolves against the working directory.
			  String defaultPropsFile     = (APP_HOME != null)            ?   APP_HOME+File.separator+CONFIG_FILE_NAME     : CONFIG_FILE_NAME;
			  String defaultTmpPropsFile  = (Version.APP_STORE_DIR != null)   ?   Version.APP_STORE_DIR+File.separator+TMP_CONFIG_FILE_NAME : TMP_CONFIG_FILE_NAME;

			  // Lets check if the CONFIG_FILE_NAME exists in Version.APP_STORE_DIR, otherwise use defaultPropsFile
			  String filename = Version.APP_STORE_DIR + File.separator + CONFIG_FILE_NAME;
			  // A properties file in the app store directory takes priority over the APP_HOME
			  // default, and --config takes priority over both; for example, with
			  // APP_HOME=/opt/app, no file in the store and no option,
			  // /opt/app/emdbAdmin.properties is used.
			  if (new File( filename ).exists())
			  {
				  defaultPropsFile = filename;
			  }

			// Options are looked up by their long names, which must match buildCommandLineOptions.
			String propFile    	= cmd.getOptionValue("config",    defaultPropsFile);
			String tmpPropFile  = cmd.getOptionValue("tmpConfig", defaultTmpPropsFile );
			
			// -------------------------------------------------------------------------
			// Initialize various subcomponents
			// -------------------------------------------------------------------------
				// open/create property files: USER_TEMP
				Configuration appSaveProps = new Configuration(tmpPropFile);
				// Registers the temp file as the USER_TEMP configuration and makes it the only
				// search source; saveProps and saveWinProps look it up under that name.
				Configuration.setInstance("USER_TEMP", appSaveProps);
				Configuration.setSearchOrder("USER_TEMP");

				// Logging is configured from the main properties file, not from the temp settings
				// file.
				Logging.init(null, propFile);
				
				_logger.info("Storage file for properties are '"+Configuration.getInstance("USER_TEMP").getFilename()+"'.");
	
			
			//------------------------------
			// Try to set the look and feel.
			//------------------------------
			try {
				// A failure to set the system look and feel only prints a stack trace; start-up
				// continues with the default.
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			// -------------------------------------------------------------------------
			// The new object
			// -------------------------------------------------------------------------
			EmdbAdmin demoApp = new EmdbAdmin(WindowType.CMDLINE_JFRAME);

			// ADD Shutdown Hook
			Runtime.getRuntime().addShutdownHook( new Thread()
			{
				// The hook only writes start and end markers at debug level when the JVM shuts
				// down.
				@Override
				public void run()
				{
					_logger.debug("----Start Shutdown Hook");
					
					_logger.debug("----End Shutdown Hook");
				}
			});
			
			// Sleep just a while... and then open the window
			Thread.sleep(2500);
			// Opens the new instance's window at its saved size and position; the call returns at
			// once because openTheWindow makes the window visible later on the event thread.
			demoApp.openTheWindow();
		}



	/**
	 * Builds the window for the given type, adds the menus and toolbar (CMDLINE_JFRAME only), the
	 * tab area and status bar, sets the controls to match the connection state, and registers a
	 * close handler that saves settings and closes the connection.
	 */
	public EmdbAdmin(final WindowType winType)
	{
		// Set first, so getInstance already returns this object while the tab panels are being
		// built.
		_instance = this;

		_windowType = winType;

		// Setup local variables base on WindowType
		if (winType == WindowType.CMDLINE_JFRAME)
		{
			_titlePrefix    = Version.getAppName();
			_jframe = new JFrame(_titlePrefix);
			// Closing this window type exits the JVM after the window listeners have run.
			_jframe.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			window = _jframe;
		}
		if (winType == WindowType.JFRAME)
		{
			_titlePrefix    = Version.getAppName();
			// A plain JFRAME keeps Swing's default close operation, which hides the frame rather
			// than exiting.
			_jframe = new JFrame(_titlePrefix);
			window = _jframe;
		}
		if (winType == WindowType.JDIALOG)
		{
			_titlePrefix    = Version.getAppName();
			// A null owner gives a top-level dialog; JDIALOG is modeless and JDIALOG_MODAL blocks
			// other windows.
			_jdialog = new JDialog((Dialog) null, _titlePrefix);
			window = _jdialog;
		}
		if (winType == WindowType.JDIALOG_MODAL)
		{
			_titlePrefix    = Version.getAppName();
			_jdialog = new JDialog((Dialog) null, _titlePrefix, true);
			window = _jdialog;
		}
		// Reached only with a null or unlisted window type, since each known type assigns the
		// window above.
		if (window == null)
			throw new RuntimeException("_window is null, this should never happen.");
		
		//------------------------------
		// Setup menu
		//------------------------------
			_sqlTrace_mi.setToolTipText("Open a 'trace' window where you can se what SQL Statements taht has been executed.");

			// For other window types the menu items get no listeners and no menu bar is attached.
			if (winType == WindowType.CMDLINE_JFRAME)
			{
				_jframe.setJMenuBar(_main_mb);

				_main_mb.add(_file_m);
				_main_mb.add(_view_m);
				_main_mb.add(_tools_m);

				_file_m.add(_connect_mi);
				_file_m.add(_disconnect_mi);
				_file_m.addSeparator();
				_file_m.add(_exit_mi);
				_file_m.setMnemonic(KeyEvent.VK_F);

				_view_m.add(_sqlTrace_mi);
				_view_m.add(_preferences_mi);
				
				_tools_m.add(_toolDummy_mi);
				_toolDummy_mi.setVisible(false);

				_tools_m.setMnemonic(KeyEvent.VK_T);

				// Shortcut key plus Shift: C connects and D disconnects; getMenuShortcutKeyMask
				// picks the platform's shortcut modifier.
				_connect_mi   .setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | ActionEvent.SHIFT_MASK));
				_disconnect_mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | ActionEvent.SHIFT_MASK));

			
			//------------------------------
			// Setup the Toolbar
			//------------------------------
				_toolbar.setLayout(new MigLayout("insets 0 0 0 3", "", ""));
				
				ImageIcon sap16x32 = SwingUtils.readImageIcon(EmdbAdmin.class, "images/sek_16x50.png");
				JLabel sapIcon = new JLabel("MX-Grid Environment Administration ", sap16x32, JLabel.LEFT);
				sapIcon.setFont(new Font("Dialog", Font.BOLD, 16));

				// The label added to the toolbar is this icon label, so later setText calls on
				// _toolbar_lbl change the toolbar title.
				_toolbar_lbl = sapIcon;

				
				_toolbar.add(_connect_but);
				_toolbar.add(_disconnect_but);
				_toolbar.add(new JSeparator(JSeparator.VERTICAL), "grow");
				
				_toolbar.add(_toolbar_lbl, "");

				// Empty label that takes all the spare width, pushing the earlier toolbar items to
				// the left.
				_toolbar.add(new JLabel(), "growx, pushx");

				
				
				_connect_mi   .setIcon(SwingUtils.readImageIcon(Version.class, "images/connect_16.png"));
				_disconnect_mi.setIcon(SwingUtils.readImageIcon(Version.class, "images/disconnect_16.png"));
				_exit_mi      .setIcon(SwingUtils.readImageIcon(Version.class, "images/close.gif"));

				// Action commands tie each menu item to the matching branch of actionPerformed.
				_connect_mi   .setActionCommand(ACTION_CONNECT);
				_disconnect_mi.setActionCommand(ACTION_DISCONNECT);
				_exit_mi      .setActionCommand(ACTION_EXIT);
				
				_sqlTrace_mi  .setActionCommand(ACTION_OPEN_SQL_TRACE);
				_preferences_mi.setActionCommand(ACTION_OPEN_PREFERENCES);
				
				_connect_mi   .addActionListener(this);
				_disconnect_mi.addActionListener(this);
				_exit_mi      .addActionListener(this);

				_sqlTrace_mi  .addActionListener(this);
				_preferences_mi.addActionListener(this);
			}

			
		//--------------------------------------------------------------------
		//-- IMAGES: Set Frame/Dialog Icon with all "resolutions"
		//--------------------------------------------------------------------
			ImageIcon icon16 = createIconWindow16();
			// Either icon can be missing; only the ones found are passed, so the window may get
			// zero, one or two icon images.
			ImageIcon icon32 = createIconWindow32();

			ArrayList<Image> iconList = new ArrayList<>();
			if (icon16 != null) iconList.add(icon16.getImage());
			if (icon32 != null) iconList.add(icon32.getImage());
			
			window.setIconImages(iconList);

			
		//------------------------------
		// Setup the base windows: initially to "Base Panel"
		//------------------------------
			Container contentPane = null;
			// Exactly one of the frame and the dialog exists, so the content pane comes from
			// whichever was created.
			if (_jframe != null)
				contentPane = _jframe.getContentPane();
			else
				contentPane = _jdialog.getContentPane();

			contentPane.setLayout (new BorderLayout ());

			_baseDemoPanel = createBaseDemoPane();

			// The watermark decorates the base panel, so it must be anchored before setWatermark
			// can draw any text.
			setWatermarkAnchor(_baseDemoPanel);
			setWatermark();
			
			if (winType == WindowType.CMDLINE_JFRAME)
			{
				// Only the command-line frame shows the toolbar at the top; other window types
				// have no toolbar.
				contentPane.add(_toolbar,    BorderLayout.NORTH);
				
			}
			contentPane.add(_mainPane);

			// Keeps the tab area at 300x100 pixels or more when the window is made smaller.
			_baseDemoPanel.setMinimumSize(new Dimension(300, 100));

		//------------------------------
		// Setup baseDemoPanel and status bar
		//------------------------------
			_mainPane  .add(_baseDemoPanel, "dock center");
			// MigLayout dock constraints put the tabs in the center and the status bar along the
			// bottom.
			_mainPane  .add(_statusBar, "dock south");

		//------------------------------
		// Finish up statusBar constructor
		//------------------------------
			_statusBar.setVisibleAtLineCol(false);

		//------------------------------
		// Load/Restore the properties
		//------------------------------
			loadProps();

		//------------------------------
		// Now everything is instantiated: Lets check the visibility of components
		//------------------------------
			setComponentVisibility();

		//------------------------------
		// Catch close windows
		//------------------------------
			window.addWindowListener( new WindowAdapter() 
			{
				// On window close, the settings are saved first and the connection is closed last;
				// the Exit menu item reaches the same path through action_exit.
				@Override
				public void windowClosing(WindowEvent e) 
				{
					saveProps();
					saveWinProps();
					close();
				}
				@Override
				public void windowActivated( WindowEvent evt )
				{
				}
				@Override
				public void windowDeactivated( WindowEvent evt )
				{
				}
			});

	}

	/**
	 * Looks for sek_16.png under EMDB_ADMIN_HOME/lib, or ./lib when that property is unset, and
	 * falls back to the classpath icon when the file is missing or its URL cannot be built.
	 */
	private ImageIcon createIconWindow16()
	{
		// The classpath default is loaded before the file check, so it is ready for both fallback
		// paths.
		ImageIcon defaultIcon = SwingUtils.readImageIcon(EmdbAdmin.class, "images/sek_16.png");
		
		try
		{
			String appDemoHome = System.getProperty("EMDB_ADMIN_HOME");

			String iconFilename = "./lib/sek_16.png";
			if (appDemoHome != null)
				iconFilename = appDemoHome + "/lib/sek_16.png";

			File f = new File(iconFilename);
			if ( ! f.exists() )
			{
				_logger.info("Using default window-16x16 icon. Can't find the file '"+f+"'.");
				return defaultIcon;
			}

			URL url = f.toURI().toURL();

			// Toolkit.getImage loads the image lazily, so a file that exists but cannot be decoded
			// is not detected here.
			ImageIcon icon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(url));

			return icon;
		}
		catch (MalformedURLException e)
		{
			_logger.info("Using default window-16x16 icon. Caught: " + e);
			return defaultIcon;
		}
	}

	/**
	 * Same lookup as createIconWindow16, for the 32x32 icon file.
	 */
	private ImageIcon createIconWindow32()
	{
		ImageIcon defaultIcon = SwingUtils.readImageIcon(EmdbAdmin.class, "images/sek_32.png");
		
		try
		{
			String appDemoHome = System.getProperty("EMDB_ADMIN_HOME");

			String iconFilename = "./lib/sek_32.png";
			if (appDemoHome != null)
				iconFilename = appDemoHome + "/lib/sek_32.png";

			File f = new File(iconFilename);
			if ( ! f.exists() )
			{
				_logger.info("Using default window-32x32 icon. Can't find the file '"+f+"'.");
				return defaultIcon;
			}

			URL url = f.toURI().toURL();

			ImageIcon icon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(url));

			return icon;
		}
		catch (MalformedURLException e)
		{
			_logger.info("Using default window-32x32 icon. Caught: " + e);
			return defaultIcon;
		}
	}

	/**
	 * Builds the tab area with a full-width row under it that holds _dbms_lbl and _dbms_txt side
	 * by side.
	 */
	private JPanel createBaseDemoPane()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new MigLayout("insets 0 0 0 0", "", ""));
		
		_dbms_lbl.setFont(new Font("Dialog", Font.BOLD, 14));
		_dbms_txt.setFont(new Font("Dialog", Font.BOLD, 14));

		// "grow, push, wrap" lets the tabs take all the spare space and starts the label row below
		// them.
		panel.add(createTabPane(), "grow, push, wrap");

		panel.add(_dbms_lbl, "split");
		panel.add(_dbms_txt, "growx, pushx, wrap");

		return panel;
	}
	
	/**
	 * Creates the tab panels with this object as their provider, adds them in a fixed order, and
	 * forwards each tab change to the panel that becomes selected.
	 */
	private GTabbedPane createTabPane()
	{
		_tabPane = new GTabbedPane();

		ImageIcon versions_ico   = SwingUtils.readImageIcon(EmdbAdmin.class, "images/versions_16.png");
		ImageIcon systemss_ico   = SwingUtils.readImageIcon(EmdbAdmin.class, "images/systems_16.png");
		ImageIcon appHosts_ico   = SwingUtils.readImageIcon(EmdbAdmin.class, "images/app_hosts_16.png");
		ImageIcon gridHosts_ico  = SwingUtils.readImageIcon(EmdbAdmin.class, "images/grid_hosts_16.png");
		ImageIcon dbmsHosts_ico  = SwingUtils.readImageIcon(EmdbAdmin.class, "images/dbms_hosts_16.png");
		ImageIcon jsonOutput_ico = SwingUtils.readImageIcon(EmdbAdmin.class, "images/json_output_16.png");
		
		ImageIcon author_ico     = SwingUtils.readImageIcon(EmdbAdmin.class, "images/author_16.gif");
		ImageIcon book_ico       = SwingUtils.readImageIcon(EmdbAdmin.class, "images/book_16.png");
		ImageIcon publisher_ico  = SwingUtils.readImageIcon(EmdbAdmin.class, "images/publisher_16.png");
		
		ImageIcon store_ico      = SwingUtils.readImageIcon(EmdbAdmin.class, "images/store_16.png");
		ImageIcon order_ico      = SwingUtils.readImageIcon(EmdbAdmin.class, "images/order_16.png");
		ImageIcon stats_ico      = SwingUtils.readImageIcon(EmdbAdmin.class, "images/stats_16.png");
		
		_versions        = new DataPanelVersions(this);
		_systems         = new DataPanelSystems(this);
		_systemGrid      = new DataPanelSystemGrid(this);
		// The Systems tab combines two data panels in one split panel under the TAB_SYSTEMS title.
		_systemsPanel    = new SplitPanelAbstract(this, TAB_SYSTEMS, _systems, _systemGrid);
		_appHosts   	 = new DataPanelAppHosts(this);
		_gridHosts       = new DataPanelGridHosts(this);
		_dbmsHosts       = new DataPanelDbmsHosts(this);
		_jsonOutput      = new DataPanelJson(this);
		

		_tabPane.addTab(TAB_VERSIONS,   versions_ico,   _versions);
		_tabPane.addTab(TAB_SYSTEMS,    systemss_ico,   _systemsPanel);
		_tabPane.addTab(TAB_APP_HOSTS,  appHosts_ico,   _appHosts);
		_tabPane.addTab(TAB_GRID_HOSTS, gridHosts_ico,  _gridHosts);
		_tabPane.addTab(TAB_DBMS_HOSTS, dbmsHosts_ico,  _dbmsHosts);
		_tabPane.addTab(TAB_JSON_OUTPUT,jsonOutput_ico, _jsonOutput);
		
		// The listener fires only when the selection changes, which is why onConnect calls
		// onTabSelected itself for the tab already showing.
		_tabPane.addChangeListener(new ChangeListener()
			{
				@Override
				public void stateChanged(ChangeEvent e)
				{
					String tabName = _tabPane.getSelectedTitle(false);
					
					// A selection is matched by its title text; a title that matches no constant
					// triggers nothing.
					if      (TAB_VERSIONS   .equals(tabName)) _versions    .onTabSelected();
					else if (TAB_SYSTEMS    .equals(tabName)) _systemsPanel.onTabSelected();
					else if (TAB_APP_HOSTS  .equals(tabName)) _appHosts    .onTabSelected();
					else if (TAB_GRID_HOSTS .equals(tabName)) _gridHosts   .onTabSelected();
					else if (TAB_DBMS_HOSTS .equals(tabName)) _dbmsHosts   .onTabSelected();
					else if (TAB_JSON_OUTPUT.equals(tabName)) _jsonOutput  .onTabSelected();
				}
			});
		
		return _tabPane;
	}


	public String getConnectedProductName()
	{
		// Null before the first connect and after a disconnect.
		return _connectedToProductName;
	}

	/*---------------------------------------------------------------------------------
	** BEGIN: --------------------------------- PUBLIC helper methods ---------------------------------
	**---------------------------------------------------------------------------------
	*/
	/**
	 * Checks if a tabulary panal has been unDocked
	 */
	public boolean isTabUnDocked(String tabTitle)
	{
		// Delegates to the tab pane, which keeps track of which tabs have been moved out of the
		// window.
		return _tabPane.isTabUnDocked(tabTitle);
	}
	/**
	 * Checks if a tabulary panal is selected
	 */
	public boolean isTabSelected(String tabTitle)
	{
		// Exact title match against the selected tab, so the argument should be one of the TAB_
		// constants.
		return tabTitle.equals(_tabPane.getSelectedTitle(false));
	}


	public Window getWindow()
	{
		// The frame or dialog built by the constructor; never null after construction.
		return window;
	}


	/**
	 * Is the application connected to some server 
	 */
	@Override
	public boolean isConnected()
	{
		// Only tests for null; it does not check whether the server is still reachable, unlike
		// getConnection.
		if (_conn == null)
			return false;
		return true;
	}

	/**
	 * @see ConnectionProvider#getConnection()
	 */
	@Override
	public Connection getConnection() 
	throws SQLException
	{
		// Runs the liveness query only when the check interval has passed.
		return getConnection(false);
	}

	/**
	 * @see ConnectionProvider#getConnection(boolean forceConnectionCheck)
	 */
	@Override
	public Connection getConnection(boolean forceConnectionCheck)
	throws SQLException	
	{
		// Check if we are connected
		if (_conn == null)
			throw new SQLException("Not Connected!");

		// Check if the connection is closed
		try 
		{ 
			// A closed connection is reported as a SQLException; _conn itself is left as it is.
			if (_conn.isClosed())
				throw new SQLException("The connection is closed!");
			
			// Do a select once the check timeout has passed... just to make sure the connection is alive...
			long lastCheckWasDone = System.currentTimeMillis() - _connCheckLastTime;
			// Example: a check at t=10000 ms and a call at t=11500 ms is 1500 ms, which is not
			// over the 2000 ms default, so no query; a call at t=12500 ms runs the query.
			if (forceConnectionCheck || lastCheckWasDone > _connCheckTimeout)
			{
				doDummySelect();
				// The timestamp is updated only after the query succeeds, so a failed check is
				// repeated on the next call.
				_connCheckLastTime = System.currentTimeMillis();
			}
		}
		catch (SQLException e)
		{
			throw e;
		}
		

		// The same connection object is shared by all callers.
		return _conn;
	}

	@Override
	public boolean isAutoCommitEnabledAtConnect()
	{
		// Reports the state captured at connect time, not the current autocommit mode of the
		// session.
		return _autoCommitEnabledAtConnect;
	}

	
	/**
	 * Collected from the panels through addWarningMessage until a caller takes them with
	 * reset=true.
	 */
	private List<DbMessage> _warningMessages = new ArrayList<>();
	@Override
	public List<DbMessage> getWarningMessages(boolean reset)
	{
		// With reset, the caller gets the old list and new messages go to a fresh one, so the
		// returned list is no longer changed by this object.
		List<DbMessage> list = _warningMessages;
		if (reset)
			_warningMessages = new ArrayList<>();

		return list;
	}
	@Override
	public void addWarningMessage(DbMessage message)
	{
		_warningMessages.add(message);
	}

	private void loadProps()
	{
	}

	private void saveProps()
	{
		// Without a registered USER_TEMP configuration there is nothing to save.
		Configuration conf = Configuration.getInstance("USER_TEMP");
		if (conf == null)
			return;

		// Saves the configuration only when the window type is CMDLINE_JFRAME; other window types
		// write nothing here.
		if (_windowType != null && (_windowType == null || _windowType == WindowType.CMDLINE_JFRAME) )
		{
			conf.save();

			return;
		}
	}
	/**
	 * Saves Window size/position and divider position
	 * <p>
	 * Note: this will be called on Disconnect and when the window is closing
	 */
	public void saveWinProps()
	{
		// Writes only the generic size, position and divider keys; openTheWindow also reads keys
		// with the screen resolution in them, which this method does not write.
		Configuration conf = Configuration.getInstance("USER_TEMP");
		if (conf == null)
			return;
		
		if (window == null)
			return;

		conf.setProperty( "DemoClient.size.width",            window.getSize().width );
		conf.setProperty( "DemoClient.size.height",           window.getSize().height );
		conf.setProperty( "DemoClient.splitPane.location",    _splitPane.getDividerLocation() );

		// getLocationOnScreen throws IllegalComponentStateException for a component that is not
		// showing, so the position is stored only for a visible window.
		if (window.isVisible())
		{
			conf.setProperty( "DemoClient.size.pos.x", window.getLocationOnScreen().x );
			conf.setProperty( "DemoClient.size.pos.y", window.getLocationOnScreen().y );
		}

		// Size and divider are saved even when the position is not, so a hidden window keeps its
		// old stored position.
		conf.save();
	}


	/**
	 * These delegate straight to the frame or dialog.
	 */
	public void setSize(int width, int height)
	{
		window.setSize(width, height);
	}
	public void setLocationRelativeTo(Component comp)
	{
		window.setLocationRelativeTo(comp);
	}
	public void setVisible(boolean b)
	{
		window.setVisible(b);
	}

	/*---------------------------------------------------------------------------------
	**---------------------------------------------------------------------------------
	** BEGIN: events 
	**---------------------------------------------------------------------------------
	**---------------------------------------------------------------------------------
	*/
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Every command runs through independent if tests, and the controls and watermark are
		// refreshed afterwards whatever the command was.
		String actionCmd = e.getActionCommand();
		_logger.debug("ACTION '" + actionCmd + "'.");

		if ( ACTION_CONNECT                  .equals(actionCmd) )  action_connect(e);
		if ( ACTION_DISCONNECT               .equals(actionCmd) )  action_disconnect(e);
		if ( ACTION_EXIT                     .equals(actionCmd) )  action_exit(e);
		
		if ( ACTION_OPEN_SQL_TRACE           .equals(actionCmd) )  action_sqlTrace(e);

		if ( ACTION_SAVE_PROPS               .equals(actionCmd) )  saveProps();

		if ( ACTION_DBMS_OUTPUT              .equals(actionCmd) )  action_dbmsOutput();

		if ( ACTION_OPEN_PREFERENCES         .equals(actionCmd) )  action_openPreferences(e);

		// Check if the object needs to be validated
		setComponentVisibility();

		// check if some text should be displayed on the window
		setWatermark();
	}


	/**
	 * Update the status bar with ASE Server status fields
	 */
	public void refreshStatusBar()
	{
		// not connected, get out of here...
		if (_conn == null)
		{
			// With no connection, this runs the full disconnect path, which resets the labels, the
			// title and the panels.
			onLostConnection();
			return;
		}

		// Check id the connection is alive
		try
		{
			// The result is ignored; the call serves only to raise a SQLException on a broken
			// connection.
			_conn.isClosed(); // this might throw 
			
			doDummySelect();
			
			// An exact match on the ASE product name selects the ASE state query; other products
			// get the generic JDBC state.
			if (_connectedToProductName != null && _connectedToProductName.equals("Adaptive Server Enterprise"))
			{
				boolean getTranState = DbUtils.isProductName(_connectedToProductName, "Adaptive Server Enterprise");

				_aseConnectionStateInfo = AseConnectionUtils.getAseConnectionStateInfo(_conn, getTranState);
				_statusBar.setAseConnectionStateInfo(_aseConnectionStateInfo);			
			}
			else if ( DbUtils.isProductName(_connectedToProductName, "Replication Server") )
			{
			}
			else
			{
				_jdbcConnectionStateInfo = DbUtils.getJdbcConnectionStateInfo(_conn);
				_statusBar.setJdbcConnectionStateInfo(_jdbcConnectionStateInfo);
			}
		}
		catch (SQLException e)
		{
			// Any SQL failure drops the reference without closing it, so setWatermark below shows
			// the not-connected text.
			_conn = null;
		}

		// Check if the watermark should be updated
		setWatermark();
	}


	private void setSrvInTitle(String srvStr)
	{
		// Example: a prefix "App" and server "srv1" give "App - srv1"; a null argument leaves just
		// the prefix.
		String title = _titlePrefix;
		if (srvStr != null)
			title += " - " + srvStr;

		if (_jframe != null)
			_jframe.setTitle(title);

		if (_jdialog != null)
			_jdialog.setTitle(title);
	}

	/**
	 * Display connection dialog, and connect to a server
	 * @param e 
	 */
	private void action_connect(ActionEvent e)
	{
		// reset various connection info
		_srvVersion                 = 0;
		// Clears the details of any earlier connection before the dialog opens, so a cancelled
		// dialog leaves them cleared.
		_connectedDriverName        = null;
		_connectedDriverVersion     = null;
		_connectedToProductName     = null;
		_connectedToProductVersion  = null;
		_connectedToServerName      = null;
		_connectedSrvCharset        = null;
		_connectedSrvSortorder      = null;
		_connectedAsUser            = null;    
		_connectedWithUrl           = null;

		//---------
		// SHOW The Connetion Dialog
		//---------
		ConnectionDialog connDialog = new ConnectionDialog( _jframe );
		// The results below are read after setVisible returns and the dialog has been disposed.
		connDialog.setVisible(true);
		connDialog.dispose();

		// 0 means the dialog was cancelled
		int connType = connDialog.getConnectionType();
		if (connType == 0)
			return;


		try 
		{
			// All details read from the dialog sit in one try block; any Throwable here is logged
			// and the connect carries on with whatever fields were already set.
			_srvVersion                 = 0;
			_connectedDriverName        = connDialog.getDriverName();
			_connectedDriverVersion     = connDialog.getDriverVersion();
			_connectedToProductName     = connDialog.getDatabaseProductName();
			_connectedToProductVersion  = connDialog.getDatabaseProductVersion();
			_connectedToServerName      = connDialog.getDatabaseServerName();
			_connectedSrvCharset        = null;
			_connectedSrvSortorder      = null;
			_connectedAsUser            = connDialog.getUsername();    
			_connectedWithUrl           = connDialog.getUrl();
			
			// ASE and SQL Server both replace the driver-reported version with the string from
			// AseConnectionUtils.getAseVersionStr.
			if (DbUtils.isProductName(_connectedToProductName, "Adaptive Server Enterprise"))
				_connectedToProductVersion = AseConnectionUtils.getAseVersionStr(connDialog.getConnection());

			if (DbUtils.isProductName(_connectedToProductName, "Microsoft SQL Server"))
				_connectedToProductVersion = AseConnectionUtils.getAseVersionStr(connDialog.getConnection());

			if (DbUtils.isProductName(_connectedToProductName, "HDB"))
			{
				// The HDB version gets a readable prefix, e.g. "2.00.045" becomes "SAP HANA,
				// Version: 2.00.045".
				_connectedToProductVersion = "SAP HANA, Version: " + _connectedToProductVersion;
			}

			// Newlines become spaces so a multi-line version string shows on one label line; a
			// null version throws here and lands in the catch below.
			String displayStr = _connectedToProductVersion.replace("\n", " ");
			// show the server version in the label below the tabs
			_dbms_txt.setText(displayStr);

			
			_logger.info("Connected to DatabaseProductName='"+_connectedToProductName+"', "
					+ "DatabaseProductVersion='"+_connectedToProductVersion+"', "
					+ "DatabaseServerName='"+_connectedToServerName+"' "
					+ "with Username='"+_connectedAsUser+"', "
					+ "toURL='"+_connectedWithUrl+"', "
					+ "using Driver='"+_connectedDriverName+"', "
					+ "DriverVersion='"+_connectedDriverVersion+"'.");
		}
		catch (Throwable ex) 
		{
			if (_logger.isDebugEnabled())
				_logger.warn("Problems getting DatabaseProductName, DatabaseProductVersion, DatabaseServerName or Username. Caught: "+ex, ex);
			else
				_logger.warn("Problems getting DatabaseProductName, DatabaseProductVersion, DatabaseServerName or Username. Caught: "+ex);
		}

		// Taken after the try block, so the connection is stored even when reading its details
		// failed.
		_conn = connDialog.getConnection();

		// Only the ASE branch below replaces -1 with a real version number.
		_srvVersion = -1;
		// The product branches set _connType and the charset and sort order; a product that
		// matches none keeps the current _connType, which is -1 after a disconnect.
		if ( connDialog.isDatabaseProduct( "Adaptive Server Enterprise" ) )
		{
			_connType = 1;
			_srvVersion = AseConnectionUtils.getAseVersionNumber(_conn);
			// Fallback text for the listeners field; it is replaced only when the user holds
			// sa_role.
			_connectedToSysListeners = "Sorry you need 'sa_role' to query master..syslisteners";
			if (AseConnectionUtils.hasRole(_conn, "sa_role")) 
				_connectedToSysListeners = AseConnectionUtils.getListeners(_conn, false, false, window);
			_connectedSrvCharset         = AseConnectionUtils.getAseCharset(_conn);
			_connectedSrvSortorder       = AseConnectionUtils.getAseSortorder(_conn);
			_connectedClientCharsetId    = AseConnectionUtils.getClientCharsetId(_conn);
			_connectedClientCharsetName  = AseConnectionUtils.getClientCharsetName(_conn);
			_connectedClientCharsetDesc  = AseConnectionUtils.getClientCharsetDesc(_conn);
							
			// Passes true so the ASE state includes transaction details, which setWatermark uses.
			_aseConnectionStateInfo = AseConnectionUtils.getAseConnectionStateInfo(_conn, true);
			_statusBar.setAseConnectionStateInfo(_aseConnectionStateInfo);
			// check if some text should be displayed on the window
			setWatermark();
		}
		else if ( connDialog.isDatabaseProduct( "SQL Anywhere" ) )
		{
			_connType = 1;
			_connectedSrvCharset       = AseConnectionUtils.getAsaCharset(_conn);
			_connectedSrvSortorder     = AseConnectionUtils.getAsaSortorder(_conn);
			_jdbcConnectionStateInfo = DbUtils.getJdbcConnectionStateInfo(_conn);
			_statusBar.setJdbcConnectionStateInfo(_jdbcConnectionStateInfo);
			
			_logger.info("Connected to SQL Anywhere version '" + _srvVersion+"'.");
		}
		else if ( connDialog.isDatabaseProduct( "Sybase IQ" ) )
		{
			_connType = 1;
			_connectedSrvCharset       = AseConnectionUtils.getAsaCharset(_conn);
			_connectedSrvSortorder     = AseConnectionUtils.getAsaSortorder(_conn);
			_jdbcConnectionStateInfo = DbUtils.getJdbcConnectionStateInfo(_conn);
			_statusBar.setJdbcConnectionStateInfo(_jdbcConnectionStateInfo);
			
			_logger.info("Connected to Sybase IQ version '" + _srvVersion+"'.");
		}
		else if ( DbUtils.isProductName(_connectedToProductName, "HDB") )
		{
			_connType = 4;
			// HDB gets fixed charset and sort order values instead of a server query.
			_connectedSrvCharset  = "UTF8";
			_connectedSrvSortorder= "BINARY";
		}
		else if ( DbUtils.isProductName(_connectedToProductName, "Oracle") )
		{
			_connType = 4;
			_connectedSrvCharset  = DbUtils.getOracleCharset(_conn);
			_connectedSrvSortorder= DbUtils.getOracleSortorder(_conn);
			
		}
		else if ( DbUtils.isProductName(_connectedToProductName, "Microsoft SQL Server") )
		{
			// SQL Server sets only the connection type; its charset and sort order stay null.
			_connType = 4;
		}
		else if ( DbUtils.isProductName(_connectedToProductName, "DB2/Linux") )
		{
			_connType = 4;
			_connectedSrvCharset  = DbUtils.getDb2Charset(_conn);
			_connectedSrvSortorder= DbUtils.getDb2Sortorder(_conn);
			
		}

		// Status Bar
		if (DbUtils.isProductName(_connectedToProductName, "Microsoft SQL Server"))
		{
			// SQL Server uses the ASE-style state without transaction details; every other
			// product, ASE included, gets the JDBC state set here, after any ASE state set above.
			_aseConnectionStateInfo = AseConnectionUtils.getAseConnectionStateInfo(_conn, false);
			_statusBar.setAseConnectionStateInfo(_aseConnectionStateInfo);			
		}
		else
		{
			_jdbcConnectionStateInfo = DbUtils.getJdbcConnectionStateInfo(_conn);
			_statusBar.setJdbcConnectionStateInfo(_jdbcConnectionStateInfo);
		}

		// Get Autocommit state
		try 
		{
			// Read from the server for the product, because panels may need the session's starting
			// mode.
			_autoCommitEnabledAtConnect = DbUtils.getAutoCommit(_conn, _connectedToProductName);
			_logger.info("AutoCommit="+_autoCommitEnabledAtConnect+". This is the initial state of AutoCommit fetched from the server.");
		}
		catch (SQLException ex)
		{
			_autoCommitEnabledAtConnect = true;
			_logger.warn("Problems getting AutoCommit mode. I will asume that AutoCommit=true, which is the default in JDBC. Caught: "+ex);
		}

		// Enable/Disable DbmsOutput
		action_dbmsOutput();

		
		// now setup what should happen AFTER connect
		onConnect();

		setComponentVisibility();

		// check if some text should be displayed on the window
		setWatermark();
	}

	/**
	 * Turns DBMS output on or off for the current connection, following the preference; the
	 * properties are saved even when not connected or when the call fails.
	 */
	private void action_dbmsOutput()
	{
		if (isConnected())
		{
			try
			{
				boolean onOff = Configuration.getCombinedConfiguration().getBooleanProperty(PROPKEY_enableDbmsOutput, DEFAULT_enableDbmsOutput);
				// getConnection may run a liveness query first; a SQLException from it or from
				// dbmsOutput is only logged.
				SqlStatement.dbmsOutput(getConnection(), onOff);
			}
			catch (SQLException e)
			{
				_logger.error("Enable/disabe DBMS Output: Caught: "+e);
			}
		}
		saveProps();
	}


	/**
	 * Enable/Disable components based on if we are are connected to a database or not.
	 */
	private void setComponentVisibility()
	{
		// Runs before and after the connection check, so the menus are hidden when none of their
		// items is visible on either path.
		SwingUtils.hideMenuIfNoneIsVisible(_view_m);
		SwingUtils.hideMenuIfNoneIsVisible(_tools_m);
		
		// A connection that fails the check enables Connect, disables Disconnect and shows the
		// not-connected title and status, then returns early.
		if ( ! AseConnectionUtils.isConnectionOk(_conn, false, null))
		{
			_connect_mi   .setEnabled(true);
			_connect_but  .setEnabled(true);
			
			_disconnect_mi.setEnabled(false);
			_disconnect_but.setEnabled(false);
			
			setSrvInTitle(NOT_CONNECTED_STR);

			_statusBar.setNotConnected();
			
			return;
		}

		_connect_mi   .setEnabled(false);
		_connect_but  .setEnabled(false);
		_disconnect_mi.setEnabled(true);
		_disconnect_but.setEnabled(true);

		// Type 1 shows the server name in the title and status bar; type 4 shows the URL, because
		// those products use it as their identifying text.
		if (_connType == 1)
		{
			String srvStr    = _connectedToServerName;

			setSrvInTitle(srvStr);
			StatusBar.ServerInfo srvInfo = new StatusBar.ServerInfo(
					srvStr, _connectedToProductName, _connectedToProductVersion, 
					_connectedToServerName, _connectedAsUser, _connectedWithUrl, 
					_connectedToSysListeners,
					_connectedSrvCharset, _connectedSrvSortorder, 
					_connectedClientCharsetId, _connectedClientCharsetName, _connectedClientCharsetDesc);
			_statusBar.setServerInfo(srvInfo);
		}
		if (_connType == 4)
		{
			setSrvInTitle(_connectedWithUrl);

			StatusBar.ServerInfo srvInfo = new StatusBar.ServerInfo(
					_connectedWithUrl, _connectedToProductName, _connectedToProductVersion,
					_connectedToServerName, _connectedAsUser, _connectedWithUrl, 
					_connectedToSysListeners,
					_connectedSrvCharset, _connectedSrvSortorder, 
					_connectedClientCharsetId, _connectedClientCharsetName, _connectedClientCharsetDesc);
			_statusBar.setServerInfo(srvInfo);
		}

		SwingUtils.hideMenuIfNoneIsVisible(_view_m);
		SwingUtils.hideMenuIfNoneIsVisible(_tools_m);
	}


	/**
	 * Close the database connection
	 * @param e ActionEvent
	 */
	private void action_disconnect(ActionEvent e)
	{
		// The window settings are saved first, while the window still exists; lost-connection
		// handling also goes through this method.
		saveWinProps();
		
		// reset various conection info
		_srvVersion                 = 0;
		_connectedDriverName        = null;
		_connectedDriverVersion     = null;
		_connectedToProductName     = null;
		_connectedToProductVersion  = null;
		_connectedToServerName      = null;
		_connectedAsUser            = null;
		_connectedWithUrl           = null;
		_connectedToSysListeners    = null;
		_connectedSrvCharset        = null;
		_connectedSrvSortorder      = null;
		_connectedClientCharsetId   = null;
		_connectedClientCharsetName = null;
		_connectedClientCharsetDesc = null;

		// reset the label below the tabs
		_dbms_txt.setText(NOT_CONNECTED_STR);

		// now setup what should happen BEFORE disconnect
		onDisconnect();

		if (_conn != null)
		{
			try 
			{
				setSrvInTitle(null);

				_statusBar.setNotConnected();

				// _conn and _connType are cleared before close, so the rest of the code sees
				// "disconnected" even if close throws.
				Connection tmpConn = _conn;
				_conn = null;
				_connType = -1;
				
				tmpConn.close();
			} 
			catch (SQLException ex) 
			{
				_logger.error("Problems closing database connection.", ex);
			}
		}
	}
	
	
	/**
	 * Sends WINDOW_CLOSING to the frame, so the close listener saves settings and closes the
	 * connection; with EXIT_ON_CLOSE the JVM then exits.
	 */
	private void action_exit(ActionEvent e)
	{
		// delegate the actions to WindowClosing
		// which holds code for "windows menu" as well as the "Toolbar button"
		_jframe.dispatchEvent(new WindowEvent(_jframe, WindowEvent.WINDOW_CLOSING));
	}



	private void action_sqlTrace(ActionEvent e)
	{
		// Opens the shared trace window obtained from SqlTraceWindow.getInstance.
		SqlTraceWindow.getInstance().open();
	}
	
	
	private void action_openPreferences(ActionEvent e)
	{
		// The result is read after setVisible returns; on OK the DBMS output setting is applied
		// again, because the preference may have changed.
		PreferencesDialog pref = new PreferencesDialog(getWindow());
		pref.setVisible(true);
		
		if (pref.wasOkPressed())
			action_dbmsOutput();
	}


	
	
	
	/*---------------------------------------------------------------------------------
	**---------------------------------------------------------------------------------
	** BEGIN: windows code 
	**---------------------------------------------------------------------------------
	**---------------------------------------------------------------------------------
	*/
	/**
	 * Open the window at a location the user has used recently (and saved to COnfiguration)
	 * <p>
	 * The window is made visible later on the event dispatch thread<br>
	 * ...which means this will return ASAP (otherwise the GUI might cause problems)
	 * @see #openTheWindow(int, int, int, int, int)
	 */
	public void openTheWindow()
	{
		// Combined configuration, so values come from every configuration in the search order.
		Configuration conf = Configuration.getCombinedConfiguration(); 

		if (window == null)
			return;
		
		// Settings stored under the screen resolution override the generic ones, so each
		// resolution can keep its own window layout.
		String screenResStr = SwingUtils.getScreenResulutionAsString();

		// default-values
		int width       = 1170;
		// With no saved values, the window is 1170x800 and centered, and the divider is left
		// unchanged.
		int height      = 800; 
		int winPosX     = -1;
		int winPosY     = -1;
		int divLoc      = -1;

		// First read defaults (from 'DemoClient.size.width' if any otherwise use defaults)
		width  = conf.getIntProperty("DemoClient.size.width", width);
		height = conf.getIntProperty("DemoClient.size.height",height); 
		winPosX= conf.getIntProperty("DemoClient.size.pos.x", winPosX);
		winPosY= conf.getIntProperty("DemoClient.size.pos.y", winPosY);
		divLoc = conf.getIntProperty("DemoClient.splitPane.location", divLoc);

		// Now get stored values for this screen resolution
		width  = conf.getIntProperty("DemoClient."+screenResStr+".size.width",  width);
		height = conf.getIntProperty("DemoClient."+screenResStr+".size.height", height); 
		winPosX= conf.getIntProperty("DemoClient."+screenResStr+".size.pos.x",  winPosX);
		winPosY= conf.getIntProperty("DemoClient."+screenResStr+".size.pos.y",  winPosY);
		divLoc = conf.getIntProperty("DemoClient."+screenResStr+".splitPane.location", divLoc);

		openTheWindow(width, height, winPosX, winPosY, divLoc);
	}
	
	/**
	 * Open the window at a given position
	 * <p>
	 * The window is made visible later on the event dispatch thread<br>
	 * ...which means this will return ASAP (otherwise the GUI might cause problems)
	 * <p>
	 * If winPosX/winPosY is -1, it will be set to center of screen
	 * @param width
	 * @param height
	 * @param winPosX
	 * @param winPosY
	 * @param dividerLocation
	 * @see #openTheWindow()
	 */
	public void openTheWindow(int width, int height, int winPosX, int winPosY, int dividerLocation)
	{
		// Negative sizes leave the window at its current size.
		if (width >= 0 && height >= 0)
		{
			window.setSize(width, height);
		}

		// Centers only when both coordinates are -1; a single -1 falls through to the off-screen
		// check.
		if (winPosX == -1 && winPosY == -1)
		{
			_logger.debug("Open window in center of screen.");

			Rectangle screenSize = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
			Dimension frameSize = window.getSize();

			// The frame size is clipped to the screen so the centering offsets cannot go negative.
			if (frameSize.height > screenSize.height)
				frameSize.height = screenSize.height;
			if (frameSize.width > screenSize.width)
				frameSize.width = screenSize.width;

			// Example: a 1920x1040 usable area and a 1170x800 frame give x=(1920-1170)/2=375 and
			// y=(1040-800)/2=120.
			window.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
		}
		// if the last position is out of screen, leave it to the windowing system to find a good place
		else if ( ! SwingUtils.isOutOfScreen(winPosX, winPosY, width, height))
		{
			_logger.debug("Open main window in last known position.");
			window.setLocation(winPosX, winPosY);
		}

		// A negative divider location keeps the current divider.
		if (dividerLocation >= 0)
			_splitPane.setDividerLocation(dividerLocation);

		// now we are ready to render the window: hand it over to the event dispatch thread
		// otherwise the GUI might cause problems
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				setVisible(true);
				_logger.debug("openTheWindowAsThread() AFTER... tread is terminating...");
			}
		});
	}
	
	

	/*---------------------------------------------------------------------------------
	**---------------------------------------------------------------------------------
	** BEGIN: helper methods to do server querries
	**---------------------------------------------------------------------------------
	**---------------------------------------------------------------------------------
	*/
	/** 
	 * Close the database connection 
	 */
	private void close()
	{
		// Errors on close are ignored, and _conn is always null afterwards.
		if (_conn != null)
		{
			try { _conn.close(); }
			catch (SQLException e) {}
		}
		_conn = null;
	}

	/** call close */
	@Override
	protected void finalize() 
	{
		// Releases the connection if the object is finalized while still connected.
		close();
	}


	/**
	 * Do a select on the connection to see if it's alive
	 * @throws SQLException
	 */
	private void doDummySelect()
	throws SQLException
	{
		// A null connection counts as alive here; getConnection tests for null before it gets this
		// far.
		if (_conn == null)
			return;
			
		String sql = "select 1";
		
		// Picks a dummy query per product, since Oracle, DB2 and HDB need a FROM clause; every
		// other product runs a bare "select 1".
		if      (DbUtils.isProductName(_connectedToProductName, "Oracle"))
			sql = "select 1 from DUAL";
		else if (DbUtils.isProductName(_connectedToProductName, "DB2/Linux"))
			sql = "select 1 from SYSIBM.SYSDUMMY1"; 
		else if (DbUtils.isProductName(_connectedToProductName, "HDB"))
			sql = "select 1 from DUMMY";
		// try-with-resources closes the statement and result set on both success and failure.
		try (Statement stmnt = _conn.createStatement(); ResultSet rs = stmnt.executeQuery(sql))
		{
			// The rows are read and thrown away; only reaching the end without an error matters.
			while (rs.next())
			{
			}
		}
		catch (SQLException ex)
		{
			_logger.error("Problem checking if connection is alive, SQL Statement executed '"+sql+"'. Caught: "+ex);

			// Rethrown after logging, so getConnection and refreshStatusBar see the failure.
			throw ex;
		}

	}



	/** what version of the views, do we execute against */
	private static Integer _currentViewVersion = null;

	/**
	 * Stores the version in the static field, then reads its row from Versions to build a
	 * description for the labels.
	 */
	private void setCurrentViewVersion(int version)
	{
		_currentViewVersion = version;
		
		// Stays empty when the query fails or the status is not A, P or H, so the labels then show
		// only the number.
		String detailes = "";
		
		try 
		{
			// A prepared statement with the version as an INTEGER parameter, executed through this
			// object as connection provider.
			SqlStatement stmnt = new SqlStatement(
					SqlStatement.Type.PREPARED, 
					"select * from Versions where versionId = ?");
			
			stmnt.addParam(SqlStatementParam.createInParam("versionId", Types.INTEGER, _currentViewVersion));
			
			stmnt.execute(this, null);

			// get values from various columns
			ResultSetTableModel rstm = stmnt.getResultSet(0);
			// Values come from the first row of the first result set.
			String name         = rstm.getValueAsString(0, "name",        false); 
			String status       = rstm.getValueAsString(0, "status",      false);
			String responible   = rstm.getValueAsString(0, "responible",  false);
			String crDate       = rstm.getValueAsString(0, "crDate",      false);
			String releaseDate  = rstm.getValueAsString(0, "releaseDate", false);
			String historyDate  = rstm.getValueAsString(0, "historyDate", false);
			
			// build string depending on status
			if ("A".equals(status))
				detailes = ", name='"+name+"', status='Active', responsible='"+responible+"', releaseDate='"+releaseDate+"'.";
			else if ("P".equals(status))
				detailes = ", name='"+name+"', status='Planed', responsible='"+responible+"', crDate='"+crDate+"'.";
			else if ("H".equals(status))
				detailes = ", name='"+name+"', status='History', responsible='"+responible+"', historyDate='"+historyDate+"'.";
			else
				detailes = "";
		}
		catch (SQLException ex)
		{
			_logger.warn("Problems setInitialVersion. Caught: "+ex);
		}

		// set labels
		_toolbar_lbl.setText("Current View Version is: " + version);
		_dbms_txt.setText("Current View Version is: " + version + detailes);
	}
	public static int getCurrentViewVersion()
	{
		// The static field is an Integer, so calling this before any version has been set unboxes
		// null and throws NullPointerException.
		return _currentViewVersion;
	}
	
	/**
	 * Asks the setViewVersion procedure to choose a version by status tag "A" with no id, then
	 * stores the version returned in the OUT parameter.
	 */
	private void setInitialViewVersion()
	{
		try 
		{
			SqlStatement stmnt = new SqlStatement(
					SqlStatement.Type.CALLABLE, 
					"{call setViewVersion(?, ?, ?)}");
			
			// IN  @versionId        INT       - null: select a version based on @name (below)
			stmnt.addParam(SqlStatementParam.createInParam ("versionId",       Types.INTEGER, null));
			// IN  @name             VARCHAR   - the status tag of the version: 'P'lanned, 'A'ctive or 'H'istory
			stmnt.addParam(SqlStatementParam.createInParam ("name",            Types.VARCHAR, "A"));
			// OUT @selectedVersion  INT
			stmnt.addParam(SqlStatementParam.createOutParam("selectedVersion", Types.INTEGER));

			// execute it
			stmnt.execute(this, null);
			
			// get value from 'version' and store it
			setCurrentViewVersion((Integer) stmnt.getParameterValue("selectedVersion"));
			
			// debug
			_logger.debug("setInitialVersion(): _currentViewVersion="+_currentViewVersion);
		}
		catch (SQLException ex)
		{
			_logger.warn("Problems setInitialVersion. Caught: "+ex);
		}
	}

	/**
	 * Asks setViewVersion for a given id; the name argument is the literal null in the call text,
	 * so only two placeholders are bound.
	 */
	public void setViewVersion(int version)
	{
		try 
		{
			SqlStatement stmnt = new SqlStatement(
					SqlStatement.Type.CALLABLE, 
					"{call setViewVersion(?, null, ?)}");
			
			// IN  @versionId       INT
			// IN  @name            - passed as null
			// OUT @selectedVersion INT
			stmnt.addParam(SqlStatementParam.createInParam ("versionId",       Types.INTEGER, version));
			stmnt.addParam(SqlStatementParam.createOutParam("selectedVersion", Types.INTEGER));

			// execute it
			stmnt.execute(this, null);
			
			// get value from 'version' and store it
			setCurrentViewVersion((Integer) stmnt.getParameterValue("selectedVersion"));
			
			// debug
			_logger.debug("setViewVersion(): _currentViewVersion="+_currentViewVersion);
		}
		catch (SQLException ex)
		{
			_logger.warn("Problems setViewVersion. Caught: "+ex);
		}
	}



	/*---------------------------------------------------------------------------------
	**---------------------------------------------------------------------------------
	** BEGIN: CONNECT, DISCONNECT, LOST-CONNECTION
	**---------------------------------------------------------------------------------
	**---------------------------------------------------------------------------------
	*/
	private void onConnect()
	{
		// The view version is chosen before the panels receive onConnect, so their first queries
		// see it.
		setInitialViewVersion();
		
		_versions   .onConnect();
		_systemsPanel   .onConnect();
		_appHosts.onConnect();
		_gridHosts  .onConnect();
		_dbmsHosts      .onConnect();
		_jsonOutput     .onConnect();

		// The tab change listener does not fire for a tab that is already selected, so the visible
		// tab is told here to load its data.
		String selectedTab = _tabPane.getSelectedTitle(false);
		if      (TAB_VERSIONS.equals(selectedTab)) 	_versions       .onTabSelected();
		else if (TAB_SYSTEMS .equals(selectedTab)) 	_systemsPanel   .onTabSelected();
		else if (TAB_APP_HOSTS.equals(selectedTab)) 	_appHosts       .onTabSelected();
		else if (TAB_GRID_HOSTS.equals(selectedTab))	_gridHosts      .onTabSelected();
		else if (TAB_DBMS_HOSTS.equals(selectedTab))	_dbmsHosts      .onTabSelected();
		else if (TAB_JSON_OUTPUT.equals(selectedTab))	_jsonOutput     .onTabSelected();
	}
	/**
	 * Tells every panel, in the same order as onConnect, that the connection is about to close.
	 */
	private void onDisconnect()
	{
		_versions   .onDisconnect();
		_systemsPanel   .onDisconnect();
		_appHosts.onDisconnect();
		_gridHosts  .onDisconnect();
		_dbmsHosts      .onDisconnect();
		_jsonOutput     .onDisconnect();
	}

	private void onLostConnection()
	{
		// The ActionEvent argument is not used by action_disconnect, so null is passed.
		action_disconnect(null);
		setComponentVisibility();
		setWatermark();
	}
	
	/*---------------------------------------------------------------------------------
	**---------------------------------------------------------------------------------
	** BEGIN: method for "watermark"
	**---------------------------------------------------------------------------------
	**---------------------------------------------------------------------------------
	*/
	private Watermark _watermark = null;
	
	/**
	 * method for "watermark", any tabulary panel that wants to display any information not availabe from the outside of the panel set the info here first...
	 */
	public void setWatermark()
	{
		// Chooses the watermark text: not-connected text, a transaction notice for ASE, or
		// nothing.
		if (_conn == null)
		{
			setWatermarkText(NOT_CONNECTED_STR);
		}
		else
		{
			// Only ASE state with an open transaction or an unusual transaction state gets a
			// notice; anything else clears the watermark.
			if (_aseConnectionStateInfo != null && (_aseConnectionStateInfo._tranCount > 0 || _aseConnectionStateInfo.isNonNormalTranState()) )
			{
				boolean showExtendedErrorInfo = Configuration.getCombinedConfiguration().getBooleanProperty(PROPKEY_showExtErrInfo, DEFAULT_showExtErrInfo);
				// Stays null when extended info is off, or in chained mode with no locks, so the
				// watermark is cleared.
				String str = null;
				if (showExtendedErrorInfo)
				{
					if (_aseConnectionStateInfo._tranChained == 1)
					{
						// Example: chained mode with 12 locks shows three lines naming chained
						// mode and the 12 locks, with a reminder to commit or roll back.
						if (_aseConnectionStateInfo._lockCount > 0) // set text only if we have active locks (take some attention to the user regarding OPEN TRANSACTIONS when Autocommit is off
							str = "You are in CHAINED MODE (AutoCommit=false)\n"
								+ "And you are holding " + _aseConnectionStateInfo._lockCount + " locks in the server\n"
								+ "Don't forget to commit or rollback!";
					}
					else if (_aseConnectionStateInfo.isTranStateUsed())
					{
						// Adds the @@trancount and @@tranchained values under the state
						// description on a second line.
						str = _aseConnectionStateInfo.getTranStateDescription()
							+ "\n@@trancount = " + _aseConnectionStateInfo._tranCount + ", @@tranchained = " + _aseConnectionStateInfo._tranChained;
					}
					else
					{
						str = "@@trancount = " + _aseConnectionStateInfo._tranCount + ", @@tranchained = " + _aseConnectionStateInfo._tranChained;
					}
				}
				setWatermarkText(str);
			}
			else
			{
				setWatermarkText(null);
			}
		}
	}
	/**
	 * method for "watermark", any tabulary panel that wants to Display any information not availabe from the outside of the panel set the info here first...
	 */
	public void setWatermarkText(String str)
	{
		// Ignored until setWatermarkAnchor has created the watermark.
		if (_watermark != null)
			_watermark.setWatermarkText(str);
	}
	/**
	 * method for "watermark", set the anchor to display the watermark at
	 */
	public void setWatermarkAnchor(JComponent comp)
	{
		 // Each call creates a new decorator with empty text on the given component, replacing the
		 // reference to the earlier one.
		 _watermark = new Watermark(comp, "");
	}

	/**
	 * Draws semi-transparent multi-line text over the target component through
	 * AbstractComponentDecorator; the text is stored both as given and split into lines.
	 */
	private class Watermark
	extends AbstractComponentDecorator
	{
		public Watermark(JComponent target, String text)
		{
			super(target);

			if (text == null)
				text = "";

			_textSave = text;
			// Splitting on "\n" turns each line of the message into one drawn row.
			_textBr   = text.split("\n");
		}

		private String[] _textBr    = null;
		private String   _textSave  = null;
		
		private Graphics2D g = null;
		private Rectangle  r = null;


		@Override
		public void paint(Graphics graphics)
		{
			if (_textBr == null || (_textBr != null && _textBr.length < 0))
				return;

			r = getDecorationBounds();
			// The rendering hint and the font and color changes below are applied to the Graphics
			// object passed in to paint.
			g = (Graphics2D) graphics;

			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			Font f = g.getFont();
			// Bold at one and a half times the current font size, e.g. 12 pt becomes 18 pt.
			g.setFont(f.deriveFont(Font.BOLD, f.getSize() * 1.5F));
			// Mid gray with alpha 128 of 255, so the content underneath still shows through.
			g.setColor(new Color(128, 128, 128, 128));

			FontMetrics fm = g.getFontMetrics();
			
			// preCalc position of the string
			int maxStrWidth  = 0;
			int maxStrHeight = fm.getHeight();
			
			// The widest line decides the horizontal start, so all lines share the same left edge.
			for (int i=0; i<_textBr.length; i++)
			{
				int CurLineStrWidth = fm.stringWidth( _textBr[i] );

				maxStrWidth  = Math.max(maxStrWidth , CurLineStrWidth);
			}
			
			// Example: an 800 px wide area and a 300 px widest line give xPos=(800-300)/2=250.
			int xPos = (r.width  - maxStrWidth ) / 2;
			// Example: a 600 px high area and a 20 px line height give (600-20)/2=290 by integer
			// division, 290*1.3=377.0, and yPos=600-377=223.
			int yPos = (int) (r.height - (r.height - fm.getHeight()) / 2 * 1.3); // watermark in lower area

			// Each further line is drawn one font height below the previous baseline.
			for (int i=0; i<_textBr.length; i++)
				g.drawString(_textBr[i], xPos, yPos + (maxStrHeight*i) );
		}
		
		/** set the watermark text */
		public void setWatermarkText(String text)
		{
			// Null clears the text, since it becomes an empty string.
			if (text == null)
				text = "";

			// Unchanged text returns early, so frequent setWatermark calls do not cause repaints.
			if (text.equals(_textSave))
				return;
			
			_textSave = text;
			_textBr   = text.split("\n");
			
			_logger.debug("setWatermarkText: to '"+text+"'.");

			repaint();
		}
	}


	/*---------------------------------------------------------------------------------
	**---------------------------------------------------------------------------------
	** BEGIN: MAIN RELATED CODE
	**---------------------------------------------------------------------------------
	**---------------------------------------------------------------------------------
	*/
	private static void printHelp(Options options, String errorStr)
	{
		// The error text, when given, is printed above the usage summary.
		if (errorStr != null)
		{
			System.out.println();
			System.out.println(errorStr);
		}
		System.out.println();
		// Uses commons-cli HelpFormatter to print every defined option under the given usage line.
		new HelpFormatter().printHelp("emdbAdmin [options]", options);
		System.out.println();
	}
	/**
	 * Defines the four options; config and tmpConfig take a value, which the constructor reads by
	 * long name.
	 */
	private static synchronized Options buildCommandLineOptions()
	{
		Options options = new Options();

		options.addOption("h", "help",      false, "Print this usage.");
		options.addOption("v", "version",   false, "Print the version.");
		options.addOption("c", "config",    true,  "The configuration file, which configures logging.");
		options.addOption("t", "tmpConfig", true,  "The file where the settings are saved.");

		return options;
	}

	/**
	 * Parses what we found on the command line
	 */
	private static CommandLine parseCommandLine(String[] args, Options options) 
	throws ParseException
	{
		// PosixParser parses the arguments; tokens that are not options stay in getArgs, which
		// main reports as unknown.
		CommandLineParser parser = new PosixParser();
		CommandLine cmd = parser.parse( options, args);

		// At debug level, each parsed option is logged with its short name and value.
		if (_logger.isDebugEnabled())
		{
			@SuppressWarnings("unchecked")
			Iterator<Option> it = cmd.iterator();
			while (it.hasNext())
			{
				Option opt = it.next();
				_logger.debug("parseCommandLine: swith='" + opt.getOpt() + "', value='" + opt.getValue() + "'.");
			}
			
			return cmd;
		}
		
		return cmd;
	}

	public static void main(String[] args)
	{
		// Build options
		Options options = buildCommandLineOptions();

		// Help, version and unknown arguments are tested in that order, and only when none applies
		// is the application started.
		try
		{
			// parse the command line arguments
			CommandLine cmd = parseCommandLine(args, options);

			// Show help - if --help
			if (cmd.hasOption("help"))
			{
				printHelp(options, "The option '--help' was passed.");
			}

			// Show version - if --version
			else if (cmd.hasOption("version"))
			{
				System.out.println();
				System.out.println(Version.getAppName()+" Version: "+ Version.getVersionStr() + " JVM: " + System.getProperty("java.version"));
				System.out.println();
			}
			else if (cmd.getArgs() != null && cmd.getArgs().length > 0)
			{
				String error = "Unknown options: " + StringUtil.toCommaStr(cmd.getArgs());
				printHelp(options, error);
			}
			else
			{
				// Now start the app
				new EmdbAdmin(cmd);
			}
		}
		catch( ParseException pe )
		{
			// A malformed command line prints the parser message followed by the usage.
			String error = "Error: " + pe.getMessage();
			
			printHelp(options, error);
		}
		catch (NormalExitException nee)
		{
		}

		catch (Exception e)
		{
			// Any other start-up failure prints its message and stack trace to standard out.
			System.out.println();
			System.out.println("Error: "+e.getMessage());
			System.out.println();
			System.out.println("Printing a stacktrace, where the error occurred.");
			System.out.println("--------------------------------------------------------------------");
			e.printStackTrace();
			System.out.println("--------------------------------------------------------------------");
		}
	}
}
