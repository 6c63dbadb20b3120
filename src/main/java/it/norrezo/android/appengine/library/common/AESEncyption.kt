/*
 * Turns text into Base64 ciphertext and back with AES in CBC mode and PKCS5 padding. Each call
 * builds a fresh Cipher from the UTF-8 bytes of the two constants, so calls on different threads
 * share no cipher state. Both directions catch every exception and return null, so callers test
 * for null instead of catching.
 */
package it.norrezo.android.appengine.library.common

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES/CBC encryption of the configuration files, as Base64 text. The key and IV are fixed here,
 * so ConfigurationManager.encryptConfigurationFile makes the assets that decrypt reads.
 */
object AESEncyption {

    private const val SECRET_KEY = "n0rr3z0-4pp3ng1n3-c0nf1g-k3y-256"
    private const val INIT_VECTOR = "c0nf1g-1n1t-v3ct"

    /**
     * The same key and IV are used in both directions, so decrypt reverses encrypt; init throws
     * for a key that is not 16, 24 or 32 bytes or an IV that is not 16, and encrypt and decrypt
     * turn that into null.
     */
    private fun cipher(mode: Int): Cipher {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(mode, SecretKeySpec(SECRET_KEY.toByteArray(Charsets.UTF_8), "AES"), IvParameterSpec(INIT_VECTOR.toByteArray(Charsets.UTF_8)))
        return cipher
    }

    /** Null when the text can't be encrypted. */
    fun encrypt(strToEncrypt: String): String? = try {
        // A 5-character text pads to one 16-byte block, which encodes as 24 Base64 characters;
        // NO_WRAP keeps the output on a single line.
        Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(strToEncrypt.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    } catch (e: Exception) {
        null
    }

    /** Null when the text is not Base64 or was not encrypted with this key. */
    fun decrypt(strToDecrypt: String): String? = try {
        // trim() drops leading and trailing whitespace, such as a final newline in an asset file,
        // before decoding.
        String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(strToDecrypt.trim(), Base64.DEFAULT)), Charsets.UTF_8)
    } catch (e: Exception) {
        null
    }
}
