/*
 * Drives scripted and triggered replies from main-thread timers, all tied to the owner's
 * lifecycle. The script list is observed for as long as the owner lives, while triggered and TIME
 * replies are read with one-shot queries. Every advanced reply passes through play. There, two
 * chained posts give the message delay and then the typing delay around the TypingListener calls,
 * before send stores the message. All timers share one Handler, so clearing it on ON_DESTROY
 * cancels every pending stage at once.
 */
package com.tellavio.instafake.funsta

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.tellavio.instafake.funsta.core.AppSettings
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.room.entities.AdvancedAutoConversationEntity
import com.tellavio.instafake.funsta.room.entities.AdvancedAutoConversationEntity.TriggerType
import com.tellavio.instafake.funsta.room.entities.AutoConversationEntity
import com.tellavio.instafake.funsta.room.entities.ConversationEntity
import com.tellavio.instafake.funsta.room.entities.ConversationEntity.MessageDirection
import com.tellavio.instafake.funsta.room.entities.ConversationEntity.MessageType
import com.tellavio.instafake.funsta.utils.FormatUtils
import java.util.Calendar
import java.util.Date

/**
 * Plays a contact's auto-replies in the chat. The chat screen makes one for its contact and calls
 * [onMessageWritten] with each message the user writes.
 *
 * - The script (AddAutoConversationActivity): each outgoing message brings the next scripted row.
 *   After the last row the script starts over when the repeat option (AppSettings' pinned flag,
 *   shown checked unless false) is on.
 * - The advanced replies (EditAdvancedAutoConversationActivity): a WORD reply fires when one of its
 *   trigger words is in the message, an IMAGE, VIDEO, AUDIO or MUSIC reply when such a message is
 *   written, and a TIME reply at its time of day (seconds of the day in maxDelay) while the chat is
 *   open. A reply waits its message delay (wordLimit), then shows the typing row for its typing
 *   delay (timeDelay), both in seconds, and is then stored.
 *
 * Replies go to [send], which stores them as chat messages. Pending replies are dropped when
 * [owner] is destroyed.
 */
