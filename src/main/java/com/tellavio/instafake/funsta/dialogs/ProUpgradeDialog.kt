/*
 * Presents the pro upgrade as a feature list with two buttons. Negative reports 202. Positive
 * reports 201 and then passes the pro package name to ShareHelper.openPlayStore. Both buttons
 * dismiss the dialog. newInstance sets the mode, the listener and whether the explanatory message
 * is shown, and setupViews reads that setting after the view is created.
 */
package com.tellavio.instafake.funsta.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.utils.ShareHelper

class ProUpgradeDialog : BaseDialog(), View.OnClickListener {
    private var listener: ResultListener? = null
    /**
     * When false, setupViews hides the message and the features label but keeps the feature list
     * itself.
     */
    private var showMessage: Boolean = true
    
    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_pro_upgrade, container, false)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
    }
    
    private fun setupViews() {
        requireView().findViewById<TextView>(R.id.tvPositive).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvNegative).setOnClickListener(this)
        val premiumFeatures1 = getString(R.string.premium_features_1)
        val premiumFeatures2 = getString(R.string.premium_features_2)
        val premiumFeatures6 = getString(R.string.premium_features_6)
        val proFeatures = requireView().findViewById<TextView>(R.id.tvProFeatures)
        // The three strings are joined with no separator, so any line breaks or spacing between
        // them must come from the string resources.
        proFeatures.text = premiumFeatures1 + premiumFeatures2 + premiumFeatures6
        if (!showMessage) {
            val tvMessage = requireView().findViewById<TextView>(R.id.tvMessage)
            tvMessage.visibility = View.GONE
            val tvProFeaturesLabel = requireView().findViewById<TextView>(R.id.tvProFeaturesLabel)
            tvProFeaturesLabel.visibility = View.GONE
        }
    }
    
    /**
     * Called only from newInstance, before the view exists; setFullscreen is passed false.
     */
    private fun setup(mode: Int, showMessage: Boolean, listener: ResultListener?) {
        this.mode = mode
        this.showMessage = showMessage
        this.listener = listener
        setFullscreen(false)
    }
    
    override fun onClick(view: View) {
        when (view.id) {
            R.id.tvNegative -> {
                try {
                    listener?.onResult(mode, 202)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                dismiss()
            }
            R.id.tvPositive -> {
                // The listener runs first and its exceptions are printed, so the store call and
                // dismiss still happen.
                try {
                    listener?.onResult(mode, 201)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                ShareHelper.openPlayStore(
                    context, "com.tellavio.instafake.funsta.pro"
                )
                dismiss()
            }
        }
    }
    
    interface ResultListener {
        fun onResult(
            mode: Int, result: Int
        )
    }
    
    companion object {
        fun newInstance(
            mode: Int, showMessage: Boolean, listener: ResultListener?
        ): ProUpgradeDialog {
            val frag = ProUpgradeDialog()
            frag.setup(mode, showMessage, listener)
            return frag
        }
    }
}
