/*
 * Runs the first step of a fuel station detail flow: the station's columns appear in a five-wide
 * grid, and once a column is picked its fuels appear in a four-wide grid. All selection and data
 * state lives on the parent FuelStationDetailFragment (selectedColumn, selectedFuel, columns,
 * viewModel, args). This fragment reads and writes that state through casts, so it only works when
 * hosted as that fragment's child. Two LiveData observers feed it: station structure rebuilds the
 * parent's columns list, and fuel prices fill prices into that list. Both then redraw through
 * updateUIWithNewData, which clears any selection, and the next button and pager swiping are
 * allowed only once both a column and a fuel are chosen.
 */
package ru.bratanor.prostopark.domain.ui.fuel_station_detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.yandex.metrica.YandexMetrica
import ru.bratanor.prostopark.MainActivity
import ru.bratanor.prostopark.R
import ru.bratanor.prostopark.data.remote.models_fuels.ColumnInfoBenzuber
import ru.bratanor.prostopark.data.remote.models_fuels.FuelPriceFuelUp
import ru.bratanor.prostopark.data.remote.models_fuels.NetworkResponse
import ru.bratanor.prostopark.data.remote.models_fuels.findFuelById
import ru.bratanor.prostopark.databinding.FragmentFuelStationDetailFirstStageBinding
import ru.bratanor.prostopark.domain.adapters.ColumnFuelClickListener
import ru.bratanor.prostopark.domain.adapters.ColumnsListAdapter
import ru.bratanor.prostopark.domain.adapters.FuelsListAdapter
import ru.bratanor.prostopark.domain.adapters.StationColumnItemListener
import ru.bratanor.prostopark.domain.models.ColumnInfoDomain
import ru.bratanor.prostopark.domain.models.FuelInfoDomain
import ru.bratanor.prostopark.utils.killAuth

/**
 * Each parentFragment cast here throws ClassCastException if the parent is any other fragment
 * type, and a null parent fails the same way.
 */
class FirstStageFragment : Fragment() {
	/** Layout binding */
	private lateinit var binding: FragmentFuelStationDetailFirstStageBinding
	/** Columns list adapter */
	private lateinit var columnsAdapter: ColumnsListAdapter
	/** Fuels list adapter */
	private lateinit var fuelsAdapter: FuelsListAdapter

	companion object {
		@JvmStatic
		fun newInstance() = FirstStageFragment()
	}
	
	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		// Inflated with attachToRoot false because the fragment returns the root itself and the
		// container attaches it.
		this.binding = FragmentFuelStationDetailFirstStageBinding.inflate(inflater, container, false)
		
		this.binding.address.text = (this.parentFragment as FuelStationDetailFragment).args.address
		
		this.binding.nextButton.setOnClickListener {
			(this.parentFragment as FuelStationDetailFragment).nextStage()
		}
		
		// Both adapters are lateinit and are used by updateUIWithNewData, so they must exist
		// before the observers below can deliver data.
		this.setupFuelsRecycler()
        this.setupColumnsRecycler()
		// The button starts hidden unless the parent already holds both a column and a fuel.
		this.setNextButtonVisibility()
		
		this.observeStationStructureChange()
		this.observeStationFuelPriceChange()
		
