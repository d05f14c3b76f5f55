/*
 * Turns an EXEC line into an EXECResult carrying the cursor id and the call's counters, then adds
 * it to the snapshot. parse is the entry point and ignores lines that are not EXEC lines;
 * parseFields does the splitting and throws when a number is malformed, in which case parse
 * records the exception in the snapshot rather than the result.
 */
package org.zendarex.angelus.oracle.tkprof.core.parse;

import org.zendarex.angelus.oracle.tkprof.resullt.EXECResult;
import org.zendarex.angelus.oracle.tkprof.resullt.TkprofResult;

public class ExecParser extends ParserBase
{

    public static void parse(String line, TkprofResult snapshot) throws Exception
    {
        if (isSection(line, GENERAL_SEC_EXEC))
        {
            EXECResult result = new EXECResult();
            try
            {
                parseFields(line, result);
                snapshot.add(result);
            }
            catch (Exception ex)
            {
                snapshot.add(ex);
                ex.printStackTrace();
            }
        }
    }

    /* ---------------------------------------------------------------------- */
    /* private method                                                         */
    /* ---------------------------------------------------------------------- */
    private static void parseFields(String line, EXECResult result)
    {
        // "EXEC #5:c=10,e=12,p=0,cr=3" becomes "EXEC", "#5", "c=10", "e=12", "p=0", "cr=3"; the
        // keyword token has neither '#' nor '=' and is skipped.
        String[] linePart = line.split("[,: ]+");
        for (int i = 0; i < linePart.length; i++)
        {
            String keyValue = linePart[i];
            if (keyValue.matches("#[0-9]+"))
            {
                result.setCursorId(keyValue);
            }
            else if (keyValue.indexOf("=") >= 0)
            {
                // Keys are matched exactly and case-sensitively; a key not listed here, or a token
                // with nothing after '=', leaves the result unchanged.
                String[] fields = keyValue.split("=");
                if (fields.length > 1)
                {
                    if (fields[0].compareTo("c") == 0)
                    {
                        // Counters use Long.parseLong, so "c=10" yields 10 while "c=1.5" throws,
                        // and the whole line is replaced in the snapshot by the exception.
                        result.setCpuTime(Long.parseLong(fields[1]));
                    }
                    else if (fields[0].compareTo("e") == 0)
                    {
                        result.setElapsedTime(Long.parseLong(fields[1]));
                    }
                    else if (fields[0].compareTo("p") == 0)
                    {
                        result.setPhysicalBlockReads(Long.parseLong(fields[1]));
                    }
                    else if (fields[0].compareTo("cr") == 0)
                    {
                        result.setConsistentBlockReads(Long.parseLong(fields[1]));
                    }
                    else if (fields[0].compareTo("cu") == 0)
                    {
                        result.setCurrentBlockCount(Long.parseLong(fields[1]));
                    }
                    else if (fields[0].compareTo("mis") == 0)
                    {
                        // mis, dep and og are ints; a value beyond the int range throws even
                        // though it would fit in a long.
                        result.setParseStatus(Integer.parseInt(fields[1]));
                    }
                    else if (fields[0].compareTo("r") == 0)
                    {
                        result.setRowCount(Long.parseLong(fields[1]));
                    }
                    else if (fields[0].compareTo("dep") == 0)
                    {
                        result.setRecursiveCallDepth(Integer.parseInt(fields[1]));
                    }
                    else if (fields[0].compareTo("og") == 0)
                    {
                        result.setOptimizerGoal(Integer.parseInt(fields[1]));
                    }
                    else if (fields[0].compareTo("tim") == 0)
                    {
                        // tim stays a string, so large timestamps cannot overflow here.
                        result.setTime(fields[1]);
                    }
                }
            }
        }
    }
}
