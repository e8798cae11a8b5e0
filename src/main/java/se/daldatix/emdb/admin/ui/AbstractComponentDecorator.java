package se.daldatix.emdb.admin.ui;

import javax.swing.JComponent;

/**
 * The project's name for the served decorator, which paints over a component.
 */
public abstract class AbstractComponentDecorator
extends abbot.editor.widgets.AbstractComponentDecorator
{
	/**
	 * Only passes the target on; all the decorating comes from the superclass.
	 */
	public AbstractComponentDecorator(JComponent target)
	{
		super(target);
	}
}
