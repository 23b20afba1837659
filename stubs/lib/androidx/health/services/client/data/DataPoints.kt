// Stand-in for androidx.health.services.client.data (not served by any registry): data points and their container.
package androidx.health.services.client.data

import java.time.Duration
import java.time.Instant

abstract class DataPoint<T : Any>(val dataType: DataType<T, out DataPoint<T>>)

class SampleDataPoint<T : Any>(
    dataType: DataType<T, SampleDataPoint<T>>,
    val value: T,
    val timeDurationFromBoot: Duration,
) : DataPoint<T>(dataType) {
    fun getTimeInstant(bootInstant: Instant): Instant = bootInstant.plus(timeDurationFromBoot)
}

/**
 * This stub has no getStartInstant or getEndInstant, which the library's IntervalDataPoint offers.
 */
class IntervalDataPoint<T : Any>(
    dataType: DataType<T, IntervalDataPoint<T>>,
    val value: T,
    val startDurationFromBoot: Duration,
    val endDurationFromBoot: Duration,
) : DataPoint<T>(dataType)

class DataPointContainer(private val dataPoints: List<DataPoint<*>>) {
    @Suppress("UNCHECKED_CAST")
    fun <T : Any, D : DataPoint<T>> getData(type: DeltaDataType<T, D>): List<D> =
        dataPoints.filter { it.dataType == type } as List<D>
}
