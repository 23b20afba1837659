// Stand-in for androidx.health.services.client.data (not served by any registry): which data a passive listener gets.
package androidx.health.services.client.data

class PassiveListenerConfig(val dataTypes: Set<DataType<*, *>>) {

    class Builder {
        private var dataTypes: Set<DataType<*, *>> = emptySet()

        fun setDataTypes(dataTypes: Set<DataType<*, *>>): Builder = apply { this.dataTypes = dataTypes.toSet() }

        fun build(): PassiveListenerConfig = PassiveListenerConfig(dataTypes)
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
