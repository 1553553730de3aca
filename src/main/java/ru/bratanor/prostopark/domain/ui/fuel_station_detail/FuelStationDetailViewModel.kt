package ru.bratanor.prostopark.domain.ui.fuel_station_detail

import android.app.Application
import androidx.lifecycle.*
import com.google.gson.Gson
import ru.bratanor.prostopark.R
import ru.bratanor.prostopark.data.remote.models_fuels.*
import java.net.*
import kotlin.concurrent.thread

/** Station data from the fuel service */
class FuelStationDetailViewModel(application: Application) : AndroidViewModel(application) {
	/** Columns and their products */
	val stationStructure = MutableLiveData<NetworkResponse?>()
	/** Fuel prices */
	val stationFuelPrices = MutableLiveData<NetworkResponse?>()
	/** Fuel service address */
	private val baseUrl = application.getString(R.string.fuel_service_url)

	/** Loads the structure, then the prices, off the main thread */
	fun loadStation(stationId: String?, apiKey: String?, service: String?) = thread {
		this.stationStructure.postValue(this.request("stations/$stationId/columns?service=$service", apiKey, Array<ColumnInfoBenzuber>::class.java))
		this.stationFuelPrices.postValue(this.request("stations/$stationId/prices?service=$service", apiKey, Array<FuelPriceFuelUp>::class.java))
	}

	/** Sends the chosen column and fuel, off the main thread */
	fun pingColumn(stationId: String?, columnId: String, fuelId: String, apiKey: String?, service: String?) = thread {
		this.request("stations/$stationId/columns/$columnId/ping?fuelId=$fuelId&service=$service", apiKey, null)
	}

	/** Sends a request; a 200's body is parsed as [type] */
	private fun request(path: String, apiKey: String?, type: Class<out Array<*>>?): NetworkResponse {
		val connection = URL(this.baseUrl + path).openConnection() as HttpURLConnection
		connection.setRequestProperty("Authorization", apiKey)
		val code = connection.responseCode
		return NetworkResponse(code, if (code == 200 && type != null) Gson().fromJson(connection.inputStream.reader(), type).toList() else null)
	}
}
