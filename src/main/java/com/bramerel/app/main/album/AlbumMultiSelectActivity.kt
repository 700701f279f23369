/*
 * Multi-photo picker on the same layout and adapter as AlbumActivity, with the adapter in
 * multi-select mode. Each tap toggles a photo in the adapter's selection and refreshes the Done
 * control's count and enabled state. Photo loads refresh it too, since a reload can drop selected
 * photos. Done copies the selection into the result.
 */
package com.bramerel.app.main.album

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bramerel.app.R
import module.photo.core.ui.base.BaseActivity

/**
 * The device's photos, several to pick (for a puzzle): a tap selects or deselects a photo, Done
 * hands the selection back (RESULT_OK, the uris in EXTRA_URIS, in the order picked).
 */
class AlbumMultiSelectActivity : BaseActivity(R.layout.photo_activity_album) {

    private lateinit var adapter: AlbumAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.albumTitle).setText(R.string.photo_album_title_multi)
        findViewById<View>(R.id.albumBack).setOnClickListener { finish() }

        // adapter is assigned before the grid can be tapped, so the lambda's reference to it is
        // set when it runs.
        adapter = AlbumAdapter(true) { position ->
            adapter.toggle(position)
            updateDone()
        }
        val recycler = findViewById<RecyclerView>(R.id.albumRecycler)
        recycler.layoutManager = GridLayoutManager(this, AlbumAdapter.SPAN)
        recycler.adapter = adapter

        findViewById<View>(R.id.albumDone).setOnClickListener {
            // An empty selection returns nothing, even if the control is tapped while enabled.
            if (adapter.selected.isNotEmpty()) {
                // A copy is returned so the result does not share the adapter's live list.
                setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra(EXTRA_URIS, ArrayList(adapter.selected)))
                finish()
            }
        }
        AlbumPhotos.load(this) { photos ->
            adapter.setPhotos(photos)
            findViewById<View>(R.id.albumEmpty).visibility = if (photos.isEmpty()) View.VISIBLE else View.GONE
            updateDone()
        }
    }

    private fun updateDone() {
        val done = findViewById<TextView>(R.id.albumDone)
        done.isEnabled = adapter.selected.isNotEmpty()
        // The count fills the format argument of photo_album_done, e.g. three picks give that
        // string with 3.
        done.text = getString(R.string.photo_album_done, adapter.selected.size)
    }

    companion object {
        const val EXTRA_URIS = "album_uris"
        const val REQUEST_CODE = 7102

        fun start(activity: Activity) {
            activity.startActivityForResult(Intent(activity, AlbumMultiSelectActivity::class.java), REQUEST_CODE)
        }
    }
}
