/*
 * Turns a FETCH line into a FETCHResult with the same keys ExecParser reads, then adds it to the
 * snapshot. Lines that fail the FETCH pattern are skipped without a trace; if any numeric field
 * fails to parse, parse adds the exception to the snapshot, prints its stack trace and drops the
 * partly filled result.
 */
package org.zendarex.angelus.oracle.tkprof.core.parse;

import org.zendarex.angelus.oracle.tkprof.resullt.FETCHResult;
import org.zendarex.angelus.oracle.tkprof.resullt.TkprofResult;

public class FetchParser extends ParserBase
{

    public static void parse(String line, TkprofResult snapshot) throws Exception
    {
        if (isSection(line, GENERAL_SEC_FETCH))
        {
            FETCHResult result = new FETCHResult();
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
    private static void parseFields(String line, FETCHResult result)
    {
        // "FETCH #4:c=0,e=8,p=1,cr=4,cu=0,mis=0,r=10" splits into the keyword, "#4" and one
        // key=value token per field.
        String[] linePart = line.split("[,: ]+");
        for (int i = 0; i < linePart.length; i++)
        {
            String keyValue = linePart[i];
            // Only a token of '#' plus digits is taken as the cursor id, stored with the '#' kept.
            if (keyValue.matches("#[0-9]+"))
            {
                result.setCursorId(keyValue);
            }
            else if (keyValue.indexOf("=") >= 0)
            {
                // "r=10" splits into "r" and "10"; "r=" yields one field and is ignored, like any
                // key missing from this chain.
                String[] fields = keyValue.split("=");
                if (fields.length > 1)
                {
                    if (fields[0].compareTo("c") == 0)
                    {
                        // c, e, p, cr, cu and r are read as long; text such as "1e3" throws
                        // NumberFormatException out of parseFields.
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
                        // mis, dep and og go through Integer.parseInt and throw on values above
                        // the int range.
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
                        // tim is stored as text without any numeric check.
                        result.setTime(fields[1]);
                    }
                }
            }
        }
    }

}
