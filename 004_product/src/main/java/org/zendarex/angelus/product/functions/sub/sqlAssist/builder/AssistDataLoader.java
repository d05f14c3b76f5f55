/*
 * Turns cached query result rows into SQL assist proposal groups for schemas, objects, functions,
 * procedures and default functions. Callers first store raw rows per query id with cacheRows,
 * which sorts them on column 0. loadData then fetches the rows for an id through queryRows and
 * filterByScope, runs the matching build method and keeps the result in a field. The object,
 * function and procedure builders also fill per-schema maps keyed by upper-cased schema name
 * through getOrCreate, which the find methods read. How function and procedure rows are parsed
 * depends on dbType.
 */
package org.zendarex.angelus.product.functions.sub.sqlAssist.builder;

import java.sql.Clob;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.Messages2;
import org.zendarex.angelus.product.WorkbenchManager;
import org.zendarex.develop.framework.util.ListUtils;
import org.zendarex.develop.framework.util.StringUtils;
import org.eclipse.swt.graphics.Image;

/**
 * Builds the SQL assist proposal groups (schemas, objects, functions, procedures)
 * from cached query rows.
*/
public class AssistDataLoader {

	private WorkbenchManager app = WorkbenchManager.getInstance();

	/**
	 * Set by the constructor and read only by buildFunctions and buildProcedures. Type 1 means one
	 * row per argument and types 3 to 8 mean one row per routine; any other value gives an empty
	 * function group and a null procedure group.
	 */
	private int dbType = 1;

	/**
	 * Maps a query id to the rows given to cacheRows, already sorted; queryRows reads it, and an
	 * id that was never cached gives an empty list.
	 */
	private LinkedHashMap<String, List> rawData = null;
	
	/**
	 * Filled by loadData; objectData, functionData and procedureData are what the find methods
	 * return for a null name.
	 */
	private ProposalGroup schemaData= null;
	private ProposalGroup defaultFunctionData = null;
	
	private ProposalGroup objectData = null;
	private ProposalGroup functionData = null;
	private ProposalGroup procedureData = null;

	/**
	 * Keys are upper-cased schema names. The builders only add to these maps, so loadData clears
	 * each one before rebuilding it.
	 */
	private LinkedHashMap<String, ProposalGroup> objectsBySchema = null;
	private LinkedHashMap<String, ProposalGroup> functionsBySchema = null;
	private LinkedHashMap<String, ProposalGroup> proceduresBySchema = null;
	
	/**
	 * Prefixed with this.toString() in loadData, so each loader instance starts and ends its own
	 * progress entry.
	 */
	private static final String ASSIST_PROGRESS_KEY = "MAKE_ASSIST_DATA";

	// 범위
	private int NONE = 0;
	private int DEFAULT_MODE = 1;
	/**
	 * Column index that filterByScope reads the scope name from; rows with no column at this index
	 * are dropped by the filter.
	 */
	private int SCOPE_INDEX = 2;

	/**
	 * The maps are created here, so getOrCreate and the find methods never receive a null map from
	 * this class.
	 */
	public AssistDataLoader( int dbType ) {
		this.dbType = dbType;
		
		this.rawData = new LinkedHashMap<String, List>();
		this.objectsBySchema = new LinkedHashMap<String, ProposalGroup>();
		this.functionsBySchema = new LinkedHashMap<String, ProposalGroup>();
		this.proceduresBySchema = new LinkedHashMap<String, ProposalGroup>();
	}

	/**
	 * Column 0 of each row is the schema name. Repeats are skipped with a linear contains check,
	 * which keeps the order of first occurrence; a null list gives an empty group.
	 */
	public ProposalGroup buildSchemas( List list ) {
		long startTime = System.currentTimeMillis();

		List duplicateList = new ArrayList();
		ProposalGroup pg = new ProposalGroup();

		if( list != null ) {
			Image image = app.loadImage( "icons/angelus/ObjectBrowser/Schema.png" );

			Iterator iter = list.iterator();
			while( iter.hasNext() ) {
				List row = (List) iter.next();
				String schemaName = (String) row.get( 0 );

				if( !duplicateList.contains( schemaName ) ) {
					pg.addItem( schemaName, image );
					duplicateList.add( schemaName );
				}
			}
		}
		System.out.println( "processSchemaData : " + ( System.currentTimeMillis() - startTime ) );
		return pg;
	}
	
