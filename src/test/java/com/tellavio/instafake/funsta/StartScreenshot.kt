/*
 * Starts MainActivity under Robolectric with native graphics on a 360dp x 640dp xhdpi screen,
 * waits until the feed's stories strip has a tile, then draws the whole decor view into an ARGB
 * bitmap and writes it as a PNG file. The wait loop alternates draining the database thread and
 * idling the main looper, because the strip is filled from stored data.
 */
package com.tellavio.instafake.funsta

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.instafake.funsta.pro.R
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (`mvn -B test -Dtest=StartScreenshot`): starts MainActivity under Robolectric
 * and writes the screen it shows to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartScreenshot {
    @After
    fun tearDown() = resetRepository()

    @Test
    fun writeStartScreen() {
        // Built without a controller list, so tearDown only resets the repository.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Lets the stored data reach the screen: the stories strip fills once its row is bound.
        val posts = activity.findViewById<RecyclerView>(R.id.rvPosts)
        // Gives up after 5 s of real time; the screen is then drawn as it stands.
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            drainDb()
            idleMain()
            // The strip is the nested list in row 0 of the feed; null until that row is bound.
            val strip = posts.getChildAt(0)?.findViewById<RecyclerView>(R.id.rvStories)
            if (strip != null && strip.childCount > 0) break
            // The short sleep gives the database thread time to post its results.
            Thread.sleep(5)
        }

        val decor = activity.window.decorView
        // Measures and lays out the decor at its current size with EXACTLY, so drawing uses the
        // size the qualifiers give (360dp x 640dp at xhdpi, 720 x 1280 px).
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(decor.height, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, decor.width, decor.height)
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        // Maven sets basedir to the project directory; without it the file goes under the working
        // directory.
        val file = File(System.getProperty("basedir") ?: ".", "target/start-screen.png")
        file.parentFile?.mkdirs()
        // The quality value of 100 does not matter for PNG, which is lossless.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Start screen: ${file.absolutePath}")
    }
}
