/*
 * Extends Properties with a file that is loaded at construction and written back by save, plus
 * typed getters that fall back to a default on missing or malformed values. A static registry maps
 * names to instances, and a static search order lists names. The one combined instance overrides
 * getProperty to return the first non-null value along that order, so its typed getters read
 * across all registered files. Registry and order are read at each lookup, so they can be set
 * after getCombinedConfiguration was called.
 */
package se.daldatix.emdb.admin.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * A named property file. Instances are registered by name, and the combined configuration reads a
 * key from the registered instances in the search order.
 */
public class Configuration
extends Properties
{
	private static final long	serialVersionUID	= 1L;
	private static Logger		_logger				= Logger.getLogger(Configuration.class);

	private static Map<String, Configuration>	_instances		= new HashMap<>();
	private static List<String>					_searchOrder	= new ArrayList<>();
	/**
	 * Built once when the class loads; passing null as file name means it loads and saves nothing.
	 */
	private static Configuration				_combined		= new CombinedConfiguration();

	private String _filename = null;

	/** Loads the file when it exists; save() writes it */
	public Configuration(String filename)
	{
		_filename = filename;
		// A missing file is not an error: the instance starts empty and save() creates the file.
		if (filename == null || ! new File(filename).exists())
			return;

		try (InputStream in = new FileInputStream(filename))
		{
			load(in);
		}
		catch (IOException e)
		{
			// Logged, not thrown, so the caller gets an instance either way.
			_logger.warn("Problems loading the configuration file '" + filename + "'. Caught: " + e);
		}
	}

	public String getFilename()
	{
		return _filename;
	}

	public boolean getBooleanProperty(String key, boolean defaultValue)
	{
		String val = getProperty(key);
		// parseBoolean is true only for "true" in any case; other text such as "yes" gives false,
		// not the default.
		return val == null ? defaultValue : Boolean.parseBoolean(val.trim());
	}

	public int getIntProperty(String key, int defaultValue)
	{
		// The cast keeps the low 32 bits, so 4294967297 reads as 1.
		return (int) getLongProperty(key, defaultValue);
	}

	public long getLongProperty(String key, long defaultValue)
	{
		String val = getProperty(key);
		try
		{
			// Trimmed, so " 42 " reads as 42; "4x" gives the default and a warning.
			return val == null ? defaultValue : Long.parseLong(val.trim());
		}
		catch (NumberFormatException e)
		{
			_logger.warn("The property '" + key + "' has the value '" + val + "', which is not a number. Using the default " + defaultValue + ".");
			return defaultValue;
		}
	}

	public void setProperty(String key, int value)
	{
		setProperty(key, Integer.toString(value));
	}

	/** Writes the properties to the file */
	public void save()
	{
		// So the combined configuration never writes a file.
		if (_filename == null)
			return;

		try (OutputStream out = new FileOutputStream(_filename))
		{
			// store writes this comment and a timestamp line before the properties.
			store(out, "Saved by " + getClass().getName());
		}
		catch (IOException e)
		{
			_logger.warn("Problems saving the configuration file '" + _filename + "'. Caught: " + e);
		}
	}

	public static void setInstance(String name, Configuration conf)
	{
		// A second call with the same name replaces the earlier instance.
		_instances.put(name, conf);
	}

	/** @return the instance registered under that name, or null */
	public static Configuration getInstance(String name)
	{
		return _instances.get(name);
	}

	public static void setSearchOrder(String... names)
	{
		// Names that are not registered are simply skipped at lookup.
		_searchOrder = new ArrayList<>(Arrays.asList(names));
	}

	/** @return a configuration that reads each key from the instances in search order */
	public static Configuration getCombinedConfiguration()
	{
		return _combined;
	}

	private static class CombinedConfiguration
	extends Configuration
	{
		private static final long serialVersionUID = 1L;

		public CombinedConfiguration()
		{
			super(null);
		}

		@Override
		public String getProperty(String key)
		{
			// With order "user", "system" and a key set in both, the "user" value wins; the typed
			// getters call getProperty(key) and so come through here.
			for (String name : _searchOrder)
			{
				Configuration conf = _instances.get(name);
				String val = conf == null ? null : conf.getProperty(key);
				if (val != null)
					return val;
			}
			// The combined instance's own entries are never read, so setProperty on it changes
			// nothing it returns.
			return null;
		}
	}
}
