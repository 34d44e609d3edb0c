/*
 * Runs the CameraUI activity on an emulated camera and checks, only through what the activity
 * prints to standard output, that it opens the camera and that a tap on the preview takes a
 * picture. setUp captures System.out, grants the camera permission and registers camera 0 before
 * the activity is built. The test then gives the preview surface a size, taps it, and polls the
 * main looper with idleUntil until each expected line appears.
 */
package com.mx.solnevik.core.components

import android.Manifest
import android.hardware.Camera
import android.media.CamcorderProfile
import android.os.SystemClock
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import com.mx.solnevik.core.R
import com.mx.solnevik.core.idleUntil
import com.otaliastudios.cameraview.CameraView
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCamcorderProfile
import org.robolectric.shadows.ShadowCamera

/**
 * Stand-in for the camera device, on top of Robolectric's ShadowCamera: cameraview takes pictures
 * with the four-argument Camera.takePicture, which ShadowCamera lacks, so it is handed on to the
 * three-argument one (the postview callback gets nothing).
 */
@Implements(Camera::class)
class CameraDeviceShadow : ShadowCamera() {
    /**
     * Robolectric routes each four-callback takePicture on a shadowed Camera here, and the
     * postview callback is dropped.
     */
    @Implementation
    fun takePicture(
        shutter: Camera.ShutterCallback?,
        raw: Camera.PictureCallback?,
        postview: Camera.PictureCallback?,
        jpeg: Camera.PictureCallback?
    ) = takePicture(shutter, raw, jpeg)
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CameraDeviceShadow::class])
class CameraUITest {
    private val printed = ByteArrayOutputStream()
    private val systemOut = System.out

    @Before
    fun setUp() {
        // Autoflush puts each printed line in the buffer at once, which the polling in the test
        // relies on.
        System.setOut(PrintStream(printed, true))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW,
            ShadowCamcorderProfile.createProfile(10, CamcorderProfile.QUALITY_LOW, 2, 2, 5_000_000, 30, 640, 480, 3, 96_000, 44_100, 1))
    }

    @After
    fun tearDown() = System.setOut(systemOut)

    /**
     * Searches depth-first and returns the view itself if it is a SurfaceView. Otherwise it
     * returns the first match among the children in order, or null when the tree has none.
     */
    private fun surfaceViewIn(view: View): SurfaceView? = view as? SurfaceView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { surfaceViewIn(group.getChildAt(it)) } }

    @Test
    fun opensCameraAndTakesPictureOnTap() {
        val controller = Robolectric.buildActivity(CameraUI::class.java).setup()
        assertTrue(idleUntil { printed.toString().contains("Open camera") })

        val cameraView = controller.get().findViewById<CameraView>(R.id.cameraUI)
        shadowOf(surfaceViewIn(cameraView)).fakeSurfaceHolder.emitSurfaceChanged(0, 640, 480)
        val time = SystemClock.uptimeMillis()
        // A down and an up 50 ms apart at the same point make a single tap on the camera view.
        cameraView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        cameraView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 100f, 100f, 0))
        assertTrue(idleUntil { printed.toString().contains("Take picture camera") })

        // Ends the activity in Android's order, pause, stop and then destroy, so its teardown runs
        // inside the test.
        controller.pause().stop().destroy()
    }
}
