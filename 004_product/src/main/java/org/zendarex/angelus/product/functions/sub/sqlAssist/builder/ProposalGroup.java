/*
 * Holds one titled list of completion entries, each with insert text, an optional display label
 * and an icon. SqlAssistController fills such groups and hands them to SqlCompletionProcessor,
 * which matches typed text against the insert text and shows the display text.
 */
package org.zendarex.angelus.product.functions.sub.sqlAssist.builder;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * ProposalGroup class. <br>
 */
public class ProposalGroup {
	/**
	 * A single proposal entry with its display label and icon.
	 */
	public class ProposalItem	{
		
		private String		label		= null;
		private String		text		= null;
		private Image		icon 		= null;
		
		
		public ProposalItem(String text, Image icon) {
			this.text 	= text;
			this.icon	= icon;
		}
		
		public ProposalItem(String text, String label, Image icon) {
			this.text 	= text;
			this.label 	= label;
			this.icon	= icon;
		}
		
		/**
		 * The label wins only when it is non-empty; for example, text "ID" with label "" or null
		 * displays "ID".
		 */
		public String getDisplayText() {
			if(label == null || label.length()==0)
				return text;
			else 
				return label;
		}
		
		public String getText() {
			return text;
		}
		
		public Image getIcon() {
			return icon;
		}
	}
	
	private String				title			= null;
	/**
	 * Starts empty, and getItems returns this same list, so callers that add to the returned list
	 * change the group.
	 */
	private List<ProposalItem>	items			= new ArrayList<ProposalItem>();
	/**
	 * Constructor
	 */
	public ProposalGroup() {}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void addItem(String text, String label, Image icon) {
		ProposalItem proposalItem = new ProposalItem(text, label, icon);
		items.add(proposalItem);
	}
	
	public void addItem(String item, Image icon) {
		ProposalItem proposalItem = new ProposalItem(item, icon);
		items.add(proposalItem);
	}
	
	/**
	 * The parameter is a raw list, so its elements are not checked here, but consumers read each
	 * element as a ProposalItem.
	 */
	public void addItems(List itms) {
		if (items != null) {
			items.addAll(itms);
		}
	}
	
	public List<ProposalItem> getItems() {
		return this.items;
	}
	
}
