/*
 * Reads one bind section of the trace into a BINDSResult tree: a parent for the BINDS header
 * holding the cursor id, and one child per Bind#n entry holding its attributes and value.
 * parseBinds starts with the line the caller already read, consumes the following lines from the
 * same reader, and adds the parent to the trace once the section ends. parseBindLine fills
 * whichever child the latest Bind#n line created.
 */
package org.zendarex.angelus.oracle.tkprof.core.parse;

import java.io.BufferedReader;

import org.zendarex.angelus.oracle.tkprof.core.interfaces.BINDConst;
import org.zendarex.angelus.oracle.tkprof.resullt.BINDSResult;
import org.zendarex.angelus.oracle.tkprof.resullt.TkprofResult;
import org.zendarex.develop.framework.util.Utils;

public class BindsParser extends ParserBase implements BINDConst
{

    /**
     * Returns the first unindented line after the section so the caller can still handle it, since
     * the reader has already consumed it; returns null when the reader runs out. The parent is
     * added even if no entry was found.
     */
    public static String parseBinds(BufferedReader reader, String line, TkprofResult trace) throws Exception
    {
        String pushbackLine = null;
        BINDSResult binds = new BINDSResult();
        BINDSResult bind = null;
        do
        {
            // skip empty line
            if (line.trim().length() > 0)
            {
                if (isSection(line, GENERAL_SEC_BINDS))
                {
                    // BINDS #2:
                    String[] secTexts = line.split("[: ]+");
                    for (int j = 0; j < secTexts.length; j++)
                    {
                        String bindNoPart = secTexts[j];
                        if (bindNoPart.matches("#[0-9]+"))
                        {
                            binds.setCursorId(bindNoPart);
                        }
                    }
                }
                else if (!line.startsWith(" "))
                {
                    // Any unindented line starts the next record, so the section ends here.
                    pushbackLine = line;
                    break;
                }
                else if (isSeparator(line))
                {
                    pushbackLine = null;
                    break;
                }
                else
                {
                    // start of a single bind entry
                    if (isSection(line, "[ ]+Bind#[0-9]+.*"))
                    {
                        // Each child copies the cursor id read from the header, so the header must
                        // come before its entries.
                        bind = new BINDSResult();
                        bind.setCursorId(binds.getCursorId());
                        binds.addChild(bind);
                        // " Bind#0" splits into " Bind" and "0", giving argno 0; -1 is the
                        // fallback handed to getIntValue.
                        String[] parts = line.split("#");
                        if (parts.length >= 2)
                        {
                            bind.setArgno(Utils.getIntValue(parts[1], -1));
                        }
                    }
                    else
                    {
                        // Attribute and value lines go to the child made by the latest Bind#n
                        // line, so they are expected only after one.
                        parseBindLine(line, bind);
                    }
                }
            }
        } while ((line = reader.readLine()) != null);
        trace.add(binds);
        return pushbackLine;
    }

    /* ---------------------------------------------------------------------- */
    /* private method                                                         */
    /* ---------------------------------------------------------------------- */
    private static void parseBindLine(String line, BINDSResult bind)
    {
        String[] linePart = line.split("[ ]+");
        // Value lines split only at the first '=', so "  value=a=b" keeps "a=b"; surrounding
        // spaces are trimmed.
        if (line.matches("[ ]+value[ ]*=[ ]*.*"))
        {
            String[] parts = line.split("=", 2);
            if (parts.length > 1)
            {
                bind.setValue(parts[1].trim());
            }
        }
        else
        {
            for (int i = 0; i < linePart.length; i++)
            {
                String keyValue = linePart[i];
                if (keyValue.indexOf("=") >= 0)
                {
                    // Tokens such as "mxl=32(30)" keep the text after '=' as a string; a token
                    // like "pre=" splits into one field and is skipped, as is any unrecognised
                    // key.
                    String[] fields = keyValue.split("=");
                    if (fields.length > 1)
                    {
                        if (fields[0].compareTo("oacdty") == 0)
                        {
                            bind.setOacdty(fields[1]);
                        }
                        else if (fields[0].compareTo("mxl") == 0)
                        {
                            bind.setMxl(fields[1]);
                        }
                        else if (fields[0].compareTo("mxlc") == 0)
                        {
                            bind.setMxlc(fields[1]);
                        }
                        else if (fields[0].compareTo("mal") == 0)
                        {
                            bind.setMal(fields[1]);
                        }
                        else if (fields[0].compareTo("scl") == 0)
                        {
                            bind.setScl(fields[1]);
                        }
                        else if (fields[0].compareTo("pre") == 0)
                        {
                            bind.setPre(fields[1]);
                        }
                        else if (fields[0].compareTo("oacflg") == 0)
                        {
                            bind.setOacflg(fields[1]);
                        }
                        else if (fields[0].compareTo("fl2") == 0)
                        {
                            bind.setFl2(fields[1]);
                        }
                        else if (fields[0].compareTo("frm") == 0)
                        {
                            bind.setFrm(fields[1]);
                        }
                        else if (fields[0].compareTo("csi") == 0)
                        {
                            bind.setCsi(fields[1]);
                        }
                        else if (fields[0].compareTo("siz") == 0)
                        {
                            bind.setSiz(fields[1]);
                        }
                        else if (fields[0].compareTo("off") == 0)
                        {
                            bind.setOff(fields[1]);
                        }
                    }
                }
            }
        }
    }

}
