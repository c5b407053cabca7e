/*
 * Shows drawer entries in a RecyclerView whose list is diffed by AsyncListDiffer. The adapter sets
 * up the layout manager and divider itself on attach. Selection is kept in two places,
 * mSelectedIndex and each item's selected flag. submitData and setSelectedIndex keep the two in
 * step and trigger rebinds. Clicks go to a listener held through the Weak delegate.
 */
package com.norrovio.android.uniwuppertal.navdrawer

import almatox.basic.weak.Weak
import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norrovio.android.uniwuppertal.backend.PicassoNavDrawerHelper
import com.norrovio.android.uniwuppertal.model.NavDrawerItem
import de.uniwuppertal.campusapp.R
import kotlin.math.roundToInt

class NavDrawerRecyclerAdapter(navItems: List<NavDrawerItem>, clickListener: OnItemClickListener) : RecyclerView.Adapter<NavDrawerRecyclerAdapter.ViewHolder>() {

	private var mSelectedIndex: Int? = null

	// -1 clears the selection; indices outside the current list are ignored
	fun setSelectedIndex(index: Int?) {
		// Both null and -1 become null, meaning no selection.
		val newValue = when {
			index == null -> null
			index == -1 -> null
			else -> index
		}
		if (mSelectedIndex != newValue) {
			if (newValue != null) {
				with(data) {
					// This return leaves setSelectedIndex itself, so an out-of-range index changes
					// nothing.
					if (newValue !in 0 until size) return
				}
			}
			// Going from 2 to 5 clears item 2's flag and rebinds it, then sets item 5's flag and
			// rebinds it, so the highlight moves.
			mSelectedIndex?.let {
				data.getOrNull(it)?.selected = false
				notifyItemChanged(it)
			}
			mSelectedIndex = newValue
			newValue?.let {
				data.getOrNull(it)?.selected = true
				notifyItemChanged(it)
			}
		}
	}
	fun getSelectedIndex() = mSelectedIndex


	private val mDiffer = AsyncListDiffer(this, DIFF_CALLBACK)
	private val clickListener: OnItemClickListener? by Weak(clickListener)
	/**
	 * Reads the differ's applied list, which can lag behind a list just passed to submitData.
	 */
	private val data get() = mDiffer.currentList

	init {
		// Init blocks and property initializers run in declaration order, so mDiffer already
		// exists here.
		submitData(navItems)
	}

	fun submitData(list: List<NavDrawerItem>) {
		// The first item flagged selected becomes the index, so flags [false, true, true] give 1,
		// and no flag gives null.
		mSelectedIndex = list
				.indexOfFirst {
					it.selected
				}
				.takeIf {
					it != -1
				}
		mDiffer.submitList(list)
	}

	override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
		super.onAttachedToRecyclerView(recyclerView)
		recyclerView.addItemDecoration(DividerItemDeco(recyclerView.context))
		recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
	}
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
		val v = LayoutInflater.from(parent.context).inflate(R.layout.list_item_nav_drawer, parent, false)
		return ViewHolder(v)
	}

	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		holder.bind(data.getOrNull(position))
	}

	override fun getItemCount(): Int {
		return data.size
	}

	inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

		/**
		 * imageView is a getter with no backing field, so it can be used here even though it is
		 * declared below; itemView is already set by the superclass.
		 */
		private val helper = PicassoNavDrawerHelper(imageView)

		private val imageView: ImageView
			get() = itemView.findViewById(R.id.ivNavDrawerListItem)
		private val textView: CheckedTextView
			get() = itemView.findViewById(R.id.tvNavDrawerListItem)

		init {
			itemView.setOnClickListener(object : View.OnClickListener {
				override fun onClick(view: View) {
					val item = helper.drawerItem
					// The listener comes through the Weak delegate and may be null, in which case
					// the click is dropped.
					val listener = clickListener
					if (item != null && listener != null) {
						listener.onItemClick(item, adapterPosition)
					}
				}
			})
		}

		fun bind(drawerItem: NavDrawerItem?) {
			helper.loadImage(drawerItem)
			textView.text = drawerItem?.title
			// The highlight comes from the item's flag, which setSelectedIndex updates before
			// rebinding.
			itemView.isSelected = drawerItem?.selected == true
		}

	}

	companion object {
		private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<NavDrawerItem>() {
			// Items match on equal menu ids or equal positions, and null equals null on either
			// side.
			override fun areItemsTheSame(oldItem: NavDrawerItem, newItem: NavDrawerItem) =
					oldItem.navItem?.id == newItem.navItem?.id || oldItem.position == newItem.position

			override fun areContentsTheSame(oldItem: NavDrawerItem, newItem: NavDrawerItem) =
					oldItem.title == newItem.title &&
							oldItem.navItem?.iconUrl == newItem.navItem?.iconUrl &&
							oldItem.drawableRes == newItem.drawableRes &&
							oldItem.selected == newItem.selected
		}
	}

	class DividerItemDeco(context: Context) : RecyclerView.ItemDecoration() {
		private val mDivider = ContextCompat.getDrawable(context, R.drawable.list_divider)
		private val mBounds = Rect()

		override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
			if (parent.layoutManager == null || mDivider == null) return

			draw(c, parent)
		}

		private fun draw(canvas: Canvas, parent: RecyclerView) {
			mDivider?.apply {
				canvas.save()
				parent.children.forEach { view ->
					parent.getDecoratedBoundsWithMargins(view, mBounds)
					// Adding translationY makes the divider follow animated items. With bottom 120
					// and height 2, the divider spans 118 to 120.
					val bottom = mBounds.bottom + view.translationY.roundToInt()
					val top = bottom - intrinsicHeight
					setBounds(0, top, view.width, bottom)
					draw(canvas)
				}
				canvas.restore()
			}
		}

		override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
			mDivider?.run {
				// Reserves the divider height under every item, or nothing when the drawable is
				// missing.
				outRect.set(0, 0, 0, intrinsicHeight)
			} ?: run {
				outRect.set(0, 0, 0, 0)
			}

		}
	}

	interface OnItemClickListener {
		fun onItemClick(drawerItem: NavDrawerItem, position: Int)
	}

}
