package org.evvero.ui.settings

/**
 * The object graph builds this and hands it to the OnboardingManager; nothing in the tree reads
 * anything of it, so it has no members.
 */
class LegacyOnboardingManager
