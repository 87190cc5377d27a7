package com.selnedor.rc.http.util

/**
 * The bookshelf screen's fieldless bus events are the empty placeholder classes of this package.
 */
typealias BookshelfCancelEvent = ReservedB
typealias ClearHistoryEvent = ReservedC
typealias ShowBookshelfCancelBtnEvent = ReservedD
