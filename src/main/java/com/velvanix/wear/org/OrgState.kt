/*
 * Pairing states, stored by name; unknown stored names reload as NOT_PAIRED.
 */
package com.velvanix.wear.org

enum class OrgState { NOT_PAIRED, ACTIVE, UNASSIGNED, SUSPENDED }
