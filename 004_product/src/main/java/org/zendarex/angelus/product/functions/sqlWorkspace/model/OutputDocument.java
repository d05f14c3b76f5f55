/*
 * Builds an in-memory report: an OutputDocument carries title, creation time, subtitle, author,
 * footer and notes plus an ordered list of sections. Each DocumentSection has a name, an anchor
 * assigned when it is added, a caption, a description, an ordered attribute map and a list of
 * SectionItem key/value/label entries. Both nested classes are inner (non-static), so a section is
 * created through an OutputDocument instance and an item through a DocumentSection instance. The
 * title and section names are stored with "&" escaped as "&amp;".
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.develop.framework.util.DateUtils2;

public class OutputDocument {

	private String title = null;

	private String createdAt = null;

	private String subtitle = null;

	private String author = null;

	private String footer = null;

	private String notes = null;

	/**
	 * Stays null until the first addSection call, so getSections returns null for a document
	 * without sections, not an empty list.
	 */
	List<DocumentSection> sections = null;

	
	//----------------------------------------------------------------
	//Konstruktoren
	//----------------------------------------------------------------

	
	public OutputDocument(String title) {
		super();
		// The title is stored escaped, e.g. "A & B" becomes "A &amp; B", and getTitle returns that
		// form. An existing "&amp;" becomes "&amp;amp;".
		if (title != null) title = title.replaceAll("&", "&amp;");
		this.title = title;

        // Creation time is taken once, in the constructor, as text in the pattern year-month-day
        // hour:minute:second; setCreatedAt can replace it later.
        this.createdAt = DateUtils2.getTime("yyyy-MM-dd HH:mm:ss");
	}

	
	//----------------------------------------------------------------
	//Methoden
	//----------------------------------------------------------------

	public String getTitle() {
		return this.title;
	}

	public String getCreatedAt() {
		return this.createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getSubtitle() {
		return this.subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getAuthor() {
		return this.author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getFooter() {
		return this.footer;
	}

	public void setFooter(String value) {
		this.footer = value;
	}

	public String getNotes() {
		return this.notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	
	public List<DocumentSection> getSections() {
		return this.sections;
	}

	/**
	 * Anchors follow the list size at insertion: the first section gets "ANCHOR1", the second
	 * "ANCHOR2". Any anchor set before the call is overwritten, and a null section throws
	 * NullPointerException.
	 */
	public void addSection(DocumentSection docSec) {
		if (this.sections == null) {
			this.sections = new ArrayList<OutputDocument.DocumentSection>(); 
		}
		
		docSec.setAnchor("ANCHOR"+ (this.sections.size() +1));
		this.sections.add(docSec);
	}




	/**
	 * Inner class, so it needs an enclosing OutputDocument to be created, for example doc.new
	 * DocumentSection(name).
	 */
	public class DocumentSection {

		private String name = null;

		private String anchor = null;
		
		private String caption = null;

		/**
		 * Raw map that keeps insertion order; it stays null until putAttribute is first called.
		 */
		private LinkedHashMap attributes = null;

		private String description = null;

		private List<SectionItem> items = null;
		
		
		//----------------------------------------------------------------
		//Konstruktoren
		//----------------------------------------------------------------

		public DocumentSection(String name) {
			super();
			// Escapes like the document title, e.g. "Orders & Items" is stored and returned as
			// "Orders &amp; Items".
			if (name != null) name = name.replaceAll("&", "&amp;");
			this.name = name;
		}

		
		//----------------------------------------------------------------
		//Methoden
		//----------------------------------------------------------------

		public String getName() {
			return this.name;
		}


		public String getAnchor() {
			return this.anchor;
		}


		public void setAnchor(String anchor) {
			this.anchor = anchor;
		}
		
		
		public String getCaption() {
			return this.caption;
		}


		public void setCaption(String caption) {
			this.caption = caption;
		}
		

		public String getDescription() {
			return this.description;
		}


		public void setDescription(String value) {
			this.description = value;
		}


		public LinkedHashMap getAttributes() {
			return this.attributes;
		}

		/**
		 * Putting an existing key replaces its value but keeps its original place in the order.
		 */
		public void putAttribute(Object key, Object attrValue) {
			if (this.attributes == null) this.attributes = new LinkedHashMap();

			this.attributes.put(key, attrValue);
		}

		public List<SectionItem> getItems() {
			return this.items;
		}


		/**
		 * The item list is created lazily, so getItems returns null until the first item is added.
		 */
		public void addItem(SectionItem item) {
			if (this.items == null) this.items = new ArrayList<OutputDocument.DocumentSection.SectionItem>(); 

			this.items.add(item);
		}

		
		
		
		/**
		 * Nested inside DocumentSection as an inner class, so creating one requires a section
		 * instance, e.g. section.new SectionItem(key).
		 */
		public class SectionItem {
			private String value = null;
			private String label = null;
			private String key = null;
			
		
			//----------------------------------------------------------------
			//Konstruktoren
			//----------------------------------------------------------------

			public SectionItem(String key) {
				this.key = key;
			}
		
		
			//----------------------------------------------------------------
			//Methoden
			//----------------------------------------------------------------
			
			public String getKey() {
				return this.key;
			}

			public String getValue() {
				return this.value;
			}
			
			public void setValue(String value) {
				this.value = value;
			}
			
			public String getLabel() {
				return this.label;
			}

			public void setLabel(String label) {
				this.label = label;
			}
		}
		
		//SectionItem
	}
	//DocumentSection
}
//OutputDocument