	/**
	 * Row columns are 0 name, 1 type code, 2 schema, and each is trimmed. Entries are deduplicated
	 * on the full lookup text, so one name in two schemas gives two entries. An unknown type code
	 * leaves the image null and adds no suffix.
	 */
	public ProposalGroup buildObjects( List list ) {
		long startTime = System.currentTimeMillis();

		List duplicateList = new ArrayList();
		ProposalGroup pg = new ProposalGroup();

		if( list != null ) {
			Image image = null;

			Iterator iter = list.iterator();
			while( iter.hasNext() ) {
				List row = (List) iter.next();
				image = null;

				StringBuffer buff = new StringBuffer();
				
				String objName = ( (String) row.get( 0 ) ).trim();
				String objType = ( (String) row.get( 1 ) ).trim();
				String schemaName = ( (String) row.get( 2 ) ).trim();

				// Builds lookup text such as "EMP : HR  (Table)" for name EMP, schema HR and type
				// T.
				buff.append( objName );
				buff.append( " : " );
				buff.append( schemaName );
				
				if( objType.equals( "T" ) ) {
					image = app.loadImage( "icons/angelus/ObjectBrowser/Table.png" );	
					buff.append( "  (Table)" );
				} else if( objType.equals( "S" ) ) {
					image = app.loadImage( "icons/angelus/ObjectBrowser/Synonym.png" );	
					buff.append( "  (Synonym)" );
				} else if( objType.equals( "A" ) ) {
					image = app.loadImage( "icons/angelus/ObjectBrowser/Alias.png" );	
					buff.append( "  (Alias)" );
				} else if( objType.equals( "V" ) ) {
					image = app.loadImage( "icons/angelus/ObjectBrowser/View.png" );	
					buff.append( "  (View)" );
				}

				String lookupStr = buff.toString();
				// Called before the duplicate check, so the schema key exists in objectsBySchema
				// even when every row for it is a repeat.
				ProposalGroup objectPg = getOrCreate( this.objectsBySchema, schemaName );
				
				if( !duplicateList.contains( lookupStr ) ) {
					pg.addItem( objName, lookupStr, image );
					if( objectPg != null )
						objectPg.addItem( objName, lookupStr, image );
					duplicateList.add( lookupStr );
				}

				buff.setLength( 0 );
			}
		}
		System.out.println( "processObjectData(" + list.size() + ") : " + ( System.currentTimeMillis() - startTime ) );
		return pg;
	}

	/**
	 * The key is upper-cased, so "hr" and "HR" share one group, and it must not be null. A null
	 * map makes this return null, which is why every caller checks the result.
	 */
	private ProposalGroup getOrCreate( LinkedHashMap<String, ProposalGroup> map, String key ) {
		ProposalGroup ret = null;
		if( map != null ) {
			key = key.toUpperCase();
			ret = map.get( key );
			if( ret == null ) {
				ret = new ProposalGroup();
				map.put( key, ret );
			}
		}
		return ret;
	}
	/**
	 * pg starts as an empty group, so a null list or an unmapped dbType returns an empty group
	 * rather than null. The timing line is printed only for a non-null list.
	 */
	public ProposalGroup buildFunctions( List<List<String>> list ) {
		ProposalGroup pg = new ProposalGroup();
		if( list != null ) {
			long startTime = System.currentTimeMillis();

			pg = new ProposalGroup();

			// dbType 1 rows hold one argument each; the other types hold the whole argument text in column 3
			if( this.dbType == 1 ) {
				pg = buildFunctionsWithArgs( list );
			} else if( this.dbType == 3 ) {
				pg = buildFunctionsSimple( list );
			} else if( this.dbType == 4 ) {
				pg = buildFunctionsAlt4( list );
			} else if( this.dbType == 5 ) {
				pg = buildFunctionsAlt5( list );
			} else if( this.dbType == 6 ) {
				pg = buildFunctionsAlt6( list );
			} else if( this.dbType == 7 ) {
				pg = buildFunctionsAlt7( list );
			} else if( this.dbType == 8 ) {
				pg = buildFunctionsAlt8( list );
			}

			System.out.println( "processFunctionData : " + ( System.currentTimeMillis() - startTime ) );
		}
		return pg;
	}
	
