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
import android.app.Application

/** Waits for the app's single database thread to finish what was queued on it. */
fun drainDb() {
    DbOperations.dbThreadPool.submit {}.get()
}

/** Runs the intents that the app started for ConversationIntentService, as the system would. */
fun runConversationService() {
    val app = RuntimeEnvironment.getApplication()
    while (true) {
        val intent = shadowOf(app).nextStartedService ?: break
        if (intent.component?.className != ConversationIntentService::class.java.name) continue
        val service = Robolectric.buildIntentService(ConversationIntentService::class.java, intent).create().get()
        val handle = ConversationIntentService::class.java.getDeclaredMethod("onHandleIntent", Intent::class.java)
        handle.isAccessible = true
        // IntentService works off the main thread, where Room allows queries
        Thread { handle.invoke(service, intent) }.apply { start(); join() }
    }
    idleMain()
}

fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/** Observes until the value satisfies [until] (5 s at most), idling the main looper meanwhile. */
fun <T> LiveData<T>.await(until: (T?) -> Boolean = { it != null }): T? {
    var value: T? = null
    val observer = Observer<T> { value = it }
    observeForever(observer)
    val end = System.currentTimeMillis() + 5000
    while (!until(value) && System.currentTimeMillis() < end) {
        idleMain()
        Thread.sleep(5)
    }
    removeObserver(observer)
    return value
}

/** Closes the app's database and forgets the repository, so the next test opens a fresh file. */
fun resetRepository() {
    val field = AppDataRepository::class.java.getDeclaredField("instance")
    field.isAccessible = true
    (field.get(null) as AppDataRepository?)?.getDatabase()?.close()
    field.set(null, null)
}
