/*
 * Queries the device's external video media store, optionally filtered by a substring of title,
 * album or artist and ordered by a caller-given sort clause. The results go out through three
 * LiveData fields. searchVideos queues each query on an IO dispatcher limited to one thread.
 * queryVideos posts the flags first and the list last in finally, so observers get a list even
 * after an error, which is empty or holds the rows read before the failure.
 */
package com.elberio.vwallpaper.chooser

import android.app.Application
import android.database.Cursor
import android.provider.MediaStore.Video
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.elberio.VideoModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch

class VideoViewModel(application: Application): AndroidViewModel(application) {

    val videos = MutableLiveData<List<VideoModel>>()
    /**
     * True when the cursor is null or has no rows.
     */
    val noVideosFound = MutableLiveData<Boolean>()
    /**
     * True when the query or reading a row throws any Exception.
     */
    val searchError = MutableLiveData<Boolean>()

    // Searches run one at a time, in the order they were asked for, so the latest posts last.
    @OptIn(ExperimentalCoroutinesApi::class)
    private val searchDispatcher = Dispatchers.IO.limitedParallelism(1)

    /**
     * This blocks its thread and posts with postValue. Several posts to one field before the main
     * thread runs deliver only the last, so an observer may see just true and never the false from
     * 119.
     */
    private fun queryVideos(query: String, sortKey: String) {
        val videoList = arrayListOf<VideoModel>()
        var videoCursor: Cursor? = null
        try {
            var selection: String? = null
            var selectionArgs: Array<String>? = null
            // An empty query leaves the selection null, which returns every video.
            if (query.isNotEmpty()) {
                selection = Video.Media.TITLE + " LIKE ? OR " +
                        Video.Media.ALBUM + " LIKE ? OR " +
                        Video.Media.ARTIST + " LIKE ?"
                // For the query "beach" each of the three columns is matched against "%beach%", so
                // a title such as "My beach trip" matches. The value is bound through the ?
                // arguments, not spliced into the clause, but a % or _ typed by the user still
                // acts as a wildcard.
                val parameter = "%$query%"
                selectionArgs = arrayOf(parameter, parameter, parameter)
            }
            videoCursor = getApplication<Application>()
                    .contentResolver
                    .query(
                        Video.Media.EXTERNAL_CONTENT_URI,
                        arrayOf(Video.Media._ID, Video.Media.DATA, Video.Media.DISPLAY_NAME, Video.Media.SIZE),
                        selection,
                        selectionArgs,
                        sortKey
                    )
            searchError.postValue(false)
            noVideosFound.postValue(false)
            // The first moveToNext moves onto the first row. A false result means no rows.
            if (videoCursor != null && videoCursor.moveToNext()) {
                do {
                    videoList.add(
                        VideoModel(
                                videoCursor.getLong(
                                    videoCursor.getColumnIndexOrThrow(Video.Media._ID)
                                ),
                                videoCursor.getString(
                                    videoCursor.getColumnIndexOrThrow(Video.Media.DISPLAY_NAME)
                                ),
                                videoCursor.getString(
                                    videoCursor.getColumnIndexOrThrow(Video.Media.DATA)
                                ),
                                videoCursor.getLong(
                                    videoCursor.getColumnIndexOrThrow(Video.Media.SIZE)
                                )
                        )
                    )
                } while (videoCursor.moveToNext())
            } else {
                noVideosFound.postValue(true)
            }
        } catch (e: Exception) {
            searchError.postValue(true)
        } finally {
            // Runs on success and on failure, so the cursor is closed whichever path was taken.
            if (videoCursor != null && !videoCursor.isClosed) {
                videoCursor.close()
            }
            videos.postValue(videoList)
        }
    }

    fun searchVideos(query: String, sortBy: String) {
        // Cancelling viewModelScope does not stop a query that has started, because queryVideos
        // has no suspension points.
        viewModelScope.launch(searchDispatcher) { queryVideos(query, sortBy) }
    }

}
