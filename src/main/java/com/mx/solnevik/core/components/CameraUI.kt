/*
 * Hosts one CameraView from the camera_ui_component layout, opening it in onResume, closing it in
 * onPause and destroying it in onDestroy, while its listener callbacks only print console
 * messages.
 */
package com.mx.solnevik.core.components

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.mx.solnevik.core.R
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraOptions
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult

class CameraUI : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before any findViewById call; each lifecycle method looks the view up by
        // id instead of keeping a field, so the layout must contain a CameraView with id cameraUI.
        setContentView(R.layout.camera_ui_component)
        findViewById<CameraView>(R.id.cameraUI).setLifecycleOwner(this)
        findViewById<CameraView>(R.id.cameraUI).addCameraListener(object : CameraListener() {
            override fun onCameraOpened(options: CameraOptions) {
                println("Open camera")
            }

            // The PictureResult is neither stored nor passed on; only a console line is printed.
            override fun onPictureTaken(result: PictureResult) {
                println("Take picture camera")
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Paired with close in onPause, so the camera runs only while the activity is in the
        // foreground.
        findViewById<CameraView>(R.id.cameraUI).open()
    }

    override fun onPause() {
        super.onPause()
        findViewById<CameraView>(R.id.cameraUI).close()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This runs after onPause has already closed the camera.
        findViewById<CameraView>(R.id.cameraUI).destroy()
    }
}
