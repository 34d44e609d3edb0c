/*
 * Shows a dialog with an app's name, icon, version and package, next to device details read
 * through Utils: IP address, network name, device ID, and total and free RAM. onCreateView
 * inflates the layout, then runs getSizes, fillInfo and setColors in that order. Each of these
 * works on the shared rootView. onResume later applies the sizes that getSizes stored to the
 * dialog window. Any color left null either falls back to one fixed color or leaves the layout's
 * own styling.
 */
package com.mx.solnevik.core.ui.fragments

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.mx.solnevik.core.R
import com.mx.solnevik.core.utils.Utils

class AppInfoDialogFragment(
        private val appName: String,
        private val appPackage: String,
        private val appIcon: Int,
        private val appVersion: String,
        private var primaryColor: Int? = null,
        private var primaryTextColor: Int? = null,
        private var bodyTextColor: Int? = null,
        private var bodyBackGroundColor: Int? = null): DialogFragment()
{

    /**
     * Set once in onCreateView and read by every helper through !!, so the helpers may only run
     * after inflation.
     */
    private var rootView: View? = null
    /**
     * Computed in getSizes during onCreateView and applied to the window only in onResume, which
     * comes later in the lifecycle.
     */
    private var dialogWidth: Int = 0
    private var dialogHeight: Int = 0

    /** For the fragment manager, which rebuilds fragments through a no-argument constructor. */
    constructor() : this("", "", 0, "")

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
        this.rootView = inflater.inflate(R.layout.dialog_app_info, container, false)
        // A window feature must be requested before the dialog's content is set, and that happens
        // after this method returns.
        dialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)

        getSizes()
        fillInfo()
        setColors()

        return this.rootView
    }

    // Dialog takes half the screen width and nearly the full height
    private fun getSizes() {
        val wm = context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)

        // Example: a 1080 x 1920 screen gives a 540-wide, 1770-high dialog.
        dialogWidth = size.x / 2
        dialogHeight = size.y - 150
    }

    override fun onResume() {
        // Assigning the changed attributes back to the window is what makes it re-lay itself out
        // at the stored size.
        val params = dialog!!.window!!.attributes
        params.width = dialogWidth
        params.height = this.dialogHeight

        dialog!!.window!!.attributes = params
        super.onResume()
    }

    private fun fillInfo(){
        val tvAppName = rootView!!.findViewById<TextView>(R.id.tvAppName)
        tvAppName.text = this.appName

        rootView!!.findViewById<ImageView>(R.id.ivAppIcon).setImageResource(appIcon)

        val tvVersionName = rootView!!.findViewById<TextView>(R.id.tvVersionName)
        tvVersionName.text = this.appVersion

        val tvPackageName = rootView!!.findViewById<TextView>(R.id.tvPackageName)
        tvPackageName.text = this.appPackage

        val tvIPValue = rootView!!.findViewById<TextView>(R.id.tvIPValue)
        tvIPValue.text = Utils.getIPAddress(true)

        val tvSSIDValue = rootView!!.findViewById<TextView>(R.id.tvSSIDValue)
        // requireContext throws when the fragment is detached, but this runs inside onCreateView,
        // while the fragment is attached.
        tvSSIDValue.text = Utils.getNetworkName(requireContext())

        val tvMACValue = rootView!!.findViewById<TextView>(R.id.tvMACValue)
        tvMACValue.text = Utils.getAndroidID(requireContext())

        val tvRAMTotalValue = rootView!!.findViewById<TextView>(R.id.tvRAMTotalValue)
        tvRAMTotalValue.text = Utils.getTotalRamMemorySize(requireContext())

        val tvRAMFreeValue = rootView!!.findViewById<TextView>(R.id.tvRAMFreeValue)
        tvRAMFreeValue.text = Utils.getFreeRamMemorySize(requireContext())

    }

    private fun setColors(){
        // With no background color given, the layout's own background stays.
        this.bodyBackGroundColor?.let { this.rootView!!.setBackgroundColor(it) }
        // setTextColor returns Unit, which is non-null, so the run branch fires only when
        // bodyTextColor is null.
        this.bodyTextColor?.let { setTextColor(it) } ?: run {
            setTextColor(Color.parseColor("#595B5D"))
        }

        // As above, setBackgroundColor returns Unit, so the fallback applies only when
        // primaryColor is null.
        this.primaryColor?.let {
            rootView!!.findViewById<LinearLayout>(R.id.llHeader).setBackgroundColor(it)
        } ?: run {
            rootView!!.findViewById<LinearLayout>(R.id.llHeader).setBackgroundColor(Color.parseColor("#595B5D"))
        }

        // This runs after setTextColor, so a given primaryTextColor replaces the body color on the
        // app name only. When it is null, the name keeps the body color.
        this.primaryTextColor?.let { rootView!!.findViewById<TextView>(R.id.tvAppName).setTextColor(it) }

    }

    /**
     * Applies one color to every value and title label and to the four divider bars. The divider
     * bars take it as a background, not as text color.
     */
    private fun setTextColor(color: Int){

        rootView!!.findViewById<TextView>(R.id.tvAppName).setTextColor(color)
        rootView!!.findViewById<TextView>(R.id.tvVersionName).setTextColor(color)
        rootView!!.findViewById<TextView>(R.id.tvPackageName).setTextColor(color)
        rootView!!.findViewById<TextView>(R.id.tvIPValue).setTextColor(color)
        rootView!!.findViewById<TextView>(R.id.tvSSIDValue).setTextColor(color)
        rootView!!.findViewById<TextView>(R.id.tvMACValue).setTextColor(color)
        rootView!!.findViewById<TextView>(R.id.tvRAMTotalValue).setTextColor(color)
        rootView!!.findViewById<TextView>(R.id.tvRAMFreeValue).setTextColor(color)
        rootView!!.findViewById<TextView>(R.id.tvIPTitle).setTextColor(color)
        rootView!!.findViewById<TextView>(R.id.tvSSIDTitle).setTextColor(color)
        rootView!!.findViewById<TextView>(R.id.tvMACTitle).setTextColor(color)
        rootView!!.findViewById<TextView>(R.id.tvRAMTotalTitle).setTextColor(color)
        rootView!!.findViewById<TextView>(R.id.tvRAMFreeTitle).setTextColor(color)

        rootView!!.findViewById<LinearLayout>(R.id.llDivider1).setBackgroundColor(color)
        rootView!!.findViewById<LinearLayout>(R.id.llDivider2).setBackgroundColor(color)
        rootView!!.findViewById<LinearLayout>(R.id.llDivider3).setBackgroundColor(color)
        rootView!!.findViewById<LinearLayout>(R.id.llDivider4).setBackgroundColor(color)

    }

    /**
     * Only forwards to the base class, so dismissal behaves as in DialogFragment.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

}
