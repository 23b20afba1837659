/*
 * Four-valued delivery enum whose constants carry no data or behaviour.
 */
package com.velvanix.wear.org

enum class Delivery { SENT, DROP, RETRY, AUTH }
