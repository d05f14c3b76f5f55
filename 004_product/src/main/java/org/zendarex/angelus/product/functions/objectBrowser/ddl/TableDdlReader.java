/*
 * Reads catalog rows for one table, or for every table in a given database and tablespace, and
 * assembles them into TableDefinition objects; getDdl returns the toString output of such an
 * object. Each loader builds a parameter map from a creator and name, runs a named query through
 * the SQL map session of the shared connection info, and copies columns of each returned row into
 * setters on definition objects. loadTable and loadTablespaces first fill the table-level fields.
 * They then call the column, check, unique and referential loaders in that order, plus the
 * partition loaders when the connected major version is 8 or above, all adding into collections on
 * the same TableDefinition. Nothing is queried unless the connection info also implements
 * ICatalogConnectionInfo.
 */
package org.zendarex.angelus.product.functions.objectBrowser.ddl;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.core.info.CatalogConnectionBase;
import org.zendarex.angelus.product.core.info.ICatalogConnectionInfo;

public class TableDdlReader {
	
	/**
	 * Connection info shared by every loader; queries run only when it implements
	 * ICatalogConnectionInfo, and its connected major version decides whether partition data is
	 * read.
	 */
	private CatalogConnectionBase info = null;

	public TableDdlReader( CatalogConnectionBase info ) {
		this.info = info;
	}

	/**
	 * Takes the schema from the __SCHEMA__ entry and the table name from __NAME__; a missing entry
	 * becomes a null argument, which loadTable then leaves out of its query map.
	 */
	public String getDdlFromParams( HashMap params ) throws Exception {
		return this.getDdl( 
				(String) params.get("__SCHEMA__"), 
				(String) params.get("__NAME__") 
			);
	}
	
	/**
	 * Delegates to loadTable and returns the text produced by the definition's toString.
	 */
	public String getDdl( 
			String schema, 
			String tabname
		) throws Exception {
		
		TableDefinition tabdef = null;
		
		tabdef = loadTable(schema, tabname);
		
		return tabdef.toString();
	}
	
	/**
	 * Returns a loaded definition, or null when the connection info cannot run catalog queries. A
	 * null creator or name is left out of the parameter map, so the query gets no value for that
	 * key.
	 */
	TableDefinition loadTable( String creator, String name ) throws Exception {
		TableDefinition table = null;
		List tableResults = null;
		HashMap map = new HashMap();
		if(creator!=null) map.put("__CREATOR__", creator);
		if(name!=null) map.put("__NAME__", name);
		if(info instanceof ICatalogConnectionInfo) {
			try{
				tableResults = ((ICatalogConnectionInfo)info).getCatalogSqlMapSession(((ICatalogConnectionInfo)info).getCatalogConnection()).queryForList("ZOS.catalog.object.Table.DDLGen", map);
				// The definition is created before the loop, so zero rows still yield a definition
				// with unset table fields. When several rows come back, each overwrites the
				// previous one's values and the last row wins.
				table = new TableDefinition();
				for(Iterator iter = tableResults.iterator(); iter.hasNext();) {
					LinkedHashMap current = (LinkedHashMap)iter.next();
					table.setCreator( (String) current.get("CREATOR") );
					table.setName( (String) current.get("NAME") );
					table.setDatabase( (String) current.get("DBNAME") );
					table.setTablespace( (String) current.get("TSNAME") );
					table.setEditProc( (String) current.get("EDPROC") );
					table.setValidProc( (String) current.get("VALPROC") );
					table.setAudit( (String) current.get("AUDITING") );
					// OBID is turned into text with toString, so the row value need not be a
					// String.
					table.setObid( current.get("OBID").toString() );
					table.setDataCapture( (String) current.get("DATACAPTURE") );
					table.setDropRestriction( (String) current.get("CLUSTERTYPE") );
					table.setCcsid( (String) current.get("ENCODING_SCHEME") );
					// These row values must come back as Integer for the casts to succeed. They
					// are passed to the setters as the code names them, for example PARENTS into
					// setSequence and CHILDREN into setPageSize.
					table.setSequence( ((Integer)current.get("PARENTS")).intValue() );
					table.setColumnCount( ((Integer)current.get("CHECKS")).intValue() );
					table.setPageSize( ((Integer)current.get("CHILDREN")).intValue() );
					table.setVersionNumber( ((Integer)current.get("KEYCOLUMNS")).intValue() );
					table.setTableType( (String) current.get("TYPE") );
					table.setRemarks( (String) current.get("REMARKS") );
				}
				//Now, get other information
				loadColumns(table, creator, name);
				// The detail loaders use the caller's creator and name, not the values read from
				// the row, and all of them write into this same table object.
				loadChecks(table, creator, name);
				loadUniqueConstraints(table, creator, name);
				loadReferentialConstraints(table, creator, name);
				// Partition expressions and elements are read only when the connected major
				// version is 8 or higher; below that, the partition collections keep whatever
				// TableDefinition starts them with.
				if(info.getConnectedMajorVersion() >= 8) {
					loadPartitionExpressions(table, creator, name);
					loadPartitionElements(table, creator, name);
				}
				return table;				
			}
			catch(Exception ex) {
				throw ex;
			}
		}
		else {
			return table;	
		}
	}
	