class AutoReplyPlayer @JvmOverloads constructor(
    context: Context,
    private val owner: LifecycleOwner,
    private val contactId: Long,
    private val typingListener: TypingListener? = null,
    private val send: (ConversationEntity) -> Unit = { DbOperations.sendConversation(context.applicationContext, it) }
) {
    /** The chat shows [typing] (a TYPING row, layout_conversation_typing) between the two calls. */
    interface TypingListener {
        fun onTypingStarted(typing: ConversationEntity)

        fun onTypingEnded(typing: ConversationEntity)
    }

    private val context = context.applicationContext
    // Every post goes through this one main-looper handler, so callbacks run on the UI thread and
    // a single removeCallbacksAndMessages(null) drops them all.
    private val handler = Handler(Looper.getMainLooper())
    /** Null until the script loads; steps taken before that wait in [waitingSteps]. */
    private var script: List<AutoConversationEntity>? = null
    private var waitingSteps = 0
    // Index of the next script row; it keeps its place when the observed script is replaced.
    private var nextScripted = 0

    init {
        DbOperations.AutoConversationOps.observeAutoConversations(contactId, this.context)
            .observe(owner) {
                // Each change to the script replaces it, and steps queued before the first load
                // are now played, one row each.
                script = it ?: emptyList()
                while (waitingSteps > 0) {
                    waitingSteps--
                    playNextScripted()
                }
            }
        // TIME replies still to come today, each played at its second of the day.
        val now = FormatUtils.getSecondsOfDay(Calendar.getInstance())
        // Example: opened at 10:00 (now 36000), a reply with maxDelay 36600 is posted 600 s later
        // and then still waits its own delays in play. The list is read only once, so replies
        // added later are not scheduled.
        observeOnce(DbOperations.AdvancedAutoConversationOps.observeAdvancedConversationsByPair(contactId, now, this.context)) { replies ->
            for (reply in replies) {
                handler.postDelayed({ play(reply) }, (reply.maxDelay - now) * 1000)
            }
        }
        // Passing null removes every pending script, trigger and TIME post of this player.
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) handler.removeCallbacksAndMessages(null)
        })
    }

    /** Call after the user's message is stored; only outgoing messages are the user's steps. */
    fun onMessageWritten(message: ConversationEntity) {
        // Incoming messages and dividers neither advance the script nor fire replies.
        if (message.direction != MessageDirection.OUTGOING) return
        playNextScripted()
        // One message fires each reply once, however many of its words match.
        val fired = HashSet<Long>()
        // Shared by every query started for this one message, so a reply matched by the media type
        // and a word, or by two words, plays only once.
        val fire = { replies: List<AdvancedAutoConversationEntity> ->
            replies.filter { fired.add(it.entityId) }.forEach { play(it) }
        }
        val trigger = when (message.type) {
            MessageType.IMAGE -> TriggerType.IMAGE
            MessageType.VIDEO -> TriggerType.VIDEO
            MessageType.AUDIO -> TriggerType.AUDIO
            MessageType.MUSIC -> TriggerType.MUSIC
            else -> null
        }
        // Only media message types map to a trigger; text relies on the word queries below.
        if (trigger != null) {
            observeOnce(DbOperations.AdvancedAutoConversationOps.observeAdvancedConversationsByTrigger(contactId, trigger, context), fire)
        }
        // Each candidate runs its own one-shot query; their results arrive separately and are
        // de-duplicated through fired.
        for (word in triggerCandidates(message.lastMessage)) {
            observeOnce(DbOperations.AdvancedAutoConversationOps.observeAdvancedConversationsByWord(contactId, word, context), fire)
        }
    }

    private fun playNextScripted() {
        val script = script
        if (script == null) {
            waitingSteps++
            return
        }
        // Repeat counts as on when the flag is true or unset. Example: with 3 rows and
        // nextScripted 3, the script restarts at row 0. With repeat off, getOrNull finds nothing
        // and every later step sends nothing.
        if (nextScripted >= script.size && AppSettings.getInstance().getPinnedFlag() != false) {
            nextScripted = 0
        }
        val row = script.getOrNull(nextScripted) ?: return
        nextScripted++
        val message = ConversationEntity(row)
        // Dividers keep their empty time.
        if (row.timestamp != null) message.timestamp = Date()
        // Scripted rows are stored at once, with no delay and no typing row.
        send(message)
    }

    private fun play(reply: AdvancedAutoConversationEntity) {
        handler.postDelayed({
            // The typing row carries the reply's direction and expiresAt and the contact id; it is
            // never stored.
            val typing = ConversationEntity(
                type = MessageType.TYPING, direction = reply.direction,
                lastActivityTime = contactId, expiresAt = reply.expiresAt
            )
            typingListener?.onTypingStarted(typing)
            handler.postDelayed({
                // Typing ends just before the reply is stored, so the two never show together.
                typingListener?.onTypingEnded(typing)
                val message = ConversationEntity(reply)
                message.timestamp = Date()
                send(message)
            }, reply.timeDelay * 1000)
        }, reply.wordLimit * 1000)
    }

    /**
     * The whole message and each of its words. The query matches them with LIKE, so parts holding
     * its wildcards are left out.
     */
    private fun triggerCandidates(text: String?): Set<String> {
        if (text.isNullOrBlank()) return emptySet()
        // Example: "Hey, what's up?" gives Hey, what's and up, plus the whole trimmed text. Words
        // keep only letters, digits and apostrophes, so % and _ can only appear in the whole text,
        // which is the one candidate the filter can drop.
        val words = text.split(Regex("[^\\p{L}\\p{N}']+")).filter { it.isNotEmpty() }
        return (words + text.trim()).filterNot { it.contains('%') || it.contains('_') }.toSet()
    }

    private fun <T> observeOnce(liveData: LiveData<List<T>>, onLoaded: (List<T>) -> Unit) {
        liveData.observe(owner, object : Observer<List<T>> {
            override fun onChanged(value: List<T>?) {
                // Removed on the first delivery, so later database changes never replay a reply.
                // If no delivery comes before the owner is destroyed, nothing fires.
                liveData.removeObserver(this)
                onLoaded(value ?: emptyList())
            }
        })
    }
}
