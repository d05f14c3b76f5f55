/*
 * Static predicates that test a whole line against the BaseInterface patterns with String.matches;
 * the record parsers extend this class to reach them, and the protected constructor limits
 * construction to its package and subclasses.
 */
package org.zendarex.angelus.oracle.tkprof.core.parse;

import org.zendarex.angelus.oracle.tkprof.core.BaseInterface;

public class ParserBase implements BaseInterface
{
    protected ParserBase()
    {}

    protected static boolean isError(String line)
    {
        boolean is = false;
        if (line.matches(GENERAL_ERROR))
        {
            is = true;
        }
        return is;
    }

    protected static boolean isErrorSizeOver(String line)
    {
        boolean is = false;
        if (line.matches(GENERAL_ERROR_SIZE))
        {
            is = true;
        }
        return is;
    }

    protected static boolean isErrorFileNotFound(String line)
    {
        boolean is = false;
        if (line.matches(GENERAL_ERROR_FILE_NOT_FOUND))
        {
            is = true;
        }
        return is;
    }

    /**
     * The general form each parser uses, with a pattern constant or an inline regex such as the
     * Bind#n one.
     */
    protected static boolean isSection(String line, String regexCondition)
    {
        return line.matches(regexCondition);
    }

    protected static boolean isSeparator(String line)
    {
        boolean is = false;
        // Only a line made wholly of '=' counts; trailing spaces or a blank line make it false.
        if (line.matches(GENERAL_SEPARATOR))
        {
            is = true;
        }
        return is;
    }

    protected static boolean isIdentifier(String line)
    {
        boolean is = false;
        if (line.matches(GENERAL_IDENTIFIER))
        {
            is = true;
        }
        return is;
    }
}
