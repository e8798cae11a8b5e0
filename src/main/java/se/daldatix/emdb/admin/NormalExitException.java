/*
 * Checked exception with an optional message; it carries nothing beyond what Exception holds.
 */
package se.daldatix.emdb.admin;

public class NormalExitException extends Exception
{
	private static final long serialVersionUID = 1L;

	public NormalExitException()
	{
		super();
	}

	public NormalExitException(String msg)
	{
		super(msg);
	}
}
