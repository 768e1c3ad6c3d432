package com.sb.data.client.common;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.exception.runtime.DuplicateUserActivityException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Enum types for various user activities such as downloading files, adding friends etc.
 * Each activity has a unique numeric code and a flag telling whether it is logged on the server side.
 */
public enum UserActivityEnum implements Serializable, IsSerializable {

    // class activities

    /** < add a book to class > */
    ADD_BOOK_TO_CLASS(1013, true),

    /** < Add a new class > */
    ADD_NEW_CLASS(1007, true),

    /** < Drop new class > */
    DROP_CLASS(2200, true),

    /** < delete a class book (for a class) > */
    DELETE_BOOK_FROM_CLASS(2014, true),

    /** < edit a particular class title > */
    EDIT_CLASS_TITLE(3004, true),

    /** < search all class books for particular class > */
    SEARCH_BOOKS_FOR_CLASS(5012, true),

    /**
     * Built with the one-argument constructor, so not server side, unlike the class activities
     * above it.
     */
    START_STUDY_GROUP(1111),

    /**
     * Deprecated constants still register their codes, so the codes stay reserved. Removing one
     * frees its code for reuse; keeping it makes any reuse fail at class initialization.
     */
    @Deprecated COMPLETE_CLASS(9001, true),

    @Deprecated ADD_CLASSWALL_REPLY(1009),

    @Deprecated ADD_CLASSWALL_THREAD(1010),

    @Deprecated ADD_TUTOR(1022),

    /** < delete your tutor > */
    @Deprecated DELETE_TUTOR(2012),

    /**
     * Codes from 10000 upward are used only by the deprecated device-specific lookups in this
     * enum. They still count for the uniqueness check.
     */
    @Deprecated GET_CLASSES_IPHONE(10001),

    @Deprecated GET_CLASSES_BB(10007),

    NO_FB_ADDUP_TRUE(9400, true),

    // NOTE activities

    @Deprecated ADD_NOTE(1002, true),

    @Deprecated EDIT_NOTE_DETAILS(3003, true),

    @Deprecated VIEW_NOTE(4013, true),

    @Deprecated BOOKMARK_NOTE(3200, true),

    /** < removes note from the bookmark list > */
    @Deprecated DELETE_BOOKMARK_NOTE(3201, true),

    @Deprecated DELETE_MY_NOTE(2004, true),

    /** < get user's past notes > */
    @Deprecated GET_USER_PAST_NOTES(5018, true),

    /** < get user's current notes > */
    @Deprecated GET_USER_CURRENT_NOTES(5017, true),

    @Deprecated ADD_CLASS_WIKI(1020, true),

    @Deprecated EDIT_CLASS_WIKI(1017, true),

    @Deprecated VIEW_CLASSWIKI(5023, true),

    @Deprecated EDIT_CLASS_WIKI_DETAILS(3006, true),

    @Deprecated GET_NOTE_DETAILS_IPHONE(10005),

    @Deprecated GET_NOTE_DETAILS_BB(10011),

    // file activities

    /** < view a particular file > */
    VIEW_FILE(4025, true),

    /** < add a new file/doc to the site > */
    ADD_NEW_FILE(1005, true),

    /** < Edit file details > */
    EDIT_FILE_DETAILS(3002, true),

    /** < bookmark a particular file > */
    BOOKMARK_FILE(4090, true),

    DELETE_BOOKMARK_FILE(4091, true),

    /** < deletes a file/doc that user has uploaded > */
    DELETE_MY_FILE(4092, true),

    /** < download the pdf version of the file > */
    DOWNLOAD_PDF(3202),

    /** download the original version of the file */
    DOWNLOAD_ORIGINAL(3203),

    @Deprecated GET_FILES_FOR_CLASS_IPHONE(10003),

    @Deprecated GET_FILES_FOR_CLASS_BB(10009),

    // BOOK WIKI ACTIVITIES

    @Deprecated GET_BOOKWIKI_TABLE_OF_CONTENT(5021),

    @Deprecated EDIT_BOOKWIKI_TABLE_OF_CONTENT(1019),

    @Deprecated GET_BOOKWIKI(5022),

    @Deprecated EDIT_BOOK_WIKI(1016),

