package com.ellelix.zcgamesdk.plugin.ext

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.support.annotation.IdRes
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import com.ellelix.zcgamesdk.plugin.util.PluginExecutors
import com.ellelix.zcgamesdk.plugin.widget.MultiStateLayout
import java.net.URL

/**
 * Adapter position of the last visible row, or NO_POSITION without a LinearLayoutManager
 * (GridLayoutManager is one).
 */
fun RecyclerView.findLastVisiblePosition(): Int =
    (layoutManager as? LinearLayoutManager)?.findLastVisibleItemPosition() ?: RecyclerView.NO_POSITION

/**
 * Fetches the image on the background executor and sets it on the main thread. An empty url does
 * nothing; a failed fetch or decode leaves the view as it is.
 */
fun loadImage(imageView: ImageView, url: String) {
    if (url.isEmpty()) return
    PluginExecutors.runOnDiskIo {
        val bitmap: Bitmap? = try {
            val connection = URL(url).openConnection()
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            connection.getInputStream().use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            null
        }
        if (bitmap != null) {
            PluginExecutors.runOnUiThread { imageView.setImageBitmap(bitmap) }
        }
    }
}

fun replaceFrag(activity: FragmentActivity, @IdRes containerId: Int, fragment: Fragment, addToBackStack: Boolean) {
    val transaction = activity.supportFragmentManager.beginTransaction().replace(containerId, fragment)
    if (addToBackStack) {
        transaction.addToBackStack(null)
    }
    transaction.commit()
}

fun showContent(layout: MultiStateLayout) = layout.showContent()

fun showEmpty(layout: MultiStateLayout) = layout.showEmpty()

fun showError(layout: MultiStateLayout) = layout.showError()
