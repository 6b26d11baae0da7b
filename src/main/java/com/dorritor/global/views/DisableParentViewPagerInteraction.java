package com.dorritor.global.views;

/**
 * Marks a view that takes its own horizontal drags, so the home cube's pager does not page on
 * them.
 */
public interface DisableParentViewPagerInteraction {
}
