/*
 * Holds the app's endpoint addresses and the helpers that build them. Most endpoints sit under the
 * domain chosen by getBOBSONDomainURL, which follows the build's BuildConfig.debug flag.
 * getAuthDomainURL follows the runtime mIsTest flag, which setTest changes. Constants that already
 * include getBOBSONDomainURL() are full URLs fixed when the class loads, and their getters just
 * return them. Plain path constants get the domain prepended on every getter call. A few values
 * are format templates with %s placeholders that callers or babyPhotoUrl fill in.
 */
package li.com.bobsonclinic.mobile.request.base;

import li.com.bobsonclinic.mobile.BuildConfig;

public class BOBAPI {

	public static final int RETRY_COUNT = 3;
	/**
	 * The connection timeout in milliseconds that the request classes and API use.
	 */
	public static final int REQUEST_TIMEOUT = 5 * 1000;

	/**
	 * Domains for the inspection-report service, chosen by getInspectReportURL.
	 */
	private static final String KYCL_DEV_DOMAIN =	"http://reports.example/api/";
	private static final String KYCL_DOMAIN =		"https://reports.example/api/";

	private static final String BOBSON_DEV_DOMAIN =	"https://staging.example/";
	private static final String BOBSON_DOMAIN =		"https://app.example/";

	/**
	 * Pair chosen by getAuthDomainURL through mIsTest.
	 */
	private static final String AUTH_STAGING_DOMAIN =		"https://records.example/";
	private static final String AUTH_PRODUCTION_DOMAIN =	"https://records.example/";

	public static final String DEFAULT_HOSPITAL_ID =	"3";

	/**
	 * Evaluated once during static initialisation. BuildConfig.debug is fixed per build, so the
	 * stored URL matches what getBOBSONDomainURL returns later.
	 */
	public static final String USER_LOGIN =				getBOBSONDomainURL() + "get-app-token";
	/**
	 * A relative path that carries its own api/ prefix. getClinicDataURL adds the domain, so a
	 * debug build yields BOBSON_DEV_DOMAIN followed by api/get-new-clinicdata.
	 */
	public static final String GET_CLINICDATA =			"api/get-new-clinicdata";
	public static final String GET_MONTH_CLINICTABLE =	"api/get-month-clinictable";
	public static final String UPDATE_PASSWORD =		"api/reset-password";
    public static final String GET_DateSchedule =		getBOBSONDomainURL()+"vision/getDateSchedule";
    public static final String GET_Doctors =		    getBOBSONDomainURL()+"vision/getVisionDoctors";
    public static final String GET_DoctorSchedule =		getBOBSONDomainURL()+"vision/getVisionDoctorSchedule";
    public static final String GET_Registration =		getBOBSONDomainURL()+"vision/doVisionRegistration";
    public static final String GET_RecordRegistration =	getBOBSONDomainURL()+"vision/getVisionRegistration";
    public static final String GET_CancelRegistration =	getBOBSONDomainURL()+"vision/cancelVisionRegistration";

	public static final String POST_InspectReports =	getBOBSONDomainURL()+"vision/getPatinetReport";
	/**
	 * Built on AUTH_PRODUCTION_DOMAIN directly, so setTest and getAuthDomainURL do not change it.
	 * The same holds for GET_PATIENT.
	 */
	public static final String GET_InspectionReport =	AUTH_PRODUCTION_DOMAIN+"DataKit/InspectionReport/GetInspectionReport";
	public static final String GET_PATIENT =			AUTH_PRODUCTION_DOMAIN+"DataKit/InspectionReport/GetPatient";

	public static final String GET_StreamList =			getBOBSONDomainURL()+"get-stream-list";
	public static final String GET_StreamLive =			getBOBSONDomainURL()+"get-live-stream";
	public static final String GET_CLINIC_TABLE =		"api/get-clinic-table";

	public static final String INTRO =					"intro";
	public static final String INTRO_LIST =				"intro-list";
	public static final String SUB_INTRO =				"sub-intro";
	public static final String SUB_INTRO_LIST =			"sub-intro-list";
	public static final String MOM_ACTIVITIES =			"get-mom-activities";
    public static final String GET_REMIND_LIST =			"get-reminddata";
	public static final String CENTER_LIST =			"care-center-list";
	/**
	 * Template with two %s slots. getCenterAboutURL returns it unformatted, so the caller must
	 * supply both values with String.format. CENTER_PHOTOS and CENTER_CONTACT take one value each.
	 */
	public static final String CENTER_ABOUT =			"center/about/%s&%s";
	public static final String CENTER_PHOTOS =			"center/photos/%s";
	public static final String CENTER_CONTACT =			"center/contact/%s";
    public static final String ADD_USER_REMIND =		"add-user-remind";
	public static final String DELETE_USER_REMIND =		"delete-user-remind";
	public static final String UPDATE_DEVICE_TOKEN =	"updata-notify-token";
	public static final String GET_BABY_PHOTO =			"get-baby-photos";

	/**
	 * Templates filled by babyPhotoUrl, token first and vcode second.
	 */
	private static final String BABY_PHOTO_URL =		"https://app.example/babyArea?token=%s&vcode=%s";
	private static final String BABY_PHOTO_URL_DEV =	"http://staging.example/babyArea?token=%s&vcode=%s";

