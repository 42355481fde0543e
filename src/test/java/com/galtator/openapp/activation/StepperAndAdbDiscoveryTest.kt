package com.galtator.openapp.activation

import android.content.Context
import android.graphics.Typeface
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.galtator.assistant.sdk.adb.AssistantAdbClient
import com.galtator.openapp.AppResources
import com.galtator.openapp.R
import com.galtator.openapp.ui.view.stepperview.VerticalStepperItemView
import java.net.InetAddress
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Step-state rules of VerticalStepperItemView and the port rules of AssistantAdbClient's mDNS discovery. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class StepperAndAdbDiscoveryTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun stepStates_normalSelectedDone_andUnknownIgnored() {
        val step = VerticalStepperItemView(ContextThemeWrapper(context, R.style.AppTheme))
        val label = step.findViewById<View>(AppResources.IdRes.label_text)
        val doneIcon = step.findViewById<View>(AppResources.IdRes.first_icon)
        val title = step.findViewById<TextView>(AppResources.IdRes.step_title_text)
        val primary = context.getColor(R.color.text_primary)
        val secondary = context.getColor(R.color.text_secondary)

        // 0 normal: number shown, grey title
        assertEquals(View.VISIBLE, label.visibility)
        assertEquals(View.GONE, doneIcon.visibility)
        assertEquals(secondary, title.currentTextColor)

        step.setState(1) // selected: number, emphasised title
        assertEquals(View.VISIBLE, label.visibility)
        assertEquals(View.GONE, doneIcon.visibility)
        assertEquals(primary, title.currentTextColor)
        assertEquals(Typeface.BOLD, title.typeface.style and Typeface.BOLD)

        step.setState(2) // done: icon instead of the number
        assertEquals(View.GONE, label.visibility)
        assertEquals(View.VISIBLE, doneIcon.visibility)
        assertEquals(primary, title.currentTextColor)

        step.setState(7) // not a state: unchanged
        assertEquals(View.VISIBLE, doneIcon.visibility)

        step.setState(0)
        assertEquals(View.VISIBLE, label.visibility)
        assertEquals(secondary, title.currentTextColor)
    }

    @Test
    fun discovery_takesOnlyOwnAddress_andLosingItClearsThePort() {
        val nsd = context.getSystemService(Context.NSD_SERVICE) as NsdManager
        val client = AssistantAdbClient(context, AssistantAdbClient.TlsType.TLS_PAIRING)
        val reported = mutableListOf<Int>()
        client.setPortListener { reported += it }
        client.start()
        val discovery = shadowOf(nsd).getDiscoveryListeners("_adb-tls-pairing._tcp")!!.single()

        fun announce(name: String, host: String, port: Int) {
            val found = NsdServiceInfo().apply { serviceName = name; serviceType = "_adb-tls-pairing._tcp" }
            discovery.onServiceFound(found)
            val resolved = NsdServiceInfo().apply {
                serviceName = name; serviceType = "_adb-tls-pairing._tcp"
                this.host = InetAddress.getByName(host); this.port = port
            }
            shadowOf(nsd).getResolveListeners(found)!!.last().onServiceResolved(resolved)
        }

        announce("other-phone", "192.0.2.10", 40001) // another device on the network
        assertEquals(0, client.port())
        announce("this-phone", "127.0.0.1", 37123)
        assertEquals(37123, client.port())

        discovery.onServiceLost(NsdServiceInfo().apply { serviceName = "other-phone" })
        assertEquals(37123, client.port())
        discovery.onServiceLost(NsdServiceInfo().apply { serviceName = "this-phone" })
        assertEquals(0, client.port())
        assertEquals(listOf(37123, 0), reported)
    }
}
