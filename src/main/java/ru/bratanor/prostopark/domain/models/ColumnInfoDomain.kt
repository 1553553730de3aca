package ru.bratanor.prostopark.domain.models

/** A station column as the screen shows it, with its fuels */
data class ColumnInfoDomain(
	val columnId: String, val columnNumber: String, val columnLocked: Boolean, val postpay: Boolean, val fuels: List<FuelInfoDomain>
)

/** A column's fuel; the price is rewritten when the station's prices arrive */
data class FuelInfoDomain(val id: String, val name: String, var price: String?)
