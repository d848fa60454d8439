/*
 * Decrypts Base64 text with a DES key that is read from platform settings on every call, and
 * returns the plaintext as UTF-8. Any failure along the way becomes an IllegalArgumentException
 * that carries the original cause.
 */
package ixrano.platform6.commons.utils;

import ixrano.platform6.core.properties.PlatformProperties;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES/ECB/PKCS5Padding 解密，密钥取设置 platform.cas.desKey（8 字节），密文为 Base64
 */
public class DESUtils
{
    public static String decrypt(String cipherText)
    {
        try
        {
            // ECB mode uses no IV, so the key alone fixes the result for a given ciphertext.
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PlatformProperties.getProperty("platform.cas.desKey").getBytes(StandardCharsets.UTF_8), "DES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("DES decrypt failed: " + e.getMessage(), e);
        }
    }
}
