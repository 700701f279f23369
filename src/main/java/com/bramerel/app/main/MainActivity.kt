/*
 * Hosts the home screen: a two-page pager with linked tabs and a sliding indicator, an arc menu
 * that opens album screens after a storage permission check, a settings button, and an icon ad
 * placed under the header. Ad work goes through AdHelper.manager(). loadMainAds shows the icon ad
 * at once if it is ready, or leaves that to AdIconCallback. The back key uses a double-press rule
 * that may show an exit ad before the app exits.
 */
package com.bramerel.app.main

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.bramerel.app.R
import com.bramerel.app.main.album.AlbumActivity
import com.bramerel.app.main.album.AlbumMultiSelectActivity
import com.bramerel.app.main.setting.MineActivity
import com.bramerel.app.view.ArcMenuView
import com.bramerel.app.view.HomeIndicator
import framework.ads.mediation.core.listener.AdListener
import framework.ads.mediation.core.manager.MediationConfig
import framework.common.permission.PermissionHelper
import framework.logic.LogicFactory
import framework.logic.impl.main.MediaLogic
import module.photo.core.AppConfig
import module.photo.core.callback.AdPageCallback
import module.photo.core.res.ResHelper
import module.photo.core.stat.ActionTracker
import module.photo.core.stat.EventTracker
import module.photo.core.stat.StatTracker
import module.photo.core.ui.album.AlbumMode
import module.photo.core.ui.base.BaseActivity
import module.photo.core.ui.base.TabPagerAdapter
import module.photo.core.ui.home.AdTracker
import module.photo.core.util.AdHelper
import module.photo.core.util.dp
import module.photo.core.util.hide
import module.photo.core.util.toast
import module.photo.core.widget.ArcMenuListener
import module.photo.core.widget.TabTitleView

class MainActivity : BaseActivity(R.layout.photo_activity_main), AdPageCallback {
    /**
     * Time in ms of the last back press that showed the hint. It starts at 0, so the first press
     * always falls outside the 1200 ms window.
     */
    private var lastBackPress = 0L
    /**
     * Assigned only when an exit ad is shown; it exits the app once that ad is closed.
     */
    private lateinit var adListener: AdListener

    /**
     * Warms up the exit ad. Its key must match the one shown and checked in onKeyDown.
     */
    override fun preloadExitAd() {
        AdHelper.manager().preloadAd("page_ad_exit")
    }

    private fun setupArcMenu() {
        // Each tool action logs the tap, then asks for storage write permission and opens its
        // album screen only if all permissions are granted; a denial does nothing more. Closing
        // the menu only logs.
        findViewById<ArcMenuView>(R.id.arcMenuView).setListener(object : ArcMenuListener {
            override fun onClose(view: View) {
                EventTracker.trackArcMenu("close")
            }
            override fun onPuzzle(view: View) {
                EventTracker.trackArcMenu("puzzle")
                PermissionHelper.request(this@MainActivity, arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")) { all, _, _ ->
                    if (all) {
                        StatTracker.log("puzzle")
                        AlbumMultiSelectActivity.start(this@MainActivity)
                    }
                }
            }
            override fun onEdit(view: View) {
                EventTracker.trackArcMenu("edit")
                PermissionHelper.request(this@MainActivity, arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")) { allGranted, _, _ ->
                    if (allGranted) {
                        StatTracker.log("edit")
                        AlbumActivity.start(this@MainActivity, AlbumMode.EDIT, true)
                    }
                }
            }
            override fun onCutout(view: View) {
                EventTracker.trackArcMenu("cutout")
                PermissionHelper.request(this@MainActivity, arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")) { allGranted, _, _ ->
                    if (allGranted) {
                        StatTracker.log("cutout")
                        ActionTracker.log("main")
                        AlbumActivity.startForCutout(this@MainActivity, AlbumMode.CUT, true, true)
                    }
                }
            }
        })
    }

    private fun setupTabs() {
        val titles = resources.getStringArray(R.array.main_tabs)
        // With two pages the indicator follows the swipe. On page 0, an offset of 0.3 gives
        // progress 0.3; once page 1 is reached, position 1 with offset 0 gives 1.
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                if (position == 0) {
                    findViewById<HomeIndicator>(R.id.indicator).setProgress(positionOffset)
                } else {
                    findViewById<HomeIndicator>(R.id.indicator).setProgress(1 - positionOffset)
                }
            }

