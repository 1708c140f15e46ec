/*
 * Gives the Robolectric tests shared helpers for waiting, building screens, finding views and
 * seeding data. Database work in the app runs on DbOperations' pool, so drainDb waits for it,
 * while idleMain, advance, await and eventually run the main looper until results posted from that
 * thread arrive. resetRepository and resetUserProfile clear static singletons by reflection, so
 * each test starts with a new database and profile cache. The data helpers store contacts and
 * messages through DbOperations and then drive the intent service that stores messages, so the
 * inbox lists them.
 */
package com.tellavio.instafake.funsta

import android.content.Intent
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.tellavio.instafake.funsta.room.db.AppDataRepository
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.service.ConversationIntentService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import android.app.Activity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.tellavio.instafake.funsta.core.UserProfileManager
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.entities.ContactEntity
import com.tellavio.instafake.funsta.room.entities.ConversationEntity
import com.tellavio.instafake.funsta.status.PostsFragment
import org.junit.Assert.assertEquals
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import java.util.Date

/** Waits for the app's single database thread to finish what was queued on it. */
fun drainDb() {
    // The pool's tasks run in order on its one thread, so this empty task ends only after all work
    // queued before it; get() blocks until then.
    DbOperations.dbThreadPool.submit {}.get()
}

/** Runs the intents that the app started for ConversationIntentService, as the system would. */
fun runConversationService() {
    val app = RuntimeEnvironment.getApplication()
    // Takes every started service intent in turn; intents for other services are taken too and
    // skipped.
    while (true) {
        val intent = shadowOf(app).nextStartedService ?: break
        if (intent.component?.className != ConversationIntentService::class.java.name) continue
        // create() runs the service's onCreate only; onHandleIntent is protected and is called by
        // reflection below.
        val service = Robolectric.buildIntentService(ConversationIntentService::class.java, intent).create().get()
        val handle = ConversationIntentService::class.java.getDeclaredMethod("onHandleIntent", Intent::class.java)
        handle.isAccessible = true
        // IntentService works off the main thread, where Room allows queries
        Thread { handle.invoke(service, intent) }.apply { start(); join() }
    }
    // Runs on the main looper what the service's database writes posted there.
    idleMain()
}

/**
 * Runs what is due on the main looper now; delayed tasks need advance.
 */
fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/** Observes until the value satisfies [until] (5 s at most), idling the main looper meanwhile. */
fun <T> LiveData<T>.await(until: (T?) -> Boolean = { it != null }): T? {
    var value: T? = null
    val observer = Observer<T> { value = it }
    // observeForever makes the LiveData active, which is what starts a Room query; values arrive
    // while the main looper is idled.
    observeForever(observer)
    val end = System.currentTimeMillis() + 5000
    // Real time, 5 s at most; with the default condition the loop ends at the first non-null
    // value.
    while (!until(value) && System.currentTimeMillis() < end) {
        idleMain()
        Thread.sleep(5)
    }
    removeObserver(observer)
    // The last value seen is returned even when [until] never held, so the caller's assertion
    // shows it.
    return value
}

/** Closes the app's database and forgets the repository, so the next test opens a fresh file. */
fun resetRepository() {
    // The static instance field; its database is closed, then the field is set to null so the next
    // use builds a new repository.
    val field = AppDataRepository::class.java.getDeclaredField("instance")
    field.isAccessible = true
    (field.get(null) as AppDataRepository?)?.getDatabase()?.close()
    field.set(null, null)
}

/** Forgets the profile cache, which lives as long as the process: the next test starts as a new process would. */
fun resetUserProfile() {
    // Clears UserProfileManager's static instance the same way.
    UserProfileManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
}

/** Lets [ms] of virtual time pass on the main looper, running what was posted for it. */
fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Idles the main looper until [block] gives a value (5 s at most: lists load off the main thread); null if it never does. */
fun <T> eventually(block: () -> T?): T? {
    // Real time, because the wait is for other threads, not for virtual time.
    val end = System.currentTimeMillis() + 5000
    while (true) {
        idleMain()
        val value = block()
        // The value is checked before the deadline, so a block that succeeds on the last pass
        // still wins; after 5 s the last result, possibly null, is returned.
        if (value != null || System.currentTimeMillis() > end) return value
        Thread.sleep(5)
    }
}

// --- screens ---

/** Builds and sets up [cls] with [intent], keeping its controller in [controllers] (for tearDown). */
fun <T : Activity> buildActivity(controllers: MutableList<in ActivityController<T>>, cls: Class<T>, intent: Intent?): T =
    Robolectric.buildActivity(cls, intent).setup().also { controllers.add(it) }.get()

/** [buildActivity], then idles the main looper. */
fun <T : Activity> buildActivityAndIdle(controllers: MutableList<in ActivityController<T>>, cls: Class<T>, intent: Intent?): T =
    buildActivity(controllers, cls, intent).also { idleMain() }

