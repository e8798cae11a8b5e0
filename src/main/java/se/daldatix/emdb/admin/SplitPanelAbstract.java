package se.daldatix.emdb.admin;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * Two data panels, one above the other in a split pane. Connect, disconnect and tab selection go
 * to both.
 */
public class SplitPanelAbstract
extends JPanel
{
	private static final long	serialVersionUID	= 1L;

	private DataPanelAbstract	_top				= null;
	private DataPanelAbstract	_bottom				= null;

	public SplitPanelAbstract(EmdbAdmin owner, String name, DataPanelAbstract top, DataPanelAbstract bottom)
	{
		super(new BorderLayout());
		_top    = top;
		_bottom = bottom;
		setName(name);

		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, top, bottom);
		// 0.5 shares extra height equally between the two panels on resize.
		splitPane.setResizeWeight(0.5);
		add(splitPane, BorderLayout.CENTER);
	}

	public void onConnect()
	{
		// Both panels must be non-null; every event goes to both.
		_top   .onConnect();
		_bottom.onConnect();
	}

	public void onDisconnect()
	{
		_top   .onDisconnect();
		_bottom.onDisconnect();
	}

	public void onTabSelected()
	{
		_top   .onTabSelected();
		_bottom.onTabSelected();
	}
}
