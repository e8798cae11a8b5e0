package se.daldatix.emdb.admin.ui;

import org.jdesktop.swingx.JXTable;

/**
 * The table that the data panels and the add/change dialogs work with: sortable, with a column
 * control to hide and show columns.
 */
public class GTable
extends JXTable
{
	private static final long serialVersionUID = 1L;

	public GTable()
	{
		super();
		setColumnControlVisible(true);
		// Columns keep their widths and scroll sideways instead of being squeezed into the view.
		setHorizontalScrollEnabled(true);
	}
}
