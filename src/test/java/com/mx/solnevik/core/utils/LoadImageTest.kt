/*
 * Loads image files into a SimpleDraweeView through LoadImage, with Fresco set up without native
 * code, and checks that the callback reports success or failure exactly once. NATIVE graphics mode
 * lets Bitmap encode a real PNG for the success case. Fresco is initialized before the view is
 * created and shut down after each test, so every test starts from a fresh pipeline.
 */
package com.mx.solnevik.core.utils

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.ImageTranscoderType
import com.facebook.imagepipeline.core.MemoryChunkType
import com.mx.solnevik.core.idleUntil
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LoadImageTest {
    private lateinit var host: Activity
    private lateinit var view: SimpleDraweeView
    /**
     * Every result the callback reports, in order.
     */
    private val loaded = mutableListOf<Boolean>()

    @Before
    fun setUp() {
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // What a host app does before any SimpleDraweeView; here without Fresco's native code.
        val config = ImagePipelineConfig.newBuilder(host)
            .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
            .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
            .experiment().setNativeCodeDisabled(true)
            .build()
        Fresco.initialize(host, config, null, false)
        view = SimpleDraweeView(host)
        host.setContentView(view)
    }

    @After
    fun tearDown() = Fresco.shutDown()

    private fun load(file: File) {
        LoadImage(view, "file://${file.absolutePath}") { loaded += it }
        assertTrue(idleUntil { loaded.isNotEmpty() })
        // One more idle delivers any further queued report, so the equality checks that follow
        // prove there was only one.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun loadsAFileImageOnce() {
        // An 8-by-8 red PNG in the cache directory gives the pipeline a real image to decode.
        val file = File(host.cacheDir, "red.png")
        file.outputStream().use {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }

        load(file)
        assertEquals(listOf(true), loaded)
        assertTrue(view.hierarchy.hasImage())
    }

    @Test
    fun missingFileReportsFalseOnce() {
        load(File(host.cacheDir, "missing.png"))
        assertEquals(listOf(false), loaded)
        assertFalse(view.hierarchy.hasImage())
    }
}