/** Builds the screen the app started, from exactly the [intent] it sent (checked to be for [cls]). */
fun <T : Activity> launchStarted(controllers: MutableList<in ActivityController<T>>, cls: Class<T>, intent: Intent?): T {
    // A null intent or one for another screen fails with a message naming the expected class.
    assertEquals(cls.name, intent?.component?.className)
    return buildActivity(controllers, cls, intent)
}

/** Starts MainActivity (kept in [controllers]) and lets its first data arrive. */
fun startMain(controllers: MutableList<in ActivityController<MainActivity>>): MainActivity =
    buildActivity(controllers, MainActivity::class.java, null).also { drainDb(); idleMain() }

/** MainActivity's page (fragment) of type [T]. */
inline fun <reified T : Fragment> MainActivity.page(): T = supportFragmentManager.fragments.filterIsInstance<T>().single()

/** The view of MainActivity's page of type [T]. */
inline fun <reified T : Fragment> MainActivity.pageView(): View = page<T>().requireView()

/** Taps the home feed's Direct button (it turns to the inbox page). */
fun MainActivity.tapDirect() = pageView<PostsFragment>().findViewById<View>(R.id.rlDirect).performClick()

// --- views ---

/** The text of the TextView [id] below this view, or null when there is none. */
fun View.text(id: Int): String? = findViewById<TextView>(id)?.text?.toString()

/** Lays the list out at [width] x [height] px (exactly), as a frame would, and gives its rows, top to bottom. */
fun RecyclerView.laidOutRows(width: Int, height: Int): List<View> {
    // Measured EXACTLY at both sizes; a RecyclerView lays out only the children its layout manager
    // fits, so a tall height keeps more rows bound.
    measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    layout(0, 0, width, height)
    return (0 until childCount).map { getChildAt(it) }
}

/** The root views of every window now showing (popups included). */
fun windowRoots(): List<View> {
    // WindowManagerGlobal is a hidden platform class, reached by reflection; its mViews list holds
    // every window's root view in the order the windows were added, so the newest is last.
    val global = Class.forName("android.view.WindowManagerGlobal")
    val instance = global.getMethod("getInstance").invoke(null)
    @Suppress("UNCHECKED_CAST")
    return (global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>).toList()
}

/** The first view of class [cls] in the tree below [view] (itself included), depth first. */
fun <T : View> findView(view: View, cls: Class<T>): T? = when {
    // The view itself is checked before its children; the sequence stops at the first match found
    // depth first.
    cls.isInstance(view) -> cls.cast(view)
    view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findView(view.getChildAt(it), cls) }.firstOrNull()
    else -> null
}

/** The first ListView in the tree below [view]. */
fun findList(view: View): ListView? = findView(view, ListView::class.java)

/** Taps the item [itemId] of the popup menu now showing (the newest window holding a list), then idles. */
fun tapPopupItem(itemId: Int) {
    // The newest window root with a ListView is taken to be the showing popup menu.
    val menu = windowRoots().mapNotNull { findList(it) }.last()
    // first throws when the menu has no item with [itemId].
    val item = (0 until menu.adapter.count).first { (menu.adapter.getItem(it) as MenuItem).itemId == itemId }
    // The click goes through the list with the item's own view, position and id, so the menu's
    // item listener runs.
    menu.performItemClick(menu.adapter.getView(item, null, menu), item, menu.adapter.getItemId(item))
    idleMain()
}

// --- data ---

/** The stored contact named [name], once it is stored. */
fun storedContact(name: String): ContactEntity =
    DbOperations.observeContacts(RuntimeEnvironment.getApplication()).await { it?.any { c -> c.name == name } == true }!!
        .first { it.name == name }

/** Stores a contact named [name] (a group's are verified) and gives it as stored. */
fun addContact(name: String, isGroup: Boolean = false): ContactEntity {
    // The username is the name in lower case ("Dana" → "dana"); isGroup becomes isVerified.
    DbOperations.insertContact(RuntimeEnvironment.getApplication(), ContactEntity(name = name, username = name.lowercase(), isVerified = isGroup))
    drainDb()
    // The stored row carries the contactId the database assigned.
    return storedContact(name)
}

/** Stores a contact named [name] with one message, so the inbox lists it. */
fun addContactWithMessage(name: String, message: String) {
    val app = RuntimeEnvironment.getApplication()
    DbOperations.insertContact(app, ContactEntity(name = name, username = name.lowercase()))
    drainDb()
    // The message needs the contact's stored id, which exists only once the insert has run.
    val id = storedContact(name).contactId
    // lastActivityTime receives the contact id, and the timestamp is now.
    DbOperations.sendConversation(app, ConversationEntity(lastMessage = message, timestamp = Date(), lastActivityTime = id))
    // sendConversation only starts the service; running it here stores the message.
    runConversationService()
}
