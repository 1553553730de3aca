package ru.bratanor.prostopark.domain.ui.fuel_station_detail

import android.os.Bundle
import android.view.*
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import ru.bratanor.prostopark.R
import ru.bratanor.prostopark.databinding.FragmentFuelStationDetailBinding
import ru.bratanor.prostopark.domain.models.*

/** The detail screen's arguments */
class FuelStationDetailFragmentArgs(bundle: Bundle) {
	/** Address */
	val address: String? = bundle.getString("address")
	/** Station id */
	val stationId: String? = bundle.getString("stationId")
	/** Fuel service key */
	val apiKey: String? = bundle.getString("apiKey")
	/** Fuel service name */
	val service: String? = bundle.getString("service")
}

/** Fuel station detail screen: its stages and the choice */
class FuelStationDetailFragment : Fragment() {
	/** Layout binding */
	lateinit var binding: FragmentFuelStationDetailBinding
	/** Station the screen shows */
	val args by lazy { FuelStationDetailFragmentArgs(this.requireArguments()) }
	/** Station data from the fuel service */
	val viewModel by lazy { ViewModelProvider(this).get(FuelStationDetailViewModel::class.java) }
	/** Columns, filled by the first stage */
	val columns = mutableListOf<ColumnInfoDomain>()
	/** Chosen column */
	var selectedColumn: ColumnInfoDomain? = null
	/** Chosen fuel */
	var selectedFuel: FuelInfoDomain? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		if (this.viewModel.stationStructure.value == null) {
			this.viewModel.loadStation(this.args.stationId, this.args.apiKey, this.args.service)
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		this.binding = FragmentFuelStationDetailBinding(inflater.inflate(R.layout.fragment_fuel_station_detail, container, false))
		this.binding.stagesViewPager.isUserInputEnabled = false
		this.binding.stagesViewPager.adapter = object : FragmentStateAdapter(this) {
			override fun getItemCount() = 2
			override fun createFragment(position: Int) = if (position == 0) FirstStageFragment.newInstance() else SecondStageFragment()
		}
		return this.binding.root
	}

	/** Moves the pager to the next stage */
	fun nextStage() {
		this.binding.stagesViewPager.currentItem += 1
	}

	/** Shows how many of column and fuel are chosen */
	fun progressFirstStageStatus() {
		this.binding.firstStageProgress.progress = listOfNotNull(this.selectedColumn, this.selectedFuel).size
	}
}

/** Second stage: shows the choice */
class SecondStageFragment : Fragment() {
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
		TextView(this.requireContext())

	/** Shows the choice */
	override fun onResume() {
		super.onResume()
		val host = this.parentFragment as FuelStationDetailFragment
		(this.view as TextView).text = this.getString(R.string.second_stage_choice,
			host.selectedColumn?.columnNumber, host.selectedFuel?.name, host.selectedFuel?.price)
	}
}
