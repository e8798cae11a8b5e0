package se.daldatix.emdb.admin;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

import se.daldatix.emdb.admin.ui.GTable;
import se.daldatix.emdb.admin.ui.ResultSetTableModel;
import se.daldatix.emdb.admin.utils.Configuration;
import se.daldatix.emdb.admin.utils.ImageLabel;
import se.daldatix.emdb.admin.utils.StringUtil;
import se.daldatix.emdb.admin.utils.SwingUtils;

/**
 * Base for the modal add, change and remove dialogs; subclasses supply the panel and the three
 * database operations and must call init() from their constructor.
 */
public abstract class AddOrChangeAbstract extends JDialog  {
	private static Logger	 _logger	= Logger.getLogger(AddOrChangeAbstract.class);
	private static final long serialVersionUID = 1L;

	/**
	 * Image used "No picture" placeholder in the add/change dialogs.
	 */
	public static final ImageIcon NO_PICTURE = SwingUtils.readImageIcon(EmdbAdmin.class, "images/no_photo.jpg");

	/** Propertykey for setting used prefix for all app properties in Configuration */
	public static final String PROPKEY_APP_PREFIX = "DemoClient.";
	/** Propertykey for setting if a blank = "" string value should be stored as null in the data base or not */
	public static final String PROPKEY_blankToNull = PROPKEY_APP_PREFIX +"AddOrChange.blank.to.null";
	/** Default value for propertykey: PROPKEY_blankToNull */
	public static final boolean DEFAULT_blankToNull = true;
	
	/**
	 * The name of the thing that this 'AddOrChange' object is supposed to change, will be displayed in different dialogs and message boxes.
	 * The value could be like: 'item', 'somethingelse', 'a game', 'a member', 'raid', 'accolade', 'member to raid', 'inventory member', 'additional information' and so on...
	 * The setting for this properties is done in the constructor.
	 */
	protected String	 _name 	= "";
	
	/**
	 * Owner frame, this will effect how dialogs is related to windows, and setting some defaults in the Modal dialogs, and other modeless one.
	 * The value is set in the constructor.
	 */
	protected Window _owner = null;
	/**
	 * The type of operation this 'AddOrChange' object is supposed to perform, will be used for creating diverse of labeling, and for validation changes.
	 * The value is set in the constructor.
	 */
	private OpType _opType;
	/**
	 * object that implements the {@link ConnectionProvider} interface to handle the connection to the DBMS.
	 * The functions supported by the interface is indirectly used in different case.
	 * The value is set in the constructor.
	 */
	private ConnectionProvider _connProvider = null;
	
	private JLabel 		_description 	= new JLabel();

	private JLabel 		_deleteWarning 	= new JLabel("<html><font color=\"red\">Are you <b>sure</b> you want to delete</font></html>");
	private JLabel 		_problemDesc 	= new JLabel();
	private JButton  	_ok 			= new JButton("OK");
	private JButton  	_cancel 		= new JButton("Cancel");
	
	/**
	 * Do store the return value from any dialog box closing.
	 * A value of {@link #CANCEL} (-1) indicate a <i>negative</i> status of the work performed (or maybe not performed) in the dialog.
	 * A value of {@link #OK} (+1) indicate a <i>positive</i> status of the work performed in the dialog.
	 */
	protected int _ret 	 = CANCEL;
	
	/**
	 * Keeping track if the change in the database have been performed successfully or not.<br>
	 * A value of {@link #UNKNOWN} (0) indicate that the operation has not been performed or that something failed to serious and have not been catched or handled.<br>
	 * A value of {@link #FAIL} (-1) indicate an <i>unsuccessful</i> status of the work performed (or maybe not performed) in the dialog.<br>
	 * A value of {@link #SUCCESS} (+1) indicate an <i>successful</i> status of the work performed in the dialog.
	 */
	protected int _status= UNKNOWN;

	/**
	 * CANCEL and FAIL share -1, and OK and SUCCESS share +1, so compare _ret only with CANCEL/OK
	 * and _status only with the UNKNOWN/FAIL/SUCCESS set.
	 */
	public static final int CANCEL = -1;
	public static final int OK = 1;
	
	public static final int UNKNOWN	= 0;
	public static final int FAIL	= -1;
	public static final int SUCCESS	= 1;

