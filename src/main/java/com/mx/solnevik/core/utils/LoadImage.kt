/*
 * Loads an image from a URL string into a Fresco view and reports the result once through
 * onLoaded. Building the controller with itself as listener starts the load on construction; a
 * final image reports true, either failure callback reports false.
 */
package com.mx.solnevik.core.utils

import android.graphics.drawable.Animatable
import android.net.Uri
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.ControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo

class LoadImage(
    private val imageContainer: SimpleDraweeView,
    private val urlImage: String,
    private val onLoaded: (Boolean) -> Unit
) : ControllerListener<ImageInfo> {
    /**
     * Set by whichever reporting callback fires first, so onLoaded runs at most once; a final
     * image after an intermediate failure is ignored.
     */
    private var answered: Boolean = false

    init {
        val controller = Fresco.newDraweeControllerBuilder()
            .setUri(Uri.parse(urlImage))
            .setControllerListener(this)
            .build()

        // Attaching the controller to the view is what starts the request.
        imageContainer.controller = controller
    }

    override fun onSubmit(id: String?, callerContext: Any?) {
        // No aplica.
    }

    override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, anim: Animatable?) {
        if (!answered) {
            answered = true
            onLoaded(true)
        }
    }

    /**
     * An intermediate image is not the end of the load: the final image or a failure answers.
     */
    override fun onIntermediateImageSet(id: String?, imageInfo: ImageInfo?) {
        // No aplica.
    }

    /**
     * An intermediate failure already ends the load as false, before any final image or failure
     * arrives.
     */
    override fun onIntermediateImageFailed(id: String?, throwable: Throwable?) {
        if (!answered) {
            answered = true
            onLoaded(false)
        }
    }

    override fun onFailure(id: String?, throwable: Throwable?) {
        if (!answered) {
            answered = true
            onLoaded(false)
        }
    }

    override fun onRelease(id: String?) {
        // No aplica
    }
}
