/*
 * Robolectric tests launch MainActivity with station 42's extras against a server process started
 * from stubs/FuelService.java, which accepts only the key "key". The view model loads on a
 * background thread and posts its results to the main looper, which Robolectric runs only when the
 * test idles it, so the checks poll through waitUntil. The tests cover loading, choosing a column
 * and a fuel, the ping, the second stage and sign-out on an expired key.
 */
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

/** The station screen, against the stand-in of stubs/ */
@RunWith(RobolectricTestRunner::class)
class FuelStationDetailTest {
	companion object {
		private val service = ProcessBuilder("java", "stubs/FuelService.java", "key").start()
		/**
		 * The first readLine blocks until the server prints "started", so no test runs before it
		 * listens; the remaining output goes into a synchronized Vector that a reader thread fills
		 * while tests look for ping lines.
		 */
		private val printed = service.inputStream.bufferedReader().let { lines ->
			java.util.Vector(listOf(lines.readLine())).also { thread { lines.forEachLine(it::add) } }
		}

		@AfterClass @JvmStatic
		fun stopService() = service.destroy()
	}

	private lateinit var activity: MainActivity
	private val host get() = activity.supportFragmentManager.fragments[0] as FuelStationDetailFragment

	private fun launch(apiKey: String) {
		activity = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("address", "Lenina")
			.putExtra("stationId", "42").putExtra("apiKey", apiKey).putExtra("service", "b")).setup().get()
	}

	private fun waitUntil(condition: () -> Boolean) {
		// Each round sleeps 100 ms of real time for the worker thread, then advances the main
		// looper by 300 ms so posted values run; the 50 rounds allow about 5 s.
		for (i in 1..50) if (!condition()) Thread.sleep(100).also { shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300)) }
		Assert.assertTrue(condition())
	}

	/** Opens station 42 and waits for its prices */
	private fun open() {
		launch("key")
		waitUntil { host.columns.firstOrNull()?.fuels?.first()?.price == "52.4" }
	}

	private fun tap(grid: Int, idx: Int) {
		cell(grid, idx).performClick()
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300))
	}

	private fun cell(grid: Int, idx: Int) = activity.findViewById<RecyclerView>(grid).findViewHolderForAdapterPosition(idx)!!.itemView

	private fun assertNext(shown: Boolean, progress: Int) {
		assertEquals(shown, activity.findViewById<View>(R.id.next_button).isShown)
		assertEquals(shown, host.binding.stagesViewPager.isUserInputEnabled)
		assertEquals(progress, host.binding.firstStageProgress.progress)
	}

	@Test
	fun openingShowsTheStationAndANon200StructureKeepsIt() {
		open()
		assertEquals("Lenina", activity.findViewById<TextView>(R.id.address).text)
		assertEquals("2", (cell(R.id.column_recycler, 1) as TextView).text)
		assertNext(false, 0)
		// A 500 response posted straight on the main thread must leave the two loaded columns
		// unchanged.
		host.viewModel.stationStructure.value = NetworkResponse(500, emptyList<Any>())
		assertEquals(2, host.columns.size)
	}

	@Test
	fun aColumnResetsTheFuelAndAFuelPingsUnlocksNextWhichShowsTheChoice() {
		open()
		tap(R.id.column_recycler, 0)
		tap(R.id.fuel_recycler, 1)
		// Choosing another column after a fuel must clear the fuel, so progress falls back to 1.
		tap(R.id.column_recycler, 1)
		assertEquals(activity.getColor(R.color.f_columns_list_item_title_selected), (cell(R.id.column_recycler, 1) as TextView).currentTextColor)
		assertEquals("66.9", cell(R.id.fuel_recycler, 0).findViewById<TextView>(R.id.fuel_price).text)
		assertNext(false, 1)
		tap(R.id.fuel_recycler, 0)
		assertNext(true, 2)
		// The server prints "ping station=… column=… " followed by the raw query string.
		waitUntil { "ping station=42 column=102 fuelId=dt&service=b" in printed }
		activity.findViewById<View>(R.id.next_button).performClick()
		waitUntil { host.childFragmentManager.fragments.getOrNull(1)?.isResumed == true }
		assertEquals("Column 2, Diesel, 66.9", (host.childFragmentManager.fragments[1].view as TextView).text)
	}

	@Test
	fun anExpiredKeySignsOut() {
		val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0)
		prefs.edit().putString("token", "t").commit()
		// The server answers 401 because this key does not match, and the test expects a toast,
		// emptied preferences and a restart of MainActivity.
		launch("expired")
		waitUntil { activity.isFinishing }
		assertEquals(activity.getString(R.string.kill_auth_toast), ShadowToast.getTextOfLatestToast())
		assertEquals(0, prefs.all.size)
		assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
	}
}
