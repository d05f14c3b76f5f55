/*
 * Keeps a per-connection assist model filled with database object metadata by running a daemon
 * thread that reloads it every thirty minutes. The constructor picks a dialect-specific metadata
 * class from the database kind, builds the model and starts the thread. Each pass calls
 * getObjectInfoList with this object as the target, and results come back through receive, which
 * stores them in the model by SQL id. refreshForce wakes the waiting thread early, and cancel
 * stops the loop and waits briefly for it to end.
 */
package org.zendarex.angelus.product.functions.sub.sqlAssist;

import java.util.HashMap;
import java.util.List;

import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.core.info.ConnectionInfo;
import org.zendarex.angelus.product.core.info.MetaDataDB;
import org.zendarex.angelus.product.core.info.MetaDataDB2;
import org.zendarex.angelus.product.core.info.MetaDataMARIADB;
import org.zendarex.angelus.product.core.info.MetaDataMSSQL;
import org.zendarex.angelus.product.core.info.MetaDataMYSQL;
import org.zendarex.angelus.product.core.info.MetaDataORACLE;
import org.zendarex.angelus.product.core.info.MetaDataPOSTGRES;
import org.zendarex.angelus.product.core.info.MetaDataTIBERO;
import org.zendarex.angelus.product.functions.sub.sqlAssist.textAssist.AssistModel;
import org.zendarex.develop.framework.common.interfaces.ICancelable;
import org.zendarex.develop.plugin.jdbc.framework.result.SqlResult;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;

/**
 * A thread class to handle a list of DB Object.
 */
@SuppressWarnings("rawtypes")
public class AssistAction implements Runnable, ICancelable, ISqlActionTarget {

    /**
     * 1000 * 60 * 30 = 1,800,000 ms, the thirty-minute pause between reload passes.
     */
    private long INTERVAL = 1000 * 60 * 30;
    private Thread assistManagerThread = null;
    private MetaDataDB metaData = null;
    private AssistModel model = null;
    /**
     * Set by cancel and checked by the loop both before each pass and after it, to decide whether
     * to wait again.
     */
    private boolean isStop = false;
    private ConnectionInfo connInfo = null;
    private HashMap<String, Object> param = null;
    private static final String ASSIST_PROGRESS = "ASSIST_PROGRESS";

    /**
     * True only while a reload pass is in progress; refreshForce reads it before notifying.
     */
    private boolean isRunning = false;

    /**
     * Constructor
     * @param connectionKey Connection key
     * @param kindOfDB Kind of DB
     */
    public AssistAction(String connectionKey, int kindOfDB) {

        // With a null key no model, parameters or thread are created, so getModel returns null.
        if (connectionKey != null) {

            connInfo = PluginInstance.getInstance().getConnectionInfo(connectionKey);
            // Kinds 1 and 3 through 8 map to a metadata class; any other kind, 2 included, leaves
            // metaData null, so start prints a notice and no thread runs, though the model is
            // still built.
            if (kindOfDB == 1) {
                this.metaData = new MetaDataDB2(connectionKey);
            } else if (kindOfDB == 3) {
                this.metaData = new MetaDataORACLE(connectionKey);
            } else if (kindOfDB == 4) {
                this.metaData = new MetaDataMYSQL(connectionKey);
            } else if (kindOfDB == 5) {
                this.metaData = new MetaDataMARIADB(connectionKey);
            } else if (kindOfDB == 6) {
                this.metaData = new MetaDataPOSTGRES(connectionKey);
            } else if (kindOfDB == 7) {
                this.metaData = new MetaDataMSSQL(connectionKey);
            } else if (kindOfDB == 8) {
                this.metaData = new MetaDataTIBERO(connectionKey);
            }
            this.model = new AssistModel(kindOfDB);

            // The parameter map fetched here once is reused by every reload pass.
            param = connInfo.getParameterMap(null);

            start();
        }
    }

    /**
     * Start thread.
     */
    private synchronized void start() {

        if (metaData != null) {
            if (assistManagerThread == null) {
                assistManagerThread = new Thread(this, "SQL Assist");
            }
            // A daemon thread does not keep the JVM from exiting.
            assistManagerThread.setDaemon(true);
            assistManagerThread.start();
        } else {
            System.err.println(new StringBuilder("MetaDataObject is null(").append(connInfo.getConnectionKey()).append(")").toString());
            System.err.println("It will be not supported column assist.");
        }
    }

    @Override
	public void run() {

        // Each pass, including the database fetch, runs while holding this object's monitor, so
        // the synchronized refreshForce and the notify in cancel wait until the pass ends;
        // wait(INTERVAL) then releases the monitor until a notify or the timeout.
        while (!isStop) {
            try {
                synchronized (this) {

                    try {
                        isRunning = true;

                        // The progress key joins this object's string form with a fixed suffix, so
                        // each instance has its own entry, and the finally clears it even when the
                        // fetch throws.
                        PluginInstance.getInstance().startProgress(this + ASSIST_PROGRESS, NLS_Constants.PROGRESS_MAKEING_ASSISTANT_DATA);

                        // Nothing is returned here; fetched data arrives later through receive,
                        // since this object is passed as the target.
                        metaData.getObjectInfoList(this, param, false);

                    } catch (Exception e) {
                        e.printStackTrace();

                    } finally {
                        PluginInstance.getInstance().doneProgress(this + ASSIST_PROGRESS);
                        isRunning = false;
                    }

                    if (!isStop) {
                        try {
                            // An interrupt is ignored; the loop goes round again and checks
                            // isStop.
                            wait(INTERVAL);
                        } catch (InterruptedException e) {
                        }
                    } else {
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Wakes the thread from its wait so the next pass starts now instead of after the interval.
     */
    public synchronized void refreshForce() {

        if (!isRunning) this.notify();
    }

    @Override
	public void cancel() {

        // When no thread was started, only the reference is cleared.
        if (assistManagerThread != null) {
            this.isStop = true;

            synchronized (this) {
                this.notify();
            }

            try {
                // Waits at most 3 seconds; if a pass is still running the method returns anyway.
                assistManagerThread.join(3000);
            } catch (InterruptedException e) {
            }
        }

        assistManagerThread = null;
    }

    @Override
    public void receive(ISqlAction action, Object object) {

        try {

            if (action != null && object != null) {

                if (object instanceof SqlResult) {

                    SqlResult result = (SqlResult) object;
                    // A result carrying an exception or null rows is dropped without touching the
                    // model.
                    if (!result.isException()) {

                        String sqlId = action.getSqlId();
                        List dataList = result.getRows();

                        if (dataList != null) {

                            // Data is stored under the action's SQL id, and update is then called
                            // for that same id.
                            model.putAssistData(sqlId, dataList);
                            model.update(sqlId);
                        }
                    }

                } else if (action.getSqlId().equals(SqlAssistConstants.DEFAULTFUNCTION_LIST) && object instanceof List) {

                    String sqlId = action.getSqlId();

                    List<String> result = (List<String>) object;

                    model.putAssistData(sqlId, result);
                    model.update(sqlId);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns AssistModel.
     * @return AssistModel
     */
    public AssistModel getModel() {
        return model;
    }

    /**
     * Sets AssistModel.
     * @param model AssistModel
     */
    public void setModel(AssistModel model) {
        this.model = model;
    }
}
