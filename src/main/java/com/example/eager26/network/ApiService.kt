/*
 * Declares the school server's REST endpoints as Retrofit Call factories, each path relative to
 * the base URL that RetrofitClient builds. execute() blocks the caller, as SyncWorker does, while
 * enqueue() callbacks run on the main thread through RetrofitClient's executor. Establishment
 * codes travel as Long path segments, pupils are addressed by their instanceid string, and the
 * pupil update takes a flat string map rather than a typed model.
 */
package com.example.eager26.network

import com.example.eager26.model.AppareilAssociation
import com.example.eager26.model.DashboardStats
import com.example.eager26.model.Donnees
import com.example.eager26.model.PromotionPreview
import com.example.eager26.model.PromotionResult
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path

/** Les appels au serveur de l'école. */
interface ApiService {

    @GET("api/etablissements/{code}")
    fun getInfo(@Path("code") code: Long): Call<Donnees>

    @GET("api/appareils/{deviceId}")
    fun getAppareil(@Path("deviceId") deviceId: String): Call<AppareilAssociation>

    /**
     * The POST has no body; the device id and the code both travel in the path.
     */
    @POST("api/appareils/{deviceId}/{code}")
    fun associerAppareil(@Path("deviceId") deviceId: String, @Path("code") code: Long): Call<AppareilAssociation>

    @GET("api/eleves/{code}/{classe}")
    fun getByClasse(@Path("code") code: Long, @Path("classe") classe: String): Call<List<Donnees>>

    @GET("api/promotion/{code}")
    fun getPromotionPreview(@Path("code") code: Long): Call<PromotionPreview>

    @GET("api/dashboard/{code}")
    fun getDashboard(@Path("code") code: Long): Call<DashboardStats>

    @POST("api/promotion/{code}")
    fun lancerPromotion(@Path("code") code: Long): Call<PromotionResult>

    /**
     * Every map value is a string, so the caller encodes booleans and absent values itself, as
     * SyncWorker does with "true", "false" and "".
     */
    @PUT("api/eleve/{instanceid}")
    fun updateEleve(@Path("instanceid") instanceid: String, @Body body: Map<String, String>): Call<Donnees>

    @Multipart
    @POST("api/eleve/{instanceid}/photo")
    fun updatePhoto(@Path("instanceid") instanceid: String, @Part photo: MultipartBody.Part): Call<Map<String, String>>
}
