package com.galridex.gameengine;

/**
 * The support library's FileProvider under the name that ShareManager and the manifest use. It
 * serves the share image from the app's files directory (res/xml/share_paths.xml).
 */
public class FileProvider extends android.support.v4.content.FileProvider {
}
