/*
 * Lists the saved statuses in a RecyclerView and lets the user open or delete one. onViewCreated
 * sets the layout manager and then setupList, which installs an adapter and observes the
 * database's status LiveData for the view's lifetime. Each emission replaces the adapter contents
 * on the UI thread. Clicks are routed by view id, with the Status read from the view's tag. A
 * delete is confirmed in a dialog, then removes the database entity and tells the host activity,
 * which receives callbacks only if it implements StatusClickListener (stored in onAttach, cleared
 * in onDetach).
 */
package com.tellavio.instafake.funsta.status

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.instafake.funsta.adapters.StatusListAdapter
import com.tellavio.instafake.funsta.core.TapTargetHelper
import com.tellavio.instafake.funsta.models.Status
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.utils.WrapContentLinearLayoutManager

class StatusListFragment : BaseFragment(), View.OnClickListener, View.OnLongClickListener {
    /**
     * Used for the cancel button: the dialog closes on its own and nothing else happens.
     */
    private object NoOpClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
        }
    }

    /**
     * Implemented by the host activity, which is told when a row is opened and after a status has
     * been deleted.
     */
    interface StatusClickListener {
        fun onStatusClick(status: Status)
        fun onStatusDelete(status: Status)
    }

    companion object {
        /**
         * The title goes into the arguments Bundle, which the framework restores when the fragment
         * is recreated.
         */
        fun newInstance(title: String): Fragment {
            val fragment = StatusListFragment()
            val args = Bundle()
            args.putString(BaseFragment.titleKey, title)
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * Holds the latest list from the observer; it stays null until the first emission.
     */
    private var statuses: List<Status>? = null
    private var adapter: StatusListAdapter? = null
    private var listener: StatusClickListener? = null

    /**
     * Does nothing if the adapter is not yet created or the fragment has no activity.
     */
    private fun updateAdapter() {
        adapter?.let { adapter ->
            if (activity != null) {

                activity?.runOnUiThread {
                    adapter.replaceStatuses(statuses)
                    adapter.notifyDataSetChanged()

                }
            }
        }
    }

    override fun onDetach() {
        super.onDetach()

        // Prevents callbacks into an activity the fragment is no longer attached to.
        listener = null
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ibDelete -> {
                @Suppress("UnnecessaryVariable")
                val obj = (v.tag)

                if (obj is Status) {
                    // A confirmation is offered only when the status has a database entity,
                    // because removeStatus cannot delete anything without one.
                    obj.entity?.let {
                        confirmDelete(obj)
                    }
                }
            }
            R.id.rlContactRoot -> {
                val obj = v.tag

                if (obj is Status) {
                    listener?.onStatusClick(obj)
                }
            }
            else -> {
            }
        }
    }

    override fun onLongClick(v: View): Boolean {
        // Returning false leaves long presses unconsumed.
        return false
    }

    /**
     * Needs both an activity and an entity; if either is missing, nothing is deleted and the
     * listener is not told.
     */
    private fun removeStatus(status: Status) {
        activity?.let { activity ->
            status.entity?.let { statuses ->
                DbOperations.StatusOps.deleteStatus(activity, statuses)

                listener?.onStatusDelete(status)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_status_list, null)
    }

    private fun setupLayoutManager(view: View) {
        context?.let {
            val recycler = requireView().findViewById<RecyclerView>(R.id.rvStatus)

            recycler.layoutManager = WrapContentLinearLayoutManager(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupLayoutManager(view)
        setupList()
    }

    private fun confirmDelete(status: Status) {
        val builder = AlertDialog.Builder(context)

        builder
            .setCancelable(true)
            .setTitle(R.string.remove_status)
            .setMessage(R.string.are_you_sure)
            .setPositiveButton(R.string.delete) { _, _ ->
                removeStatus(status)
            }
            .setNegativeButton(R.string.cancel, NoOpClickListener)
            .show()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Hosts that do not implement the interface keep listener null, so clicks and deletes
        // reach no one.
        if (context is StatusClickListener) {
            listener = context
        }
    }

    private fun setupList() {
        // Starts empty; the rows appear once the observer below delivers the first list.
        adapter = StatusListAdapter(ArrayList(), this, this)
        requireView().findViewById<RecyclerView>(R.id.rvStatus).adapter = adapter

        activity?.let { activity ->
            DbOperations.StatusOps.observeStatuses(activity)
                .observe(viewLifecycleOwner, Observer<List<Status>> { it ->
                    statuses = it

                    // After each refresh, the tap-target shadow is turned on only for a null list
                    // or a list of exactly one status, e.g. on for one status and off for zero or
                    // two.
                    updateAdapter()

                    // Shown when there is no list yet or exactly one status
                    TapTargetHelper.getInstance().setDrawShadow(statuses == null || statuses?.size == 1)
                })
        }
    }
}
