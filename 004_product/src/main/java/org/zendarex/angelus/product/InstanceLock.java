/*
 * Keeps one application instance per workspace by holding an exclusive OS file lock on
 * ".angelus/.loc" under the Eclipse instance location. acquireLock stores the file, channel and
 * lock in static fields. A shutdown hook, registered only after the lock is obtained, reads those
 * fields to release the lock and delete the file.
 */
package org.zendarex.angelus.product;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import org.zendarex.develop.framework.util.FileUtils;
import org.zendarex.develop.framework.util.sys.Hardware4Java;
import org.eclipse.core.runtime.Platform;

public class InstanceLock {

	private static File lockFile = null;
	private static FileChannel lockChannel  = null;
	private static FileLock lock = null;

	/**
	 * Returns true if successful invocation.
	 */
	public static boolean acquireLock() {
		boolean ret = false;

		try {
			StringBuilder fullPath = null;
			String dirPath = Platform.getInstanceLocation().getURL().getFile();

			// A null path leaves only the relative ".angelus/.loc", which is resolved against the
			// working directory.
			if (dirPath == null) { dirPath = ""; }

			else {
				if ( Hardware4Java.isWindows() ) {
					//to remove "/" on first char of the path
					if ( dirPath.startsWith("/") ) { dirPath = dirPath.substring(1); }
				}
			}

			fullPath = new StringBuilder(dirPath).append(".angelus/")
												 .append(".loc");

			lockFile = new File( fullPath.toString() );

			if ( !lockFile.exists() ) {
				FileUtils.readyToFile(lockFile);
			}

			lockChannel = new RandomAccessFile(lockFile, "rw").getChannel();
			// tryLock returns null when another process holds the lock, while a lock already held
			// in this JVM throws instead; both cases end in the catch and return false.
			lock = lockChannel.tryLock();

			if (lock == null) {
				lockChannel.close();
				throw new Exception();
			}

			// Release the lock when exiting the application
			LockReleaseHook hook = new LockReleaseHook();
			// Each successful call registers one more hook.
			Runtime.getRuntime().addShutdownHook(hook);
			ret = true;

		} catch (Exception e) {
			// Already locked
			e.printStackTrace();
			ret = false;
		}

		return ret;
	}

	/**
	 * Does nothing unless a lock was actually obtained, since the fields stay null otherwise.
	 */
	private static void releaseLock() {
		try {
			// Release and delete file lock
			if (lock != null) {
				lock.release();
				lockChannel.close();
				lockFile.delete();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static class LockReleaseHook extends Thread {
		@Override
		public void run() {
			releaseLock();
		}
	}
}
