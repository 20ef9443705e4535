/*
 * Tests HttpControl's Retrofit set-up against the ApiServer that Device.boot returns. It covers
 * the cookie from sign-in, kept in prefs and sent back with the device token, and the execute
 * helper's callbacks for success, failure and a 403. It also checks that Date fields travel as
 * epoch milliseconds. api fetches HttpControl.getInstance on each use.
 */
package com.privezo.ticket.http

import com.privezo.stub.device.Device
import com.privezo.stub.server.ApiServer
import com.privezo.ticket.activity.BaseActivity
import com.privezo.ticket.model.User
import com.privezo.ticket.util.execute
import com.privezo.ticket.util.prefs
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Response
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class HttpPlumbingTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: ApiServer
    private val api get() = HttpControl.getInstance(app)

    @Before
    fun boot() {
        server = Device.boot()
    }

    @Test
    fun theServersCookieIsKeptAndSentBackWithTheDeviceTokenSoAuthedCallsPass() {
        BaseActivity.setSharePreference(app, "deviceToken", "860000000000001")
        val token = Device.signIn("tb_openid_1001")
        // Each cookie is stored followed by "; ", the form the Cookie header is built from.
        assertEquals("token=$token; ", app.prefs().getString("cookie", ""))
        val reply = api.summary().execute()
        assertEquals(200, reply.code())
        // The device token from prefs is appended to the stored cookie, and each pair ends in ";".
        assertEquals("token=$token; deviceToken=860000000000001;", reply.raw().request().header("Cookie"))
        assertTrue(reply.body()!!.balance.signum() > 0)
    }

    @Test
    fun a403ReachesTheNotAuthorisedBranchAndSuccessFalseOrAnotherErrorTheFailureBranch() {
        var seen = ""
        // With no signIn, summary answers 403, and only the third callback, for not authorised,
        // runs.
        api.summary().execute({ seen = "success" }, { _, _ -> seen = "fail" }, { seen = "nonAuth" })
        Device.waitUntil { seen != "" }
        assertEquals("nonAuth", seen)
        seen = ""
        // With only success and failure given, this call lands in failure, and the throwable
        // carries the message checked.
        api.getUser().execute({ seen = "success" }, { _, t -> seen = "fail: " + t.message })
        Device.waitUntil { seen != "" }
        assertEquals("fail: 访问数据出错", seen)
        seen = ""
        // Removing the banners from the server's data makes that request end in the same failure.
        server.data().remove("banners")
        api.getBanner().execute({ seen = "success" }, { _, t -> seen = "fail: " + t.message })
        Device.waitUntil { seen != "" }
        assertEquals("fail: 访问数据出错", seen)
        // A 204 with a null body also counts as failed.
        assertTrue(BaseActivity.isHttpFailed(Response.success(204, null as User?)))
    }

    @Test
    fun datesTravelAsEpochMillisecondsBothWays() {
        Device.signIn("tb_openid_1001")
        // The Date of 1700000000123 ms is stored as that long, and reading the user back gives an
        // equal Date, so no milliseconds are lost either way.
        api.editUser(User().apply { id = 1; qrcodeExpiried = Date(1700000000123L) }).execute()
        assertEquals(1700000000123L, server.data().getAsJsonArray("users")[0].asJsonObject["qrcodeExpiried"].asLong)
        assertEquals(Date(1700000000123L), api.getUser().execute().body()!!.value.qrcodeExpiried)
    }
}
