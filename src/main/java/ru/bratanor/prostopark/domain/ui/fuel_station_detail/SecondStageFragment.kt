package ru.bratanor.prostopark.domain.ui.fuel_station_detail

import android.os.Bundle
import android.view.*
import android.widget.TextView
import androidx.fragment.app.Fragment
import ru.bratanor.prostopark.R

/** Second stage of the station detail screen: shows the column and fuel chosen in the first */
class SecondStageFragment : Fragment() {
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
		TextView(this.requireContext()).apply { this.setPadding(48, 48, 48, 48) }

	/** Reads the choice from the host each time the stage is shown */
	override fun onResume() {
		super.onResume()
		val host = this.parentFragment as FuelStationDetailFragment
		(this.view as TextView).text = this.getString(R.string.second_stage_choice,
			host.selectedColumn?.columnNumber, host.selectedFuel?.name, host.selectedFuel?.price)
	}
}
