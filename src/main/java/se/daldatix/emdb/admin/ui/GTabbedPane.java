package se.daldatix.emdb.admin.ui;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * A tabbed pane whose tabs can be undocked into a window of their own (right-click the tab), and
 * docked back by closing that window.
 */
public class GTabbedPane
extends JTabbedPane
{
	private static final long serialVersionUID = 1L;

	/** The windows of the undocked tabs, by tab title */
	private Map<String, JFrame> _unDocked = new HashMap<>();

	public GTabbedPane()
	{
		addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				showPopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e)
			{
				showPopup(e);
			}
		});
	}

	private void showPopup(MouseEvent e)
	{
		int index = indexAtLocation(e.getX(), e.getY());
		// Both press and release call this, because platforms differ on which of them is the popup
		// trigger. An undocked tab gets no menu.
		if ( ! e.isPopupTrigger() || index < 0 || isTabUnDocked(getTitleAt(index)) )
			return;

		JPopupMenu popup = new JPopupMenu();
		JMenuItem undock = new JMenuItem("Undock '" + getTitleAt(index) + "' into a window of its own");
		// The title is read again when the item is chosen, using the index of the tab that was
		// clicked.
		undock.addActionListener(ae -> unDockTab(getTitleAt(index)));
		popup.add(undock);
		popup.show(this, e.getX(), e.getY());
	}

	/**
	 * Moves the tab's component into a window of its own; the tab shows a note until the window is
	 * closed, which docks the component back.
	 */
	public void unDockTab(String title)
	{
		int index = indexOfTab(title);
		if (index < 0 || isTabUnDocked(title))
			return;

		Component comp = getComponentAt(index);
		// A placeholder keeps the tab, with its title and position, while the component is in the
		// frame.
		setComponentAt(index, new JLabel("'" + title + "' is undocked into a window of its own. Close that window to dock it back.", JLabel.CENTER));

		JFrame frame = new JFrame(title);
		// DISPOSE_ON_CLOSE is what makes windowClosed fire, and windowClosed docks the component
		// back.
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.add(comp);
		frame.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosed(WindowEvent e)
			{
				_unDocked.remove(title);
				// Looked up by title because tab indices may have changed meanwhile. The tab must
				// still exist, or indexOfTab gives -1 and setComponentAt throws.
				setComponentAt(indexOfTab(title), comp);
			}
		});
		_unDocked.put(title, frame);

		// A component that was never shown has width 0; the frame then takes the size of the whole
		// pane.
		frame.setSize(comp.getSize().width > 0 ? comp.getSize() : getSize());
		frame.setLocationRelativeTo(SwingUtilities.getWindowAncestor(this));
		frame.setVisible(true);
	}

	public boolean isTabUnDocked(String title)
	{
		return _unDocked.containsKey(title);
	}

	/**
	 * @param skipUnDocked not used: an undocked tab's title is given too
	 * @return the title of the selected tab, or null when none is selected
	 */
	public String getSelectedTitle(boolean skipUnDocked)
	{
		int index = getSelectedIndex();
		if (index < 0)
			return null;

		return getTitleAt(index);
	}
}
