/*
 * Decodes SQL action permissions from flag bytes once, at construction, and maps menu labels to
 * them. The constructor fills one boolean per action. isActionAllowed, and isMenuEnabled which
 * calls it, match a menu label against fixed label strings and return the matching boolean,
 * defaulting to true for unknown or null labels. The getters expose each boolean directly. Nothing
 * changes the decoded bits after construction; only lastImpactAnalysis is written later, by
 * refreshImpactAnalysis.
 */
package org.zendarex.angelus.product.core.info.flags;

import org.zendarex.angelus.product.connections.models.ConnectionModelKind;

public class SqlActionFlags extends FlagReader {

	/**
	 * All allowed fields default to false and stay false unless the constructor reads them under
	 * ACTION_ENABLED.
	 */
	private boolean enabled = false;
	private boolean updateAllowed = false;
	private boolean deleteAllowed = false;
	private boolean insertAllowed = false;
	private boolean alterAllowed = false;
	private boolean createAllowed = false;
	private boolean dropAllowed = false;
	private boolean grantRevokeAllowed = false;
	private boolean labelCommentAllowed = false;
	private boolean commandAllowed = false;
	private boolean impactAnalysisAllowed = false;
	private boolean exportAllowed = false;
	private boolean importAllowed = false;
	private boolean loadAllowed = false;
	private boolean reorgAllowed = false;
	private boolean lastImpactAnalysis = false;
	
	// action label
	private String skewCheckLabel = "Skew Check";
	/**
	 * isActionAllowed compares menu labels to these strings with equals, so a label must match
	 * exactly, including case and spacing; for example 'Label and Comment' matches but 'Label And
	 * Comment' does not.
	 */
	private String runstatsLabel = "Runstats";
	private String updateRunstatsLabel = "Update Runstats";
	private String ddlGenerateLabel = "DDL Generate";
	private String updateLabel = "Update";
	private String deleteLabel = "Delete";
	private String insertLabel = "Insert";
	private String alterLabel = "Alter";
	private String createLabel = "Create";
	private String dropLabel = "Drop";
	private String grantRevokeLabel = "Grant/Revoke";
	private String labelCommentLabel = "Label and Comment";
	private String commandLabel = "Command";
	private String impactAnalysisLabel = "Impact Analysis";
	private String exportLabel = "Export";
	private String importLabel = "Import";
	private String loadLabel = "Load";
	private String reorgLabel = "Reorg";
	
	public SqlActionFlags( byte[] data ) {
		this.enabled = readFlag( data, ConnectionModelKind.ACTION_ENABLED );

		// ACTION_ENABLED gates every other read: when it is off no action bit is examined, so
		// every getXxxAllowed returns false even if its own bit is set.
		if( this.enabled ) {
		
			this.updateAllowed = readFlag( data , ConnectionModelKind.UPDATE_ALLOWED );
			this.deleteAllowed = readFlag( data , ConnectionModelKind.DELETE_ALLOWED );
			this.insertAllowed = readFlag( data , ConnectionModelKind.INSERT_ALLOWED );
	
			this.alterAllowed = readFlag( data , ConnectionModelKind.ALTER_ALLOWED );
			this.createAllowed = readFlag( data , ConnectionModelKind.CREATE_ALLOWED );
			this.dropAllowed = readFlag( data , ConnectionModelKind.DROP_ALLOWED );
			this.grantRevokeAllowed = readFlag( data , ConnectionModelKind.GRANT_REVOKE_ALLOWED );
			this.labelCommentAllowed = readFlag( data , ConnectionModelKind.LABEL_COMMENT_ALLOWED );
	
			this.reorgAllowed = readFlag( data , ConnectionModelKind.REORG_ALLOWED );
	
			this.commandAllowed = readFlag( data , ConnectionModelKind.COMMAND_ALLOWED );
			this.impactAnalysisAllowed = readFlag( data , ConnectionModelKind.IMPACT_ANALYSIS_ALLOWED );
	
			this.exportAllowed = readFlag( data , ConnectionModelKind.EXPORT_ALLOWED );
			this.importAllowed = readFlag( data , ConnectionModelKind.IMPORT_ALLOWED );
			this.loadAllowed = readFlag( data , ConnectionModelKind.LOAD_ALLOWED );
		}
	}
	
