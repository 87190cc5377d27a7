package com.selnedor.rc.states

/**
 * Names three panel sections: header, body and footer.
 */
enum class PanelSection {
    HEADER,
    BODY,
    FOOTER
    ;
}
