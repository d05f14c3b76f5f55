/*
 * Keeps text widgets, structured viewers and DSNatTable instances in step with the appearance
 * options read from OptionManager. Each track method applies the current font, colour and
 * null-text options when a widget is registered and keeps it in one of three lists; the register
 * and apply methods forward to those three. propertyChange pushes one changed option onto the
 * tracked text controls and viewers, while refreshAll and fireCopyOptionChanged hand every tracked
 * DSNatTable a map of settings through its own propertyChange. Fonts, colours and line heights
 * come from ResourceCache, so widgets with equal settings share one resource.
 */
package org.zendarex.angelus.product.preferences.appearance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.zendarex.angelus.product.OptionManager;
import org.zendarex.develop.plugin.nebula.grid.providers.AbstractDSGridTableLabelProvider;
import org.zendarex.develop.plugin.nebula.nattable.DSNatTable;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.jface.gridviewer.GridTreeViewer;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 管理外观
 * 0、颜色的缓存
 * 1、字体的缓存
 * 2、行高的缓存
 *
 */
public class AppearanceManager implements IPropertyChangeListener
{
	/**
	 * Static and replaced by each constructor call, so all instances use the cache the latest
	 * constructor created.
	 */
	private static ResourceCache cache = null;
	/**
	 * Holds only Text and StyledText, since trackControl ignores other controls and skips ones
	 * already present.
	 */
	private List<Control> controls = new ArrayList<Control>();
	private List<StructuredViewer> viewers = new ArrayList<StructuredViewer>();
	/**
	 * trackNatTable does not check for an existing entry, so a table registered twice sits here
	 * twice and receives each event twice.
	 */
	private ArrayList<DSNatTable> natTables = new ArrayList<DSNatTable>();
	
	public AppearanceManager()
	{
		cache = new ResourceCache();
	}

	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		Object newV = event.getNewValue();
		String key = event.getProperty();
		
		Control control;
		// Walking from the end lets disposed entries be removed inside the loop without skipping
		// the entry that follows them.
		for (int i = controls.size() - 1; i >= 0; --i)
		{
			control = controls.get(i);
			if (control == null || control.isDisposed() == true)
			{
				controls.remove(control);
			}
			else
			{
				// A null key or value leaves live controls untouched, though disposed ones have
				// still been pruned above.
				if (newV == null || key == null) continue;
				
				// Tab size goes to StyledText only; the font and colour branches below apply to
				// any tracked Text or StyledText.
				if (control instanceof StyledText && key.equals("KEY_COMMON_OPTION_STYLED_TEXT_TAB_SIZE") && newV instanceof Integer)
				{
					int tabSize = ((Integer) newV).intValue();
					((StyledText)control).setTabs(tabSize);
				}
				else if (key.equals("KEY_COMMON_OPTION_STYLED_TEXT_FONT") && newV instanceof String)
				{
					String fontDataString = (String) newV;
					control.setFont(cache.getFont(fontDataString));
					// 对数字列的重绘
					Composite parent = control.getParent();
					// When the text sits inside an InputTextViewer, its line-number widget and the
					// viewer are redrawn so they repaint with the new font.
					if (parent instanceof InputTextViewer)
					{
						InputTextViewer viewer = (InputTextViewer) parent;
						viewer.getLineNumber().redraw();
						viewer.redraw();
					}
				}
				else if (key.equals("KEY_COMMON_OPTION_STYLED_TEXT_FONT_COLOR") && newV instanceof RGB)
				{
					RGB rgb = (RGB) newV;
					control.setForeground(cache.getColor(rgb));
				}
			}
		}
		
