package com.tellavio.instafake.funsta

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.tellavio.instafake.funsta.adapters.TitledFragmentPagerAdapter
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.room.db.DbOperations
import com.tellavio.instafake.funsta.status.ContactsFragment
import com.tellavio.instafake.funsta.status.PostsFragment

/**
 * The launcher: the home feed and the direct inbox as the two pages of one pager.
 */
class MainActivity : BaseAdActivity() {
    private lateinit var pager: ViewPager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Stores the default user when none exists, and the user's own story that leads the strip.
        observeUser()
        DbOperations.StatusOps.ensureDefaultStatus(applicationContext)
        val titles = listOf(getString(R.string.l1_home), getString(R.string.l1_direct))
        pager = findViewById(R.id.vpMainViewPager)
        pager.adapter = TitledFragmentPagerAdapter(supportFragmentManager,
            listOf(PostsFragment.newInstance(titles[0]), ContactsFragment.newInstance(titles[1])), titles)
    }

    fun goToFirstPage() {
        pager.currentItem = 0
    }

    fun goToSecondPage() {
        pager.currentItem = 1
    }
}
