package com.selnedor.rc

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The program's start (README): the API stand-in on loopback, the app booted from the manifest's launcher activity,
 * followed to the screen it settles on, whose activity and texts are printed and drawn to target/start.png.
 * Run on its own with `mvn -B test -Dtest=Start`; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val server = AppDriver.startServer()
        val activity = AppDriver.startApp().get()
        // With no done condition this always idles the full 3 s, giving replies time to arrive and
        // the screen time to draw.
        AppDriver.settle(3000)
        val root = activity.window.decorView
        println("Screen: " + activity.javaClass.name)
        texts(root).forEach { println("  " + it) }
        // createBitmap throws when the width or height is 0, so the decor view must already be
        // laid out.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Android ignores the quality for PNG. The target directory must already exist.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/start.png")
        server.stop()
    }

    private fun texts(view: View): List<String> = when {
        // A hidden view prunes its whole subtree, so texts under a GONE parent are not listed.
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
