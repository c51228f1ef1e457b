/*
 * Maps each field one to one. The enums cross by constant name, so a name present on only one side
 * makes valueOf throw IllegalArgumentException.
 */
package com.jaldavan.npf.sdk.internal.bridge.model

import com.jaldavan.npf.sdk.audit.ProfanityWord
import com.jaldavan.npf.sdk.internal.bridge.protobuf.ProfanityWord as ProtoProfanityWord
import com.jaldavan.npf.sdk.internal.bridge.protobuf.ProfanityWordList

/**
 * Converts profanity words between the bridge messages and the SDK model. The enum constants
 * share their names on both sides.
 */
fun ProtoProfanityWord.toNpfObject(): ProfanityWord = ProfanityWord(
    language,
    text,
    ProfanityWord.ProfanityDictionaryType.valueOf(dictionaryType.name),
    ProfanityWord.ProfanityCheckStatus.valueOf(checkStatus.name),
)

/**
 * Keeps the order of wordsList, and an empty list gives an empty list.
 */
fun ProfanityWordList.toNpfObject(): List<ProfanityWord> = wordsList.map { it.toNpfObject() }

/**
 * Generated protobuf setters reject null, so a ProfanityWord with a null language or text throws
 * NullPointerException here.
 */
fun ProfanityWord.toProtoObject(): ProtoProfanityWord = ProtoProfanityWord.newBuilder()
    .setLanguage(language)
    .setText(text)
    .setDictionaryType(ProtoProfanityWord.DictionaryType.valueOf(dictionaryType.name))
    .setCheckStatus(ProtoProfanityWord.CheckStatus.valueOf(checkStatus.name))
    .build()

/**
 * Converts each word in order and adds them all to one list message.
 */
fun List<ProfanityWord>.toProtoObject(): ProfanityWordList = ProfanityWordList.newBuilder()
    .addAllWords(map { it.toProtoObject() })
    .build()
