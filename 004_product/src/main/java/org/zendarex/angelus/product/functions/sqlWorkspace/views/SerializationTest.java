/*
 * Writes a file with a fixed 100-byte text header followed by a serialized object, then reads it
 * back and deserializes it. runTests calls the write before the read because the read opens the
 * file the write created.
 */
package org.zendarex.angelus.product.functions.sqlWorkspace.views;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;

import org.zendarex.develop.framework.util.FileUtils;

/**
 * <pre>
 * SerializationTest.java
 * - ObjectOutputStream 직렬화 쓰기/읽기 Test
 *   
 */
public class SerializationTest {
	
	/**
	 * 쓰기/읽기 Test 실행
	 * 
	 * @param args
	 */
	public static void runTests(String[] args) {
		try {
			writeSerializedFile();
			readSerializedFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Write Test
	 * 
	 * @throws Exception
	 */
	private static void writeSerializedFile() throws Exception {
		
		FileOutputStream fileOutputStream = null;
		OutputStreamWriter outputStreamWriter = null;
		ObjectOutputStream objectOutputStream = null;
		
		try {
			
			File file = new File("d:/serializeTest1.test");
			FileUtils.readyToFile(file);
			
			String forwarding = "Serialize test\n";
			
			// The writer and the later object stream share one file stream, so bytes land in the
			// order they are flushed.
			fileOutputStream = new FileOutputStream(file);
			
			outputStreamWriter = new OutputStreamWriter(fileOutputStream);
			outputStreamWriter.write(forwarding);
			// The flush pushes the header text to the file before the padding bytes are written
			// directly.
			outputStreamWriter.flush();
			
			// Zero bytes pad the header out to 100. With a one-byte-per-character default charset,
			// "Serialize test\n" is 15 bytes, so 85 bytes of padding follow.
			fileOutputStream.write(new byte[100-forwarding.getBytes().length]);
			fileOutputStream.flush();
			
			HashMap<String, String> object = new HashMap<String, String>();
			
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			objectOutputStream = new ObjectOutputStream(bufferedOutputStream);
			objectOutputStream.writeObject(object);
			objectOutputStream.flush();
			// reset writes a reset marker to the stream after the flushed map.
			objectOutputStream.reset();
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			// The object stream closes first, flushing its buffered bytes into the file stream
			// before that stream is closed.
			if(objectOutputStream != null) { objectOutputStream.close(); }
			if(outputStreamWriter != null) { outputStreamWriter.close(); }
			if(fileOutputStream != null) { fileOutputStream.close(); }
		}
	}
	
	/**
	 * Read Test
	 * 
	 * @throws Exception
	 */
	private static void readSerializedFile() throws Exception {
		
		File file = new File("d:/serializeTest1.test");
		
		try {
			
			FileInputStream fileInputStream = new FileInputStream(file);
			
			StringBuffer stringBuffer = new StringBuffer(0);
			String forwarding = "Serialize test\n";
			byte[] forwardingBuffer = new byte[100];
			// The buffer is sized as the file length minus the header text length, not minus the
			// full 100-byte header.
			byte[] byteBuffer = new byte[(int)(file.length()-forwarding.getBytes().length)];
			
			try {
				// The first read takes the 100-byte header region, so deserialization starts at
				// the bytes after it.
				fileInputStream.read(forwardingBuffer);
				fileInputStream.read(byteBuffer);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(fileInputStream != null) fileInputStream.close();
			}
			
			if(forwardingBuffer != null && byteBuffer != null) {
				
				String forwardingText = new String(forwardingBuffer);
		
				ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteBuffer);
				ObjectInputStream objectInputStream = null;
				
				try {
					objectInputStream = new ObjectInputStream(byteArrayInputStream);
					// The object read back is discarded; "!!!" is printed only if deserialization
					// succeeds.
					objectInputStream.readObject();
					System.out.println("!!!");
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if(objectInputStream != null) objectInputStream.close();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
}
