/*
 * Selects which configured base URL RuntimeDomainInterceptor uses for its requests.
 */
package me.solnero.mobile.data

enum class RuntimeDomainTarget {
    API,
    WEBSITE,
}
