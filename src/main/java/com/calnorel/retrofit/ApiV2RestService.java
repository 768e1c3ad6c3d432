/*
 * Declares the HTTP endpoints of a version-two REST API as a Retrofit 1 interface, so a
 * RestAdapter can generate the implementation at runtime from the annotations alone. Each method
 * binds one HTTP verb to one relative path. @Path values fill the path placeholders, @Query values
 * are appended to the query string, and a @Body object becomes the whole request body through the
 * adapter's converter. Void methods taking a Callback start the call asynchronously and report
 * success or failure to that callback, while methods returning an RxJava Observable issue the
 * request on subscription and emit the converted response or an error. Several endpoints are
 * declared more than once with different parameter or result types, so a caller picks the shape it
 * wants by choosing the method.
 */
package com.calnorel.retrofit;

import com.sb.data.client.document.ChapterAnswers;
import com.sb.data.client.document.ClassDocumentResults;
import com.sb.data.client.document.ClassMaterial;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.document.DocumentUserDetails;
import com.sb.data.client.document.HomeworkHelpTrending;
import com.sb.data.client.document.HomeworkHelpV2;
import com.sb.data.client.document.SearchDocumentV2;
import com.sb.data.client.document.TextBookDetails;
import com.sb.data.client.document.TextBookV2;
import com.sb.data.client.document.card.AddCardWrapper;
import com.sb.data.client.document.card.DeleteCardWrapper;
import com.sb.data.client.document.card.DiscoveryCards;
import com.sb.data.client.document.storage.FolderDisplay;
import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.network.NetworkDistanceDisplay;
import com.sb.data.client.network.structure.ClassMatesCourseMatesResults;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.network.structure.GroupDisplay;
import com.sb.data.client.network.structure.SearchClassesFamily;
import com.sb.data.client.network.structure.SubjectDisplay;
import com.sb.data.client.notifications.NotificationsV2;
import com.sb.data.client.search.InterestSearchResult;
import com.sb.data.client.search.RecentSearch;
import com.sb.data.client.search.SearchResult;
import com.sb.data.client.user.SbLoginToken;
import com.sb.data.client.user.UserDisplayV2;
import com.sb.data.client.user.UserSearchContainer;
import com.sb.data.client.user.billing.PremiumPurchaseDescription;
import com.sb.data.client.user.billing.UserBillingInfo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.RestMethod;

import rx.Observable;

public interface ApiV2RestService {

    /**
     * Sends no parameters or body; the callback gets the response converted to a list of untyped
     * objects.
     */
    @POST("/user/referrals/redeem")
    void acceptProReferralPost(Callback<ArrayList<Object>> cb);

    /**
     * The int is substituted into the path, so deleteFromExisting(42, cb) sends DELETE
     * /user/networks/42; POST on the same path enrolls instead, as networkEnrollInExisting does.
     */
    @DELETE("/user/networks/{id}")
    void deleteFromExisting(@Path("id") int id, Callback<Object> cb);

    /**
     * The String id is URL-encoded into the path as given; PUT on the same /documents/{id} path is
     * used by updateDeckOrDoc to change the item.
     */
    @DELETE("/documents/{id}")
    void deleteDeckOrDoc(@Path("id") String id, Callback<Object> cb);

    @POST("/user/networks/{id}")
    void networkEnrollInExisting(@Path("id") int id, Callback<Object> cb);

    /**
     * The map is the complete request body; no key names are fixed here, so the caller decides
     * what fields the new network gets.
     */
    @POST("/networks")
    void networkAddNew(@Body Map<String, Object> searchQuery, Callback<Object> cb);

    @POST("/families")
    void addFamilyPost(@Body Map<String, Object> body, Callback<GroupDisplay> cb);

    /**
     * Unlike the callback methods around it, nothing is sent until a subscriber attaches to the
     * returned Observable.
     */
    @POST("/documents/newDeck")
    Observable<Object> createDocument(@Body Map<String, Object> searchQuery);

