/*
 * Lists 26 source names as enum constants. name() and valueOf use the exact case written, so
 * rootPage keeps its capital P.
 */
package com.calnorel.keyconstant;

public enum SourceType {
    account_page,
    download,
    export_deck,
    free_header,
    hide_card,
    hide_card_flipper,
    no_ads,
    onboarding,
    post_study_preview,
    pre_study_preview,
    profile_drop_down,
    rootPage,
    sliding_menu,
    study_guide,
    view_limit_locked,
    view_limit_unlocked,
    preview,
    class_row,
    search_row,
    copy_deck,
    blurred_card,
    study_later,
    new_message,
    new_content,
    study_reminder,
    /**
     * Ordinals follow declaration order, so a constant added anywhere but the end renumbers every
     * constant after it.
     */
    one_signal
}
