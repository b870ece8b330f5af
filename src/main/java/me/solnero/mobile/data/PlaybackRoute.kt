package me.solnero.mobile.data

enum class PlaybackRoute(val wireValue: String) {
    DIRECT("direct"),
    RELAY("relay");

    companion object {
        /**
         * Returns null for a null or unrecognized value instead of throwing.
         */
        fun fromWire(value: String?): PlaybackRoute? =
            entries.firstOrNull { it.wireValue == value }
    }
}
