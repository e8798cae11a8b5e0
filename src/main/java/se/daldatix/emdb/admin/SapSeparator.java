/*
 * Draws a bar filled with one fixed yellow colour, reporting its thickness (5 by default) as
 * preferred and minimum height and 0 as width, so the layout sets the width.
 */
package se.daldatix.emdb.admin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

public class SapSeparator
extends JComponent
{
	private static final long	serialVersionUID	= 1L;
	private static final Color	SAP_YELLOW			= new Color( 255, 189, 23 );
	private int					_thicknes			= 5;

	public SapSeparator()
	{
	}

	public SapSeparator(int thicknes)
	{
		_thicknes = thicknes;
	}

	@Override
	public void paint(Graphics g)
	{
		super.paint(g);

		Dimension s = getSize();

		int width = s.width - 1;
		int height = s.height - 1;

		g.setColor(SAP_YELLOW);
		// Fills the current size less one pixel each way.
		g.fillRect(0, 0, width, height);
	}

	@Override
	public Dimension getPreferredSize()
	{
		return new Dimension(0, _thicknes);
	}

	@Override
	public Dimension getMinimumSize()
	{
		return new Dimension(0, _thicknes);
	}
}
