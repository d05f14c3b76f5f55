/*
 * Decodes an authority code into catalog feature permissions and maps popup menu labels to them.
 * The constructor checks search first and evaluates the other feature masks only when search is
 * granted, so without search every other flag stays false. isUsablePopup compares a label against
 * the fixed strings held in this class and answers with the matching flag. Command has no mask of
 * its own and follows Create.
 */
package org.zendarex.angelus.product.core.info.authInfo;

import org.zendarex.angelus.product.connections.models.AuthorityColInfo;

public class CatalogAuthInfo extends AuthInfo{
    private boolean isUsableSearch = false; 				// SQL Search
    private boolean isUsableSkewCheck = false; 			// Data Skew Check
    private boolean isUsableExport = false; 				// Export
    private boolean isUsableImport = false; 				// Import
    private boolean isUsableLoad = false; 					// Load
    private boolean isUsableDataChange = false; 		// Data Change
    private boolean isUsableReorg = false; 				// Reorg
    private boolean isUsableRunstats = false; 			// Runstats
    private boolean isUsableDDLGenerate = false; 	// DDL Generate
    private boolean isUsableAlter = false; 					// Alter
    private boolean isUsableCreate = false; 				// Create
    private boolean isUsableDrop = false; 					// Drop
    private boolean isUsableGrantRevoke = false; 		// Grant/Revoke
    private boolean isUsableLabelComment = false; 	// Label/Comment
    private boolean isUsableImpactAnalysis = false; 	// Impact Analysis
    /**
     * The constructor does not set this field; isUsableCommand copies isUsableCreate into it each
     * time it is called.
     */
    private boolean isUsableCommand = false;

    /**
     * These labels are matched exactly and case-sensitively against menu text in isUsablePopup.
     * Both runstats and runstats_zos map to the Runstats permission, and update, delete and insert
     * all map to Data Change.
     */
    private String skewCheck ="Skew Check";
    private String runstats ="Runstats";
    private String runstats_zos ="Update Runstats";
    private String ddlGenerate ="DDL Generate";
    private String update = "Update";
    private String delete = "Delete";
    private String insert = "Insert";
    private String alter ="Alter";
    private String create = "Create";
    private String drop ="Drop";
    private String grant ="Grant/Revoke";
    private String label = "Label and Comment";
    private String command = "Command";
    private String impactAnalysis = "Impact Analysis";
    private String export ="Export";
    private String importStr ="Import";
    private String load = "Load";
    private String reorg ="Reorg";


    /**
     * Each feature is decided by usableCheck against its own AuthorityColInfo mask.
     */
    public CatalogAuthInfo(byte[] authCode){
    	this.isUsableSearch = usableCheck(authCode, AuthorityColInfo.BYTE_USABLE_SEARCH);
    	// Without search, every catalog permission below keeps its false default.
    	if(isUsableSearch){
	        this.isUsableSkewCheck = usableCheck(authCode, AuthorityColInfo.BYTE_CATALOG_USABLE_SKEW_CHECK);
	        this.isUsableExport = usableCheck(authCode, AuthorityColInfo.BYTE_CATALOG_USABLE_EXPORT);
	        this.isUsableImport = usableCheck(authCode, AuthorityColInfo.BYTE_CATALOG_USABLE_IMPORT);
	        this.isUsableLoad = usableCheck(authCode, AuthorityColInfo.BYTE_CATALOG_USABLE_LOAD);
	        this.isUsableDataChange = usableCheck(authCode, AuthorityColInfo.BYTE_CATALOG_USABLE_DATA_CHANGE);
	        this.isUsableReorg = usableCheck(authCode, AuthorityColInfo.BYTE_CATALOG_USABLE_REORG);
	        this.isUsableRunstats = usableCheck(authCode, AuthorityColInfo.BYTE_CATALOG_USABLE_RUNSTATS);
	        this.isUsableDDLGenerate = usableCheck(authCode, AuthorityColInfo.BYTE_CATALOG_USABLE_DDL_GENERATE);
	        this.isUsableImpactAnalysis = usableCheck(authCode, AuthorityColInfo.BYTE_CATALOG_USABLE_IMPACE_ANALYSIS);
	        this.isUsableAlter = usableCheck(authCode, AuthorityColInfo.BYTE_CATALOG_USABLE_ALTER);
	        this.isUsableCreate = usableCheck(authCode, AuthorityColInfo.BYTE_CATALOG_USABLE_CREATE);
	        this.isUsableDrop = usableCheck(authCode, AuthorityColInfo.BYTE_CATALOG_USABLE_DROP);
	        this.isUsableGrantRevoke = usableCheck(authCode, AuthorityColInfo.BYTE_CATALOG_USABLE_GRANT_REVOKE);
	        this.isUsableLabelComment = usableCheck(authCode, AuthorityColInfo.BYTE_CATALOG_USABLE_LABEL_COMMENT);
    	}
    }