		return binding.root
	}
	
	/**
	 * Fuels recycler
	 */
	private fun setupFuelsRecycler() {
		this.binding.fuelRecycler.setHasFixedSize(true)
		this.binding.fuelRecycler.layoutManager = GridLayoutManager(this.context, 4, GridLayoutManager.VERTICAL, false)
		
		// Restyles the previously selected and the newly clicked holders directly rather than
		// rebinding them. findViewHolderForAdapterPosition returns null for positions not
		// currently laid out, and the safe calls then skip those holders.
		this.fuelsAdapter = FuelsListAdapter(ColumnFuelClickListener { fuelAdapterItem: FuelInfoDomain, idx: Int ->
			val oldIdx = fuelsAdapter.getSelectedItemPosition()
			// A null old index means no fuel was selected yet, so there is nothing to reset.
			val vOld = if (oldIdx != null) {
				this.binding.fuelRecycler.findViewHolderForAdapterPosition(oldIdx) as? FuelsListAdapter.FuelViewHolder
			} else {
				null
			}
			
			val vNew = this.binding.fuelRecycler.findViewHolderForAdapterPosition(idx) as? FuelsListAdapter.FuelViewHolder
			
			// old viewholder
			vOld?.binding?.root?.background = ContextCompat.getDrawable(this.requireContext(), R.drawable.f_fuels_list_item_row_bg)
			vOld?.binding?.fuelPrice?.setTextColor(ContextCompat.getColor(this.requireContext(), R.color.f_fuels_list_item_title))
			vOld?.binding?.fuelTitle?.setTextColor(ContextCompat.getColor(this.requireContext(), R.color.f_fuels_list_item_title))
			
			// new viewholder
			vNew?.binding?.root?.background = ContextCompat.getDrawable(this.requireContext(), R.drawable.f_fuels_list_item_row_selected_bg)
			vNew?.binding?.fuelPrice?.setTextColor(ContextCompat.getColor(this.requireContext(), R.color.f_fuels_list_item_title_selected))
			vNew?.binding?.fuelTitle?.setTextColor(ContextCompat.getColor(this.requireContext(), R.color.f_fuels_list_item_title_selected))
			
			// Stored after the restyle, so the next click knows which holder to turn back to the
			// normal style.
			fuelsAdapter.setSelectedItemPosition(idx)
			
			// save selected fuel
			(this.parentFragment as FuelStationDetailFragment).selectedFuel = fuelAdapterItem
			
			val column = (this.parentFragment as FuelStationDetailFragment).selectedColumn
			
			// The ping is sent only when a column is set; the fuel grid is shown only after a
			// column click, so the guard normally passes.
			if (column != null) {
                // ping column
                (this.parentFragment as FuelStationDetailFragment).viewModel.pingColumn(
                    (this.parentFragment as FuelStationDetailFragment).args.stationId,
                    column.columnId,
                    fuelAdapterItem.id,
                    (this.parentFragment as FuelStationDetailFragment).args.apiKey,
                    (this.parentFragment as FuelStationDetailFragment).args.service
                )
			}
			
			// Recomputed after every fuel pick, so choosing a fuel under a selected column reveals
			// the next button.
			this.setNextButtonVisibility()
			(this.parentFragment as FuelStationDetailFragment).progressFirstStageStatus()
		})
		this.binding.fuelRecycler.adapter = this.fuelsAdapter
		
		this.binding.fuelRecycler.isNestedScrollingEnabled = false
	}
	
	/**
	 * Columns recycler
	 */
	private fun setupColumnsRecycler() {
		this.binding.columnRecycler.setHasFixedSize(true)
		this.binding.columnRecycler.layoutManager = GridLayoutManager(this.requireContext(), 5, GridLayoutManager.VERTICAL, false)
		
		this.columnsAdapter = ColumnsListAdapter(StationColumnItemListener { column: ColumnInfoDomain, idx: Int ->
			val oldIdx = this.columnsAdapter.getSelectedPosition()
			val vOld = if (oldIdx != null) {
				this.binding.columnRecycler.findViewHolderForAdapterPosition(oldIdx) as? ColumnsListAdapter.ColumnViewHolder
			} else {
				null
			}
			
			// Uses the same null-safe restyle as the fuel grid, but only the column number text
			// changes colour.
			val vNew = this.binding.columnRecycler.findViewHolderForAdapterPosition(idx) as? ColumnsListAdapter.ColumnViewHolder
			
			// old column viewholder
			vOld?.binding?.root?.background = ContextCompat.getDrawable(this.requireContext(), R.drawable.f_fuels_list_item_row_bg)
			vOld?.binding?.columnNumber?.setTextColor(ContextCompat.getColor(this.requireContext(), R.color.f_columns_list_item_title))
			
			// new column viewholder
			vNew?.binding?.root?.background = ContextCompat.getDrawable(this.requireContext(), R.drawable.f_fuels_list_item_row_selected_bg)
			vNew?.binding?.columnNumber?.setTextColor(ContextCompat.getColor(this.requireContext(), R.color.f_columns_list_item_title_selected))
			
			// show fuel recycler after selecting column
			this.showFuelRelatedViews()
			
			// clear selected fuel
			this.fuelsAdapter.setSelectedItemPosition(null)
			// Submitting null before the new fuels empties the list first, so the chosen column's
			// fuels replace the previous column's outright.
			this.fuelsAdapter.submitList(null)
			this.fuelsAdapter.submitList(column.fuels)
			// Recorded after the fuel list swap so a later click can reset this holder.
			this.columnsAdapter.setSelectedPosition(idx)
			
			// Forces a fresh layout and redraw after the fuel views have just become visible.
			this.binding.fuelLabel.requestLayout()
			this.binding.fuelLabel.invalidate()
			
			this.binding.fuelRecycler.requestLayout()
			this.binding.fuelRecycler.invalidate()
			
			// reset selected fuel
			(this.parentFragment as FuelStationDetailFragment).selectedFuel = null
			// save selected column
			(this.parentFragment as FuelStationDetailFragment).selectedColumn = column
			
			this.setNextButtonVisibility()
			(this.parentFragment as FuelStationDetailFragment).progressFirstStageStatus()
		})
		this.binding.columnRecycler.adapter = this.columnsAdapter
		this.binding.columnRecycler.isNestedScrollingEnabled = false
	}
	
	/**
	 * Set next button visibility
	 */
	private fun setNextButtonVisibility() {
		val column = (this.parentFragment as FuelStationDetailFragment).selectedColumn
		val fuel = (this.parentFragment as FuelStationDetailFragment).selectedFuel
		
		// Button and pager swiping follow the same rule: e.g. column set and fuel null gives GONE
		// and swiping disabled.
		this.binding.nextButton.visibility = if (fuel != null && column != null) {
			View.VISIBLE
		} else {
			View.GONE
		}
		
		(this.parentFragment as FuelStationDetailFragment).binding.stagesViewPager.isUserInputEnabled = fuel != null && column != null
	}
	
	private fun showFuelRelatedViews() {
		this.binding.fuelLabel.visibility = View.VISIBLE
		this.binding.fuelRecycler.visibility = View.VISIBLE
	}
	
	/**
	 * Used when data is reloaded, since no column is selected at that point.
	 */
	private fun hideFuelRelatedViews() {
		this.binding.fuelLabel.visibility = View.GONE
		this.binding.fuelRecycler.visibility = View.GONE
	}
	
	/**
	 * Observe station structure change.
	 */
	private fun observeStationStructureChange() {
		(this.parentFragment as FuelStationDetailFragment).viewModel
			.stationStructure
			.observe(viewLifecycleOwner) { structureData: NetworkResponse? ->
				if (structureData != null) {
					// Unchecked cast of the response; a null response ends this delivery without
					// touching the UI.
					val result =
						(structureData.response as List<ColumnInfoBenzuber>?)
							?: return@observe
					// Only code 200 rebuilds the columns; any other code leaves the previous list
					// and UI unchanged.
					if (structureData.code == 200) {
						(this.parentFragment as FuelStationDetailFragment).columns.clear()
						
						// Column id and number are turned into strings, and each product's price
						// is kept as a string until a price response overwrites it.
						for (columnBenzuber in result) {
							(this.parentFragment as FuelStationDetailFragment).columns.add(
								ColumnInfoDomain(
									columnBenzuber.columnId.toString(),
									columnBenzuber.columnNumber.toString(),
									columnBenzuber.columnLocked,
									columnBenzuber.postpay,
									columnBenzuber.products.map {
										FuelInfoDomain(
											it.productId,
											it.productName,
											it.productPrice.toString()
										)
									}
								)
							)
						}
						
						// update ui with the new data
						this.updateUIWithNewData((this.parentFragment as FuelStationDetailFragment).columns)
					}
				}
			}
	}
	
	/**
	 * Shared by both observers: it clears the column and fuel selection in the parent and in both
	 * adapters, reloads the column list, and hides the fuel views. As a result, even a price-only
	 * update discards the user's current choice.
	 */
	private fun updateUIWithNewData(data: List<ColumnInfoDomain>) {
		// reset selected column/fuel
		(this.parentFragment as FuelStationDetailFragment).selectedFuel = null
		(this.parentFragment as FuelStationDetailFragment).selectedColumn = null
		
		this.columnsAdapter.setSelectedPosition(null)
		this.fuelsAdapter.setSelectedItemPosition(null)
		
		// Empties the fuel grid so fuels of a column that no longer exists are not left on screen.
		this.fuelsAdapter.submitList(null)
		// Null then data replaces the column list outright; the parent's list instance is the same
		// object each time.
		this.columnsAdapter.submitList(null)
		this.columnsAdapter.submitList(data)
		
		this.binding.columnRecycler.requestLayout()
		this.binding.columnRecycler.invalidate()
		
		// hide fuel stuff
		this.hideFuelRelatedViews()
		// Selection was just cleared, so this always hides the button and disables swiping.
		this.setNextButtonVisibility()
	}
	
	/**
	 * Observe station fuel price change.
	 */
	private fun observeStationFuelPriceChange() {
		(this.parentFragment as FuelStationDetailFragment).viewModel
			.stationFuelPrices
			.observe(viewLifecycleOwner) { fuelsData: NetworkResponse? ->
				if (fuelsData != null) {
					
					// A 401 shows a toast and reports an event, clears stored auth, opens
					// MainActivity and finishes the current activity.
					if (fuelsData.code == 401) {
						Toast.makeText(this.requireContext(), this.getString(R.string.kill_auth_toast), Toast.LENGTH_SHORT).show()
						YandexMetrica.reportEvent(this.getString(R.string.kill_auth_toast))
						
						// Auth is stored in the "preferences" file, which killAuth clears.
						this.requireActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE).killAuth()
						
						this.startActivity(
							Intent(
								this.requireContext(),
								MainActivity::class.java
							)
						)
						
						// Finishing stops the back button from returning to this screen after
						// logout.
						this.requireActivity().finish()
					} else {
						val result =
							(fuelsData.response as List<FuelPriceFuelUp>?)
								?: return@observe
						// Each fuel's price is replaced by the matching entry's price. A fuel id
						// with no match gets null, e.g. id 7 absent from the response leaves that
						// fuel without a price.
						if (fuelsData.code == 200) {
							
							// fill fuel price
							(this.parentFragment as FuelStationDetailFragment).columns.forEach { column: ColumnInfoDomain ->
								column.fuels.forEach { fuel: FuelInfoDomain ->
									fuel.price = result.findFuelById(fuel.id)?.price
								}
							}
							
							// update fuel price
							this.updateUIWithNewData((this.parentFragment as FuelStationDetailFragment).columns)
						}
					}
				}
			}
	}
	
}