	/**
	 * Starts true, so getAuthDomainURL returns the staging domain until setTest(false) is called.
	 * It has no effect on the getters that use BuildConfig.debug.
	 */
	private static boolean mIsTest = true;

	//===========================================================
	// For inspection report data
	public static final String Company_Hasen =	"DYOtjPofsuU=";
	public static final String Company_Eausen =	"M%2biiEGGF%2fzg=";
	public static final String Company_Lisen =	"82m7JsS7pA4=";
	public static final String Company_Bonsen = "pTI88AhrzzQ=";
	public static final String Company_Hansen = "ReR7UKulwdk=";
	public static final String Company_Sin =	"5w5URI8xjbI=";
	public static final String Company_Euosen = "Tq8pm1PZPfA=";
	public static final String Company_Euoeuo = "o%2bs2SgZoJFQ=";

	public static final String RETRY_FAIL = "RETRYFAIL";

	public static String getAuthDomainURL() {
		if(isTest()) return AUTH_STAGING_DOMAIN;
		else return AUTH_PRODUCTION_DOMAIN;
	}
	public static String getBOBSONDomainURL() {
		if(BuildConfig.debug) return BOBSON_DEV_DOMAIN;
		else return BOBSON_DOMAIN;
	}

	/**
	 * These getters return URLs that were completed at class load, so each call does no string
	 * work.
	 */
	public static String getPostLoginURL() {
		return USER_LOGIN;
	}
 	public static String getPostStreamLiveURL() {
		return GET_StreamLive;
	}
    public static String getPostStreamListURL() {
		return GET_StreamList;
	}
	public static String getPOSTInspectReportsURL() {
		return POST_InspectReports;
	}
	public static String getGetRegistrationURL() {
		return GET_Registration;
	}
	public static String getGetRecordRegistrationURL() {
		return GET_RecordRegistration;
	}
	public static String getGetCancelRegistrationURL() {
		return GET_CancelRegistration;
	}
    public static String getGetDateScheduleURL() {
		return GET_DateSchedule;
	}
	public static String getGetDoctorsURL() {
		return GET_Doctors;
	}
	public static String getGetDoctorScheduleURL() {
		return GET_DoctorSchedule;
	}
    /**
     * From here on, the getters join the current domain and a relative path on each call. For
     * example, getIntroURL gives the domain followed by intro.
     */
    public static String getIntroURL() {
		return getBOBSONDomainURL()+ INTRO;
	}
	public static String getIntroListURL() {
		return getBOBSONDomainURL()+ INTRO_LIST;
	}
	public static String getSubIntroURL() {
		return getBOBSONDomainURL()+ SUB_INTRO;
	}
	public static String getSubIntroListURL() {
		return getBOBSONDomainURL()+ SUB_INTRO_LIST;
	}
	public static String getMomAtivitiesURL() {
		return getBOBSONDomainURL()+ MOM_ACTIVITIES;
	}
	public static String getCenterListURL() {
		return getBOBSONDomainURL()+ CENTER_LIST;
	}
	public static String getCenterAboutURL() {
		return getBOBSONDomainURL()+ CENTER_ABOUT;
	}
	public static String getCenterPhotosURL() {
		return getBOBSONDomainURL()+ CENTER_PHOTOS;
	}
	public static String getCenterContactURL() {
		return getBOBSONDomainURL()+ CENTER_CONTACT;
	}
	public static String getUpdateDeviceTokenURL() {
		return getBOBSONDomainURL()+ UPDATE_DEVICE_TOKEN;
	}
	public static String getBabyPhotoURL() {
		return getBOBSONDomainURL()+ GET_BABY_PHOTO;
	}
    public static String getAddUserRemindURL() {
		return getBOBSONDomainURL()+ ADD_USER_REMIND;
	}
	public static String getDeleteUserRemindURL() {
		return getBOBSONDomainURL()+ DELETE_USER_REMIND;
	}
	public static  String getUpdatePasswordURL() {
		return getBOBSONDomainURL()+ UPDATE_PASSWORD;
	}
	public static  String getClinicTableURL() {
		return getBOBSONDomainURL()+ GET_CLINIC_TABLE;
	}
	public static  String getGetMonthClinictableURL() {
		return getBOBSONDomainURL()+ GET_MONTH_CLINICTABLE;
	}
	public static String getPushRemindListURL() {
		return getBOBSONDomainURL()+ GET_REMIND_LIST;
	}
	public static String getClinicDataURL() {
		return getBOBSONDomainURL()+ GET_CLINICDATA;
	}
	// for get inspector report
	public static String getInspectReportURL() {
		if(BuildConfig.debug)
			return KYCL_DEV_DOMAIN;
		else return KYCL_DOMAIN;
	}
	/**
	 * String.format inserts token and vcode into the build-dependent template as given, without
	 * URL encoding.
	 */
	public static String babyPhotoUrl(String token, String vcode) {
		if(BuildConfig.debug)
				return String.format(BABY_PHOTO_URL_DEV, token, vcode);
		else 	return String.format(BABY_PHOTO_URL, token, vcode);
	}

	/**
	 * Static and process-wide: changing it affects every later getAuthDomainURL call.
	 */
	public static void setTest(boolean isTest) {
		mIsTest = isTest;
	}
	public static boolean isTest() {
		return mIsTest;
	}

	public static String getGetInspectionReportURL() {
		return GET_InspectionReport;
	}
	public static String getGetPatientURL() {
		return GET_PATIENT;
	}
}