    @Deprecated ADD_NEW_BOOK_WIKI(1018, true),

    // flashcard activities

    /** < add a new flashcard deck > */
    ADD_FLASHCARD_DECK(1001, true),

    /** < edit a flashcard deck details > */
    EDIT_FLASHCARD_DETAILS(3001, true),

    VIEW_FLASHCARD_DECK(4012, true),

    /** < start a scoring session of a deck > */
    START_SCORING_SESSION(4014),

    /** < view a locked document > */
    VIEW_LOCKED_DOCUMENT(4015, true), 

    /** < delete all decks that a user has uploaded > */
    DELETE_FLASHCARD_DECK(2001, true),
    
    /** < deletes a draft deck > */
    DELETE_DRAFT_DECK(9024, true),

    /** < bookmark a particular deck > */
    BOOKMARK_DECK(9007, true),

    DELETE_DECK_BOOKMARK(2015, true),

    /** merge flashcard decks */
    MERGE_FLASHCARD_DECKS(9011),

    /** < update the cards of a deck > */
    UPDATE_DECK_CARDS(4202, true),

    /** < study a deck > */
    STUDY_DECK(9009),
    
    /** study deck reset */
    RESET_DECK_SCORE(9119),

    STUDY_FOLDER(8008),

    /** < brain game learning method > */
    BRAIN_GAME_DECK(4203),

    /** < quiz learning method > */
    QUIZ_DECK(4204),

    QUIZ_FOLDER(8007),

    /** < review learning method > */
    REVIEW_DECK(4214),
    
    /** < User views premium deck that they have yet to purchase */
    VIEW_UNPURCHASED_STUDY_GUIDE(4247),
    
    /** < User begins purchase of study guide process */
    INTENT_TO_PURCHASE_STUDY_GUIDE(4248),
    
    /** < Study guide has been successfully purchased */
    STUDY_GUIDE_PURCHASED(4249),

    /** < print deck > */
    PRINT_DECK(4205, true),

    /** < export flashcard deck > */
    EXPORT_DECK(4206, true),

    FACEBOOK_POST_CARDS(9099, true),

    /** < add a flashcard study reminder > */
    ADD_STUDY_REMINDER(1014, true),

    /** < delete study reminder > */
    DELETE_REMINDER(2016, true),

    /** < get user's current decks > */
    @Deprecated GET_USER_CURRENT_DECKS(4200, true),

    /** < get user's past decks > */
    @Deprecated GET_USER_PAST_DECKS(4201, true),

    @Deprecated GET_DECK_STATS(5025, true),

    @Deprecated CLICK_AUTO_GENERATE_FLASHCARDS(4207, true),

    @Deprecated SAVE_AUTO_GENERATE_FLASHCARDS(4208),

    @Deprecated EDIT_REMINDER_DATE(3007),

    @Deprecated ADD_DECK_TO_REMINDER(1021),

    @Deprecated GET_REMINDER_CHART(5024),

    @Deprecated GET_MY_REMINDERS(5019),

    @Deprecated SKIP_STUDY_REMINDER(9008),

    @Deprecated GET_FLASHCARDS_FOR_CLASS_IPHONE(10002),

    @Deprecated GET_DECK_DETAILS_IPHONE(10004),

    @Deprecated GET_DECK_DETAILS_BB(10010),

    @Deprecated GET_FLASHCARDS_FOR_CLASS_BB(10008),

    // user actions

    INVITE_CLASSMATE_VIA_EMAIL(9005, true),

    /** < view other user's profile > */
    VIEW_OTHER_USER(4020, true),

    /** < send a friend request > */
    @Deprecated SEND_FRIEND_REQUEST(6003),

    @Deprecated ACCEPT_FRIEND_REQUEST(7000),

    @Deprecated DECLINE_FRIEND_REQUEST(8000),

    @Deprecated DELETE_FRIEND(2002, true),

    /** < delete your friend request > */
    @Deprecated DELETE_FRIEND_REQUEST(2006),

    /** < send message to the user > */
    ADD_NEW_MESSAGE(1006, true),

    /** < delete your messages > */
    DELETE_MESSAGES(2007, true),

    REPLY_TO_MESSAGE(9000, true),

    VIEW_MESSAGE(4018),

    SEND_MESSAGE_TO_CLASS(9300, true),