	/**
	 * Row columns are 0 name, 1 argument-type key, 2 argument name, 3 data type, and the last
	 * column is the schema. Consecutive rows with the same name and key build one entry, so the
	 * rows of one routine must be adjacent. For example, rows (F,1,A,INT,S) and (F,1,B,CHAR,S)
	 * give "F( INT : A, CHAR : B )", while a single row (G,1,"","",S) gives just "G".
	 */
	private ProposalGroup buildFunctionsWithArgs( List<List<String>> list ) {
		ProposalGroup pg = new ProposalGroup();
		
		if( list != null ) {

			List duplicateList = new ArrayList();

			Image image = app.loadImage( "icons/angelus/ObjectBrowser/Function.png" );

			Iterator iter = list.iterator();

			StringBuffer buff = new StringBuffer();
			String oldProName = null;
			String oldArgsType = null;

			String preArgName = "";
			String preDataType = "";
			String preSchemaName = "";

			while( iter.hasNext() ) {
				List row = (List) iter.next();

				String proName = ( row.get( 0 ) == null ? "" : ((String) row.get( 0 )).trim() );
				String argsType = ( row.get( 1 ) == null ? "" : ((String) row.get( 1 )).trim() );
				String argName = ( row.get( 2 ) == null ? "" : ((String) row.get( 2 )).trim() );
				String dataType = ( row.get( 3 ) == null ? "" : ((String) row.get( 3 )).trim() );
				String schema = ((String) row.get( row.size() - 1 )).trim();

				// Name and key together form the group, so two rows with the same name but
				// different key values become separate entries.
				if( proName.equals( oldProName ) && argsType.equals( oldArgsType ) ) {
					if( dataType.equals( "" ) == false || argName.equals( "" ) == false ) {
						buff.append( ", " + dataType + " : " + argName );
					}
				} else {
					// A new group closes the previous entry. That entry is filed under
					// preSchemaName, the schema of the previous row, because the current row
					// already belongs to the next entry.
					if( oldProName != null && oldArgsType != null ) {

						if( preArgName.equals( "" ) == false || preDataType.equals( "" ) == false ) {
							buff.append( " )" );
						}

						pg.addItem( buff.toString(), image );
						ProposalGroup functionPg = getOrCreate( this.functionsBySchema, preSchemaName );
						if( functionPg != null )
							functionPg.addItem( buff.toString(), image );
						buff.setLength( 0 );
					}

					// Parentheses open when the first row has an argument name or a data
					// type; otherwise the bare name starts the entry.
					if( dataType.equals( "" ) == false || argName.equals( "" ) == false ) {
						buff.append( proName + "( " + dataType + " : " + argName );
					} else {
						buff.append( proName );
					}
				} // end if
				// Saves this row for the next comparison and for closing the parenthesis.
				// preArgName receives the data type and preDataType the argument name; they are
				// only ever tested together for emptiness.
				oldProName = proName;
				oldArgsType = argsType;

				preArgName = dataType;
				preDataType = argName;
				preSchemaName = schema;
			}
			
			// No later row flushes the last entry, so it is written here. This final flush is the
			// only place in the method that checks duplicateList.
			if( buff.length() > 0 ) {
				if( preArgName.equals( "" ) == false || preDataType.equals( "" ) == false ) {
					buff.append( " )" );
				}
				
				String functionName = buff.toString();
				if( duplicateList.contains( functionName ) == false ) {
					pg.addItem( functionName, image );
					ProposalGroup functionPg = getOrCreate( this.functionsBySchema, preSchemaName );
					if( functionPg != null )
						functionPg.addItem( functionName, image );
					duplicateList.add( functionName );
				}
				buff.setLength( 0 );
			}			
		}
		return pg;
	}
	
	/**
	 * Each row is one routine: column 0 is the name, column 3 is the whole argument text as a
	 * String or Clob, and the last column is the schema. A row ("F",…,…,"a INT","S") gives "F(a
	 * INT )". Any other type in column 3 gives the bare name. Duplicate texts are dropped across
	 * the whole list.
	 */
	private ProposalGroup buildFunctionsSimple( List<List<String>> list ) {
		ProposalGroup pg = new ProposalGroup();
		if( list != null ) {

			List duplicateList = new ArrayList();
			Image image = app.loadImage( "icons/angelus/ObjectBrowser/Function.png" );

			Iterator iter = list.iterator();

			StringBuffer buff = new StringBuffer();
			while( iter.hasNext() ) {
				List row = (List) iter.next();

				String schema = ( (String) row.get( row.size() - 1 ) ).trim();
				// Called for every row, so the schema key is created even for rows that are later
				// skipped as duplicates.
				ProposalGroup functionPg = getOrCreate( this.functionsBySchema, schema );
				
				String argList = null;
				Object obj = row.get( 3 );			

				if( obj instanceof String ) {
					argList = obj.toString();
				} else if( obj instanceof Clob ) {
					argList = StringUtils.getStringFromClob( (Clob) obj );
				}

				buff.append( (String) row.get( 0 ) );
				if( argList != null ) {
					buff.append( "(" ).append( argList ).append( " )" );	
				}

				String functionName = buff.toString();
				if( duplicateList.contains( functionName ) == false ) {
					pg.addItem( functionName, image );
					if( functionPg != null )
						functionPg.addItem( functionName, image );
					duplicateList.add( functionName );
				}
				buff.setLength( 0 );
			}
		}
		return pg;
	}
	
