package ru.bratanor.prostopark.domain.models

/** A station column */
data class ColumnInfoDomain(
	val columnId: String, val columnNumber: String, val columnLocked: Boolean, val postpay: Boolean, val fuels: List<FuelInfoDomain>
)

/** A column's fuel */
data class FuelInfoDomain(val id: String, val name: String, var price: String?)
