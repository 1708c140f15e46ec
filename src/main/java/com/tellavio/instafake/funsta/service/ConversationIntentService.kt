/*
 * Runs conversation database work off the main thread. The companion's start helpers pack an
 * action and a Parcelable payload into an Intent, and onHandleIntent unpacks it and forwards it to
 * AppDataRepository. A load request carries a ResultReceiver and gets the list back in a Bundle
 * under the payload key; add, update and remove reply with nothing. IntentService handles queued
 * intents one at a time, so repository calls run in arrival order.
 */
package com.tellavio.instafake.funsta.service

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.os.ResultReceiver
import com.tellavio.instafake.funsta.room.db.AppDataRepository
import com.tellavio.instafake.funsta.room.entities.ConversationEntity
import java.util.ArrayList

class ConversationIntentService : IntentService("ConversationIntentService") {

    override fun onHandleIntent(intent: Intent?) {
        // A null intent is ignored. Any exception from reading extras or from the repository,
        // including the !! checks below, is caught and printed, so a bad request is dropped
        // without telling the caller.
        intent?.let {
            try {
                val action = intent.action
                if (ACTION_LOAD == action) {
                    // -1 stands for a missing id, and it makes loadConversations return without
                    // replying.
                    val type = intent.getIntExtra(EXTRA_CONTACT_ID, -1)
                    val resultReceiver = intent.getParcelableExtra<ResultReceiver>(EXTRA_LOAD_RECEIVER)
                    loadConversations(type, resultReceiver)
                } else if (ACTION_ADD == action) {
                    val messageEntity = intent.getParcelableExtra<ConversationEntity>(EXTRA_CONVERSATION)
                    addConversation(messageEntity)
                } else if (ACTION_UPDATE == action) {
                    val messages = intent.getParcelableArrayListExtra<ConversationEntity>(EXTRA_CONVERSATION)
                    updateConversations(messages)
                } else if (ACTION_REMOVE == action) {
                    val messages = intent.getParcelableArrayListExtra<ConversationEntity>(EXTRA_CONVERSATION)
                    removeConversations(messages)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

    }

    private fun loadConversations(contactId: Int?, resultReceiver: ResultReceiver?) {
        // Returning here never calls the ResultReceiver, so a waiting caller gets no result at
        // all.
        if(contactId==-1)
            return
        val appDataRepository = AppDataRepository.getInstance(applicationContext)

        // The contact id is passed as the type argument of the repository query.
        val messages : List<ConversationEntity>? = appDataRepository.getConversationsByType(contactId!!)

        resultReceiver?.let {
            val bundle = Bundle()
            // If the query returns null, the receiver still gets a Bundle, but an empty one, so
            // callers must handle a missing list.
            messages?.let {
                // The list is copied into an ArrayList because putParcelableArrayList accepts only
                // that type.
                val importList = ArrayList<ConversationEntity>()
                importList.addAll(messages)
                bundle.putParcelableArrayList(EXTRA_CONVERSATION, importList)
            }
            // -1 is the only result code this service sends.
            resultReceiver.send(-1, bundle)
        }
    }

    private fun updateConversations(messages: ArrayList<ConversationEntity>?) {
        // A missing extra makes !! throw, and the catch in onHandleIntent absorbs it.
        AppDataRepository.getInstance(applicationContext).updateConversations(messages!!)
    }

    private fun addConversation(message: ConversationEntity?) {
        AppDataRepository.getInstance(applicationContext).saveConversation(message!!)
    }

    private fun removeConversations(message: ArrayList<ConversationEntity>?) {
        AppDataRepository.getInstance(applicationContext).removeConversations(message!!)
    }

    companion object ConversationServiceCompanion {

        private val ACTION_LOAD = "com.fakecenter.whatsfakeapp.service.action.LOAD"
        private val ACTION_ADD = "com.fakecenter.whatsfakeapp.service.action.ADD"
        private val ACTION_UPDATE = "com.fakecenter.whatsfakeapp.service.action.UPDATE"
        private val ACTION_REMOVE = "com.fakecenter.whatsfakeapp.service.action.REMOVE"
        private val EXTRA_CONVERSATION = "com.fakecenter.whatsfakeapp.service.extra.CONVERSATION"
        private val EXTRA_CONTACT_ID = "com.fakecenter.whatsfakeapp.service.extra.EXTRA_CONTACT_ID"
        private val EXTRA_LOAD_RECEIVER = "com.fakecenter.whatsfakeapp.service.extra.LOAD_RECEIVER"


        /**
         * This is public so that whoever receives a load reply can read the list from the Bundle
         * with the same key.
         */
        val extraKey: String
            get() = EXTRA_CONVERSATION

        /**
         * Each start helper builds an explicit Intent, sets the action and attaches the payload
         * under extraKey. startService then queues it for onHandleIntent.
         */
        fun startRemove(context: Context, conversationEntity: ArrayList<ConversationEntity>) {
            val intent = Intent(context, ConversationIntentService::class.java)
            intent.action = ACTION_REMOVE
            intent.putParcelableArrayListExtra(extraKey, conversationEntity)
            context.startService(intent)

        }

        fun startAdd(context: Context, conversationEntity: ConversationEntity) {
            val intent = Intent(context, ConversationIntentService::class.java)
            intent.action = ACTION_ADD
            intent.putExtra(extraKey, conversationEntity)
            context.startService(intent)

        }

        fun startUpdate(context: Context, conversationEntity: ArrayList<ConversationEntity>) {
            val intent = Intent(context, ConversationIntentService::class.java)
            intent.action = ACTION_UPDATE
            intent.putParcelableArrayListExtra(extraKey, conversationEntity)
            context.startService(intent)

        }
    }
}
