/*
 * Checks whether the running app's signing certificates match an expected hash string.
 * signCurrentPackage looks up this package's PackageInfo with its signatures and hands it to
 * signPackage, which hashes every certificate in order into one MD5 digest, encodes it with a
 * private character table and compares the result with the expected string. A missing package or a
 * hashing failure yields false or an empty hash instead of an exception.
 */
package com.dradator.common.security;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;

import com.dradator.common.AppBase;
import com.dradator.common.log.LogRoot;

import java.security.MessageDigest;

public class AntiRepack 
{    
	  
    /**
     * 签名校验
     * @param sign 合法签名的hash值
     * 
     */
    public static boolean signCurrentPackage(String sign)
    {  
    	// Stays false when the package lookup throws, so a failed lookup reads as a mismatch.
    	boolean b = false;
        try
        {  
            String packageName=AppBase.getContext().getApplicationInfo().packageName;  
            PackageInfo packInfo=AppBase.getContext()
            				.getPackageManager()
            				.getPackageInfo(packageName,
            						PackageManager.GET_SIGNATURES);  
            b= AntiRepack.signPackage(sign, packInfo);  
        }
        catch (NameNotFoundException e)
        {

            LogRoot.getDebugLogger().error(e);
        }  
          
        return b;  
    }  
  
    public static boolean signPackage(String sign,PackageInfo packInfo)
    {  
        // The computed hash is logged before the comparison; a null sign throws
        // NullPointerException here.
        String s=signatureHash(packInfo.signatures);  
        LogRoot.getDebugLogger().info("signature:" + s);
        return sign.equals(s);  
    }  
  
    // Non-standard hex alphabet used to encode the signature digest
    private static final char HEX_DIGITS[] = {'Z','B','2','F','4','0','6','7','5','9','A','8','C','D','E','0'};    
    /**
     * Each byte becomes two characters, high nibble first, so the 16-byte MD5 digest gives a
     * 32-character string.
     */
    private static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);    
        for (int i = 0; i < b.length; i++) {    
            // Masking with 0xf0 before the unsigned shift keeps the index in 0..15 even for
            // negative bytes.
            sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);    
            sb.append(HEX_DIGITS[b[i] & 0x0f]);
        }    
        return sb.toString();  
    }  
  
    private static String signatureHash(Signature[] signatures)
    {  
        String r_s = "";  
        try  
        {  
            MessageDigest md;  
            md = MessageDigest.getInstance("MD5");  
            if (signatures != null)  
            {  
                // All certificates feed one digest in array order, so reordering or adding a
                // certificate changes the hash.
                for (Signature s:signatures)  
                {  
                     md.update(s.toByteArray()); 
                }  
            }  
            // With null signatures this still digests zero bytes.
            r_s = toHexString(md.digest());  
        }
        catch (Exception e)
        {  
        	
        }  
        // Any exception leaves the initial value in place.
        return r_s;  
    }  
  
}
