/*
 * Shows a read-only panel with a fixed Korean-language guide to reading DB2 for z/OS plan table
 * access paths, colored with SQL syntax highlighting. The constructor builds one text viewer that
 * fills the composite, gives it a partitioner and a SQL syntax configuration, makes it read-only,
 * and hooks it into the shared style and color resources. `receive` then rebuilds the whole guide
 * and puts it into that viewer, and `getSaveTitle` supplies a constant tab label. `receive` writes
 * to the widget the constructor creates, so it can only be called on a fully built instance.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.explain.views.db2;

import org.zendarex.angelus.product.OptionsInstance;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.swt.textViewer.InputTextViewer;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxConfiguration;
import org.zendarex.develop.plugin.swt.textViewer.configurer.SQLSyntaxPartitionScanner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * z/OS DB2의 Plan Table을 보는 방법(SQL 도움말)을 보여준다.
 */
public class ExplainDetailSQLHelpCompositeZOS extends Composite {

	/** SQL HELP */
	private StyledText styledText;
	/** 텍스트 뷰어 */
	private InputTextViewer sourceViewer;
	
	/** 실행하는 ACTION 객체 */
	private ISqlAction action = null;
	
	/**
	 * Creates the viewer and styles it once. No text is shown until `receive` is called.
	 */
	public ExplainDetailSQLHelpCompositeZOS(Composite parent, int style){
		super(parent, style);

		// FillLayout stretches the composite's only child, the viewer, over the whole client area.
		this.setLayout(new FillLayout());
		
		// Both scroll bars are requested because the guide has many lines and some of them are
		// long.
		sourceViewer = new InputTextViewer(this, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);

        // Make it partitioned.
        FastPartitioner partitioner = new FastPartitioner(new SQLSyntaxPartitionScanner(), new String[] {"__sql_comment", "__sql_content" });
        // Installs the partitioner built just above, whose SQL scanner splits the document into
        // the two content types listed there.
        sourceViewer.setDocumentPartitioner(partitioner);
		// The method name is used as it is declared on `InputTextViewer`.
		sourceViewer.setCongigure(new SQLSyntaxConfiguration());		
		
		// The viewer's StyledText is kept in a field so that `receive` can replace its content
		// later.
		styledText = sourceViewer.getStyledText();
		// This blocks user edits only. `setText` in `receive` still replaces the content
		// programmatically.
		styledText.setEditable(false);
		// SWT orders these as left, top, right, bottom, so this gives 5-pixel side margins and no
		// top or bottom margin.
		styledText.setMargins(5, 0, 5, 0);
		
		// `OptionsInstance` is reached through its shared singleton, so the widget joins the same
		// style manager that other text areas register with.
		OptionsInstance optionsInstance = OptionsInstance.getInstance();
		optionsInstance.getResourceStyleManager().addText(styledText);		

		// Applies the factory's input colors after registration, so this widget uses the same
		// colors as the other input areas.
		ResourceFactory.applyInputColor(styledText);	
		
	}
	
