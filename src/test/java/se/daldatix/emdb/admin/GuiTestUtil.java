package se.daldatix.emdb.admin;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.FileReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.h2.tools.RunScript;

import se.daldatix.emdb.admin.ui.ConnectionDialog;

/** What the Swing tests share: a database from the shipped schema, a connected window, waiting and peeking. */
public class GuiTestUtil
{
	/** @return the URL of a new in-memory database, loaded from the shipped schema */
	public static String createDatabase(String name) throws Exception
	{
		// DB_CLOSE_DELAY=-1 keeps the in-memory database after the connection below closes.
		// Databases of one name are shared within the JVM, so each test class uses its own name.
		String url = "jdbc:tsql:mem:" + name + ";DB_CLOSE_DELAY=-1";
		// The script path is relative to the working directory, so the tests must run from the
		// project root.
		try (Connection conn = DriverManager.getConnection(url, "sa", ""); Reader script = new FileReader("src/main/sql/emdb.sql"))
		{
			RunScript.execute(conn, script);
		}
		return url;
	}

	/** A window as the program starts it, connected through File > Connect */
	public static EmdbAdmin startConnected(String url) throws Exception
	{
		EmdbAdmin app = onEdt(() -> new EmdbAdmin(WindowType.CMDLINE_JFRAME));
		app.openTheWindow();
		waitFor(() -> app.getWindow().isShowing());
		clickLater(field(app, "_connect_mi"));
		// The user is "sa" with an empty password, as created by the schema connection above.
		fillConnectionDialog(url, "");
		// Disconnect is enabled last, when the connect is done
		waitFor(() -> GuiTestUtil.<JMenuItem>field(app, "_disconnect_mi").isEnabled());
		return app;
	}

	public static ConnectionDialog fillConnectionDialog(String url, String password) throws Exception
	{
		ConnectionDialog dialog = waitForWindow(ConnectionDialog.class);
		onEdt(() ->
		{
			((JTextField) field(dialog, "_url_txt")).setText(url);
			((JTextField) field(dialog, "_user_txt")).setText("sa");
			((JTextField) field(dialog, "_passwd_txt")).setText(password);
		});
		// OK is clicked later, since it may open a modal message dialog.
		clickLater(field(dialog, "_ok_but"));
		return dialog;
	}

	/** Clicks later on the event thread, as a user does: the click may open a modal dialog */
	public static void clickLater(Object button)
	{
		// invokeLater is used rather than invokeAndWait, because a modal dialog opened by the
		// click would block invokeAndWait until it closed, and the test could never reach that
		// dialog.
		SwingUtilities.invokeLater(((javax.swing.AbstractButton) button)::doClick);
	}

	public interface Call<T>
	{
		T call() throws Exception;
	}

	public static <T> T onEdt(Call<T> call) throws Exception
	{
		// The array carries the result out of the lambda, which can only capture effectively final
		// locals.
		Object[] result = new Object[1];
		SwingUtilities.invokeAndWait(() ->
		{
			try
			{
				result[0] = call.call();
			}
			catch (Exception e)
			{
				// A checked exception is wrapped here, and invokeAndWait then rethrows it inside
				// an InvocationTargetException.
				throw new RuntimeException(e);
			}
		});
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	public static void onEdt(Runnable run) throws Exception
	{
		SwingUtilities.invokeAndWait(run);
	}

	public static void waitFor(BooleanSupplier condition) throws Exception
	{
		// The condition is polled every 50 ms on the test thread, not the event thread, and the
		// test fails after 20 s.
		for (long end = System.currentTimeMillis() + 20000; ! condition.getAsBoolean(); Thread.sleep(50))
			assertTrue("waited 20 s in vain", System.currentTimeMillis() < end);
		onEdt(() -> {}); // let the event that met the condition finish
	}

	/** @return the showing window of that class, once there is one */
	public static <T extends Window> T waitForWindow(Class<T> clazz) throws Exception
	{
		return waitForWindow(clazz, w -> true);
	}

	public static <T extends Window> T waitForWindow(Class<T> clazz, Predicate<T> test) throws Exception
	{
		Window[] found = new Window[1];
		waitFor(() ->
		{
			for (Window w : Window.getWindows())
				if (clazz.isInstance(w) && w.isShowing() && test.test(clazz.cast(w)))
					found[0] = w;
			return found[0] != null;
		});
		return clazz.cast(found[0]);
	}

	/** Closes the message dialog that shows, and returns its message */
	public static String closeMessageDialog() throws Exception
	{
		// Any showing dialog that contains an option pane, at any depth, counts as the message
		// dialog.
		JDialog dialog = waitForWindow(JDialog.class, d -> findOptionPane(d) != null);
		String message = onEdt(() -> String.valueOf(findOptionPane(dialog).getMessage()));
		onEdt(dialog::dispose);
		return message;
	}

	private static JOptionPane findOptionPane(Container cont)
	{
		for (Component comp : cont.getComponents())
		{
			if (comp instanceof JOptionPane)
				return (JOptionPane) comp;
			JOptionPane pane = comp instanceof Container ? findOptionPane((Container) comp) : null;
			if (pane != null)
				return pane;
		}
		return null;
	}

	/** @return the value of a private field, declared in the class of the object or above */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object obj, String name)
	{
		// The search walks up from the class of the object, so a field declared lower hides one of
		// the same name above it.
		for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass())
		{
			try
			{
				Field f = c.getDeclaredField(name);
				// Private fields can only be read after setAccessible. The read is done on the
				// calling thread.
				f.setAccessible(true);
				return (T) f.get(obj);
			}
			catch (NoSuchFieldException e)
			{
				// look in the super class
			}
			catch (IllegalAccessException e)
			{
				throw new RuntimeException(e);
			}
		}
		throw new IllegalArgumentException("no field " + name + " in " + obj.getClass());
	}
}
