/*
 * Loads color entries from a bundled asset, one per line, and sets a solid-color wallpaper,
 * reporting each outcome through LiveData. Both jobs run on the IO dispatcher inside
 * viewModelScope.
 */
package com.elberio.vwallpaper.color

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.elberio.ColorItem
import com.elberio.utils.AppUtils
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ColorWallpaperViewModel(application: Application) : AndroidViewModel(application) {

    // The color list is loaded the first time this is accessed.
    val colorListLiveData: MutableLiveData<List<ColorItem>> by lazy {
        // This runs before the LiveData exists. The launched coroutine reads colorListLiveData
        // again, and because lazy is synchronized by default, the IO thread waits until this
        // initializer returns and then posts to the new instance.
        loadData()
        MutableLiveData<List<ColorItem>>()
    }

    val wallpaperSetResult = MutableLiveData<Boolean>()

    private fun loadData() {
        viewModelScope.launch(Dispatchers.IO) {
            val colorList = arrayListOf<ColorItem>()
            try {
                val inputStream = getApplication<Application>().applicationContext.assets.open("colorlist")
                // forEachLine closes the reader when it finishes, including when it throws.
                inputStream.bufferedReader().forEachLine {
                    colorList.add(ColorItem(it))
                }
            } catch (ignored: IOException) { }
            colorListLiveData.postValue(colorList)
        }
    }

    fun setColorWallpaper(color: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            wallpaperSetResult.postValue(
                    try {
                        AppUtils.setColorWallpaper(getApplication<Application>().applicationContext, color)
                        true
                    } catch (e: IOException) {
                        false
                    }
            )
        }
    }

}
