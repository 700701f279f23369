/*
 * Single-photo picker: the mode from the launching intent sets the page title, and a non-selecting
 * grid is filled by AlbumPhotos.load, which may call back twice around a permission grant. A tap
 * turns the position into a uri through the adapter and returns it with the mode as the result.
 * Callers open the page through start or startForCutout, which both use REQUEST_CODE, so results
 * from either arrive under the same code.
 */
package com.bramerel.app.main.album

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bramerel.app.R
import module.photo.core.ui.album.AlbumMode
import module.photo.core.ui.base.BaseActivity

/**
 * The device's photos; tapping one hands it back to the caller (RESULT_OK, the photo's uri as the
 * result's data, the mode in EXTRA_MODE) and closes the page.
 */
class AlbumActivity : BaseActivity(R.layout.photo_activity_album) {

    private var mode = AlbumMode.EDIT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or wrong-typed extra falls back to EDIT, so the page still works when opened
        // without start.
        mode = intent.getSerializableExtra(EXTRA_MODE) as? AlbumMode ?: AlbumMode.EDIT
        findViewById<TextView>(R.id.albumTitle).setText(
            if (mode == AlbumMode.CUT) R.string.photo_album_title_cut else R.string.photo_album_title_edit)
        findViewById<View>(R.id.albumBack).setOnClickListener { finish() }
        // Picking here is immediate, so the Done control of the shared layout is hidden.
        findViewById<View>(R.id.albumDone).visibility = View.GONE

        val recycler = findViewById<RecyclerView>(R.id.albumRecycler)
        recycler.layoutManager = GridLayoutManager(this, AlbumAdapter.SPAN)
        // The click lambda needs the adapter it belongs to, so the variable is declared first; it
        // is assigned before any tap can run the lambda.
        lateinit var adapter: AlbumAdapter
        adapter = AlbumAdapter(false) { position -> pick(adapter.getPhoto(position)) }
        recycler.adapter = adapter
        // Each callback run replaces the photos and re-evaluates the empty view, which matters
        // when a second run follows a permission grant.
        AlbumPhotos.load(this) { photos ->
            adapter.setPhotos(photos)
            findViewById<View>(R.id.albumEmpty).visibility = if (photos.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    private fun pick(uri: Uri) {
        setResult(Activity.RESULT_OK, Intent().setData(uri).putExtra(EXTRA_MODE, mode))
        finish()
    }

    companion object {
        const val EXTRA_MODE = "album_mode"
        const val EXTRA_FROM_HOME = "album_from_home"
        const val EXTRA_FOR_CUTOUT = "album_for_cutout"
        const val REQUEST_CODE = 7101

        /** Opens the album for one photo in [mode]; the pick comes back to [activity]'s onActivityResult. */
        fun start(activity: Activity, mode: AlbumMode, fromHome: Boolean) {
            val intent = Intent(activity, AlbumActivity::class.java)
            intent.putExtra(EXTRA_MODE, mode)
            intent.putExtra(EXTRA_FROM_HOME, fromHome)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }

        /**
         * Like start, plus EXTRA_FOR_CUTOUT; onCreate here reads only EXTRA_MODE.
         */
        fun startForCutout(activity: Activity, mode: AlbumMode, fromHome: Boolean, forCutout: Boolean) {
            val intent = Intent(activity, AlbumActivity::class.java)
            intent.putExtra(EXTRA_MODE, mode)
            intent.putExtra(EXTRA_FROM_HOME, fromHome)
            intent.putExtra(EXTRA_FOR_CUTOUT, forCutout)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }
}