    SEND_MESSAGE_TO_COURSE(9301, true),
    
    SEND_MESSAGE_TO_EMAIL(9333, true),

    ADD_PROFILE_PIC(1004, true),

    UPDATE_EMAIL_PREFS(7200, true),

    /** < update user's information > */
    UPDATE_USER_INFO(7201, true),

    UPDATE_USER_PRIVACY(7202, true), 

    UPDATE_EMAIL_SUSPENSION(7203, true), 

    ///// BILLING ACTIVITIES

    CANCEL_MEMBERSHIP(8200, true),

    CHANGE_MEMBERSHIP(8201, true),

    REGISTER_NEW_PREMIUM_USER(8202, true),

    @Deprecated REGISTER_NEW_PREMIUM_DOC(8203, true),

    /** < request another user to gift this person  membership > */
    @Deprecated REQUEST_GIFT_MEMBERSHIP(8204, true), 

    @Deprecated SUSPEND_MEMBERSHIP(8205, true),

    UPDATE_BILLING_INFO(8206, true),

    @Deprecated RESUME_MEMBERSHIP(8207, true), 

    @Deprecated REGISTER_ONE_DAY_PASS(8215, true), 

    // billing modal actions

    TRIGGER_BILLING_POPUP(8208),

    TELL_ME_MORE(8209),

    SILVER_SELECT(8250),

    GOLD_SELECT(8251),

    @Deprecated USE_CREDIT(8218),

    SEMESTER_OPTION(8221),

    QUARTERLY_OPTION(8219),

    MONTHLY_OPTION(8210),

    YEARLY_OPTION(8211),

    @Deprecated DAILY_OPTION(8212),

    @Deprecated UNTRIGGERED_UPGRADE(8213),

    @Deprecated UNTRIGGERED_UPGRADE_SIGNUP(8214),

    @Deprecated REDEEM_REWARDS_ONE_DAY_PASS(8216),

    @Deprecated REDEEM_REWARDS_THIRTY_DAYS(8217),

    USER_BILLING_ERROR(8220),

    ///// SEARCH ACTIVITIES

    GLOBAL_SEARCH_USERS(5004, true),

    GLOBAL_SEARCH_DOCUMENTS(9200, true),

    GLOBAL_SEARCH_COURSES(9201, true),

    GLOBAL_SEARCH_NETWORKS(9203, true),

    TEXTBOOK_RELATED_DOCUMENT_SEARCH(9204, true),

    FIND_RELATED_DOCUMENTS(9302, true),

    COURSE_RELATED_DOCUMENT_SEARCH(9304, true),

    @Deprecated VIEW_RELATED_DOC_BY_TITLE(4026),

    @Deprecated VIEW_RELATED_DOC_BY_USER(4027),

    @Deprecated VIEW_RELATED_DOC_BY_COURSE(4028),

    @Deprecated SEARCH_FILES_BY_CLASSBOOKS(5015),

    /** < search all files for particular class > */
    @Deprecated SEARCH_FILES_IN_CLASS(5002),

    @Deprecated SEARCH_FILES_IN_UNI(5003),

    @Deprecated SEARCH_ALL_FILES(5016),

    @Deprecated SEARCH_FLASHCARDS_BY_CLASSBOOKS(5013),

    @Deprecated SEARCH_FLASHCARDS_IN_CLASS(5000),  

    @Deprecated SEARCH_FLASHCARDS_IN_UNI(5001),   

    @Deprecated SEARCH_ALL_FLASHCARDS(5014),

    @Deprecated GET_DOCUMENTS_FOR_CLASS_IPHONE(10006),

    FILTER_AUTHOR(9440),

    FILTER_TEXTBOOK(9441),

    DOCUMENT_COMMENT(9305, true),

    LIKE_DOCUMENT(9306, true),

    @Deprecated VIEW_DOC_FROM_OPEN_WEB(4024, true),

    @Deprecated OPEN_SEARCH(5029),

    USER_LOGIN(9002, true),

    USER_LOGOUT(9003, true),

    USER_UPDATE_NETWORK(9030, true),

    /**
     * This is the largest code below the 10000 range. A new code must still differ from every
     * existing one, not just follow the highest.
     */
    USER_CREATE_ACCOUNT(9999, true),

