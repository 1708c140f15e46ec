package com.tellavio.instafake.funsta.observers

import java.util.Observable

/**
 * java.util.Observable notifies observers only after setChanged has been called.
 */
class UserSessionObservable : Observable() {
    var value: String? = null
        /**
         * Readable anywhere, but only this class can assign it.
         */
        private set

    /**
     * Stores the search text and tells the observers, which filter their lists by it.
     */
    fun setSearchText(text: String?) {
        value = text
        setChanged()
        notifyObservers(text)
    }

    companion object {
        val instance = UserSessionObservable()
    }
}