	/**
	 * Loads every table returned for the given database (sent as __DBNAME__) and tablespace
	 * (__TSNAME__), and returns an empty list when the connection info cannot run catalog queries.
	 * Unlike loadTable, each row becomes its own definition, and details are then loaded for each
	 * table using the creator and name read from that row.
	 */
	public ArrayList loadTablespaces( String owner, String tspace ) throws Exception {
		ArrayList result = new ArrayList();
		List tableResults = null;
		HashMap map = new HashMap();
		if(owner!=null) map.put("__DBNAME__", owner);
		if(tspace!=null) map.put("__TSNAME__", tspace);
		IndexDdlGenerator indRdr = null;
		if(info instanceof ICatalogConnectionInfo) {
			// One index generator is created up front and reused for every table in the second
			// pass.
			indRdr = new IndexDdlGenerator(info);
			try{
				tableResults = ((ICatalogConnectionInfo)info).getCatalogSqlMapSession(((ICatalogConnectionInfo)info).getCatalogConnection()).queryForList("ZOS.catalog.object.Systable_TS.DDLGen", map);
				for(Iterator iter = tableResults.iterator(); iter.hasNext();) {
					LinkedHashMap current = (LinkedHashMap)iter.next();
					TableDefinition table = new TableDefinition();
					// Text columns here are converted with toString rather than cast, so each of
					// these row values must be non-null.
					table.setCreator( current.get("CREATOR").toString() );
					table.setName( current.get("NAME").toString() );
					table.setDatabase( current.get("DBNAME").toString() );
					table.setTablespace( current.get("TSNAME").toString() );
					table.setEditProc( current.get("EDPROC").toString() );
					table.setValidProc( current.get("VALPROC").toString() );
					table.setAudit( current.get("AUDITING").toString() );
					table.setObid( current.get("OBID").toString() );
					table.setDataCapture( current.get("DATACAPTURE").toString() );
					table.setDropRestriction( current.get("CLUSTERTYPE").toString() );
					table.setCcsid( current.get("ENCODING_SCHEME").toString() );
					table.setSequence( ((Integer)current.get("PARENTS")).intValue() );
					table.setColumnCount( ((Integer)current.get("CHECKS")).intValue() );
					table.setPageSize( ((Integer)current.get("CHILDREN")).intValue() );
					table.setVersionNumber( ((Integer)current.get("KEYCOLUMNS")).intValue() );
					table.setRemarks( (String) current.get("REMARKS") );
					result.add(table);
				}
				//Now, get other information
				for(Iterator iter = result.iterator(); iter.hasNext();) {
					// The second pass runs only after every row has been turned into a definition.
					// It calls the same detail loaders as loadTable and also fills the table's
					// index list from the index generator.
					TableDefinition table = (TableDefinition)iter.next();
					loadColumns(table, table.creator, table.name);
					loadChecks(table, table.creator, table.name);
					loadUniqueConstraints(table, table.creator, table.name);
					loadReferentialConstraints(table, table.creator, table.name);
					if(info.getConnectedMajorVersion() >= 8) {
						loadPartitionExpressions(table, table.creator, table.name);
						loadPartitionElements(table, table.creator, table.name);
					}
					table.indexes = indRdr.listIndexes(table.creator, table.name);
				}
				return result;				
			}
			catch(Exception ex) {
				throw ex;
			}
		}
		else {
			return result;	
		}
	}
		
