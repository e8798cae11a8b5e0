package se.daldatix.emdb.admin.utils;

public class TimeUtils
{
	/**
	 * Formats milliseconds with the tokens %SS (seconds) and %ms (milliseconds): 75 500 ms as
	 * "%SS.%ms" gives "75.500".
	 */
	public static String msToTimeStr(String format, long ms)
	{
		// Seconds do not wrap at 60 and get at least two digits: 5 ms as "%SS.%ms" gives "00.005".
		return format.replace("%SS", String.format("%02d", ms / 1000)).replace("%ms", String.format("%03d", ms % 1000));
	}
}
