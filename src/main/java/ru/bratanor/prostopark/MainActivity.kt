/*
 * Activates Yandex Metrica on every creation, then, only on a fresh start whose launch intent has
 * a "stationId" extra, shows a FuelStationDetailFragment over the whole content area with all the
 * intent extras as its arguments.
 */
package ru.bratanor.prostopark

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.yandex.metrica.*
import ru.bratanor.prostopark.domain.ui.fuel_station_detail.FuelStationDetailFragment

/** The start: activates analytics and shows the launch extras' station, if any */
class MainActivity : AppCompatActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		YandexMetrica.activate(this.applicationContext, YandexMetricaConfig.newConfigBuilder(this.getString(R.string.metrica_api_key)).build())
		// After recreation the fragment manager restores the detail fragment itself, and replacing
		// it again would swap in a fresh instance.
		if (savedInstanceState == null && this.intent.hasExtra("stationId")) {
			val detail = FuelStationDetailFragment()
			detail.arguments = this.intent.extras
			this.supportFragmentManager.beginTransaction().replace(android.R.id.content, detail).commit()
		}
	}
}
