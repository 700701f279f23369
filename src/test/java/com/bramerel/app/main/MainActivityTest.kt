/*
 * Robolectric tests of the home page on a 360 by 640 dp xhdpi screen. Each test resets the shared
 * AdManager, launches the launcher activity, and drives it through clicks, back keys and the arc
 * menu. It then reads the queued started intents to see which page would open. Permission prompts
 * are answered by feeding a result intent back, and the DevicePhotos provider supplies the photos
 * that the album pages list.
 */
package com.bramerel.app.main

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import androidx.viewpager.widget.ViewPager
import com.bramerel.app.R
import com.bramerel.app.main.album.AlbumActivity
import com.bramerel.app.main.album.AlbumMultiSelectActivity
import com.bramerel.app.main.setting.MineActivity
import com.bramerel.app.view.HomeIndicator
import com.google.android.material.tabs.TabLayout
import com.project.cmpixel.ui.subject.SubjectActivity
import framework.ads.mediation.core.manager.AdManager
import module.photo.core.ui.album.AlbumMode
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The device's photos: three images in MediaStore. */
class DevicePhotos : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?) =
        MatrixCursor(arrayOf("_id")).apply { for (id in 11L..13L) addRow(arrayOf(id)) }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val storage = "android.permission.WRITE_EXTERNAL_STORAGE"

    @Before
    fun reset() {
        // The ad manager is a shared instance, so it is reset before each test.
        AdManager.getInstance().reset()
        // the user's fingers: no view holds the key focus
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
    }

    private fun launch(): MainActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The class is resolved from the launch intent, and the cast asserts that it is the home
        // page.
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(type, intent).setup().get() as MainActivity
    }

    private fun tap(a: Activity, id: Int) {
        assertTrue(a.findViewById<View>(id).performClick())
        // Idling runs whatever the click posted to the main thread before the test checks its
        // effects.
        ShadowLooper.idleMainLooper()
    }

    /**
     * Pops the next started intent, or gives null when none is queued.
     */
    private fun next(a: Activity): Intent = shadowOf(a).nextStartedActivity

    private fun open(a: Activity): Activity {
        val intent = next(a)
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // setup takes the started page through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun back(a: Activity) {
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    private fun arc(a: Activity, item: Int) {
        tap(a, R.id.arcMenuMain)
        // The item must be visible once the menu button is tapped, and only then is it tapped.
        assertEquals(View.VISIBLE, a.findViewById<View>(item).visibility)
        tap(a, item)
    }

    @Test
    fun secondTabSelectsAndMovesIndicator() {
        val a = launch()
        val tabs = a.findViewById<TabLayout>(R.id.tabLayout)
        val first = tabs.getTabAt(0)!!.customView as TextView
        val second = tabs.getTabAt(1)!!.customView as TextView
        assertEquals(a.resources.getStringArray(R.array.main_tabs).toList(), listOf(first.text, second.text).map { it.toString() })
        tabs.getTabAt(1)!!.view.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(1, a.findViewById<ViewPager>(R.id.viewPager).currentItem)
        // Selecting tab 1 must move the pager to page 1 and the indicator's progress to exactly 1.
        assertEquals(1f, a.findViewById<HomeIndicator>(R.id.indicator).getProgress(), 0f)
        assertTrue(second.isSelected && !first.isSelected)
        // The selected title must be larger than the unselected one.
        assertTrue(second.textSize > first.textSize)
    }

    @Test
    fun arcItemsOpenTheirAlbumWhenGranted() {
        val a = launch()
        // With the permission granted up front, each item starts its album directly, with no
        // prompt in between.
        shadowOf(app).grantPermissions(storage)
        arc(a, R.id.arcMenuPuzzle)
        assertEquals(AlbumMultiSelectActivity::class.java.name, next(a).component!!.className)
        arc(a, R.id.arcMenuEdit)
        val edit = next(a)
        assertEquals(AlbumActivity::class.java.name, edit.component!!.className)
        // Edit and cutout open the same album page and differ only in the AlbumMode extra.
        assertEquals(AlbumMode.EDIT, edit.getSerializableExtra(AlbumActivity.EXTRA_MODE))
        arc(a, R.id.arcMenuCutout)
        assertEquals(AlbumMode.CUT, next(a).getSerializableExtra(AlbumActivity.EXTRA_MODE))
    }

    /** Answers the permission dialog that the last tap opened. */
    private fun answer(a: Activity, grant: Boolean) {
        // The prompt is the last activity started for result and also the head of the started
        // queue. next therefore consumes it, so later null checks see only what followed.
        val request = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(request, next(a))
        val names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        if (grant) shadowOf(app).grantPermissions(*names)
        val result = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { if (grant) 0 else -1 })
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, result)
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun arcItemsOpenNothingWhenDenied() {
        val a = launch()
        for (item in intArrayOf(R.id.arcMenuPuzzle, R.id.arcMenuEdit, R.id.arcMenuCutout)) {
            arc(a, item)
            answer(a, false)
            assertNull(shadowOf(a).nextStartedActivity)
        }
        // After three denials, granting on the next tap must still open the edit album.
        arc(a, R.id.arcMenuEdit)
        answer(a, true)
        assertEquals(AlbumMode.EDIT, next(a).getSerializableExtra(AlbumActivity.EXTRA_MODE))
    }

    @Test
    fun settingsIconOpensMine() {
        val a = launch()
        tap(a, R.id.imageSetting)
        assertEquals(MineActivity::class.java.name, next(a).component!!.className)
    }

    @Test
    fun backOnceHintsTwiceLeaves() {
        val a = launch()
        // A second page is opened first to check that leaving finishes every page, not only the
        // home page.
        tap(a, R.id.imageSetting)
        val settings = open(a)
        for (i in 1..2) {
            ShadowToast.reset()
            back(a)
            assertEquals(a.getString(R.string.exit_app_tip), ShadowToast.getTextOfLatestToast())
            assertFalse(a.isFinishing)
            // Waiting 1.3 s lets the first press lapse, so the second press again only shows the
            // hint.
            if (i == 1) Thread.sleep(1300)
        }
        back(a)
        // The third press follows at once and must finish both the home page and the settings
        // page.
        assertTrue(a.isFinishing && settings.isFinishing)
    }

    @Test
    fun exitAdClosesTheAppWhenItCloses() {
        val a = launch()
        tap(a, R.id.imageSetting)
        val settings = open(a)
        // With an exit ad loaded, the double back finishes the home page but leaves settings open
        // until the ad closes.
        AdManager.getInstance().loadAd("page_ad_exit")
        back(a)
        back(a)
        assertTrue(a.isFinishing)
        assertFalse(settings.isFinishing)
        AdManager.getInstance().closeAd("page_ad_exit")
        assertTrue(settings.isFinishing)
    }

    @Test
    fun iconAdShowsWhenLoadedAndCloses() {
        val a = launch()
        val box = a.findViewById<View>(R.id.llIconAdContainer)
        // The icon ad box stays hidden until the icon ad is loaded.
        assertEquals(View.GONE, box.visibility)
        AdManager.getInstance().loadAd("view_ad_icon_main")
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, box.visibility)
        assertEquals(1, a.findViewById<ViewGroup>(R.id.flAdContainer).childCount)
        assertUnderHeader(a)
        tap(a, R.id.iconCloseAd)
        assertEquals(View.GONE, box.visibility)
        // A fresh launch with the ad loaded shows the box at once, even though it was closed on
        // the first page.
        val ready = launch()
        assertEquals(View.VISIBLE, ready.findViewById<View>(R.id.llIconAdContainer).visibility)
        assertUnderHeader(ready)
    }

    /** The icon ad leaves the header, and with it the settings icon, uncovered. */
    private fun assertUnderHeader(a: Activity) {
        val box = a.findViewById<View>(R.id.llIconAdContainer)
        // The box's drawn top, its layout top plus translation, must be at or below the header's
        // bottom.
        assertTrue(box.top + box.translationY >= a.findViewById<View>(R.id.relativeLayout).bottom)
    }

    @Test
    fun secondTabSubjectsOpenTheirPictures() {
        val a = launch()
        a.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.view.performClick()
        ShadowLooper.idleMainLooper()
        tap(a, R.id.subjectParty)
        // subject_type carries the index bound in SecondTabFragment: 0 for party, 1 for food.
        assertEquals(0, open(a).intent.getIntExtra("subject_type", -1))
        tap(a, R.id.subjectFood)
        val subject = open(a)
        assertTrue(subject is SubjectActivity && !subject.isFinishing)
        assertEquals(1, subject.intent.getIntExtra("subject_type", -1))
    }

    private fun photos(a: Activity): RecyclerView {
        val list = a.findViewById<RecyclerView>(R.id.albumRecycler)
        // 720 px is the 360 dp width at xhdpi's density of 2. Laying out the list creates its item
        // views, so getChildAt works.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 1200)
        return list
    }

    @Test
    fun albumListsTheDevicePhotos() {
        // Registers DevicePhotos under the media authority so MediaStore queries reach it.
        Robolectric.setupContentProvider(DevicePhotos::class.java, "media")
        shadowOf(app).grantPermissions(storage, "android.permission.READ_MEDIA_IMAGES")
        val a = launch()
        arc(a, R.id.arcMenuEdit)
        val album = open(a)
        val list = photos(album)
        assertEquals(3, list.adapter!!.itemCount)
        list.getChildAt(1).performClick()
        // Child 1 is the second row, id 12, so the picked URI ends in 12.
        assertEquals(Uri.parse("content://media/external/images/media/12"), shadowOf(album).resultIntent.data)
        arc(a, R.id.arcMenuPuzzle)
        val multi = open(a)
        photos(multi).getChildAt(2).performClick()
        photos(multi).getChildAt(0).performClick()
        tap(multi, R.id.albumDone)
        // Tapping children 2 then 0 picks ids 13 and 11, and the result keeps tap order.
        assertEquals(listOf(13L, 11L), shadowOf(multi).resultIntent
            .getParcelableArrayListExtra<Uri>(AlbumMultiSelectActivity.EXTRA_URIS)!!.map { it.lastPathSegment!!.toLong() })
    }
}
