/*
 * Treats a VideoItem's url as usable only when checkUrl reports CORRECT.
 */
@file:JvmName("UrlUtilsKt")

package co.cytero.common.data

import co.cytero.core.api.model.VideoItem

fun VideoItem.hasCorrectUrl(): Boolean = UrlUtils.checkUrl(url) === UrlCheckState.CORRECT
