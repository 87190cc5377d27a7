/*
 * Empty class with no fields; only its type tells it apart.
 */
package com.selnedor.rc.http.util

class BookshelfCancelEvent
