/*
 * Declares a single setter that takes one Int value.
 */
package com.tellavio.instafake.funsta.dao

interface SettingsDao {
    fun setValue(typing: Int)
}