	/**
	 * 도움말 설정
	 */
	public void receive(ISqlAction action, Object object){	
		// Keeps the action passed by the caller. Each call overwrites the previous one.
		this.action = action;
		
		// A new buffer is built on every call. Each append ends with a newline, and the empty
		// appends produce blank lines between sections.
		StringBuffer sqlHelpContent = new StringBuffer();
		sqlHelpContent.append("<Plan Table을 보는 방법>" + "\n");
		sqlHelpContent.append("" + "\n");
		// The guide has 11 numbered sections. Most headings give the plan table column values that
		// identify the access path, such as ACCESSTYPE, MATCHCOLS, PREFETCH or INDEXONLY.
		sqlHelpContent.append("1) Tablespace Scan (ACCESSTYPE=’R’ and PREFETCH=’S’)" + "\n");
		sqlHelpContent.append("인덱스를 사용하지 않고 직접 테이블스페이스 전체를 scan한다." + "\n");
		sqlHelpContent.append("성능 저하의 요인이 될 수 있다. Table Cardinality를 확인." + "\n");
		sqlHelpContent.append("" + "\n");
		sqlHelpContent.append("2) Matching INDEX Scan (ACCESSTYPE=I and MATCHCOLS>0 )" + "\n");
		sqlHelpContent.append("인덱스를 사용하여 검색조건에 기술된 데이터를 INDEX Tree 구조를 따라 Leaf Page의" + "\n");
		sqlHelpContent.append("시작점을 찾아 검색조건에 해당하는 데이터를 scan 한다." + "\n");
		sqlHelpContent.append("예) INDEX(C1,C2,C3,C4)가 있을 때" + "\n");
		sqlHelpContent.append("SELECT * FROM T" + "\n");
		sqlHelpContent.append("WHERE C1=1 AND C2 > 1 AND C3=1;" + "\n");
		// Worked example: with INDEX(C1,C2,C3,C4), the equality on C1 and the range on C2 both
		// match. C3=1 is not counted, so MATCHCOLS is 2 rather than 3.
		sqlHelpContent.append("==> ACCESSTYPE=I and MATCHCOLS=2 (C1=1과 C2>1에 대해 2개 컬럼 매칭)" + "\n");
		sqlHelpContent.append("" + "\n");
		sqlHelpContent.append("3) Non-matching INDEX Scan (ACCESSTYPE=I and MATCHCOLS=0)" + "\n");
		sqlHelpContent.append("검색조건이 인덱스 컬럼의 순서대로 기술되지 않고 누락된 경우, 인덱스는 사용하지만" + "\n");
		sqlHelpContent.append("인덱스의 Leaf Page 전체를 scan하게 된다." + "\n");
		sqlHelpContent.append("" + "\n");
		sqlHelpContent.append("4) INDEX Screening" + "\n");
		sqlHelpContent.append("인덱스의 컬럼을 검색조건에서 기술하고 있으나 matching되지 않는 경우 그 검색조건에" + "\n");
		sqlHelpContent.append("해당하는 데이터를 걸러내기 위해 인덱스의 부문을 scanning하는 것을 말하고 그러한" + "\n");
		sqlHelpContent.append("검색조건을 Scanning Predicate 이라고 한다." + "\n");
		sqlHelpContent.append("" + "\n");
		sqlHelpContent.append("5) IN-list INDEX Scan (ACCESSTYPE=N)" + "\n");
		sqlHelpContent.append("인덱스를 사용하는 검색조건이 IN을 사용하며 2개 이상의 값을 정의하여 기술한 경우이다." + "\n");
		sqlHelpContent.append("DB2는 IN-List Predicate도 Equal Predicate과 동일하게 인덱스 순서대로 검색조건에" + "\n");
		sqlHelpContent.append("기술될 경우 Matching INDEX Scan 처리를 한다." + "\n");
		sqlHelpContent.append("예) INDEX(C1,C2,C3,C4)가 있을 때" + "\n");
		sqlHelpContent.append("SELECT * FROM T" + "\n");
		sqlHelpContent.append("WHERE C1=1 AND C2 IN (1,2,3) AND C3>0 AND C4<100;" + "\n");
		sqlHelpContent.append("MATCHCOLS=3, ACCESSTYPE=N," + "\n");
		sqlHelpContent.append("IN-list scan은 아래와 같이 3개의 matching INDEX scan을 수행한다." + "\n");
		// The three IN values on C2 expand into three separate matching probes. Each probe shares
		// C1=1 and C3>0, which is why MATCHCOLS is 3.
		sqlHelpContent.append("=> (C1=1, C2=1,C3>0), (C1=1, C2=2, C3>0), (C1=1, C2=3, C3>0)" + "\n");
		sqlHelpContent.append("" + "\n");
		sqlHelpContent.append("6) Multiple INDEX Access (ACCESSTYPE =M, MX, MI, or MU)" + "\n");
		sqlHelpContent.append("두 개 이상의 인덱스를 사용하여 데이터를 읽어오는 경우로, 내부적으로는 각 인덱스의 RID를" + "\n");
		sqlHelpContent.append("intersection하거나 union 하여 해당 데이터를 액세스한다. 내부적으로 ‘List PREFETCH’ 가" + "\n");
		sqlHelpContent.append("발생하므로 온라인 프로그램에서는 경우에 따라 비효율적일 수 있다." + "\n");
		sqlHelpContent.append("" + "\n");
		sqlHelpContent.append("예) INDEX IX1(C1), IX2(C2)가 있을 때" + "\n");
		sqlHelpContent.append("SELECT * FROM T" + "\n");
		sqlHelpContent.append("WHERE (C1=34) OR (C1=40 AND C2=’A’);" + "\n");
		sqlHelpContent.append("==> matching 컬럼 C1=34에 대해 INDEX IX1이 사용되어 list만들어짐." + "\n");
		sqlHelpContent.append("==> matching 컬럼C1=40에 대해 INDEX IX1가 사용되어 list만들어짐." + "\n");
		sqlHelpContent.append("==> Mating 컬럼 C2=’A’에 대해 INDEX IX2가 사용되어 list만들어짐." + "\n");
		sqlHelpContent.append("==> AND에 대해 list의 intersection이 이루어 진다." + "\n");
		sqlHelpContent.append("==> OR에 대해 list의 union이 이루어진다." + "\n");
		sqlHelpContent.append("" + "\n");
		sqlHelpContent.append("7) One-Fetch Access (ACCESSTYPE=I1)" + "\n");
		sqlHelpContent.append("INDEX만을 읽어서 1건의 데이터를 가져오는 경우로 가장 효율적인 액세스 경로이다." + "\n");
		sqlHelpContent.append("예) INDEX (C1, C2, C3)가 있을 때" + "\n");
		sqlHelpContent.append("SELECT MAX(C2) FROM T WHERE C1=5 AND C2 BETWEEN 5 AND 10 ;" + "\n");
		sqlHelpContent.append("" + "\n");
		sqlHelpContent.append("8) INDEX-only Access (INDEXONLY=Y)" + "\n");
		sqlHelpContent.append("인덱스 부문만을 읽어서 처리가 가능한 경우로, 인덱스 컬럼만을 Select하는 경우에 가능하다." + "\n");
		sqlHelpContent.append("예) INDEX (C1, C2)가 있을 때" + "\n");
		sqlHelpContent.append(" SELECT COUNT(*) FROM T WHERE C1=1;" + "\n");
		sqlHelpContent.append("" + "\n");
		sqlHelpContent.append("9) Equal Unique INDEX (MATCHCOLS=number of INDEX COLUMNs)" + "\n");
		sqlHelpContent.append("모든 검색조건의 컬럼이 INDEX 컬럼과 fully match되고 조회할 데이터가 한건인 경우로서," + "\n");
		sqlHelpContent.append("One-fetch INDEX access다음으로 가장 효율적인 access이다." + "\n");
		sqlHelpContent.append("예) Unique INDEX IX1(C1, C2)" + "\n");
		sqlHelpContent.append(" Unique INDEX IX2(C2, C1, C3) 가 있을 때" + "\n");
		sqlHelpContent.append(" SELECT C3 FROM T" + "\n");
		sqlHelpContent.append(" WHERE C1=1 AND C2=5 ;" + "\n");
		sqlHelpContent.append("이 경우 IX1은 fully matching equal unique INDEX이고, IX2는 fully matching은 아니지만" + "\n");
		// Explains why IX2 is preferred even though it is not fully matched: it covers the
		// selected column C3, so the table rows need not be read.
		sqlHelpContent.append("equal unique INDEX임. IX2는 equal 이면서 unique 이고, INDEX-only access를 제공하기 때문에 더 좋은 path임." + "\n");
		sqlHelpContent.append("" + "\n");
		sqlHelpContent.append("10) List PREFETCH (PREFETCH=L)" + "\n");
		sqlHelpContent.append("PREFETCH는 DB2가 IO 단위를 1 Page에서 8~36 Page씩 미리 IO 하여 Buffer에 가져다 놓는 방법으로" + "\n");
		sqlHelpContent.append("대량의 데이터 처리 시 IO 처리속도의 뚜렷한 향상 효과를 가져온다." + "\n");
		sqlHelpContent.append("Online 처리의 경우 List PREFETCH를 하면 RID Sort 처리로 인해 응답시간이 길어질 수 있으므로" + "\n");
		sqlHelpContent.append("가능한 수행하지 않게 한다. 검색 조건에 해당되는 데이터 중 일부만을 화면에 display 하는 경우" + "\n");
		sqlHelpContent.append("OPTIMISE FOR 1 ROW 을 사용하여 List PREFETCH를 하지 않게 할 수 있다." + "\n");
		sqlHelpContent.append("" + "\n");
		sqlHelpContent.append("11) Sequential PREFETCH (PREFETCH=S)" + "\n");
		sqlHelpContent.append("80% 이상의 Cluster Ratio를 유지할 경우, 한번의 IO에 여러 Page를 읽어 들인다. 대량 데이터처리 시" + "\n");
		sqlHelpContent.append("유리하나 적은 량의 데이터를 처리하는 온라인 처리에는 적절하지 않다." + "\n");
		sqlHelpContent.append("(참고: Cluster Ratio는 Data Page의 ROW 순서가 INDEX Leaf Page의 INDEX Entry의 순서와 실제로 얼마나 일치하는가를 나타냄)" + "\n");


        // `setText` replaces the entire content, so repeated calls show one copy of the guide
        // instead of accumulating text.
        styledText.setText(sqlHelpContent.toString());
	}

	/**
	 * 탭의 이름을 가져온다.
	 * @return 탭 이름
	 */
	public String getSaveTitle() {
		// Returns the same label no matter what content has been received.
		return "SQL Help";
	}	
}
