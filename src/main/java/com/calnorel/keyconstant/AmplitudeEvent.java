/*
 * Enum of sixteen event names written in underscore-separated words, such as Start_Quiz.
 */
package com.calnorel.keyconstant;

public enum AmplitudeEvent {
    Log_In,
    Sign_Up,
    View_Document,
    Create_Document,
    Study_Flipper,
    Study_Quiz,
    Search,
    Search_QA,
    Join_Class,
    Join_Interest,
    Star_Card,
    View_Class,
    View_Study_Options,
    Start_Flipper,
    Start_Quiz,
    Create_Draft
}
