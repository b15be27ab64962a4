/*
 * Lists the story genres as constants, each pairing a code name with the human-readable label kept
 * in displayName.
 */
package com.zaltevo

/**
 * Entries keep declaration order, so values() and ordinal follow this list; code that shows a
 * label should read displayName, since name gives the constant's identifier, such as
 * SCIENCE_FICTION.
 */
enum class Genre(val displayName: String) {
    FANTASY("Fantasy"),
    SCIENCE_FICTION("Science Fiction"),
    MYSTERY("Mystery"),
    ROMANCE("Romance"),
    ADVENTURE("Adventure"),
    THRILLER("Thriller"),
    HORROR("Horror"),
    HISTORICAL_FICTION("Historical Fiction"),
    DYSTOPIAN("Dystopian"),
    CRIME("Crime"),
    COMEDY("Comedy"),
    ACTION("Action"),
    WESTERN("Western"),
    PARANORMAL("Paranormal"),
    YOUNG_ADULT("Young Adult"),
    CHILDRENS_LITERATURE("Children's Literature"),
    FAIRY_TALE("Fairy Tale"),
    SATIRE("Satire"),
    PSYCHOLOGICAL("Psychological"),
    SUPERNATURAL("Supernatural"),
    POST_APOCALYPTIC("Post-Apocalyptic"),
    MAGICAL_REALISM("Magical Realism"),
    COMING_OF_AGE("Coming-of-Age"),
    STEAMPUNK("Steampunk"),
    GOTHIC("Gothic"),
    EPIC("Epic"),
    NOIR("Noir"),
    MILITARY("Military"),
    LITERARY_FICTION("Literary Fiction"),
    CYBERPUNK("Cyberpunk")
}
