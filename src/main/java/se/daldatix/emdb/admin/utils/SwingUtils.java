package se.daldatix.emdb.admin.utils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class SwingUtils
{
	private static Logger _logger = Logger.getLogger(SwingUtils.class);

	/** @return the icon from a resource beside the class, or null (and a log line) when it is not there */
	public static ImageIcon readImageIcon(Class<?> clazz, String path)
	{
		// A path without a leading "/" is looked up in the package of the class.
		URL url = clazz.getResource(path);
		if (url == null)
		{
			_logger.info("The image '" + path + "' was not found beside the class '" + clazz.getName() + "'.");
			return null;
		}
		return new ImageIcon(url);
	}

	/** A toolbar button with the image from 'images/' beside the class, or else the text */
	public static JButton makeToolbarButton(Class<?> clazz, String imageFile, String actionCommand, ActionListener listener, String toolTip, String text)
	{
		JButton button = new JButton();
		ImageIcon icon = readImageIcon(clazz, "images/" + imageFile);
		if (icon != null)
			button.setIcon(icon);
		else
			button.setText(text);

		button.setToolTipText(toolTip);
		button.setActionCommand(actionCommand);
		button.addActionListener(listener);
		return button;
	}

	/** Shows the menu only while at least one of its items is visible */
	public static void hideMenuIfNoneIsVisible(JMenu menu)
	{
		boolean visible = false;
		// Separators count as items, so a visible separator alone keeps the menu shown. An empty
		// menu is hidden.
		for (Component comp : menu.getMenuComponents())
			visible |= comp.isVisible();
		menu.setVisible(visible);
	}

	/** @return the screen size, for example "1920x1080" */
	public static String getScreenResulutionAsString()
	{
		// Only the default screen is measured.
		Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
		return size.width + "x" + size.height;
	}

	/** @return true when the area is on none of the screens */
	public static boolean isOutOfScreen(int x, int y, int width, int height)
	{
		Rectangle area = new Rectangle(x, y, width, height);
		// Any overlap with any screen counts, so a window only partly off a screen is still on it.
		// An area of zero width or height intersects nothing and counts as out.
		for (GraphicsDevice screen : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices())
		{
			if (screen.getDefaultConfiguration().getBounds().intersects(area))
				return false;
		}
		return true;
	}

	public static void showErrorMessage(Component owner, String title, String htmlMsg, Throwable ex)
	{
		// Errors are logged at WARN and warnings at INFO, each with the exception's stack trace.
		_logger.warn(title + ": " + htmlMsg, ex);
		// The message is shown as given, and Swing renders text starting with <html> as HTML.
		JOptionPane.showMessageDialog(owner, htmlMsg, title, JOptionPane.ERROR_MESSAGE);
	}

	public static void showWarnMessage(Component owner, String title, String htmlMsg, Throwable ex)
	{
		_logger.info(title + ": " + htmlMsg, ex);
		JOptionPane.showMessageDialog(owner, htmlMsg, title, JOptionPane.WARNING_MESSAGE);
	}
}
