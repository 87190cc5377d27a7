/*
 * Holds one immutable CharSequence text, set once through the constructor.
 */
package com.selnedor.rc.http.util

class Tag(val text: CharSequence)
