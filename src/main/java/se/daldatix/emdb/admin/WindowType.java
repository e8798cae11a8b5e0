/*
 * Four window kinds named here; no behaviour is attached to them.
 */
package se.daldatix.emdb.admin;

public enum WindowType
{
	CMDLINE_JFRAME,
	JFRAME,
	JDIALOG,
	JDIALOG_MODAL
}
