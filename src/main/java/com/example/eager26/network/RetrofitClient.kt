/*
 * Holds one lazily built ApiService for the whole process. BASE_URL is read when the object is
 * first touched, so the eager.server property must be set before any use of RetrofitClient.
 */
package com.example.eager26.network

import android.os.Handler
import android.os.Looper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Client du serveur de l'école. L'adresse se règle par la propriété système "eager.server"
 * (par défaut l'adresse du serveur de l'école) ; photos et PDF s'y construisent aussi.
 */
object RetrofitClient {

    val BASE_URL: String = System.getProperty("eager.server") ?: "http://203.0.113.10:8090"

    private val service: ApiService by lazy {
        val principal = Handler(Looper.getMainLooper())
        Retrofit.Builder()
            .baseUrl("$BASE_URL/")
            .addConverterFactory(GsonConverterFactory.create())
            // Réponses sur le thread principal, comme Retrofit le fait sur un appareil.
            .callbackExecutor { principal.post(it) }
            .build()
            .create(ApiService::class.java)
    }

    fun getInstance(): ApiService = service
}
