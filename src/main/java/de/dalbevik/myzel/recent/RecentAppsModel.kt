package de.dalbevik.myzel.recent

/**
 * State of the recent apps screen: its [items] together with the [repos].
 */
public data class RecentAppsModel internal constructor(
  val items: List<RecentItem>,
  val repos: List<RecentRepo>,
)
