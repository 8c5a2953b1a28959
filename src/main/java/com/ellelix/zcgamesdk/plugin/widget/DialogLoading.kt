/*
 * Shows a title-less loading dialog through the support fragment manager under one tag.
 * onCreateView builds the spinner row in code, and onCreateDialog drops the title and ignores
 * outside touches. onCancel forwards the cancellation to the stored listener after the base class
 * handles it.
 */
package com.ellelix.zcgamesdk.plugin.widget

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.ellelix.zcgamesdk.plugin.util.DensityUtil

/**
 * A small spinner with "加载中...". Cancelling it (back key, while cancelable) calls the listener
 * last set with setOnCancelListener.
 */
class DialogLoading : DialogFragment() {

    interface OnCancelListener {
        fun onCancel(dialog: DialogInterface)
    }

    /**
     * A plain field: setting a listener replaces the previous one. It is not kept in saved state,
     * so a recreated fragment starts with none.
     */
    private var cancelListener: OnCancelListener? = null

    fun setOnCancelListener(listener: OnCancelListener) {
        cancelListener = listener
    }

    fun show(activity: FragmentActivity) {
        show(activity.supportFragmentManager)
    }

    fun show(manager: FragmentManager) {
        // Adds the fragment under TAG, so the manager can look it up by that name.
        show(manager, TAG)
    }

    /** The spinner is the fragment's view, which DialogFragment puts in its dialog. */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        // 16 dp in pixels; at density 2.0 that is 32 px, used on all sides and between the spinner
        // and the text.
        val padding = DensityUtil.dip2px(16f)
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.HORIZONTAL
        layout.gravity = Gravity.CENTER_VERTICAL
        layout.setPadding(padding, padding, padding, padding)
        layout.setBackgroundColor(Color.WHITE)
        layout.addView(ProgressBar(context))
        val text = TextView(context)
        text.text = "加载中..."
        text.setTextColor(Color.parseColor("#333333"))
        text.setPadding(padding, 0, 0, 0)
        layout.addView(text)
        return layout
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // With outside touches ignored, only the back key can cancel, and only while the fragment
        // is cancelable.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        cancelListener?.onCancel(dialog)
    }

    companion object {
        const val TAG = "DialogLoading"

        fun newInstance() = DialogLoading()
    }
}
