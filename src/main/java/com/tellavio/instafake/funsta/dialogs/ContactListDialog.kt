/*
 * Shows a live list of stored contacts, optionally topped by an entry built from the app user's
 * profile, and returns the tapped contact to a listener. onViewCreated first sets the layout
 * manager and the create-user click. loadContacts then attaches an empty adapter and observes the
 * filtered contact query. Each emission rebuilds the shared contacts list, and refreshList pushes
 * it to the adapter on the UI thread. The adapter is given this fragment as its click listener,
 * and each row's tag carries its ContactEntity.
 */
package com.tellavio.instafake.funsta.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.instafake.funsta.adapters.SmallContactsAdapter
import com.tellavio.instafake.funsta.core.UserProfileManager
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.room.entities.ContactEntity
import com.tellavio.instafake.funsta.utils.IntentNavigator
import com.tellavio.instafake.funsta.utils.WrapContentLinearLayoutManager

class ContactListDialog : BaseDialog(), View.OnClickListener {
    interface ContactSelectionListener {
        fun onContactSelected(contact: ContactEntity)
    }

    /**
     * When true, every rebuild puts the user's own entry first.
     */
    private var showCreateOption = false
    /**
     * Passed unchanged to the contact query as its filter flag.
     */
    private var includeMembers = false
    private var listener: ContactSelectionListener? = null
    /**
     * This buffer is cleared and refilled on each emission, then handed to the adapter.
     */
    private val contacts = ArrayList<ContactEntity>()
    private var adapter: SmallContactsAdapter? = null

    private fun refreshList() {
        // Does nothing until loadContacts has created the adapter.
        if (adapter != null) {
            activity?.runOnUiThread {
                adapter?.replaceContacts(contacts)
                adapter?.notifyDataSetChanged()

                if (contacts.isEmpty())
                    // The empty-state label is made visible when a rebuild yields no entries at
                    // all.
                    requireView().findViewById<TextView>(R.id.tvNoContacts).visibility = View.VISIBLE
            }
        }
    }

    private fun loadContacts() {
        try {
            adapter = SmallContactsAdapter(ArrayList(), this)
            requireView().findViewById<RecyclerView>(R.id.rvContact).adapter = adapter

            activity?.let {
                // Observed with the fragment's view as lifecycle owner. Each emission rebuilds the
                // whole list.
                DbOperations.observeContactsFiltered(it, includeMembers).observe(viewLifecycleOwner, Observer { list ->
                    contacts.clear()

                    if (showCreateOption) {
                        val profileManager = UserProfileManager.getInstance()
                        val userContact = ContactEntity()
                        // The synthetic entry is rebuilt on every emission with id -1. Its
                        // statusText holds the user's id instead of a status.
                        userContact.contactId = -1
                        userContact.name = profileManager.getUserName()
                        userContact.statusText = profileManager.getUserId()
                        contacts.add(userContact)
                    }

                    // A null emission leaves only the user entry, or an empty list when
                    // showCreateOption is false.
                    if (list != null)
                        contacts.addAll(list)

                    refreshList()
                })
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            // A row is accepted only if its tag is a ContactEntity. With no listener, the tap does
            // nothing and the dialog stays open.
            R.id.rlContactRoot -> if (view.tag is ContactEntity) {
                val contact = view.tag as ContactEntity
                listener?.let {
                    it.onContactSelected(contact)
                    dismiss()
                }
            }

            // Opens the add-contact screen but leaves this dialog open.
            R.id.tvCreateUser -> IntentNavigator.openAddContact(activity)
        }
    }

    private fun setupRecyclerView(view: View) {
        activity?.run {
            // The layout manager is set only while the fragment is attached to an activity.
            requireView().findViewById<RecyclerView>(R.id.rvContact).layoutManager = WrapContentLinearLayoutManager(this)
        }

        requireView().findViewById<TextView>(R.id.tvCreateUser).setOnClickListener(this)
    }

    private fun setup(mode: Int,
                      showCreateOption: Boolean,
                      includeMembers: Boolean,
                      listener: ContactSelectionListener) {
        this.mode = mode
        this.showCreateOption = showCreateOption
        this.includeMembers = includeMembers
        this.listener = listener
        setFullscreen(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_status_contact_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView(view)
        loadContacts()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        /**
         * Stores all options before the dialog is shown, because onViewCreated and the observer
         * read them later.
         */
        fun newInstance(mode: Int,
                        showCreateOption: Boolean,
                        includeMembers: Boolean,
                        contactSelectionListener: ContactSelectionListener): ContactListDialog {
            val contactListDialog = ContactListDialog()
            contactListDialog.setup(mode, showCreateOption, includeMembers, contactSelectionListener)
            return contactListDialog
        }
    }
}
