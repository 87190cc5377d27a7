package com.selnedor.rc.http.notify

/**
 * Event that opens the member screen's edit panel; it carries nothing.
 */
class ModifyNameNotify
