package se.daldatix.emdb.admin.ui;

import javax.swing.JLabel;

import se.daldatix.emdb.admin.utils.StringUtil;

/**
 * A label whose text may span lines: each newline starts a new line.
 */
public class MultiLineLabel
extends JLabel
{
	private static final long serialVersionUID = 1L;

	public MultiLineLabel(String text)
	{
		super();
		setText(text);
	}

	@Override
	public void setText(String text)
	{
		// Text that is already HTML, or has no newline, is left as it is. Escaping comes before
		// <br> is inserted, so the text's own markup is shown literally.
		if (text != null && text.contains("\n") && ! text.startsWith("<html>"))
			text = "<html>" + StringUtil.escapeHtml(text).replace("\n", "<br>") + "</html>";
		super.setText(text);
	}
}
