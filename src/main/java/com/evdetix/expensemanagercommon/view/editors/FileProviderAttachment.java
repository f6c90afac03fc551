/*
 * Subclasses FileProvider without changes, giving attachment sharing a separate provider class.
 */
package com.evdetix.expensemanagercommon.view.editors;

import androidx.core.content.FileProvider;

public class FileProviderAttachment extends FileProvider {

}
