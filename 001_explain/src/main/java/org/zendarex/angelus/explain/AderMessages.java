/*
 * Exposes twelve message texts, ADER0001 to ADER0012, as static strings, each looked up once
 * through NlsMessages.getMessage when this class is first initialized.
 */
package org.zendarex.angelus.explain;

/**
 * 
 *	Holds the ADER messages.
 *	This class is wrapper of NlsMessages!
 */
public class AderMessages {
	/**
	 * A key with no text in the loaded sheet yields an empty string rather than null, and later
	 * changes to the message table do not update these fields.
	 */
	public static String ader0001Message = NlsMessages.getMessage("ADER0001");
	public static String ader0002Message = NlsMessages.getMessage("ADER0002");
	public static String ader0003Message = NlsMessages.getMessage("ADER0003");
	public static String ader0004Message = NlsMessages.getMessage("ADER0004");
	public static String ader0005Message = NlsMessages.getMessage("ADER0005");
	public static String ader0006Message = NlsMessages.getMessage("ADER0006");
	public static String ader0007Message = NlsMessages.getMessage("ADER0007");
	public static String ader0008Message = NlsMessages.getMessage("ADER0008");
	public static String ader0009Message = NlsMessages.getMessage("ADER0009");
	public static String ader0010Message = NlsMessages.getMessage("ADER0010");
	public static String ader0011Message = NlsMessages.getMessage("ADER0011");
	public static String ader0012Message = NlsMessages.getMessage("ADER0012");
}
