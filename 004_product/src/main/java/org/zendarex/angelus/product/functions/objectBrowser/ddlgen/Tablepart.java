/*
 * Holds the storage settings of one table partition as strings, each setter trimming the raw value
 * and, for several fields, turning single-letter codes into keywords. equals compares only the
 * storage settings and leaves out part and count, so partitions with identical settings match,
 * while compareTo orders partitions by their numeric part value.
 */
package org.zendarex.angelus.product.functions.objectBrowser.ddlgen;

class Tablepart implements Comparable {
	String part;
	String vcat;	
	String stogroup;
	String priqty;
	String secqty;
	
	/**
	 * Starts as an empty string, unlike the other String fields, which stay null until their
	 * setters run.
	 */
	String using_erase = new String();	
	
	String freepage;	
	String pctfree;	
	String gbpcache;	
	String trackmod;	
	String compress;
	
	int count;
	
	public Tablepart() { 	}

	public boolean equals(Object obj) {
		boolean rb = false;
		
		if(!(obj instanceof Tablepart)) {
			return rb;
		} else {
			Tablepart p = (Tablepart)obj;
			
			// Every compared field must be non-null on this object, since each comparison calls
			// equals on this side's value.
			if(vcat.equals(p.vcat) && 
					stogroup.equals(p.stogroup) &&
					priqty.equals(p.priqty) &&
					secqty.equals(p.secqty) &&
					using_erase.equals(p.using_erase) &&
					freepage.equals(p.freepage) &&
					pctfree.equals(p.pctfree) &&
					gbpcache.equals(p.gbpcache) &&
					trackmod.equals(p.trackmod) &&
					compress.equals(p.compress)) {
					return true;
				}
		}
		return false;
	}	


	public int compareTo(Object o) {
		
		int rc = 0;
		
		if(!(o instanceof Tablepart)) {
			return -1;
		}
		
		Tablepart tbpart = (Tablepart)o;
			
		// Both parts are parsed as integers, so part numbers "2" and "10" order as 2 before 10
		// rather than by text; part must therefore hold an integer string.
		int thisprat = (new Integer(part)).intValue();
		int tbpart_num = (new Integer(tbpart.part)).intValue(); 
		
		if(thisprat == tbpart_num) {
			rc = 0;
		} else if(thisprat > tbpart_num) {
			rc = 1;
		} else {
			rc = -1;
		}
		
		return rc;
	}	
	
	/**
	 * Always returns an empty string.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		return sb.toString();
	}
	
	public void setCompress(String compress) {
		
		if(compress == null) {
			this.compress = "";
			return;
		}
		
		String tmpstr = compress.trim();
		
		// Only "Y" and a blank are mapped; any other trimmed value leaves compress as it was.
		if(tmpstr.equals("Y")) {
			this.compress = "YES";
		} else if(tmpstr.equals("")) {
			this.compress = "NO";
		}
	}
	public void setFreepage(String freepage) {
		if(freepage == null) {
			this.freepage = "";
			return;
		}
		
		this.freepage = freepage.trim(); 
	}
	public void setGbpcache(String gbpcache) {
		if(gbpcache == null) {
			this.gbpcache = "";
			return;
		}
		
		// A blank maps to CHANGED, and unknown codes are kept as trimmed text.
		String tmpstr = gbpcache.trim();
		
		if(tmpstr.equals("A")) {
			this.gbpcache = "ALL";
		} else if(tmpstr.equals("N")) {
			this.gbpcache = "NONE";
		} else if(tmpstr.equals("S")) {
			this.gbpcache = "SYSTEM";
		} else if(tmpstr.equals("")) {
			this.gbpcache = "CHANGED";
		} else {
			this.gbpcache = tmpstr;
		}
	}
	public void setPart(String part) {
		
		if(part == null) {
			this.part = "";
			return;
		}
		
		this.part = part.trim();
	}
	public void setPctfree(String pctfree) {
		
		if(pctfree == null) {
			this.pctfree = "";
			return;
		}
		
		this.pctfree = pctfree.trim();
	}
	public void setPriqty(String priqty) {
		
		if(priqty == null) {
			this.priqty = "";
			return;
		}
		
		// The trimmed value is parsed and multiplied by 4, e.g. "12" becomes "48"; a non-numeric
		// value throws NumberFormatException. setSecqty applies the same rule.
		this.priqty = priqty.trim(); 
		Integer i = new Integer(this.priqty);
		i = new Integer(i.intValue() * 4);
		
		this.priqty = i.toString();
	}
	public void setSecqty(String secqty) {
		
		if(secqty == null) {
			this.secqty = "";
			return;
		}		
		
		this.secqty = secqty.trim();
		Integer i = new Integer(this.secqty);
		i = new Integer(i.intValue() * 4);
		
		this.secqty = i.toString();
		
	}
	public void setStogroup(String stogroup) {
		if(stogroup == null) {
			this.stogroup = "";
			return;
		}		
		
		this.stogroup = stogroup.trim();
	}
	public void setTrackmod(String trackmod) {
		
		if(trackmod == null) {
			this.trackmod = "";
			return;
		}		
		String tmpstr = trackmod.trim();
		
		// "N" maps to "NO", and "Y" or a blank maps to "YES".
		if(tmpstr.equals("N")) {
			this.trackmod = "NO";
		} else if(tmpstr.equals("") || tmpstr.equals("Y")) {
			this.trackmod = "YES";
		} else {
			this.trackmod = tmpstr;
		}
	}
	/**
	 * "Y" and "N" become "YES" and "NO"; any other value is kept trimmed.
	 */
	public void setUsing_erase(String using_erase) {
		
		if(using_erase == null) {
			this.using_erase = "";
			return;
		}		
		
		String tmpstr = using_erase.trim();
		
		if(tmpstr.equals("Y")) {
			this.using_erase = "YES";
		} else if(tmpstr.equals("N")) {
			this.using_erase = "NO";
		} else {
			this.using_erase = tmpstr;
		}
	}
	public void setVcat(String vcat) {
		if(vcat == null) {
			this.vcat = "";
			return;
		}		
		
		this.vcat = vcat.trim();
	}
	
}
