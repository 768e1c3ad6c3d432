/*
 * Declares the version-one REST endpoints as a Retrofit 1 interface: card lists and document
 * details, class interest, profile and email settings, flashcard scoring, quiz creation and
 * billing history. Each method takes the token, application name and major and minor version as
 * explicit query parameters, alongside any identifiers that go into the path. Methods returning an
 * Observable build the request lazily and run it when subscribed. Void methods ending in a
 * Callback run asynchronously and report success or failure through that callback. Implementations
 * come from a RestAdapter's create call.
 */
package com.calnorel.retrofit;

import com.sb.data.client.document.DocumentDetailContainer;
import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.quiz.Quiz;
import com.sb.data.client.user.billing.PremiumRecord;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

public interface ApiV1RestService {
    /**
     * Fetches the cards of one deck, with deckId filling the path segment; the HTTP request is
     * sent only once the returned Observable is subscribed.
     */
    @GET("/document/{deckId}/cardsSilently.json")
    Observable<ArrayList<CardDisplay>> getCardsObservableForDeckV1(
            @Path("deckId") String deckId
            , @Query("token") String sbToken
            , @Query("applicationName") String appName
            , @Query("verMajor") String verMajor
            , @Query("verMinor") String verMinor
    );


    /**
     * All values, including title, familyId and groupId, travel as query parameters; the method
     * declares no request body.
     */
    @Headers("Content-Type: form-urlencoded; charset=utf-8")
    @POST("/user/class/add.json")
    void postAddClassInterest (
            @Query("title")String title
            ,@Query("familyId")String familyId
            ,@Query("groupId")String groupId
            ,@Query("token") String sbToken
            ,@Query("applicationName") String appName
            ,@Query("verMajor")String verMajor
            ,@Query("verMinor")String verMinor
            , Callback<Object> callback
    );
    /**
     * Has the same path and parameter list as postSingleDetail, so both build identical requests
     * for the same arguments.
     */
    @Headers("Content-Type: form-urlencoded; charset=utf-8")
    @POST("/user/profileSettings.json")
    void postDetails(
            @Query("token") String token,
            @Query("firstName") String firstName,
            @Query("lastName") String lastName,
            @Query("userType") String userType,
            @Query("applicationName") String applicationName,
            @Query("verMajor") String verMajor,
            @Query("verMinor") String verMinor,
            Callback<Object> callback
    );
    @Headers("Content-Type: form-urlencoded; charset=utf-8")
    @POST("/user/profileSettings.json")
    void postSingleDetail(
            @Query("token") String token,
            @Query("firstName") String firstName,
            @Query("lastName") String lastName,
            @Query("userType") String userType,
            @Query("applicationName") String applicationName,
            @Query("verMajor") String verMajor,
            @Query("verMinor") String verMinor,
            Callback<Object> callback
    );
    /**
     * Posts to the same profile settings path as the two name methods, but carries contactEmail
     * and signupEmail instead of name fields.
     */
    @Headers("Content-Type: form-urlencoded; charset=utf-8")
    @POST("/user/profileSettings.json")
    void postEmailDetail(
            @Query("token") String token,
            @Query("contactEmail") String contactEmail,
            @Query("signupEmail") String signUpEmail,
            @Query("applicationName") String applicationName,
            @Query("verMajor") String verMajor,
            @Query("verMinor") String verMinor,
            Callback<Object> callback
    );

    // ***** Flashcards *******

    @Headers("Content-Type: form-urlencoded; charset=utf-8")
    @POST("/session/{sessionId}/{cardId}/score.json")
    void postFlipCardTrueFalse (
            @Path("sessionId") String sessionId,
            @Path("cardId") String cardId,
            @Query("token") String sbToken,
            @Query("value") Boolean value,
            @Query("applicationName") String appName,
            @Query("verMajor")String verMajor,
            @Query("verMinor")String verMinor,
            Callback<Object> callback
    );
    /**
     * Callback form of the details request; getDeckOrDocObservableContainer uses the same path and
     * returns the same container type as an Observable instead.
     */
    @Headers("Content-Type: form-urlencoded; charset=utf-8")
    @GET("/document/{docOrDeckId}/details.json")
    void getDeckOrDoc (
            @Path("docOrDeckId") String docOrDeckId,
            @Query("token") String sbToken,
            @Query("applicationName") String appName,
            @Query("verMajor")String verMajor,
            @Query("verMinor")String verMinor,
            Callback<DocumentDetailContainer> callback
    );
    /**
     * Makes the same details.json request as getDeckOrDoc, with the path segment named deckId;
     * nothing is sent until subscription, and errors arrive through the Observable's error
     * channel.
     */
    @Headers("Content-Type: form-urlencoded; charset=utf-8")
    @GET("/document/{deckId}/details.json")
    Observable<DocumentDetailContainer> getDeckOrDocObservableContainer (
            @Path("deckId") String deckId,
            @Query("token") String sbToken,
            @Query("applicationName") String appName,
            @Query("verMajor")String verMajor,
            @Query("verMinor")String verMinor
    );

    // ***** Quiz *******
    @Headers("Content-Type: form-urlencoded; charset=utf-8")
    @POST("/session/{sessionID}/quiz/create.json")
    void createQuiz (
            @Path("sessionID") String sessionID
            , @Query("token") String sbToken
            , @Query("applicationName") String appName
            , @Query("verMajor")String verMajor
            , @Query("verMinor")String verMinor
            , Callback<Quiz> callback
    );

    // ****** Billing ************
    @Headers("Content-Type: form-urlencoded; charset=utf-8")
    @POST("/billing/history.json")
    void postBillingHistory (
            @Query("event_types") String eventTypes,
            @Query("token") String token,
            @Query("applicationName") String applicationName,
            @Query("verMajor") String verMajor,
            @Query("verMinor") String verMinor,
            Callback<List<PremiumRecord>> callback
    );
    /**
     * Reads billing history with GET on the path that postBillingHistory reaches with POST; both
     * send event_types as a query parameter and return a list of PremiumRecord through the
     * callback.
     */
    @Headers("Content-Type: form-urlencoded; charset=utf-8")
    @GET("/billing/history.json")
    void getBillingHistory (
            @Query("event_types") String eventTypes,
            @Query("token") String token,
            @Query("applicationName") String applicationName,
            @Query("verMajor") String verMajor,
            @Query("verMinor") String verMinor,
            Callback<List<PremiumRecord>> callback
    );
}
