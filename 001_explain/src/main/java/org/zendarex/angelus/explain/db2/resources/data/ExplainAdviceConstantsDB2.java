package org.zendarex.angelus.explain.db2.resources.data;

import org.zendarex.base.interfaces.IExported;

/**
 * Public constants specifically for Explain, are also Part of the API.
 * 
 *
 */
public interface ExplainAdviceConstantsDB2 extends ExplainAdviceConstantsLUW, ExplainAdviceConstantsZOS, IExported {
    
    // Advices details files (LUW and ZOS)
    public static final String FILE_ADVICE_XML_LUW = "org/zendarex/angelus/explain/db2/resources/data/advice/adviceLUW.xml";
    /**
     * Both paths are classpath-relative and point into the advice folder below this package's own
     * path.
     */
    public static final String FILE_ADVICE_XML_ZOS = "org/zendarex/angelus/explain/db2/resources/data/advice/adviceZOS.xml";
    
}
