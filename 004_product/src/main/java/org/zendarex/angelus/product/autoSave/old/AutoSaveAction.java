package org.zendarex.angelus.product.autoSave.old;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.zendarex.angelus.product.AngelusConstants;
import org.zendarex.develop.framework.common.interfaces.ICancelable;
import org.zendarex.develop.framework.util.FileUtils;
import org.zendarex.develop.framework.util.sys.Hardware4Java;
import org.eclipse.core.runtime.Platform;

/**
 * Auto Save Timer 수행
 *
 */
public class AutoSaveAction implements Runnable , ICancelable {

	/**
	 * 설정된 시간값 (default : 5분) 
	 */
	private long CHECK_INTERVAL = 300000L;
	
	/**
	 * Thread 실행/대기 설정값
	 */
	private boolean run = true;
	
	/**
	 * Thread Stop 설정값
	 */
	private boolean stop = false;
	
	/**
	 * Timer Thread 
	 */
	private Thread thread = null;
	
	/**
	 * Property Change listener(type) : angelus auto save
	 */
	public static final String ANGELUS_AUTOSAVE = "ANGELUS_AUTOSAVE";
	
	/**
	 * Property Change listener(type) : angelus auto save setting 변경
	 */
	public static final String ANGELUS_AUTOSAVE_SETTING = "ANGELUS_AUTOSAVE_SETTING";
	
	/**
	 * Property Change listener value(source) : SQL Editor
	 */
	public static final String SQLEDITOR = "SQLEDITOR";
	
	/**
	 * Observable 구현체
	 */
	private PropertyChangeSupport pcsDelegate = new PropertyChangeSupport( this );
	
	/**
	 * Property Change Listener List
	 */
	private List<PropertyChangeListener> pcsListeners = new ArrayList<PropertyChangeListener>();
	
	/**
	 * Auto Save Model List( key : 접속명 )
	 */
	private static LinkedHashMap<String, AutoSaveModel> autoSaveModels = new LinkedHashMap<String, AutoSaveModel>();
	
