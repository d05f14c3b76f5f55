/*
 * Turns one 26-value result row of the lock wait query into a typed row that is itself a List, so
 * it can go straight into a grid with values in the same order as the headers of
 * LockWaitColumnModel. The constructor copies the input into fields and then mirrors them back
 * into the list. setLockStatus later replaces the first element with a DSGridCellModel whose icon
 * and colour show the lock state. The holder and waiters fields link rows into a blocker and
 * waiter structure that callers build with setHolder and addWaiter.
 */
package org.zendarex.angelus.product.functions.monitor.model.oracle;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.zendarex.develop.plugin.factory.image.ImageFactory;
import org.zendarex.develop.plugin.nebula.grid.model.DSGridCellModel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

public class LockWaitRowModel extends ArrayList<Object> {
	/**
	 * Bit flags that setLockStatus ORs together, so one row can be both a holder (1) and a waiter
	 * (2) at once. DEAD_LOCK is 4.
	 */
	public static final byte NORMAL_LOCK  = 1 << 0;
	public static final byte LOCK_WAIT    = 1 << 1;
    public static final byte DEAD_LOCK    = 1 << 2;
	
	/**
	 * Set only by setLockStatus and null until then; until that call, position 0 of the list still
	 * holds the plain instId.
	 */
	protected DSGridCellModel cellModel = null;
    private byte lockStatus = 0x00;
    private LockWaitRowModel holder = null;
    /**
     * Holds the rows waiting on this one, in the order they were added. addWaiter does not check
     * for duplicates.
     */
    private ArrayList waiters = new ArrayList<LockWaitRowModel>();
    
	/**
	 * These defaults are always overwritten by the constructor, and with null wherever the input
	 * row holds null.
	 */
	private BigDecimal instId = new BigDecimal(0);                       /* INST_ID */
	private BigDecimal sid = new BigDecimal(0);                          /* SID */ 
	private BigDecimal serialNum = new BigDecimal(0);                    /* SERIAL# */
	private String osPid = new String();                                 /* OS PID */
	private String status = new String();                                /* STATUS */
	private String userName = new String();                              /* USERNAME */
	private String program = new String();                               /* PROGRAM */
	private String module = new String();                                /* MODULE */
	private String action = new String();                                /* ACTION */ 
	private String objectOwner = new String();                           /* OBJECT_OWNER */
	private String objectName = new String();                            /* OBJECT_NAME */
	private String lockType = new String();                              /* LOCK_TYPE */
	private BigDecimal lockWaitDepth = new BigDecimal(0);                /* LOCK_WAIT_DEPTH */
	private BigDecimal parentInst = new BigDecimal(0);                   /* PARENT_INSTANCE */
	private BigDecimal parentSid = new BigDecimal(0);                    /* PARENT_SID */
	private String blockSessionStatus = new String();                    /* BLOCKING_SESSION_STATUS */
	private BigDecimal secondsInWait = new BigDecimal(0);                /* SECONDS_IN_WAIT */
	private Timestamp logonTime = new Timestamp(0);                      /* LOGON_TIME */
	private String event = new String();                                 /* EVENT */
	private Timestamp sqlExecTime = new Timestamp(0);                    /* SQL_EXEC_TIME */
	private String sqlId = new String();                                 /* SQL_ID */
	private BigDecimal sqlChildNum = new BigDecimal(0);                  /* SQL_CHILD_NUMBER */
	private BigDecimal rowWaitObjNum = new BigDecimal(0);                /* ROW_WAIT_OBJ#*/
	private BigDecimal rowWaitBlockNum = new BigDecimal(0);              /* ROW_WAIT_BLOCK#*/
	private BigDecimal rowWaitRowNum = new BigDecimal(0);                /* ROW_WAIT_ROW#*/ 
	private BigDecimal rowWaitFileNum = new BigDecimal(0);               /* ROW_WAIT_FILE#*/

