/*
 * Lists the device's images from MediaStore as content uris, newest first, and pairs that query
 * with a runtime permission request. load reports whatever is readable at once, then, only when
 * the permission is missing, requests it through PermissionHelper. A fresh query is reported when
 * all requested permissions are granted, so callers must accept being called twice.
 */
package com.bramerel.app.main.album

import android.content.ContentUris
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import framework.common.permission.PermissionHelper

/** The device's photos (MediaStore images), newest first. */
object AlbumPhotos {

    /** The permission that lets the app read the device's photos. */
    fun readPermission(): String =
        if (Build.VERSION.SDK_INT >= 33) "android.permission.READ_MEDIA_IMAGES" else "android.permission.READ_EXTERNAL_STORAGE"

    /**
     * Hands [onPhotos] the photos readable now and, when the read permission is still missing, asks
     * for it and hands over the photos again once it is granted.
     */
    fun load(activity: FragmentActivity, onPhotos: (List<Uri>) -> Unit) {
        // The first result comes before any permission check; without permission query returns an
        // empty list rather than throwing.
        onPhotos(query(activity))
        val permission = readPermission()
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            // The first callback argument tells whether all requested permissions were granted; on
            // denial nothing more is reported, leaving the first, possibly empty, list.
            PermissionHelper.request(activity, arrayOf(permission)) { all, _, _ ->
                if (all) {
                    onPhotos(query(activity))
                }
            }
        }
    }

    fun query(context: Context): List<Uri> {
        // Each row's _ID is appended to this collection uri, e.g. id 42 gives the collection uri
        // ending in /42.
        val collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val photos = ArrayList<Uri>()
        try {
            context.contentResolver.query(collection, arrayOf(MediaStore.Images.Media._ID), null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")?.use { cursor ->
                val idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID)
                // A missing column yields an empty list instead of reads at index -1.
                if (idColumn < 0) {
                    return photos
                }
                while (cursor.moveToNext()) {
                    photos.add(ContentUris.withAppendedId(collection, cursor.getLong(idColumn)))
                }
            }
        } catch (e: SecurityException) {
            // A SecurityException is logged and the photos gathered so far, usually none, are
            // returned.
            Log.w("AlbumPhotos", "no permission to read the photos", e)
        }
        return photos
    }
}
