/*
 * Shows one tab per configured detail in a tab folder and runs the query for whichever tab is
 * selected. The constructor builds the folder and then creates the tab pages by reflection from
 * the class names in the given DetailItem. Callers pass the query conditions through setParameter
 * and then call execute. The selected page receives those conditions and the connection key, then
 * runs its own query; picking another tab repeats this for the new page. init clears the stored
 * conditions and resets every page, so execute does nothing until setParameter is called again.
 */
package org.zendarex.angelus.product.functions.monitor.views.oracle.session.detail;

import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.functions.monitor.core.xml.detail.oracle.Detail;
import org.zendarex.angelus.product.functions.monitor.core.xml.detail.oracle.DetailItem;
import org.zendarex.develop.framework.util.Reflect;
import org.zendarex.develop.plugin.factory.ResourceFactory;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Snapshot 세션 상세 내용을 조회하는 Composite
 */
public class SnapshotSessionDetailComposite extends Composite implements ISqlActionTarget {

    /*** TabFolder ***/
    private CTabFolder tabFolder = null;

    /**
     * 데이터를 조회할 Connection Key
     */
    private String connectionKey = null;

    /**
     * 상세 조회에 사용할 조건 값 Map
     */
    private HashMap<String, Object> parameter = null;

    /*** 상세 tab 구성 정보 ***/
    private DetailItem detailItem = null;

    /**
     * The detailItem argument must not be null, because createDetailTab reads its detail list at
     * the end of this constructor.
     */
    public SnapshotSessionDetailComposite(Composite parent, int style, DetailItem detailItem, String connectionKey) {
        super(parent, style);

        this.detailItem = detailItem;
        this.connectionKey = connectionKey;

        // Layout 기본설정
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginTop = 0;
        gridLayout.marginBottom = 0;
        gridLayout.marginLeft = 0;
        gridLayout.marginRight = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;

        // Layout & LayoutData 설정
        setLayout(gridLayout);
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Tab 생성
        tabFolder = new CTabFolder(this, SWT.NONE);
        tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Tab 모양 지정 true - 단순한 사각형 tab, false - 곡선형 tab
        tabFolder.setSimple(false);
        // tab 높이
        tabFolder.setTabHeight(20);
        // theme 에서 지정한 색상으로 설정
        ResourceFactory.applyThemeTabfolderColor(tabFolder);
        ResourceFactory.applyFont(tabFolder, "ACTIVE_TAB_HEADER_FONT");

        // Tab 이벤트 처리 Listener
        tabFolder.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            // Switching tabs reruns the query for the newly shown page with the current
            // conditions, so each page is loaded when it is opened.
            public void widgetSelected(SelectionEvent e) {
                execute();
            }
        });

        this.createDetailTab();
    }

    /*** detail 을 위한 tab 을 생성 ***/
    private void createDetailTab() {
        // A null or empty detail list leaves the folder with no tabs.
        List<Detail> details = detailItem.getDetails();
        if (details == null || details.size() <= 0) return;

        for (int i = 0; i < details.size(); i++) {
            Detail detail = details.get(i);
            String title = detail.getName();
            String id = detail.getId();
            String sqlId = detail.getSqlId();

            String className = detail.getClassName();

            // Entries without a class name are skipped and get no tab.
            if (className == null || className.length() <= 0) continue;

            try {
                Class detailClass = Reflect.getClass(className);
                // The named class must have a public (Composite, int) constructor, which is called
                // here with the tab folder as parent.
                Object object = Reflect.getInstance(detailClass, new Class[]{Composite.class, int.class}, new Object[]{tabFolder, SWT.NONE});

                // Only AbstractDetailComposite subclasses get a tab; their id and sqlId are set
                // now so they are ready when execute runs later.
                if (object instanceof AbstractDetailComposite) {
                    AbstractDetailComposite detailComposite = (AbstractDetailComposite) object;
                    detailComposite.setId(id);
                    detailComposite.setSqlId(sqlId);

                    CTabItem item = new CTabItem(tabFolder, SWT.NONE);
                    item.setText(title);
                    item.setControl(detailComposite);

                    // tab 이 dispose 될 때 연결된 Control 도 함께 dispose
                    item.addDisposeListener(new DisposeListener() {
                        // The page is a child of the folder, not of the tab item, so disposing the
                        // item alone would leave the page behind; this listener disposes the page
                        // as well.
                        public void widgetDisposed(DisposeEvent e) {
                            CTabItem item = (CTabItem) e.getSource();

                            Control control = item.getControl();
                            if (control != null && !control.isDisposed()) {
                                control.dispose();
                            }
                        }
                    });
                }

            } catch (Exception e) {
                // A failure for one entry, such as an unknown class name, is printed and the loop
                // continues with the remaining entries.
                e.printStackTrace();
            }
        }

        // This selects the first tab but runs no query, because execute returns early until
        // setParameter has been called.
        tabFolder.setSelection(0);
    }


    /**
     * Clearing the parameter here also stops later tab switches from querying until new conditions
     * arrive.
     */
    public void init() {
        this.parameter = null;

        CTabItem[] items = tabFolder.getItems();
        if (items == null || items.length <= 0) return;

        for (int i = 0; i < items.length; i++) {
            CTabItem item = items[i];
            Control control = item.getControl();
            if (control == null || control.isDisposed()) continue;

            if (control instanceof AbstractDetailComposite) {
                AbstractDetailComposite sessionDetailSubComposite = (AbstractDetailComposite) control;
                sessionDetailSubComposite.init();
            }
        }
    }

    /**
     * Only the selected page is queried; the other pages keep whatever they last showed until they
     * are selected.
     */
    public void execute() {
        if (this.parameter == null) return;

        CTabItem selectionTabItem = tabFolder.getSelection();
        if (selectionTabItem == null || selectionTabItem.isDisposed()) return;

        Control control = selectionTabItem.getControl();
        if (control == null || control.isDisposed()) return;

        if (control instanceof AbstractDetailComposite) {
            AbstractDetailComposite sessionDetailSubComposite = (AbstractDetailComposite) control;
            // The conditions and key are pushed on every call, so a page opened later still gets
            // the latest values.
            sessionDetailSubComposite.setParameter(this.parameter);
            sessionDetailSubComposite.setConnectionKey(this.connectionKey);
            sessionDetailSubComposite.execute();
        }
    }

    /**
     * thread 에서 조회 후 정보를 받을 경우 호출
     *
     * @param action 조회를 수행한 SQL Action
     * @param obj    조회 완료 후 데이터
     */
    @Override
    public void receive(ISqlAction action, Object obj) {
    }

    /**
     * The map is stored as given, not copied, and nothing is queried here; call execute afterwards
     * to load the selected tab.
     */
    public void setParameter(HashMap<String, Object> parameter) {
        this.parameter = parameter;
    }
}
