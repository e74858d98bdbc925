/*
 * Applies a repeating-key XOR to file bytes: each byte is XORed with the next key byte, and the
 * position returns to the start after the last key byte. Applying the same key twice gives the
 * original bytes back, so one routine both encodes and decodes. Results go either to another file
 * or, in xorReadFile, to a String.
 */
package cn.jalsavel.cs.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class EncryptGenUtil {
	
	/** 用来加密解密的Key */
	static final byte [] xorKey = "XOR_KEY_PLACEHOLDER".getBytes();
	
	/** 缓存大小 */
	static final int bufferSize = 512;
	
	public static void xorCopyFile(
			String sourceFilename, 
			String destinationFilename) throws Exception{
		FileInputStream fis = new FileInputStream(sourceFilename);
		try {
		File destinationFile = new File(destinationFilename);
		
		if(!destinationFile.exists()){
			destinationFile.createNewFile();
		}
		
		// FileOutputStream truncates an existing destination, so it is fully overwritten.
		FileOutputStream fos = new FileOutputStream(destinationFile);
		
		try {
		int keyPos = 0;
		int keyLen = xorKey.length;
	
		byte [] buffer = new byte[bufferSize];
		int curBufLen = 0;
		while((curBufLen = fis.read(buffer)) != -1){
			for(int i = 0; i < curBufLen; i++){
				buffer[i] = (byte) (buffer[i] ^ xorKey[keyPos]);
				fos.write(buffer[i]);
				if(++keyPos == keyLen){
					keyPos = 0;
				}
			}
		}
		} finally {
			fos.close();
		}
		} finally {
			fis.close();
		}
	}

	/**
	 * Same transform and output as xorCopyFile.
	 */
	public static void xorCopyFileLogged(
			String sourceFilename, 
			String destinationFilename) throws Exception{
		FileInputStream fis = new FileInputStream(sourceFilename);
		try {
		File destinationFile = new File(destinationFilename);
		
		if(!destinationFile.exists()){
			destinationFile.createNewFile();
		}
		
		FileOutputStream fos = new FileOutputStream(destinationFile);
		
		int keyPos = 0;
		int keyLen = xorKey.length;
	
		byte [] buffer = new byte[bufferSize];
		int curBufLen = 0;
		try {
		StringBuffer logBuffer = new StringBuffer();
		while((curBufLen = fis.read(buffer)) != -1){
			for(int i = 0; i < curBufLen; i++){
				buffer[i] = (byte) (buffer[i] ^ xorKey[keyPos]);
				logBuffer.append(buffer[i]);
				fos.write(buffer[i]);
				if(++keyPos == keyLen){
					keyPos = 0;
				}
			}
		}
		} finally {
			fos.close();
		}
		} finally {
			fis.close();
		}
	}
	
	/**
	 * Decodes the whole file in memory and builds the String with the platform default charset;
	 * loadServerUrls uses it for the server list.
	 */
	public static String xorReadFile(String sourceFilename) throws Exception{
		FileInputStream fis = new FileInputStream(sourceFilename);
		ByteArrayOutputStream decoded = new ByteArrayOutputStream();
		try {
		
		int keyPos = 0;
		int keyLen = xorKey.length;
	
		byte [] buffer = new byte[bufferSize];
		int curBufLen = 0;
		StringBuffer result = new StringBuffer();
		while((curBufLen = fis.read(buffer)) != -1){
			for(int i = 0; i < curBufLen; i++){
				buffer[i] = (byte) (buffer[i] ^ xorKey[keyPos]);
				result.append(buffer[i]);
				decoded.write(buffer[i]);
				if(++keyPos == keyLen){
					keyPos = 0;
				}
			}
		}
		} finally {
			fis.close();
		}
		String line = new String(decoded.toByteArray());
		return line;
	}
}
