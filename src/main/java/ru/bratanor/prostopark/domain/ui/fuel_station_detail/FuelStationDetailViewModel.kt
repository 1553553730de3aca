package ru.bratanor.prostopark.domain.ui.fuel_station_detail

import android.app.Application
import androidx.lifecycle.*
import com.google.gson.Gson
import ru.bratanor.prostopark.R
import ru.bratanor.prostopark.data.remote.models_fuels.*
import java.net.*
import kotlin.concurrent.thread

/** Station data from the fuel service at the `fuel_service_url` setting */
class FuelStationDetailViewModel(application: Application) : AndroidViewModel(application) {
	/** The station's columns and their products */
	val stationStructure = MutableLiveData<NetworkResponse?>()
	/** The station's fuel prices */
	val stationFuelPrices = MutableLiveData<NetworkResponse?>()
	/** Fuel service address */
	private val baseUrl = application.getString(R.string.fuel_service_url)

	/** Loads, off the main thread, the station's structure and then its fuel prices */
	fun loadStation(stationId: String?, apiKey: String?, service: String?) = thread {
		this.stationStructure.postValue(this.request("GET", "stations/$stationId/columns?service=$service", apiKey,
			Array<ColumnInfoBenzuber>::class.java))
		this.stationFuelPrices.postValue(this.request("GET", "stations/$stationId/prices?service=$service", apiKey,
			Array<FuelPriceFuelUp>::class.java))
	}

	/** Sends the chosen column and fuel to the service, off the main thread */
	fun pingColumn(stationId: String?, columnId: String, fuelId: String, apiKey: String?, service: String?) = thread {
		this.request("POST", "stations/$stationId/columns/$columnId/ping?fuelId=$fuelId&service=$service", apiKey, null)
	}

	/** Sends a request; a 200's body is parsed as a list of [type]'s items */
	private fun request(method: String, path: String, apiKey: String?, type: Class<out Array<*>>?): NetworkResponse {
		val connection = URL(this.baseUrl + path).openConnection() as HttpURLConnection
		connection.requestMethod = method
		connection.setRequestProperty("Authorization", apiKey)
		val code = connection.responseCode
		return NetworkResponse(code, if (code == 200 && type != null) Gson().fromJson(connection.inputStream.reader(), type).toList() else null)
	}
}
