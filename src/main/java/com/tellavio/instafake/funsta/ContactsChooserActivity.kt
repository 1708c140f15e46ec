/*
 * Lets the user pick contacts from the local database and returns the picks to the caller.
 * onCreate sets up the list and calls loadContacts, which installs an empty adapter and requests
 * the contacts from DbOperations. The contacts arrive in onContactsLoaded, which refills the
 * shared list and hands it to the adapter. Row taps reach toggleContactSelection through onClick.
 * Send puts the selection in the result and finishes, and a confirmed add under 6005 reloads the
 * list.
 */
package com.tellavio.instafake.funsta

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.tellavio.instafake.funsta.adapters.ContactsAdapter
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.db.AppDataRepository
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.room.entities.ContactEntity
import com.tellavio.instafake.funsta.utils.WrapContentLinearLayoutManager
import kotlinx.android.synthetic.main.activity_contacts_chooser.*

class ContactsChooserActivity : BaseAdActivity(), AppDataRepository.ContactLoadTask.ContactLoadListener, View.OnClickListener {

    // Backing list handed to the adapter through replaceContacts; null until the first load, then
    // cleared and refilled on each load.
    private var contacts: MutableList<ContactEntity>? = null
    // Contacts in tap order, created on the first toggle and returned to the caller as a
    // parcelable list.
    private var selectedContacts: ArrayList<ContactEntity>? = null
    private var contactsAdapter: ContactsAdapter? = null

    private fun loadContacts() {
        // A fresh adapter with an empty list replaces any previous one, so a reload after adding a
        // contact starts blank until onContactsLoaded fills it.
        contactsAdapter = ContactsAdapter(this, ArrayList(), this, null)
        rvContact.adapter = contactsAdapter
        // Results come back through onContactsLoaded, since this activity is the
        // ContactLoadListener passed here.
        DbOperations.loadContacts(applicationContext, false, this)
    }

    private fun refreshAdapter() {
        contactsAdapter?.run {
            // Posts the full refresh to the main thread, whichever thread the load callback ran
            // on.
            runOnUiThread { contactsAdapter?.notifyDataSetChanged() }
        }
    }

    private fun returnSelectedContacts() {
        // With nothing selected no result is set, so the caller gets the default cancelled result.
        if (selectedContacts?.size ?: 0 > 0) {
            val intent = Intent().apply {
                putParcelableArrayListExtra("CONTACTS", selectedContacts)
            }
            setResult(Activity.RESULT_OK, intent)
        }
    }

    private fun updateSelectedContactsText() {
        if (selectedContacts?.size ?: 0 > 0) {
            val selected = StringBuilder()
            // Every name but the last gets a separator: for Ann, Bob, Cy the loop writes "Ann,
            // Bob, " and the line below adds "Cy"; a single selection skips the loop.
            for (i in 0 until ((selectedContacts?.size ?: 0) - 1)) {
                selected.append(selectedContacts?.get(i)?.name)
                selected.append(", ")
            }
            selected.append(selectedContacts?.get((selectedContacts?.size ?: 0) - 1)?.name)
            tvSelectedContacts.text = selected
        } else {
            tvSelectedContacts.text = ""
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 6005 is the code used when starting AddContactActivity; only a confirmed add triggers a
        // reload.
        if (requestCode == 6005 && resultCode == Activity.RESULT_OK) loadContacts()
    }

    override fun onClick(v: View?) = when (v?.id) {
        R.id.rlContactRoot -> {
            // Row views must carry their ContactEntity as the plain tag and an Int index under
            // R.id.position, or these casts throw.
            val contact = v?.tag as ContactEntity
            val position = v.getTag(R.id.position) as Int
            toggleContactSelection(contact, position)
            Unit
        }
        R.id.ivSend -> {
            // The result has to be set before finish so the caller receives it.
            returnSelectedContacts()
            finish()
            Unit
        }
        R.id.tvAddContact -> {
            startActivityForResult(Intent(this, AddContactActivity::class.java), 6005)
            Unit
        }
        else -> Unit
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contacts_chooser)
        rvContact.layoutManager = WrapContentLinearLayoutManager(this)
        ivSend.setOnClickListener(this)
        tvAddContact.setOnClickListener(this)
        loadContacts()
    }

    override fun onContactsLoaded(contactEntities: List<ContactEntity>) {
        if (contacts == null) contacts = ArrayList()
        contacts?.clear()
        // On an empty result the adapter keeps the empty list loadContacts gave it, so only the
        // placeholder view changes.
        if (contactEntities.isEmpty()) rlNoContacts.visibility = View.VISIBLE
        else {
            contacts?.addAll(contactEntities)
            rlNoContacts.visibility = View.GONE
            contactsAdapter?.run {
                replaceContacts(contacts)
                refreshAdapter()
            }
        }
    }


    private fun toggleContactSelection(contact: ContactEntity?, position: Int) {
        if (contact == null) return
        try {
            // The entity's flag holds whether the contact is selected
            contact.isBlocked = !contact.isBlocked
            if (selectedContacts == null) selectedContacts = ArrayList()
            // Removal goes by equality, so the entity passed in must match the one that was added.
            if (contact.isBlocked) selectedContacts?.add(contact)
            else selectedContacts?.remove(contact)

            // Only positions inside the loaded list are redrawn; an out-of-range index skips the
            // row update but still changes the selection.
            if (position < contacts?.size?:0) contactsAdapter?.notifyItemChanged(position)
            updateSelectedContactsText()
            // The send button shows only while at least one contact is selected.
            if (selectedContacts?.size == 0) ivSend.visibility = View.GONE
            else ivSend.visibility = View.VISIBLE
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    companion object
}
