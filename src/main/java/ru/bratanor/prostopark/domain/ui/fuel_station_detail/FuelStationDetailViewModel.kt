package ru.bratanor.prostopark.domain.ui.fuel_station_detail

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import ru.bratanor.prostopark.R
import ru.bratanor.prostopark.data.remote.models_fuels.ColumnInfoBenzuber
import ru.bratanor.prostopark.data.remote.models_fuels.FuelPriceFuelUp
import ru.bratanor.prostopark.data.remote.models_fuels.NetworkResponse
import java.io.IOException
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/**
 * Station data from the fuel service at the `fuel_service_url` setting.
 */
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
			object : TypeToken<List<ColumnInfoBenzuber>>() {}.type))
		this.stationFuelPrices.postValue(this.request("GET", "stations/$stationId/prices?service=$service", apiKey,
			object : TypeToken<List<FuelPriceFuelUp>>() {}.type))
	}

	/** Sends the chosen column and fuel to the service, off the main thread */
	fun pingColumn(stationId: String?, columnId: String, fuelId: String, apiKey: String?, service: String?) = thread {
		this.request("POST", "stations/$stationId/columns/$columnId/ping?fuelId=$fuelId&service=$service", apiKey, null)
	}

	/** Sends one request: code 0 when there is no answer, and the body parsed as [type] for a 200 */
	private fun request(method: String, path: String, apiKey: String?, type: Type?): NetworkResponse {
		val connection = URL(this.baseUrl + path).openConnection() as HttpURLConnection
		connection.requestMethod = method
		connection.setRequestProperty("Authorization", apiKey)
		return try {
			val code = connection.responseCode
			NetworkResponse(code, if (code == 200 && type != null) Gson().fromJson(connection.inputStream.reader(), type) else null)
		} catch (e: IOException) {
			NetworkResponse(0, null)
		} finally {
			connection.disconnect()
		}
	}
}
