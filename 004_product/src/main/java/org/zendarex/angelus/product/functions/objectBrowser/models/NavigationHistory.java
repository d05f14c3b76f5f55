/*
 * Keeps an ordered list of visited inputs with a cursor for back and forward navigation, tagged
 * with a connection key. push appends and moves the cursor to the end. back, forward, first and
 * last move the cursor and return the entry under it. removeItem deletes entries while keeping the
 * cursor on a valid position.
 */
package org.zendarex.angelus.product.functions.objectBrowser.models;

import java.util.ArrayList;

import org.zendarex.angelus.product.core.connection.IConnectionKey;

public class NavigationHistory implements IConnectionKey {

  private String connectionKey = null;
  private ArrayList items = new ArrayList();
  /**
   * -1 means there is no entry yet; the cursor-moving calls need at least one entry.
   */
  private int index = -1;
  
  public NavigationHistory() {
  }

  public void clear() {
    this.items.clear();
  }

  @Override
  public String getConnectionKey() {
    return connectionKey;
  }

  public void setConnectionKey(String connectionKey) {
    this.connectionKey = connectionKey;
  }

  public void push(Object input) {
    
    // Appends at the end whatever the cursor position, so entries after the cursor are kept, not
    // dropped.
    this.index = items.size();
    this.items.add(this.index, input);
  }

  /**
   * Removes every occurrence of the input, then collapses adjacent duplicates.
   */
  public void removeItem(Object input) {
    
    int idx = 0;
    while((idx = this.items.indexOf(input)) >= 0){
      // Each removal at or before the cursor shifts it one left, so it stays on the same entry
      // where possible; it stops at 0 while entries remain.
      if(idx <= this.index && (this.index > 0 || this.items.size() == 1)){
        --index;
      }
      this.items.remove(idx);
    }
    Object before = null;
    // Example: [A,B,B,C] with index 3 drops the second B and the index goes to 2, still on C.
    for(int i=0;i<this.items.size();){
      Object current = this.items.get(i);
      if(before == null){
        i++;
        before = current;
        continue;
      }
      if(before.equals(current)){
        if(i <= index){
          --index;
        }
        this.items.remove(i);
        continue;
      }
      i++;
      before = current;
    }

  }
  
  public Object back() {
    if(index > 0){
      --index;
    }
    return this.items.get(index);
  }

  public Object forward() {
    if(index < items.size() - 1){
      ++index;
    }
    return this.items.get(index);
  }
  
  public Object first() {
    this.index = 0;
    return this.items.get(index);
  }

  public Object last() {
    this.index = this.items.size() - 1;
    return this.items.get(index);
  }

}
