package com.tellalio.android.argus.utils

/** Where the soundscape audio files are kept, relative to a storage root. */
object SoundscapeAudiosStorage {
    const val BASE_DIR = "SoundscapeAudios"
}