    @GET("/user/preferences")
    void getUserPrefs(Callback<Object> cb);

    @GET("/user/experiences")
    void getExperienceTips(Callback<Object> cb);

    @GET("/billing/prices")
    void getUserBillingPrices(Callback<ArrayList<Object>> cb);

    @GET("/billing/info")
    void getUserBillingInfo(Callback<UserBillingInfo> cb);

    /**
     * Sends the same request as getUserBillingInfo; only the declared callback type differs, so
     * the converter produces a generic structure instead of a UserBillingInfo.
     */
    @GET("/billing/info")
    void getUserBillingInfoObject(Callback<Object> cb);

    @POST("/billing/mobile/upgrade")
    void postUpgradePurchase(@Body Map<String, Object> stringMap, Callback<Object> cb);

    /**
     * Registers a single study-guide purchase; its productId is the document id.
     */
    @POST("/billing/mobile/purchaseDocument")
    void postStudyGuidePurchase(@Body Map<String, Object> stringMap, Callback<Object> cb);

    /**
     * The response is converted to a login token, so posting attribution data also yields a token.
     */
    @POST("/user/attribution")
    void postUserAttribution(@Body Map<String, String> attributionMap, Callback<SbLoginToken> cb);

    /**
     * The int userId fills {id} and the string map becomes the PUT body, e.g. userId 7 targets
     * /users/7.
     */
    @PUT("/users/{id}")
    void putUserProfileInfo(@Path("id") int userId, @Body Map<String, String> userAttributes, Callback<Object> cb);

    @POST("/search/interests")
    void getInterestsSearch(@Body Map<String, Object> queryParams, Callback<ArrayList<InterestSearchResult>> cb);

    @PUT("/user/preferences")
    void putUserPrefs(@Body Map<String, String> prefs, Callback<Object> cb);

    @POST("/share")
    void getShareUrl(@Body Map<String, String> body, Callback<Object> cb);

    @PUT("/user/experiences")
    void putExperienceTips(@Body Map<String, String> experiences, Callback<Object> cb);

    @GET("/documents/reminders")
    void getReminders(Callback<Object> cb);

    @GET("/networks/{networkID}/subjects")
    void getDeptList(@Path("networkID") String networkID, Callback<ArrayList<SubjectDisplay>> cb);

    /**
     * Only the annotation's name has to match the {id} placeholder; the Java parameter name
     * networkID has no effect on the request.
     */
    @GET("/networks/{id}")
    void getNetorkInfo(@Path("id") String networkID, Callback<Object> cb);

    /**
     * Converts the reply into the same UserBillingInfo type that GET /billing/info returns.
     */
    @POST("/billing/mobile/subscriptionStatus")
    void postSubscriptionStatusInfo(@Body Map<String, Object> info, Callback<UserBillingInfo> userBillingInfoCallback);

    /**
     * Callback-based form of the /search/documents call; documentsSearchPostRx and
     * documentsSearchPostRx2 post to the same path but return typed results through an Observable.
     */
    @POST("/search/documents")
    void documentsSearchPost(@Body Map<String, Object> body, Callback<ArrayList<Object>> cb);

    /**
     * HTTP DELETE that carries a request body.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    @RestMethod(value = "DELETE", hasBody = true)
    public @interface DELETEWITHBODY {
        String value();
    }

    /**
     * The fixed query string stays part of the relative URL; Retrofit 1 accepts static query
     * parameters in the path as long as they hold no placeholders. The teacher variant below
     * differs only by the extra isTeacher flag.
     */
    @GET("/billing/options?recurring=true")
    Observable<ArrayList<PremiumPurchaseDescription>> getBillingOptionsRx();

    @GET("/billing/options?recurring=true&isTeacher=true")
    Observable<ArrayList<PremiumPurchaseDescription>> getBillingOptionsTeacherRx();

