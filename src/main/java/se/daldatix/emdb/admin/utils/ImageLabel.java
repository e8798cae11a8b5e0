package se.daldatix.emdb.admin.utils;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * A label of a fixed size that shows its icon scaled to fit, keeping the proportions. A null icon
 * leaves the area empty.
 */
public class ImageLabel
extends JLabel
{
	private static final long serialVersionUID = 1L;

	public ImageLabel(ImageIcon icon, Dimension size)
	{
		super(icon);
		setPreferredSize(size);
		setMinimumSize(size);
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		Icon icon = getIcon();
		// Only an ImageIcon has an image to draw, and a zero or unknown size would divide by zero
		// below, so in those cases nothing is painted.
		if ( ! (icon instanceof ImageIcon) || icon.getIconWidth() <= 0 || icon.getIconHeight() <= 0 )
			return;

		// The smaller ratio makes both sides fit. For example, a 200x100 icon in a 100x100 label
		// scales by 0.5 to 100x50 and is drawn at y = 25.
		double scale = Math.min((double) getWidth() / icon.getIconWidth(), (double) getHeight() / icon.getIconHeight());
		int width  = (int) (icon.getIconWidth()  * scale);
		int height = (int) (icon.getIconHeight() * scale);
		g.drawImage(((ImageIcon) icon).getImage(), (getWidth() - width) / 2, (getHeight() - height) / 2, width, height, this);
	}
}
