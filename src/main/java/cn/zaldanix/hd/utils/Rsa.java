/*
 * Encrypts a string with an embedded RSA public key using PKCS#1 v1.5 padding and returns the
 * ciphertext as Base64 text, or null on any failure.
 */
package cn.zaldanix.hd.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Rsa加密
 *
 */
public class Rsa {
    private static String RSA_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCvRdj2Ok4xYb4nc/nb+9eDf+lE\rnxrFixo4NqizdJm7Wj7VKdElWhRgYOgIQHgPC8tIeqG9nkN/LSY0eoEYNgq0xrBI\rKaJl+on+udx+blmTKObtNdHh27awiWgVF5qsKTQoQMf53AXPWMuO7KYMsQmsyUE3\rhJrNJTefnvXgIARCzQIDAQAB";

    /**
     * 功能描述：公钥加密方法 <br>
     * @param msgContent 要加密的内容
     * @return  返回加密后的字符串，失败时返回null。
     */
    public static String rsaEncrypt(String msgContent) {

        String publicKey = RSA_PUBLIC_KEY;

        try {

            PublicKey pub = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Cipher pubCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            pubCipher.init(Cipher.ENCRYPT_MODE, pub);

            // A single doFinal call limits the input to the key's modulus length minus 11 bytes;
            // longer UTF-8 text, or a null message, throws and yields null.
            byte[] endata = pubCipher.doFinal(msgContent.getBytes("UTF-8"));

            // Base64.DEFAULT output breaks lines every 76 characters and ends with a newline.
            String baseresult = new String(Base64.encode(endata, Base64.DEFAULT));

            return baseresult;
        } catch (Exception e) {
            return null;
        }
    }
}
