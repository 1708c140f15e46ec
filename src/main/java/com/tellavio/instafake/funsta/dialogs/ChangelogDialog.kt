/*
 * Shows the new-features and pro-upgrade text, each loaded from string resources, with a single
 * positive button. Tapping that button reports action 201, together with the dialog's mode, to an
 * optional listener and then closes the dialog. Instances come from Factory.create, which stores
 * the mode and listener and turns fullscreen off.
 */
package com.tellavio.instafake.funsta.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tellavio.instafake.funsta.pro.R

class ChangelogDialog : BaseDialog(), View.OnClickListener {
    private var listener: ChangelogListener? = null

    interface ChangelogListener {
        fun onAction(mode: Int, action: Int)
    }

    private fun bindViews() {
        requireView().findViewById<TextView>(R.id.tvPositive).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvNewFeatures).text = getString(R.string.new_features)
        requireView().findViewById<TextView>(R.id.tvProFeatures).text = getString(R.string.pro_upgrade_features)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.tvPositive) {
            try {
                // Listener exceptions are caught here so that dismiss still runs. The action code
                // sent is always 201.
                listener?.onAction(mode, 201)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            dismiss()
        }
    }

    /**
     * The listener may be null; in that case tapping the button only closes the dialog.
     */
    private fun setup(mode: Int, listener: ChangelogListener?) {
        this.mode = mode
        this.listener = listener
        setFullscreen(false)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_changelog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        fun create(mode: Int, listener: ChangelogListener?): ChangelogDialog {
            val dlg = ChangelogDialog()
            dlg.setup(mode, listener)
            return dlg
        }
    }
}
