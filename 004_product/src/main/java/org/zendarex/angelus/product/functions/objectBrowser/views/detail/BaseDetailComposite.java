package org.zendarex.angelus.product.functions.objectBrowser.views.detail;

import org.zendarex.angelus.product.functions.objectBrowser.core.xml.detail.DetailDefinition;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Detail 표시하기 위한 Composite의 기본 class.<br>
 * 
 */
public abstract class BaseDetailComposite extends Composite implements IDetailComposite {

    protected DetailDefinition detail = null; //상세 정보

    /**
     * Stays null until setConnectionKey is called, so getConnectionKey returns null before then.
     */
    protected String connectionKey = null;

    /**
     * 생성자
     * @param parent Composite
     * @param style int
     * @param aDetail DetailDefinition
     */
    public BaseDetailComposite(Composite parent, int style, DetailDefinition aDetail) {
        // All margins and spacing are zero, so the single column of detail content fills the
        // composite edge to edge.
        super(parent, style);

        GridLayout gl = new GridLayout(1, false);
        gl.horizontalSpacing = 0;
        gl.verticalSpacing = 0;
        gl.marginTop = 0;
        gl.marginBottom = 0;
        gl.marginLeft = 0;
        gl.marginRight = 0;
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        this.setLayout(gl);

        // Stored as given and may be null. It can be replaced later through setDetail.
        detail = aDetail;

    }

    /**
     * Detail
     * @return DetailDefinition
     */
    public DetailDefinition getDetail() {
        return detail;
    }

    /**
     * Detail
     * @param detail DetailDefinition
     */
    public void setDetail(DetailDefinition detail) {
        this.detail = detail;
    }

    /**
     * connection key.
     */
    @Override
    public String getConnectionKey() {
        return connectionKey;
    }

    /**
     * connection key
     * @param aConnectionKey
     */
    @Override
    public void setConnectionKey(String aConnectionKey) {
        connectionKey = aConnectionKey;
    }

}
