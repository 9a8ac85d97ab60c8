/*
 * Supplies list rows for video entries, each showing the name, a formatted size and a thumbnail
 * that Glide loads from the video's path. setVideoList replaces the whole backing list and asks
 * the list to redraw. getView reuses recycled row views, keeping their child views in a holder
 * stored in the view's tag, so findViewById and the typeface setup run only when a row is first
 * inflated.
 */
package com.elberio.vwallpaper.chooser

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.elberio.VideoModel
import com.elberio.utils.AppUtils
import com.elberio.vwallpaper.R

class VideoListAdapter(
    private val activity: Activity,
    private val typeFace: Typeface
) : BaseAdapter() {

    /**
     * Filled only by copying in setVideoList, so later changes to the caller's list do not show
     * until setVideoList is called again.
     */
    private val videoList: MutableList<VideoModel> = arrayListOf()
    private val layoutInflater: LayoutInflater =
        activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int = videoList.size

    override fun getItem(position: Int): VideoModel = videoList[position]

    /**
     * Every row reports the same id of 0.
     */
    override fun getItemId(position: Int): Long = 0

    override fun getView(position: Int, listItemView: View?, parent: ViewGroup?): View? {
        // The parent is passed only for layout parameters; attachToRoot is false because the list
        // view adds the returned row itself.
        val localListItemView: View = listItemView ?: layoutInflater.inflate(R.layout.item_video, parent, false)
        val viewHolder: ViewHolder = if (listItemView != null) {
            // A recycled row must have been inflated by this method earlier, since only then does
            // its tag hold a ViewHolder.
            listItemView.tag as ViewHolder
        } else {
            ViewHolder().also {
                it.title = localListItemView.findViewById(R.id.tvTitle)
                it.title.typeface = typeFace
                it.fileSize = localListItemView.findViewById(R.id.tvFileSize)
                it.fileSize.typeface = typeFace
                it.thumbnail = localListItemView.findViewById(R.id.ivThumbnail)
                localListItemView.tag = it
            }
        }
        val video = getItem(position)
        viewHolder.title.text = video.name
        viewHolder.fileSize.text = AppUtils.formatFileSize(video.size)
        // The request is tied to the activity's lifecycle, and loading into a reused ImageView
        // replaces any pending load for the row it showed before.
        val requestBuilder: RequestBuilder<Drawable> = Glide.with(activity).load(AppUtils.getVideoUri(video.path))
        requestBuilder.apply(RequestOptions().placeholder(R.drawable.placeholder).centerCrop())
        requestBuilder.into(viewHolder.thumbnail)
        return localListItemView
    }

    /**
     * Clearing before adding means an empty list leaves zero rows rather than keeping the old
     * ones.
     */
    fun setVideoList(videoList: List<VideoModel>) {
        this.videoList.clear()
        this.videoList.addAll(videoList)
        notifyDataSetChanged()
    }

    private class ViewHolder {
        lateinit var title: TextView
        lateinit var fileSize: TextView
        lateinit var thumbnail: ImageView
    }

}
