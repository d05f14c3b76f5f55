/*
 * Keeps a named list with a cursor: addItem appends and points the cursor at the new item, and
 * removeItem drops every copy of an item and then collapses adjacent equal items. previous, next,
 * first and last move the cursor and return the item there.
 */
package org.zendarex.angelus.product.functions.monitor.model.oracle;

import java.util.ArrayList;

public class NavigableItemList
{

	private String name = null;
	
	private ArrayList items = new ArrayList();
	/**
	 * Stays -1 until something is added; previous, next, first and last on an empty list throw
	 * from ArrayList.get.
	 */
	private int cursor = -1;
	
	public NavigableItemList()
	{
		super();
	}//Constructor

	
	public void getSnapshotConnection2()
	{
		throw new Error("Unresolved compilation problem: \n\tThe method getSnapshotConnection() is undefined for the type ConnectionInfo\n");
	}
	
	//------------------------------------------------------------
	
	public String getName()
	{
		return name;
	}


	/**
	 * @param name the name to set
	 */
	public void setName(String name)
	{
		this.name = name;
	}
	
	public void addItem(Object item)
	{
		
		cursor = items.size();
		items.add(cursor, item);
		
	}//addItem();
	
	
	public void removeItem(Object item)
	{
		
		int i = 0;
		while((i = items.indexOf(item)) >= 0)
		{
			// The cursor steps back when a removal is at or before it, but stays at 0 while others
			// remain; for example, [A,B,A,C] at 3 minus B gives [A,A,C] at 2, then the pass below
			// gives [A,C] at 1.
			if(i <= cursor && (cursor > 0 || items.size() == 1))
			{
				cursor--;
			}
			items.remove(i);
		}
		
		//remove dublettes
		Object found = null;
		Object current = null;
		for(i=0; i<items.size(); i++)
		{
			current = items.get(i);
			if(found != null && found.equals(current))
			{
				if(i<=cursor)
				{
					cursor--;
				}
				items.remove(i);
				i--;
			}
			else
			{
				found = current;
			}
		}
		
	}//removeItem()
	
	public Object previous()
	{
		if(cursor > 0)
		{
			cursor--;
		}
		return items.get(cursor);
	}//previous()
	
	public Object next()
	{
		if(cursor < (items.size() - 1))
		{
			cursor++;
		}
		return items.get(cursor);
	}//next()
	
	
	
	public Object first()
	{
		cursor=0;
		return items.get(cursor);
	}//first()
	
	
	public Object last()
	{
		cursor = (items.size() - 1);
		return items.get(cursor);
	}//last()
	
	
}// NavigableItemList
