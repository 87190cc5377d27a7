// Stand-in for the Mintegral ad SDK (not served by a package registry): one native ad's content.
package com.mintegral.msdk.out

class Campaign(
    var appName: String? = null,
    var appDesc: String? = null,
    var adCall: String? = null,
    var iconUrl: String? = null,
    var rating: Double = 0.0,
)

/** A frame of native ads; the stand-in never loads frames. */
class Frame
