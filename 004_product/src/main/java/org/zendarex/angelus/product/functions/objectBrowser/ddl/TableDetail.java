/*
 * Holds one table detail entry as normalized strings: each setter trims its input, turns null into
 * an empty string, and for some flags maps one-letter codes to words. equals compares the detail
 * fields but not colNo or rank, while compareTo orders only by colNo read as an integer.
 */
package org.zendarex.angelus.product.functions.objectBrowser.ddl;

class TableDetail implements Comparable {

	String colNo;              
	String tablespace;     
	String type;              
	String length;                  
	String maxLength;                     
	String updatable
	= new String();                    
	String clusterType;              
	String fieldProc;               
	String dataCapture;               
	String nullable;                 
	          
	String auditing;                     

	int rank;

	public TableDetail() {
	}

	/**
	 * Every compared field must be non-null on this object, which holds once each of its setters
	 * has run.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof TableDetail))
			return false;
		TableDetail tc = (TableDetail) o;
		if (tablespace.equals(tc.tablespace)
				&& type.equals(tc.type)
				&& length.equals(tc.length)
				&& maxLength.equals(tc.maxLength)
				&& updatable.equals(tc.updatable)
				&& clusterType.equals(tc.clusterType)
				&& fieldProc.equals(tc.fieldProc)
				&& dataCapture.equals(tc.dataCapture)
				&& dataCapture.equals(tc.dataCapture)
				&& nullable.equals(tc.nullable)
				&& auditing.equals(tc.auditing))
			return true;
		return false;
	}

	public int compareTo(Object o) {
		int result = 0;
		
		if ((o instanceof TableDetail)) {

			TableDetail tc = (TableDetail) o;
			// colNo must hold a decimal integer on both sides. For example, "3" against "12" gives
			// -1, so ordering is numeric rather than textual. An argument that is not a
			// TableDetail also yields -1.
			int myInt = new Integer(colNo);
	        int otherInt = new Integer(tc.colNo);
	        
	        if(myInt==otherInt) 
	        	result = 0;
	        else
	        	if(myInt>otherInt)
	        		result = 1;
	        	else
	                result = -1;
		}
		else 
			result = -1;	
		return result;
	}

	/**
	 * Always returns an empty string.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		return sb.toString();
	}

	/* Properties Manipulation */

	public void setAuditing(String audit) {
		// "Y" becomes YES and a blank code becomes NO; any other value leaves auditing as it was.
		if (audit == null) {
			auditing = "";
		} else {
			audit = audit.trim();
			if (audit.equals("Y"))
				auditing = "YES";
			else if (audit.equals(""))
				auditing = "NO";
		}
	}

	public void setClusterType(String clustType) {
		if (clustType == null) {
			clusterType = "";
		} else {
			clustType = clustType.trim();	
			clusterType = clustType;
		}
	}

	/**
	 * Maps A to ALL, N to NONE, S to SYSTEM and a blank code to CHANGED; other codes are kept in
	 * trimmed form.
	 */
	public void setDataCapture(String dataCapt) {
		if (dataCapt == null) {
			dataCapture = "";
		} else {
			dataCapt = dataCapt.trim();
			
			if (dataCapt.equals("A"))
				dataCapture = "ALL";
			else if (dataCapt.equals("N"))
				dataCapture = "NONE";
			else if (dataCapt.equals("S"))
				dataCapture = "SYSTEM";
			else if (dataCapt.equals("")) {
			    dataCapture = "CHANGED";
			}
			else {
			    dataCapture = dataCapt;
			}
		}
	}

	public void setColNo(String cno) {
		if (cno == null) {
			colNo = "";
		} else {
			colNo = cno.trim();
		}
	}

	public void setFieldProc(String fieldProc) {
		if (fieldProc == null) {
			this.fieldProc = "";
		} else {
			this.fieldProc = fieldProc.trim();
		}
	}	
	
	/**
	 * Stores the trimmed number times four as text, so " 10 " becomes "40"; input that is not a
	 * number throws NumberFormatException. setMaxLength does the same.
	 */
	public void setLength(String len) {
		if (len == null) {
			length = "";
		} else {
			length = len.trim();
			Integer lngth = new Integer(length);
			length = new Integer(lngth.intValue() * 4).toString();
		}
	}

	public void setMaxLength(String maxLen) {
		if (maxLen == null) {
			maxLength = "";
		} else {
			maxLength = maxLen.trim();
			Integer mlngth = new Integer(maxLength);
			maxLength = new Integer(mlngth.intValue() * 4).toString();
		}
	}

	public void setType(String type) {
		if (type == null) {
			this.type = "";
		} else {
			this.type = type.trim();
		}

	}

	/**
	 * "N" becomes NO and a blank value becomes YES; any other code leaves nullable unchanged.
	 */
	public void setNullable(String nullable) {
		if (nullable == null) {
			this.nullable = "";
		} else {
			nullable = nullable.trim();
			if (nullable.equals("N"))
				this.nullable = "NO";
			else if (nullable.equals(""))
				this.nullable = "YES";
		}

	}

	/**
	 * "Y" and "N" become YES and NO; other values are kept in trimmed form.
	 */
	public void setUpdatable(String updatable) {
		if (updatable == null) {
			this.updatable = "";
		} else {
			updatable = updatable.trim();
			if (updatable.equals("Y"))
				this.updatable = "YES";
			else if (updatable.equals("N"))
				this.updatable = "NO";
			else
				this.updatable = updatable;
		}
	}

	public void setTablespace(String tablespace) {
		if (tablespace == null) {
			this.tablespace = "";
		} else {
			this.tablespace = tablespace.trim();
		}

	}		
}
