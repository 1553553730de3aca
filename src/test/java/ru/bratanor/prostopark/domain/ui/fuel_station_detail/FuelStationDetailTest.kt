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
import ru.bratanor.prostopark.MainActivity
import ru.bratanor.prostopark.R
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
	private val host get() = this.activity.supportFragmentManager.fragments[0] as FuelStationDetailFragment

	private fun launch(apiKey: String) {
		this.activity = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("address", "Lenina 1")
			.putExtra("stationId", "42").putExtra("apiKey", apiKey).putExtra("service", "benzuber")).setup().get()
	}

	private fun waitUntil(condition: () -> Boolean) {
		for (i in 1..50) if (!condition()) Thread.sleep(100).also { shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300)) }
		Assert.assertTrue(printed[0], condition())
	}

	/** Opens station 42 once its prices are in, then taps a column, a fuel, a column… at these positions */
	private fun open(vararg taps: Int) {
		this.launch("test-key")
		this.waitUntil { this.host.columns.firstOrNull()?.fuels?.first()?.price == "52.4" }
		taps.forEachIndexed { i, idx ->
			this.cell(if (i % 2 == 0) R.id.column_recycler else R.id.fuel_recycler, idx).performClick()
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300))
		}
	}

	private fun cell(grid: Int, idx: Int) = this.activity.findViewById<RecyclerView>(grid).findViewHolderForAdapterPosition(idx)!!.itemView

	private fun text(grid: Int, idx: Int, id: Int) = this.cell(grid, idx).findViewById<TextView>(id)

	private fun assertNext(shown: Boolean, progress: Int) {
		assertEquals(shown, this.activity.findViewById<View>(R.id.next_button).isShown)
		assertEquals(shown, this.host.binding.stagesViewPager.isUserInputEnabled)
		assertEquals(progress, this.host.binding.firstStageProgress.progress)
	}

	@Test
	fun openingShowsTheAddressColumnsAndPricesAndANon200StructureKeepsThem() {
		this.open(0)
		assertEquals("Lenina 1", this.activity.findViewById<TextView>(R.id.address).text)
		assertEquals("2", this.text(R.id.column_recycler, 1, R.id.column_number).text)
		assertEquals("57.1", this.text(R.id.fuel_recycler, 1, R.id.fuel_price).text)
		this.assertNext(false, 1)
		this.host.viewModel.stationStructure.value = NetworkResponse(500, emptyList<Any>())
		assertEquals(2, this.host.columns.size)
	}

	@Test
	fun anotherColumnIsHighlightedShowsItsFuelsAndResetsTheFuel() {
		this.open(0, 0, 1)
		assertEquals(this.activity.getColor(R.color.f_columns_list_item_title_selected),
			this.text(R.id.column_recycler, 1, R.id.column_number).currentTextColor)
		assertEquals("Diesel", this.text(R.id.fuel_recycler, 0, R.id.fuel_title).text)
		this.assertNext(false, 1)
	}

	@Test
	fun aFuelIsStoredPingsTheColumnAndUnlocksNext() {
		this.open(0, 1)
		assertEquals("AI-95", this.host.selectedFuel!!.name)
		this.assertNext(true, 2)
		this.waitUntil { "ping station=42 column=101 fuelId=a95&service=benzuber" in printed }
	}

	@Test
	fun nextShowsTheSecondStageWithTheChoice() {
		this.open(0, 0)
		this.activity.findViewById<View>(R.id.next_button).performClick()
		this.waitUntil { this.host.childFragmentManager.fragments.getOrNull(1)?.isResumed == true }
		assertEquals("Column 1, AI-92, 52.4", (this.host.childFragmentManager.fragments[1].view as TextView).text)
	}

	@Test
	fun anExpiredKeyClearsTheSignInAndRestarts() {
		val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0)
		prefs.edit().putString("token", "old").commit()
		this.launch("expired")
		this.waitUntil { this.activity.isFinishing }
		assertEquals(this.activity.getString(R.string.kill_auth_toast), ShadowToast.getTextOfLatestToast())
		assertEquals(0, prefs.all.size)
		assertEquals(MainActivity::class.java.name, shadowOf(this.activity).nextStartedActivity.component!!.className)
	}
}
