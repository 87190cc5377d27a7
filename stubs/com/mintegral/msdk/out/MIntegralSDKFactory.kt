// Stand-in for the Mintegral ad SDK (not served by a package registry): see com.mintegral.msdk.MIntegralSDK.
package com.mintegral.msdk.out

import com.mintegral.msdk.MIntegralSDK

object MIntegralSDKFactory {
    @JvmStatic
    fun getMIntegralSDK(): MIntegralSDK = MIntegralSDK
}
