/*
 * Settings page that wires the back control to finish and shows the package's version name from
 * the package manager.
 */
package com.bramerel.app.main.setting

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.bramerel.app.R
import module.photo.core.ui.base.BaseActivity

/** The settings page: a back control and the app's version. */
class MineActivity : BaseActivity(R.layout.photo_activity_mine) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.mineBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.mineVersion).text = versionName()
    }

    private fun versionName(): String {
        return try {
            // A null versionName falls back to DEFAULT_VERSION, as does a failed package lookup.
            packageManager.getPackageInfo(packageName, 0).versionName ?: DEFAULT_VERSION
        } catch (e: PackageManager.NameNotFoundException) {
            DEFAULT_VERSION
        }
    }

    companion object {
        private const val DEFAULT_VERSION = "1.0"
    }
}