    /**
     * Both paging values are primitives and so are always sent, e.g. ("7", 20, 10) requests
     * /families/7/materials?offset=20&limit=10.
     */
    @GET("/families/{id}/materials")
    Observable<ClassDocumentResults> getMaterialsForFamilyRx(@Path("id") String id,
                                                             @Query("offset") int offset,
                                                             @Query("limit") int limit);

    @GET("/interests/popular")
    Observable<ArrayList<InterestSearchResult>> getInterestsPopularRx();

    /**
     * Callback twin of getInterestsPopularRx, hitting the same path.
     */
    @GET("/interests/popular")
    void getInterestsPop(Callback<ArrayList<InterestSearchResult>> cb);

    @GET("/families/top")
    Observable<ArrayList<FamilyDisplay>> getClassesPopularRx(@Query("networkID") int networkID,
                                                             @Query("limit") int limit);

    /**
     * Sends both familyID and numItems; the overload below has no familyID parameter, so that key
     * is left out of the URL entirely.
     */
    @GET("/discovery/families")
    Observable<ArrayList<FamilyDisplay>> getClassesSuggestedRx(@Query("familyID") int familyID,
                                                               @Query("numItems") int numItems);

    /**
     * e.g. getClassesSuggestedRx(5) requests /discovery/families?numItems=5.
     */
    @GET("/discovery/families")
    Observable<ArrayList<FamilyDisplay>> getClassesSuggestedRx(@Query("numItems") int numItems);

    /**
     * Has the same path, verb, body and result type as addClassesSearchPostRx, so both issue the
     * same request.
     */
    @POST("/search/familiesAdd")
    Observable<ArrayList<FamilyDisplay>> addClassSearchQuery(@Body Map<String, Object> stringStringMap);

    @POST("/search/familiesAdd")
    Observable<ArrayList<FamilyDisplay>> addClassesSearchPostRx(@Body Map<String, Object> searchQuery);

    @POST("/folders")
    Observable<FolderDisplay> addClassInterestPostV2Rx(@Body Map<String, Object> searchQuery);

    @GET("/families/{id}/groups")
    Observable<ArrayList<GroupDisplay>> getGroupsForFamilyRx(@Path("id") int familyId);

    /**
     * The family id goes into the path as a String and the string map is the body of the new
     * group.
     */
    @POST("/families/{id}/groups")
    Observable<GroupDisplay> addGroupPostRx(@Path("id") String familyID, @Body Map<String, String> stringQuery);

    @POST("/homeworkhelp/search")
    Observable<HomeworkHelpV2> homeworkHelpSearchPostRx(@Body Map<String, Object> searchQuery);

    @GET("/discovery/cards")
    Observable<DiscoveryCards> getRecommendedCardsRx(@Query("term") String term, @Query("numItems") int numItems);

    /**
     * The body map carries Integer values only, and the reply is converted to DocumentUserDetails.
     */
    @POST("/documents/{id}/copy")
    Observable<DocumentUserDetails> documentCopyPostRx(@Path("id") int id, @Body Map<String, Integer> stringIntegerMap);

    /**
     * The trailing slash is kept, so the request goes to exactly this path.
     */
    @GET("/textbooks/getTbsBooks/")
    Observable<ArrayList<TextBookV2>> getTextbookSolutionsBooklistRx();

    @POST("/search/users")
    Observable<ArrayList<UserSearchContainer>> classMatesSearchPostRx(@Body Map<String, Object> searchQuery);

    @GET("/families/{id}/textbookMaterials")
    Observable<ClassDocumentResults> getMaterialsFromFamilyIdRx(@Path("id") String id,
                                                                @Query("offset") int offset,
                                                                @Query("limit") int limit);

    @GET("/families/{id}/users")
    Observable<ClassMatesCourseMatesResults> getClassmateListFromFamilyRx(@Path("id") int familyId);

    /**
     * Takes Strings where getClassesPopularRx takes ints; a null String leaves that query
     * parameter out, while the int version always sends both.
     */
    @GET("/families/top")
    Observable<ArrayList<Object>> getPopularFamiliesInfo(@Query("networkID") String networkID,
                                                         @Query("limit") String limit);

