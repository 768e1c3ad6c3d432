package com.calnorel.ui.flipper;

// Thrown when the scoring session is null
class NullScoringSessionException extends Throwable {

}
