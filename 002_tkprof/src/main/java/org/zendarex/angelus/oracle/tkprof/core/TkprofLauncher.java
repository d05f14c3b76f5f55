package org.zendarex.angelus.oracle.tkprof.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;

import org.zendarex.angelus.oracle.tkprof.resullt.TkprofResult;
import org.zendarex.develop.framework.util.FileUtils;

/**
 * Command-line entry point. Parses one trace file, then prints or writes its report and the
 * elapsed times.
 */
public class TkprofLauncher
{

    /**
     * Option names are matched case-insensitively and in any order. Without -in, the usage text is
     * printed and the JVM exits with status 1.
     */
    public static void run(String[] args)
    {
        String inFile = null;
        String outFile = null;
        boolean display = false;
        for (int i = 0; i < args.length; i++)
        {
            if (args[i].equalsIgnoreCase("-in"))
            {
                inFile = args[++i];
            }
            else if (args[i].equalsIgnoreCase("-out"))
            {
                outFile = args[++i];
            }
            else if (args[i].equalsIgnoreCase("-display"))
            {
                display = true;
            }
        }
        if (args.length == 0 || inFile == null)
        {
            System.err.println("usage: Launch [mandatory] [arguments]");
            System.err.println("       -------------- Mandatory --------------");
            System.err.println("       -in       [trace source file]");
            System.err.println("       -out      [output file]");
            System.err.println("       -display  : display result");
            System.err.println("       ---------- Arguments(Optional) --------");
            System.err.println("       [arguments]");
            System.exit(1);
        }
        long startTime = 0;
        long endTime = 0;
        TkprofResult trace = null;

        System.setProperty(ExternalCharsetConstants.PARAM_DB2PD_FILE_CHARSET, "utf-8");

        startTime = System.currentTimeMillis();
        try
        {
            // A parse failure is only printed. trace stays null, no report is produced, and the
            // timings are still printed.
            trace = parseTrace(inFile);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        endTime = System.currentTimeMillis();
        if (trace != null)
        {
            // The report is built from what accumulate() returns here.
            String rpt = trace.getReportText(trace.accumulate());
            if (outFile != null)
            {
                writeReport(rpt, outFile);
            }
            if (display)
            {
                System.out.println(rpt);
            }
        }
        long appEndTime = System.currentTimeMillis();
        System.out.println("Parse   ELAPSED(ms):" + (endTime - startTime));
        System.out.println("Display ELAPSED(ms):" + (appEndTime - endTime));
        System.out.println("ALL     ELAPSED(ms):" + (appEndTime - startTime));
    }

    /**
     * One pass (a second would add every call to the same trace again): it looks up the charset
     * through FileUtils and opens a fresh stream. The finally block closes that stream even when
     * parsing throws.
     */
    private static TkprofResult parseTrace(String filePath)
    {
        TkprofResult trace = null;
        File file = new File(filePath);
        String charset = null;
        InputStream is = null;
        for (int i = 0; i < 1; i++)
        {
            try
            {
                charset = FileUtils.getCharset(file);
                is = new FileInputStream(file);
                trace = TkprofParser.parse(is, charset, trace);
                trace.accumulate();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                try
                {
                    if (is != null)
                    {
                        is.close();
                    }
                }
                catch (Exception e)
                {}
            }
        }
        return trace;
    }

    /**
     * The file is not plain text: it holds an object-stream header, then writeUTF records (a
     * two-byte length, then modified UTF-8): one, or several in a row when the report is over 65535
     * encoded bytes. Read them back with ObjectInputStream.readUTF until the stream ends.
     */
    private static void writeReport(String rpt, String filePath)
    {
        File temp = new File(filePath);
        ObjectOutputStream ooStream = null;
        try
        {
            ooStream = new ObjectOutputStream(new FileOutputStream(temp));
            // writeUTF takes at most 65535 bytes of modified UTF-8 (1 byte a char for 1..0x7F, 2 up
            // to 0x7FF and for 0, else 3), so the report is cut where the next char would pass that.
            int start = 0;
            int bytes = 0;
            for (int i = 0; i < rpt.length(); i++)
            {
                char c = rpt.charAt(i);
                int n = (c >= 0x0001 && c <= 0x007F) ? 1 : (c <= 0x07FF ? 2 : 3);
                if (bytes + n > 65535)
                {
                    ooStream.writeUTF(rpt.substring(start, i));
                    start = i;
                    bytes = 0;
                }
                bytes += n;
            }
            ooStream.writeUTF(rpt.substring(start));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                if (ooStream != null)
                {
                    ooStream.close();
                }
            }
            catch (Exception e)
            {}
        }
    }
}
