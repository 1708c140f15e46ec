/*
 * Shows a small, non-fullscreen dialog with one text field and reports the entered string to an
 * EditTextListener. create() has to configure the instance through setup() before it is shown,
 * because onViewCreated and bindViews read the title, initialText and hint from the fields that
 * setup() fills. OK runs submit(), which may reject empty input and keep the dialog open. Cancel
 * always reports onCancelled and then closes.
 */
package com.tellavio.instafake.funsta.dialogs

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.utils.FormatUtils
import com.tellavio.instafake.funsta.utils.Logger

class EditTextDialog : BaseDialog(), View.OnClickListener {
  private var title: String? = null
  private var initialText: String? = null
  private var hint: String? = null
  /**
   * When false, submit() answers an empty field with a toast instead of calling the listener.
   */
  private var allowEmpty = false
  private var listener: EditTextListener? = null
  /**
   * Opaque value handed back unchanged as the third argument of onTextEdited; setTag must run
   * before OK is pressed for it to be included.
   */
  private var tag: Any? = null

  private fun setup(
    mode: Int,
    title: String?,
    initialText: String?,
    hint: String?,
    allowEmpty: Boolean,
    textEditedListener: EditTextListener
  ) {
    this.mode = mode
    this.title = title
    this.initialText = initialText
    this.hint = hint
    this.allowEmpty = allowEmpty
    this.listener = textEditedListener
    setFullscreen(false)
  }

  fun setTag(tag: Any?) {
    this.tag = tag
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.dialog_edit_text, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    bindViews()
    // The hint is applied after bindViews, and a failed lookup is only printed, so the rest of the
    // view stays usable.
    try {
      requireView().findViewById<EditText>(R.id.etAppName)
        .hint = hint
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  private fun bindViews() {
    // A null or empty title leaves whatever title the layout already shows.
    if (!TextUtils.isEmpty(title)) {
      requireView().findViewById<TextView>(R.id.tvTitle).text = title
    }
    requireView().findViewById<TextView>(R.id.tvOk).setOnClickListener(this)
    requireView().findViewById<TextView>(R.id.tvCancel).setOnClickListener(this)
    // Prefilled text is appended to whatever the field already holds; a null or empty value is
    // skipped.
    if (!TextUtils.isEmpty(initialText)) {
      requireView().findViewById<EditText>(R.id.etAppName)
        .append(initialText)
    }
  }

  override fun onClick(v: View) {
    when (v.id) {
      R.id.tvOk -> {
        try {
          // submit() returns false when empty input was rejected, so the keyboard and dialog stay
          // up for another try.
          if (submit()) {
            FormatUtils.hideKeyboard(activity, requireView().findViewById(R.id.etAppName))
            dismiss() // We only close the dialog if we are successful.
          }
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }
      R.id.tvCancel -> {
        try {
          FormatUtils.hideKeyboard(activity, requireView().findViewById(R.id.etAppName))
          listener?.onCancelled(mode)
        } catch (e: Exception) {
          e.printStackTrace()
        }
        // This call sits outside the try, so Cancel dismisses the dialog even when hiding the
        // keyboard or the callback throws.
        dismiss()
      }
    }
  }

  private fun submit(): Boolean {
    // Example: with allowEmpty false and an empty field, the user gets a toast and the result is
    // false. With allowEmpty true the check always passes, so an empty string reaches the
    // listener.
    val allowCallbackToSubmit = if (!allowEmpty) {
      val etText = requireView().findViewById<EditText>(R.id.etAppName)
      if (TextUtils.isEmpty(etText.text)) {
        Logger.showToast(activity, "Field cannot be empty")
        false
      } else true
    } else true

    if (allowCallbackToSubmit) {
      listener?.onTextEdited(mode, requireView().findViewById<EditText>(R.id.etAppName).text.toString(),
        tag)
    }
    return allowCallbackToSubmit
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  interface EditTextListener {
    fun onTextEdited(mode: Int, newText: String?, tag: Any?)

    fun onCancelled(mode: Int)
  }

  companion object {
    fun create(mode: Int, title: String, text: String,
      hint: String, allowEmpty: Boolean, textEditedListener: EditTextListener): EditTextDialog {
      val dialog = EditTextDialog()
      dialog.setup(mode, title, text, hint, allowEmpty, textEditedListener)
      return dialog
    }
  }
}
