package com.zaltevo

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SavedStory(
    val id: Long,
    val imagePath: String,
    val storyText: String,
    val title: String,
    val genre: String,
    val thumbnailPath: String
) : Parcelable
