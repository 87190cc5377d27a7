/*
 * Carries a single code string, empty by default.
 */
package com.selnedor.rc.data.model

data class MailVerify(
    val code: String = ""
)
