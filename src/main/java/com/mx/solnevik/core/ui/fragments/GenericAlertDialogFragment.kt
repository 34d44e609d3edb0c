/*
 * Shows a modal alert with a title, a message, an accept button and an optional cancel button,
 * then reports the user's choice through onAction once the dialog closes. onCreateView inflates
 * the layout, fills in the text, wires the buttons and applies the colors, all through rootView.
 * Each button click records its result in action and dismisses, and onDismiss delivers that
 * result. Any color left unset falls back to a fixed gray for the header, the buttons and the
 * message text.
 */
package com.mx.solnevik.core.ui.fragments

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.mx.solnevik.core.R

class GenericAlertDialogFragment(
    private val alertTitle: String,
    private val alertMessage: String,
    private val btnCancel: String?,
    private val btnAccept: String,
    private val primaryColor: Int? = null,
    private val primaryTextColor: Int? = null,
    private val bodyTextColor: Int? = null,
    private val bodyBackGroundColor: Int? = null,
    val onAction: (Boolean) -> Unit
) : DialogFragment() {

    private var rootView: View? = null
    /**
     * Starts as true, so a dismissal that happens before any button is pressed reports accept.
     */
    private var action: Boolean = true

    /** For the fragment manager, which rebuilds fragments through a no-argument constructor. */
    constructor() : this("", "", null, "", onAction = {})

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept through rotation with the caller's values and callback. A copy that the system
        // rebuilds after the process died has lost them, so it closes.
        retainInstance = true
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // rootView must be set first, because every helper called below dereferences it with !!.
        rootView = inflater.inflate(R.layout.dialog_generic_alert, container, false)
        // Window features must be requested before the dialog's content view is set, which
        // DialogFragment does after this method returns.
        dialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        addContent()
        addButtons()
        setColors()
        return rootView
    }

    override fun onResume() {
        super.onResume()
    }

    private fun addContent() {
        rootView!!.findViewById<TextView>(R.id.tvTitle).text = alertTitle
        rootView!!.findViewById<TextView>(R.id.tvMessage).text = alertMessage
        // Back presses and outside taps cannot close the dialog, so only the two buttons dismiss
        // it and set action.
        isCancelable = false
        addButtons()
    }

    private fun addButtons() {
        // When btnCancel is null, the cancel button gets no text, no visibility change and no
        // listener.
        if (btnCancel != null) {
            rootView!!.findViewById<Button>(R.id.btnCancel).text = btnCancel
            rootView!!.findViewById<Button>(R.id.btnCancel).visibility = View.VISIBLE
            rootView!!.findViewById<Button>(R.id.btnCancel).setOnClickListener {
                // Set before dismiss() so that onDismiss reads false for cancel.
                action = false
                dismiss()
            }
        }

        rootView!!.findViewById<Button>(R.id.btnAccept).text = btnAccept
        rootView!!.findViewById<Button>(R.id.btnAccept).setOnClickListener {
            action = true
            dismiss()
        }
    }

    private fun setColors() {
        // The primary color, or the gray fallback, paints the header and the accept button, and
        // also the cancel button only when it has a label.
        if (primaryColor != null){
            setBackgroundColor(primaryColor)
            if (btnCancel != null){
                setExtraBackgroundColor(primaryColor)
            }
        }else{
            setBackgroundColor(Color.parseColor("#595B5D"))
            if (btnCancel != null) {
                setExtraBackgroundColor(Color.parseColor("#595B5D"))
            }
        }

        if(primaryTextColor != null){
            rootView!!.findViewById<TextView>(R.id.tvTitle).setTextColor(primaryTextColor)
            rootView!!.findViewById<Button>(R.id.btnAccept).setTextColor(primaryTextColor)
            if(btnCancel != null){
                rootView!!.findViewById<Button>(R.id.btnCancel).setTextColor(primaryTextColor)
            }
        }

        // When this is null, the root view keeps the background defined in the layout.
        if(bodyBackGroundColor != null){
            rootView!!.setBackgroundColor(bodyBackGroundColor)
        }

        if(bodyTextColor != null){
            setTextColor(bodyTextColor)
        }else{
            setTextColor(Color.parseColor("#595B5D"))
        }
    }

    private fun setTextColor(color:Int){
        rootView!!.findViewById<TextView>(R.id.tvMessage).setTextColor(color)
    }

    private fun setBackgroundColor(color:Int){
        rootView!!.findViewById<LinearLayout>(R.id.llHeader).setBackgroundColor(color)
        rootView!!.findViewById<Button>(R.id.btnAccept).setBackgroundColor(color)
    }

    private fun setExtraBackgroundColor(color: Int){
        rootView!!.findViewById<Button>(R.id.btnCancel).setBackgroundColor(color)
    }

    /**
     * Runs on every dismissal and reports the last button pressed. A rotation, which keeps the
     * dialog, reports nothing.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The activity is null when the fragment is detached, and null != true holds, so a
        // detached dialog still reports its result.
        if (activity?.isChangingConfigurations != true) onAction(action)
    }
}
