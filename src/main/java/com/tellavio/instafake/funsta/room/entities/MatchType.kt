/*
 * Enumerates three match kinds and maps a stored ordinal back to one of them, falling back to
 * PHRASE_EXACT_MATCH.
 */
package com.tellavio.instafake.funsta.room.entities

enum class MatchType {
    SINGLE_WORD, PHRASE_EXACT_MATCH, PHRASE_ANY_MATCH;

    companion object {
        fun fromOrdinal(ordinal: Int) : MatchType {
            // This default is returned for any ordinal outside 0..2, such as -1 or 3.
            var matchType = PHRASE_EXACT_MATCH
            for(enumValue in MatchType.values()){
                if(enumValue.ordinal == ordinal){
                    matchType = enumValue
                    break
                }
            }
            return matchType
        }
    }
}
