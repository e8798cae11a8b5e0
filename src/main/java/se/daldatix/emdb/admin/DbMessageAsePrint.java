/*
 * Renders its message as HTML behind an italic blue "PRINT: " prefix.
 */
package se.daldatix.emdb.admin;

public class DbMessageAsePrint
extends DbMessage
{
	public DbMessageAsePrint(String msg)
	{
		super(msg);
	}

	@Override
	public String toHtml()
	{
		return "<i><font color=\"blue\">PRINT: </font></i>" + getMsg();
	}
}
