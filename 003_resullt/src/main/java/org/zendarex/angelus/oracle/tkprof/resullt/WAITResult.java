package org.zendarex.angelus.oracle.tkprof.resullt;

import org.zendarex.develop.framework.util.StringUtils;

/**
 * 해당 쿼리 구문에서 WAIT 이벤트를 해석함 <code>PARSING</code> 결과 객체
 * 
 */
public class WAITResult extends CURSORResult {

	private static final long serialVersionUID = 6313628776909427053L;

	/**
	 * Stays null until the first merge, which checks it to tell an empty accumulator apart.
	 */
	private String nam = null;	
	private long p1 = -1L;
	private long p2 = -1L;
	private long p3 = -1L;
	private long objNo = -1L;
	public long accumMaxElapsed = 0L;
	public long accumTotalElapsed = 0L;

	/**
	 * 기본 생성자암<br>
	 * 
	 */
	public WAITResult() {
		super();
		super.setTypeName("Wait");
	}

	/**
	 * <code>nam</code> 속성 값을 반환함<br>
	 * 
	 * @return  nam 반환
	 */
	public String getNam() {
		return nam;
	}

	/**
	 * <code>nam</code> 속성 값을 설정함<br>
	 * 
	 */
	public void setNam(String nam) {
		this.nam = nam;
	}

	/**
	 * <code>p1</code> 속성 값을 반환함<br>
	 * 
	 * @return  p1 반환
	 */
	public long getP1() {
		return p1;
	}

	/**
	 * <code>p1</code> 속성 값을 설정함<br>
	 * 
	 */
	public void setP1(long p1) {
		this.p1 = p1;
	}

	/**
	 * <code>p2</code> 속성 값을 반환함<br>
	 * 
	 * @return  p2 반환
	 */
	public long getP2() {
		return p2;
	}

	/**
	 * <code>p2</code> 속성 값을 설정함<br>
	 * 
	 */
	public void setP2(long p2) {
		this.p2 = p2;
	}

	/**
	 * <code>p3</code> 속성 값을 반환함<br>
	 * 
	 * @return  p3 반환
	 */
	public long getP3() {
		return p3;
	}

	/**
	 * <code>p3</code> 속성 값을 설정함<br>
	 * 
	 */
	public void setP3(long p3) {
		this.p3 = p3;
	}

	/**
	 * <code>objNo</code> 속성 값을 반환함<br>
	 * 
	 * @return  objNo 반환
	 */
	public long getObjNo() {
		return objNo;
	}

	/**
	 * <code>objNo</code> 속성 값을 설정함<br>
	 * 
	 */
	public void setObjNo(long objNo) {
		this.objNo = objNo;
	}

	/**
	 * 최대 경과 시간을 위해서 부모를 오버라이드함<br>
	 * 
	 */
	public void setElapsedTime(long elapsedTime) {
		// Keeps the largest value ever set, so a later smaller value passed to the parent does not
		// lower the maximum; the total counts every value set.
		if(accumMaxElapsed < elapsedTime) {
			accumMaxElapsed = elapsedTime;
		}
		accumTotalElapsed += elapsedTime;
		super.setElapsedTime(elapsedTime);
	}

	/**
	 * 최대 경과 시간<code>accumMaxElapsed</code>를 반환함<br>
	 * 
	 * @return <code>accumMaxElapsed</code> 반환
	 */
	public long getAccumMaxElapsed() {
		return accumMaxElapsed;
	}

	/**
	 * 전체 경과 시간<code>accumTotalElapsed</code>를 반환함<br>
	 * 
	 * @return <code>accumTotalElapsed</code> 반환
	 */
	public long getAccumTotalElapsed() {
		return accumTotalElapsed;
	}
	
	/**
	 * 같은 이벤트 이름의 WAIT 결과를 병합함<br>
	 * 
	 */
	public void merge(WAITResult result) {
		
		// A null result, or one whose name differs from this one, leaves this object unchanged.
		if(result != null) {
			// 처음인 경우는 속성을 그대로 복사하고 경과 시간을 초기화함
			if(nam == null) {
				// A null name marks an empty accumulator, so the first merged result seeds every
				// field; if that result's name is also null, the next merge seeds again.
				nam = result.nam;
				p1 = result.p1;
				p2 = result.p2;
				p3 = result.p3;
				objNo = result.objNo;
				accumMaxElapsed = result.accumMaxElapsed;
				accumTotalElapsed = result.accumTotalElapsed;
				
				super.merge(result);
			}
			else if(nam.equals(result.nam)) {
				if(accumMaxElapsed < result.accumMaxElapsed) {
					accumMaxElapsed = result.accumMaxElapsed;
				}
				
				// The other result's own maximum and total, so merged totals add up too.
				accumTotalElapsed += result.accumTotalElapsed;
				
				super.merge(result);
				// 병합 후 경과 시간은 마지막 결과 값으로 설정함
				e = result.getElapsedTime();
			}
		}
	}
	
	/**
	 * XML형식의 문자열을 반환함<br>
	 * 
	 */
	public String getXMLText() {
		
		StringBuffer rtn = new StringBuffer("<wait ");
		rtn.append("name=\"");
		rtn.append(getNam());
		rtn.append("\" ");
		rtn.append("count=\"");
		rtn.append(this.getMergeCnt());
		rtn.append("\" ");
		rtn.append("maxWaitElapsed=\"");
		// Elapsed values are divided by 1E06 before formatting, so 2500000 is written as 2.5.
		rtn.append(fmt13_6.format(this.getAccumMaxElapsed()/1E06));
		rtn.append("\" ");
		rtn.append("totalWaitElapsed=\"");
		rtn.append(fmt15_6.format(this.getAccumTotalElapsed()/1E06));
		rtn.append("\" ");
		rtn.append("/>\n");
		
		return rtn.toString();
	}
	
	/**
	 * 텍스트 형식의 리포트 문자열을 반환함<br>
	 * 
	 */
	public String getReportText() {
		
		StringBuffer rtn = new StringBuffer();
		// Fixed widths of 40, 7, 14 and 16 with two-space gaps keep rows aligned in columns.
		rtn.append(StringUtils.rPadding(getNam(), 40, " "));
		rtn.append("  ");
		rtn.append(StringUtils.lPadding(String.valueOf(this.getMergeCnt()), 7, " "));
		rtn.append("  ");
		rtn.append(StringUtils.lPadding(fmt13_6.format(this.getAccumMaxElapsed()/1E06), 14, " "));
		rtn.append("  ");
		rtn.append(StringUtils.lPadding(fmt15_6.format(this.getAccumTotalElapsed()/1E06), 16, " "));
		
		rtn.append("\n");
		return rtn.toString();
	}
}
