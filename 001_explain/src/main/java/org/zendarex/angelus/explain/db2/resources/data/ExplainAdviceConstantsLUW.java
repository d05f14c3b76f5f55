/*
 * Holds the string keys for LUW advice entries, each built as "LUW.explain.advice." followed by a
 * topic. ExplainAdviceConstantsDB2 extends this interface, so the keys are also reachable through
 * it.
 */
package org.zendarex.angelus.explain.db2.resources.data;

public interface ExplainAdviceConstantsLUW {

    /* Join */  
    public static final String LUW_ADVICEID_JOIN = "LUW.explain.advice.JOIN";
    
    /* Table Scan */
    public static final String LUW_ADVICEID_TBSCAN = "LUW.explain.advice.TBSCAN";
    
    /* Index Scan */
    public static final String LUW_ADVICEID_IXSCAN_MCisZERO = "LUW.explain.advice.IXCAN.MCisZERO";
    /**
     * The two index scan keys share every segment but the last, so a lookup must match the whole
     * string.
     */
    public static final String LUW_ADVICEID_IXSCAN_MCisSOME = "LUW.explain.advice.IXCAN.MCisSOME";
    
    /* Predicate DPSTART/DPSTOP */
    public static final String LUW_ADVICEID_PREDICATE_DPSTART = "LUW.explain.advice.Predicate.DPSTARTSTOP";
    

    /* Used Object for RunStats recommended */
    public static final String LUW_ADVICEID_OBJECTINDEX_RUNSTATS = "LUW.explain.advice.UsedObjectIndex.RunstatsRecommended";
    
    /* Used Object type MQT */
    public static final String LUW_ADVICEID_OBJECT_MQT = "LUW.explain.advice.UsedObject.TYPEisMQT";
}
