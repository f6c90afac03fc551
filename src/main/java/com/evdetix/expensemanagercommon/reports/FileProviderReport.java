/*
 * Subclasses FileProvider without adding anything, so it behaves exactly like FileProvider under
 * its own class name.
 */
package com.evdetix.expensemanagercommon.reports;

import androidx.core.content.FileProvider;

public class FileProviderReport extends FileProvider {
	
}
