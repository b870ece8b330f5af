/*
 * Persists one string value that can be read, written or cleared.
 */
package me.solnero.mobile.data

interface PlaybackRouteStorage {
  fun read(): String?

  fun write(value: String)

  fun clear()
}
