package com.calnorel.exception;

import com.sb.data.client.common.ErrorMessage;

/**
 * Client-side error categories, each tied to a numeric code that server ErrorMessage codes are
 * matched against. Codes are not unique: 30, 31 and 32 each appear twice.
 */
public enum ServiceErrorEnum {

    /*
     * Common and framework errors.
     */
    WRONG_SERVER(-20),
    INVALID_HTTP_METHOD(1),
    INTERNAL_SERVER_ERROR(2),
    AUTHENTICATION_REQUIRED(3),
    FORMAT_ERROR(4),
    NOT_IMPLEMENTED(5),
    INSUFFICIENT_PRIVILEGES(6),
    INVALID_PARAMETERS(7),

    /*
     * User registration errors.
     */
    USER_ALREADY_EXISTS_ERROR(8),
    UNVERIFIED_USER_EXISTS_ERROR(9),
    PRE_POPULATED_USER_ERROR(10),
    NEW_SCHOOL_USER_ERROR(11),
    DEACTIVATED_USER_ERROR(12),
    BAD_EMAIL_ERROR(13),
    AGE_VERIFICATION_REQUIRED(30),
    AGE_VERIFICATION_PENDING(31),
    AGE_VERIFICATION_EMAIL_NOT_FOUND(32),

    /*
     * Document errors.
     */
    OBSOLETE_CLIENT_ERROR(14),
    DOCUMENT_PRIVACY_ERROR(15),
    DOCUMENT_REQUIRES_PASSWORD_ERROR(16),
    FBC_AMBIGUITY_ERROR(17),
    PREMIUM_REQUIRED_ERROR(18),
    DOCUMENT_ERROR(19),
    FOLDER_SAME_NAME_ERROR(40),
    ERROR_CREATING_NETWORK_REQUEST(50),
    FBC_NORESPONSE_ERROR(60),
    FBC_NOEMAIL_ERROR(61),

    /*
     * Billing errors.
     */
    BILLING_INVALID_RECEIPT(20),
    BILLING_INVALID_TRANSACTION(21),
    BILLING_INVALID_UPGRADE(25),

    /*
     * Network/service client errors.
     */
    NO_DATA_CONNECTION(30),
    SERVER_CONNECTION_TIMEOUT(31),
    SERVER_RESPONSE_TIMEOUT(32),
    SERVER_UNAVAILABLE_ERROR(33),
    /*
     * Serialization errors.
     */
    JSON_SERIALIZATION_ERROR(100),
    JSON_DESERIALIZATION_ERROR(101),

    /*
     * Error that may be thrown in quiz generation.
     */
    QUIZ_GENERATION_ERROR(200),

    /**
     * Unknown or bad error message
     */
    UNKNOWN(5000);

    private int code;

    private ServiceErrorEnum(int c) {
        code = c;
    }

    /**
     * Scans in declaration order and returns the first constant with a matching code, so codes 30
     * to 32 resolve to the AGE_VERIFICATION constants, not the network ones. message must not be
     * null.
     */
    public static ServiceErrorEnum findByErrorMessage(ErrorMessage message) {
        // first value whose code matches the message code
        for (ServiceErrorEnum enumValue : ServiceErrorEnum.values()) {
            if (enumValue.code == message.getCode()) {
                return enumValue;
            }
        }
        // default result if not matched
        return ServiceErrorEnum.UNKNOWN;
    }
}
