/*
 * Hands the string's default-charset bytes to a native function, and the jni_tool library loads
 * the first time the object is touched.
 */
package com.selnedor.rc.core

object AESEncrypt {
    private external fun jniencrypt(origin: ByteArray): String

    fun encrypt(str: String): String {
        return jniencrypt(str.toByteArray())
    }

    init {
        System.loadLibrary("jni_tool")
    }
}
