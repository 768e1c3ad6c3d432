/*
 * Enum of seventeen lowercase property names, with underscores between words, as in course_number.
 */
package com.calnorel.keyconstant;

public enum AmplitudeProp {
    signup_url,
    studyguide,
    id,
    creator,
    string,
    documents,
    interest,
    type,
    cards,
    copy,
    textbook_materials,
    onboarding,
    department,
    how_many,
    course_number,
    in_what_order,
    joined
}
