package com.calnorel.keyconstant;

/**
 * Each code is handed back unchanged to onActivityResult, where the caller matches on it. Codes
 * start at 1000, and the next free number is 1016.
 */
public class Requests {
	 //Request Codes for StartActivityForResult

    public static int LOGGED_IN = 1000;

	 //Study Request Codes
	public static int STUDY_START_FLIPPER = 1001;
	public static int STUDY_START_REVIEW_SHEET = 1002;
	public static int STUDY_START_QUIZ = 1015;

    //Deck Edit Requests
    public static final int CREATE_DECK = 1003;
	public static final int EDIT_DECK = 1004;

	public static final int CONFIRM = 1005;
	public static final int ADD_CLASS = 1006;

    public static final int STUDY_GUIDE_INTERSTITIAL = 1007;

    public static final int AUDIO_GET_FRONT = 1008;
    public static final int AUDIO_GET_BACK  = 1009;

    public static final int PRO_AWARENESS = 1010;

    public static final int SEND_MESSAGE = 1011;

    //Onboarding Requests
    public static final int ONBOARDING_STUDENT_TEACHER = 1012;
    public static final int ONBOARDING_NONSTUDENT = 1013;
    public static final int ONBOARDING_DONE = 1014;
}