	/**
	 * Adds one ColumnDef per returned row to table.columns, in the order the query returns them.
	 * Row values go to the setters as the code names them, for example UPDATES into setLabel and
	 * FLDPROC into setRemarks.
	 */
	private void loadColumns(TableDefinition table, String creator, String name) throws Exception {
		List columnResults = null;
		HashMap map = new HashMap();
		if(creator!=null) map.put("__CREATOR__", creator);
		if(name!=null) map.put("__NAME__", name);
		if(info instanceof ICatalogConnectionInfo) {
			try {
				columnResults = ((ICatalogConnectionInfo)info).getCatalogSqlMapSession(((ICatalogConnectionInfo)info).getCatalogConnection()).queryForList("ZOS.catalog.object.Syscolumns.DDLGen", map);
				for(Iterator iter = columnResults.iterator(); iter.hasNext();) {
					LinkedHashMap current = (LinkedHashMap)iter.next();
					ColumnDef def = new ColumnDef();
					def.setName( (String) current.get("NAME") );
					def.setPosition( ((Integer) current.get("COLNO")).intValue() );
					def.setType( (String) current.get("COLTYPE") );
					def.setLength( ((Integer) current.get("LENGTH")).intValue() );
					def.setLobSize( ((Integer) current.get("LENGTH2")).intValue() );
					def.setScale( ((Integer) current.get("SCALE")).intValue() );
					def.setNullable( (String) current.get("NULLS") );
					def.setLabel( (String) current.get("UPDATES") );
					def.setGenerated( (String) current.get("DEFAULT") );
					def.setBitData( (String) current.get("FOREIGNKEY") );
					def.setRemarks( (String) current.get("FLDPROC") );
					def.setDefaultValue( (String) current.get("DEFAULTVALUE") );					
					def.setDigits( ((Integer) current.get("KEYSEQ")).intValue() );
					def.setTag( (String) current.get("SEQTYPE") );
					//null identity values default to 0
					if((((Number) current.get("START")) == null)) {
						def.setStartWith( Double.valueOf(0).doubleValue() );
					}
					else {
						def.setStartWith( ((Number) current.get("START")).doubleValue() );
					}
					if((((Number) current.get("INCREMENT")) == null)) {
						def.setIncrement( Double.valueOf(0).doubleValue() );
					}
					else {
						def.setIncrement( ((Number) current.get("INCREMENT")).doubleValue() );
					}
					if((((Integer) current.get("CACHE")) == null)) {
						def.setCache( Integer.valueOf(0).intValue() );
					}
					else {
						def.setCache( ((Integer) current.get("CACHE")).intValue() );
					}
					def.setCycle( (String) current.get("CYCLE") );
					if((((Number) current.get("MINVALUE")) == null)) {
						def.setMinValue( Double.valueOf(0).doubleValue() );
					}
					else {
						def.setMinValue( ((Number) current.get("MINVALUE")).doubleValue() );
					}
					if((((Number) current.get("MAXVALUE")) == null)) {
						def.setMaxValue( Double.valueOf(0).doubleValue() );
					}
					else {
						def.setMaxValue( ((Number) current.get("MAXVALUE")).doubleValue() );
					}
					def.setDefaultExpr( (String) current.get("REMARKS") );
					table.columns.add( def );
				}
			}
			catch(SQLException ex) {
				throw ex;
			}
		}
	}