	private static AutoSaveAction self = null;
	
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
				// Minutes to milliseconds, as in the current version: "10" gives 600000 ms.
				// Invalid input falls back to 300000 ms.
				CHECK_INTERVAL = Integer.parseInt( value ) * 60 * 1000L;
			}
		}catch( Exception e ) {
			CHECK_INTERVAL = 300000L;
		}
	}
	
	/**
	 * Auto Save 를 start 시킨다.
	 */
	public void start( boolean isStart ) {
		// The thread is created once; later calls ignore isStart.
		if( thread == null ) {
			thread = new Thread( this, "Auto Save" );
			thread.setDaemon( true );
			thread.start();
			
			run = isStart;
			stop = !isStart;
		}
	}
	
	/**
	 * Auto Save 기능을 stop 시킨다.
	 */
	public void cancel(){
		if( thread != null ) {
			thread.interrupt();
		
			// Removes the listeners recorded in pcsListeners; the list itself is kept.
			removePropertyListener();
		}
		stop = true;
		thread = null;
	}
	
	/**
	 * Auto Save Thread : 설정된 interval이 지나면 timer 수행 (setter를 통해 timer stop)
	 */
	public void run() {
		while( !stop ) {
			try{
				synchronized( this ) {
					if( !run ) {
						try {
							this.wait();
						} catch ( InterruptedException e ) {}
					}
					
					long currTime = System.currentTimeMillis();
					
					// auto timer start
					pcsDelegate.firePropertyChange( ANGELUS_AUTOSAVE, null, null );
					//파일로 저장
					storeAutoSaveFile();
					
					// Sleep is the interval minus the time spent firing and storing, never below
					// 0.
					long sleepTime = CHECK_INTERVAL - ( System.currentTimeMillis() - currTime );
					if( sleepTime < 0 ) {
						sleepTime = 0;
					}
					
					try {
						Thread.sleep( sleepTime );
					} catch ( InterruptedException e ) {}
				}
			}catch( Exception e ) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * ProperyChangeListener 추가
	 * @param listener
	 */
	public void addPropertyChangeListener( PropertyChangeListener listener ) {
		if(pcsListeners != null && listener != null ){
			// Recorded in both places so cancel can remove what was added here.
			pcsListeners.add( listener );
			pcsDelegate.addPropertyChangeListener( listener );
		}
	}
	
	/**
	 * Auto Save 기능 Stop시 ProperyChangeListener 삭제
	 */
	private void removePropertyListener(){
		if(pcsListeners != null ){
			Iterator<PropertyChangeListener> iter = pcsListeners.iterator();
			while( iter.hasNext() ) {
				PropertyChangeListener pcsListener = iter.next();
				pcsDelegate.removePropertyChangeListener( pcsListener );
			}
		}
	}
	
	/**
	 * Proeprty Change Listener 삭제
	 * @param listener
	 */
	public void removePropertyListener( PropertyChangeListener listener ) {
		// Removes from the delegate only; the entry stays in pcsListeners.
		if( listener != null && pcsDelegate != null ) {
			pcsDelegate.removePropertyChangeListener( listener );
		}
	}
	
	/**
	 * 워크스페이스 단위로 해당 객체를 파일에 저장(실험용)
	 * $workspace.angelus.autoSave 디렉토리에 저장
	 */
	public void storeAutoSaveFile() {
		
		if( autoSaveModels != null && autoSaveModels.size() > 0 ) {
			Iterator<String> iter = autoSaveModels.keySet().iterator();
			while( iter.hasNext() ) {
				String connKey = iter.next();
				
				AutoSaveModel model = autoSaveModels.get( connKey );
				// One file per connection key, rewritten each cycle. A failing write is printed
				// and the other keys are still written.
				File file = new File( getFilePath( connKey ) );
				try {
					FileUtils.writeObjectToFile( file, model );
				} catch ( Exception e ) {e.printStackTrace();}
				
			}
		}
	}
	
	/**
	 * 워크스페이스 단위로 auto save file 을 삭제
	 * $workspace.angelus.autoSave 디렉토리에 저장된 파일들을 모두 삭제
	 */
	public void storeDeleteFile( ) {
		if( autoSaveModels != null && autoSaveModels.size() > 0 ) {
			Iterator<String> iter = autoSaveModels.keySet().iterator();
			while( iter.hasNext() ) {
				String connKey = iter.next();
				
				AutoSaveModel model = autoSaveModels.get( connKey );
				// Each model prunes its entries, then writes or deletes its own file.
				model.colseOK();
			}
		}
	}
	
	/**
	 * 파일을 로딩하여 Model 객체로 설정한다.
	 * @param connectionKey 접속단위 키
	 */
	public static void loadAutoSaveFile( String connectionKey ) {
		File file = new File( getFilePath( connectionKey ) );
		try {
			if( file != null ) {
				if( autoSaveModels == null ) {
					autoSaveModels = new LinkedHashMap<String, AutoSaveModel>();
				}
				// A missing file adds no entry. A loaded model replaces any earlier model for the
				// key.
				AutoSaveModel model = (AutoSaveModel)FileUtils.readObjectFromFile( file );
				autoSaveModels.put( connectionKey, model );
			}
		} catch ( FileNotFoundException e ) {
		} catch ( Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 사용할 autosave 지정된 파일 이름을 기준으로 완전한 Path명을 제공한다.
	 * @param fileName 파일 이름
	 */
	private static String getFilePath( String fileName ) {
		StringBuffer filePath = new StringBuffer();
		
		// On Windows the URL path looks like "/C:/ws/", and the leading slash is dropped.
		// Workspace "/home/u/ws/" with key "db1" gives "/home/u/ws/.angelus/db1.autoSave".
		String workspacePath = Platform.getInstanceLocation().getURL().getFile();
		if( workspacePath == null ) {
			// With no workspace path the result is relative: ".angelus/<key>.autoSave".
			workspacePath = "";
		} else if( Hardware4Java.isWindows() && workspacePath.startsWith( "/" ) ) {
			workspacePath = workspacePath.substring( 1 );
		}
		filePath.append( workspacePath ); 
		filePath.append( ".angelus/" );
		filePath.append( fileName );
		filePath.append( ".autoSave" );
		return filePath.toString();
	}
	
	public static LinkedHashMap<String, AutoSaveModel> getAutoSaveModels() {
		
		// Returns the live shared map, so changes by callers affect what gets stored.
		return autoSaveModels;
	}
	
	public AutoSaveModel getAutoSaveModel( String fileName ) {
		// The first request for a key creates and registers a model with its file path set, so the
		// result is never null.
		if( autoSaveModels.get( fileName ) == null ) {
			AutoSaveModel model = new AutoSaveModel();
			model.setConnectionKey( fileName );
			model.setFilePath( getFilePath( fileName ) );
			autoSaveModels.put( fileName , model );
		}
		return autoSaveModels.get( fileName );
	}
	
	public void putAutoSaveModel( String fileName, AutoSaveModel model ) {
		if( autoSaveModels != null ) {
			// Replaces any model already stored under the key.
			autoSaveModels.put( fileName, model );
		}
	}
}