	/**
	 * The types of operations this 'AddOrChange' object is supposed to perform.
	 * The value will be used in triggering different functions,  for creating diverse of labeling, and for validation changes.
	 * The value is set in the constructor.
	 *
	 */
	public enum OpType { INSERT , UPDATE , DELETE };
	
	/**
	 * Read on every call, so a configuration change applies to the next field read without
	 * reopening the dialog.
	 */
	private boolean getConf_blankToNull() {
		return Configuration.getCombinedConfiguration().getBooleanProperty(PROPKEY_blankToNull, DEFAULT_blankToNull);
	}
	
	/**
	 * Small inner help function, used for creating the labeling for this dialog
	 * @param type The type of operation this 'AddOrChange' object is supposed to perform, will be used for creating diverse of labeling, and for validation changes.
	 * @param name The name of the thing that this 'AddOrChange' object is supposed to change, will be displayed in different dialogs an message boxes.
	 * @return The description used as labeling and description of a specific {@link OpType} of a thing/obj.
	 */
	private static String createDescription(OpType type, String name) {
		// The "UNKNOWN" prefix is reached only if a new OpType constant is added without a case
		// here; a null type throws before that.
		String preStr 	= "UNKNOWN";
		String sufxStr 	= "";
		
		switch (type) {
		case INSERT:
			preStr = "New ";
			sufxStr = ".";
			break;
		case UPDATE:
			preStr = "Change ";
			sufxStr = " details.";
			break;
		case DELETE:
			preStr = "Remove ";
			sufxStr = " details.";
			break;
		default:
			break;
		}
		
		return preStr+name+sufxStr;
	}

	/**
	 * Constructor
	 * @param name See description for defoult vaule {@link AddOrChangeAbstract#_name}
	 * @param owner See description for defoult vaule {@link AddOrChangeAbstract#_owner} 
	 * @param connProvider See description for defoult vaule {@link AddOrChangeAbstract#_connProvider} 
	 * @param opType See description for defoult vaule {@link AddOrChangeAbstract#_opType} 
	 */
	public AddOrChangeAbstract(String name, Window owner, ConnectionProvider connProvider, OpType opType) {
		// APPLICATION_MODAL makes setVisible(true) in open() block until the dialog is hidden,
		// which is what lets open() return _ret.
		super(owner, createDescription(opType, name), Dialog.ModalityType.APPLICATION_MODAL);
		_name = name;
		_owner = owner;
		_connProvider = connProvider;
		_opType= opType;
	}
	
