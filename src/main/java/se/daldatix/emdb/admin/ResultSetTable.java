/*
 * Table for result-set models that adds display rules on top of GTable. The constructor installs
 * optional Timestamp, Date and Time renderers whose patterns come from configuration, and a light
 * grey highlight for NULL cells and the row# column. Column classes are taken from the first row's
 * values, which decides which renderer applies. Header and cell tooltips are either returned to
 * Swing or shown through one shared FocusableTip; header text comes from ResultSetTableModel, cell
 * text from the owning data panel.
 */
package se.daldatix.emdb.admin;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXTableHeader;
import org.jdesktop.swingx.decorator.ColorHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;
import org.jdesktop.swingx.renderer.DefaultTableRenderer;
import org.jdesktop.swingx.renderer.StringValue;
import org.jdesktop.swingx.renderer.StringValues;

import se.daldatix.emdb.admin.ui.GTable;
import se.daldatix.emdb.admin.ui.ResultSetTableModel;
import se.daldatix.emdb.admin.ui.focusabletip.FocusableTip;
import se.daldatix.emdb.admin.utils.Configuration;

public class ResultSetTable
extends GTable
{
	private static final long	serialVersionUID						= 1L;

	/**
	 * Private and never reassigned in this class, so both header and cell tooltips go through the
	 * focusable tip.
	 */
	private boolean				_tabHeader_useFocusableTips				= true;
	private boolean				_cellContent_useFocusableTips			= true;
	/**
	 * Created lazily on the first tooltip that has text, by whichever of header or table asks
	 * first, and then shared by both.
	 */
	private FocusableTip		_focusableTip							= null;
	/**
	 * Source of cell tooltip text; getToolTipText calls it with model coordinates.
	 */
	private DataPanelAbstract	_dataPanel								= null;

	private static final Color	NULL_VALUE_COLOR						= new Color(240, 240, 240); // slightly more grey than Color.lightGray


	public ResultSetTable(DataPanelAbstract dataPanel)
	{
		super();
		_dataPanel = dataPanel;

		// --------------------------------------------------------------
		// Set JTable cell renderer
		// --------------------------------------------------------------
		setDefaultRenderer(BigDecimal.class, null);

		// With no such property the default Timestamp renderer stays; the Date and Time blocks
		// below follow the same rule.
		String timestampFormat = Configuration.getCombinedConfiguration().getProperty("ResultSetTable.cellRenderer.format.Timestamp");
		if (timestampFormat != null)
		{
			StringValue sv = new StringValue()
			{
				DateFormat df = new SimpleDateFormat(timestampFormat);

				@Override
				public String getString(Object value)
				{
					// Only date values use the pattern; anything else, such as the "(NULL)" text,
					// is shown through toString.
					return value instanceof java.util.Date ? df.format(value) : StringValues.TO_STRING.getString(value);
				}
			};
			setDefaultRenderer(Timestamp.class, new DefaultTableRenderer(sv));
		}

		String dateFormat = Configuration.getCombinedConfiguration().getProperty("ResultSetTable.cellRenderer.format.Date");
		if (dateFormat != null)
		{
			StringValue sv = new StringValue()
			{
				DateFormat df = new SimpleDateFormat(dateFormat);

				@Override
				public String getString(Object value)
				{
					return value instanceof java.util.Date ? df.format(value) : StringValues.TO_STRING.getString(value);
				}
			};
			setDefaultRenderer(Date.class, new DefaultTableRenderer(sv));
		}

		String timeFormat = Configuration.getCombinedConfiguration().getProperty("ResultSetTable.cellRenderer.format.Time");
		if (timeFormat != null)
		{
			StringValue sv = new StringValue()
			{
				DateFormat df = new SimpleDateFormat(timeFormat);

				@Override
				public String getString(Object value)
				{
					return value instanceof java.util.Date ? df.format(value) : StringValues.TO_STRING.getString(value);
				}
			};
			setDefaultRenderer(Time.class, new DefaultTableRenderer(sv));
		}

		// --------------------------------------------------------------
		// Add "cell color" for NULL values
		// --------------------------------------------------------------
		addHighlighter(new ColorHighlighter(new HighlightPredicate()
		{
			// True for null or "(NULL)" cells; the row# test uses the model index, so it still
			// matches when that column is dragged elsewhere.
			public boolean isHighlighted(Component renderer, ComponentAdapter adapter)
			{
				String cellValue = adapter.getString();
				if (cellValue == null || "(NULL)".equals(cellValue))
					return true;

				// Also color row# column
				int mcol = adapter.convertColumnIndexToModel(adapter.column);
				String colName = adapter.getColumnName(mcol);
				if (mcol == 0 && "row#".equals(colName))
					return true;
				
				return false;
			}
		}, NULL_VALUE_COLOR, null));
	}

	@Override
	public Class<?> getColumnClass(int column)
	{
		// NOTE: The class is taken from the value in the first row, instead of the column class.
		// ResultSetTableModel gives NULL as the text "(NULL)", so String is used; a null gives Object.
		if (getRowCount() == 0)
			return Object.class;
		
		// The renderer is chosen from this class, so the Timestamp, Date and Time formats apply
		// only when row 0 holds a non-null value of that type; they format only date values.
		Object o = getValueAt(0, column);
		// Example: if row 0 holds a Timestamp, the whole column uses the Timestamp renderer; if
		// row 0 is "(NULL)", the column renders as String even when later rows hold timestamps.
		return o != null ? o.getClass() : Object.class;
	}

	@Override
	protected JTableHeader createDefaultTableHeader()
	{
		return new JXTableHeader(getColumnModel())
		{
			private static final long serialVersionUID = 1L;

			@Override
			public String getToolTipText(MouseEvent e)
			{
				Point p = e.getPoint();
				// A point past the last column gives -1, and then there is no tooltip.
				int index = getColumnModel().getColumnIndexAtX(p.x);
				if (index < 0)
					return null;

				TableModel tm = ResultSetTable.this.getModel();
				if (tm instanceof ResultSetTableModel)
				{
					ResultSetTableModel rstm = (ResultSetTableModel) tm;
					// Converted to a model index because columns may be reordered in the view.
					String tooltip = rstm.getToolTipTextForTableHeader(ResultSetTable.this.convertColumnIndexToModel(index));

					// In focusable mode the tip window shows the text and null is returned, so
					// Swing shows no second tooltip; with no text, an open tip window may be
					// disposed.
					if (_tabHeader_useFocusableTips)
					{
						if (tooltip != null)
						{
							if (_focusableTip == null)
							{
								_focusableTip = new FocusableTip(this);
							}
							_focusableTip.toolTipRequested(e, tooltip);
						}
						else if (_focusableTip != null)
						{
							_focusableTip.possiblyDisposeOfTipWindow();
						}
						return null;
					}
					else
					{
						return tooltip;
					}
				}
				return null;
			}
		};
	}

	@Override
	public String getToolTipText(MouseEvent e)
	{
		String tooltip = null;

		Point p = e.getPoint();
		int vrow = rowAtPoint(p);
		int vcol = columnAtPoint(p);

		// The pointer is outside any cell.
		if (vrow < 0 || vcol < 0)
			return tooltip;

		int mcol = super.convertColumnIndexToModel(vcol);
		// Model coordinates are needed because sorting or column moves change view positions.
		int mrow = super.convertRowIndexToModel(vrow);

		TableModel tm = getModel();
		if (tm instanceof ResultSetTableModel)
		{
			// Get the tooltip for this particular cell from the data panel
			ResultSetTableModel rstm = (ResultSetTableModel) tm;
			tooltip = _dataPanel.getTableToolTipText(rstm, mrow, mcol);

			if (_cellContent_useFocusableTips)
			{
				if (tooltip != null)
				{
					if (_focusableTip == null)
					{
						_focusableTip = new FocusableTip(this);
					}
					_focusableTip.toolTipRequested(e, tooltip);
				}
				else if (_focusableTip != null)
				{
					_focusableTip.possiblyDisposeOfTipWindow();
				}
				return null;
			}
			else
			{
				return tooltip;
			}
		}

		// For any other model type there is no tooltip.
		return tooltip;
	}
}
