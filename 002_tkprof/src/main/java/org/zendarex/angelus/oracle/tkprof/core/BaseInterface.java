/*
 * Regex patterns for recognising trace record lines; since ParserBase tests them with
 * String.matches, each must cover the whole line, so a keyword, one or more spaces, '#' and digits
 * must open a call line, e.g. "FETCH #4:c=0".
 */
package org.zendarex.angelus.oracle.tkprof.core;

public interface BaseInterface
{
    // 1.General ----------------------------------------
    final static String GENERAL_SEC_PARSING = "PARSING[ ]+IN[ ]+CURSOR[ ]+#[0-9]+[ ]+.*";
    final static String GENERAL_SEC_EXEC = "EXEC[ ]+#[0-9]+[ ]*:[ ]*.*";
    final static String GENERAL_SEC_PARSE = "PARSE[ ]+#[0-9]+[ ]*:[ ]*.*";
    final static String GENERAL_SEC_FETCH = "FETCH[ ]+#[0-9]+[ ]*:[ ]*.*";
    final static String GENERAL_SEC_BINDS = "BINDS[ ]+#[0-9]+[ ]*:[ ]*.*";
    final static String GENERAL_SEC_WAIT = "WAIT[ ]+#[0-9]+[ ]*:[ ]*.*";
    final static String GENERAL_SEC_STAT = "STAT[ ]+#[0-9]+[ ]+.*";
    final static String GENERAL_SEC_CLOSE = "CLOSE[ ]+#[0-9]+[ ]*:[ ]*.*";
    final static String GENERAL_SEC_XCTEND = "XCTEND[ ]+.*";

    final static String GENERAL_ERROR = "\\*\\*\\*[ ]+ERROR[ ]+(SIZE|FILE NOT FOUND)[ ]+.*";
    final static String GENERAL_ERROR_SIZE = "\\*\\*\\*[ ]+ERROR[ ]+SIZE[ ]+.*";
    final static String GENERAL_ERROR_FILE_NOT_FOUND = "\\*\\*\\*[ ]+ERROR[ ]+FILE[ ]+NOT[ ]+FOUND[ ]+.*";
    final static String GENERAL_SEPARATOR = "[=]+";
    /**
     * Any line beginning with three asterisks and a space fits this, the error lines included, so
     * it cannot tell them apart on its own.
     */
    final static String GENERAL_IDENTIFIER = "\\*\\*\\*[ ]+.*";
    final static String SEC_STMT_EOS = "END[ ]+OF[ ]+STMT.*";
}
