/*
 * Loads menu trees from XML menu definitions on the classpath and caches up to four of them, one
 * per slot. Each getter that takes a file name loads its slot on the first call through loadMenu.
 * loadMenu picks a locale-specific variant of the file, parses it with DTD validation and returns
 * the top MenuItem2, or null. The no-argument getters only return what an earlier loading call
 * stored, so they stay null until then.
 */
package org.zendarex.angelus.product.functions.objectBrowser.models;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Locale;

import org.zendarex.angelus.product.connections.models.xml.menu.MenuItem2;
import org.zendarex.angelus.product.connections.models.xml.menu.MenuXMLParser;
import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.develop.framework.parser.xml.entityResolver.DefaultClasspathEntityResolver;
import org.zendarex.develop.framework.util.Utils;

public class MenuLoader {
  
  /**
   * Stored and returned only; nothing in this class reads it.
   */
  private CatalogConnectionBase productInfo = null;
  private MenuItem2 primaryMenu = null;
  private MenuItem2 secondaryMenu = null;
  private MenuItem2 tertiaryMenu = null;
  private MenuItem2 quaternaryMenu = null;
  
  public MenuLoader() {
  }
  
  /**
   * Loads both menu files and discards the results, so a parse failure shows only as a printed
   * stack trace.
   */
  public static void main(String[] args) throws Exception{
  
    MenuLoader loader = new MenuLoader();
    loader.loadMenu("org/zendarex/angelus/product/connections/data/menu/menuLUW.xml");
    loader.loadMenu("org/zendarex/angelus/product/connections/data/menu/menuZOS.xml");
  }
  
  
  /**
   * Returns null rather than throwing when no variant is found or parsing fails, because every
   * Exception is caught, printed and swallowed here. When no resource is found, is stays null and
   * the InputStreamReader constructor fails, which takes the same path.
   */
  private MenuItem2 loadMenu(String fileName) throws Exception{
    MenuItem2 topMenu = null;
    
    Reader reader = null;

    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    InputStream is = null;;
    try{
      String lang = Locale.getDefault().getLanguage();
      String country = Locale.getDefault().getCountry();

      // try language_country, then language, then the plain file name
      String[] names = Utils.getSplitFileName(fileName);
      is = loader.getResourceAsStream(names[0]+"_"+lang+"_"+country+names[1]);
      // Each fallback runs only when the previous lookup found nothing, so the most specific
      // variant present wins. The default locale decides the suffix.
      if(is == null){
        is = loader.getResourceAsStream(names[0]+"_"+lang+names[1]);          
        if(is == null){
          is = loader.getResourceAsStream(fileName);              
        }
      } 

      // Menu files are always decoded as UTF-8, whatever the platform charset.
      reader = new InputStreamReader(is,"UTF-8");
      MenuXMLParser parser = new MenuXMLParser();
      parser.setValidation(true);
      // With validation on, the parser needs the menu DTD, so the resolver is given its classpath
      // location.
      parser.setEntityResolver(new DefaultClasspathEntityResolver(
          "org/zendarex/angelus/product/connections/data/menu/menu.dtd"));
      topMenu = (MenuItem2)parser.parse(reader);
      reader.close();

    }catch(Exception e){
      e.printStackTrace();
      return topMenu;
    }finally{
      try{if(reader != null) reader.close();}catch(IOException e){}
    }
    
    return topMenu;
  }

  // === accessors
  
  public MenuItem2 getPrimaryMenu() {
    return primaryMenu;
  }

  public MenuItem2 getPrimaryMenu(String fileName) {
    // Lazy load: a null result leaves the slot null, so the next call tries again. Once a menu is
    // loaded, later calls return the cached menu and ignore fileName.
    if(this.primaryMenu == null){
      try {
        this.primaryMenu = loadMenu(fileName);
      } catch (Exception e) {
        e.printStackTrace();
        this.primaryMenu = null; 
        return null;
      }
    }    
    return this.primaryMenu;
  }
  
  
  public MenuItem2 getSecondaryMenu() {
    return secondaryMenu;
  }

  public MenuItem2 getSecondaryMenu(String fileName) {
    // Same lazy caching as getPrimaryMenu(String), for the second slot; the tertiary and
    // quaternary getters follow the same pattern.
    if(this.secondaryMenu == null){
      try {
        this.secondaryMenu = loadMenu(fileName);
      } catch (Exception e) {
        e.printStackTrace();
        this.secondaryMenu = null;
        return null;
      }
    }    
    return this.secondaryMenu;
  }

  public MenuItem2 getTertiaryMenu(String fileName) {
    if(this.tertiaryMenu == null){
      try {
        this.tertiaryMenu = loadMenu(fileName);
      } catch (Exception e) {
        e.printStackTrace();
        this.tertiaryMenu = null;
        return null;
      }
    }
    return this.tertiaryMenu;
  }

  public MenuItem2 getTertiaryMenu() {
    return tertiaryMenu;
  }

  public MenuItem2 getQuaternaryMenu() {
    return quaternaryMenu;
  }
  
  public MenuItem2 getQuaternaryMenu(String fileName) {
    if(this.quaternaryMenu == null){
      try {
        this.quaternaryMenu = loadMenu(fileName);
      } catch (Exception e) {
        e.printStackTrace();
        this.quaternaryMenu = null;
        return null;
      }
    }
    return this.quaternaryMenu;
  }

  public CatalogConnectionBase getProductInfo() {
    return this.productInfo;
  }
  
  public void setProductInfo(CatalogConnectionBase productInfo) {
    this.productInfo = productInfo;
  }
  
}
