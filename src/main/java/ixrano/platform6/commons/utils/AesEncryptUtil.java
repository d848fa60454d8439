/*
 * Decrypts Base64 AES-CBC text with a UTF-8 key, returning null for null input or for any failure.
 */
package ixrano.platform6.commons.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding，密钥兼作向量，密文为 Base64（与登录页的加密一致）
 */
public class AesEncryptUtil
{
    /**
     * 解密，密文不可解时返回 null
     */
    public static String aesDecrypt(String cipherText, String key)
    {
        if (cipherText == null)
        {
            return null;
        }
        try
        {
            // The same bytes serve as key and IV, and AES-CBC needs a 16-byte IV, so only a key of
            // 16 UTF-8 bytes can decrypt; any other length throws and ends as null.
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes));
            // Whitespace around the Base64 text is trimmed before decoding, and the plaintext is
            // read as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText.trim())), StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            // Bad Base64, a wrong key, a bad padding or a null key all end here as null, with no
            // cause kept.
            return null;
        }
    }
}
