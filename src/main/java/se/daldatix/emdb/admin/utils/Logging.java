package se.daldatix.emdb.admin.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class Logging
{
	/**
	 * Configures log4j from the property file when it exists, else logs INFO and up to the console.
	 * 
	 * @param prefix not used
	 * @param propFile the property file
	 */
	public static void init(String prefix, String propFile)
	{
		// Appenders from an earlier call are removed first, so calling init again does not log
		// each line twice.
		Logger.getRootLogger().removeAllAppenders();

		Properties props = new Properties();
		if (propFile != null && new File(propFile).exists())
		{
			try (InputStream in = new FileInputStream(propFile))
			{
				props.load(in);
			}
			catch (IOException e)
			{
				// If the file cannot be read, the properties stay empty and the console setup
				// below is used instead.
				System.out.println("Problems reading the log configuration '" + propFile + "'. Caught: " + e);
			}
		}

		// A file without a root logger line is ignored.
		if (props.getProperty("log4j.rootLogger") != null)
		{
			PropertyConfigurator.configure(props);
			return;
		}
		BasicConfigurator.configure();
		Logger.getRootLogger().setLevel(Level.INFO);
	}
}