    @GET("/folders/{id}/users")
    Observable<ClassMatesCourseMatesResults> getClassmateListFromFolderContentIdRx(@Path("id") String contentId);

    @DELETE("/folders/{id}")
    Observable<Object> deleteClassInterestV2Rx(@Path("id") int id);

    @GET("/folders/{id}")
    Observable<Object> getGroupClassInfoFromFolderContentIdRx(
            @Path("id") String id, @Query("with") String[] stringQuery);

    @GET("/documents")
    Observable<ArrayList<Object>> getDocuments();

    @GET("/homeworkhelp/popular/searches")
    Observable<ArrayList<HomeworkHelpTrending>> getHomeworkHelpTrendingRx(@Query("numItems") int numItems);

    @GET("/answer/{id}")
    Observable<ChapterAnswers> getAnswersForChapterQuestionsIdRx(@Path("id") int id);

    @POST("/user/search/users")
    Observable<ArrayList<UserSearchContainer>> userClassMatesSearchPostRx(@Body Map<String, Object> searchQuery);

    @POST("/user/search/families")
    Observable<ArrayList<SearchClassesFamily>> userClassesSearchPostRx(@Body Map<String, Object> searchQuery);

    @POST("/user/search/documents")
    Observable<ArrayList<SearchDocumentV2>> userDocumentsSearchPostRx(@Body Map<String, Object> searchQuery);

    @GET("/user/notification/settings/mobile")
    Observable<Object> getPushNotificationsSettingsV2Rx();

    /**
     * Despite the Rx suffix this is a void callback method, so it runs asynchronously and reports
     * through cb; the email settings PUT below works the same way.
     */
    @PUT("/user/notification/settings/mobile")
    void putPushNotificationsSettingsV2Rx(@Body Map<String, Boolean> prefs, Callback<Object> cb);

    @PUT("/documents/{id}")
    Observable<Object> updateDeckOrDoc(@Path("id") String id, @Body Map<String, Object> body);

    @GET("/documents/{id}/cards")
    Observable<ArrayList<Object>> getCards(@Path("id") String id);

    /**
     * The list is the whole request body; removeCardsFromDeck uses the same path with a DELETE
     * that also carries a list.
     */
    @POST("/documents/{doc_id}/cards/save")
    Observable<Object> addCardsToDeck(@Path("doc_id") String docId, @Body List<AddCardWrapper> cardContent);

    @DELETEWITHBODY("/documents/{doc_id}/cards/save")
    Observable<Object> removeCardsFromDeck(@Path("doc_id") String docId, @Body List<DeleteCardWrapper> cardContent);

    /**
     * Floats are written into the path as their decimal text, e.g. 40.5f and -73.25f give
     * /search/networks/latitude/40.5/longitude/-73.25/.
     */
    @GET("/search/networks/latitude/{latitude}/longitude/{longitude}/")
    Observable<ArrayList<NetworkDistanceDisplay>> getNetworksByLatLongRx(@Path("latitude") float latitude, @Path("longitude") float longitude);

    @POST("/search/networks")
    Observable<ArrayList<NetworkDisplay>> networkSearchQuery(@Body Map<String, Object> searchQuery);

    @GET("/discovery/terms")
    Observable<ArrayList<String>> getSuggestedTermsRx(@Query("term") String terms, @Query("numItems") int numItems);

    /**
     * Adds documentId to the getSuggestedTermsRx query; a null docId is omitted from the URL.
     */
    @GET("/discovery/terms")
    Observable<ArrayList<String>> getSuggestedTermsDocIdRx(
            @Query("term") String terms,
            @Query("documentId") String docId,
            @Query("numItems") int numItems);

    /**
     * The id is a boxed Integer; Retrofit refuses a null path replacement, so a null id fails
     * before any request is made.
     */
    @GET("/textbooks/{id}/details")
    Observable<TextBookDetails> getSolutionsForTextbookIdRx(@Path("id") Integer id);

