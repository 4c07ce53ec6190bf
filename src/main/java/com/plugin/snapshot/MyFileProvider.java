/*
 * Empty FileProvider subclass; all behaviour is inherited unchanged from androidx FileProvider.
 */
package com.plugin.snapshot;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
