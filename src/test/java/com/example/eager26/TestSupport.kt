/*
 * Helpers for the app's Robolectric tests: they build pupils for one establishment code, store
 * them in the local database, mark the shadow network as online, pump the main looper until an
 * asynchronous result appears, lay out a RecyclerView at a fixed size, and run a MockWebServer
 * that answers from a route table. A test calls LocalServer.start before the app's first request
 * and stop afterwards.
 */
package com.example.eager26

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.bumptech.glide.Glide
import com.example.eager26.model.Donnees
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.net.InetAddress
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Shared by eleve and seed, so every seeded pupil belongs to the one seeded establishment.
 */
const val CODE = 123456789L

val app: Context get() = RuntimeEnvironment.getApplication()

/**
 * The first name is built from the id, so eleve("7", ...) gets prenom "P7".
 */
fun eleve(id: String, nom: String, niveau: String, sexe: String?, statut: String?, mere: String? = null) =
    Donnees(instanceid = id, nom = nom, prenom = "P$id", nom_mere = mere, niveau = niveau, sexe = sexe,
        statut_eleve = statut, codeEtablissement = CODE, etablissement = "CEG Test")

/** Stores the establishment and its pupils in the app's local database. */
fun seed(vararg eleves: Donnees) {
    val db = DatabaseHelper(app)
    db.insertEtablissement(Donnees(codeEtablissement = CODE, dren = "Analamanga", cisco = "Tana", zap = "Z1", etablissement = "CEG Test"))
    db.insertEleves(eleves.toList())
}

/** Robolectric's network lacks NET_CAPABILITY_INTERNET until a test adds it. */
fun goOnline() {
    val cm = app.getSystemService(ConnectivityManager::class.java)!!
    val caps = ShadowNetworkCapabilities.newInstance()
    shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
}

/** Runs the main looper until [done] holds (server answers arrive from OkHttp's threads). */
fun waitUntil(done: () -> Boolean) {
    // The deadline is 10 seconds. Each round runs the posted callbacks, checks the condition, then
    // sleeps 20 ms, so a condition that never holds throws IllegalStateException "timed out" after
    // about 500 rounds.
    val fin = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < fin) { "timed out" }
        Thread.sleep(20)
    }
}

fun layOut(rv: RecyclerView) {
    // Exact specs of 1080 by 5000 pixels let the list lay out its rows without a window.
    rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
    rv.layout(0, 0, 1080, 5000)
}

/** The local server that the app reaches through its address setting: routes "METHOD /path". */
class LocalServer : Dispatcher() {
    private val server = MockWebServer()
    val routes = mutableMapOf<String, MockResponse>()
    /**
     * Thread-safe list, because dispatch adds to it from the server's threads while the test reads
     * it.
     */
    val requests = CopyOnWriteArrayList<RecordedRequest>()

    /**
     * Replaces any earlier response under the same key, for example "GET
     * /api/dashboard/123456789".
     */
    fun json(route: String, body: String, code: Int = 200) {
        routes[route] = MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body)
    }

    fun received(route: String): RecordedRequest? = requests.firstOrNull { "${it.method} ${it.path}" == route }

    override fun dispatch(request: RecordedRequest): MockResponse {
        // Each request is recorded before the route lookup, so requests that get a 404 still
        // appear.
        requests.add(request)
        return routes["${request.method} ${request.path}"] ?: MockResponse().setResponseCode(404)
    }

    fun start() {
        val uri = URI(System.getProperty("eager.server"))
        server.dispatcher = this
        // Binds to the host and port of the eager.server property, which is the address the app
        // calls.
        server.start(InetAddress.getByName(uri.host), uri.port)
    }

    fun stop() {
        server.shutdown()
        // Also clears Glide's singleton, so the next test starts fresh.
        Glide.tearDown()
    }
}