	/**
	 * dbTypes 4 to 8 each route through one of these delegates, and all of them give the same
	 * result as buildFunctionsSimple.
	 */
	private ProposalGroup buildFunctionsAlt4( List<List<String>> list ) {
		return buildFunctionsSimple( list );
	}
	
	private ProposalGroup buildFunctionsAlt5( List<List<String>> list ) {
		return buildFunctionsSimple( list );
	}
	
	private ProposalGroup buildFunctionsAlt6( List<List<String>> list ) {
		return buildFunctionsSimple( list );
	}
	
	private ProposalGroup buildFunctionsAlt7( List<List<String>> list ) {
		return buildFunctionsSimple( list );
	}
	
	private ProposalGroup buildFunctionsAlt8( List<List<String>> list ) {
		return buildFunctionsSimple( list );
	}

	/**
	 * Unlike buildFunctions, pg stays null for a dbType outside 1 and 3 to 8, so procedureData and
	 * findProcedures(null) can be null. A null list still reaches the sub-builders, which return
	 * an empty group.
	 */
	public ProposalGroup buildProcedures( List list ) {
		long startTime = System.currentTimeMillis();

		ProposalGroup pg = null;
		// dbType 1 rows hold one argument each; the other types hold the whole argument text in column 3
		if( this.dbType == 1 ) {
			pg = buildProceduresWithArgs( list );
		} else if( this.dbType == 3 ) {
			pg = buildProceduresSimple( list );
		} else if( this.dbType == 4 ) {
			pg = buildProceduresAlt4( list );
		} else if( this.dbType == 5 ) {
			pg = buildProceduresAlt5( list );
		} else if( this.dbType == 6 ) {
			pg = buildProceduresAlt6( list );
		} else if( this.dbType == 7 ) {
			pg = buildProceduresAlt7( list );
		} else if( this.dbType == 8 ) {
			pg = buildProceduresAlt8( list );
		}

		System.out.println( "processProcedureData : " + ( System.currentTimeMillis() - startTime ) );
		
		return pg;
	}
	
	/**
	 * Uses the same grouping and flushing as buildFunctionsWithArgs, with the procedure icon, and
	 * files entries in proceduresBySchema.
	 */
	private ProposalGroup buildProceduresWithArgs( List list ) {
		ProposalGroup pg = new ProposalGroup();
		if( list != null ) {

			List duplicateList = new ArrayList();

			Image image = app.loadImage( "icons/angelus/ObjectBrowser/Procedure.png" );

			Iterator iter = list.iterator();

			StringBuffer buff = new StringBuffer();
			String oldProName = null;
			String oldArgsType = null;

			String preArgName = "";
			String preDataType = "";
			String preSchemaName = "";

			while( iter.hasNext() ) {
				List row = (List) iter.next();

				String proName = ( row.get( 0 ) == null ? "" : ( (String) row.get( 0 ) ).trim() );
				String argsType = ( row.get( 1 ) == null ? "" : ((String) row.get( 1 )).trim() );
				String argName = ( row.get( 2 ) == null ? "" : ((String) row.get( 2 )).trim() );
				String dataType = ( row.get( 3 ) == null ? "" : ((String) row.get( 3 )).trim() );
				String schema = ((String) row.get( row.size() - 1 )).trim();

				if( proName.equals( oldProName ) && argsType.equals( oldArgsType ) ) {
					if( dataType.equals( "" ) == false || argName.equals( "" ) == false ) {
						buff.append( ", " + dataType + " : " + argName );
					}
				} else {
					if( oldProName != null && oldArgsType != null ) {

						if( preArgName.equals( "" ) == false || preDataType.equals( "" ) == false ) {
							buff.append( " )" );
						}

						pg.addItem( buff.toString(), image );
						ProposalGroup proPg = getOrCreate( this.proceduresBySchema, preSchemaName );
						if( proPg != null )
							proPg.addItem( buff.toString(), image );

						buff.setLength( 0 );
					}

					if( dataType.equals( "" ) == false || argName.equals( "" ) == false ) {
						buff.append( proName + "( " + dataType + " : " + argName );
					} else {
						buff.append( proName );
					}
				} // end if
				oldProName = proName;
				oldArgsType = argsType;

				preArgName = dataType;
				preDataType = argName;
				preSchemaName = schema;
			}
			
			if( buff.length() > 0 ) {
				if( preArgName.equals( "" ) == false || preDataType.equals( "" ) == false ) {
					buff.append( " )" );
				}
				
				String proName = buff.toString();
				if( duplicateList.contains( proName ) == false ) {
					pg.addItem( proName, image );
					ProposalGroup proPg = getOrCreate( this.proceduresBySchema, preSchemaName );
					if( proPg != null )
						proPg.addItem( proName, image );
					duplicateList.add( proName );
				}
				buff.setLength( 0 );
			}
		}
		return pg;
	}
	