	/**
	 * Only rows with a non-null CHECKNAME become a CheckConstraint. Each one is put into
	 * table.uniqueKeys keyed by its condition text, not by its name.
	 */
	private void loadChecks(TableDefinition table, String creator, String name) throws Exception {
		List checkResults = null;
		HashMap map = new HashMap();
		if(creator!=null) map.put("__CREATOR__", creator);
		if(name!=null) map.put("__NAME__", name);
		if(info instanceof ICatalogConnectionInfo) {
			try {
				checkResults = ((ICatalogConnectionInfo)info).getCatalogSqlMapSession(((ICatalogConnectionInfo)info).getCatalogConnection()).queryForList("ZOS.catalog.object.Syscheckcons.DDLGen", map);
				for(Iterator iter = checkResults.iterator(); iter.hasNext();) {
					LinkedHashMap current = (LinkedHashMap)iter.next();
					String conditionName = (String) current.get("CHECKNAME");
					if(conditionName!=null) {
						CheckConstraint check = new CheckConstraint();
						check.setName( conditionName );
						check.setCondition( (String) current.get("CHECKCONDITION") );
						table.uniqueKeys.put( check.condition, check );						
					}
				}
			}
			catch(SQLException ex) {
				throw ex;
			}
		}		
	}

	/**
	 * Each returned row carries one column of a unique constraint. Rows are merged into
	 * KeyConstraint objects in table.checkConstraints through contains and indexOf, so the
	 * grouping depends on KeyConstraint's equality. Example: two rows that compare equal, with
	 * COLA at sequence 1 and COLB at sequence 2, produce one constraint holding both columns in
	 * row order.
	 */
	private void loadUniqueConstraints(TableDefinition table, String creator, String name) throws Exception {
		List constraintResults = null;
		HashMap map = new HashMap();
		if(creator!=null) map.put("__CREATOR__", creator);
		if(name!=null) map.put("__NAME__", name);
		if(info instanceof ICatalogConnectionInfo) {
			try {
				constraintResults = ((ICatalogConnectionInfo)info).getCatalogSqlMapSession(((ICatalogConnectionInfo)info).getCatalogConnection()).queryForList("ZOS.catalog.object.SysUniqueConst.DDLGen", map);
				KeyConstraint con = null;
				for(Iterator iter = constraintResults.iterator(); iter.hasNext();) {
					LinkedHashMap current = (LinkedHashMap)iter.next();
					con = new KeyConstraint();
					int index = 0;
					con.setConstraintName( (String) current.get("CONSTNAME") );
					con.setTableName( (String) current.get("TYPE") );
					con.setSchemaName( (String) current.get("CREATOR") );
					con.setOwnerName( (String) current.get("NAME") );
					con.setConstraintType( (String) current.get("UNIQUERULE") );
					String ccolname = (String) current.get("COLNAME");
					int cseqName = ((Integer) current.get("COLSEQ")).intValue();
					// A new constraint object is built for every row even when the row is merged;
					// in that case only the matching stored entry receives the column, and the new
					// object is dropped.
					if(table.checkConstraints.contains(con)) {
						//same constraint already seen: add the column to it
						index = table.checkConstraints.indexOf(con);
						KeyConstraint og = (KeyConstraint) table.checkConstraints.get(index);
						og.addColumn( ccolname, cseqName );
					}
					else {
						con.addColumn( ccolname, cseqName );
						//add to table info
						table.checkConstraints.add( con );						
					}
				}
			}
			catch(SQLException ex) {
				throw ex;
			}
		}		
		
	}

