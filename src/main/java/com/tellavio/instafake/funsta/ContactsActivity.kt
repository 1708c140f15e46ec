/*
 * Displays the activity_contacts layout on top of BaseAdActivity and adds no behavior of its own.
 */
package com.tellavio.instafake.funsta

import android.os.Bundle
import com.tellavio.instafake.funsta.pro.R

class ContactsActivity : BaseAdActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contacts)
    }
}
