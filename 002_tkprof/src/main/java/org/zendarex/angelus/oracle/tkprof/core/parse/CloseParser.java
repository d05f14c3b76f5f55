/*
 * Turns a single CLOSE line into a CLOSEResult and adds it to the snapshot; lines that do not
 * match the CLOSE pattern are ignored. A number that fails to parse makes parse add the exception
 * to the snapshot instead, and the half-filled result is dropped.
 */
package org.zendarex.angelus.oracle.tkprof.core.parse;

import org.zendarex.angelus.oracle.tkprof.resullt.CLOSEResult;
import org.zendarex.angelus.oracle.tkprof.resullt.TkprofResult;

public class CloseParser extends ParserBase
{

    public static void parse(String line, TkprofResult snapshot) throws Exception
    {
        if (isSection(line, GENERAL_SEC_CLOSE))
        {
            CLOSEResult result = new CLOSEResult();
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

    private static void parseFields(String line, CLOSEResult result)
    {
        // "CLOSE #3:c=0,e=5,dep=0,type=0,tim=123" splits on commas, colons and spaces into
        // "CLOSE", "#3", then one key=value token per field.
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
                String[] fields = keyValue.split("=");
                if (fields.length > 1)
                {
                    if (fields[0].compareTo("c") == 0)
                    {
                        // c and e are read as long, dep and type as int; text that is not a
                        // decimal number, or is too large for its type, throws
                        // NumberFormatException.
                        result.setCpuTime(Long.parseLong(fields[1]));
                    }
                    else if (fields[0].compareTo("e") == 0)
                    {
                        result.setElapsedTime(Long.parseLong(fields[1]));
                    }
                    else if (fields[0].compareTo("dep") == 0)
                    {
                        result.setRecursiveCallDepth(Integer.parseInt(fields[1]));
                    }
                    else if (fields[0].compareTo("type") == 0)
                    {
                        result.setType(Integer.parseInt(fields[1]));
                    }
                    else if (fields[0].compareTo("tim") == 0)
                    {
                        // tim is kept as text, so it is never parsed as a number.
                        result.setTime(fields[1]);
                    }
                }
            }
        }
    }
}
