package com.mx.solnevik.core.ui.fragments

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import com.mx.solnevik.core.R

/**
 * Loader dialog; isCancel decides whether back press or outside touch dismisses it, and defaults
 * to no.
 */
class ProgressDialogFragment(private val bcgAnimColor: Int?, private val isCancel:Boolean = false
) : DialogFragment() {
    private var rootView: View? = null

    /** For the fragment manager, which rebuilds fragments through a no-argument constructor. */
    constructor() : this(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept through rotation with the caller's values. A copy that the system rebuilds after
        // the process died has lost them, so it closes.
        retainInstance = true
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Must come before the dialog's content is set, which happens after onCreateView returns.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Transparent window so only the card is visible.
        dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.window?.attributes!!.windowAnimations = R.style.DialogScale
        rootView = inflater.inflate(R.layout.dialog_loader, container, false)
        setBackgroundAnim()
        return rootView
    }

    private fun setBackgroundAnim(){
        if(bcgAnimColor != null){
            rootView!!.findViewById<CardView>(R.id.cvAnimContainer).setCardBackgroundColor(bcgAnimColor)
        }
        isCancelable = isCancel
    }
}
