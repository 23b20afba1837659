package com.velvanix.wear

import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test
    fun starts() {
        val app = ApplicationProvider.getApplicationContext<NabizWearApp>()
        println("APP " + app.javaClass)
    }
}
