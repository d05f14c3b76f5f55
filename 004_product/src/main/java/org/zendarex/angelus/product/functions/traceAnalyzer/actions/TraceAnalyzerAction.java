/*
 * Parses a trace file into a TkprofResult and hands that result to a registered target on the
 * display thread. A caller sets the file and the target before calling run. run reads the file
 * with its detected charset, stores either the parsed result or the exception, and records start
 * and end times. It then posts target.receive with this action and the result. Getters expose the
 * outcome, the file and the trace start and stop strings afterward.
 */
package org.zendarex.angelus.product.functions.traceAnalyzer.actions;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.zendarex.angelus.oracle.tkprof.core.TkprofParser;
import org.zendarex.angelus.oracle.tkprof.resullt.TkprofResult;
import org.zendarex.angelus.product.NLS_Constants;
import org.zendarex.angelus.product.PluginInstance;
import org.zendarex.angelus.product.functions.sqlWorkspace.runner.actions.AbstractQueryViewSqlAction;
import org.zendarex.develop.framework.util.FileUtils;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlAction;
import org.zendarex.develop.plugin.jdbc.framework.sql.ISqlActionTarget;

public class TraceAnalyzerAction extends AbstractQueryViewSqlAction {
	private static final long serialVersionUID = 3451196571362185019L;

	/**
	 * Transient, so the receiving target is left out of the serialized state.
	 */
	private transient ISqlActionTarget target = null;

	private Exception exception = null;

	/**
	 * Holds this action so that the anonymous Runnable in run can pass it to the target, since
	 * inside the Runnable "this" names the Runnable.
	 */
	private ISqlAction self = null;

	private TkprofResult result = null;

	private String traceStartTime = null;
	protected String traceEndTime = null;

	private boolean isLocalFile = false;
	private File file = null;

	public TraceAnalyzerAction() {
		super();

		self = this;
	}

	@Override
	public void run() {
		// With no file set, run does nothing: no progress, no parse and no callback. A missing
		// file still posts the callback, with whatever result the action already held, which is
		// null on a fresh action.
		if(file != null) {
			PluginInstance pluginInstance = PluginInstance.getInstance();

			try {
				pluginInstance.startProgress(this, NLS_Constants.TOOLTIP_TraceProfiling+"...");

				if(file.exists()) {
					try {
						super.setStartTime(System.currentTimeMillis());

						BufferedInputStream bis = null;

						try {
							String charset = FileUtils.getCharset(file);

							bis = new BufferedInputStream(new FileInputStream(file), 32768);
							this.result = TkprofParser.parse(bis, charset, null);
							this.exception = null;

							this.result.trim();
						} catch(Exception exception) {
							this.result = null;
							this.exception = exception;
						} finally {
							try { if(bis != null) { bis.close(); } } catch(Exception e) {}
						}

						// A result whose isCorrect is false is kept, but an exception is also set,
						// so isException is true while getResult is non-null.
						if(this.result != null && !this.result.isCorrect()) {
							this.exception = new Exception("UnknownDocumentFormat.");
						}
					} catch(Exception exception) {
						this.exception = exception;
					} finally {
						super.setEndTime(System.currentTimeMillis());

						System.err.println("#### TraceProfileAction Parsing Elapsed("+super.getElapsedTime()+")");
					}
				}

				if(target != null) {
					// 이벤트처리 스레드에서 비동기적으로 실행합니다.
					PluginInstance.getInstance().getPluginWindow().getWorkbench().getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							long st = System.currentTimeMillis();
							// The target receives null here after a failed parse and can read the
							// cause through getException.
							target.receive(self, result);
							long ed = System.currentTimeMillis();
							System.err.println("#### TraceProfileAction target.receive Elapsed("+(ed-st)+")");
						}
					});
				}
			} catch(Exception exception) {
				exception.printStackTrace();
			} finally {
				// Runs on every path once progress has started, so each startProgress is matched
				// by a doneProgress.
				pluginInstance.doneProgress(this);
			}
		}
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	@Override
	public void setTarget(ISqlActionTarget target) {
		this.target = target;
	}

	public boolean isSessionTrace() {
		// True only when the inherited execute count is zero.
		if(this.getExecuteNum() == 0) {
			return true;
		} else {
			return false;
		}
	}

	public ISqlActionTarget getTarget() {
		return this.target;
	}

	public boolean isLocalFile() {
		return isLocalFile;
	}

	public void setLocalFile(boolean isLocalFile) {
		this.isLocalFile = isLocalFile;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public File getFile() {
		return this.file;
	}

	public boolean isException() {
		if(this.exception != null) {
			return true;
		} else {
			return false;
		}
	}

	public Exception getException() {
		return this.exception;
	}

	public void setTraceStartTime(String traceStartTime) {
		this.traceStartTime = traceStartTime;
	}

	public void setTraceStopTime(String traceEndTime) {
		this.traceEndTime = traceEndTime;
	}

	public String getTraceStartTime() {
		return this.traceStartTime;
	}

	public String getTraceStopTime() {
		return this.traceEndTime;
	}

	public TkprofResult getResult() {
		return this.result;
	}

	@Override
	public boolean isAddResult() {
		return true;
	}
}