	/**
	 * Builds the dialog layout and wires up the buttons and picture fields.
	 * Should be called from the constructors of the implementing classes.
	 */	
	protected void init() {
		setLayout(new MigLayout());

		// The same text is used as the window title in the constructor and as the bold heading
		// here, for example "Change a member details." for UPDATE with the name "a member".
		_description.setText(createDescription(_opType, _name));
		_description.setFont( new Font("Dialog", Font.BOLD, 14) );

		_problemDesc.setForeground(Color.RED);

		add(_description, "span, wrap 15");
		// createPanel() is a subclass hook called while the base layout is being built, so
		// subclass fields that it uses must be assigned before init() runs.
		add(createPanel(), "grow, push, wrap");
		
		// The empty label grows and pushes, so the problem text, delete warning and buttons are
		// packed against the right edge.
		add(new JLabel(), "split, span, growx, pushx");
		// hidemode 3 removes a hidden label from the layout entirely, so no empty gap is left
		// where the delete warning would be.
		add(_problemDesc, "hidemode 3");
		add(_deleteWarning, "hidemode 3");
		add(_ok, "tag ok");
		add(_cancel, "tag cancel");

		_deleteWarning.setVisible(false);
		if(OpType.DELETE.equals(_opType)) _deleteWarning.setVisible(true);
		// A record being removed keeps its picture, so the picture path field and browse button
		// are locked.
		if(isDelete()) {
			_picture_txt.setEnabled(false);
			_picture_but.setEnabled(false);
		}
		
		_cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_ret = CANCEL;
				setVisible(false);
			}
		});
		
		_ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// FAIL is set before the operation runs, so an exception or a false return from
				// the subclass leaves _status as FAIL, never UNKNOWN.
				_status = FAIL;
				
				switch (_opType) {
				case INSERT:
					if(internal_doInsert() == true) _status = SUCCESS;
					break;
				case UPDATE:
					if(internal_doUpdate() == true) _status = SUCCESS;
					break;
				case DELETE:
					if(internal_doDelete() == true) _status = SUCCESS;
					break;
				default:
					break;
				}

				// On failure the dialog stays open with _ret unchanged, so the user can correct
				// the input or cancel.
				if(_status == SUCCESS) {
					_ret = OK;
					setVisible(false);
				}
				// Runs on both success and failure, because either way database warnings may have
				// changed what the status bar should show.
				if(EmdbAdmin.hasInstance()) EmdbAdmin.getInstance().refreshStatusBar();
			}
		});
		
		_picture_but.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
		        //Create a file chooser
		        JFileChooser fc = new JFileChooser();
		        int returnVal = fc.showOpenDialog(AddOrChangeAbstract.this);
		        if (returnVal == JFileChooser.APPROVE_OPTION) {
		            File file = fc.getSelectedFile();
		            loadImage(file.toString());
		        }
			}
		});
		
		_picture_txt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadImage(_picture_txt.getText());
			}
		});
		
		// Leaving the path field also loads the image; a repeated load of the same path is skipped
		// inside loadImage.
		_picture_txt.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				// NOT INTERESTING
			}
			public void focusLost(FocusEvent e) {
				loadImage(_picture_txt.getText());
			}
		});

		// pack() must come after all components are added; validateContent() runs last so the OK
		// button state matches the initial field contents.
		pack();
		setLocationRelativeTo(_owner);

		validateContent();
	}

	
	/**
	 * Called to validade the current content of the fields in the dialog.
	 * And enable/disable the {@link #_ok} button.<br>
	 * <i>The validation that should and must be performed is done in: {@link AddOrChangeAbstract#getProblemText()}</i>
	 */
	public void validateContent() {
		// A subclass is expected to call this again whenever a field changes; only init() calls it
		// here.
		String problem = getProblemText();
		
		if(problem == null) {
			_ok.setEnabled(true);
			_problemDesc.setText("");
		}
		else {
			_ok.setEnabled(false);
			_problemDesc.setText(problem);
		}
	}
	
	/**
	 * Makes each edit of the fields call {@link #validateContent()}.
	 * @param fields The fields to listen to.
	 */
	protected void validateOnEdit(JTextComponent... fields) {
		DocumentListener listener = new DocumentListener() {
			public void insertUpdate(DocumentEvent e)  { validateContent(); }
			public void removeUpdate(DocumentEvent e)  { validateContent(); }
			public void changedUpdate(DocumentEvent e) { validateContent(); }
		};
		for(JTextComponent field : fields) field.getDocument().addDocumentListener(listener);
	}

	/**
	 * The method that doing the sanity check of the user input. Should be overridden in the implementing class, and return a <i>non-null</i> error message if problems has occurred.
	 * @return A string containing a message describing the problem setting the content in a invalid state.
	 * If the string is is not <b>null</b> a problem <b>has</b> occurred.<br>
	 * If the string is is <b>null</b> all check are completed successfully the state is <b>valid</b>.
	 */
	public String getProblemText() {
		// Do NOTHING here - override so that we get problemDesc from 'derived classes'
		// How to use: if not good then return text, otherwise return null ;-)
		return null;
	}
	
	/**
	 * Converting a input object to a special 'SQL correct' format.<br>
	 * <i>Calls the method: {@link AddOrChangeAbstract#sqlFix(Object, boolean, boolean)} with emptyStringToNull set to true</i>
	 * 
	 * @see AddOrChangeAbstract#sqlFix(Object, boolean, boolean)
	 * @param obj It's look at what class/type this object is and convert it as appropriate
	 * @param addQuotes If it is a String maybe return obj string with single-ticks (sql quotes) around it
	 * @return The converted input object, the returned object might be a input object adjusted with extra 'ticks' etc ...
	 */
	public Object sqlFix(Object obj, boolean addQuotes) {
		return sqlFix(obj, true, addQuotes);
	}
	
	/**
	 * Converting a input object to a special 'SQL correct' format.<br>
	 * A null object, or a String that is "null" (or blank if requested) becomes the String "NULL".
	 * 
	 * @param obj - It's look at what class/type this object is and convert it as appropriate 
	 * @param emptyStringToNull If blank "" in input then maybe return a NULL string
	 * @param addQuotes If it is a String maybe return obj string with single-ticks (sql quotes) around it
	 * @return The converted input object, the returned object might be a input object adjusted with extra 'ticks' etc ... 
	 */
	public Object sqlFix(Object obj, boolean emptyStringToNull, boolean addQuotes) {
		// Returns the literal text NULL, without quotes, so it can be placed straight into an SQL
		// string as the null value.
		if(obj == null) return "NULL";
		
		if(obj instanceof String) {
			String str = (String)obj;
			
			if(emptyStringToNull == true) {
				if("".equals(str)) return "NULL";
			}
			
			// Any casing of the text "null" also becomes SQL NULL, so the word null can never be
			// stored as a string through this method.
			if(str.equalsIgnoreCase("null")) return "NULL";
			
			if(addQuotes == true) {
				// Single quotes are doubled before wrapping, for example O'Brien becomes
				// 'O''Brien'.
				str = str.replace("'", "''");
				return "'"+str+"'"; 
			}
			return str;
		}

		// Non-string values are returned unchanged and unquoted, for example numbers and dates.
		return obj;
	}

	/**
	 * Helper function to uniform the way a empty {@link JTextField} are handled.<br>
	 * <i>Uses the method: {@link AddOrChangeAbstract#getStringValue(JTextField, boolean)} with the {@link AddOrChangeAbstract#getConf_blankToNull()}</i>
	 * 
	 * @see AddOrChangeAbstract#getStringValue(JTextField, boolean)
	 * @param tf For converting to the text in {@link JTextField} to Java {@link String} 
	 * @return JTF.getText() converted to S or null. <i>If configured any 'blank' (empty text string) will be treated as null</i>
	 */
	public String getStringValue(JTextField tf) {
		return getStringValue(tf, getConf_blankToNull());
	}	

	/**
	 * Helper function to uniform the way a empty {@link JTextField} are handled.
	 * @param tf For converting to {@link String}
	 * @param emptyIsNull If blank "" in input then return null
	 * @return JTF.getText() converted to S or null
	 */
	public String getStringValue(JTextField tf, boolean emptyIsNull) {
		String str = tf.getText();
		
		if(str == null) return null;
		// The text "NULL" in any casing is read as null whatever emptyIsNull is; a blank check
		// uses trim, so "   " also counts as empty.
		if(str.equalsIgnoreCase("NULL")) return null;
		if(emptyIsNull == true) {
			if(str.trim().equals("")) {
				return null;
			}
		}
		return str;
	}
	
	/**
	 * Helper function to have only one place where the handling of JFormattedTextField is done.
	 * @param jftf For converting from text to BigDecimal number.
	 * @return In: a valid value will result in the valid BigDecimal value, all other values a null.
	 */
	public BigDecimal getBigDecimalValue(JFormattedTextField jftf) {
		Object obj = jftf.getValue();
		
		if(obj == null) return null;
		// If obj is a Number, its own text keeps every digit that a double would change or lose
		if (obj instanceof Number)  return new BigDecimal(obj.toString());

		try {
			// Otherwise try parsing its string form
			return new BigDecimal(obj.toString());
		}
		catch (NumberFormatException e) { }
		return null;
	}
	
	/**
	 * Helper function to have only one place where the handling of JTextField is done.
	 * @param tf For converting from text to BigDecimal number.
	 * @return In: a valid value will result in the valid BigDecimal value, all other values a null.
	 */
	public BigDecimal getBigDecimalValue(JTextField tf) {
		// Unlike getStringValue, blank text always gives null here, with no configuration check.
		String str = tf.getText();
		
		if(str == null) return null;
		if(str.equalsIgnoreCase("NULL")) return null;
		if(str.trim().equals("")) return null;

		try {
			return new BigDecimal(str);
		} 
		catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Helper function to have only one place where the handling of JTextField is done.
	 * @param tf For converting from text to Integer number.
	 * @return In: a valid value will result in the valid Integer value, all other values a null.
	 */
	public Integer getIntegerValue(JTextField tf) {
		String str = tf.getText();
		
		if(str == null) return null;
		if(str.equalsIgnoreCase("NULL")) return null;
		if(str.trim().equals("")) return null;

		try {
			// Text with spaces around the digits, for example " 12", fails to parse and gives
			// null.
			return new Integer(str);
		} 
		catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Helper function to fill text fields from a table row by column name; a NULL value gives an empty field.
	 * @param table The {@link GTable} object to use as data source.
	 * @param vrow The view row number to use as data source, -1 leaves the fields as they are.
	 * @param columns The column names, one for each field.
	 * @param fields The fields to fill.
	 * @return The model row, or -1 when there is no row.
	 */
	protected int setFields(GTable table, int vrow, String[] columns, JTextField... fields) {
		if(vrow < 0) return -1;

		int mrow = table.convertRowIndexToModel(vrow);
		ResultSetTableModel model = (ResultSetTableModel) table.getModel();
		for(int f = 0; f < fields.length; f++) {
			fields[f].setText(model.getValueAsString(mrow, columns[f], false));
		}
		return mrow;
	}

	/**
	 * Helper function that runs a statement of {@link #doInsert()}, {@link #doUpdate()} or {@link #doDelete()}.
	 * @param stmnt The statement to run.
	 * @return <b>True</b> if it was successful, <b>false</b> if it failed, after the error has been shown.
	 */
	protected boolean executeChange(SqlStatement stmnt) {
		try {
			stmnt.execute(getConnectionProvider(), null);
			return true;
		}
		catch (SQLException e) {
			SqlStatement.showErrorMessage(e, stmnt, this, "The "+_opType.toString().toLowerCase()+" of the "+_name+" <b>failed.</b>");
			return false;
		}
	}

	/**
	 * Method for retriving the byte[] with the <i>loaded</i> picture/image.
	 * @return byte[] with the <i>loaded</i> picture/image.
	 */
	public byte[] getPicture() {
		return _picture_ba;
	}
	
	/**
	 * Main method to trigger the showing of the Add/Change dialog. 
	 * @return Return the return code/value/status for this dialog - (see {@link #CANCEL} and {@link #OK})
	 */
	public int open() {
		// Blocks until OK succeeds or Cancel is pressed, because the dialog is modal.
		setVisible(true);
		// If CANCEL or OK
		return _ret;
	}
	
	/**
	 * Main method to a way for the caller to see the status of the work in this dialog. 
	 * @return {@link #FAIL}, indicate a unsuccessful status of the work performed in the dialog.<br> {@link #SUCCESS}, indicate a successful status of the work performed in the dialog.
	 */	
	public int getStatus() {
		// INSERT or UPDATE SUCCESS or FAIL
		return _status;
	}

	/**
	 * Return the type of operation this 'AddOrChange' object is supposed to perform.
	 * @return The type of operation this 'AddOrChange' object is supposed to perform.
	 */
	public OpType getOpType() {
		return _opType;
	}
	
	/**
	 * Boolean indication if this instance is <i>set</i> to be doing INSERT operation.
	 * @return Boolean indication if this instance is <i>set</i> to be doing INSERT operation.
	 */
	public boolean isInsert() { return OpType.INSERT.equals(_opType); }
	/**
	 * Boolean indication if this instance is <i>set</i> to be doing UPDATE operation.
	 * @return Boolean indication if this instance is <i>set</i> to be doing UPDATE operation.
	 */
	public boolean isUpdate() { return OpType.UPDATE.equals(_opType); }
	/**
	 * Boolean indication if this instance is <i>set</i> to be doing DELETE operation.
	 * @return Boolean indication if this instance is <i>set</i> to be doing DELETE operation.
	 */	
	public boolean isDelete() { return OpType.DELETE.equals(_opType); }

	/**
	 * Method for getting a reference to the ConnectionProvider object that have been passed to the constructor.
	 * The ConnectionProvider could be used for getting warning message or obtaining the {@link Connection}.
	 * 
	 * @see ConnectionProvider
	 * @see ConnectionProvider#getConnection() 
	 * 
	 * @return Reference to the ConnectionProvider object that have been passed to the constructor.
	 */
	public ConnectionProvider getConnectionProvider() {
		return _connProvider;
	}

	/**
	 * Method to get a {@link Connection} to the DBMS from the {@link ConnectionProvider}.
	 * @return A {@link Connection} to the DBMS from the {@link ConnectionProvider}.
	 * @throws SQLException In case the connection could not be obtained.
	 */
	public Connection getConnection() throws SQLException {
		return _connProvider.getConnection();
	}

	
	//** Abstract methods to be implemented in the derived class
	
	/**
	 * Abstract method that need to be implemented in the extending class.<br>
	 * The method should be used for populating all the visual fields (swing components) in the dialog with the data at the choosed row (<code>vrow</code>) in the {@link GTable}.
	 * @param table The {@link GTable} object to use as data source.
	 * @param vrow The view row number to use as data source.
	 */
	public abstract void setFields(GTable table, int vrow);

	/**
	 * Abstract method that need to be implemented in the extending class.<br>
	 * It should handling the creation of the and populating the {@link JPanel} that contains all the Swing components that is used in the dialog.
	 * @return The {@link JPanel} that contains all the Swing components that is used in the dialog.
	 */
	public abstract JPanel createPanel();
	
	/**
	 * Abstract method that need to be implemented in the extending class.<br>
	 * Implementation of the {@link OpType#INSERT} database operation.
	 * @return <b>True</b> if operete was successful, <b>false</b> if something failed.
	 **/
	public abstract boolean doInsert();
	/**
	 * Abstract method that need to be implemented in the extending class.<br>
	 * Implementation of the {@link OpType#UPDATE} database operation.
	 * @return <b>True</b> if operete was successful, <b>false</b> if something failed.
	 **/
	public abstract boolean doUpdate();
	/**
	 * Abstract method that need to be implemented in the extending class.<br>
	 * Implementation of the {@link OpType#DELETE} database operation.
	 * @return <b>True</b> if operete was successful, <b>false</b> if something failed.
	 **/
	public abstract boolean doDelete();
	
	/**
	 * Small Middle-man method that runs {@link #doInsert()} and then shows any warning messages from the database.
	 * @return <b>True</b> if operate was successful, <b>false</b> if something failed.
	 */
	private boolean internal_doInsert() {
		boolean retval = doInsert();
		
		// Warnings are shown even when the operation failed, because the database may explain the
		// failure in them.
		SqlStatement.showWarningMessages(getConnectionProvider(), getOwner(), "Warning messages from db for: "+_name);
		
		return retval;
	}

	/**
	 * Small Middle-man method that runs {@link #doUpdate()} and then shows any warning messages from the database.
	 * @return <b>True</b> if operate was successful, <b>false</b> if something failed. 
	 */
	private boolean internal_doUpdate() {
		boolean retval = doUpdate();
		
		SqlStatement.showWarningMessages(getConnectionProvider(), getOwner(), "Warning messages from db for: "+_name);
		
		return retval;
	}

	/**
	 * Small Middle-man method that runs {@link #doDelete()} and then shows any warning messages from the database.
	 * @return <b>True</b> if operation was successful, <b>false</b> if something failed.
	 */
	private boolean internal_doDelete() {
		boolean retval = doDelete();
		
		SqlStatement.showWarningMessages(getConnectionProvider(), getOwner(), "Warning messages from db for: "+_name);
		
		return retval;
	}	

	// Helper functions
	
	/**
	 * Get the binary data, usually a image/picture, by calling the database stored procedure for getting image.
	 * The procedure gets the key as an integer in-parameter and returns the picture in the first column of the result set
	 * (an Oracle style result set parameter named 'a_cursor' is added as well).
	 * 
	 * @param funcStr The stored procedure name without spaces and any proceeding 'EXECUTE'
	 * @param keyCol The primary key column name, and the parameter that is send into the function
	 * @param key The primary key, and the parameter that is send into the function 
	 * @return Byte array containing the binary image data/picture or null if something failed.
	 */
	public byte[] getImageFromDb(String funcStr, String keyCol, Integer key) {
		SqlStatement stmnt = new SqlStatement(SqlStatement.Type.CALLABLE, funcStr);
		stmnt.addParam(SqlStatementParam.createInParam(keyCol, Types.INTEGER, key));
		
		// The cursor parameter is added after the key, so the procedure must take the key first
		// and the cursor second.
		stmnt.addParam(SqlStatementParam.createOracleResultSetParam("a_cursor"));

		try (ResultSet rs = stmnt.executeQuery(getConnectionProvider())) {
			byte[] ba = null;

			// Only the last row is kept; with no rows the result is null.
			while(rs.next() == true) {
				ba = rs.getBytes(1);
			}
			
			// Warnings are collected into the connection provider but not shown here; a null owner
			// is passed for that reason.
			SqlStatement.putWarningMessages(getConnectionProvider(), null, rs);
	
	    	return ba;
		}
		catch (SQLException e) {
			SqlStatement.showErrorMessage(e, stmnt, getOwner(), "Getting Picture <b>failed.</b>");
		}
		
		return null;
	}	

	/**
	 * Re-encodes the image as JPEG with the given compression quality.
	 *
 	 * @param bImage The image to compress
	 * @param quality JPEG compression quality, 0.0 to 1.0
	 * @return The JPEG encoded bytes
	 * @throws IOException If the encoding fails
	 */
	private byte[] compressImage(BufferedImage bImage, float quality) throws IOException {
		// The first registered JPEG writer is used, and the image is re-encoded as JPEG whatever
		// the input format was.
		Iterator<ImageWriter> writers =  ImageIO.getImageWritersBySuffix("jpeg");
		if (!writers.hasNext()) {
			throw new IllegalStateException("No writers found");
		}
		
		ImageWriter writer = writers.next();

		// Configure the writer
		ImageWriteParam param =  writer.getDefaultWriteParam();
		// Explicit mode is required, or setCompressionQuality is rejected by the writer.
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionQuality(quality);

		ByteArrayOutputStream bos = new ByteArrayOutputStream(32*1024);
		
		// Closing the stream removes its cache file; the writer is disposed after each call.
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(bos)) {
			writer.setOutput( ios);

			// Write the new Image to the byte array output stream
			writer.write(null, new IIOImage( bImage, null, null), param);
			ios.flush();
		}
		finally {
			writer.dispose();
		}

		return bos.toByteArray();
	}
	
	/**
	 * If the input file is <b>above</b> {@link #MAX_PICTURE_SIZE} then an attempt to re-compress the image will be done.<br>
	 * The image will need to be sucessful compressed below {@link #MAX_PICTURE_SIZE}, otherwise the loading will abort..
	 * <br><b>If</b> success for the loading then then the {@link #_picture_ilbl} {@link JLabel} will contains a {@link ImageIcon}.
	 * <br><b>If</b> success for the loading then then the {@link #_picture_ba} will contains the binary image data/picture (potentially <i>compressed</i>).<br>
	 * The file will be loaded only if it is not the one loaded last.
	 * @param fileStr The file to load
	 */
	protected void loadImage(String fileStr) {
		// A blank path does nothing, so focus leaving an empty field keeps the current picture.
		if(StringUtil.isNullOrBlank(fileStr)) return;
		// DON'T LOAD THE IMAGE IF ALREADY DONE
		if(fileStr.equals(_picture_lastLoaded)) {
			_logger.info("loadImage(): The filename '"+fileStr+"' already seems to be loaded...");
			return;
		}
		 
		try {
			File f = new File(fileStr);
						
			// The whole file is read into memory before the size is checked.
			byte[] imageData = new byte[(int)f.length()];
			
			try (DataInputStream dis = new DataInputStream(new FileInputStream(f))) {
				dis.readFully(imageData);
			}
			
			// Only files over MAX_PICTURE_SIZE are re-encoded; smaller files are stored as their
			// original bytes in their own format.
			if(f.length() > MAX_PICTURE_SIZE) {
				InputStream in = new ByteArrayInputStream(imageData);
				// ImageIO.read returns null for formats it cannot decode; compressImage then fails
				// and the catch block below reports it.
				BufferedImage bImageFromConvert = ImageIO.read(in);
				
				long compSize = f.length();
				float compQuality = 1.0F;
				
				float[] compQualities = {
						1.000f, // 100,0%
						.900f, // 90%
						.800f, // 80%
						.700f, // 70%
						.600f, // 60%
						.500f, // 50%
						.400f, // 40%
						.300f, // 30%
						.200f, // 20%
						.100f, // 10%
						.090f, // 9%
						.080f, // 8%
						.070f, // 7%
						.060f, // 6%
						.050f, // 5%
						.040f, // 4%
						.030f, // 3%
						.020f, // 2%
						.010f // 1%
				};
				
				// Quality is lowered step by step until the result is under the limit; a file of
				// 120 KB that reaches 45 KB at 0.7 stops there with compQuality 0.7.
				for(int cr=0;cr < compQualities.length; cr++) {
					compQuality = compQualities[cr];
					imageData = compressImage(bImageFromConvert, compQuality);
					compSize = imageData.length;
					
					if(compSize < MAX_PICTURE_SIZE) break;
				}
				
				// Did it end up being successful or not ???
				if(compSize >= MAX_PICTURE_SIZE) {
					// ERROR ::: NO Change for the storage to a small enough picture size
					String htmlMsg = 
							  "<html>File size it <b>to large</b><br>"
							+ "<b>Sorry</b> you can't use this file!<br>"
							+ "<br>"
							+ "The file: "+f+"<br>"
							+ "The origin size was "+StringUtil.bytesToHuman(f.length()) +"<br>"
							+ "<br>"
							+ "The result of unsuccessful compression:<br>"
							+ "The lowest used compression quality was "+compQuality+"<br>"
							+ "The lowest compressed size achived was "+StringUtil.bytesToHuman(compSize)+"<br>"
							+ "<br>"
							+ "<i>JPEG files is preferred, other filetypes might not compress well.</i><br>"
							+ "<br>"
							+ "The maximum allowed size is <b>"+StringUtil.bytesToHuman(MAX_PICTURE_SIZE) +"</b><br>"
							+ "<b>You need to choose another file</b><br>"
							+ "<br>"
							+ "</html>";
					
					SwingUtils.showErrorMessage(this, "Problem", htmlMsg, null);
					return; // <- this will abort the loadImage operation.
				}
				// Else compSize is smaller then the limit:
				String htmlMsg = 
						  "<html>I had to <b>compress</b> the picture, it was above the limit.<br>"
						+ "The maximum uncompressed size is "+StringUtil.bytesToHuman(MAX_PICTURE_SIZE) +"<br>"
						+ "<br>"
						+ "The origin file: "+f+"<br>"
						+ "The origin size was "+StringUtil.bytesToHuman(f.length()) +"<br>"
						+ "<br>"						
						+ "The used compression quality was "+compQuality+"<br>"
						+ "The final compressed size was "+StringUtil.bytesToHuman(compSize)+"<br>"
						+ "<br>"
						+ "<i>JPEG files is preferred, other filetypes might not compress well.</i><br>"
						+ "</html>";
				
				SwingUtils.showWarnMessage(this, "Picture was compressed", htmlMsg, null);
				
			}

			
			// Icon, path, bytes and last-loaded path are all set together only after a successful
			// load, so they always describe the same file.
			ImageIcon pic = new ImageIcon(imageData);
			
			_picture_ilbl.setIcon(pic);
			_picture_txt.setText(fileStr);

			_picture_ba = imageData;
			_picture_lastLoaded = fileStr;
			
		}
		catch (Throwable e) {
			String htmlMsg = 
					 
					"<html>Reading file <b>failed.</b><br>"
					+ "<br>"
					+ "Exception: "+e+"<br>"
					+ "<br>"
					+ "</html>";
			
			SwingUtils.showErrorMessage(this, "Problem", htmlMsg, e);
		}
	}
	
	/**
	 * Only the displayed icon is set; _picture_ba and _picture_lastLoaded are left as they are, so
	 * getPicture() does not return these bytes.
	 */
	protected void loadImage(byte[] image) {
		if(image == null) return;

		ImageIcon pic = new ImageIcon(image);
		_picture_ilbl.setIcon(pic);
	}


	// ---------------------------------- //
	
	/**
	 * The maximum allowed 'incoming' uncompressed size for just adding an image/picture without further attempt to compression.
	 */
	public static final int MAX_PICTURE_SIZE = 50 * 1024; // 50 KB
	
	protected JLabel 	_picture_lbl 	= new JLabel("Picture");
	protected JTextField _picture_txt 	= new JTextField();
	protected JButton 	_picture_but 	= new JButton("...");
	protected ImageLabel 	_picture_ilbl = new ImageLabel(NO_PICTURE, new Dimension(170,220));
	
	/**
	 * The loaded image data (possibly compressed), kept for later use
	 */
	protected byte[] _picture_ba 			= null;
	/**
	 * Starts as "" so the first non-blank path always loads.
	 */
	protected String	_picture_lastLoaded 	= "";
	
}
