package com.valriria.koneksiku.aes

import android.util.Base64
import java.security.GeneralSecurityException
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The request cipher that the app and its server share: AES-256/CBC/PKCS5Padding, the key is the
 * SHA-256 of the password, the IV is 16 zero bytes, and the result is Base64 with no line breaks.
 */
object AESCrypt {
    @JvmStatic
    @Throws(GeneralSecurityException::class)
    fun encrypt(password: String, message: String): String {
        val key = MessageDigest.getInstance("SHA-256").digest(password.toByteArray(Charsets.UTF_8))
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(ByteArray(16)))
        return Base64.encodeToString(cipher.doFinal(message.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }
}
