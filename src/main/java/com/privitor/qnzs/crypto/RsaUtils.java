/*
 * Encrypts data of any length with an RSA public key by splitting it into blocks small enough for
 * PKCS#1 padding and joining the ciphertexts.
 */
package com.privitor.qnzs.crypto;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA加密: 公钥为Base64编码的X.509格式, RSA/ECB/PKCS1Padding, 按块加密后拼接
 */
public class RsaUtils {

    /**
     * 用公钥加密; 每块最多 (密钥字节数 - 11) 字节, 1024位的密钥即117字节一块, 密文每块128字节
     */
    public static byte[] encryptByPublicKey(byte[] data, String publicKey) throws Exception {
        byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
        RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // For a 2048-bit key this is 256 - 11 = 245 bytes, so 500 bytes go in as 245, 245 and 10,
        // giving 768 bytes of output.
        int blockSize = (key.getModulus().bitLength() + 7) / 8 - 11;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Empty input skips the loop and returns an empty array.
        for (int offset = 0; offset < data.length; offset += blockSize) {
            out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
        }
        return out.toByteArray();
    }
}
