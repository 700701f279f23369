/*
 * Backs the album grid with a list of photo uris and, for multi-select, a separate selection list
 * kept in pick order that survives reloads while its photos remain. Taps are reported as the
 * holder's current adapter position, and the owning activity decides what follows: toggle for
 * multi-select or a getPhoto lookup for a single pick. Each cell is a square a third of the
 * parent's width.
 */
package com.bramerel.app.main.album

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bramerel.app.R
import com.bumptech.glide.Glide
import module.photo.core.util.dp

/**
 * The album grid. In multi-select mode each photo shows a check mark with its place in the
 * selection; [onClick] hears the tapped position.
 */
class AlbumAdapter(private val multiSelect: Boolean,
                   private val onClick: (Int) -> Unit) : RecyclerView.Adapter<AlbumAdapter.Holder>() {

    private val photos = ArrayList<Uri>()

    /** The selected photos, in the order they were picked. */
    val selected = ArrayList<Uri>()

    /** Shows [list]; selected photos that are no longer in it are dropped. */
    fun setPhotos(list: List<Uri>) {
        photos.clear()
        photos.addAll(list)
        // Hashing the new list keeps retainAll linear; e.g. selected [a, c] with new photos [a, b]
        // leaves [a].
        selected.retainAll(list.toHashSet())
        notifyDataSetChanged()
    }

    fun getPhoto(position: Int): Uri = photos[position]

    /** Selects the photo at [position] or, when already selected, deselects it. */
    fun toggle(position: Int) {
        val uri = photos[position]
        // remove returns false when the uri was not selected, so one call both deselects and
        // detects a new pick, which goes to the end to keep pick order.
        if (!selected.remove(uri)) {
            selected.add(uri)
        }
        // Every later pick's number may change, so all check marks are redrawn.
        notifyItemRangeChanged(0, itemCount)
    }

    override fun getItemCount(): Int = photos.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.photo_item_album, parent, false)
        // E.g. a 1080 px parent gives 360 px cells; before layout the parent's width is 0, so 120
        // dp is used instead.
        val side = if (parent.width > 0) parent.width / SPAN else parent.context.dp(120)
        view.layoutParams.height = side
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val uri = photos[position]
        Glide.with(holder.image).load(uri).centerCrop().into(holder.image)
        holder.image.contentDescription = uri.toString()
        if (multiSelect) {
            // The badge shows the photo's 1-based place in selected, e.g. the second pick shows 2;
            // an unselected photo gets an empty, unselected check.
            val index = selected.indexOf(uri)
            holder.check.visibility = View.VISIBLE
            holder.check.isSelected = index >= 0
            holder.check.text = if (index >= 0) (index + 1).toString() else ""
        } else {
            holder.check.visibility = View.GONE
        }
        holder.itemView.setOnClickListener {
            // The position is read at tap time because items may have moved since binding;
            // NO_POSITION drops the tap.
            val current = holder.adapterPosition
            if (current != RecyclerView.NO_POSITION) {
                onClick(current)
            }
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.albumImage)
        val check: TextView = view.findViewById(R.id.albumCheck)
    }

    companion object {
        const val SPAN = 3
    }
}
