/*
 * Static holder of the application name, version and build strings, source keyword strings and a
 * settings folder path. The name comes from the APPL_NAME system property, defaulting to
 * "DemoClient", and setAppName can replace it.
 */
package se.daldatix.emdb.admin;

import java.io.File;

public class Version
{
	public static       String PRODUCT_STRING    = System.getProperty("APPL_NAME", "DemoClient");
	public static final String VERSION_STRING    = "1.0.1";
	public static final String BUILD_STRING      = "2015-12-01/build 16";

	public static final String SOURCE_DATE_STRING = "$Date: 2014-10-03 13:51:41 +0200 (fr, 03 okt 2014) $";
	public static final String SOURCE_REV_STRING  = "$Revision: 425 $";
	public static final String      APP_STORE_DIR  = System.getProperty("user.home") + File.separator + "." + "dbmtk";

	public static void setAppName(String appname)
	{
		PRODUCT_STRING = appname;
	}
	public static String getAppName()
	{
		return PRODUCT_STRING;
	}

	public static String getVersionStr()
	{
		return VERSION_STRING;
	}
	public static String getBuildStr()
	{
		return BUILD_STRING;
	}

	public static String getSourceDate()
	{
		// Strips the keyword markers and keeps the first 19 characters, the length of the pattern
		// string, which is the date and time part.
		return SOURCE_DATE_STRING.replaceFirst("\\$Date: ", "").replaceFirst(" \\$", "").substring(0,"yyyy-mm-dd HH:MM:SS".length());
	}
	public static String getSourceRev()
	{
		return SOURCE_REV_STRING.replaceFirst("\\$Revision: ", "").replaceFirst(" \\$", "");
	}
}
