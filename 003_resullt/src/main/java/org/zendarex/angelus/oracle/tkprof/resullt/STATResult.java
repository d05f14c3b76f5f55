/*
 * Holds one row-source line of a parsed trace: its id, parent id, position, object id and
 * operation text, plus numeric counters. It can render that line as XML, as an indented report
 * row, or as a line rebuilt in the input's STAT form. The owning statement sets depth and order
 * once all lines are collected. It also calls actuallySetApply once for each child line, so a
 * lazily cloned copy holds this line's counters minus those of its children.
 */
package org.zendarex.angelus.oracle.tkprof.resullt;

import org.zendarex.develop.framework.util.StringUtils;

/**
 * STAT 결과
 * 
 */
public class STATResult extends CURSORResult {

	private static final long serialVersionUID = -8656461003918900886L;
	
	/**
	 * Identifiers default to -1 when the field was not read. The owning statement finds a parent
	 * by matching a line's getParentId against another line's getId.
	 */
	private long id = -1, pid = -1, pos = -1, obj = -1;
	private String op = null, operator = null, timeUnit = null;
	/**
	 * Counters start at 0, so subtracting child values in actuallySetApply always starts from a
	 * defined number.
	 */
	private long timeValue = 0, pw = 0, size = 0, cost = 0, card = 0;

	/**
	 * 연산 이후의 데이터로 값을 다시 설정한다
	 * 
	 */
	private STATResult actuallySet = null;

	/**
	 * Parsting ID Depth
	 * 
	 */
	public int depth = 0;

	/**
	 * 실행되는 Parsing ID 번호
	 * 
	 */
	public int order = 0;

	/**
	 * 생성자
	 * 
	 */
	public STATResult() {
		// The derived copy made in actuallySetApply renames itself to "actually", which keeps it
		// apart from lines read as "Stat".
		super.setTypeName("Stat");
	}
	
	/**
	 * 연산 이후의 데이터
	 * 
	 */
	public STATResult getActuallySet() {
		// Until some child has been applied, no copy exists, and the caller gets this object's own
		// values.
		return (actuallySet==null) ? this : actuallySet;
	}

	/**
	 * subtracts the values of the given child operation from a copy of this one.
	 * 
	 */
	public void actuallySetApply(STATResult stat) {
		// The copy is made only on the first child, so later children subtract from that same
		// copy. For example, cr 100 with children of 30 and 20 leaves the copy at cr 50, while
		// this object still reports 100.
		if (actuallySet==null) {
			try {
				// The subtraction below changes only the copy's fields, so this line's counters
				// stay as they were read.
				actuallySet = (STATResult)this.clone();
				actuallySet.setTypeName("actually");
			} catch (CloneNotSupportedException cne) {
				cne.printStackTrace();
			}
		}
		// If cloning failed, nothing is subtracted apart from the printed stack trace, and
		// getActuallySet keeps returning this object.
		if (actuallySet!=null) {
			actuallySet.c      -= stat.c;
			actuallySet.card   -= stat.card;
			actuallySet.cost   -= stat.cost;
			actuallySet.cr     -= stat.cr;
			actuallySet.cu     -= stat.cu;
			actuallySet.e      -= stat.e;
			actuallySet.p      -= stat.p;
			actuallySet.pw     -= stat.pw;
			actuallySet.r      -= stat.r;
			actuallySet.size   -= stat.size;
			actuallySet.timeValue -= stat.timeValue;
		}
	}

	/**
	 * getter / setters
	 */
	public long getId() { return id; }
	public void setId(long id) { this.id = id;  }

	public long getParentId() { return pid; }
	public void setParentId(long pid) { this.pid = pid;  }

	public long getPos() { return pos; }
	public void setPos(long pos) { this.pos = pos;  }

	public long getObjectId() { return obj; }
	public void setObjectId(long obj) { this.obj = obj;  }

	public String getOp() { return op; }
	public void setOp(String op) { this.op = op;  }

	public String getOperator() { return operator; }
	public void setOperator(String operator) { this.operator = operator;  }

	public long getPhysicalBlockWrites() { return pw; }
	public void setPhysicalBlockWrites(long pw) { this.pw = pw;  }

	public long getCost() { return cost; }
	public void setCost(long cost) { this.cost = cost;  }

	public long getSize() { return size; }
	public void setSize(long size) { this.size = size;  }

	public long getCard() { return card; }
	public void setCard(long card) { this.card = card;  }
	
	public String getTimeUnit() { return timeUnit; }
	public void setTimeUnit(String timeUnit) { this.timeUnit = timeUnit; }

	public long getTimeValue() { return timeValue; }
	public void setTimeValue(long timeValue) { this.timeValue = timeValue; }

	/**
	 * returns TkProfReport relative XMLText
	 * 
	 */
	public String getXMLText() {
		// The pr attribute takes the inherited p counter. The operator attribute is written from
		// getOp, not from the operator field. A null op is appended as the text "null".
		StringBuffer sbReport = new StringBuffer("<stat ");
		
		sbReport.append("rows=\""); sbReport.append( getRowCount()   ); sbReport.append("\" "); 
		sbReport.append("order=\"");sbReport.append( order           ); sbReport.append("\" ");
		sbReport.append("depth=\"");sbReport.append( depth           ); sbReport.append("\" ");
		sbReport.append("cr=\"");   sbReport.append( cr              ); sbReport.append("\" ");
		sbReport.append("pr=\"");   sbReport.append( p               ); sbReport.append("\" ");
		sbReport.append("pw=\"");   sbReport.append( pw              ); sbReport.append("\" ");
		sbReport.append("time=\""); sbReport.append( timeValue       ); sbReport.append("\" ");
		sbReport.append("cost=\""); sbReport.append( cost            ); sbReport.append("\" ");
		sbReport.append("size=\""); sbReport.append( size            ); sbReport.append("\" ");
		sbReport.append("card=\""); sbReport.append( card            ); sbReport.append("\" ");
		sbReport.append("operator=\""); sbReport.append( getOp()     ); sbReport.append("\" ");
		sbReport.append("/>\n");
		
		return sbReport.toString();
	}

	/**
	 * Report Output
	 * 
	 * ex)      9      1  . PX SEND QC (RANDOM)
	 */
	public String getReportText() {
		StringBuffer sbReport = new StringBuffer();
		
		// Row count is padded to width 7 and order to width 5, each followed by two spaces. Then
		// one ". " is added per depth level, so depth 1 gives the single dot in the example above.
		sbReport.append( StringUtils.lPadding(String.valueOf(getRowCount())  , 7, " ") ); sbReport.append("  "); 
		sbReport.append( StringUtils.lPadding(String.valueOf(order), 5, " ") ); sbReport.append("  "); 
		for(int i=0; i<depth; i++) { sbReport.append(". "); }
		sbReport.append( getOp() );
		sbReport.append("\n");
		
		return sbReport.toString();
	}
	

	public String getOriginalText() {
		// Rebuilds the line as STAT plus cursor id, then id, cnt (the row count), pid, pos, obj
		// and the quoted op. Unset ids appear as -1.
		StringBuffer text = new StringBuffer("STAT ");
		text.append(super.getCursorId()); text.append(" ");
		text.append("id=");    text.append(this.id ); text.append(" ");
		text.append("cnt=");   text.append(super.getRowCount()); text.append(" ");
		text.append("pid=");   text.append(this.pid); text.append(" ");
		text.append("pos=");   text.append(this.pos); text.append(" ");
		text.append("obj=");   text.append(this.obj); text.append(" ");
		text.append("op='");   text.append(this.op ); text.append("'");
		return text.toString();
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
