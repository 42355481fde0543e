package com.galtator.openapp

import android.app.Notification
import com.galtator.openapp.service.KeepAliveService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The keep-alive service puts itself in the foreground with its ongoing notification. */
@RunWith(RobolectricTestRunner::class)
class KeepAliveServiceTest {
    @Test
    fun startShowsOngoingNotification() {
        val service = Robolectric.buildService(KeepAliveService::class.java).create().startCommand(0, 1).get()
        val notification = shadowOf(service).lastForegroundNotification
        assertNotNull(notification)
        val text = service.getString(R.string.keep_alive_notification_text, service.getString(R.string.app_name))
        assertEquals(text, notification.extras.getString(Notification.EXTRA_TITLE))
        assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
    }
}
