/*
 * Encrypts and decrypts strings with a javax.crypto Cipher and carries ciphertext as Base64 text.
 * The key bytes, key algorithm, IV and transformation are read from FPConstants on every call,
 * with key and IV taken as UTF-8 bytes, so both directions must see the same values to round-trip.
 */
package com.belnovex.android

import android.util.Base64

import java.security.Key

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AesUtils {
    @JvmStatic
    fun decrypt(encryptedText: String): String {
        return try {
            val encrypted = Base64.decode(encryptedText, Base64.DEFAULT)
            val secretKey: Key =
                SecretKeySpec(FPConstants.getInstance().eak().toByteArray(Charsets.UTF_8), FPConstants.getInstance().eaa());
            val iv = IvParameterSpec(FPConstants.getInstance().eaiv().toByteArray(Charsets.UTF_8));
            val decrypt = Cipher.getInstance(FPConstants.getInstance().eaap());
            // Mode 2 is Cipher.DECRYPT_MODE; encrypt below uses 1, which is ENCRYPT_MODE.
            decrypt.init(2, secretKey, iv);
            String(decrypt.doFinal(encrypted), Charsets.UTF_8);
        } catch (e: Exception) {
            // Any failure, such as bad Base64 or bad padding, returns the input unchanged instead
            // of throwing.
            e.printStackTrace();
            encryptedText
        }
    }

    @JvmStatic
    fun encrypt(textToEncrypt: String): String {
        val encrypted = textToEncrypt.toByteArray(Charsets.UTF_8);
        val secretKey: Key =
            SecretKeySpec(FPConstants.getInstance().eak().toByteArray(Charsets.UTF_8), FPConstants.getInstance().eaa());
        val iv = IvParameterSpec(FPConstants.getInstance().eaiv().toByteArray(Charsets.UTF_8));
        val decript_app = Cipher.getInstance(FPConstants.getInstance().eaap());
        decript_app.init(1, secretKey, iv);
        // Flag 0 is Base64.DEFAULT, the same flag decrypt decodes with; unlike decrypt, any
        // failure here propagates to the caller.
        return Base64.encodeToString(decript_app.doFinal(encrypted), 0)
    }
}
