/*
 * Hashes a string's bytes, in the platform default charset, with MD5 and returns the 16-byte
 * digest as 32 lowercase hex digits; if the digest cannot be made, the result is an empty string.
 */
package com.obbetia.intelligentrouter.common;

import java.security.MessageDigest;

public class MD5 {
	//把一个byte数组转化为十六进制格式的字符串
	static String byteArrayToHexString(byte[] buf) {
	    String hexStr = "";
	    
        for (int i = 0; buf != null && i < buf.length; i++) {            
            // Masking with 0xFF avoids sign extension, so byte -1 gives "ff"; a single digit such
            // as "a" for 10 is padded to "0a".
            String s = Integer.toHexString(0xFF & buf[i]);
            if(s.length() != 2)
            {
                s = "0" + s;
            }
            
            hexStr += s;
        }

        return hexStr;
	}
	
	//计算字符串的MD5值
    public static String md5(String val){
       byte[] buf = null;
       
       try {
            MessageDigest digest = MessageDigest.getInstance("MD5");       
            digest.update(val.getBytes());
            buf = digest.digest();
        } catch (Exception e) {
        }

       	return byteArrayToHexString(buf);
    }
}
