/*
 * Stand-in for the maker's crash reporter (com.evdetix.crash), which can't be had: the ids of the
 * two dialogs every screen builds in onCreateDialog through CrashReporter.
 */
package com.evdetix.crash;

public interface DialogIds {

	int ERROR_DIALOG = 97;
	int DISK_FULL_DIALOG = 98;
}