	public boolean isUsableSearch() {
		return isUsableSearch;
	}

	public boolean isUsableSkewCheck() {
		return isUsableSkewCheck;
	}

	public boolean isUsableExport() {
		return isUsableExport;
	}

	public boolean isUsableImport() {
		return isUsableImport;
	}

	public boolean isUsableLoad() {
		return isUsableLoad;
	}

	public boolean isUsableDataChange() {
		return isUsableDataChange;
	}

	public boolean isUsableReorg() {
		return isUsableReorg;
	}

	public boolean isUsableRunstats() {
		return isUsableRunstats;
	}

	public boolean isUsableDDLGenerate() {
		return isUsableDDLGenerate;
	}

	public boolean isUsableAlter() {
		return isUsableAlter;
	}

	public boolean isUsableCreate() {
		return isUsableCreate;
	}

	public boolean isUsableDrop() {
		return isUsableDrop;
	}

	public boolean isUsableGrantRevoke() {
		return isUsableGrantRevoke;
	}

	public boolean isUsableLabelComment() {
		return isUsableLabelComment;
	}

	public boolean isUsableImpactAnalysis() {
		return isUsableImpactAnalysis;
	}

	/**
	 * Returns the Create permission, so a code that grants Create also grants Command.
	 */
	public boolean isUsableCommand() {
		this.isUsableCommand = this.isUsableCreate;
		return this.isUsableCreate;
	}

	/**
	 * A null label, or one that matches none of the strings, returns true, so only the listed
	 * operations can be turned off. For example, isUsablePopup("Refresh") is true whatever the
	 * code grants.
	 */
	public boolean isUsablePopup(String text){
		boolean result = true;
		if(text != null){
			if(text.equals(skewCheck)){
				result = this.isUsableSkewCheck();
			}else if(text.equals(runstats) | text.equals(runstats_zos)){
				result = this.isUsableRunstats();
			}else if(text.equals(ddlGenerate)){
				result = this.isUsableDDLGenerate();
			}else if(text.equals(alter)){
				result = this.isUsableAlter();
			}else if(text.equals(create)){
				result = this.isUsableCreate();
			}else if(text.equals(drop)){
				result = this.isUsableDrop();
			}else if(text.equals(grant)){
				result = this.isUsableGrantRevoke();
			}else if(text.equals(label)){
				result = this.isUsableLabelComment();
			}else if(text.equals(update) | text.equals(delete) | text.equals(insert)){
				result = this.isUsableDataChange();
			}else if(text.equals(impactAnalysis)){
				result = this.isUsableImpactAnalysis();
			}else if(text.equals(export)){
				result = this.isUsableExport();
			}else if(text.equals(importStr)){
				result = this.isUsableImport();
			}else if(text.equals(load)){
				result = this.isUsableLoad();
			}else if(text.equals(reorg)){
				result = this.isUsableReorg();
			}else if(text.equals(command)){
				result = this.isUsableCommand();
			}
		}
		return result;
	}
}
