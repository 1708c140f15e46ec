/*
 * Shows the conversation list with a search box, an options popup, and edit and remove actions on
 * each row. Conversations flow from DbOperations.observeConversations into the activity-scoped
 * FeedViewModel through bindAdapter. They come back out through contactsLive into contacts, where
 * filterContacts narrows them by the search text in UserSessionObservable and hands the result to
 * ConversationsAdapter. Typing in the search field writes to that observable, whose searchObserver
 * runs the filter again. setupViews needs the created view, because it and its callbacks use
 * requireView and viewLifecycleOwner. A one-time tutorial highlighting the add button is guarded
 * by a stored preference flag.
 */
package com.tellavio.instafake.funsta.status

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.instafake.funsta.AddContactActivity
import com.tellavio.instafake.funsta.AddGroupActivity
import com.tellavio.instafake.funsta.BaseAdActivity
import com.tellavio.instafake.funsta.MainActivity
import com.tellavio.instafake.funsta.adapters.ConversationsAdapter
import com.tellavio.instafake.funsta.core.AnalyticsTracker
import com.tellavio.instafake.funsta.core.GeneralPreferences
import com.tellavio.instafake.funsta.core.TapTargetHelper
import com.tellavio.instafake.funsta.dialogs.MessageDialog
import com.tellavio.instafake.funsta.models.ConversationInfo
import com.tellavio.instafake.funsta.observers.UserSessionObservable
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.room.entities.ContactEntity
import com.tellavio.instafake.funsta.utils.IntentNavigator
import com.tellavio.instafake.funsta.utils.MediaFiles
import com.tellavio.instafake.funsta.utils.ShareHelper
import com.tellavio.instafake.funsta.utils.WrapContentLinearLayoutManager
import com.tellavio.instafake.funsta.viewmodel.FeedViewModel

