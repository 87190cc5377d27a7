/*
 * Parses BannerResponse from a fixed JSON reply. A success flag with a data array yields one
 * banner whose image and redirect_url fill the model. A failure flag, a null reply, or data given
 * as an object instead of an array each yield an empty list rather than an error.
 */
package com.selnedor.rc.data.event

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ResponseParsingTest {
    private val reply = JSONObject("""{"code":0,"msg":"ok","data":[{"image":"http://127.0.0.1/b.png","redirect_url":"rc://comic/7","subject":"s"}]}""")

    @Test
    fun validReplyParsesDataIntoModels() {
        val banners = BannerResponse(true, reply).banners
        assertEquals(1, banners.size)
        assertEquals("http://127.0.0.1/b.png", banners[0].image)
        assertEquals("rc://comic/7", banners[0].redirectURL)
    }

    @Test
    fun failedOrEmptyReplyYieldsNothing() {
        assertTrue(BannerResponse(false, reply).banners.isEmpty())
        assertTrue(BannerResponse(true, null).banners.isEmpty())
        assertTrue(BannerResponse(true, JSONObject("""{"msg":"bad","data":{}}""")).banners.isEmpty())
    }
}
