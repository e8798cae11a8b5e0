package se.daldatix.emdb.admin.utils;

public class TimeUtils
{
	/**
	 * Formats milliseconds with the tokens %HH, %MM, %SS and %ms (hours, minutes, seconds,
	 * milliseconds). The largest unit in the format holds the overflow: 75 500 ms as "%SS.%ms"
	 * gives "75.500", as "%MM:%SS.%ms" it gives "01:15.500".
	 */
	public static String msToTimeStr(String format, long ms)
	{
		String str = format;
		long rest = ms;
		String[] tokens = { "%HH", "%MM", "%SS" };
		long[] unitMs   = { 3600000, 60000, 1000 };
		for (int t = 0; t < tokens.length; t++)
		{
			if (str.contains(tokens[t]))
			{
				str = str.replace(tokens[t], String.format("%02d", rest / unitMs[t]));
				rest %= unitMs[t];
			}
		}
		return str.replace("%ms", String.format("%03d", rest));
	}
}