	/**
	 * Merges rows the same way as the unique constraints: each row contributes one COLNAME/REFCOL
	 * pair, and a row whose ForeignKey compares equal to one already in table.foreignKeys adds its
	 * pair to that stored key instead of creating a new entry.
	 */
	private void loadReferentialConstraints(TableDefinition table, String creator, String name) throws Exception {
		List refResults = null;
		HashMap map = new HashMap();
		if(creator!=null) map.put("__CREATOR__", creator);
		if(name!=null) map.put("__NAME__", name);
		if(info instanceof ICatalogConnectionInfo) {
			try {
				refResults = ((ICatalogConnectionInfo)info).getCatalogSqlMapSession(((ICatalogConnectionInfo)info).getCatalogConnection()).queryForList("ZOS.catalog.object.SysRefernceCons.DDLGen", map);
				for(Iterator iter = refResults.iterator(); iter.hasNext();) {
					LinkedHashMap current = (LinkedHashMap)iter.next();
					ForeignKey key = new ForeignKey();
					key.setConstraintName( (String) current.get("RELNAME") );
					key.setTableName( (String) current.get("CREATOR") );
					key.setUpdateRule( (String) current.get("TBNAME") );
					key.setReferencedCreator( (String) current.get("REFTBCREATOR") );
					key.setReferencedTableName( (String) current.get("REFTBNAME") );
					key.setDeleteRule( (String) current.get("DELETERULE") );
					String syscSc = (String) current.get("COLNAME");
					String refCoName = (String) current.get("REFCOL");
					if(table.foreignKeys.contains(key)) {
						//same key already seen: add the column pair to it
						int index = table.foreignKeys.indexOf(key);
						ForeignKey og = (ForeignKey) table.foreignKeys.get(index);
						og.addColumnPair( syscSc, refCoName );
					}
					else {
						key.addColumnPair( syscSc, refCoName );
						//add to table info
						table.foreignKeys.add( key );						
					}
				}
			}
			catch(SQLException ex) {
				throw ex;
			}
		}		
	}

	/**
	 * Adds one ColumnOrder per row, built from NAME and PARTKEY_ORDERING, to
	 * table.partitionColumns, skipping any whose toString returns null.
	 */
	private void loadPartitionExpressions(TableDefinition table, String creator, String name) throws Exception {
		List expResults = null;
		HashMap map = new HashMap();
		if(creator!=null) map.put("__CREATOR__", creator);
		if(name!=null) map.put("__NAME__", name);
		if(info instanceof ICatalogConnectionInfo) {
			try {
				expResults = ((ICatalogConnectionInfo)info).getCatalogSqlMapSession(((ICatalogConnectionInfo)info).getCatalogConnection()).queryForList("ZOS.catalog.object.Partition_Expression.DDLGen", map);
				for(Iterator iter = expResults.iterator(); iter.hasNext();) {
					LinkedHashMap current = (LinkedHashMap)iter.next();
					ColumnOrder col = new ColumnOrder();
					col.setColumnName( (String) current.get("NAME") );
					col.setOrdering( (String) current.get("PARTKEY_ORDERING") );
					if(col.toString() != null)
						table.partitionColumns.add(col);	
				}
			}
			catch(SQLException ex) {
				throw ex;
			}
		}		
	}

	/**
	 * Adds one PartitionBound per row, built from its PARTITION number and LIMITKEY text, to
	 * table.partitionEndings, skipping any whose toString returns null. PARTITION is passed on as
	 * an Integer object, so a null value stays null here.
	 */
	private void loadPartitionElements(TableDefinition table, String creator, String name) throws Exception {
		List partResults = null;
		HashMap map = new HashMap();
		if(creator!=null) map.put("__CREATOR__", creator);
		if(name!=null) map.put("__NAME__", name);
		if(info instanceof ICatalogConnectionInfo) {
			try {
				partResults = ((ICatalogConnectionInfo)info).getCatalogSqlMapSession(((ICatalogConnectionInfo)info).getCatalogConnection()).queryForList("ZOS.catalog.object.Partition_Element.DDLGen", map);
				for(Iterator iter = partResults.iterator(); iter.hasNext();) {
					LinkedHashMap current = (LinkedHashMap)iter.next();
					PartitionBound b = new PartitionBound();
					b.setPartitionNumber( (Integer) current.get("PARTITION") );
					b.setEndingValue( (String) current.get("LIMITKEY") );
					if( b.toString() != null)
						table.partitionEndings.add( b );
				}
			}
			catch(SQLException ex) {
				throw ex;
			}
		}
	}
}