	/**
	 * Uses the same one-row-per-routine parsing as buildFunctionsSimple, including the String or
	 * Clob argument column, and files entries in proceduresBySchema.
	 */
	private ProposalGroup buildProceduresSimple( List list ) {
		ProposalGroup pg = new ProposalGroup();
		if( list != null ) {

			List duplicateList = new ArrayList();
			Image image = app.loadImage( "icons/angelus/ObjectBrowser/Procedure.png" );

			Iterator iter = list.iterator();

			StringBuffer buff = new StringBuffer();
			while( iter.hasNext() ) {
				List row = (List) iter.next();

				String schema = ( (String) row.get( row.size() - 1 ) ).trim();
				ProposalGroup proPg = getOrCreate( this.proceduresBySchema, schema );
				
				String argList = null;
				Object obj = row.get( 3 );			

				if( obj instanceof String ) {
					argList = obj.toString();
				} else if( obj instanceof Clob ) {
					argList = StringUtils.getStringFromClob( (Clob) obj );
				}

				buff.append( (String) row.get( 0 ) );
				if( argList != null ) {
					buff.append( "(" ).append( argList ).append( " )" );	
				}

				String proName = buff.toString();
				if( duplicateList.contains( proName ) == false ) {
					pg.addItem( proName, image );
					if( proPg != null )
						proPg.addItem( proName, image );
					duplicateList.add( proName );
				}
				buff.setLength( 0 );
			}
		}
		return pg;
	}
	
	/**
	 * dbTypes 4 to 8 each route through one of these delegates, and all of them give the same
	 * result as buildProceduresSimple.
	 */
	private ProposalGroup buildProceduresAlt4( List list ) {
		return buildProceduresSimple( list );
	}
	
	private ProposalGroup buildProceduresAlt5( List list ) {
		return buildProceduresSimple( list );
	}
	
	private ProposalGroup buildProceduresAlt6( List list ) {
		return buildProceduresSimple( list );
	}
	
	private ProposalGroup buildProceduresAlt7( List list ) {
		return buildProceduresSimple( list );
	}
	
	private ProposalGroup buildProceduresAlt8( List list ) {
		return buildProceduresSimple( list );
	}
	
