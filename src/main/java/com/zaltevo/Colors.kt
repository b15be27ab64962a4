/*
 * Fixed Compose colors in ARGB form, each fully opaque since its alpha byte is FF.
 */
package com.zaltevo

import androidx.compose.ui.graphics.Color

val Blue700 = Color(0xFF1976D2)
val Blue500 = Color(0xFF2196F3)
val Yellow200 = Color(0xFFFFF59D)
val LightBlue200 = Color(0xFF03A9F4)
val LightBlue700 = Color(0xFF0288D1)
