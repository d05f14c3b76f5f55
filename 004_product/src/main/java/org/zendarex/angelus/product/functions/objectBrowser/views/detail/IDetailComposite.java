package org.zendarex.angelus.product.functions.objectBrowser.views.detail;

import java.util.List;

import org.zendarex.angelus.product.core.connection.IConnectionKey;

/**
 * Detail Composite 관련 Interface.<br>
 * 
 */
public interface IDetailComposite extends IConnectionKey{

    /**
     * Detail Composite을 갱신한다.
     * @param aUrlClasses
     * @param aParentPaths
     * @throws Exception
     */
    public abstract void update(List aUrlClasses, List aParentPaths) throws Exception;

    /**
     * connectionKey를 설정한다.
     * @param aConnectionKey
     */
    public abstract void setConnectionKey(String aConnectionKey);
    
    /**
     * connectionKey를 반환한다.
     */
    @Override
    public abstract String getConnectionKey();

}
