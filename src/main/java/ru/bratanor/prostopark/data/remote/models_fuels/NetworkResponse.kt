package ru.bratanor.prostopark.data.remote.models_fuels

/** An answer: HTTP status and parsed body */
data class NetworkResponse(val code: Int, val response: Any?)

/** A station column */
data class ColumnInfoBenzuber(
	val columnId: Int, val columnNumber: Int, val columnLocked: Boolean, val postpay: Boolean, val products: List<ProductBenzuber>
)

/** A fuel of a column */
data class ProductBenzuber(val productId: String, val productName: String, val productPrice: Double)

/** A fuel's price */
data class FuelPriceFuelUp(val fuelId: String, val price: String)

/** The price of the fuel with this id, or null */
fun List<FuelPriceFuelUp>.findFuelById(id: String) = this.firstOrNull { it.fuelId == id }
