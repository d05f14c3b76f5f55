/*
 * Reads a serialized String array from a parameter file named by an -args run argument, deletes
 * that file, and turns the array into one catalog, explain or runner request sent through the
 * matching transaction class. run walks the run arguments and getArgString loads the file.
 * parseArgs then picks the mode from element 0 and checks the element count, and parseCommonArgs
 * fills the connection fields from elements 1 to 6. The mode method reads the remaining elements
 * from index 7 and builds the request. The fields carry parsed values between these calls, so
 * parseCommonArgs must run before any execute method, and values left by an earlier -args file in
 * the same run stay until overwritten.
 */
package org.zendarex.angelus.product.workbench.run;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Timestamp;
import java.util.HashMap;

import org.zendarex.angelus.product.Activator;
import org.zendarex.angelus.product.listener.transactions.InterfaceCatalogTran;
import org.zendarex.angelus.product.listener.transactions.InterfaceExplainTran;
import org.zendarex.angelus.product.listener.transactions.InterfaceRunnerTran;
import org.zendarex.develop.plugin.log.RuntimeLog;
import org.zendarex.develop.plugin.utils.TimestampUtils;
import org.zendarex.product.interfaces.angelus.datas.DSIRQ_ANGELUS_CATALOG_DATA;
import org.zendarex.product.interfaces.angelus.datas.DSIRQ_ANGELUS_EXPLAIN_DATA;
import org.zendarex.product.interfaces.angelus.datas.DSIRQ_ANGELUS_RUNNER_DATA;