	// Viewer
		StructuredViewer viewer;
		for (int i = viewers.size() - 1; i >= 0; --i)
		{
			viewer = viewers.get(i);
			// Only the three viewer kinds below yield a control; for any other kind v stays null
			// and the viewer gets no update.
			Control v = null;
			
			if (viewer instanceof GridTableViewer)
			{
				v = ((GridTableViewer)viewer).getGrid();
			}
			else if (viewer instanceof GridTreeViewer)
			{
				v = ((GridTreeViewer)viewer).getGrid();
			}
			else if (viewer instanceof TreeViewer)
			{
				v = ((TreeViewer)viewer).getTree();
			}
			
			if (v == null || v.isDisposed() == true)
			{
				viewers.remove(v);
			}
			else
			{
				if (newV == null || key == null) continue;
				
				if (key.equals("KEY_COMMON_OPTION_GRID_FONT") && newV instanceof String)
				{ // change grid font
					String fontDataString = (String) newV;
					// After the new font is set, a Grid is laid out and packed again so its sizes
					// follow the font.
					v.setFont(cache.getFont(fontDataString));
					// Grid未刷新现在
					if (v instanceof Grid)
					{
						((Grid) v).layout();
						((Grid) v).pack();
					}
				}
				else if (key.equals("KEY_COMMON_OPTION_STYLED_GRID_COLOR") && newV instanceof RGB)
				{
					RGB rgb = (RGB) newV;
					v.setForeground(cache.getColor(rgb));
				}
				else if (key.equals("KEY_COMMON_OPTION_GRID_NULL_TEXT") && newV instanceof String)
				{
					// The null text is stored under the same key on both viewer and control, as
					// trackViewer does at registration.
					viewer.setData("KEY_NULL_STRING", newV);
					v.setData("KEY_NULL_STRING", newV);
				}
				else if (key.equals("KEY_DATE_TIME_FORMAT"))
				{
					// Only an AbstractDSGridTableLabelProvider receives the new timestamp format;
					// other label providers are left as they are.
					IBaseLabelProvider labelProvider = viewer.getLabelProvider();
					if (labelProvider instanceof AbstractDSGridTableLabelProvider)
					{
						((AbstractDSGridTableLabelProvider)labelProvider).setTimestampFormat((String) newV);
					}
				}
				// Every live viewer is refreshed for any non-null key and value, including keys
				// that none of the branches above handle.
				viewer.refresh();
			}
		}
	}

	public void trackControl(Control control)
	{
		// Null and disposed controls are ignored, as are controls that are neither Text nor
		// StyledText.
		if (control == null || control.isDisposed() == true) return;
		
		if (control instanceof Text || control instanceof StyledText)
		{	
			if (controls.contains(control) == true) return;
			// init the font
			OptionManager pref = OptionManager.getInstance();
			String font = (String) pref.getOption("KEY_COMMON_OPTION_STYLED_TEXT_FONT");
			// The font is applied only when the option is set, but the colour below is applied as
			// read.
			if (font != null)
			{
				control.setFont(cache.getFont(font));
				// 对数字列的重绘
				Composite parent = control.getParent();
				if (parent instanceof InputTextViewer)
				{
					InputTextViewer viewer = (InputTextViewer) parent;
					viewer.getLineNumber().redraw();
					viewer.redraw();
				}
			}
			// init the tab
			if (control instanceof StyledText)
			{
				int tabSize = (Integer) pref.getOption("KEY_COMMON_OPTION_STYLED_TEXT_TAB_SIZE");
				((StyledText)control).setTabs(tabSize);
			}
			// init the color
			RGB rgb = (RGB) pref.getOption("KEY_COMMON_OPTION_STYLED_TEXT_FONT_COLOR");
			control.setForeground(cache.getColor(rgb));

			// The control is listed only after its initial styling, and the dispose listener below
			// removes it again so the list does not keep dead widgets.
			controls.add(control);
			
			control.addDisposeListener(new DisposeListener()
			{
				@Override
				public void widgetDisposed(DisposeEvent e)
				{
					Object source = e.getSource();
					if (source instanceof Text || source instanceof StyledText)
					{
						controls.remove(source);
					}
				}
			});
		}
	}
	
	public void trackViewer(final StructuredViewer viewer)
	{
		// The duplicate check runs before the control is resolved; viewers of other kinds or with
		// a disposed control return below without being listed.
		if (viewers.contains(viewer) == true) return;
		
		Control control = null;
		if (viewer instanceof GridTableViewer)
		{
			control = ((GridTableViewer)viewer).getGrid();
		}
		else if (viewer instanceof GridTreeViewer)
		{
			control = ((GridTreeViewer)viewer).getGrid();
		}
		else if (viewer instanceof TreeViewer)
		{
			control = ((TreeViewer)viewer).getTree();
		}
		
		if (control == null || control.isDisposed() == true) return;
		{
			// This brace block is only a scope; it runs whenever the return above was not taken.
			OptionManager pref = OptionManager.getInstance();
			String font = (String) pref.getOption("KEY_COMMON_OPTION_GRID_FONT");
			if (font != null)
			{
				control.setFont(cache.getFont(font));
			}
			RGB rgb = (RGB) pref.getOption("KEY_COMMON_OPTION_STYLED_GRID_COLOR");
			control.setForeground(cache.getColor(rgb));
			// The null text is stored even when the option is null, which clears any earlier value
			// under that key.
			String nullTest = (String)pref.getOption("KEY_COMMON_OPTION_GRID_NULL_TEXT");
			viewer.setData("KEY_NULL_STRING", nullTest);
			control.setData("KEY_NULL_STRING", nullTest);
			
			viewers.add(viewer);
			
			control.addDisposeListener(new DisposeListener()
			{
				@Override
				public void widgetDisposed(DisposeEvent event)
				{
					// Removes by the captured viewer reference, so it works after the control is
					// gone.
					viewers.remove(viewer);
				}
			});
		}
	}
	
	/**
	 * Each option is applied only if it has the expected type, so a missing option leaves that
	 * NatTable setting unchanged.
	 */
	public void trackNatTable(final DSNatTable nt)
	{
		natTables.add(nt);
		
		OptionManager pref = OptionManager.getInstance();
		{
			Object obj = pref.getOption("KEY_COMMON_OPTION_GRID_FONT");
			if (obj instanceof String)
			{
				String font = (String) obj;
				nt.setFont(cache.getFont(font));
				// Row height is the measured text height for that font, so rows fit the new font.
				nt.setRowHeight(cache.getLineHeight(font));
			}
		}
		{
			Object obj = pref.getOption("KEY_COMMON_OPTION_STYLED_GRID_COLOR");
			if (obj instanceof RGB)
			{
				RGB rgb = (RGB) obj;
				nt.setForeground(cache.getColor(rgb));
			}
		}
		{
			Object obj = pref.getOption("KEY_COMMON_OPTION_GRID_NULL_TEXT");
			if (obj instanceof String)
			{
				nt.setData("KEY_NULL_STRING", (String) obj);
			}
		}
		// The listener sits on the inner NatTable returned by getNatTable, and untracking on its
		// disposal keeps the list free of that table.
		nt.getNatTable().addDisposeListener(new DisposeListener()
		{
			@Override
			public void widgetDisposed(DisposeEvent event)
			{
				untrackNatTable(nt);
			}
		});
	}
	
	// The names the callers use for trackControl, trackViewer and trackNatTable.
	public void register(Control control) { trackControl(control); }
	public void register(StructuredViewer viewer) { trackViewer(viewer); }
	public void register(DSNatTable nt) { trackNatTable(nt); }
	public void registerText(Control control) { trackControl(control); }
	public void registerStyledText(Control control) { trackControl(control); }
	public void applyTextPreference(StyledText text) { trackControl(text); }
	public void addViewer(StructuredViewer viewer) { trackViewer(viewer); }
	public void registerViewer(StructuredViewer viewer) { trackViewer(viewer); }
	public void registerGridViewer(StructuredViewer viewer) { trackViewer(viewer); }
	public void addGridViewer(StructuredViewer viewer) { trackViewer(viewer); }
	public void addStyledText(Control control) { trackControl(control); }
	public void registerTextWidget(Control control) { trackControl(control); }
	public void applyPreference(Control control) { trackControl(control); }
	public void applyPreference(StructuredViewer viewer) { trackViewer(viewer); }
	public void registerNatTable(DSNatTable nt) { trackNatTable(nt); }
	public void registerTable(DSNatTable nt) { trackNatTable(nt); }

	private void untrackNatTable(final DSNatTable nt)
	{
		natTables.remove(nt);
	}
	
	/**
	 * Does nothing when the flag did not change; otherwise each live table receives a FIRE_EVENT
	 * whose new value is a map holding the old flag under EVENT_CHANGE_COPY_OPTION, e.g. false
	 * then true sends {EVENT_CHANGE_COPY_OPTION=false}.
	 */
	public void fireCopyOptionChanged(boolean oldV, boolean newV)
	{
		if (newV == oldV) return;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("EVENT_CHANGE_COPY_OPTION", oldV);
		PropertyChangeEvent event = new PropertyChangeEvent(this, "FIRE_EVENT", null, map);
		// Iterator.remove prunes null or disposed tables during the walk without a concurrent
		// modification error.
		for (Iterator<DSNatTable> iterator = natTables.iterator(); iterator.hasNext();)
		{
			DSNatTable natTable = iterator.next();
			if (natTable == null || natTable.isDisposed() == true)
			{
				iterator.remove();
			}
			else
			{
				natTable.propertyChange(event);
			}
		}
	}
	
	public void refreshAll()
	{
		// With no tables tracked, the options are not read at all.
		if (natTables.size() <= 0) return;
		
		// A key enters the map only when its option has the expected type, so receivers must treat
		// every key as optional.
		Map<String, Object> map = new HashMap<String, Object>();
		OptionManager pref = OptionManager.getInstance();

		Object obj;
		// setFont
		obj = pref.getOption("KEY_COMMON_OPTION_GRID_FONT");
		if (obj instanceof String)
		{
			String font = (String) obj;
			map.put("EVENT_CHANGE_FONT", cache.getFont(font));
			map.put("EVENT_CHANGE_FONT_HEIGHT", cache.getLineHeight(font));
		}
		
		// setColor
		obj = pref.getOption("KEY_COMMON_OPTION_STYLED_GRID_COLOR");
		if (obj instanceof RGB)
		{
			RGB rgb = (RGB) obj;
			map.put("EVENT_CHANGE_FONT_COLOR", cache.getColor(rgb));
		} 

		// setNullValue
		obj = pref.getOption("KEY_COMMON_OPTION_GRID_NULL_TEXT");
		if (obj instanceof String)
		{
			map.put("EVENT_CHANGE_NULL_VALUE", (String)obj);
		}
		
		// setDateTimeFormat
		obj = pref.getOption("KEY_DATE_TIME_FORMAT");
		if (obj instanceof String)
		{
			map.put("EVENT_CHANGE_DATE_TIME_FORMAT", (String)obj);
		}
		
		// One event object is built and sent to every live table.
		PropertyChangeEvent event = new PropertyChangeEvent(this, "FIRE_EVENT", null, map);
		for (Iterator<DSNatTable> iterator = natTables.iterator(); iterator.hasNext();)
		{
			DSNatTable natTable = iterator.next();
			if (natTable == null || natTable.isDisposed() == true)
			{
				iterator.remove();
			}
			else
			{
				natTable.propertyChange(event);
			}
		}
	}

	/**
	 * Creates SWT resources on first request and hands back the same instance for equal keys
	 * afterwards.
	 */
	private class ResourceCache
	{
		/**
		 * Resource caches
		 */
		protected Map<RGB, Color> colors = new HashMap<RGB, Color>();
		protected Map<String, Font> fonts = new HashMap<String, Font>();
		protected Map<String, Integer> lineHeights = new HashMap<String, Integer>();

		/**
		 * Returns the font for the given font data.
		 * 
		 * @param fontData
		 * @return Font
		 */
		public Font getFont(String fontData) {
			if (fonts.get(fontData) == null) {
				// FontData(String) parses the string form produced by FontData.toString; the font
				// is created on the calling thread's display.
				Font font = new Font(Display.getCurrent(), new FontData(fontData));
				fonts.put(fontData, font);
			}
			return fonts.get(fontData);
		}

		public Integer getLineHeight(String fontData) {
			Integer lineHeight = lineHeights.get(fontData);
			
			if (lineHeight == null) {
				Font font = getFont(fontData);
				// Measures with a GC on the first open shell; the height of "A" in the font
				// becomes the cached line height for that font string.
				Shell shell = Display.getDefault().getShells()[0];
				GC gc = new GC(shell);
				Font oldFont = gc.getFont();
				gc.setFont(font);
				lineHeight =  gc.textExtent("A").y;
				// The GC's own font is restored before disposal; the measured font stays owned by
				// the cache.
				gc.setFont(oldFont);
				gc.dispose();
				
				lineHeights.put(fontData, lineHeight);
			}
			return lineHeight;
		}
		
		/**
		 * Returns the color for the given RGB color.
		 * 
		 * @param rgb
		 * @return Color
		 */
		public Color getColor(RGB rgb) {
			// RGB compares by value, so equal colours from different events share one Color.
			if (colors.get(rgb) == null) {
				Color color = new Color(Display.getCurrent(), rgb);
				colors.put(rgb, color);
			}
			return colors.get(rgb);
		}
	}
}
