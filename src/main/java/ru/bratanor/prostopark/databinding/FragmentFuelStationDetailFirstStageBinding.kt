package ru.bratanor.prostopark.databinding

import android.view.*
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import ru.bratanor.prostopark.R

// View bindings, by hand: no build plugin makes them here.

/** Views of `fragment_fuel_station_detail_first_stage.xml` */
class FragmentFuelStationDetailFirstStageBinding(val root: View) {
	/** Station address */
	val address: TextView = root.findViewById(R.id.address)
	/** Columns grid */
	val columnRecycler: RecyclerView = root.findViewById(R.id.column_recycler)
	/** Fuels label */
	val fuelLabel: TextView = root.findViewById(R.id.fuel_label)
	/** Fuels grid */
	val fuelRecycler: RecyclerView = root.findViewById(R.id.fuel_recycler)
	/** Next stage button */
	val nextButton: Button = root.findViewById(R.id.next_button)

	companion object {
		/** Inflates and binds the layout */
		fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
			FragmentFuelStationDetailFirstStageBinding(inflater.inflate(R.layout.fragment_fuel_station_detail_first_stage, parent, attach))
	}
}

/** Views of `fragment_fuel_station_detail.xml` */
class FragmentFuelStationDetailBinding(val root: View) {
	/** Choice progress */
	val firstStageProgress: ProgressBar = root.findViewById(R.id.first_stage_progress)
	/** Pager of the stages */
	val stagesViewPager: ViewPager2 = root.findViewById(R.id.stages_view_pager)
}

/** Views of `f_columns_list_item_row.xml` */
class FColumnsListItemRowBinding(val root: View) {
	/** Column number */
	val columnNumber = root as TextView
}

/** Views of `f_fuels_list_item_row.xml` */
class FFuelsListItemRowBinding(val root: View) {
	/** Fuel name */
	val fuelTitle: TextView = root.findViewById(R.id.fuel_title)
	/** Fuel price */
	val fuelPrice: TextView = root.findViewById(R.id.fuel_price)
}