    USER_VERIFY_ACCOUNT(9022, true),

    WINDOW_CLOSED(9006, true),

    /** < when user logs in or signs up via facebook > */
    @Deprecated USER_LOGIN_VIA_FACEBOOK(9010, true),

    @Deprecated LOGIN_IPHONE(10000),

    SHARE_ON_FACEBOOK(9020),

    SHARE_ON_TWITTER(9021),

    SHARE_REFERRAL_LINK(9023),

    /** < Add a new school > */
    CREATE_NEW_SCHOOL(7701),
    /** < Add a new subject/department > */
    CREATE_NEW_SUBJECT(7702),
    /** < Add a new major > */
    CREATE_NEW_MAJOR(7703),
    
    /** < delete a given request to add a new school > */
    DELETE_NEW_SCHOOL_REQUEST(7704),
    /** < delete a given request to dupe a new school > */
    DELETE_SCHOOL_REQUEST_DUPLICATE(7705),
    /** < delete a given request to add a department with no class name > */
    DELETE_DEPARTMENT_REQUEST_CLASS_NAME(7706),
    /** < delete a given request to add a department with no abbreviation > */
    DELETE_DEPARTMENT_REQUEST_ABBREVIATION(7707),
    /** < delete a given request to add a department that already exists in the network > */
    DELETE_DEPARTMENT_REQUEST_DUPLICATE(7708),

    UNSUBSCRIBE_REQUEST(7709),

    MISSING_MATERIALS(5096),

    SAVE_LOCATION_AB(5098),

    ONBOARDING(5099),

    CLASS_STATS_DECK_CHANGE(5100),

    CLASS_STATS_VIEW_DECK(5101),

    CLASS_STATS_HANDLE_INVITE(5102),

    NOTIFICATION_ACTION(5110),

    MODAL_ACTION(5111),

    OFFLINE_SYNC(5112),

    ///// MODULES

    @Deprecated VIEW_PROFILE_MODULE(4000),

    @Deprecated VIEW_CALENDAR_MODULE(4001),

    @Deprecated VIEW_CLASSES_MODULE(4002),

    /** < view files module > */
    @Deprecated VIEW_FILES_MODULE(4003),

    @Deprecated VIEW_FLASHCARDS_MODULE(4004),

    @Deprecated VIEW_CONNECT_MODULE(4005),

    @Deprecated VIEW_HOME_MODULE(4006),

    @Deprecated VIEW_EDIT_CLASS_MODULE(4007),

    @Deprecated VIEW_MESSAGES_MODULE(4008),

    @Deprecated VIEW_GROUPS_MODULE(4009),

    @Deprecated VIEW_TUTORS_MODULE(4010),

    @Deprecated VIEW_SUPPORT_MODULE(4029),

    @Deprecated ADD_FLASHCARD(1000),

    /** < add a calendar event > */
    @Deprecated ADD_CALENDAR_EVENT(1003),

    /** < add a class section > */
    @Deprecated ADD_NEW_CLASS_SECTION(1008),

    @Deprecated ADD_NEW_WEBLINKS(1011),

    @Deprecated ADD_NEW_STUDY_GROUP(1012),

    @Deprecated DELETE_FLASHCARD(2000),

    @Deprecated DELETE_COMMENT_FROM_CALENDAR_EVENT(2003),

    @Deprecated DELETE_CALENDAR_EVENT(2005),

    /** < delete a class section > */
    @Deprecated DELETE_CLASS_SECTION(2008),

    @Deprecated DELETE_WEBLINKS(2009),

    @Deprecated DELETE_STUDY_GROUP(2010),

    /** < to leave group (delete myself from the list of members) > */
    @Deprecated DELETE_ME_FROM_STUDY_GROUP(2011),

    @Deprecated DELETE_PUPIL(2013),

    @Deprecated EDIT_FLASHCARD(3000),

    @Deprecated EDIT_STUDY_GROUP(3005),

    /** < view particular courses friend request > */
    @Deprecated VIEW_PENDING_REQUEST(4019),

    @Deprecated BROWSE_FLASCARDS_BY_CLASS_BOOK(4021),

    @Deprecated BROWSE_FILES_BY_CLASS_BOOK(4022),

