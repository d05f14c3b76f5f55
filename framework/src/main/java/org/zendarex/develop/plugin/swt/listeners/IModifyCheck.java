/*
 * BaseCTabFolderMenuListener asks before closing a tab whose control is dirty.
 */
package org.zendarex.develop.plugin.swt.listeners;

/**
 * A part whose content can be modified and not yet saved.
 */
public interface IModifyCheck {

	boolean isDirty();

	/** Marks the content as saved. */
	void resetDirty();
}
