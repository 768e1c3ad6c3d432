/*
 * Gives each result code its own int from 1 to 30. The number 5 is never assigned, and the next
 * unused number is 31. This whole range sits below the codes from 1000 up in Requests, so a result
 * code never equals a request code.
 */
package com.calnorel.keyconstant;

/***
 * Class that lists activity result codes needed to be connected to
 * get results back from an activity
 *
 */
public class Results {

	public static final int STUDY_RESULT_FLIPPER = 1;
	/**
	 * Deprecated codes still hold their numbers. A new code given 2, 4, 6, 17, 24, 25 or 26 would
	 * compare equal to the old constant wherever that constant is still checked.
	 */
	@Deprecated
	public static final int STUDY_RESULT_REVIEW_SHEET = 2;
	public static final int STUDY_RESULT_QUIZ = 3;

	@Deprecated
	public static final int CARD_ADD = 4;

	@Deprecated
	public static final int PAINT = 6;
	public static final int NEW_DECK = 7;
	public static final int NEW_DECK_FAILED = 8;
	public static final int EDIT_DECK = 9;
	public static final int EDIT_DECK_FAILED = 10;
	public static final int DONE_NOW_CONTINUE = 11;
	public static final int NEW_SCHOOL_REQUEST = 12;
	public static final int SCHOOLTYPE_SELECTION = 13;
	public static final int STATE_SELECTION = 14;
	public static final int COUNTRY_SELECTION = 15;
    public static final int SELECT_SCHOOL = 16;

    @Deprecated
    public static final int PREMIUM_SALES_PAGE = 17;
	public static final int GALLERY_INTENT_RETURN_FRONT = 18;
	public static final int GALLERY_INTENT_RETURN_BACK = 19;
	public static final int CAMERA_INTENT_RETURN_FRONT = 20;
	public static final int CAMERA_INTENT_RETURN_BACK = 21;

	public static final int IMAGE_VIEW_FRONT = 22;
	public static final int IMAGE_VIEW_BACK = 23;

	@Deprecated
	public static final int CARD_SAVE_FAILED = 24;

	@Deprecated
	public static final int AUDIO_INTENT_RETURN_FRONT = 25;
	@Deprecated
	public static final int AUDIO_INTENT_RETURN_BACK = 26;

    public static final int ONBOARD_STUDENT_TEACHER = 27;
    public static final int ONBOARD_INTEREST = 28;
    public static final int ONBOARD_LOGIN_DONE = 29;
    public static final int ONBOARD_SKIP = 30;
}