	/**
	 * Reads the row strictly by position. It needs at least 26 entries, each of the type cast
	 * here, or an IndexOutOfBoundsException or ClassCastException is thrown. Any entries after the
	 * 26th are ignored.
	 */
	public LockWaitRowModel(List row) {
		int col = 0;
		instId = (BigDecimal)row.get(col++);
		sid = (BigDecimal)row.get(col++);
		serialNum = (BigDecimal)row.get(col++);
		osPid = (String)row.get(col++);
		status = (String)row.get(col++);
		userName = (String)row.get(col++);
		program = (String)row.get(col++);
		module = (String)row.get(col++);		
		action = (String)row.get(col++);
		objectOwner = (String)row.get(col++);
		objectName = (String)row.get(col++);
		lockType = (String)row.get(col++);
		lockWaitDepth = (BigDecimal)row.get(col++);
		parentInst = (BigDecimal)row.get(col++);
		parentSid = (BigDecimal)row.get(col++);
		blockSessionStatus = (String)row.get(col++);
		secondsInWait = (BigDecimal)row.get(col++);
		logonTime = (Timestamp)row.get(col++);
		event = (String)row.get(col++);
		sqlExecTime = (Timestamp)row.get(col++);
		sqlId = (String)row.get(col++);
		sqlChildNum = (BigDecimal)row.get(col++);
		rowWaitObjNum = (BigDecimal)row.get(col++);
		rowWaitBlockNum = (BigDecimal)row.get(col++);
		rowWaitRowNum = (BigDecimal)row.get(col++);
		rowWaitFileNum = (BigDecimal)row.get(col++);		
		refresh();
	}
	
	/**
	 * Clears the list and re-adds all 26 values, so it ends with exactly 26 elements. It is called
	 * only from the constructor, before any cell model can replace position 0.
	 */
	private void refresh() {
		clear();
		add(instId);
		add(sid);
		add(serialNum);
		add(osPid);
		add(status);
		add(userName);
		add(program);
		add(module);		
		add(action);
		add(objectOwner);
		add(objectName);
		add(lockType);
		add(lockWaitDepth);
		add(parentInst);
		add(parentSid);
		add(blockSessionStatus);
		add(secondsInWait);
		add(logonTime);
		add(event);
		add(sqlExecTime);
		add(sqlId);
		add(sqlChildNum);
		add(rowWaitObjNum);
		add(rowWaitBlockNum);
		add(rowWaitRowNum);
		add(rowWaitFileNum);
	}
	
    /**
     * Each of these three tests one bit of the accumulated status. No code here clears a bit, so
     * once one of them returns true it stays true.
     */
    public boolean isDeadLock() {
        if( ( (this.lockStatus & LockWaitRowModel.DEAD_LOCK ) > 0) ) {
            return true;
        }
        return false;
    }
    
    public boolean isLockWait() {
        if( ( (this.lockStatus & LockWaitRowModel.LOCK_WAIT ) > 0) ) {
            return true;
        }
        return false;
    }
    
    public boolean isLock() {
        if( ( (this.lockStatus & LockWaitRowModel.NORMAL_LOCK ) > 0) ) {
            return true;
        }
        return false;
    }
    
    /**
     * Adds bits rather than replacing them. After setLockStatus(NORMAL_LOCK) and then
     * setLockStatus(LOCK_WAIT), the status is 0x03, so both isLock and isLockWait hold and the
     * combined Wait_And_Lock icon is chosen. Each call builds a fresh cell model and puts it at
     * position 0 in place of the previous one.
     */
    public void setLockStatus(byte lockStatus) {
        this.lockStatus |= lockStatus;
        
	    this.cellModel = new DSGridCellModel();
	    this.cellModel.setValue(this.instId);
		this.set(0, cellModel);
		// Dead lock takes priority over the other bits and is the only case that also colours the
		// cell red. Display.getCurrent() returns null off the SWT UI thread, so this branch needs
		// to run on that thread.
		if(this.isDeadLock()) {
			cellModel.setImage(ImageFactory.getInstance().getImage("icons/monitor/detail/session/DeadLock.png"));
			cellModel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
		} else if (this.isLock() && this.isLockWait()){
			cellModel.setImage(ImageFactory.getInstance().getImage("icons/monitor/detail/session/Wait_And_Lock.png"));
		} else if (this.isLock()) {
			cellModel.setImage(ImageFactory.getInstance().getImage("icons/monitor/detail/session/Lock.png"));
		} else if (this.isLockWait()) {
			cellModel.setImage(ImageFactory.getInstance().getImage("icons/monitor/detail/session/LockWait.png"));
		}
    }

	/**
	 * Null until a caller links this row to the row it waits on.
	 */
	public LockWaitRowModel getHolder() {
		return holder;
	}

	public void setHolder(LockWaitRowModel holder) {
		this.holder = holder;
	}
	
	public void addWaiter(LockWaitRowModel waiter) {
		this.waiters.add(waiter);
	}
	
	/**
	 * Returns the live list, so the caller also sees later addWaiter calls.
	 */
	public ArrayList getWaiters() {
		return this.waiters;
	}
	
	public BigDecimal getInstId() {
		return instId;
	}
	
	public BigDecimal getSid() {
		return sid;
	}
	
	public BigDecimal getParentInst() {
		return parentInst;
	}
	
	public BigDecimal getParentSid() {
		return parentSid;
	}
}
