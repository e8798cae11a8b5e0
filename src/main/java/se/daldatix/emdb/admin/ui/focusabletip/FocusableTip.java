package se.daldatix.emdb.admin.ui.focusabletip;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * A tooltip in a small window of its own, which the user can move the pointer into to select and
 * copy its text.
 */
public class FocusableTip
{
	private JComponent	_attachedComponent	= null;
	private JWindow		_tipWindow			= null;
	private String		_lastText			= null;

	public FocusableTip(JComponent attachedComponent)
	{
		_attachedComponent = attachedComponent;
	}

	/** Shows the (HTML) text at the pointer; the same text again leaves the window where it is */
	public void toolTipRequested(MouseEvent e, String text)
	{
		// The same text while the window is shown is a no-op, so repeated mouse moves do not
		// rebuild the window. text must not be null.
		if (_tipWindow != null && _tipWindow.isVisible() && text.equals(_lastText))
			return;
		disposeTipWindow();
		_lastText = text;

		JEditorPane textPane = new JEditorPane(text.startsWith("<html>") ? "text/html" : "text/plain", text);
		textPane.setEditable(false);
		// Caret at 0 so that the scroll pane starts at the top of the text.
		textPane.setCaretPosition(0);

		_tipWindow = new JWindow(SwingUtilities.getWindowAncestor(_attachedComponent));
		_tipWindow.add(new JScrollPane(textPane));
		_tipWindow.pack();
		Dimension size = _tipWindow.getSize();
		// The window is capped at 600 by 400. The scroll pane reaches the rest.
		_tipWindow.setSize(Math.min(size.width, 600), Math.min(size.height, 400));
		_tipWindow.addWindowFocusListener(new WindowAdapter()
		{
			@Override
			public void windowLostFocus(WindowEvent we)
			{
				// Once the user has clicked into the window, moving focus elsewhere closes it.
				disposeTipWindow();
			}
		});

		Point p = e.getLocationOnScreen();
		// Offset below and right of the pointer, so the window does not sit under it.
		_tipWindow.setLocation(p.x + 5, p.y + 15);
		_tipWindow.setVisible(true);
	}

	/** Closes the tip window, unless the user has moved into it */
	public void possiblyDisposeOfTipWindow()
	{
		if (_tipWindow != null && ! _tipWindow.isFocused())
			disposeTipWindow();
	}

	private void disposeTipWindow()
	{
		if (_tipWindow != null)
			_tipWindow.dispose();
		// _lastText is cleared so that the same text shows again after a close.
		_tipWindow = null;
		_lastText  = null;
	}
}