class ContactsFragment : BaseFragment(), View.OnClickListener, View.OnLongClickListener, TapTargetHelper.Listener, MessageDialog.ResultListener {
    /**
     * Latest full list delivered by the view model; null until the first delivery.
     */
    private var contacts: List<ConversationInfo>? = null
    /**
     * One list reused for every filter pass: cleared, refilled, then handed to the adapter.
     */
    private val filteredContacts: ArrayList<ConversationInfo> = ArrayList()
    private var adapter: ConversationsAdapter? = null
    private var viewModel: FeedViewModel? = null
    /**
     * True while the tutorial preference flag is unset; cleared once the tutorial has been shown.
     */
    private var showTutorial = false
    /**
     * Kept in a field so the same instance can be removed in onDestroyView; the observable's
     * argument is the new search text.
     */
    private val searchObserver = java.util.Observer { _, text -> filterContacts(text as String?) }
    private fun setupViews() {
        val context = context
        if (context != null) {
            val chatRecycler = requireView().findViewById<RecyclerView>(R.id.rvContact)
            chatRecycler.setLayoutManager(WrapContentLinearLayoutManager(context))
        }
        requireView().findViewById<View>(R.id.ivVideo).setOnClickListener(this)
        requireView().findViewById<View>(R.id.ibAdd).setOnClickListener(this)
        requireView().findViewById<View>(R.id.ibBack).setOnClickListener(this)
        requireView().findViewById<View>(R.id.tvCamera).setOnClickListener(this)
        requireView().findViewById<EditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Only publishes the text; the filtering itself happens when searchObserver is
                // notified.
                UserSessionObservable.instance.setSearchText(s.toString())
            }
        })
        loadContacts()
        UserSessionObservable.instance.addObserver(searchObserver)
    }

    /**
     * The view-model observer is registered before the adapter exists; filterContacts skips the
     * adapter while it is still null.
     */
    private fun loadContacts() {
        observeContacts()
        val context = context
        if (context != null) {
            val appContext = context.applicationContext
            if (appContext != null) {
                bindAdapter(DbOperations.observeConversations(appContext))
            }
        }
    }

    private fun observeContacts() {
        if (viewModel != null) {
            val data: LiveData<List<ConversationInfo>>? = viewModel!!.contactsLive
            if (data != null) {
                // Bound to the fragment's view lifecycle, and each change touches the view through
                // requireView.
                data.observe(viewLifecycleOwner, object : Observer<List<ConversationInfo>?> {
                    override fun onChanged(contacts: List<ConversationInfo>?) {
                        setContacts(contacts)
                        // A null list counts as empty: the "no contacts" text is shown and the
                        // tutorial target may be cancelled only in that case.
                        if (contacts != null && !contacts.isEmpty()) {
                            val emptyText = requireView().findViewById<TextView>(R.id.tvNoContacts)
                            emptyText.setVisibility(View.GONE)
                            TapTargetHelper.getInstance().setCancelable(false)
                        } else {
                            val emptyText = requireView().findViewById<TextView>(R.id.tvNoContacts)
                            emptyText.setVisibility(View.VISIBLE)
                            TapTargetHelper.getInstance().setCancelable(true)
                        }
                        // Reapplies the current search so a fresh list keeps the filter; with "an"
                        // typed, an updated list still shows only matching names.
                        filterContacts(UserSessionObservable.instance.value)
                    }
                })
            }
        }
    }

    /**
     * Posts to the UI thread and reads the adapter field again inside the runnable, so a change in
     * between is seen.
     */
    private fun refreshAdapter() {
        if (adapter != null) {
            val activity = getActivity()
            if (activity != null) {
                activity.runOnUiThread(object : Runnable {
                    public override fun run() {
                        try {
                            val adapter = adapter
                            if (adapter != null) {
                                adapter.notifyDataSetChanged()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
            }
        }
    }

    private fun showDeleteAllDialog() {
        val activity = getActivity()
        if (activity != null) {
            val alert = androidx.appcompat.app.AlertDialog.Builder(activity)
            alert.setPositiveButton(getString(R.string.yes), DeleteAllConfirmListener(activity, this))
            alert.setNegativeButton(getString(R.string.no), NoOpClickListener)
            alert.setMessage(getString(R.string.are_you_sure))
            alert.setTitle(getString(R.string.delete_all_contacts))
            alert.setCancelable(true)
            alert.show()
        }
    }

    /**
     * Acts only when the host is a BaseAdActivity, calling its upgrade alert with false.
     */
    private fun lockDrawer() {
        val fragment = activity
        if (fragment is BaseAdActivity) {
            val baseActivity: BaseAdActivity = fragment
            baseActivity.showProUpgradeAlert(false)
        }
    }

    /**
     * Moves MainActivity to its first page; other host activities are ignored.
     */
    private fun openDrawer() {
        if (activity is MainActivity) {
            (activity as MainActivity).goToFirstPage()
        }
    }

    /**
     * The tutorial starts 200 ms after the page becomes visible, and only while showTutorial is
     * still true.
     */
    public override fun setUserVisibleHint(visible: Boolean) {
        super.setUserVisibleHint(visible)
        if (visible && showTutorial) {
            scheduleTutorial(200.toLong())
        }
    }

    /**
     * Dispatches on the clicked view's id; a null view yields a null id and nothing happens.
     */
    public override fun onClick(v: View?) {
        val id = if (v != null) v.getId() else null
        if (id != null && id == R.id.rlContactRoot) {
            try {
                // Rows carry their ConversationInfo under the R.id.contact tag; a missing or wrong
                // tag fails the cast and is caught below.
                val tag = v!!.getTag(R.id.contact)
                val info = tag as ConversationInfo
                val contact = info.contact
                if (contact != null) {
                    IntentNavigator.openConversation(activity, contact)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            if (id != null && id == R.id.tvCamera) {
                IntentNavigator.openInfo(activity)
            } else {
                if (id != null && id == R.id.ibAdd) {
                    showOptionsMenu(v!!)
                } else {
                    if (id != null && id == R.id.ibBack) {
                        openDrawer()
                    } else {
                        if (id != null && id == R.id.ivVideo) {
                            showPickerDialog()
                        }
                    }
                }
            }
        }
    }

    /**
     * Only contact rows react; the popup is anchored at the pressed row and bound to that row's
     * contact.
     */
    public override fun onLongClick(v: View?): Boolean {
        val id = if (v != null) v.getId() else null
        if (id != null && id == R.id.rlContactRoot) {
            val activity = getActivity()
            if (activity != null) {
                val tag = v!!.getTag(R.id.contact)
                val info = tag as ConversationInfo
                val contact = info.contact
                val popup = PopupMenu(activity, v)
                popup.inflate(R.menu.contact_item_menu)
                popup.setOnMenuItemClickListener(ContactMenuListener(contact, this, v))
                popup.show()
            }
        }
        // A row's long press is consumed, so lifting the finger does not also open the chat.
        return id != null && id == R.id.rlContactRoot
    }

    /**
     * A tap on the tutorial highlight is forwarded as a normal click on the highlighted view, so
     * it opens the add menu as ibAdd would.
     */
    public override fun onTargetClick(v: View?) {
        if (v != null) {
            v.performClick()
        }
    }

    public override fun onOuterCircleClick(v: View?) {
    }

    public override fun onTargetCancel(v: View?) {
    }

    /**
     * A long press on the highlight also performs a plain click, not a long click.
     */
    public override fun onTargetLongClick(v: View?) {
        if (v != null) {
            v.performClick()
        }
    }

    /**
     * Uses MenuBuilder with MenuPopupHelper so that setForceShowIcon can show item icons, which a
     * plain PopupMenu call here does not request.
     */
    private fun showOptionsMenu(v: View) {
        val activity = getActivity()
        if (activity != null) {
            val menuBuilder = MenuBuilder(activity)
            val inflater = MenuInflater(activity)
            inflater.inflate(R.menu.contacts_options_menu, menuBuilder)
            val optionsMenu = MenuPopupHelper(activity, menuBuilder, v)
            optionsMenu.setForceShowIcon(true)
            try {
                // The upgrade item is always hidden; if findItem finds nothing, the resulting
                // exception is caught and the menu still shows.
                menuBuilder.findItem(R.id.optProUpgrade).setVisible(false)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Each recognised item returns true after acting; an unknown id falls through to
            // false.
            menuBuilder.setCallback(object : MenuBuilder.Callback {
                public override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
                    val id = item.getItemId()
                    if (id == R.id.optCreateContact) {
                        IntentNavigator.openAddContact(getActivity())
                        return true
                    } else {
                        if (id == R.id.optCreateGroup) {
                            IntentNavigator.openAddGroup(getActivity())
                            return true
                        } else {
                            if (id == R.id.optDeleteAll) {
                                showDeleteAllDialog()
                                return true
                            } else {
                                if (id == R.id.optFollow) {
                                    showPickerDialog()
                                    return true
                                } else {
                                    if (id == R.id.optProUpgrade) {
                                        lockDrawer()
                                        return true
                                    } else {
                                        if (id == R.id.optRateThisApp) {
                                            ShareHelper.rateApp(getActivity())
                                            AnalyticsTracker.getInstance().sendRateAnalytics(MainActivity::class.java.getSimpleName())
                                            return true
                                        } else {
                                            if (id == R.id.optSettings) {
                                                IntentNavigator.openSettings(getActivity())
                                                return true
                                            } else {
                                                if (id == R.id.optShare) {
                                                    ShareHelper.shareApp(getActivity())
                                                    AnalyticsTracker.getInstance().sendAppShareAnalytics(AnalyticsTracker.SharePlatform.SHARE_INTENT)
                                                    return true
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return false
                }

                public override fun onMenuModeChange(menu: MenuBuilder) {
                }
            })
            optionsMenu.show()
        }
    }

    /**
     * Case-insensitive substring match on the contact name using the default locale. Empty or null
     * text copies the whole list. While searching, entries without a contact or name are dropped.
     * Example: "Jo" keeps "John" and "Marjorie" but not "Anna".
     */
    private fun filterContacts(text: String?) {
        filteredContacts.clear()
        if (!TextUtils.isEmpty(text)) {
            if (contacts != null && !contacts!!.isEmpty()) {
                for (info in contacts!!) {
                    val contact: ContactEntity? = info.contact
                    if (!TextUtils.isEmpty(if (contact != null) contact.name else null)
                        && contact != null && contact.name != null) {
                        val cName = contact.name!!.toLowerCase()
                        if (cName != null && cName.contains(if (text != null) text.toLowerCase() else "")) {
                            filteredContacts.add(info)
                        }
                    }
                }
            }
        } else {
            if (contacts != null) {
                filteredContacts.addAll(contacts!!)
            }
        }
        // The adapter gets the same filteredContacts instance each time, then a full refresh is
        // posted.
        if (adapter != null) {
            adapter!!.replaceConversations(filteredContacts)
            refreshAdapter()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = context
        if (context != null) {
            val appContext = context.applicationContext
            if (appContext != null) {
                // The tutorial is due only if the TUTORIAL_CREATE_CONTACT flag has not been stored
                // yet.
                showTutorial = !GeneralPreferences.getInstance().getFlag(appContext, "TUTORIAL_CREATE_CONTACT")
            }
        }
        val activity = getActivity()
        if (activity != null) {
            // Scoped to the activity, so the FeedViewModel instance is shared with anything else
            // the activity provides it to.
            viewModel = ViewModelProvider(activity).get<FeedViewModel>(FeedViewModel::class.java)
        }
    }

    /**
     * Only stores the reference; the caller in observeContacts runs filterContacts afterwards.
     */
    fun setContacts(contacts: List<ConversationInfo>?) {
        this.contacts = contacts
    }

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                                     savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_direct_chat, container, false)
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    public override fun onDestroyView() {
        // Removed before the view goes away, since filterContacts would otherwise keep driving an
        // adapter whose view was destroyed.
        UserSessionObservable.instance.deleteObserver(searchObserver)
        super.onDestroyView()
    }

    /**
     * Media files are deleted before the database row; a null entity is skipped.
     */
    private fun deleteContact(entity: ContactEntity?) {
        if (entity != null) {
            MediaFiles.deleteContact(entity)
            DbOperations.deleteContact(requireContext(), entity)
        }
    }

    /**
     * The adapter starts empty. Database changes are pushed into the view model, which hands them
     * back through contactsLive to observeContacts, and only that path fills the adapter.
     */
    private fun bindAdapter(data: LiveData<List<ConversationInfo>>) {
        adapter = ConversationsAdapter(ArrayList(), this, this)
        val contactList = requireView().findViewById<RecyclerView>(R.id.rvContact)
        contactList.setAdapter(adapter)
        data.observe(viewLifecycleOwner, object : Observer<List<ConversationInfo>?> {
            override fun onChanged(conversationInfos: List<ConversationInfo>?) {
                if (viewModel != null) {
                    viewModel!!.setContacts(conversationInfos)
                }
            }
        })
    }

    /**
     * A contact that is not verified opens AddContactActivity. A verified or null entity opens
     * AddGroupActivity. Both receive it under the "CONTACT" extra, and a failure to start is
     * caught and printed.
     */
    fun openContactEditor(entity: ContactEntity?) {
        try {
            var intent: Intent
            if (entity != null && !entity.isVerified) {
                intent = Intent(activity, AddContactActivity::class.java)
                intent.putExtra("CONTACT", entity)
            } else {
                intent = Intent(activity, AddGroupActivity::class.java)
                intent.putExtra("CONTACT", entity)
            }
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * If the view is already gone, requireView throws and the outer catch swallows it, so nothing
     * is scheduled.
     */
    private fun scheduleTutorial(delay: Long) {
        try {
            val addButton = requireView().findViewById<ImageButton>(R.id.ibAdd)
            addButton.postDelayed(object : Runnable {
                public override fun run() {
                    try {
                        // The target cannot be cancelled. Storing the flag and clearing
                        // showTutorial afterwards ensures it is shown once, even across restarts.
                        TapTargetHelper.getInstance().showTargetWithDuration(activity, requireView().findViewById<ImageButton>(R.id.ibAdd), getString(R.string.click_here_to_create_contact), "", true, false, false, 40, this@ContactsFragment)
                        TapTargetHelper.getInstance().setCancelable(false)
                        val context = context
                        if (context != null) {
                            val appContext = context.applicationContext
                            if (appContext != null) {
                                GeneralPreferences.getInstance().setFlag(appContext, "TUTORIAL_CREATE_CONTACT", true)
                            }
                        }
                        showTutorial = false
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }, delay)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * "Yes" removes the contact's files and row through deleteContact; "no" and cancelling leave
     * it untouched.
     */
    fun showRemoveDialog(c: ContactEntity?) {
        AlertDialog.Builder(activity).setCancelable(true).setTitle(R.string.remove_contact).setMessage(R.string.are_you_sure).setPositiveButton(R.string.yes, object : DialogInterface.OnClickListener {
            public override fun onClick(dialog: DialogInterface?, which: Int) {
                deleteContact(c)
            }
        }).setNegativeButton(R.string.no, CancelRemoveListener).show()
    }

    /**
     * Reacts only to event 101 with return code 201, opening the store page and logging the click;
     * every other pair is ignored.
     */
    public override fun onResult(eventID: Int, returnCode: Int) {
        if (eventID == 101) {
            if (returnCode == 201) {
                ShareHelper.openPlayStore(activity, "com.tellavio.instafake.funsta.pro")
                AnalyticsTracker.getInstance().sendNoAdsUpgradeAnalytics(AnalyticsTracker.AnalyticsAction.CLICK)
            }
        }
    }

    companion object {
        /**
         * The page title is passed in the arguments bundle under BaseFragment.titleKey, so it
         * survives fragment re-creation.
         */
        fun newInstance(pageTitle: String): ContactsFragment {
            val fragment = ContactsFragment()
            val args = Bundle()
            args.putString(BaseFragment.titleKey, pageTitle)
            fragment.setArguments(args)
            return fragment
        }
    }
}
