// Stand-in for androidx.health.services.client.data (not served by any registry): the passive data types the app uses.
package androidx.health.services.client.data

open class DataType<T : Any, D : DataPoint<T>>(val name: String) {
    override fun toString(): String = name

    companion object {
        @JvmField
        val HEART_RATE_BPM: DeltaDataType<Double, SampleDataPoint<Double>> = DeltaDataType("HeartRate")

        @JvmField
        val STEPS_DAILY: DeltaDataType<Long, IntervalDataPoint<Long>> = DeltaDataType("Daily Steps")
    }
}

/** A type whose points each stand for themselves (not an aggregate over a period). */
class DeltaDataType<T : Any, D : DataPoint<T>>(name: String) : DataType<T, D>(name)
