package se.daldatix.emdb.admin.utils;

public class StringUtil
{
	/** @return for example "512 bytes", "50.0 KB" or "1.5 MB" */
	public static String bytesToHuman(long bytes)
	{
		if (bytes < 1024)
			return bytes + " bytes";

		String[] units = { "KB", "MB", "GB", "TB" };
		double size = bytes;
		int u = -1;
		// Here bytes >= 1024, so the loop runs at least once and u is never -1. Sizes above that
		// stay in TB. For example, 1 572 864 bytes is divided twice to give "1.5 MB".
		while (size >= 1024 && u < units.length - 1)
		{
			size /= 1024;
			u++;
		}
		return String.format("%.1f %s", size, units[u]);
	}

	public static boolean isNullOrBlank(String str)
	{
		return str == null || str.trim().isEmpty();
	}

	/** @return the strings separated by ", " */
	public static String toCommaStr(String[] strArr)
	{
		return strArr == null ? "" : String.join(", ", strArr);
	}

	/** @return the text with &amp;, &lt; and &gt; escaped, to show as it is inside HTML */
	public static String escapeHtml(String str)
	{
		// "&" must be replaced first. Otherwise the "&" of each "&lt;" would be escaped again into
		// "&amp;lt;".
		return str == null ? null : str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