public class ProcessingRunParameters
    implements Runnable {
  private String ipAddress     = null;
  private int port             = 0;
  private String dbName        = null;

  // InterfaceCatalogTran
  private String catalogId     = null;
  // key:value
  private HashMap paramMap     = new HashMap();


  // InterfaceExplainTran, InterfaceRunnerTran
  private String sqlId         = null;
  /**
   * Set by -dynamic for explain, or as the second value after -sqlid for runner.
   */
  private String sqlText       = null;

  // InterfaceExplainTran
  private String pkgSchema     = null;
  /**
   * Set together with pkgSchema by the two values following -static.
   */
  private String pkgName       = null;

  // Run Args
  private String[] runArgs     = null;

  private RuntimeLog runtimeLog = null;

  /**
   * 실행 인자로 생성
   * @param args 실행 인자
   */
  public ProcessingRunParameters(String[] args) {
    super();
    this.runtimeLog = new RuntimeLog(Activator.getDefault(), "org.zendarex.angelus.product");
    this.runArgs = args;
  }

  /**
   * Returns null when the file is missing, cannot be read, or holds something other than a String
   * array. Once the file exists it is deleted in the finally block whether reading succeeded or
   * not, so each parameter file is consumed only once.
   */
  private String[] getArgString(final String filename) {
    String[] args = null;
    File file = new File(filename);
    if(file.exists()) {
      ObjectInputStream iStream = null;
      try {
        iStream = new ObjectInputStream(new FileInputStream(file));
        // Args String[]
        Object object = iStream.readObject();
        if(object instanceof String[]) {
          args = (String[]) object;
        }
      } catch(IOException e) {
        this.runtimeLog.logError(e);
        e.printStackTrace();
      } catch(ClassNotFoundException e) {
        this.runtimeLog.logError(e);
        e.printStackTrace();
      } finally {
        if(iStream != null) {
          try {
            iStream.close();
          } catch(IOException e) {
            e.printStackTrace();
          }
        }
        file.delete();
      }
    }

    return args;
  }

  public void run() {
    // Each -args consumes the next element as the file path, and the ++i in the check also keeps
    // that path from being examined as a flag; several -args pairs are processed in turn.
    for(int i = 0; i < this.runArgs.length; i++) {
      this.runtimeLog.logInfo("runArgs[" + i + "] : [" + this.runArgs[i] + "]");
      if(this.runArgs[i].equalsIgnoreCase("-args")) {
        if(this.runArgs.length > ++i) {
          String[] args = getArgString(this.runArgs[i]);
          if(args != null && args.length > 0) {
            parseArgs(args);
          }
        } else {
          this.runtimeLog.logInfo("Run Args abnormal. -args [paramFile]. paramFile was not set. ignore run parameters.");
        }
      }
    }
  }

  /**
   * Counts are the 7 common elements plus the mode's own flags: catalog needs exactly 11 (two
   * flags with one value each), explain 9 to 12, runner 8 to 10. A count outside the range is
   * dropped without a log entry.
   */
  private void parseArgs(String[] args) {
    if(args[0].equalsIgnoreCase("-catalog")) {
      if(args.length == 11) {
        if(parseCommonArgs(args)) {
          catalogExecute(args);
        } else {
          this.runtimeLog.logInfo("parseCommonArgs error.");
        }
      }
    } else if(args[0].equalsIgnoreCase("-explain")) {
      if(args.length >= 9 && args.length <= 12) {
        if(parseCommonArgs(args)) {
          this.runtimeLog.logInfo("explainExecute...");
          explainExecute(args);
        } else {
          this.runtimeLog.logInfo("parseCommonArgs error.");
        }
      }
    } else if(args[0].equalsIgnoreCase("-runner")) {
      if(args.length >= 8 && args.length <= 10) {
        if(parseCommonArgs(args)) {
          runnerExecute(args);
        } else {
          this.runtimeLog.logInfo("parseCommonArgs error.");
        }
      }
    } else {
      this.runtimeLog.logInfo("Unknown args[0]." + args[0]);
    }
  }

  /**
   * Expects three flag/value pairs at indices 1 to 6 in any order, each flag taking the next
   * element through ++i. For {-runner, -ip, h, -port, 50000, -db, D, ...} i visits 1, 3 and 5 and
   * sets host h, port 50000 and database D. An unrecognized flag or a non-numeric port returns
   * false, and then no request is sent.
   */
  private boolean parseCommonArgs(final String[] args) {
    boolean rtn = true;
    for(int i = 1; i <= 6; i++) {
      if(args[i].equalsIgnoreCase("-ip")) {
        this.ipAddress = args[++i];
      } else if(args[i].equalsIgnoreCase("-port")) {
        try {
          this.port = Integer.valueOf(args[++i]);
        } catch(Exception e) {
          this.runtimeLog.logError("parseCommon port parse error. [" + args[i] + "]", e);
          rtn = false;
          break;
        }
      } else if(args[i].equalsIgnoreCase("-db")) {
        this.dbName = args[++i];
      } else {
        rtn = false;
        break;
      }
    }

    return rtn;
  }

  private void catalogExecute(final String[] args) {
    // Parsing stops at the first unknown flag and returns without sending a request.
    for(int i = 7; i < args.length; i++) {
      if(args[i].equalsIgnoreCase("-catalogid")) {
        this.catalogId = args[++i];
      } else if(args[i].equalsIgnoreCase("-params")) {
        String params = args[++i];
        // -params key1=value1,key2=value2
        try {
          // Splitting on runs of commas, then on runs of equal signs, turns "a=1,,b=2" into a→1
          // and b→2. A pair without '=' makes element[1] throw, which is caught and logged, and no
          // request is sent. A repeated key replaces the earlier value in the shared map.
          String[] param = params.split("[,]+");
          for(int j = 0; j < param.length; j++) {
            String[] element = param[j].split("[=]+");
            this.paramMap.put(element[0], element[1]);
          }
        } catch(Exception e) {
          this.runtimeLog.logError("catalogExecute error.", e);
          return;
        }
      } else {
        this.runtimeLog.logInfo("Unknown catalogExecute args." + args[i]);
        return;
      }
    }

    DSIRQ_ANGELUS_CATALOG_DATA reqData = new DSIRQ_ANGELUS_CATALOG_DATA();
    reqData.setIPAddress(this.ipAddress);
    reqData.setPort(this.port);
    reqData.setDatabaseName(this.dbName);
    reqData.setCatalogId(this.catalogId);
    reqData.setParamMap(this.paramMap);

    // The request is built from fields, so any value this file did not set keeps its earlier or
    // default value.
    InterfaceCatalogTran tran = new InterfaceCatalogTran();
    tran.execute(reqData);
  }

  private void explainExecute(final String[] args) {
    Timestamp timestamp = null;
    for(int i = 7; i < args.length; i++) {
      if(args[i].equalsIgnoreCase("-sqlid")) {
        this.sqlId = args[++i];
      } else if(args[i].equalsIgnoreCase("-dynamic")) {
        this.sqlText = args[++i];
      } else if(args[i].equalsIgnoreCase("-timestamp")) {
        // The timestamp is a local, so the request carries null unless this call supplied
        // -timestamp.
        timestamp = TimestampUtils.getTimestamp(args[++i]);
      } else if(args[i].equalsIgnoreCase("-static")) {
        this.pkgSchema = args[++i];
        this.pkgName = args[++i];
      } else {
        this.runtimeLog.logInfo("Unknown explainExecute args." + args[i]);
        return;
      }
    }

    DSIRQ_ANGELUS_EXPLAIN_DATA reqData = new DSIRQ_ANGELUS_EXPLAIN_DATA();
    reqData.setIPAddress(this.ipAddress);
    reqData.setPort(this.port);
    reqData.setDatabaseName(this.dbName);
    reqData.setSqlId(this.sqlId);
    reqData.setSqlText(this.sqlText);
    reqData.setPkgSchema(this.pkgSchema);
    reqData.setPkgName(this.pkgName);
    reqData.setTimestamp(timestamp);

    InterfaceExplainTran tran = new InterfaceExplainTran();
    tran.execute(reqData);
  }

  private void runnerExecute(final String[] args) {
    for(int i = 7; i < args.length; i++) {
      if(args[i].equalsIgnoreCase("-sqlid")) {
        // For the runner, -sqlid is followed by two values, the SQL id and then the SQL text,
        // which gives 7 + 3 = 10 elements in the full form.
        this.sqlId = args[++i];

        this.sqlText = args[++i];
      } else {
        this.runtimeLog.logInfo("Unknown runnerExecute args." + args[i]);
        return;
      }
    }

    DSIRQ_ANGELUS_RUNNER_DATA reqData = new DSIRQ_ANGELUS_RUNNER_DATA();
    reqData.setIPAddress(this.ipAddress);
    reqData.setPort(this.port);
    reqData.setDatabaseName(this.dbName);
    reqData.setSqlId(this.sqlId);
    reqData.setSqlText(this.sqlText);

    InterfaceRunnerTran tran = new InterfaceRunnerTran();
    tran.execute(reqData);
  }

}
