/*
 * Base for database messages: holds the text, and subclasses render it as HTML.
 */
package se.daldatix.emdb.admin;

public abstract class DbMessage
{
	private String _msg = null;

	public DbMessage(String msg)
	{
		_msg = msg;
	}

	public String getMsg()
	{
		return _msg;
	}

	public abstract String toHtml();
}