            // Sets the indicator to the selected page index, 0 or 1.
            override fun onPageSelected(position: Int) {
                findViewById<HomeIndicator>(R.id.indicator).setProgress(position.toFloat())
            }
        })
        findViewById<ViewPager>(R.id.viewPager).adapter = TabPagerAdapter(this, 2, TabFragmentFactory)
        // These two listeners link the tabs and the pager both ways: tapping a tab moves the
        // pager, and swiping moves the tab selection.
        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(findViewById(R.id.viewPager)))
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(findViewById(R.id.tabLayout)))
        // Adds one tab per adapter page. Indexing titles[i] means the main_tabs array needs at
        // least as many entries as there are pages.
        for (i in 0 until (findViewById<ViewPager>(R.id.viewPager).adapter?.count ?: 0)) {
            val tab = findViewById<TabLayout>(R.id.tabLayout).newTab()
            val title = TabTitleView(this,
                ResHelper.dimension(R.dimen.text_size_selected, this),
                ResHelper.dimension(R.dimen.text_size_unselected, this),
                ResHelper.color(R.color.colorTextSelected, this),
                ResHelper.color(R.color.colorTextUnSelected, this))
            title.text = titles[i]
            title.gravity = if (i == 0) Gravity.START else Gravity.END
            title.minWidth = dp(85)
            title.setTypeface(Typeface.DEFAULT_BOLD)
            tab.customView = title
            findViewById<TabLayout>(R.id.tabLayout).addTab(tab)
        }
    }

    /**
     * Moves the icon ad container below the header, with translationY = header height + offset +
     * dp(20). With a 300 px header, offset 0 and dp(20) giving 40, it lands at 340. It needs the
     * header to be measured already, which is why callers post it. It does nothing if the
     * container is not found.
     */
    fun adjustIconAdPosition(offset: Int) {
        val iconAdContainer = findViewById<LinearLayout>(R.id.llIconAdContainer)
        iconAdContainer?.let {
            val header = findViewById<RelativeLayout>(R.id.relativeLayout)
            iconAdContainer.translationY = header.measuredHeight + offset.toFloat() + dp(20)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupTabs()
        setupArcMenu()

        findViewById<ImageView>(R.id.imageSetting).setOnClickListener {
            startActivity(Intent(this, MineActivity::class.java))
            EventTracker.trackSettingClick()
        }
        // Only hides the icon ad container; the ad manager is not told.
        findViewById<ImageView>(R.id.iconCloseAd).setOnClickListener {
            hide(findViewById<LinearLayout>(R.id.llIconAdContainer))
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second back press within 1200 ms leaves the app, otherwise a hint is shown
            if (System.currentTimeMillis() - lastBackPress <= 1200) {
                // For example, presses at 5000 ms and 5900 ms are 900 ms apart and take this exit
                // path.
                EventTracker.trackBackPress("again")
                preloadExitAd()
                val mediaLogic = LogicFactory.getInstance().createInstance(MediaLogic::class.java)
                // If the exit ad is shown, the exit waits for its close event; otherwise the app
                // exits straight away. finish() runs in both cases.
                if (AdHelper.manager().showAd(this, "page_ad_exit", "main")) {
                    AdHelper.onLoaded { am ->
                        adListener = object : AdListener() {
                            override fun onAdClosed(config: MediationConfig, ad: Any?) {
                                // Other ads closing also reach this listener, so only the exit ad
                                // key triggers the exit, after which the listener removes itself.
                                if (config.getAdKey() == "page_ad_exit") {
                                    mediaLogic.exitApp(0L)
                                    am.removeListener(this)
                                }
                            }
                        }
                        am.addListener(adListener)
                    }
                } else {
                    mediaLogic.exitApp(0)
                }
                finish()
            } else {
                // Starts a fresh 1200 ms window. Presses at 5000 ms and 6500 ms are 1500 ms apart,
                // so the second press lands here again.
                lastBackPress = System.currentTimeMillis()
                toast(R.string.exit_app_tip)
                EventTracker.trackBackPress("once")
            }
            // Back is consumed in both branches, so the default back handling never runs.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // Marks the main page as visible each time the activity resumes.
        LogicFactory.getInstance().createInstance(MediaLogic::class.java).setMainPageVisible(true)
    }

    override fun onStart() {
        super.onStart()
        // Logs the exit and material ad scenes, plus the tracker start, show and load events, all
        // tagged main_create, on every start.
        val am = AdHelper.manager()
        am.logScene("page_ad_exit", "main_create")
        AdTracker.logStart(am, "main_create")
        AdTracker.logShow(am, "main_create")
        AdTracker.logLoad(am, "main_create")
        am.logScene("page_ad_material", "main_create")
    }

    /**
     * Called through AdPageCallback to start the main-page ads. It logs scenes for the icon, photo
     * and save ads, then shows the icon ad now if it is ready, or else registers an AdIconCallback
     * with this activity to show it once it loads.
     */
    override fun loadMainAds() {
        val am = AdHelper.manager()
        am.logScene("view_ad_icon_main", "main_create")
        AdTracker.logStart(am, "main_create")
        am.logScene("page_ad_main_photo", "main_create")
        am.logScene("page_ad_save", "main_create")
        // This branch repeats AdIconCallback.onAdLoaded, so the keys, view ids and ad size must
        // stay the same in both places.
        if (am.isAdReady("view_ad_icon_main")) {
            val iconAdContainer = findViewById<LinearLayout>(R.id.llIconAdContainer)
            iconAdContainer.visibility = View.VISIBLE
            // Posted, so the header has its measured height when the container moves under it.
            iconAdContainer.post { adjustIconAdPosition(0) }
            am.showAdView("view_ad_icon_main", findViewById<FrameLayout>(R.id.flAdContainer), AppConfig.adSize())
        } else {
            am.addLifecycleListener(AdIconCallback(am, this), this)
        }
    }
}
