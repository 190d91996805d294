/*
 * Checks that customApiCall retries a failed connection and hands back the last failure once its
 * retries run out, against a local KycServer. FlakySocketFactory counts every socket request and
 * throws IOException for the first few, so its counter shows how many connection attempts the call
 * made. call() posts a fixed JSON body with transactionId tx-9 to the server's startTransaction
 * path and blocks on the suspending call until it returns. A server is started for each test
 * instance and stopped after each test.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.data.network.customApiCall
import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import java.util.concurrent.atomic.AtomicInteger
import javax.net.SocketFactory
import kotlinx.coroutines.runBlocking
import kycserver.KycServer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CustomApiCallTest {
    private val server = KycServer().start()

    @After
    fun stop() = server.stop()

    /** Fails the first [failures] connections, as a dropped network would. */
    private class FlakySocketFactory(private val failures: Int) : SocketFactory() {
        // Read by the test after the call. It is incremented before the failure check, so it
        // counts failed and successful attempts alike.
        val attempts = AtomicInteger()
        // Only the no-argument overload works and the others throw, so the test relies on the
        // client asking for unconnected sockets and connecting them itself.
        override fun createSocket(): Socket =
            if (attempts.incrementAndGet() <= failures) throw IOException("network down") else Socket()
        override fun createSocket(host: String, port: Int) = throw UnsupportedOperationException()
        override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int) = throw UnsupportedOperationException()
        override fun createSocket(host: InetAddress, port: Int) = throw UnsupportedOperationException()
        override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int) = throw UnsupportedOperationException()
    }

    /**
     * runBlocking returns customApiCall's Result, so callers pick getOrThrow or exceptionOrNull.
     */
    private fun call(factory: SocketFactory, maxRetries: Int) = runBlocking {
        customApiCall(
            timeoutSeconds = 5, socketFactory = factory, url = server.url() + "/v1/startTransaction",
            headers = mapOf("appId" to "app1"), method = "post",
            body = """{"transactionId":"tx-9"}""".toRequestBody("application/json".toMediaType()),
            maxRetries = maxRetries,
        )
    }

    @Test
    fun failedAttemptsAreRetriedUpToTheLimit() {
        val flaky = FlakySocketFactory(failures = 1)
        // With failures = 1 and maxRetries = 1, attempt 1 throws and attempt 2 gets a real socket
        // and reaches the server. That gives 2 attempts and a 200.
        val response = call(flaky, maxRetries = 1).getOrThrow()
        assertEquals(200, response.code)
        // The response body is expected to contain the transactionId that was sent.
        assertTrue(response.body!!.string().contains("tx-9"))
        assertEquals(2, flaky.attempts.get())

        val down = FlakySocketFactory(failures = 5)
        // maxRetries = 0 allows a single attempt. The first connection fails, no retry follows,
        // and the IOException comes back inside the Result instead of being thrown.
        assertTrue(call(down, maxRetries = 0).exceptionOrNull() is IOException)
        assertEquals(1, down.attempts.get())
    }
}