    @GET("/user/notification/settings")
    Observable<Object> getEmailNotificationsSettingsV2Rx();

    @PUT("/user/notification/settings")
    void putEmailNotificationsSettingsV2Rx(@Body Map<String, String> prefs, Callback<Object> cb);

    @GET("/user/resetPassword")
    Observable<Object> resetPasswordV2Rx(@Query("email") String email);

    @POST("/user/connect/facebook")
    Observable<SbLoginToken> userLoginWithFacebook(@Body Map<String, String> userAttributes);

    @POST("/user/connect/google")
    Observable<SbLoginToken> userLoginWithGoogle(@Body Map<String, String> userAttributes);

    /**
     * Email login and signup convert the reply to a String, whereas the Facebook and Google
     * connects above convert it to an SbLoginToken.
     */
    @POST("/user/login")
    Observable<String> userLoginWithEmail(@Body Map<String, Object> userAttributes);

    @POST("/user/signup")
    Observable<String> userLoginSignUp(@Body Map<String, Object> userAttributes);

    @GET("/user")
    Observable<UserDisplayV2> getUserInfo();

    /**
     * Only the annotation names reach the wire: pageCount is sent as offset and size as limit, so
     * (false, 20, 10) requests ?read=false&offset=20&limit=10.
     */
    @GET("/notifications/notification-feed")
    Observable<ArrayList<NotificationsV2>> getNotifications(
            @Query("read") boolean read,
            @Query("offset") int pageCount,
            @Query("limit") int size);

    @GET("/discovery/recommendedMaterials")
    Observable<ArrayList<ClassMaterial>> getOtherClassesMatlsRx(@Query("folderKey") int folderKey,
                                                                @Query("limit") int limit);

    /**
     * The parameter named folderKey is sent as familyKey; the path matches getOtherClassesMatlsRx,
     * but the key and result type differ.
     */
    @GET("/discovery/recommendedMaterials")
    Observable<ArrayList<DocumentDisplay>> getOtherFamiliesClassesMatlsMatlsRx(@Query("familyKey") int folderKey,
                                                                               @Query("limit") int limit);

    /**
     * This endpoint's paging key is pageOffset, whereas getMaterialsFromFolderIdRx below sends its
     * pageOffset argument under offset.
     */
    @GET("/documents/{id}/textbook/materials")
    Observable<ArrayList<DocumentDisplay>> getMaterialsFromTextBookIdRx(@Path("id") int id,
                                                                        @Query("pageOffset") int pageOffset,
                                                                        @Query("limit") int limit);

    @GET("/folders/{id}/textbookMaterials")
    Observable<ClassDocumentResults> getMaterialsFromFolderIdRx(@Path("id") String id,
                                                                @Query("offset") int pageOffset,
                                                                @Query("limit") int limit);

    @GET("/groups/{id}")
    Observable<GroupDisplay> getClassFromGroupRx(@Path("id") int groupId);

    @POST("/search/documents")
    Observable<ArrayList<SearchDocumentV2>> documentsSearchPostRx(
            @Body Map<String, Object> searchQuery);

    /**
     * Same request as documentsSearchPostRx; the reply is instead converted into a SearchResult
     * wrapping DocumentDisplay items.
     */
    @POST("/search/documents")
    Observable<SearchResult<DocumentDisplay>> documentsSearchPostRx2(
            @Body Map<String, Object> searchQuery);

    @GET("/families/{id}")
    Observable<FamilyDisplay> getSingleClass(@Path("id") int familyId);

    @GET("/user/search/recent")
    Observable<ArrayList<RecentSearch>> getRecentSearchesRx();

    @POST("/billing/refund")
    Observable<Object> postForMoneyBack(@Body Map<String, Object> obj);

    /**
     * Declared exactly like postForMoneyBack, so both send the same refund request.
     */
    @POST("/billing/refund")
    Observable<Object> postForMoneyBack2(@Body Map<String, Object> obj);
}
