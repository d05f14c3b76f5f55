/*
 * Holds the display settings of one action (text, ID, SQL ID, image, tooltip) and a class name
 * that createInstance uses to build an object by reflection. The class name must be set before
 * createInstance is called, because that method looks it up through Reflect and passes the parent
 * composite and style to a constructor.
 */
package org.zendarex.angelus.product.actions;

import org.zendarex.develop.framework.util.Reflect;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * ActionDescriptor
 */
public class ActionDescriptor {
	protected String className = null;
	protected String text; //テキスト
	protected String id; //ID
	protected String sqlId;
	protected Image image = null; //イメージ
	protected String toolTip = null; 
	
	
	/**
	 * creates an instance of className with (parent, style); null on failure
	 */
	public Object createInstance(Composite parent,int style) throws Exception{
		// The declared argument types are Composite and Integer, which match the boxed style value
		// placed in args.
		Class[] argTypes = new Class[]{Composite.class,Integer.class};
		Object[] args = new Object[]{parent,style};
		
		Object result = null;
		Class clazz = null;
		try{
			//Class
			clazz = Reflect.getClass(className);
		
			//Instance
			result = Reflect.getInstance(clazz,argTypes,args);
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	

	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public Image getImage() {
		return image;
	}
	public void setImage(Image image) {
		this.image = image;
	}
	public String getToolTip() {
		return toolTip;
	}
	public void setToolTip(String toolTip) {
		this.toolTip = toolTip;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}



	public String getSqlId() {
		return sqlId;
	}



	public void setSqlId(String sqlId) {
		this.sqlId = sqlId;
	}

}