	public boolean getEnabled() {
		return this.enabled;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * The popup menu check under the name ShowDataPane uses; see isActionAllowed.
	 */
	public boolean isMenuEnabled(String menuLabel) {
		return isActionAllowed(menuLabel);
	}

	public boolean getUpdateAllowed() {
		return this.updateAllowed;
	}

	public boolean getDeleteAllowed() {
		return this.deleteAllowed;
	}

	public boolean getInsertAllowed() {
		return this.insertAllowed;
	}

	public boolean getAlterAllowed() {
		return this.alterAllowed;
	}

	public boolean getCreateAllowed() {
		return this.createAllowed;
	}

	public boolean getDropAllowed() {
		return this.dropAllowed;
	}

	public boolean getGrantRevokeAllowed() {
		return this.grantRevokeAllowed;
	}

	public boolean getLabelCommentAllowed() {
		return this.labelCommentAllowed;
	}

	public boolean getCommandAllowed() {
		return this.commandAllowed;
	}

	public boolean getImpactAnalysisAllowed() {
		return this.impactAnalysisAllowed;
	}

	public boolean getExportAllowed() {
		return this.exportAllowed;
	}

	public boolean getImportAllowed() {
		return this.importAllowed;
	}

	public boolean getLoadAllowed() {
		return this.loadAllowed;
	}

	public boolean getReorgAllowed() {
		return this.reorgAllowed;
	}
	
	/**
	 * Stores the current impactAnalysisAllowed in lastImpactAnalysis as well as returning it;
	 * isActionAllowed calls this method for the Command label, so that check has this side effect.
	 */
	public boolean refreshImpactAnalysis() {
		this.lastImpactAnalysis = this.impactAnalysisAllowed;
		return this.impactAnalysisAllowed;
	}
	
	// labels that match none of the known actions are allowed
	public boolean isActionAllowed( String menu_label) {
		// Starts as true, so a null label, or one that matches no label field, is allowed; for
		// example 'Refresh' returns true even when ACTION_ENABLED is off.
		boolean isAllowed = true;
		if ( menu_label != null ) {
			// Branches are tested in order and the first match wins; each recognised label yields
			// one stored boolean, so with ACTION_ENABLED off every recognised label, for example
			// 'Reorg', yields false.
			if ( menu_label.equals( this.skewCheckLabel ) ) {
				isAllowed = getUpdateAllowed();
			} else if ( menu_label.equals( this.runstatsLabel ) | menu_label.equals( this.updateRunstatsLabel )) {
				isAllowed = getGrantRevokeAllowed();
			} else if ( menu_label.equals( this.ddlGenerateLabel ) ) {
				isAllowed = getLabelCommentAllowed();
			} else if ( menu_label.equals( this.alterLabel ) ) {
				isAllowed = getCommandAllowed();
			} else if ( menu_label.equals( this.createLabel ) ) {
				isAllowed = getImpactAnalysisAllowed();
			} else if ( menu_label.equals( this.dropLabel ) ) {
				isAllowed = getExportAllowed();
			} else if ( menu_label.equals( this.grantRevokeLabel ) ) {
				isAllowed = getImportAllowed();
			} else if ( menu_label.equals( this.labelCommentLabel ) ) {
				isAllowed = getLoadAllowed();
			} else if ( menu_label.equals( this.updateLabel ) | menu_label.equals( this.deleteLabel ) | menu_label.equals( this.insertLabel )) {
				isAllowed = getCreateAllowed();
			} else if ( menu_label.equals( this.impactAnalysisLabel ) ) {
				isAllowed = getReorgAllowed();
			} else if ( menu_label.equals( this.exportLabel ) ) {
				isAllowed = getDeleteAllowed();
			} else if ( menu_label.equals( this.importLabel ) ) {
				isAllowed = getInsertAllowed();
			} else if ( menu_label.equals( this.loadLabel ) ) {
				isAllowed = getAlterAllowed();
			} else if ( menu_label.equals( this.reorgLabel  ) ) {
				isAllowed = getDropAllowed();
			} else if ( menu_label.equals( this.commandLabel  ) ) {
				// Command is the only label whose check goes through refreshImpactAnalysis rather
				// than a plain getter.
				isAllowed = refreshImpactAnalysis();
			}
		}
		return isAllowed;
	}

}
