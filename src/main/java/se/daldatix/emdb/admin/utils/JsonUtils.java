package se.daldatix.emdb.admin.utils;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

public class JsonUtils
{
	/**
	 * @return the JSON text pretty-printed; blank text is returned as it is
	 * @throws com.google.gson.JsonParseException when the text is not JSON
	 */
	public static String format(String json)
	{
		if (StringUtil.isNullOrBlank(json))
			return json;

		// Nulls stay as null members and characters such as < are not escaped, so the output reads
		// like the input.
		return new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().serializeNulls().create().toJson(JsonParser.parseString(json));
	}
}
