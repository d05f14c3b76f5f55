/*
 * Finds the first charset, in the order given by TextEncodings, that decodes a whole file without
 * error. detectCharset hands each candidate to tryCharset, which streams the file through a fresh
 * decoder and accepts it only when end of input is reached with no decode error. canDecode is a
 * separate check of an in-memory byte array.
 */
package org.zendarex.angelus.product.common.views;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;

import org.zendarex.angelus.product.functions.sqlWorkspace.csvExport.TextEncodings;

// ファイル内容をデコードできる文字コードを判定する
public class FileCharsetDetector {

    /**
     * Returns the first candidate that tryCharset accepts, so list order decides between charsets
     * that all decode the file. Returns null when every candidate fails. An empty file is accepted
     * by the first charset tried.
     */
    public static Charset detectCharset(String fileName) {
        
        Charset ret = null;
        File file = new File(fileName);
        for (String name : TextEncodings.getCharsetJavaNames() ) {
            //チェック順番 @see TextEncodings#getCharsetJavaNames
            ret = tryCharset(file, Charset.forName(name));
            if (ret != null) {
                return ret;
            }
        }
        
        return ret;
    }
    
    
    /**
     * Returns cs if the whole file decodes cleanly, otherwise null. Any exception while opening or
     * reading the file also ends in null, and the stream is closed in every case.
     */
    private static Charset tryCharset(File file, Charset cs) {
        boolean success = false;
        FileInputStream fileIn = null;
        
        try {
            
            
            final CharsetDecoder decoder = cs.newDecoder();
            decoder.reset();
            
            CharBuffer cbuf = CharBuffer.allocate(64);
            ByteBuffer bbuf = ByteBuffer.allocate(32);
             
            // Open File
            fileIn = new FileInputStream(file);
            FileChannel ch = fileIn.getChannel();
            
            int pos = -1;
            byte[] tmp = null;
            boolean endOfInput = false;

            do {
                // --- bbuf にファイルの内容を読み込む ---
                int readSize = ch.read(bbuf);
                // Switches bbuf from filling to draining, so the decoder sees the bytes just read
                // plus any left over by the previous compact.
                bbuf.flip();
                if (readSize == -1 ) {
                    endOfInput = true;
                }
    
                // --- デコード処理 ---
                // byte、char それぞれのバッファの状態がセットされる
                CoderResult result = decoder.decode(bbuf, cbuf, endOfInput);
                
                // An underflow before end of input may leave a partial multi-byte sequence in
                // bbuf. compact keeps those bytes so the next read can complete the sequence.
                if (result == CoderResult.UNDERFLOW && endOfInput != true) {
                    // bbuf の未読部分を bbuf の先頭に移動
                    bbuf.compact();
                } 
                if (result == CoderResult.OVERFLOW) {
                    // デコード済みの文字は不要なので破棄する
                    cbuf.clear();

                    // bbuf の未読部分を bbuf の先頭に移動して bbuf の状態を整える
                    bbuf.compact();
                }

                //エラーがあった
                if (result.isError() || result.isMalformed() || result.isUnmappable()) {
                    // ERROR
                    success = false;
                    break;
                }
                
                // With endOfInput true, the decoder reports leftover incomplete bytes as
                // malformed. Reaching this point therefore means the file decoded fully.
                if (endOfInput == true) {
                    //終端に至った
                    success = true;
                    break;
                }
                
            } while (true);
            
        }catch (Exception ex) {
        } finally {
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }    
            }
        }
        
        if (success) {
            return cs;
        } else {
            return null;
        }
    }
    
    
    private static boolean canDecode(byte[] strbuff, CharsetDecoder dec) {
        
        final ByteBuffer bb = ByteBuffer.wrap(strbuff);
        try {
            dec.decode(bb);
        } catch (final CharacterCodingException e) {
            return false;
        }
        return true;
    }        
}
