package org.zendarex.angelus.product.autoSave;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.zendarex.angelus.product.AngelusConstants;
import org.zendarex.develop.framework.common.interfaces.ICancelable;

/**
 * Auto Save Timer 수행
 *
 */
public class AutoSaveAction implements Runnable, ICancelable {

	/**
	 * 설정된 시간값 (default : 5분) 
	 */
	private long checkInterval = 300000L;
	
	/**
	 * Timer Thread 
	 */
	private Thread thread = null;
	
	/**
	 * Thread 실행/대기 설정값
	 */
	private boolean run = true;
	
	/**
	 * Thread Stop 설정값
	 */
	private boolean stop = false;
	
	/**
	 * Observable 구현체
	 */
	private PropertyChangeSupport pcsDelegate = new PropertyChangeSupport( this );
	
	/**
	 * Property Change listener(type) : angelus auto save
	 */
	public static final String ANGELUS_AUTOSAVE = "ANGELUS_AUTOSAVE";
	
	/**
	 * Property Change listener value(source) : SQL Editor
	 */
	public static final String SQLEDITOR = "SQLEDITOR";
	
	private static AutoSaveAction self = null;
	
	/**
	 * One shared instance; synchronized so concurrent first calls create only one.
	 */
	public static synchronized AutoSaveAction getInstance() {
		if( self == null ) {
			self = new AutoSaveAction();
		}
		return self;
	}
	
	private AutoSaveAction() {
		try {
			String value = AngelusConstants.getAutosaveCheckInterval();
			if( value != null && value.length() > 0 ) {
				// The setting is in minutes: "10" gives 10 * 60 * 1000 = 600000 ms. A non-numeric
				// value falls back to 300000 ms (5 minutes).
				checkInterval = Integer.parseInt( value ) * 60 * 1000L;
			}
		}catch( Exception e ) {
			checkInterval = 300000L;
		}
	}
	
	/**
	 * Only the first call creates the thread; later calls change nothing, whatever isStart is.
	 */
	public void start( boolean isStart ) {
		if( thread == null ) {
			thread = new Thread( this, "Auto Save" );
			thread.setDaemon( true );
			thread.start();
			
			run = isStart;
			stop = !isStart;
		}
	}
	
	@Override
	public void cancel() throws Exception {
		if( thread != null  ) {
			// The interrupt wakes a pending wait or sleep; the stop flag then ends the loop.
			thread.interrupt();
			
			removePropertyChangeListener();
		}
		stop = true;
		thread = null;
	}

	@Override
	public void run() {
		while( !stop ) {
			try{
				synchronized( this ) {
					// While run is false the thread waits on this monitor until notified or
					// interrupted.
					if( !run ) {
						try {
							this.wait();
						} catch ( InterruptedException e ) {
						}
					}
					
					long currTime = System.currentTimeMillis();
					
					// auto timer start
					pcsDelegate.firePropertyChange( AutoSaveAction.ANGELUS_AUTOSAVE, null, null );

					storeAutoSaveFile();
					
					// The interval counts from the cycle start: 300000 ms with 2000 ms of work
					// sleeps 298000 ms. Longer work clamps to 0.
					long sleepTime = checkInterval - ( System.currentTimeMillis() - currTime );
					if( sleepTime < 0 ) {
						sleepTime = 0;
					}
					
					try {
						// The monitor stays held during the sleep, so other code synchronizing on
						// this instance waits for the cycle to end.
						Thread.sleep( sleepTime );
					} catch ( InterruptedException e ) {
					}
				}
			}catch( Exception e ) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 파일을 로딩하여 Model 객체로 설정한다.
	 * @param connectionKey 접속단위 키
	 */
	public static void loadAutoSaveFile( String connectionKey ) {
		
	}
	
	public void addPropertyChangeListener( PropertyChangeListener listener ) {
		if( listener != null ) {
			pcsDelegate.addPropertyChangeListener( listener );
		}
	}
	
	/**
	 * Auto Save 기능 Stop시 ProperyChangeListener 삭제
	 */
	private void removePropertyChangeListener(){
		// Removes every registered listener, not only ones added through this class.
		PropertyChangeListener[] listeners = pcsDelegate.getPropertyChangeListeners();
		if( listeners != null ) {
			for( int i = 0; i < listeners.length; i++ ) {
				pcsDelegate.removePropertyChangeListener( listeners[i] );
			}
		}
	}
	
	public void removePropertyChangeListener( PropertyChangeListener listener ) {
		if( listener != null && pcsDelegate != null ) {
			pcsDelegate.removePropertyChangeListener( listener );
		}
	}

	/**
	 * 워크스페이스 단위로 auto save file 을 저장(실험용)
	 * (접속단위(key) text로 분리된 파일을 하나의 객체로 처리하여 자동 저장)
	 * $workspace.angelus.autoSave 디렉토리에 저장
	 */
	public void storeAutoSaveFile() {
		
	}
	
	/**
	 * 워크스페이스 단위로 auto save file 을 삭제
	 * $workspace.angelus.autoSave 디렉토리에 저장된 파일들을 모두 삭제
	 */
	public void storeDeleteFile() {
	
	}
	
	/**
	 * 파일 이름(접속문자)에 해당하는 Auto Save Model 을 제공한다.
	 * @param fileName 파일이름(접속문자)
	 */
	public AutoSaveModel getAutoSaveModel( String fileName ) {
		return null;
	}
}
