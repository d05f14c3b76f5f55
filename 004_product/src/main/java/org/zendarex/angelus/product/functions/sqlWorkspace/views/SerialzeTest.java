/*
 * Standalone check of a file layout: a text header padded with zero bytes to 100 bytes, followed
 * by a serialized empty HashMap. readFile splits the header from the object stream and
 * deserializes the map.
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

public class SerialzeTest {

	public static void main(String[] args) {
		try{
			writeFile();
			readFile();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void writeFile() throws Exception{
		
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		ObjectOutputStream oos = null;
		
		try {
			File file = new File("d:/serializeTest1.test");
			FileUtils.readyToFile(file);
			
			String s = "Serialize test\n";
			fos = new FileOutputStream(file);
			osw = new OutputStreamWriter(fos);
			osw.write(s);
			// The writer is flushed before the padding is written, so the header bytes reach the
			// file ahead of the zeros.
			osw.flush();
			
			// With the 15-byte header this writes 85 zero bytes, so the object stream starts at
			// byte 100.
			fos.write(new byte[100 - s.getBytes().length]);
			fos.flush();
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			
	    	// The object stream writes through a buffer onto the same file stream, directly after
	    	// the padded header.
	    	BufferedOutputStream bos = new BufferedOutputStream(fos);
			oos =  new ObjectOutputStream(bos);
			oos.writeObject(map);
			oos.flush();
			oos.reset();
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally{
			if(oos != null)
				oos.close();
			if(osw != null)
				osw.close();
			if(fos != null)
				fos.close();
		}
	}
	
	private static void readFile() throws Exception{
		
		File file = new File("d:/serializeTest1.test");
		
		try {
			FileInputStream fi =new FileInputStream(file);
			
			StringBuffer fileText = new StringBuffer(0);
			String s = "Serialize test\n";
			byte[] bArr = new byte[100];
			// Sized as file length minus 15, which is 85 bytes more than follows the 100-byte
			// header. The second read therefore fills only part of the array and the rest stays
			// zero; readObject reads the single map and leaves those trailing bytes alone.
			byte[] bArr2 = new byte[(int)(file.length() - s.getBytes().length)];
 			
			
			
			try{
				fi.read(bArr);
				fi.read(bArr2);
			}catch (Exception e) {
				e.printStackTrace();
			}finally {
				if(fi != null)
					fi.close();
			}
			
			if(bArr != null && bArr2 !=null){
				
				// Decodes the whole 100-byte block, padding included.
				s = new String(bArr);
				fileText.append(s);
				
				ByteArrayInputStream bis = new ByteArrayInputStream(bArr2);
				ObjectInputStream ois = null;
				try{
					ois = new ObjectInputStream(bis);
					ois.readObject();
				}catch (Exception e) {
					e.printStackTrace();
				}finally {
					if(ois != null)
						ois.close();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
}
