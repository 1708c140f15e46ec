/*
 * Shows the stored contacts in a list, hands the one the user taps to a selection callback, then
 * closes. newInstance stores the mode and callback before the view exists. onViewCreated hides the
 * create-contact label, sets the list's layout manager and calls loadContacts, which attaches an
 * empty adapter and observes the contact table. Each emission is kept in contacts and pushed to
 * the adapter by updateContactList, and taps on rows come back through onClick.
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
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.room.entities.ContactEntity
import com.tellavio.instafake.funsta.utils.WrapContentLinearLayoutManager

class ContactPickerDialog : BaseDialog(), View.OnClickListener {
    /**
     * Receives the tapped contact; while it is null, taps on rows do not close the dialog.
     */
    private var listener: ContactSelectionListener? = null
    private var contacts: List<ContactEntity>? = null
    private var adapter: SmallContactsAdapter? = null
    
    /**
     * Copies the stored list into the adapter and refreshes it on the UI thread. It does nothing
     * before loadContacts has built the adapter or once the fragment has no activity. A null or
     * empty list makes the no-contacts label visible.
     */
    private fun updateContactList() {
        if (adapter != null && activity != null) {
            val activity = activity
            activity?.runOnUiThread {
                if (contacts != null) {
                    adapter?.replaceContacts(contacts)
                    adapter?.notifyDataSetChanged()
                    if (contacts?.size == 0) {
                        requireView().findViewById<TextView>(R.id.tvNoContacts).visibility =
                            View.VISIBLE
                    }
                } else {
                    requireView().findViewById<TextView>(R.id.tvNoContacts).visibility =
                        View.VISIBLE
                }
            }
        }
    }
    
    private fun setupRecyclerView(view: View) {
        val context = activity
        if (context != null) {
            val rvContacts = requireView().findViewById<RecyclerView>(R.id.rvContact)
            rvContacts.layoutManager = WrapContentLinearLayoutManager(context)
        }
    }
    
    private fun loadContacts() {
        try {
            // The adapter starts empty and is given this dialog as its click handler. onClick
            // expects a row with id rlContactRoot that carries its ContactEntity as the tag.
            adapter = SmallContactsAdapter(
                ArrayList(), this
            )
            val rvContacts = requireView().findViewById<RecyclerView>(R.id.rvContact)
            rvContacts.adapter = adapter
            val context = activity
            if (context != null) {
                // With this fragment as lifecycle owner, emissions arrive only while it is active
                // and stop once it is destroyed; each one replaces contacts and refreshes the
                // list.
                DbOperations
                    .observeContacts(context)
                    .observe(
                        this,
                        Observer { contacts ->
                            this.contacts = contacts
                            this.updateContactList()
                        })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_status_contact_list, container, false)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout is shared with ContactListDialog, whose create-contact label this picker has no use for.
        view.findViewById<View>(R.id.tvCreateUser).visibility = View.GONE
        setupRecyclerView(view)
        loadContacts()
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
    }
    
    /**
     * Only newInstance calls this, before the dialog is shown; mode is the inherited field, and
     * setFullscreen is passed false.
     */
    private fun setup(mode: Int, listener: ContactSelectionListener?) {
        this.mode = mode
        this.listener = listener
        setFullscreen(false)
    }
    
    /**
     * Ignores views other than a contact row and rows without a ContactEntity tag; the dialog
     * dismisses only after a listener has received the contact.
     */
    override fun onClick(view: View) {
        if (view.id == R.id.rlContactRoot && view.tag is ContactEntity) {
            val contact = view.tag as ContactEntity
            if (listener != null) {
                listener?.onContactSelected(contact)
                dismiss()
            }
        }
    }
    
    interface ContactSelectionListener {
        fun onContactSelected(contact: ContactEntity)
    }
    
    companion object {
        fun newInstance(
            mode: Int, contactSelectionListener: ContactSelectionListener
        ): ContactPickerDialog {
            val frag = ContactPickerDialog()
            frag.setup(mode, contactSelectionListener)
            return frag
        }
    }
}
