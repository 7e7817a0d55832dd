/*
 * Subclasses the support FileProvider without adding any behaviour, giving the app its own
 * provider class.
 */
package com.sylavik.contractorsclub.crop;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