	/**
	 * Each cached item for this id is cast straight to String, so that list must hold plain
	 * strings rather than row lists. Repeats are dropped and first occurrences keep their order.
	 */
	public ProposalGroup buildDefaultFunctions( List<String> rows ) {
		ProposalGroup pg = new ProposalGroup();
		if( rows != null ) {
			List duplicateList = new ArrayList();
			Image image = app.loadImage( "icons/angelus/ObjectBrowser/Function.png" );

			for( int i = 0; i < rows.size(); i++ ) {
				String row = rows.get( i );
				if( duplicateList.contains( row ) == false ) {
					pg.addItem( row, image );
					duplicateList.add( row );
				}
			}
		}
		return pg;
	}


	
	/**
	 * Only the five listed ids do anything. The others, like a null id whose exception is caught
	 * and printed, still start and finish the progress entry. Every branch passes null scopes, so
	 * all cached rows are used.
	 */
	public void loadData( String id ) {
		try {
			app.startProgress( this + ASSIST_PROGRESS_KEY, Messages2.assistDataTaskName );
			long startTime = System.currentTimeMillis();

			if( id.equals( "common.get.assist.schema.info" )  ) {

				this.schemaData = getSchemas();

			} else if( id.equals( "common.get.assist.object.info" )  ) {

				// Clearing before rebuilding removes schemas that no longer appear in the new
				// rows, because the builders only ever add to the map.
				this.objectsBySchema.clear();
				this.objectData = getObjects( null );

			} else if( id.equals( "common.get.assist.function.info" )  ) {

				this.functionsBySchema.clear();
				this.functionData = getFunctions( null );

			} else if( id.equals( "DEFAULTFUNCTION_LIST" )  ) {

				this.defaultFunctionData = getDefaultFunctions();

			} else if( id.equals( "common.get.assist.procedure.info" )  ) {

				this.proceduresBySchema.clear();
				this.procedureData = getProcedures( null );

			}
			long endTime = System.currentTimeMillis();

			System.out.println( "Make assist data : " + ( endTime - startTime ) / 1000.0 );

		} catch( Exception e ) {
			e.printStackTrace();
		} finally {
			// Runs on success, on an unmatched id and after a caught exception, so the progress
			// entry is always ended.
			app.doneProgress( this + ASSIST_PROGRESS_KEY );
		}
	}

	/**
	 * Rows are sorted in place on column 0 before they are stored, which keeps rows with one name
	 * together for the per-argument builders. A later call with the same id replaces the earlier
	 * rows, and a stored null reads back as no data.
	 */
	public void cacheRows( String id, List rows ) {
		if( rows != null )
			ListUtils.CollectionsSort( rows, 0, false );
		this.rawData.put( id, rows );		
	}
	
	// The schema name is always matched ignoring case; a surrounding quote or backtick is stripped first
	public ProposalGroup findObjects( String name ) {
		// A null name returns the whole objectData group; a name that matches no schema returns
		// null. replaceAll removes every quote in the name, not only those at the ends.
		ProposalGroup ret = null;
		if( name != null ) {
			boolean ignoreCase = true;
			if( ( name.startsWith( "\"" ) || name.endsWith( "\"" ) )  ) {
				name = name.replaceAll( "\"", "" );
			} else if( ( name.startsWith( "`" ) || name.endsWith( "`" ) )  ) {
				name = name.replaceAll( "`", "" );
			} else {
				ignoreCase = true;
			}
			
			// ignoreCase is true on every path, so this scan always runs. Map keys are
			// upper-cased, and input "hr" finds key "HR"; the first match ends the scan.
			if( ignoreCase ) {
				for( Iterator inter = this.objectsBySchema.keySet().iterator(); inter.hasNext(); ) {
					String key = (String) inter.next();
					if( name.equalsIgnoreCase( key ) ) {
						ret = this.objectsBySchema.get( key );
						break;
					}
				}
			} else {
				ret = this.objectsBySchema.get( name );
			}
		} else {
			ret = this.objectData;
		}
		return ret;
	}
	
	/**
	 * Works like findObjects over the function groups: either a leading or a trailing quote or
	 * backtick strips that mark, and a null name returns functionData.
	 */
	public ProposalGroup findFunctions( String name ) {
		ProposalGroup ret = null;
		if( name != null ) {
			boolean ignoreCase = true;
			if( ( name.startsWith( "\"" ) || name.endsWith( "\"" ) )  ) {
				name = name.replaceAll( "\"", "" );
			} else if( ( name.startsWith( "`" ) || name.endsWith( "`" ) )  ) {
				name = name.replaceAll( "`", "" );
			} else {
				ignoreCase = true;
			}
			
			if( ignoreCase ) {
				for( Iterator inter = this.functionsBySchema.keySet().iterator(); inter.hasNext(); ) {
					String key = (String) inter.next();
					if( name.equalsIgnoreCase( key ) ) {
						ret = this.functionsBySchema.get( key );
						break;
					}
				}
			} else {
				ret = this.functionsBySchema.get( name );
			}
		} else {
			ret = this.functionData;
		}
		return ret;
	}
	
