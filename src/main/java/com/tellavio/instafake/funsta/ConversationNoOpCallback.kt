/*
 * Another string callback that ignores its argument and does nothing.
 */
package com.tellavio.instafake.funsta

internal object ConversationNoOpCallback : Function1<String?, Unit> {
    override fun invoke(value: String?) {
    }
}
