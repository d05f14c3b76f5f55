package org.zendarex.angelus.product.functions.objectBrowser.ddl;

import com.ibatis.sqlmap.client.SqlMapSession;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;

/**
 * Builds IndexDef objects from catalog queries run through the connection's catalog SqlMapSession.
 * Every query is skipped when the connection is not an ICatalogConnectionInfo.
 */
public class IndexDdlGenerator {
    
    private CatalogConnectionBase connectionInfo = null;

    /**
     * Constructor: creates an instance using the given connection info.
     * 
     * @param connectionInfo
     */
    public IndexDdlGenerator(CatalogConnectionBase connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    /**
     * This creates DDL that creates the INDEX defined by the key-value pairs in the HashMap. The HashMap should supply 
     * data using the keys "__SCHEMA__" and "__NAME__".
     * 
     * @param index_info HashMap containing key/value pairs for names space
     * and index name
     * @throws Exception
     */
    public String generateDdlFromMap( HashMap index_info ) throws Exception{
    	// A missing key gives null, and getIndex then leaves that key out of the query parameters.
    	return generateDdl(
    			(String)index_info.get("__SCHEMA__"), 
    			(String)index_info.get("__NAME__"));
    }

    /**
     * This creates DDL that creates the INDEX named by the first two arguments. 
     * 
     * @param namespace 
     * @param indexname
     * @throws Exception
     */
    public String generateDdl(String namespace, String indexname) throws Exception{
    	
    	StringBuffer buff = null;
    	
    	// The returned DDL is whatever IndexDef.toString produces for the loaded index.
    	IndexDef index = getIndex( namespace, indexname);
    	
    	return index.toString();
    }
    

	/**
	 * Get a list of indexes for a table.  Use a null table name
	 * to get all of them.
	 * 
	 * @param creator
	 * @param name
	 * @throws Exception
	 */
	public ArrayList listIndexes(String creator, String name) throws Exception {
		
		// Stays empty when the connection is not an ICatalogConnectionInfo or the query returns no
		// rows.
		ArrayList returnData = new ArrayList();
		
		HashMap params = new HashMap();
		// Null arguments are left out of the map rather than stored as null values.
		if ( creator != null ) params.put("__CREATOR__", creator);
		if ( name != null ) params.put("__NAME__", name);
		
		if( connectionInfo instanceof ICatalogConnectionInfo ) {
			
			List results_list = null;
			try {
				SqlMapSession session = 
					((ICatalogConnectionInfo)connectionInfo).getCatalogSqlMapSession(((ICatalogConnectionInfo)connectionInfo).getCatalogConnection());
				// The loop below expects an index to span several rows, one per partition, and
				// merges those rows.
				results_list = session.queryForList("ZOS.catalog.object.SysIndexTBName.DDLGen", params);
				 
				//If rows returned, fill in pojo with the results
				for( Iterator rowIt = results_list.iterator(); rowIt.hasNext(); ) {
					
                    LinkedHashMap result_map = (LinkedHashMap)rowIt.next();

				    IndexDef currIndex = new IndexDef();
					
				    currIndex.setSchema((String)result_map.get("CREATOR"));
					currIndex.setName( (String) result_map.get("NAME") );
					currIndex.setPartitioned( (String) result_map.get("INDEXTYPE") );
					currIndex.setTableSchema( (String) result_map.get("TBCREATOR") );
					currIndex.setTableName( (String) result_map.get("TBNAME") );
					currIndex.setUniqueType( (String) result_map.get("UNIQUERULE") );
					currIndex.setCluster( (String) result_map.get("CLUSTERING") );
					currIndex.setCompress( (String) result_map.get("COMPRESS") );
					currIndex.setBufferPool( (String)result_map.get("BPOOL") );
					currIndex.setClose( (String) result_map.get("CLOSERULE") );
					currIndex.setCopy( (String) result_map.get("COPY") );
					// PIECESIZE must be non-null, because unboxing a null Integer throws
					// NullPointerException.
					currIndex.setPieceSize( ((Integer)result_map.get("PIECESIZE")).intValue() );
					currIndex.setIncludeCount( ((Integer)result_map.get("UNIQUE_COUNT")).intValue() );
					
                    // A row for an index already seen is folded into the first IndexDef for it,
                    // matched through IndexDef.equals. The new object then only serves as a lookup
                    // key, and the comment is taken from the first row only.
                    if(returnData.contains(currIndex)){
                        currIndex = (IndexDef)returnData.get(returnData.indexOf(currIndex));
                    } else {
                        currIndex.setComment( (String) result_map.get("REMARKS") );
                        returnData.add( currIndex );
                    }

					// Each row adds one partition in row order. The toString calls below require
					// PARTITION, VCATNAME, STORNAME, PQTY, SQTY, FREEPAGE, PCTFREE and GBPCACHE to
					// be non-null.
					TablespaceInfo ts_info = new TablespaceInfo();
					ts_info.setPartition( result_map.get("PARTITION").toString() );
					ts_info.setVcatName(result_map.get("VCATNAME").toString() );
					ts_info.setStorName(result_map.get("STORNAME").toString() );

					ts_info.setPrimaryQuantity(result_map.get("PQTY").toString() );
					ts_info.setSecondaryQuantity(result_map.get("SQTY").toString() );		
					ts_info.setFreePage( result_map.get("FREEPAGE").toString() );
					ts_info.setPctFree( result_map.get("PCTFREE").toString() );
					ts_info.setGbpCache(result_map.get("GBPCACHE").toString() );
					ts_info.setLimitKey((byte[])result_map.get("LIMITKEY") );
					
					currIndex.addPartition( ts_info );

				}
				
				//Load columns
				for( Iterator idxIt = returnData.iterator(); idxIt.hasNext(); ){
				    // Columns are loaded after all rows are merged, so each index is queried once
				    // however many partitions it has.
				    IndexDef idx = (IndexDef)idxIt.next();
				    loadIndexColumns( idx, idx.schema, idx.name);
				}
			} catch (Exception e) {
				throw e;
			}
		}
		
		return returnData;
	}
	
	
	/**
	 * Get an index.
	 * 
	 * i18n notes:  The limit_key field has a hard-coded charset.  This may
	 * need to be updated at some time.
	 * 
	 * @param creator
	 * @param name
	 * @throws Exception
	 */
	public IndexDef getIndex(String creator, String name) throws Exception {
		
		// Stays null when the connection is not an ICatalogConnectionInfo, and that null reaches
		// the caller.
		IndexDef returnData = null;
		HashMap params = new HashMap();
		if ( creator != null ) params.put("__CREATOR__", creator);
		if ( name != null ) params.put("__NAME__", name);
		
		if( connectionInfo instanceof ICatalogConnectionInfo ) {

			List dfds_list = null;
			try {
				dfds_list = 
					((ICatalogConnectionInfo)connectionInfo).getCatalogSqlMapSession(((ICatalogConnectionInfo)connectionInfo).getCatalogConnection())
					  .queryForList("ZOS.catalog.object.Index.DDLGen", params);
				 
				// If rows returned, fill in pojo with the results
                boolean bFirst = true;
                // Created before the loop, so an empty result still yields an IndexDef with
                // default fields and no partitions.
                returnData = new IndexDef();
				for( Iterator rowIt = dfds_list.iterator(); rowIt.hasNext(); ) {
					
                    LinkedHashMap dfd_map = (LinkedHashMap)rowIt.next();
					
                    // Index-level fields come from the first row only; later rows only add
                    // partitions.
                    if( bFirst == true ) {
                    	// only done once
                    	returnData.setSchema((String)dfd_map.get("CREATOR"));
                    	returnData.setName( (String) dfd_map.get("NAME") );
                    	returnData.setPartitioned( (String) dfd_map.get("INDEXTYPE") );
                    	returnData.setTableSchema( (String) dfd_map.get("TBCREATOR") );
                    	returnData.setTableName( (String) dfd_map.get("TBNAME") );
                    	returnData.setUniqueType( (String) dfd_map.get("UNIQUERULE") );
                    	returnData.setCluster( (String) dfd_map.get("CLUSTERING") );
                    	returnData.setCompress( (String) dfd_map.get("COMPRESS") );
                    	returnData.setBufferPool( (String)dfd_map.get("BPOOL") );
                    	returnData.setClose( (String) dfd_map.get("CLOSERULE") );
                    	returnData.setCopy( (String) dfd_map.get("COPY") );
                    	returnData.setPieceSize( ((Integer)dfd_map.get("PIECESIZE")).intValue() );
                    	returnData.setComment( (String) dfd_map.get("REMARKS") );
                    	// Must be set before loadIndexColumns runs, because that method reads
                    	// getIncludeCount to mark included columns.
                    	returnData.setIncludeCount( ((Integer)dfd_map.get("UNIQUE_COUNT")).intValue() );
                    	bFirst = false;
                    }
                    
					TablespaceInfo ts_info = new TablespaceInfo();
					ts_info.setPartition( dfd_map.get("PARTITION").toString() );
					// Unlike listIndexes, VCATNAME, STORNAME and GBPCACHE are cast rather than
					// converted with toString, so a null value reaches the setters, which ignore
					// it or map it to empty.
					ts_info.setVcatName((String)dfd_map.get("VCATNAME") );
					ts_info.setStorName((String)dfd_map.get("STORNAME") );
					ts_info.setPrimaryQuantity(dfd_map.get("PQTY").toString() );
					ts_info.setSecondaryQuantity(dfd_map.get("SQTY").toString() );		
					ts_info.setFreePage( dfd_map.get("FREEPAGE").toString() );
					ts_info.setPctFree( dfd_map.get("PCTFREE").toString() );
					ts_info.setGbpCache((String)dfd_map.get("GBPCACHE") );
					ts_info.setLimitKey((byte[])dfd_map.get("LIMITKEY") );
					
					returnData.addPartition( ts_info );

				}

				// Columns are looked up with the caller's creator and name, not the values read
				// from the rows.
				loadIndexColumns( returnData, creator, name);
				
			} catch (Exception e) {
				throw e;
			}
		}
		
		return returnData;
	}
	
	
	/**
	 * Load columns for an index.  Extension indexes will need to be handled differently.
	 * 
	 * @param idx
	 * @param creator
	 * @param name
	 * @throws Exception
	 */
	private void loadIndexColumns(IndexDef idx, String creator, String name) throws Exception {

	    HashMap params = null;
	    
        // Does nothing unless the connection is non-null, isConnectedToZOS reports true and it is
        // an ICatalogConnectionInfo.
        if(    !(connectionInfo == null)
            && connectionInfo.isConnectedToZOS() 
		    && connectionInfo instanceof ICatalogConnectionInfo){

			params = new HashMap();
			if ( creator != null ) params.put("__CREATOR__", creator);
			if ( name != null ) params.put("__NAME__", name);

		    try {
				SqlMapSession session = 
					((ICatalogConnectionInfo)connectionInfo).getCatalogSqlMapSession(((ICatalogConnectionInfo)connectionInfo).getCatalogConnection());

				//Check for extension indexes
		        List extColumnData = null;
		        // The extension query runs only for major version 9 and later. Older versions
		        // always take the plain column query below.
		        if( connectionInfo.getConnectedMajorVersion() >= 9 ) {
	                extColumnData = session.queryForList("ZOS.catalog.object.ExtensionIndexColumns.DDLGen", params);
				}
				
				// When any extension rows exist, only their DERIVED_FROM names are added, with no
				// sequence or ordering.
				if( extColumnData != null && extColumnData.size() > 0 ) {
				    for(Iterator it = extColumnData.iterator(); it.hasNext();) {
				        LinkedHashMap colMap = (LinkedHashMap)it.next();
				        String colName = (String)colMap.get("DERIVED_FROM");
				        idx.addColumn(colName);
				    }
				}
				
				//If not an extension, get columns
				else{
	                //This handles non extension columns
	                List column_list = session.queryForList("ZOS.catalog.object.SysIndexColumns.DDLGen", params);
	                
	                //If columns were found, fill in the object.
	                for( Iterator colIt = column_list.iterator(); colIt.hasNext(); ) {
	                    
	                   String co_table = "", co_name = "";
	                   int co_seq = 0;
	                       
	                   LinkedHashMap column_map = (LinkedHashMap)colIt.next();

	                   boolean isIncluded = false;
	                   String colName = (String)column_map.get("COLNAME");
	                   // COLSEQ must be non-null or unboxing throws NullPointerException.
	                   int colSeq = ((Integer)column_map.get("COLSEQ")).intValue();
	                   String ordering = (String)column_map.get("ORDERING");
	                   
	                   //If we're at the point where the columns are the included columns.
	                   if( idx.getIncludeCount() > 0 ){
		                   if( ordering == null || ordering.trim().length() == 0 ){
		                       isIncluded = true;
		                   }
	                   }
	                   idx.addColumn( colName, colSeq, ordering, isIncluded );
	                }
	            }
				
			} catch (SQLException e) {
				throw e;
			}
		}
	}
}