    @Deprecated VIEW_FORUMS_MODULE(4023),

    /** < search for friends in current university > */
    @Deprecated SEARCH_FRIENDS_IN_UNIVERSITY(5005),

    @Deprecated SEARCH_THREADS(5006),

    @Deprecated BROWSE_ALL_DECKS_IN_CLASS(5007),

    @Deprecated BROWSE_ALL_NOTES_IN_CLASS(5008),

    @Deprecated SEARCH_FAQS(5009),

    /** < search for all classmates > */
    @Deprecated SEARCH_CLASSMATES(5010),

    @Deprecated GET_STUDY_REMINDERS(5020),

    @Deprecated SEARCH_MY_DECKS(5026),

    @Deprecated SEARCH_ALL_FILES_BY_ISBN(5027),

    @Deprecated SEARCH_FILES_IN_UNIVERSITY_BY_ISBN(5028),

    @Deprecated SEARCH_USER_FILES(5030),

    @Deprecated SEARCH_RELATED_BY_TITLE(5031),

    @Deprecated SEARCH_RELATED_BY_USER(5032),

    @Deprecated SEARCH_RELATED_BY_COURSE(5033),

    @Deprecated SEARCH_STUDY_GROUP_REQUEST(6000),

    @Deprecated SEND_GROUP_INVITE(6001),

    @Deprecated SEND_TUTOR_REQUEST(6002),

    @Deprecated MEET_YOUR_CLASSMATES(9004),

    /** < premium coupon email opened > */
    PREMIUM_COUPON_EMAIL_OPEN(5097),

    /**
     * Its code is -1, which sits outside the positive codes used elsewhere, and it is not server
     * side. It is returned only for an exact lookup of -1.
     */
    UNKNOWN(-1);

    /**
     * Deliberately declared without an initializer. Enum constants are built before static field
     * initializers run, so an initializer here would run after every constant had registered and
     * replace the filled map. Only addCode writes to it, and only while the constants are being
     * built; after that it is only read.
     */
    private static Map<Integer, UserActivityEnum> codeMap;

    private final int code;

    private final boolean serverSide;


    /**
     * Constants built with only a code are never server side.
     */
    private UserActivityEnum(int inCode) {
        code = inCode;
        serverSide = false;
        addCode(inCode, this);
    }


    /**
     * Only constants that pass true here report isServerSide() as true. Passing false gives the
     * same result as the one-argument constructor.
     */
    private UserActivityEnum(int inCode, boolean inServerSide) {
        code = inCode;
        serverSide = inServerSide;
        addCode(inCode, this);
    }

    // registers the code; the map is created lazily because enum constants are built before static initializers run
    private void addCode(int inCode, UserActivityEnum enumValue) {
        // True only when the first constant registers. Every later constant adds to the same map.
        if (codeMap == null) {
            codeMap = new HashMap<Integer, UserActivityEnum>();
        }
        // Codes must be unique across all constants, deprecated ones included. Giving a new
        // constant a code already listed, for example 1013, throws here while the enum class is
        // initializing, so the whole enum fails to load rather than just that one constant.
        UserActivityEnum entry = codeMap.get(inCode);
        if (entry == null) {
            codeMap.put(inCode, enumValue);
        } else {
            // Throwing from a constructor aborts class initialization. Later uses of the enum then
            // fail as well, so this surfaces on first use rather than going unnoticed.
            throw new DuplicateUserActivityException("Duplicate user activity code [" + inCode + "] matches '"
                    + entry.toString() + "' and '" + enumValue.toString() + "'.");
        }

    }


    /**
     * This code, not the declaration order, is what getByCode maps back from. Reordering or
     * regrouping constants leaves lookups unchanged. Java serialization writes enum constants by
     * name, so renaming a constant still matters to serialized data even when its code stays the
     * same.
     */
    public int getCode() {
        return code;
    }

    /**
     * Fixed when the constant is built and never changes afterwards.
     */
    public boolean isServerSide() {
        return serverSide;
    }


    /**
     * Returns null for any code with no constant. It does not fall back to UNKNOWN, so callers
     * must handle null. Only -1 maps to UNKNOWN.
     */
    public static UserActivityEnum getByCode(int code) {
        return codeMap.get(code);
    }
    
}