	/**
	 * Quotes or backticks are stripped only when the name both starts and ends with the same mark.
	 * For example, "\"hr" keeps its quote and is compared with the quote in place. A null name
	 * returns procedureData.
	 */
	public ProposalGroup findProcedures( String name ) {
		ProposalGroup ret = null;
		if( name != null ) {
			boolean ignoreCase = true;
			if( ( name.startsWith( "\"" ) && name.endsWith( "\"" ) )  ) {
				name = name.replaceAll( "\"", "" );
			} else if( ( name.startsWith( "`" ) && name.endsWith( "`" ) )  ) {
				name = name.replaceAll( "`", "" );
			} else {
				ignoreCase = true;
			}
			
			if( ignoreCase ) {
				for( Iterator inter = this.proceduresBySchema.keySet().iterator(); inter.hasNext(); ) {
					String key = (String) inter.next();
					if( name.equalsIgnoreCase( key ) ) {
						ret = this.proceduresBySchema.get( key );
						break;
					}
				}
			} else {
				ret = this.proceduresBySchema.get( name );
			}
		} else {
			ret = this.procedureData;
		}
		return ret;
	}
	
	/**
	 * Returns the cached column rows as they are, not turned into a group, in a new list that is
	 * empty when nothing is cached.
	 */
	public List getColumnList() {
		return queryRows( "common.get.assist.column.info", null );
	}
	
	/**
	 * Each of these getters rebuilds its group from the cache on every call. The object, function
	 * and procedure ones add to the per-schema maps without clearing them, unlike loadData. names
	 * is the scope list passed to filterByScope, and null means no filtering.
	 */
	public ProposalGroup getSchemas() {
		return buildSchemas( queryRows( "common.get.assist.schema.info", null ) );
	}
	
	public ProposalGroup getObjects( List names ) {
		return buildObjects( queryRows( "common.get.assist.object.info", names ) );
	}

	public ProposalGroup getFunctions( List names ) {
		return buildFunctions( queryRows( "common.get.assist.function.info", names ) );
	}
	
	public ProposalGroup getDefaultFunctions() {
		return buildDefaultFunctions( queryRows( "DEFAULTFUNCTION_LIST", null ) );
	}

	public ProposalGroup getProcedures( List names ) {
		return buildProcedures( queryRows( "common.get.assist.procedure.info", names ) );
	}
	
	/**
	 * 지정한 범위에 맞는 데이터를 가져온다.
	 * @param scopes 지정한 범위 
	 * @param origin 원본 데이터
	 * @return 범위에 맞는 행 목록
	 */
	private List filterByScope( List scopes, List origin ) {
		// A null scopes list copies every row. A row is kept when its trimmed scope column is in
		// scopes, or when scopes is empty and the scope is PUBLIC in any case.
		List filteredList = new ArrayList();
		final String PUBLIC_SCOPE = "PUBLIC";
		
		if( scopes == null ) {
			filteredList.addAll( origin );
			
		} else if( scopes != null ) {
			
			Iterator iter = origin.iterator();
			while( iter.hasNext() ) {
				
				List rowData = (List)iter.next();
				// For example, with scopes ["HR"] a row whose column 2 is " HR " is kept, and with
				// empty scopes a row with "public" is kept.
				if( rowData.size() > this.SCOPE_INDEX ) {
					String scope = (String)rowData.get( this.SCOPE_INDEX );
					if( scope != null ) {
						String trimScope = scope.trim();
						// 범위에 포함되있거나 혹은 Public 데이터이면서 범위에 아무것도 포함되지 않음
						if( scopes.contains( trimScope ) || ( scopes.size() == 0 && trimScope.equalsIgnoreCase( PUBLIC_SCOPE ) ) ) {
							// Rows are compared as whole lists, so rows with equal contents are
							// kept only once.
							if( filteredList.contains( rowData ) == false ) {
								filteredList.add( rowData );	
							}
						} 
					}
				}
			}
		}
		return filteredList;
	}

	/**
	 * The result is always a new list, even when nothing is cached, but its rows are the cached
	 * row objects themselves.
	 */
	private List queryRows( String id, List scopes ) {

		List originData = this.rawData.get( id );
		
		List filteredList = new ArrayList();
		if( originData != null ) {
			filteredList = filterByScope( scopes, originData );
		}

		return filteredList;
	}

	/**
	 * @return the defaultFunctionData
	 */
	public ProposalGroup getDefaultFunctionData() {
		// Stays null until loadData has run with the DEFAULTFUNCTION_LIST id.
		return defaultFunctionData;
	}
	
}
