/*
 * Exposes one shared Observable instance through its companion object.
 */
package com.tellavio.instafake.funsta.observers

import java.util.Observable

class AppStateObservable : Observable() {

    companion object {
        val instance = AppStateObservable()
    }
}
