/*
 * Keeps registered text controls and grid or tree viewers in step with the style options. addText
 * and addViewer read the current values from OptionsInstance and apply them. Each then adds its
 * entry to a list and hooks a dispose listener that removes the entry again. propertyChange later
 * pushes a single changed option to every entry in the matching list. Fonts and colors come from a
 * cache that builds one Font per key and one Color per RGB, so all controls with the same setting
 * share a resource.
 */
package org.zendarex.angelus.product.preferences.listener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.develop.plugin.nebula.grid.providers.AbstractDSGridTableLabelProvider;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxConfiguration;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.nebula.jface.gridviewer.GridTreeViewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public class StyledListener2 implements IPropertyChangeListener {
	/**
	 * Static, so every instance shares one cache, but each constructor call replaces it with a
	 * new, empty one.
	 */
	private static ResourceManager resourceMngr = null;
	/**
	 * Holds only Text and StyledText controls, because addText rejects every other type.
	 */
	private  List<Control> textList = new ArrayList<Control>();
	/**
	 * Holds only viewers whose Grid or Tree control existed and was not disposed at registration.
	 */
	private  List<StructuredViewer> viewerList = new ArrayList<StructuredViewer>();
	
	public StyledListener2() {
		resourceMngr = new ResourceManager();
	}
	
	/**
	 * The property name picks the list and the branch, and the new value is cast to the type that
	 * branch checks. An event with a null value or property still runs both loops, and then only
	 * prunes dead entries.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		Object value = event.getNewValue();
		String property = event.getProperty();

		// Walks from the end, so removing an entry does not shift entries that are still to be
		// visited.
		for(int i=textList.size() -1; i>=0; i--){
			Control control = textList.get(i);
			if(control==null || control.isDisposed()) {
				textList.remove(control);
				continue;
			}
			if(value !=null && property !=null) {
				// Tab size applies only to StyledText, while font and color apply to both Text and
				// StyledText.
				if(control instanceof StyledText && property.equals("KEY_COMMON_OPTION_STYLED_TEXT_TAB_SIZE") && (value instanceof Integer)) {
					((StyledText)control).setTabs(((Integer)value));
				}else if(property.equals("KEY_COMMON_OPTION_STYLED_TEXT_FONT") && (value instanceof String)) {
					String key = (String)value;
					// The key is parsed as a FontData string, and the cache returns the same Font
					// for the same key.
					Font font = resourceMngr.getFont(key);
					control.setFont(font);
					
					// When the control sits in a Canvas whose parent is an InputTextViewer, the
					// line-number ruler is redrawn to follow the new font. Other nestings skip the
					// redraw.
					Object parent = control.getParent();
					if(parent instanceof Canvas && ((Canvas)parent).getParent() instanceof InputTextViewer) {
						InputTextViewer inputTextViewer = (InputTextViewer)((Canvas)parent).getParent();
						inputTextViewer.getLineNumber().redraw();
					}

				}else if(property.equals("KEY_COMMON_OPTION_STYLED_TEXT_FONT_COLOR") && (value instanceof RGB)) {
					RGB rgb = (RGB)value;
					control.setForeground(resourceMngr.getColor(rgb));
				}

			}
		}		
		
		// Resolves the control the same way addViewer does. GridTableViewer and GridTreeViewer
		// give their Grid, TreeViewer gives its Tree, and any other viewer type gives null and is
		// handled like a disposed control.
		for(int i=viewerList.size() -1; i>=0; i--){
			StructuredViewer viewer = viewerList.get(i);
			Control control = null;
			if(viewer instanceof GridTableViewer) {
				control = ((GridTableViewer)viewer).getGrid();
			}else if(viewer instanceof GridTreeViewer) {
				control = ((GridTreeViewer)viewer).getGrid();
			}else if(viewer instanceof TreeViewer) {
				control = ((TreeViewer)viewer).getTree();
			}
			if(control==null || control.isDisposed()) {
				viewerList.remove(control);
				continue;
			}
			if(value !=null && property !=null) {
				 if(property.equals("KEY_COMMON_OPTION_GRID_FONT") && (value instanceof String)) {
					String key = (String)value;
					Font font = resourceMngr.getFont(key);
					control.setFont(font);
				}else if(property.equals("KEY_COMMON_OPTION_STYLED_GRID_COLOR") && (value instanceof RGB)) {
					RGB rgb = (RGB)value;
					control.setForeground(resourceMngr.getColor(rgb));
				}else if(property.equals("KEY_COMMON_OPTION_GRID_NULL_TEXT") && (value instanceof String)) {

					// Stored on both the viewer and its control under the same key, matching what
					// addViewer does at registration.
					viewer.setData("KEY_NULL_STRING", value);
					control.setData("KEY_NULL_STRING", value);
					
				}else if(property.equals("KEY_DATE_TIME_FORMAT")) {
					// Only label providers of this type receive the new format, yet refresh runs
					// for every viewer so that its labels are rebuilt.
					IBaseLabelProvider labelProvider = viewer.getLabelProvider();
					if(labelProvider instanceof AbstractDSGridTableLabelProvider) {
						((AbstractDSGridTableLabelProvider)labelProvider).setTimestampFormat((String)value);
					}
					viewer.refresh();
				}
			}
		}

	}
	
	/**
	 * Accepts a control only if it is live, is a Text or StyledText, and is not yet listed. It
	 * then applies font, tab size and color before registering, so the control starts out with the
	 * stored styles.
	 */
	public void addText(Control control) {
		if(control==null || control.isDisposed()) return ;
		if(!(control instanceof Text) && !(control instanceof StyledText))  return;
		if(textList.contains(control)) return ;
		OptionsInstance optionsInstance = OptionsInstance.getInstance();
		// Font
		String fontDataStr = (String)optionsInstance.getStyle("KEY_COMMON_OPTION_STYLED_TEXT_FONT");
		if(fontDataStr!=null) {
			Font font = resourceMngr.getFont(fontDataStr);
			control.setFont(font);
			Object parent = control.getParent();
			// A control whose direct parent is an InputTextViewer also gets a new
			// SQLSyntaxConfiguration carrying the same font.
			if(parent instanceof InputTextViewer) {
				InputTextViewer inputTextViewer = (InputTextViewer)parent;
				SQLSyntaxConfiguration config = new  SQLSyntaxConfiguration();
				config.setFont(font);
		        inputTextViewer.setCongigure(config );
			}
		
		}
		// Tab size
		if(control instanceof StyledText) {
			// The cast unboxes the stored tab size, so this option must hold an Integer.
			int tabSize = (Integer)optionsInstance.getStyle("KEY_COMMON_OPTION_STYLED_TEXT_TAB_SIZE");
			((StyledText)control).setTabs(tabSize);
		}
		
		//fontcolor
		RGB rgb = (RGB)optionsInstance.getStyle("KEY_COMMON_OPTION_STYLED_TEXT_FONT_COLOR");
		control.setForeground(resourceMngr.getColor(rgb));
		
		textList.add(control);
		// Removing the control on dispose keeps dead widgets out of the list and out of later
		// propertyChange passes.
		control.addDisposeListener(new DisposeListener() {
			
			public void widgetDisposed(DisposeEvent e) {
				Control disposedControl = (Control)e.getSource();
				textList.remove(disposedControl);
			}
		});
	}

	public void addViewer(final StructuredViewer viewer) {
		if(viewerList.contains(viewer)) return ;
		Control control = null;
		if(viewer instanceof GridTableViewer) {
			control = ((GridTableViewer)viewer).getGrid();
		}else if(viewer instanceof GridTreeViewer) {
			control = ((GridTreeViewer)viewer).getGrid();
		}else if(viewer instanceof TreeViewer) {
			control = ((TreeViewer)viewer).getTree();
		}
		// Unsupported viewer types and disposed controls return here with no styling and no
		// registration.
		if(control==null || control.isDisposed()) return;
		
		OptionsInstance optionsInstance = OptionsInstance.getInstance();
		
		String fontDataStr = (String)optionsInstance.getStyle("KEY_COMMON_OPTION_GRID_FONT");
		if(fontDataStr!=null) {
			Font font = resourceMngr.getFont(fontDataStr);
			control.setFont(font);
		}
		RGB rgb = (RGB)optionsInstance.getStyle("KEY_COMMON_OPTION_STYLED_GRID_COLOR");
		control.setForeground(resourceMngr.getColor(rgb));
		
		// The null text is copied to the viewer and its control exactly as the
		// KEY_COMMON_OPTION_GRID_NULL_TEXT branch of propertyChange does.
		String nullText = (String)optionsInstance.getStyle("KEY_COMMON_OPTION_GRID_NULL_TEXT");

		viewer.setData("KEY_NULL_STRING", nullText);
		control.setData("KEY_NULL_STRING", nullText);
		
		viewerList.add(viewer);
		// The listener sits on the control, but it removes the captured viewer, which is why the
		// viewer parameter is final.
		control.addDisposeListener(new DisposeListener() {
			
			public void widgetDisposed(DisposeEvent e) {

				viewerList.remove(viewer);
			}

		});
		
	}

	

	/**
	 * Fonts and colors are built on Display.getCurrent(), so the display is the one bound to the
	 * calling thread.
	 */
	private class ResourceManager {
		protected Map<RGB, Color> colorMap = new HashMap<RGB, Color>();
		protected Map<String, Font>  fontMap = new HashMap<String, Font>();
		
		public Font getFont(String key) {
			Font font =  fontMap.get(key);
			if(font == null) {
				// On the first call for a key the Font is created and stored. A second call with
				// an equal key returns that same instance.
				font = new Font(Display.getCurrent()  , new FontData(key));
				fontMap.put(key, font);
			}
			
			return font;
		}
		public Color getColor(RGB rgb) {
			// RGB compares by value, so two separate RGB(0,0,0) objects find the one cached Color.
			Color color =  colorMap.get(rgb);
			if(color == null) {
				color = new Color(Display.getCurrent(), rgb);
				colorMap.put(rgb, color);
			}
			
			return color;
			
		}
		
		
	}

}
