/*
 * Database output message whose HTML prefix label depends on the product name given at
 * construction, matched against two groups of names.
 */
package se.daldatix.emdb.admin;

import se.daldatix.emdb.admin.utils.DbUtils;

public class DbMessageDbmsOutput
extends DbMessage
{
	private String	_product	= null;

	public DbMessageDbmsOutput(String msg, String product)
	{
		super(msg);
		_product = product;
	}

	@Override
	public String toHtml()
	{
		return "<i><font color=\"blue\">" + getLabel() + ": </font></i>" + getMsg();
	}

	private String getLabel()
	{
		if (DbUtils.isProductName(_product, "Oracle", "DB2/Linux"))
			return "DBMS_OUTPUT.GET_LINE";

		if (DbUtils.isProductName(_product, "Adaptive Server Enterprise", "SQL Anywhere", "Sybase IQ"))
			return "DBMTK_GET_BUFFERED_OUTPUT";

		// Unmatched products get an empty label, giving just ": " before the message.
		return "";
	}
}
