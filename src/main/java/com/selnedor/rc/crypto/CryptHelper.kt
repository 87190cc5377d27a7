package com.selnedor.rc.crypto

import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Body encryption shared with the API server: AES/CBC/PKCS5Padding with a fixed key and IV, the
 * cipher text carried as Base64 text.
 */
object CryptHelper {
    private val aesKey = SecretKeySpec("RcBodyKey#2020!!".toByteArray(), "AES")
    private val aesIv = IvParameterSpec("RcBodyIv#0000000".toByteArray())

    /**
     * The text is turned into bytes as UTF-8, Kotlin's default, on both sides.
     */
    @JvmStatic
    fun encrypt(plain: String): String =
        Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.toByteArray()))

    /**
     * Surrounding whitespace is trimmed before decoding; bad Base64 or bad padding throws.
     */
    @JvmStatic
    fun decrypt(text: String): String =
        String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text.trim())))

    /**
     * A new Cipher on every call, since a Cipher instance keeps state and is not thread-safe.
     */
    private fun cipher(mode: Int): Cipher = Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(mode, aesKey, aesIv) }
}
