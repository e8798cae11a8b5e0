/*
 * Modal dialog for three boolean settings. They start from the combined configuration, with the
 * defaults used where a key is missing. OK writes them as "true" or "false" into the USER_TEMP
 * configuration and saves it, while Cancel only closes. After setVisible returns, wasOkPressed
 * tells the caller which button closed the dialog.
 */
package se.daldatix.emdb.admin;

import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;

import net.miginfocom.swing.MigLayout;

import se.daldatix.emdb.admin.utils.Configuration;

/**
 * Modal dialog for the settings that the program reads; OK stores them in the USER_TEMP
 * configuration and saves it.
 */
public class PreferencesDialog
extends JDialog
{
	private static final long	serialVersionUID	= 1L;

	private JCheckBox	_enableDbmsOutput_chk	= new JCheckBox("Enable DBMS output");
	private JCheckBox	_showExtErrInfo_chk		= new JCheckBox("Show extended error information");
	private JCheckBox	_blankToNull_chk		= new JCheckBox("Store blank fields as NULL");
	private JButton		_ok_but					= new JButton("OK");
	private JButton		_cancel_but				= new JButton("Cancel");

	/**
	 * Stays false when the dialog closes through Cancel or the window's close button.
	 */
	private boolean		_okPressed				= false;

	public PreferencesDialog(Window owner)
	{
		super(owner, "Preferences", ModalityType.APPLICATION_MODAL);

		Configuration conf = Configuration.getCombinedConfiguration();
		_enableDbmsOutput_chk.setSelected(conf.getBooleanProperty(EmdbAdmin.PROPKEY_enableDbmsOutput,          EmdbAdmin.DEFAULT_enableDbmsOutput));
		_showExtErrInfo_chk  .setSelected(conf.getBooleanProperty(EmdbAdmin.PROPKEY_showExtErrInfo,            EmdbAdmin.DEFAULT_showExtErrInfo));
		_blankToNull_chk     .setSelected(conf.getBooleanProperty(AddOrChangeAbstract.PROPKEY_blankToNull,    AddOrChangeAbstract.DEFAULT_blankToNull));

		setLayout(new MigLayout("", "", ""));
		add(_enableDbmsOutput_chk, "wrap");
		add(_showExtErrInfo_chk,   "wrap");
		add(_blankToNull_chk,      "wrap 15");
		// "split" puts OK and Cancel in one cell, and the tags let MigLayout order the buttons by
		// platform convention.
		add(_ok_but,     "split, tag ok");
		add(_cancel_but, "tag cancel");

		_ok_but.addActionListener(e -> actionOk());
		_cancel_but.addActionListener(e -> dispose());

		pack();
		setLocationRelativeTo(owner);
	}

	private void actionOk()
	{
		Configuration conf = Configuration.getInstance("USER_TEMP");
		// Without a USER_TEMP instance nothing is stored or saved, yet the dialog still counts as
		// OK.
		if (conf != null)
		{
			conf.setProperty(EmdbAdmin.PROPKEY_enableDbmsOutput,       Boolean.toString(_enableDbmsOutput_chk.isSelected()));
			conf.setProperty(EmdbAdmin.PROPKEY_showExtErrInfo,         Boolean.toString(_showExtErrInfo_chk.isSelected()));
			conf.setProperty(AddOrChangeAbstract.PROPKEY_blankToNull, Boolean.toString(_blankToNull_chk.isSelected()));
			conf.save();
		}
		_okPressed = true;
		dispose();
	}

	public boolean wasOkPressed()
	{
		return _okPressed;
	}
}
