/*
 * Callback that accepts an optional string and does nothing with it.
 */
package com.tellavio.instafake.funsta

internal object ConversationInnerNoOpCallback : Function1<String?, Unit> {
    override fun invoke(value: String?) {
    }
}
