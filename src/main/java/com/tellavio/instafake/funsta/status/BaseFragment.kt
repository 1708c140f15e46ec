package com.tellavio.instafake.funsta.status

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.tellavio.instafake.funsta.dialogs.FollowUsDialog

abstract class BaseFragment : Fragment() {
    companion object {
        var titleKey: String? = "FRAGMENT_TITLE"
            private set
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = getArguments()
        if (args != null && args.containsKey(titleKey)) {
            args.getString(titleKey)
        }
    }

    /**
     * Any failure while showing, such as after state is saved, is ignored and no dialog appears.
     */
    protected fun showPickerDialog() {
        try {
            val dialog = FollowUsDialog.create(1)
            val fm = childFragmentManager
            dialog.show(fm, FollowUsDialog::class.java.getSimpleName())
        } catch (ex: Exception) {
        }
    }

    /**
     * Content loads each time the fragment resumes, after the base class handling.
     */
    override fun onResume() {
        super.onResume()
        loadContent()
    }

    /**
     * Nothing loads here by default; the pages load their content when their views are created.
     */
    open fun loadContent() {}
}
