package com.tellavio.instafake.funsta

import android.os.Bundle
import android.widget.TextView
import com.tellavio.instafake.funsta.pro.R

/**
 * The app's name and installed version.
 */
class InfoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info)
        val versionName = packageManager.getPackageInfo(packageName, 0).versionName
        findViewById<TextView>(R.id.tvVersion).text = getString(R.string.info_version, versionName)
    }
}
