/*
 * Frame that logs SQL activity in an SQL-highlighted text area: statement text under a time and
 * product header, parameters before and after execution, row counts, execution times and
 * exceptions. One shared window is created on the first getInstance call; hasInstance checks
 * without creating, and setInstance replaces or clears it. Every add method builds a text block
 * and hands it to append, which moves the work onto the event thread. Timing needs startTimer
 * before reportTime.
 */
package se.daldatix.emdb.admin;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;

import se.daldatix.emdb.admin.utils.SwingUtils;
import se.daldatix.emdb.admin.utils.TimeUtils;

public class SqlTraceWindow	extends JFrame
{
	private static final long	serialVersionUID	= 1L;
	private static SqlTraceWindow _instance = null;

	/**
	 * 50 rows by 100 columns set the preferred size that pack() uses in the constructor.
	 */
	private RSyntaxTextArea	_log_txt	= new RSyntaxTextArea(50,100);
	private RTextScrollPane	_log_sp		= new RTextScrollPane(_log_txt);

	private JCheckBox		_moveToEnd_chk		= new JCheckBox("Move To End", true);
	private JButton			_close_but			= new JButton("Close");

	/**
	 * Written into every addSql header until setDatabaseProductName is called.
	 */
	private String			_dbmsProductName = "UNKNWON";
	/**
	 * Set by startTimer; several reportTime calls after one startTimer all measure from this same
	 * start.
	 */
	private long			_execStartTime = 0;
	private SimpleDateFormat	_sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public SqlTraceWindow()
	{
		init();
		pack();
	}

	private void init()
	{
		// ------------------------------------------------------------------
		// Set the icon
		// ------------------------------------------------------------------
		ImageIcon icon16 = SwingUtils.readImageIcon(EmdbAdmin.class, "images/sql_16.png");
		ImageIcon icon32 = SwingUtils.readImageIcon(EmdbAdmin.class, "images/sql_32.png");
		
		ArrayList<Image> iconList = new ArrayList<Image>();
		// Icons that fail to load are skipped, so the list holds zero to two images.
		if (icon16 != null) iconList.add(icon16.getImage());
		if (icon32 != null) iconList.add(icon32.getImage());
		
		setIconImages(iconList);

		// ------------------------------------------------------------------
		// Set text options
		// ------------------------------------------------------------------
		_log_txt.setSyntaxEditingStyle("text/sql");


		// ------------------------------------------------------------------
		// Now, position the components
		// ------------------------------------------------------------------
		setLayout(new MigLayout("insets 0 0 0 0"));
		// The log grows to fill the frame; the checkbox and button share the last row, and "tag
		// ok" lets MigLayout place the button as an OK button.
		add(_log_sp, "grow, push, wrap 20");
		add(_moveToEnd_chk, "split");
		add(_close_but, "tag ok, wrap");

		// ------------------------------------------------------------------
		// Misc
		// ------------------------------------------------------------------
		_close_but.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Hides instead of disposing, so getInstance later returns the same window with
				// its log.
				setVisible(false);
			}
		});
	}

	public void open()
	{
		setVisible(true);
	}
	
	public static SqlTraceWindow getInstance()
	{
		if (_instance == null)
			_instance = new SqlTraceWindow();
		return _instance;
	}

	public static boolean hasInstance()
	{
		if (_instance != null)
			return true;
		return false;
	}

	public static void setInstance(SqlTraceWindow inst)
	{
		// Passing null makes the next getInstance create a new window.
		_instance = inst;
	}

	/** Set the current DBMS product name */
	public void setDatabaseProductName(String dbmsProductName)
	{
		_dbmsProductName = dbmsProductName;
	}

	public void addSql(String sql) 
	{
		StringBuilder sb = new StringBuilder();

		// Time is taken when addSql is called, before any hop to the event thread.
		String timeNow = _sdf.format(new Date(System.currentTimeMillis()));
		
		sb.append("\n");
		sb.append("\n");
		// The header is an SQL block comment, so the log still reads as SQL: two blank lines, then
		// time and product lines, then the statement.
		sb.append("/*========================================================================================*\n");
		sb.append(" * Time: ").append(timeNow).append("\n");
		sb.append(" * DBMS: ").append(_dbmsProductName).append("\n");
		sb.append(" *========================================================================================*/\n");
		sb.append(sql);
		// Ensures the next entry starts on its own line.
		if ( ! sql.endsWith("\n") )
			sb.append("\n");

		append(sb.toString());
	}

	public void addException(Throwable ex)
	{
		StringBuilder sb = new StringBuilder();

		String msg = "" + ex;
		// For an SQLException the decoded text comes from SqlStatement.getSqlMessages; otherwise
		// it is the exception's string form.
		if (ex instanceof SQLException)
			msg = SqlStatement.getSqlMessages((SQLException) ex, null);

		sb.append("------------------------------------------------------\n");
		sb.append("-- Exception -----------------------------------------\n");
		sb.append("------------------------------------------------------\n");
		sb.append(ex);
		sb.append("Decoded message: \n").append(msg);

		sb.append("\n");

		append(sb.toString());
	}

	public void addRowcount(int rowCount)
	{
		StringBuilder sb = new StringBuilder();

		// For example 3 gives "-- >>>>> ROWS Affected = 3 <<<<< --".
		sb.append("-- >>>>> ROWS Affected = ").append(rowCount).append(" <<<<< --\n");

		append(sb.toString());
	}

	/**
	 * Add parameter(s) before execution has been called<br>
	 * @param p
	 * @param param
	 */
	public void addParam(int p, SqlStatementParam param)
	{
		StringBuilder sb = new StringBuilder();

		sb.append("-- ").append(p).append(": ").append(param).append("\n");

		append(sb.toString());
	}
	
	/**
	 * Add parameter(s) <b>after</b> execution has been called<br>
	 * NOTE: This should only be used on OUTPUT parameters<br>
	 * @param p
	 * @param param
	 */
	public void addParamAfterExec(int p, SqlStatementParam param)
	{
		StringBuilder sb = new StringBuilder();

		sb.append("-- OUTPUT VALUE: ").append(p).append(": ").append(param).append("\n");

		append(sb.toString());
	}

	public void addExecTime(long execTime, String labelText)
	{
		StringBuilder sb = new StringBuilder();

		sb.append("-- EXEC TIME: ").append(TimeUtils.msToTimeStr("%SS.%ms", execTime)).append("   ").append("label='").append(labelText).append("'.").append("\n");

		append(sb.toString());
	}

	/** Start timer...at the end you can call {@link #reportTime(String)} */
	public void startTimer()
	{
		_execStartTime = System.currentTimeMillis();
	}

	/** Add the execution time since {@link #startTimer()} to the log, and return it */
	public long reportTime(String labelText)
	{
		long execTime = System.currentTimeMillis() - _execStartTime;
		
		addExecTime(execTime, labelText);

		return execTime;
	}

	private void append(String txt)
	{
		// Statements also run on worker threads; the text area is changed only on the event thread.
		if ( ! SwingUtilities.isEventDispatchThread() )
		{
			// Re-posts the same text to the event thread; invokeLater runs tasks in order, so
			// entries from one thread keep their order.
			SwingUtilities.invokeLater(() -> append(txt));
			return;
		}
		_log_txt.append(txt);
		
		// With the checkbox cleared the caret stays put, so earlier output can be read while new
		// lines arrive.
		if (_moveToEnd_chk.isSelected())
			_log_txt.setCaretPosition(_log_txt.getDocument().getLength());
	}
}
