/*
 * Keeps fonts, text colours, tab width, null-cell text and date format in step with user options
 * for registered text widgets and grid or tree viewers. applyToControl and applyToViewer read the
 * current values from OptionManager, apply them, and register the widget or viewer along with a
 * dispose listener that unregisters it. propertyChange later pushes each changed option onto every
 * registered item still alive. Fonts and colours come from a shared cache keyed by font string or
 * RGB, which creates them on Display.getCurrent(), so these calls belong on a thread that owns a
 * display.
 */
package org.zendarex.angelus.product.preferences.appearance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zendarex.angelus.product.OptionManager;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public class AppearanceListener implements IPropertyChangeListener{
    
    /**
     * Creates each Font or Color on its first request and returns that same instance for every
     * later request with an equal key. For example, two widgets set to the same RGB share one
     * Color.
     */
    private class FontColorCache{
        protected Map<RGB, Color> colors = new HashMap<RGB, Color>();
        protected Map<String, Font> fonts = new HashMap<String, Font>();
        public Font getFont(String fontDataStr){
            Font font = fonts.get(fontDataStr);
            if(font == null){
                //TODO check the font!!
                FontData fontData = new FontData(fontDataStr);
                font = new Font(Display.getCurrent(), fontData);
                fonts.put(fontDataStr, font);
            }
            return font;
        }
        public Color getColor(RGB rgb){
            Color color = colors.get(rgb);
            if(color == null){
                color = new Color(Display.getCurrent(), rgb);
                colors.put(rgb, color);
            }
            return color;
        }
    }
    
    /**
     * Every constructor call installs a fresh cache here, so all instances use the cache of the
     * most recently built listener.
     */
    private static FontColorCache cache = null;
    
    /**
     * Text and StyledText widgets registered by applyToControl. An entry leaves the list when its
     * widget is disposed, or when propertyChange finds it null or disposed.
     */
    private List<Control> controls = new ArrayList<Control>();
    
    /**
     * Viewers registered by applyToViewer; the dispose listener on each viewer's widget takes it
     * out again.
     */
    private List<StructuredViewer> viewers = new ArrayList<StructuredViewer>();
    
    public AppearanceListener(){
        cache = new FontColorCache();
    }
    
    /**
     * Matches the property name against fixed option keys and applies the new value. An event with
     * a null value or a null name changes nothing, but disposed controls are still pruned.
     */
    public void propertyChange(PropertyChangeEvent event) {
        Object value = event.getNewValue();
        String propName = event.getProperty();
        
        // Walks backwards so that removing entry i leaves the indexes of the entries still to
        // visit unchanged.
        for(int i = controls.size()-1; i >= 0; i--){
            Control control = controls.get(i);
            if(control != null && !control.isDisposed()){
                if(value != null && propName != null){
                    // Tab size applies only to StyledText and only to an Integer value. Each
                    // continue ends the work for this control, since a name matches at most one
                    // key.
                    if(control instanceof StyledText && propName.equals("KEY_COMMON_OPTION_STYLED_TEXT_TAB_SIZE") && value instanceof Integer){
                        ((StyledText)control).setTabs((Integer)value);
                        continue;
                    }
                    
                    if(propName.equals("KEY_COMMON_OPTION_STYLED_TEXT_FONT")){
                        // A value that is not a String is ignored, but the continue is still
                        // taken.
                        if(value instanceof String){
                            String fontId = (String)value;
                            control.setFont(cache.getFont(fontId));
                            
                            // When the control sits in a Canvas whose parent is an
                            // InputTextViewer, the line-number ruler is redrawn so it picks up the
                            // new font.
                            Composite parent = control.getParent();
                            if(parent instanceof Canvas && parent.getParent() instanceof InputTextViewer){
                                InputTextViewer tv = (InputTextViewer)((Canvas)parent).getParent();
                                tv.getLineNumber().redraw();
                            }
                            
                        }
                        continue;
                    }
                    
                    if(propName.equals("KEY_COMMON_OPTION_STYLED_TEXT_FONT_COLOR")){
                        if(value instanceof RGB){
                            RGB rgb = (RGB)value;
                            control.setForeground( cache.getColor(rgb) );
                        }
                        continue;
                    }
                    
                }
            }else{
                controls.remove(control);
            }
        }
        
        // Resolves the widget behind each viewer by its type; any other StructuredViewer yields
        // null and is left unstyled.
        for(int i = viewers.size()-1; i >= 0; i--){
            StructuredViewer viewer = viewers.get(i);
            
            Control control = null;
            if(viewer instanceof GridTableViewer){
                control = ((GridTableViewer)viewer).getGrid();
            }else if(viewer instanceof GridTreeViewer){
                control = ((GridTreeViewer)viewer).getGrid();
            }else if(viewer instanceof TreeViewer){
                control = ((TreeViewer)viewer).getTree();
            }
            
            if(control != null && !control.isDisposed()){
                if(value != null && propName != null){
                    // A value of the wrong type for its key is ignored and the widget keeps its
                    // current setting.
                    if(propName.equals("KEY_COMMON_OPTION_GRID_FONT")){
                        if(value instanceof String){
                            String fontId = (String)value;
                            control.setFont(cache.getFont(fontId));
                        }
                    }else if(propName.equals("KEY_COMMON_OPTION_STYLED_GRID_COLOR")){
                        if(value instanceof RGB){
                            RGB rgb = (RGB)value;
                            control.setForeground( cache.getColor(rgb) );
                        }
                    }else if(propName.equals("KEY_COMMON_OPTION_GRID_NULL_TEXT")){
                        if(value instanceof String){
                            // The null-cell text goes under the same key on both the viewer and
                            // its widget, matching what applyToViewer stores at registration.
                            viewer.setData("KEY_NULL_STRING",value);
                            control.setData("KEY_NULL_STRING",value);
                        }
                    }else if(propName.equals("KEY_DATE_TIME_FORMAT")){
                        // Only an AbstractDSGridTableLabelProvider gets the new timestamp format,
                        // but refresh runs for every label provider so rows are relabelled.
                        IBaseLabelProvider labelProvider = viewer.getLabelProvider();
                        if(labelProvider instanceof AbstractDSGridTableLabelProvider){
                            ((AbstractDSGridTableLabelProvider)labelProvider).setTimestampFormat((String)value);
                        }
                        viewer.refresh();
                    }
                }
            }else{
                viewers.remove(control);
            }
        }
        
    }
    
    /**
     * Styles a Text or StyledText once, using the current option values; other control types and
     * already registered controls are left as they are.
     */
    public void applyToControl(Control control){
        if(control == null || control.isDisposed()){
            return;
        }
        
        if( (control instanceof Text || control instanceof StyledText) && !controls.contains(control)){
            //Font & Font Color
            OptionManager options = OptionManager.getInstance();
            String fontStr = (String)options.getOption("KEY_COMMON_OPTION_STYLED_TEXT_FONT");
            if(fontStr != null){
                Font f = cache.getFont(fontStr);
                control.setFont(f);
                Composite p = control.getParent();
                // When the direct parent is an InputTextViewer, a new SQLSyntaxConfiguration
                // carrying the same font is installed on it as well.
                if(p instanceof InputTextViewer){
                    //改变配置
                    InputTextViewer tv = ((InputTextViewer)p);
                    SQLSyntaxConfiguration config = new SQLSyntaxConfiguration();
                    config.setFont(f);
                    tv.setCongigure(config);
                }
            }
            
            if(control instanceof StyledText){
                // The tab size option is read as an Integer and unboxed for setTabs.
                int tabSizeInt = ((Integer)options.getOption("KEY_COMMON_OPTION_STYLED_TEXT_TAB_SIZE")).intValue();
                ((StyledText)control).setTabs(tabSizeInt);
            }
            
            //TODO： 只处理编辑框的前景色，背景色是否要限制？
            //TODO：编辑器的字体、字体颜色
            RGB rgb = (RGB)options.getOption("KEY_COMMON_OPTION_STYLED_TEXT_FONT_COLOR");
            control.setForeground( cache.getColor(rgb) );
            
            // Registering after applying the current values lets later option changes reach this
            // control through propertyChange.
            controls.add(control);
            
            control.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent arg0) {
                    // The event source is the disposed control itself, so this removes exactly the
                    // entry that was added above.
                    Control text = ((Control)arg0.getSource());
                    controls.remove(text);
                }
            });
        }
    }
    
    /**
     * A viewer is registered only once. If it yields no widget, or a disposed one, it is neither
     * styled nor registered, so later option changes skip it.
     */
    public void applyToViewer(final StructuredViewer viewer){
        if(viewers.contains(viewer)){
            return;
        }
        
        //StyledGrid
        Control control = null;
        if(viewer instanceof GridTableViewer){
            control = ((GridTableViewer)viewer).getGrid();
        }else if(viewer instanceof GridTreeViewer){
            control = ((GridTreeViewer)viewer).getGrid();
        }else if(viewer instanceof TreeViewer){
            control = ((TreeViewer)viewer).getTree();
        }
        
        if(control != null && !control.isDisposed()){
            OptionManager options = OptionManager.getInstance();
            
            //字体
            String fontStr = (String)options.getOption("KEY_COMMON_OPTION_GRID_FONT");
            if(fontStr != null){
                Font f = cache.getFont(fontStr);
                control.setFont(f);
            }
            
            RGB rgb = (RGB)options.getOption("KEY_COMMON_OPTION_STYLED_GRID_COLOR");
            control.setForeground( cache.getColor(rgb) );
            
            // The null-cell text is stored even when the option is null, overwriting any earlier
            // value under that key.
            String nullText = (String)options.getOption("KEY_COMMON_OPTION_GRID_NULL_TEXT");
            viewer.setData("KEY_NULL_STRING", nullText);
            control.setData("KEY_NULL_STRING", nullText);
            
            viewers.add(viewer);
            
            // The listener is attached to the viewer's widget, but it removes the viewer captured
            // here, since the event source is the widget and not the viewer.
            control.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent arg0) {
                    viewers.remove(viewer);
                }
            });
        }
        
        
    }
    
}
