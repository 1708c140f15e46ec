/*
 * Shows a title, a message and up to three buttons; each button reports a fixed result code with
 * the caller's mode to a listener and then dismisses. newInstance stores mode, title, message and
 * listener. The button labels come from the setters, which must run before the view is created,
 * because bindViews reads every field once inside onCreateView.
 */
package com.tellavio.instafake.funsta.dialogs

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tellavio.instafake.funsta.pro.R

class MessageDialog : BaseDialog(), View.OnClickListener {
    private var title: String? = null
    private var message: String? = null
    private var listener: ResultListener? = null
    private var positiveText: String? = null
    private var negativeText: String? = null
    private var neutralText: String? = null
    
    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_text, container, false)
        bindViews(view)
        return view
    }
    
    /**
     * A label set after onCreateView has run is not shown, since bindViews has already read the
     * fields.
     */
    fun setNegativeText(negativeText: String?) {
        this.negativeText = negativeText
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
    }
    
    fun setNeutralText(neutralText: String?) {
        this.neutralText = neutralText
    }
    
    private fun setup(
        mode: Int,
        title: String?,
        message: String?,
        listener: ResultListener?
    ) {
        this.mode = mode
        this.title = title
        this.message = message
        this.listener = listener
        setFullscreen(false)
    }
    
    fun setPositiveText(positiveText: String?) {
        this.positiveText = positiveText
    }
    
    private fun bindViews(view: View) {
        val positiveButton: TextView = view.findViewById(R.id.tvPositive)
        val negativeButton: TextView = view.findViewById(R.id.tvNegative)
        val neutralButton: TextView = view.findViewById(R.id.tvNeutral)
        val tvTitle: TextView = view.findViewById(R.id.tvTitle)
        val tvMessage: TextView = view.findViewById(R.id.tvMessage)
        tvTitle.text = title
        tvMessage.text = message
        // TextUtils.isEmpty is true for both null and "", so a button without a label keeps the
        // visibility the layout gives it and gets no click listener.
        if (!TextUtils.isEmpty(positiveText)) {
            positiveButton.visibility = View.VISIBLE
            positiveButton.setOnClickListener(this)
            positiveButton.text = positiveText
        }
        if (!TextUtils.isEmpty(negativeText)) {
            negativeButton.visibility = View.VISIBLE
            negativeButton.setOnClickListener(this)
            negativeButton.text = negativeText
        }
        if (!TextUtils.isEmpty(neutralText)) {
            neutralButton.visibility = View.VISIBLE
            neutralButton.setOnClickListener(this)
            neutralButton.text = neutralText
        }
    }
    
    /**
     * Positive maps to 201, negative to 202 and neutral to 203. An exception from the listener is
     * printed, so the dialog still dismisses; with no listener, the tap only dismisses.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.tvNeutral -> {
                try {
                    listener?.onResult(mode, 203)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                dismiss()
            }
            R.id.tvNegative -> {
                try {
                    listener?.onResult(mode, 202)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                dismiss()
            }
            R.id.tvPositive -> {
                try {
                    listener?.onResult(mode, 201)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                dismiss()
            }
        }
    }
    
    /**
     * Receives the dialog's mode and the code of the tapped button.
     */
    interface ResultListener {
        fun onResult(
            mode: Int, result: Int
        )
    }
    
    companion object {
        
        /**
         * Example: calling newInstance(7, title, text, l) and then setPositiveText("OK") before
         * showing gives one visible button, and a tap on it calls l.onResult(7, 201).
         */
        fun newInstance(
            mode: Int,
            title: String,
            text: String,
            listener: ResultListener?
        ): MessageDialog {
            val dialog = MessageDialog()
            dialog.setup(mode, title, text, listener)
            return dialog
        }
    }
}
