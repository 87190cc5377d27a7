/*
 * Holds one immutable Boolean, set once through the constructor.
 */
package com.selnedor.rc.http.util

class Flag(val value: Boolean)
