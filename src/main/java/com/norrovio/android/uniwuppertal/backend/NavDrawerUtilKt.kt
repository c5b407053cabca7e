/*
 * Derives each menu item's cache file name and persistence key from its id. clear deletes the
 * file, resets lastModified and removes the stored data.
 */
@file:JvmName("NavDrawerUtilKt")

package com.norrovio.android.uniwuppertal.backend

import android.content.Context
import com.norrovio.android.uniwuppertal.model.NavDrawerConfigResponse
import com.norrovio.android.uniwuppertal.util.LocalPersistence
import java.io.File

val NavDrawerConfigResponse.MenuItems.fileName:String get() = "$id.png"
val NavDrawerConfigResponse.MenuItems.dataKey:String get() = "${id}_DATA"
/**
 * The file lives in the app's cache directory.
 */
fun NavDrawerConfigResponse.MenuItems.getFile(context: Context):File? = File(context.cacheDir, fileName)


fun NavDrawerConfigResponse.MenuItems.clear(context: Context) {
    getFile(context)?.also {
        if (it.exists()) it.delete()
    }
    lastModified = null
    LocalPersistence.clearObject(context, dataKey)
}
