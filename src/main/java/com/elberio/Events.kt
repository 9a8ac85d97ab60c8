package com.elberio

/** Posted when the video to trim changes, which stops the trimmer's progress loop. */
class VideoChangedEvent

/** Posted when a wallpaper has been changed elsewhere, which stops the trimmer's progress loop. */
class WallpaperChangedEvent

/** Posted when the trimmer opens to set a wallpaper. */
class WallpaperSetEvent
