/*
 * Models one navigation drawer entry, built either from a local drawable with a fixed position or
 * from a server menu item. The constructor used decides the type, and the menu-item-backed getters
 * return null for fixed entries.
 */
package com.norrovio.android.uniwuppertal.model

import android.content.Context
import androidx.annotation.DrawableRes
import com.norrovio.android.uniwuppertal.backend.getFile
import java.io.File

data class NavDrawerItem private constructor(val title: String, @DrawableRes val drawableRes: Int?, val position: Int?, val navItem: NavDrawerConfigResponse.MenuItems?) {
	constructor(title: String, @DrawableRes drawableRes: Int, position: Int) : this(title, drawableRes, position, null)
	constructor(navItem: NavDrawerConfigResponse.MenuItems) : this(navItem.name, null, null, navItem)

	/**
	 * Only the menu-item constructor leaves drawableRes null, so only that path yields DYNAMIC.
	 */
	val type: Type get() = when (drawableRes) {
		null -> Type.DYNAMIC
		else -> Type.FIXED
	}
	val iconUrl get() = navItem?.iconUrl
	val lastModified get() = navItem?.lastModified
	val id get() = navItem?.id

	fun getFile(context: Context): File? = navItem?.let {
		it.getFile(context)
	}

	/**
	 * Declared outside the primary constructor, so data-class equals, hashCode and copy ignore it.
	 */
	var selected = false

	enum class Type { FIXED, DYNAMIC }
}
