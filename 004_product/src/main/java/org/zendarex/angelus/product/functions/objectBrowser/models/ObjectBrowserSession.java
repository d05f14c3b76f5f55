/*
 * Holds the state of one object browser query: the SQL action that was run, its result, its
 * parameters and the view showing it. The connection key, SQL id and id all come from the action,
 * so setSqlAction must come before them and before the config lookups keyed on them. appendResult
 * adds a further page of rows to the stored result and pushes the merged result to the view. The
 * static helpers copy named row values into a property map as a popup item's parameters prescribe.
 */
package org.zendarex.angelus.product.functions.objectBrowser.models;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.core.connection.IConnectionKey;
import org.zendarex.angelus.product.core.xml.ParamItem;
import org.zendarex.angelus.product.functions.objectBrowser.actions.IObjectBrowserSqlAction;
import org.zendarex.angelus.product.functions.objectBrowser.core.result.IObjectBrowserBaseSqlResult;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.detail.DetailItem;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.detail.DetailLoader;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.filter.FilterItem;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.filter.FilterLoader;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.popup.PopupItem;
import org.zendarex.angelus.product.functions.objectBrowser.core.xml.popup.PopupMenuLoader;
import org.zendarex.angelus.product.functions.objectBrowser.views.ObjectBrowserComposite;

public class ObjectBrowserSession implements IConnectionKey {

  private ObjectBrowserComposite view;
  private IObjectBrowserSqlAction sqlAction = null;
  private IObjectBrowserBaseSqlResult result = null;
  
  private List params = null; 
  
  private boolean refreshing = false;
  
  public ObjectBrowserSession() {
  }

  public void setView(ObjectBrowserComposite view) {
    this.view = view;
  }

  public void reset() {
  }

  public void setSqlAction(IObjectBrowserSqlAction sqlAction) {
    this.sqlAction = sqlAction;
  }

  public IObjectBrowserSqlAction getSqlAction() {
    return sqlAction;
  }

  public void setResult(IObjectBrowserBaseSqlResult result) {
    this.result = result;
  }

  public IObjectBrowserBaseSqlResult getResult() {
    return result;
  }

  public void setParams(List params) {
    this.params = params;
  }

  public List getParams() {
    return params;
  }

  @Override
  public String getConnectionKey() {
    return sqlAction.getConnectionKey();
  }

  public String getSqlId() {
    return sqlAction.getSqlId();
  }

  public String getId() {
    return sqlAction.getId();
  }

  /**
   * Popup and detail settings are keyed by the action id, filter settings by the SQL id.
   */
  public PopupItem getPopupConfig() {
    return PopupMenuLoader.getPopupItem(getConnectionKey(), getId());
  }

  public FilterItem getFilterConfig() {
    return FilterLoader.getFilterItem(getConnectionKey(), getSqlId());
  }

  public DetailItem getDetailConfig() {
    return DetailLoader.getDetailItem(getConnectionKey(), getId());
  }

  /**
   * Requires setResult and setView beforehand. Rows are added to the existing list in place, and
   * the next-row marker is taken from the new page.
   */
  public void appendResult(IObjectBrowserBaseSqlResult result) {
    this.getResult().getRows().addAll(result.getRows());
    this.getResult().setNextRow(result.getNextRow());
    this.view.setInput(this.getSqlAction(), this.getResult());
  }

  public void setRefreshing(boolean b) {
    refreshing = b;
  }
  
  /**
   * _name and _values are parallel lists, so the value for a name sits at the same position.
   * Example: names [ID, NAME], values [7, x] and a param named name with property p put p=x. The
   * match ignores case and the first match wins.
   */
  public static void bindParams(HashMap properties, PopupItem popupItem, List _name, List _values) {
    
    Iterator it,nameIt;
    for(ParamItem param:popupItem.getParamItems()){
      
      String name = param.getName();
      String property = param.getProperty();
      String value = param.getValue();
      // A param without a usable name carries a fixed value, which is copied into the property; a
      // null value removes the property instead.
      if(name ==null || name.trim().length() ==0 || name.equals("__DUMMY__")){
        // fixed property value
        if(value == null){
          properties.remove(property);// no fixed value: remove property
        }else{
          properties.put(property, value);
        }
      }else{
        // new property value
        it = _values.iterator();
        nameIt = _name.iterator();
        while(nameIt.hasNext() && it.hasNext()){
          String _n = (String) nameIt.next();
          Object _v = it.next();
          // Null names are skipped, and iteration stops at the end of the shorter list. With no
          // match, the property is left unchanged.
          if(_n == null){
            continue;
          }
          if(_n.equalsIgnoreCase(name)){
            properties.put(property, _v);
            break;
          }
        }
      }  
    }
  }
  
  /**
   * Unlike bindParams, every param is looked up by name, fixed values are ignored, and values must
   * be Strings. Matches are joined in param order as name=value pairs, e.g. A=1, B=2. The map
   * entry is always written, as an empty string when nothing matched.
   */
  public static void buildFilterParam(HashMap properties, PopupItem popupItem, List _name, List _values) {
    LinkedHashMap filter = new LinkedHashMap();
    
    Iterator it,nameIt;
    for(ParamItem param:popupItem.getParamItems()){
      
      String name = param.getName();
      String property = param.getProperty();
      String value = param.getValue();

      it = _values.iterator();
      nameIt = _name.iterator();
      
      while(nameIt.hasNext() && it.hasNext()){
        
        String _n = (String) nameIt.next();
        String _v = (String) it.next();
        
        if(_n == null){
          continue;
        }
        
        if(_n.equalsIgnoreCase(name)){
          // The key is the param's own spelling of the name. A repeated param name overwrites the
          // value but keeps its first position.
          filter.put(name, _v);
          break;
        }
      }
    }
    StringBuffer buf = new StringBuffer();
    if(filter.size() > 0){
      Iterator iterator = filter.keySet().iterator();
      while(iterator.hasNext()){
        Object key = iterator.next();
        buf.append(key);
        buf.append("=");
        buf.append(filter.get(key));
        if(iterator.hasNext()){
          buf.append(", ");
        }
      }
    }
    properties.put("__FILTER_PARAM__",buf.toString());
  }
}
