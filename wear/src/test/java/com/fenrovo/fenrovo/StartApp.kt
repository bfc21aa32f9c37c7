package com.fenrovo.fenrovo

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the watch app as the watch's launcher does, lets the splash pass, saves a picture of the
 * screen it routes to in target/first-screen.png and prints which screen that is. Not a test (its
 * name keeps it out of the normal test run):
 * `mvn -B -pl wear -am test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
        assertNotNull("the manifest names no LAUNCHER activity", launch)
        val launcher = Class.forName(launch!!.component!!.className).asSubclass(FragmentActivity::class.java)
        val activity = Robolectric.buildActivity(launcher, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val png = File("target/first-screen.png")
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val screen = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)
        println("${launcher.name} started; it shows ${screen?.javaClass?.simpleName}: ${png.absolutePath}")
    }
}
