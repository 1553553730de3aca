/*
 * Two ListAdapters drive the column grid and the fuel grid. Each adapter keeps a nullable selected
 * position that the caller sets, binds the cell text, colours the cell through styleCell, and
 * passes taps to its listener lambda with the item and the holder's current position. Storing a
 * selection does not refresh any cell, so the caller must notify the adapter before the styles
 * change. ItemDiff treats two items as the same one when their id strings match, and as unchanged
 * when they are equal as data classes.
 */
package ru.bratanor.prostopark.domain.adapters

import android.view.*
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.*
import ru.bratanor.prostopark.R
import ru.bratanor.prostopark.databinding.*
import ru.bratanor.prostopark.domain.models.*

/** Tap on a column cell, given the column and its position */
class StationColumnItemListener(val onClick: (ColumnInfoDomain, Int) -> Unit)

/** Tap on a fuel cell, given the fuel and its position */
class ColumnFuelClickListener(val onClick: (FuelInfoDomain, Int) -> Unit)

/** Columns grid */
class ColumnsListAdapter(private val listener: StationColumnItemListener) :
	ListAdapter<ColumnInfoDomain, ColumnsListAdapter.ColumnViewHolder>(ItemDiff { it.columnId }) {
	/** Chosen position */
	private var selected: Int? = null

	/** A column cell */
	class ColumnViewHolder(val binding: FColumnsListItemRowBinding) : RecyclerView.ViewHolder(binding.root)

	/** Chosen position */
	fun getSelectedPosition() = this.selected

	/** Sets the chosen position */
	fun setSelectedPosition(position: Int?) {
		// This only stores the value, so cells already on screen keep their old style until they
		// are rebound.
		this.selected = position
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
		ColumnViewHolder(FColumnsListItemRowBinding(LayoutInflater.from(parent.context).inflate(R.layout.f_columns_list_item_row, parent, false)))

	override fun onBindViewHolder(holder: ColumnViewHolder, position: Int) {
		val column = this.getItem(position)
		holder.binding.columnNumber.text = column.columnNumber
		styleCell(holder.binding.root, position == this.selected,
			R.color.f_columns_list_item_title_selected, R.color.f_columns_list_item_title, holder.binding.columnNumber)
		// adapterPosition is read at tap time rather than bind time, so it stays correct after
		// items shift; it is NO_POSITION (-1) once the holder is removed.
		holder.binding.root.setOnClickListener { this.listener.onClick(column, holder.adapterPosition) }
	}
}

/** Fuels grid */
class FuelsListAdapter(private val listener: ColumnFuelClickListener) :
	ListAdapter<FuelInfoDomain, FuelsListAdapter.FuelViewHolder>(ItemDiff { it.id }) {
	/** Chosen position */
	private var selected: Int? = null

	/** A fuel cell */
	class FuelViewHolder(val binding: FFuelsListItemRowBinding) : RecyclerView.ViewHolder(binding.root)

	/** Chosen position */
	fun getSelectedItemPosition() = this.selected

	/** Sets the chosen position */
	fun setSelectedItemPosition(position: Int?) {
		this.selected = position
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
		FuelViewHolder(FFuelsListItemRowBinding(LayoutInflater.from(parent.context).inflate(R.layout.f_fuels_list_item_row, parent, false)))

	override fun onBindViewHolder(holder: FuelViewHolder, position: Int) {
		val fuel = this.getItem(position)
		holder.binding.fuelTitle.text = fuel.name
		holder.binding.fuelPrice.text = fuel.price
		styleCell(holder.binding.root, position == this.selected, R.color.f_fuels_list_item_title_selected,
			R.color.f_fuels_list_item_title, holder.binding.fuelTitle, holder.binding.fuelPrice)
		holder.binding.root.setOnClickListener { this.listener.onClick(fuel, holder.adapterPosition) }
	}
}

/** Styles a cell as chosen or not */
private fun styleCell(root: View, selected: Boolean, selectedColor: Int, color: Int, vararg titles: TextView) {
	// Both grids use the fuel-row backgrounds and differ only in text colours; for example, a cell
	// bound at position 2 while selected is 2 gets the selected background and selectedColor on
	// every title passed in.
	root.background = ContextCompat.getDrawable(root.context,
		if (selected) R.drawable.f_fuels_list_item_row_selected_bg else R.drawable.f_fuels_list_item_row_bg)
	titles.forEach { it.setTextColor(ContextCompat.getColor(root.context, if (selected) selectedColor else color)) }
}

/** Items match by id */
private class ItemDiff<T : Any>(private val id: (T) -> String) : DiffUtil.ItemCallback<T>() {
	/**
	 * If the old and new lists hold the same FuelInfoDomain instance, a price set on it in place
	 * still compares equal, and that cell is not rebound.
	 */
	override fun areItemsTheSame(oldItem: T, newItem: T) = this.id(oldItem) == this.id(newItem)
	override fun areContentsTheSame(oldItem: T, newItem: T) = oldItem == newItem
}
