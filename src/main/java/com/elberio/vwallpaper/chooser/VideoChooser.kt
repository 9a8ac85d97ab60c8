/*
 * Lists the device's videos and lets the user pick one. The activity observes three values from
 * VideoViewModel: the list for the adapter, an empty flag for the "no videos" text and an error
 * flag for a toast. Every search, from start-up, a granted permission or an edit of the search
 * field, goes through search(). A pick starts AdjusterActivity for a result, and RESULT_OK from it
 * finishes this screen with RESULT_OK too.
 */
package com.elberio.vwallpaper.chooser

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.elberio.utils.AppUtils
import com.elberio.utils.PermissionUtils
import com.elberio.vwallpaper.AdjusterActivity
import com.elberio.vwallpaper.BaseActivity
import com.elberio.vwallpaper.R

/**
 * Lists the device's videos, searchable by text; a picked video opens the trimmer, whose successful
 * result is handed back to the screen that started this one.
 */
class VideoChooser : BaseActivity(), AdapterView.OnItemClickListener {
    private lateinit var viewModel: VideoViewModel
    private lateinit var adapter: VideoListAdapter
    private lateinit var searchField: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_chooser)
        setupToolbar(true, getString(R.string.title_video))

        adapter = VideoListAdapter(this, AppUtils.getTypeface(this))
        val listView = findViewById<ListView>(R.id.lvVideos)
        listView.adapter = adapter
        listView.onItemClickListener = this
        val emptyText = findViewById<TextView>(R.id.tvNoVideos)

        // Observers use the activity as lifecycle owner, so they stop with it, and the view model
        // keeps its data across recreation.
        viewModel = ViewModelProviders.of(this).get(VideoViewModel::class.java)
        viewModel.videos.observe(this) { adapter.setVideoList(it) }
        viewModel.noVideosFound.observe(this) {
            emptyText.visibility = if (it) View.VISIBLE else View.GONE
        }
        viewModel.searchError.observe(this) {
            // Only a true value shows the toast; false is ignored.
            if (it) AppUtils.showToast(this, getString(R.string.message_search_failed))
        }

        searchField = findViewById(R.id.etSearch)
        searchField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Every edit, including one that clears the field, runs a new search.
            override fun afterTextChanged(s: Editable?) = search()
        })

        // Without the permission nothing is searched until onRequestPermissionsResult reports it
        // granted.
        if (PermissionUtils.hasStoragePermission(this)) {
            search()
        } else {
            PermissionUtils.requestStoragePermission(this, REQUEST_CODE_PERMISSION,
                getString(R.string.required_storage_permission))
        }
    }

    private fun search() {
        // The query is trimmed, and the newest videos come first by date added.
        viewModel.searchVideos(searchField.text.toString().trim(),
            MediaStore.Video.Media.DATE_ADDED + " DESC")
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A refusal runs no search, so the list stays empty and the request is not repeated.
        if (requestCode == REQUEST_CODE_PERMISSION && PermissionUtils.isGranted(grantResults)) {
            search()
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val intent = Intent(this, AdjusterActivity::class.java)
            .setData(AppUtils.getVideoUri(adapter.getItem(position).path))
        startActivityForResult(intent, AppUtils.REQUEST_CODE_VIDEO)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == AppUtils.REQUEST_CODE_VIDEO && resultCode == Activity.RESULT_OK) {
            // Only success is passed up. If the trimmer is cancelled, the chooser stays open for
            // another pick.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * The value differs from AppUtils' request codes, so results from different requests are
         * not confused.
         */
        private const val REQUEST_CODE_PERMISSION = 1002
    }
}
