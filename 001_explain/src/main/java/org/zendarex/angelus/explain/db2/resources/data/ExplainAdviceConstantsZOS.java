/*
 * Holds the z/OS identifiers: two dotted "ZOS.explain.sqlid." keys, then eight-character advice
 * ids made of "M", a four-letter group code and a three-digit number. These are compile-time
 * constants, so they are inlined into the classes that use them, and changing a value means
 * recompiling those classes.
 */
package org.zendarex.angelus.explain.db2.resources.data;

public interface ExplainAdviceConstantsZOS {

    
    /**
     * These two keys differ only in their final segment, and they use the dotted form rather than
     * the advice id pattern.
     */
    public static final String ZOS_SQLID_GET_SQL_DESCRIPTION  = "ZOS.explain.sqlid.getSQLAdviseDescription";
    public static final String ZOS_SQLID_GET_SQL_SAMPLE  = "ZOS.explain.sqlid.getSQLAdviseSample";
    
 
    /* SORT */
   public static final String ZOS_ADVICEID_SORTORDERBY = "MSORT001";
   public static final String ZOS_ADVICEID_SORTUNION = "MSORT002";

   
   /* Table Scan */
   public static final String ZOS_ADVICEID_TBSSCAN = "MTSSC001";
   public static final String ZOS_ADVICEID_TBSSCAN_WORK = "MTSSC002";
   
   /* Index Scan */
   public static final String ZOS_ADVICEID_IXSCAN_MCisZERO = "MIXSC001";
   /**
    * Index scan ids run from MIXSC001 to MIXSC006 with no gaps, so the next one would take
    * MIXSC007.
    */
   public static final String ZOS_ADVICEID_IXSCAN_MCisSOME = "MIXSC002";
   public static final String ZOS_ADVICEID_IXSCAN_INDEX_ONLY = "MIXSC003";
   public static final String ZOS_ADVICEID_IXSCAN_ONE_FETCH = "MIXSC004";
   public static final String ZOS_ADVICEID_IXSCAN_MCisALL = "MIXSC005";
   public static final String ZOS_ADVICEID_IXSCAN_LIST_SCAN = "MIXSC006";
   
   /*n-INTERSECTION/UNION/EXCEPT*/
   public static final String ZOS_ADVICEID_UNION_ALL = "MUNAL001";
   public static final String ZOS_ADVICEID_INTERSECT = "MINTE001";
   public static final String ZOS_ADVICEID_INTERSECT_ALL = "MINTE002";
   public static final String ZOS_ADVICEID_EXCEPT = "MEXCP001";
   public static final String ZOS_ADVICEID_EXCEPT_ALL = "MEXCP002";
   

   /*RUNSTATS*/
   public static final String ZOS_ADVICEID_RUNSTATS_TABLE = "MRUNS001";
   /**
    * The table, index and column runstats ids are numbered 001 to 003 under the same MRUNS code.
    */
   public static final String ZOS_ADVICEID_RUNSTATS_INDEX = "MRUNS002";
   public static final String ZOS_ADVICEID_RUNSTATS_COLUMN = "MRUNS003";

   
   /* MultiScan Index */
   public static final String ZOS_ADVICEID_MI_INTERSECTION = "MMIXS001";
   public static final String ZOS_ADVICEID_MI_UNION = "MMIXS002";
   public static final String ZOS_ADVICEID_MI_NORMAL = "MMIXS003";
   public static final String ZOS_ADVICEID_MI_PREFETCH_LIST = "MMIXS004";

   
   
   /* Subquery Tranforming, Correlation */
   public static final String ZOS_ADVICEID_CORRELATION_SUBQ = "MSUBQ001";
   public static final String ZOS_ADVICEID_NONCORRELATION_SUBQ = "MSUBQ002";
   
 
   /* Prefetch  */
   public static final String ZOS_ADVICEID_PREFETCH_LIST = "MLPRF001";
   /**
    * List and sequential prefetch differ in their group code (MLPRF versus MSPRF), and each is
    * numbered 001.
    */
   public static final String ZOS_ADVICEID_PREFETCH_SEQ = "MSPRF001";
   
   /* Join  */
   public static final String ZOS_ADVICEID_JOIN_HYBRID = "MJNNL001";
   /**
    * This holds the same string as ZOS_ADVICEID_PREFETCH_SEQ and the constant below, so code that
    * matches on the value treats all three as one id.
    */
   public static final String ZOS_ADVICEID_JOIN_MERGE_SCAN = "MSPRF001";
   public static final String ZOS_ADVICEID_JOIN_NESTED_LOOP = "MSPRF001";
   
}
