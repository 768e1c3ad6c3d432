/*
 * Builds the login, signup, social-connect, session, device-registration and password-reset calls
 * against a remote API and runs each through SbPostRequest or SbGetRequest. Each method builds a
 * URL template whose {placeholders} are filled, in order, by the values passed to execute, with
 * "json" always filling {format}. Most calls end with the device query string from
 * getDeviceInfoParams. The account-creation path that takes a birth date and the Facebook and
 * Google calls also append stored referrer parameters, and those values go in as literal text
 * rather than placeholders.
 */
package com.calnorel.openapi;

import android.os.Build;

import com.sb.data.client.user.SbLoginToken;
import com.calnorel.R;
import com.calnorel.SbApplication;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;
import com.calnorel.http.SbPostRequest;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class Login extends SbAbstractOpenApi {

  public static SbLoginToken findLogin(String signup_email, String password)
    throws SbException {
    // Only {format} is a placeholder here; the email and password go in the form body instead of
    // the URL.
    String method = "login.{format}?" + getDeviceInfoParams();
    MultiValueMap<String, Object> formData = new LinkedMultiValueMap<String, Object>();
    formData.add("signup_email", signup_email);
    formData.add("password", password);

    return new SbPostRequest().execute(method, SbLoginToken.class, formData, new Object[]{"json"});
  }

  public static SbLoginToken createAccount(String firstName, String lastName, String signupEmail, String password)
    throws SbException {
    String method =
      "user/new.{format}?firstName={firstName}&lastName={lastName}&signupEmail={signupEmail}&password={password}&" + getDeviceInfoParams();

    // The values follow the placeholder order in the template: first "json" for {format}, then
    // firstName, lastName, signupEmail and password. Unlike the overload that takes birthDate,
    // this one adds no referrer parameters.
    return new SbPostRequest().execute(method, SbLoginToken.class, "json", firstName, lastName,
      signupEmail, password);

  }

  /**
   * Reads the referrer key/value pairs stored in preferences for the key names in
   * R.array.referral_params and adds each pair as "&key=value". For example, the map {src=ad}
   * turns "x?a=1" into "x?a=1&src=ad". An empty map returns the string unchanged.
   */
  private static String appendReferrerParams(String method) {
    Map<String, String> params = PreferenceUtils.getReferrerParams(SbApplication.getAppContext().getResources()
      .getStringArray(R.array.referral_params));

    if (!params.isEmpty()) {
      StringBuilder sb = new StringBuilder(method);
      for (String key : params.keySet()) {
        sb.append('&').append(key).append('=').append(params.get(key));
      }
      method = sb.toString();
    }
    return method;
  }

  public static SbLoginToken createAccount(String firstName, String lastName, String signupEmail, String password,
                                           String birthDate)
    throws SbException {
    String method =
      "user/new.{format}?firstName={firstName}&lastName={lastName}&signupEmail={signupEmail}&password={password}" +
        "&birthDate={birthDate}&" + getDeviceInfoParams();
    // Referrer parameters are added after all placeholders are written, so the order of the values
    // passed to execute is not affected.
    method = appendReferrerParams(method);
    return new SbPostRequest().execute(method, SbLoginToken.class, "json", firstName, lastName,
      signupEmail, password,
      birthDate);
  }

  public static String sendConsentEmail(String userEmail, String consentEmail)
    throws SbException {
    String method =
      "user/{user_email}/ageVerification.{format}?consentEmail={consentEmail}&" + getDeviceInfoParams();

    // The placeholder order is {user_email}, {format}, {consentEmail}, so the user's email comes
    // before "json" here.
    return new SbPostRequest().execute(method, String.class, userEmail, "json", consentEmail);
  }

  public static String checkConsentEmail(String userEmail) throws SbException {
    String method =
      "user/{user_email}/ageVerification.{format}?" + getDeviceInfoParams();

    return new SbGetRequest().execute(method, String.class, userEmail, "json");
  }

  public static SbLoginToken facebookConnect(String authToken, String signupEmail, String password,
                                             boolean allowAccountCreation)
    throws SbException {
    // The vars list grows in step with the template: each optional placeholder is added to the URL
    // and its value to vars in the same branch, which keeps the positions matched. A null email or
    // password leaves that parameter out entirely.
    String method = "facebookConnect.{format}?authToken={authToken}&" + getDeviceInfoParams();
    List<Object> vars = new ArrayList<Object>();
    vars.add("json");
    vars.add(authToken);
    if (signupEmail != null) {
      method += "&signupEmail={signupEmail}";
      vars.add(signupEmail);
    }
    if (password != null) {
      method += "&password={password}";
      vars.add(password);
    }
    if (allowAccountCreation) {
      method += "&allowCreation={allowCreation}";
      // When allowed, allowCreation is sent as the number 1. When not allowed, the parameter is
      // left out rather than sent as 0.
      vars.add(1);
    }
    method = appendReferrerParams(method);
    return new SbPostRequest().execute(method, SbLoginToken.class, vars);

  }


  public static SbLoginToken googleConnect(String authToken, String signupEmail, String password,
                                           boolean allowAccountCreation)
    throws SbException {
    // Builds the same conditional parameters in the same way as facebookConnect, but against the
    // googleConnect endpoint.
    String method = "googleConnect.{format}?authToken={authToken}&" + getDeviceInfoParams();
    List<Object> vars = new ArrayList<Object>();
    vars.add("json");
    vars.add(authToken);
    if (signupEmail != null) {
      method += "&signupEmail={signupEmail}";
      vars.add(signupEmail);
    }
    if (password != null) {
      method += "&password={password}";
      vars.add(password);
    }
    if (allowAccountCreation) {
      method += "&allowCreation={allowCreation}";
      vars.add(1);
    }
    method = appendReferrerParams(method);
    return new SbPostRequest().execute(method, SbLoginToken.class, vars);
  }


  public static String startSession(String token) throws SbException {
    String method = "startSession.{format}?token={token}&" + getDeviceInfoParams();
    return new SbPostRequest().execute(method, String.class, "json", token);
  }

  public static boolean registerDevice(String token, String deviceId)
    throws SbException {
    // gcm=1 is a fixed literal. The values follow the template order, with deviceId before token.
    String method = "registerDevice.{format}?gcm=1&deviceId={deviceId}&token={token}&" + getDeviceInfoParams();
    return ok(new SbPostRequest().execute(method, String.class, "json", deviceId, token));
  }

  public static boolean passwordResetRequest(String emailAddress)
    throws SbException {
    // This is the only call here that does not append the device info parameters.
    String method = "passwordReset.{format}?email={email}";
    return ok(new SbPostRequest().execute(method, String.class, "json", emailAddress));
  }

  /**
   * Returns "osMajor=<SDK level>&deviceDetails=<URL-encoded model>". For example, SDK 19 and the
   * model "Nexus 5" give "osMajor=19&deviceDetails=Nexus+5". If UTF-8 encoding throws, only the
   * osMajor part is returned.
   */
  private static String getDeviceInfoParams() {
    String deviceInfo = "osMajor=" + Build.VERSION.SDK_INT;
    try {
      deviceInfo += "&deviceDetails=" + URLEncoder.encode(Build.MODEL, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      Log.e("openapid.Login", "failed to encode device model", e);
    }
    return deviceInfo;
  }

}
