/*
 * Keeps a registry of text controls, structured viewers and NatTable wrappers, and applies the
 * product's shared font, colour, tab size, null-text and date format options to them. Each add
 * method reads the current values from OptionsInstance when a widget is registered and adds a
 * dispose listener that drops the widget again. propertyChange pushes one changed option to the
 * text controls and viewers. The fire methods pack the current options into an event for each
 * NatTable. Fonts and colours come from the inner ResourceManager cache, so registered widgets
 * share one instance per font string or RGB, created with Display.getCurrent() on the UI thread.
 */
package org.zendarex.angelus.product.preferences.listener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.zendarex.angelus.product.OptionsInstance;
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
import org.eclipse.swt.graphics.Drawable;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * 资源风格管理器
 */
public class ResourceStyleManager 
                                 implements IPropertyChangeListener {

        /**
         * Static, so constructing another manager replaces the cache that all instances use;
         * resources created through the previous cache are no longer reused.
         */
        private static ResourceManager resourceMngr = null;
  	private  List<Control> textList = new ArrayList<Control>();
  	private  List<StructuredViewer> viewerList = new ArrayList<StructuredViewer>();
  	/**
  	 * Unlike the other two lists, tables are appended here without a duplicate check.
  	 */
  	private ArrayList<DSNatTable> natTableList = new ArrayList<DSNatTable>();

	/**
	 * 创建新的风格管理器，用于全局呈现风格的统一
	 * 
	 */
	public ResourceStyleManager() {
	 	resourceMngr = new ResourceManager();
	}

	/**
	 * Walks both lists from the last index down, so removing a disposed entry does not shift
	 * entries still to be visited. The new value must have the type the property expects; for
	 * example, a tab size event that does not carry an Integer changes no text control. A null
	 * property or value leaves every widget unchanged.
	 */
	public void propertyChange(PropertyChangeEvent event) {
	        Object value = event.getNewValue();
	        String property = event.getProperty();
		for (int i = (textList.size()-1); i >=0; i--) {
	          Control control = textList.get(i);
			if (control != null && !control.isDisposed()) {
				if (value != null && property != null) {
				  // Tab size applies only to StyledText. A Text control that receives this
				  // property matches none of the branches and is left unchanged.
				  if(control instanceof StyledText && "KEY_COMMON_OPTION_STYLED_TEXT_TAB_SIZE".equals(property)
				      && (value instanceof Integer)){
				    ((StyledText)control).setTabs((Integer)value);
				  }else if ("KEY_COMMON_OPTION_STYLED_TEXT_FONT"
							.equals(property) && value instanceof String) {
					String key = (String) value;
					Font font = resourceMngr.getFont(key);
					control.setFont(font);
					Object parent = control.getParent();
					if(parent instanceof InputTextViewer){
					  InputTextViewer viewer = (InputTextViewer)parent;
					  viewer.getLineNumber().redraw();
					  // 行号序号的字体与文件的内容文本字体保持一致
					  viewer.redraw();
					}
				}else if ("KEY_COMMON_OPTION_STYLED_TEXT_FONT_COLOR"
							.equals(property) && value instanceof RGB){
				  RGB rgb = (RGB)value;
				  control.setForeground(resourceMngr.getColor(rgb));
				}
			}
		}else{
                  // Null or disposed entries are purged during the walk.
                  this.textList.remove(control);
		}
	      }
		
		for (int i = (viewerList.size()-1); i >=0; i--) {
		  StructuredViewer v = viewerList.get(i);
	          // Only Grid table, Grid tree and tree viewers yield a control. Any other viewer
	          // gives null and is removed below.
	          Control control = null;
	          if(v instanceof GridTableViewer){
	            control = ((GridTableViewer)v).getGrid();
	          }else if(v instanceof GridTreeViewer){
	            control =((GridTreeViewer)v).getGrid();
	          }else if(v instanceof TreeViewer){
	            control = ((TreeViewer)v).getTree();
	          }
	          
	          if (control != null && !control.isDisposed()) {
	            if (value != null && property != null) {
	              if ("KEY_COMMON_OPTION_GRID_FONT"
	                        .equals(property) && value instanceof String) {
	                String key = (String) value;
	                Font font = resourceMngr.getFont(key);
	                control.setFont(font);
	                if(control instanceof Grid){
	                  ((Grid)control).layout();
	                  ((Grid)control).pack();
	                }
	              }else if ("KEY_COMMON_OPTION_STYLED_GRID_COLOR"
	                              .equals(property) && value instanceof RGB){
	                RGB rgb = (RGB)value;
	                control.setForeground(resourceMngr.getColor(rgb));
	              }else if ("KEY_COMMON_OPTION_GRID_NULL_TEXT"
	                        .equals(property) && value instanceof String){
	                // The null display text is stored under the same key on both the viewer and
	                // its control.
	                v.setData("KEY_NULL_STRING", value);
	                control.setData("KEY_NULL_STRING", value);
	              }else if("KEY_DATE_TIME_FORMAT".equals(property)){
	                IBaseLabelProvider labelProvider = v.getLabelProvider();
	                if(labelProvider instanceof AbstractDSGridTableLabelProvider){
	                  ((AbstractDSGridTableLabelProvider)labelProvider).setTimestampFormat((String)value);
	                }
	              }
	              // Every live viewer is refreshed for any non-null property and value, including
	              // properties that none of the branches above handle.
	              v.refresh();
	            }
	          }else{
	            this.viewerList.remove(v);
	          }
	       }
	}

	/**
	 * Registers a Text or StyledText only once; null controls, disposed controls and other control
	 * types are ignored. The font is applied only when a font option string is set. The tab size
	 * and colour options are read unconditionally, so the tab size option must hold an Integer
	 * whenever a StyledText is added.
	 */
	public void addText(Control control) {
		if (control != null && !control.isDisposed()
				&& (control instanceof Text || control instanceof StyledText)) {
			if (!textList.contains(control)) {
				OptionsInstance optionsInstance = OptionsInstance.getInstance();
				String fontDataStr = (String) optionsInstance
						.getStyle("KEY_COMMON_OPTION_STYLED_TEXT_FONT");
				if (fontDataStr != null) {
					Font font = resourceMngr.getFont(fontDataStr);
					control.setFont(font);
					Object parent = control.getParent();
					if(parent instanceof InputTextViewer){
					  InputTextViewer viewer = (InputTextViewer)parent;
					  viewer.getLineNumber().redraw();
					  // 行号序号的字体与文件的内容文本字体保持一致
					  viewer.redraw();
					}
				}
				if(control instanceof StyledText){
				  int tabSize = (Integer)optionsInstance.getStyle("KEY_COMMON_OPTION_STYLED_TEXT_TAB_SIZE");
				  ((StyledText)control).setTabs(tabSize);
				}
				RGB rgb = (RGB)optionsInstance.getStyle("KEY_COMMON_OPTION_STYLED_TEXT_FONT_COLOR");
				control.setForeground(resourceMngr.getColor(rgb));
				textList.add(control);
				// Removing the control on dispose keeps the list from holding widgets that are
				// already dead between property changes.
				control.addDisposeListener(new DisposeListener() {
							public void widgetDisposed(DisposeEvent e) {
								Object object = e.getSource();
								if (object instanceof Text
										|| object instanceof StyledText) {
									textList.remove(object);
								}
							}
						});
			}
		}
	}
	
	/**
	 * Tracks a viewer only if it is a Grid table, Grid tree or tree viewer whose control is still
	 * alive; any other viewer is not tracked. The dispose listener sits on the control, so
	 * disposing the viewer's widget also removes the viewer.
	 */
	public void addViewer(final StructuredViewer viewer) {
          if (!viewerList.contains(viewer)) {
            Control control = null;
            if(viewer instanceof GridTableViewer){
              control = ((GridTableViewer)viewer).getGrid();
            }else if(viewer instanceof GridTreeViewer){
              control =((GridTreeViewer)viewer).getGrid();
            }else if(viewer instanceof TreeViewer){
              control = ((TreeViewer)viewer).getTree();
            }
            if (control != null && !control.isDisposed()) {
                OptionsInstance optionsInstance = OptionsInstance.getInstance();
                String fontDataStr = (String) optionsInstance.getStyle("KEY_COMMON_OPTION_GRID_FONT");
                if (fontDataStr != null) {
                  Font font = resourceMngr.getFont(fontDataStr);
                  control.setFont(font);
                }
                RGB rgb = (RGB)optionsInstance.getStyle("KEY_COMMON_OPTION_STYLED_GRID_COLOR");
                control.setForeground(resourceMngr.getColor(rgb));
                String nullText = (String)optionsInstance.getStyle("KEY_COMMON_OPTION_GRID_NULL_TEXT");
                viewer.setData("KEY_NULL_STRING", nullText);
                control.setData("KEY_NULL_STRING", nullText);
                viewerList.add(viewer);
                control.addDisposeListener(new DisposeListener() {
                        public void widgetDisposed(DisposeEvent e) {
                          viewerList.remove(viewer);
                        }
                });
              }
            }
	}
	
	/**
	 * Appends the table even if it was added before, then applies the current grid font, colour
	 * and null text, each only when its option has the expected type. Row height is set to the
	 * font's measured height; for example, a font whose letter A measures 15 pixels tall gives
	 * rows 15 pixels high. The table is dropped again when its inner NatTable widget is disposed.
	 */
	public void addNatTable(final DSNatTable xmNatTable){
	  natTableList.add(xmNatTable);
          // 解决字体的风格共享
	  OptionsInstance optionsInstance = OptionsInstance.getInstance();
	  Object fontDataStr = optionsInstance.getStyle("KEY_COMMON_OPTION_GRID_FONT");
	  if(fontDataStr instanceof String){
	    String key = (String)fontDataStr;
	    Font font = resourceMngr.getFont(key);
            xmNatTable.setFont(font);
            int height = resourceMngr.getFontHeight(key);
            xmNatTable.setRowHeight(height); 
          }
          // 解决字体颜色的共享
	  Object rgbData = optionsInstance.getStyle("KEY_COMMON_OPTION_STYLED_GRID_COLOR");
	  if(rgbData instanceof RGB){
	    RGB rgb = (RGB)rgbData;
	    Color color = resourceMngr.getColor(rgb);
	    xmNatTable.setForeground(color);
	  }
	  Object nullData = optionsInstance.getStyle("KEY_COMMON_OPTION_GRID_NULL_TEXT");
	  if(nullData instanceof String){
	    String value = (String)nullData;
	    xmNatTable.setData("KEY_NULL_STRING", value);
	  }
	  
	  xmNatTable.getNatTable().addDisposeListener(new DisposeListener(){

            public void widgetDisposed(
                    DisposeEvent e) {
              removeNatTable(xmNatTable);
            }	    
	  });
	}
	
	private void removeNatTable(DSNatTable xmNatTable){
	  this.natTableList.remove(xmNatTable);
	}
	
	/** 
	 * 复制时是否包含列头的选项变化时，通知所有NatTable
	 * 
	 * @param incHeaderColCopy 新的选项是否为包含列头
	 * @param isOLDIncHeaderColCopy 旧的选项是否为包含列头
	 */
	public void fireNatTableIncludeColumnHeader(final boolean incHeaderColCopy,
	        final boolean isOLDIncHeaderColCopy){
	  // If the option did not change, no table is notified.
	  if(isOLDIncHeaderColCopy == incHeaderColCopy){
	    // fast break
	    return;
	  }
	  final Map<String, Object> param = new HashMap<String, Object>();
	  param.put("EVENT_CHANGE_COPY_OPTION", incHeaderColCopy);
	  // Every table receives the same event under the property name FIRE_EVENT. Its old value is
	  // null and its new value is the parameter map, so the map's keys tell each table what
	  // changed.
	  final PropertyChangeEvent event = new PropertyChangeEvent(ResourceStyleManager.this,
              "FIRE_EVENT", null, param);
	  // The iterator's remove drops null or disposed tables during the loop without a
	  // ConcurrentModificationException.
	  for(Iterator<DSNatTable> iter = natTableList.iterator(); iter.hasNext(); ){
	   final DSNatTable xmNatTable = iter.next();
	   if(xmNatTable != null && !xmNatTable.isDisposed()){
            xmNatTable.propertyChange(event);
	  }else{
            iter.remove();
	  }
	 }
	}
	
	/** 
	 * 将当前的表格风格配置通知所有NatTable
	 */
	public void fireNatTableStyle(){
	  // With no registered tables, the options are not read at all.
	  if(natTableList.size() > 0){
	    final Map<String, Object> param = new HashMap<String, Object>();
	    final OptionsInstance optionsInstance = OptionsInstance.getInstance();
	    // Each entry is put into the map only when its option holds the expected type, so a table
	    // has to handle a map that lacks any of these keys.
	    Object fontValue = optionsInstance.getStyle("KEY_COMMON_OPTION_GRID_FONT");
	    if(fontValue instanceof String){
	      String key = (String)fontValue;
	      param.put("EVENT_CHANGE_FONT", resourceMngr.getFont(key));
	      param.put("EVENT_CHANGE_FONT_HEIGHT", resourceMngr.getFontHeight(key));
	    }
	    Object fontColorValue = optionsInstance.getStyle("KEY_COMMON_OPTION_STYLED_GRID_COLOR");
	    if(fontColorValue instanceof RGB){
	      RGB rgb = (RGB)fontColorValue;
	      param.put("EVENT_CHANGE_FONT_COLOR", resourceMngr.getColor(rgb));
	    }
	    Object nullValue = optionsInstance.getStyle("KEY_COMMON_OPTION_GRID_NULL_TEXT");
	    if(nullValue instanceof String){
	      String value = (String)nullValue;
	      param.put("EVENT_CHANGE_NULL_VALUE", value);
	    }
            Object dateTimeFormat = optionsInstance.getStyle("KEY_DATE_TIME_FORMAT");
            if(dateTimeFormat instanceof String){
              String value = (String)dateTimeFormat;
              param.put("EVENT_CHANGE_DATE_TIME_FORMAT", value);
            }
	    final PropertyChangeEvent event = new PropertyChangeEvent(ResourceStyleManager.this,
	                      "FIRE_EVENT", null, param);
	    for(Iterator<DSNatTable> iter = natTableList.iterator(); iter.hasNext(); ){
	      final DSNatTable xmNatTable = iter.next();
	      if(xmNatTable != null && !xmNatTable.isDisposed()){
	        xmNatTable.propertyChange(event);
	      }else{
	        iter.remove();
	      }
	    }
	 }
	}

	
        
        /**
         * Caches SWT fonts by font-data string and colours by RGB, so each distinct value is
         * created once and shared by every widget that uses it. Nothing in this class disposes
         * them, so disposing a cached resource elsewhere would affect every widget that shares it.
         */
        private class ResourceManager{
	  
	  protected Map<RGB, Color> colorMap = new HashMap<RGB, Color>();
	  protected Map<String, Font> fontMap = new HashMap<String, Font>();
	  protected Map<String, Integer> fontHeightMap = new HashMap<String, Integer>();
	  
	  public Font getFont(String key){
	    Font font = fontMap.get(key);
	    if(font == null){
	      // The key must be a string that FontData(String) can parse, and Display.getCurrent() is
	      // non-null only on the UI thread.
	      font = new Font(Display.getCurrent(), new FontData(key));
	      fontMap.put(key, font);
	    }
	    return font;
	  }
	  
          /**
           * Measures each key once and caches the result. Measuring uses a GC on the first shell
           * of the default display, so at least one shell must exist; the GC's original font is
           * restored before the GC is disposed.
           */
          public Integer getFontHeight(String key){
            Integer size = fontHeightMap.get(key);
            if(size == null){
              // 借助第一个shell创建GC来测量字体高度
              Font font = getFont(key);
              Drawable drawable = Display.getDefault().getShells()[0];
              GC gc = new GC(drawable);
              Font originFont = gc.getFont();
              gc.setFont(font);
              // The height of the extent of "A" is taken as the font's line height.
              Point dimension = gc.textExtent("A");
              size = dimension.y;
              gc.setFont(originFont);
              gc.dispose();
              fontHeightMap.put(key, size);
            }
            return size;
          }

	  public Color getColor(RGB rgb){
	    Color color = colorMap.get(rgb);
	    if(color == null){
	      // Needs the UI thread, as getFont does. RGB compares by value, so two equal RGB objects
	      // share one Color.
	      color = new Color(Display.getCurrent(), rgb);
	      colorMap.put(rgb, color);
	    }
	    return color;
	  }
	}
}
