package ru.bratanor.prostopark.domain.ui.fuel_station_detail

import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.*
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.bratanor.prostopark.*
import ru.bratanor.prostopark.data.remote.models_fuels.NetworkResponse
import java.time.Duration
import kotlin.concurrent.thread

/** The station screen from MainActivity, against the fuel service stand-in of stubs/ */
@RunWith(RobolectricTestRunner::class)
class FuelStationDetailTest {
	companion object {
		private val service = ProcessBuilder("java", "stubs/FuelService.java").start()
		/** What the stand-in printed, from its start on */
		private val printed = service.inputStream.bufferedReader().let { lines ->
			java.util.Vector(listOf(lines.readLine())).also { thread { lines.forEachLine(it::add) } }
		}

		@AfterClass @JvmStatic
		fun stopService() = service.destroy()
	}

	private lateinit var activity: MainActivity
	private val host get() = activity.supportFragmentManager.fragments[0] as FuelStationDetailFragment

	private fun launch(apiKey: String) {
		activity = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("address", "Lenina 1")
			.putExtra("stationId", "42").putExtra("apiKey", apiKey).putExtra("service", "benzuber")).setup().get()
	}

	private fun waitUntil(condition: () -> Boolean) {
		for (i in 1..50) if (!condition()) Thread.sleep(100).also { shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300)) }
		Assert.assertTrue(printed[0], condition())
	}

	/** Opens station 42 once its prices are in, then taps a column, a fuel, a column… at these positions */
	private fun open(vararg taps: Int) {
		launch("test-key")
		waitUntil { host.columns.firstOrNull()?.fuels?.first()?.price == "52.4" }
		taps.forEachIndexed { i, idx ->
			cell(if (i % 2 == 0) R.id.column_recycler else R.id.fuel_recycler, idx).performClick()
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300))
		}
	}

	private fun cell(grid: Int, idx: Int) = activity.findViewById<RecyclerView>(grid).findViewHolderForAdapterPosition(idx)!!.itemView

	private fun fuel(idx: Int, id: Int) = cell(R.id.fuel_recycler, idx).findViewById<TextView>(id).text

	private fun assertNext(shown: Boolean, progress: Int) {
		assertEquals(shown, activity.findViewById<View>(R.id.next_button).isShown)
		assertEquals(shown, host.binding.stagesViewPager.isUserInputEnabled)
		assertEquals(progress, host.binding.firstStageProgress.progress)
	}

	@Test
	fun openingShowsTheAddressColumnsAndPricesAndANon200StructureKeepsThem() {
		open(0)
		assertEquals("Lenina 1", activity.findViewById<TextView>(R.id.address).text)
		assertEquals("2", (cell(R.id.column_recycler, 1) as TextView).text)
		assertEquals("57.1", fuel(1, R.id.fuel_price))
		assertNext(false, 1)
		host.viewModel.stationStructure.value = NetworkResponse(500, emptyList<Any>())
		assertEquals(2, host.columns.size)
	}

	@Test
	fun anotherColumnIsHighlightedShowsItsFuelsAndResetsTheFuel() {
		open(0, 0, 1)
		assertEquals(activity.getColor(R.color.f_columns_list_item_title_selected), (cell(R.id.column_recycler, 1) as TextView).currentTextColor)
		assertEquals("Diesel", fuel(0, R.id.fuel_title))
		assertNext(false, 1)
	}

	@Test
	fun aFuelIsStoredPingsTheColumnAndUnlocksNext() {
		open(0, 1)
		assertEquals("AI-95", host.selectedFuel!!.name)
		assertNext(true, 2)
		waitUntil { "ping station=42 column=101 fuelId=a95&service=benzuber" in printed }
	}

	@Test
	fun nextShowsTheSecondStageWithTheChoice() {
		open(0, 0)
		activity.findViewById<View>(R.id.next_button).performClick()
		waitUntil { host.childFragmentManager.fragments.getOrNull(1)?.isResumed == true }
		assertEquals("Column 1, AI-92, 52.4", (host.childFragmentManager.fragments[1].view as TextView).text)
	}

	@Test
	fun anExpiredKeyClearsTheSignInAndRestarts() {
		val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0)
		prefs.edit().putString("token", "old").commit()
		launch("expired")
		waitUntil { activity.isFinishing }
		assertEquals(activity.getString(R.string.kill_auth_toast), ShadowToast.getTextOfLatestToast())
		assertEquals(0, prefs.all.size)
		assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
	}
}
